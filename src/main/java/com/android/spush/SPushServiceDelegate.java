/*
 * Extends ServiceDelegate for the push service and owns a Handler for message codes 1 to 3. Code 1
 * calls shakeHand, which rearms a one-shot alarm that sends RESET_TIME_ALARM back to the push
 * service one hour later. Codes 2 and 3 only log when debug is set. destroy runs
 * PushCleaner.cleanup and then clears the queue.
 */
package com.android.spush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mibelor.maid.ServiceDelegate;

public class SPushServiceDelegate extends ServiceDelegate {
    public static boolean debug = false;
    public static boolean enabled = true;
    private Context context;
    private MessageHandler handler;

    public SPushServiceDelegate(Context context) {
        this.context = context;
        // A Handler built with no arguments binds to the Looper of the constructing thread, so
        // that thread must have one.
        handler = new MessageHandler();
        // handleMessage reaches shakeHand through this reference, so it is set before any message
        // can arrive.
        handler.service = this;
    }

    public void destroy() {
        if (debug) {
            Log.e("SPushService", "onDestroy###");
        }
        PushCleaner.cleanup(context);
        // A null token removes every pending callback and message, so none runs after teardown.
        handler.removeCallbacksAndMessages(null);
    }

    public void resetPushAlarm() {
        Log.d("SPushService", "resetPushAlarm");
        try {
            Intent intent = new Intent(context.getPackageName() + ".action.RESET_TIME_ALARM");
            intent.setClassName(context, PushUtils.getServiceClassName());
            // Each call uses the same request code and intent, so the PendingIntent matches the
            // one from earlier calls and cancel removes that alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
            // Type 1 is RTC, wall-clock time with no wakeup. If the time is T, the alarm fires at
            // T plus 3,600,000 ms, which is one hour.
            alarmMgr.set(1, System.currentTimeMillis() + 3600000, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class MessageHandler extends Handler {
        SPushServiceDelegate service;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (debug) {
                        Log.e("SPushService", "MSG_REQUEST_PUSH_SHAKEHAND");
                    }
                    service.shakeHand();
                    return;
                case 2:
                    if (debug) {
                        Log.e("SPushService", "MSG_REQUEST_PUSH_DETAIL");
                        return;
                    }
                    return;
                case 3:
                    if (debug) {
                        Log.e("SPushService", "MSG_REQUEST_PUSH_SAVETODB");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private void shakeHand() {
        Log.d("SPushService", "");
        resetPushAlarm();
    }
}
