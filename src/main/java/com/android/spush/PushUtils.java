/*
 * Sends start commands to SPushService inside the caller's own package, using explicit intents
 * whose action is the package name plus a fixed suffix. Errors from startService are printed and
 * swallowed.
 */
package com.android.spush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushUtils {
    private static String serviceClassName = SPushService.class.getName();

    public static String getServiceClassName() {
        return serviceClassName;
    }

    public static void startPushInfo(Context context) {
        Log.d("SPushUtils", "startPushInfo");
        // With package com.example.app, the action becomes com.example.app.action.PULL_INFO_ALARM.
        Intent intent = new Intent(context.getPackageName() + ".action.PULL_INFO_ALARM");
        // Setting the class name makes the intent explicit, so only the service class receives it.
        intent.setClassName(context, getServiceClassName());
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startResetAlarm(Context context) {
        Log.d("SPushUtils", "startResetAlarm");
        Intent intent = new Intent(context.getPackageName() + ".action.RESET_TIME_ALARM");
        intent.setClassName(context, getServiceClassName());
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
