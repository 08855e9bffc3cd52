package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.util.encrypt.AES;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.UserUtil;
import com.galtenor.kxqp.util.CommonData;

/**
 * Redeems the user's pending coupon on the coupon server (RANDOM_COUPON_URL).
 */
public class CouponExchanger {

    public void exchange(Context context, final FreeCallbacks.StatusCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String params = UserUtil.getInstance().buildRequestParams(sp, context);
        String body = AES.encryptToBase64(params == null ? "" : params);
        HttpClient.getInstance().post(CommonData.RANDOM_COUPON_URL, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String message) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
