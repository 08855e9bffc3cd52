package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.util.encrypt.AES;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.UserUtil;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/**
 * Requests to the trial server (FREE_TRIAL_URL). Body: the saved user JSON plus "type", AES; reply
 * AES with CommonData.AESKey: {"code":1,"data":{...}}. Only the server's "isPay" grants a trial,
 * and its "trial_endTime" (seconds) is kept in "alipay".
 */
public class FreeTrialApi {

    private static FreeTrialApi instance;
    private final Context context;

    private FreeTrialApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FreeTrialApi getInstance(Context context) {
        if (instance == null) {
            instance = new FreeTrialApi(context);
        }
        return instance;
    }

    public void requestNoAdFreeTrial(FreeCallbacks.StatusCallback callback) {
        requestTrial("noAd", null, callback);
    }

    public void requestFreeTrial(FreeCallbacks.StatusCallback callback) {
        requestTrial("vip", null, callback);
    }

    public void requestCouponFreeTrial(CouponTicket ticket, FreeCallbacks.StatusCallback callback) {
        requestTrial("coupon", ticket, callback);
    }

    public void checkFreeTimeout(final FreeCallbacks.TimeoutCallback callback) {
        post("check", null, new DataCallback() {
            @Override
            public void onData(JSONObject data) {
                if (data == null) {
                    callback.onError();
                    return;
                }
                callback.onSuccess();
                JSONObject vip = data.optJSONObject("vip");
                if (vip != null) {
                    callback.onSuccessWithVIPFreeStatus(vip.optBoolean("isOpenFreePay"), vip.optBoolean("isPay"));
                    if (vip.optBoolean("timeout")) {
                        callback.onVIPFreeTimeOut();
                    }
                }
                JSONObject multi = data.optJSONObject("multi");
                if (multi != null) {
                    callback.onSuccessWithMultiFreeStatus(multi.optBoolean("isOpenFreePay"), multi.optBoolean("isPay"));
                    if (multi.optBoolean("timeout")) {
                        callback.onMultiFreeTimeOut();
                    }
                }
                JSONObject noAd = data.optJSONObject("noAd");
                if (noAd != null) {
                    callback.onSuccessWithNoAdFreeStatus(noAd.optBoolean("isOpenFreePay"), noAd.optBoolean("isPay"));
                    if (noAd.optBoolean("timeout")) {
                        callback.onNoAdFreeTimeOut();
                    }
                }
                if (data.optBoolean("change")) {
                    callback.onSuccessWithStatusChange();
                }
            }
        });
    }

    public void queryNoAdFreeStatus(final FreeCallbacks.NoAdCallback callback) {
        post("noAdStatus", null, new DataCallback() {
            @Override
            public void onData(JSONObject data) {
                if (data != null && callback != null) {
                    callback.onStatus(data.optBoolean("isOpenFreePay"), data.optBoolean("isPay"));
                }
            }
        });
    }

    private void requestTrial(String type, CouponTicket ticket, final FreeCallbacks.StatusCallback callback) {
        post(type, ticket, new DataCallback() {
            @Override
            public void onData(JSONObject data) {
                if (data == null) {
                    callback.onError();
                    return;
                }
                callback.onSuccess();
                callback.onSuccessWithState(data.optBoolean("isOpenFreePay"), data.optBoolean("isPay"));
            }
        });
    }

    private void post(String type, CouponTicket ticket, final DataCallback callback) {
        String body;
        try {
            SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            String user = UserUtil.getInstance().buildRequestParams(sp, context);
            JSONObject params = new JSONObject(TextUtils.isEmpty(user) ? "{}" : user);
            params.put("type", type);
            if (ticket != null) {
                params.put("ticketId", ticket.getId()).put("code", ticket.getCode());
            }
            body = AES.encryptToBase64(params.toString());
        } catch (Exception e) {
            callback.onData(null);
            return;
        }
        HttpClient.getInstance().post(CommonData.FREE_TRIAL_URL, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = null;
                try {
                    JSONObject json = new JSONObject(AES.decryptFromBase64(response, CommonData.AESKey));
                    if (json.optInt("code") == 1) {
                        data = json.optJSONObject("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null && data.has("trial_endTime")) {
                    context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                            .putLong("trial_endTime", data.optLong("trial_endTime")).apply();
                }
                callback.onData(data);
            }

            @Override
            public void onFailed(String message) {
                callback.onData(null);
            }
        });
    }

    private interface DataCallback {
        void onData(JSONObject data);
    }
}
