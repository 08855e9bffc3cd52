package com.mibelor.maid.download;

/**
 * One VIP order card of the server's pay config. Multiple (batch) orders are bought in a count.
 */
public class OrderBean {
    private String id;
    private String type;
    private String title;
    private String time;
    private String content;
    private String currentPrice;
    private String originPrice;
    private String pricePerDay;
    private String orderKey;
    private boolean multiple;
    private int num;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getPricePerDay() {
        return pricePerDay;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "OrderBean{id=" + id + ", type=" + type + ", price=" + currentPrice + ", checked=" + checked + "}";
    }
}
