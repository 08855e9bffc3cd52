package com.mibelor.maid.download;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.push.PushFactory;
import com.galtenor.kxqp.push.PushUtils;
import com.galtenor.kxqp.util.PrivacyHelper;

/**
 * Starts the app's background services once the user has agreed to the privacy policy: the
 * manufacturer's push components are switched on and its push control is created.
 */
public class ServiceInitializer {

    public static void init(Context context) {
        if (context == null || !PrivacyHelper.isAgreed(context)) {
            return;
        }
        PushUtils push = PushUtils.getInstance();
        push.enableComponents(context, push.getManufacturer());
        Log.d("ServiceInitializer", "push control: " + PushFactory.getPushControl(context));
    }
}
