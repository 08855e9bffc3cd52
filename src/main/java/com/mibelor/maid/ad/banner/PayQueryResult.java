package com.mibelor.maid.ad.banner;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * A payment result: either the server's paid-state answer (type, status) or the Alipay SDK's
 * result map (resultStatus, result, memo). Defaults mean unpaid.
 */
public class PayQueryResult {
    private static final String RESPONSE_KEY = "\"alipay_trade_app_pay_response\":";

    private int type;
    private int status;
    private String resultStatus;
    private String memo;
    private String sign;
    private String signContent;
    private String timestamp;
    private String aliTradeNo;
    private String outTradeNo;

    public PayQueryResult() {
    }

    public PayQueryResult(Map map) {
        if (map == null) {
            return;
        }
        resultStatus = valueOf(map.get("resultStatus"));
        memo = valueOf(map.get("memo"));
        String result = valueOf(map.get("result"));
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            sign = json.optString("sign");
            JSONObject response = json.optJSONObject("alipay_trade_app_pay_response");
            if (response != null) {
                timestamp = response.optString("timestamp");
                aliTradeNo = response.optString("trade_no");
                outTradeNo = response.optString("out_trade_no");
            }
            // The signed content is the raw response object as the SDK sent it.
            int start = result.indexOf(RESPONSE_KEY);
            int end = result.lastIndexOf(",\"sign\"");
            if (start >= 0 && end > start) {
                signContent = result.substring(start + RESPONSE_KEY.length(), end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String valueOf(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayType() {
        return type;
    }

    public int getQueryResult() {
        return status;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getSign() {
        return sign;
    }

    public String getSignContent() {
        return signContent;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAliTradeNo() {
        return aliTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
