package com.mibelor.maid.download.banner;

/**
 * One payment request: the order flag (order id + coupon id), the amount to pay, the original
 * amount and the order title; batch orders add their JSON list.
 */
public class PayOrderInfo {
    private final String flag;
    private final String needPay;
    private final String originPay;
    private final String title;
    private String orderType;
    private String batchJson;

    public PayOrderInfo(String flag, String needPay, String originPay, String title) {
        this.flag = flag;
        this.needPay = needPay;
        this.originPay = originPay;
        this.title = title;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setBatchJson(String batchJson) {
        this.batchJson = batchJson;
    }

    @Override
    public String toString() {
        return "PayOrderInfo{flag=" + flag + ", needPay=" + needPay + ", origin=" + originPay + ", title=" + title
                + ", type=" + orderType + ", batch=" + batchJson + "}";
    }
}
