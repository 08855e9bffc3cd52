package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mibelor.maid.download.SpManager;

/**
 * The app's bookkeeping service. Actions:
 * "com.galtenor.kxqp.action.init" keeps the display style given at the first start and answers
 * "<pkg>.action.init.done"; ACTION_UPLOAD_INFO records the info handed over for the statistics
 * upload (comApkNames) and when; "action.get.custom.info" keeps the customized package read from
 * the APK; "<pkg>.action.write.info" keeps the info of type 9 (belongPkg, belongPkgFile) or
 * type 6 (info). Other actions (backup and icon checks) are only logged.
 */
public class SmtServService extends Service {
    private static final String TAG = "SmtServService";
    public static final String ACTION_UPLOAD_INFO = "com.galtenor.kxqp.action.upload.info";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        Log.d(TAG, "onStartCommand: " + action);
        if ("com.galtenor.kxqp.action.init".equals(action)) {
            int style = intent.getIntExtra("defDisplayStyle", -1);
            if (style >= 0) {
                getSharedPreferences("global_config", MODE_PRIVATE).edit().putInt("defDisplayStyle", style).apply();
            }
            sendBroadcast(new Intent(getPackageName() + ".action.init.done").setPackage(getPackageName()));
        } else if (ACTION_UPLOAD_INFO.equals(action)) {
            String names = intent.getStringExtra("comApkNames");
            if (names != null) {
                SpManager.putString3(this, "spUploadApp", "comApkNames", names);
            }
            SpManager.putLong2(this, "spUploadApp", "upload_time", System.currentTimeMillis());
        } else if ("action.get.custom.info".equals(action)) {
            SpManager.putString3(this, "identify_app_info", "customized_pkg", intent.getStringExtra("customized_pkg"));
        } else if ((getPackageName() + ".action.write.info").equals(action)) {
            int type = intent.getIntExtra("type", 0);
            if (type == 9) {
                SpManager.putString3(this, "identify_app_info", "belongPkg", intent.getStringExtra("belongPkg"));
                SpManager.putString3(this, "identify_app_info", "belongPkgFile", intent.getStringExtra("belongPkgFile"));
            } else if (type == 6) {
                SpManager.putString3(this, "vm_flag_config", "info", intent.getStringExtra("info"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
