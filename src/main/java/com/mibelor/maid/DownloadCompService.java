package com.mibelor.maid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.download.FileDownloader;

import java.io.File;

/**
 * Fetches a missing app icon (extras "iconurl" and "gamelib") into the icon folder the app list
 * reads, then asks the list to refresh. A start without an icon URL has nothing to do.
 */
public class DownloadCompService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent == null ? null : intent.getStringExtra("iconurl");
        String lib = intent == null ? null : intent.getStringExtra("gamelib");
        final File icon = TextUtils.isEmpty(lib) ? null
                : new File(CommonParams.getInstance().getResDir() + "game_res/3rd/icon/" + lib + ".png");
        if (TextUtils.isEmpty(url) || icon == null || icon.exists()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        icon.getParentFile().mkdirs();
        FileDownloader.download(getApplicationContext(), url, new File(icon.getPath() + ".tmp"),
                new FileDownloader.DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String path) {
                        if (new File(path).renameTo(icon)) {
                            sendBroadcast(new Intent(getPackageName() + ".action.refresh.app"));
                        }
                        stopSelf(startId);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.e("DownloadCompService", "icon " + url + ": " + msg);
                        stopSelf(startId);
                    }
                }, true);
        return START_NOT_STICKY;
    }
}
