package com.mibelor.maid.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.push.PushControl;
import com.galtenor.kxqp.push.PushFactory;
import com.galtenor.kxqp.push.PushUtils;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.mibelor.maid.ServiceHelper;

/**
 * Starts the app's background services once the user has agreed to the privacy policy: the
 * manufacturer's push components are switched on, its push control registers and the push id
 * goes to the server; the app's own push service starts pulling messages.
 */
public class ServiceInitializer {

    public static void init(Context context) {
        if (context == null || !PrivacyHelper.isAgreed(context)) {
            return;
        }
        PushUtils push = PushUtils.getInstance();
        push.enableComponents(context, push.getManufacturer());
        PushControl control = PushFactory.getPushControl(context);
        Log.d("ServiceInitializer", "push control: " + control);
        String pushId = control == null ? null : control.register(context);
        if (!TextUtils.isEmpty(pushId)) {
            try {
                String body = ServiceHelper.buildBaseJson(context).put("aid", PhoneInfo.getPhoneAid(context))
                        .put("vendor", push.getManufacturer()).put("pushId", pushId).toString();
                HttpClient.getInstance().post(CommonData.PUSH_ID_REPORT_URL, body, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.e("ServiceInitializer", "push id report: " + msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        com.android.spush.PushUtils.startPushInfo(context);
    }
}
