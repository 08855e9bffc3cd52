// Stand-in for the billing SDKs (Alipay, WeChat Pay) behind the pay screen: no payment is ever made,
// every attempt ends unpaid.
package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibelor.maid.download.banner.PayOrderInfo;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    /** True while a WeChat payment is under way. */
    public static boolean isWxPay;

    private static final PayManager INSTANCE = new PayManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PayCallback payCallback;
    private boolean payInProgress;
    private int payStatus;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers like a billing app that failed the order: Alipay ids (1, 6) get resultStatus "4000" on
     * message 1, the others WeChat result 2 (error) on message 10.
     */
    public void pay(Activity activity, int payType, PayOrderInfo info, Handler handler) {
        payInProgress = true;
        Message msg;
        if (payType == 1 || payType == 6) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "billing unavailable");
            msg = handler.obtainMessage(1, result);
        } else {
            msg = handler.obtainMessage(10, 2, payType);
        }
        handler.sendMessage(msg);
    }

    /** Trial pay: reports status 3 (no billing reachable). */
    public void startPay(Context context, final PayHelper.PaySuccessCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(3);
                }
            }
        });
    }

    public void setPayCallback(PayCallback callback) {
        this.payCallback = callback;
    }

    public void setPayInProgress(boolean inProgress) {
        this.payInProgress = inProgress;
    }

    public void setPayStatus(int status) {
        this.payStatus = status;
    }

    public interface PayCallback {
        void onPayStyle(int payStyle);

        void onPayStart();

        /** Keys "type" (int), "result" and "object". */
        void onPayFinish(Map<String, Object> params);
    }
}
