// Stand-in for the billing SDKs (Alipay, WeChat Pay) behind the pay screen: no payment is ever made,
// every attempt ends unpaid.
package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mibelor.maid.download.banner.PayOrderInfo;
import com.mibelor.maid.main.FreeTrialManager;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    /** True while a WeChat payment is under way. */
    public static boolean isWxPay;

    private static final PayManager INSTANCE = new PayManager();
    private PayCallback payCallback;
    private boolean payInProgress;
    private int payStatus;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes no money: Alipay ids (1, 6) get resultStatus "8000" (result being confirmed) on message
     * 1, so the pay screen asks the server whether the order was paid; the others get WeChat
     * result 2 (error) on message 10.
     */
    public void pay(Activity activity, int payType, PayOrderInfo info, Handler handler) {
        payInProgress = true;
        Message msg;
        if (payType == 1 || payType == 6) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "8000");
            result.put("result", "");
            result.put("memo", "");
            msg = handler.obtainMessage(1, result);
        } else {
            msg = handler.obtainMessage(10, 2, payType);
        }
        handler.sendMessage(msg);
    }

    /** Trial pay: the trial server's answer, 1 granted, 2 refused, 3 error (FreeTrialManager.tryFreePay). */
    public void startPay(Context context, final PayHelper.PaySuccessCallback callback) {
        FreeTrialManager.getInstance().tryFreePay(context, result -> {
            if (callback != null) {
                callback.onPayResult(result);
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
