package com.galtenor.kxqp.push.handler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mibelor.maid.download.PushMessage;
import com.nxkj.bb18.R;

/**
 * Shows a message of its type as a notification; a tap opens the page that reads the message
 * (the "notification" type, "index" push id and message_title/content/tail extras).
 */
public class NotifyHandler extends MessageHandler {
    private static final String CHANNEL = "push";
    private final Context context;
    private final Class<?> page;

    public NotifyHandler(Context context, String type, Class<?> page) {
        super(type);
        this.context = context;
        this.page = page;
    }

    /** The intent that opens msg on page, as a tap on its notification does. */
    public static Intent intent(Context context, Class<?> page, PushMessage msg) {
        return new Intent(context, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("notification", msg.getType()).putExtra("index", msg.getPushId())
                .putExtra("message_title", msg.get("title")).putExtra("message_content", msg.get("content"))
                .putExtra("message_tail", msg.get("tail"));
    }

    @Override
    public void handleMessage(PushMessage msg) {
        Intent intent = intent(context, page, msg);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(msg.getPushId(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon).setContentTitle(msg.get("title")).setContentText(msg.get("content"))
                .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, msg.getPushId(), intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).build());
    }
}
