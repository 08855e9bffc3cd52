package com.android.spush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.download.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's own push service (PushUtils starts it with PULL_INFO_ALARM; its delegate re-arms the
 * hourly RESET_TIME_ALARM): each start pulls the device's messages from PUSH_MESS_URL, hands
 * each to PushMessageCenter, then stops.
 */
public class SPushService extends Service {
    private SPushServiceDelegate delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        delegate = new SPushServiceDelegate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        delegate.resetPushAlarm();
        if (!SPushServiceDelegate.enabled) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String body = "{}";
        try {
            body = ServiceHelper.buildBaseJson(this).put("aid", PhoneInfo.getPhoneAid(this)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().post(CommonData.PUSH_MESS_URL, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray messages = new JSONObject(response).optJSONArray("data");
                    for (int i = 0; messages != null && i < messages.length(); i++) {
                        PushMessageCenter.getInstance().receive(SPushService.this, messages.getJSONObject(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSelf(startId);
            }

            @Override
            public void onFailed(String msg) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        delegate.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
