package com.mibelor.maid.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Checks the server for a newer app version ("<pkg>.action_check_new_version" or
 * "<pkg>.action_main_process_check_version"; a start without an action does nothing). The
 * answer is kept as process_check_version/hasNewVersion_<this version code>, true when the start
 * must offer the update: then HelloActivity is opened again with the update bundle in
 * "fromCkService", and shows the dialog.
 */
public class CheckVersionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null || !(action.endsWith(".action_check_new_version")
                || action.endsWith(".action_main_process_check_version"))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                check();
                stopSelf(startId);
            }
        }, "CheckVersion").start();
        return START_NOT_STICKY;
    }

    private void check() {
        AppUpdateChecker checker = AppUpdateChecker.getInstance(this);
        boolean newer = checker.checkForUpdate(this, false);
        // Keeps the version's MD5 (and name and code) for the download to check the APK against.
        checker.parseServerConfig(this, false);
        UpdateInfo info = checker.getUpdateInfo();
        String showDialog = info == null ? null : info.getShowDialog();
        // "3" is always offered, "2" until the user declined that version once.
        boolean offer = newer && (TextUtils.equals(showDialog, "3")
                || (TextUtils.equals(showDialog, "2") && !checker.isCheckedVersion(this, info.getVersionName())));
        getSharedPreferences("process_check_version", MODE_MULTI_PROCESS).edit()
                .putBoolean("hasNewVersion_" + checker.getAppVersionCode(), offer).commit();
        if (offer) {
            Bundle bundle = checker.getUpdateBundle();
            Intent hello = new Intent(this, HelloActivity.class);
            hello.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            hello.putExtra("fromCkService", bundle);
            startActivity(hello);
        }
    }
}
