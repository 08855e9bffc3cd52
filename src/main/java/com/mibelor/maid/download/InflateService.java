package com.mibelor.maid.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.nxkj.bb18.R;

/**
 * "action.inflate.main.layout": inflates the home screen's layout once while the launcher is
 * still up, so its resources are loaded when the main screen opens, then stops.
 */
public class InflateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action.inflate.main.layout".equals(intent.getAction())) {
            try {
                LayoutInflater.from(this).inflate(R.layout.g_fragment_home, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
