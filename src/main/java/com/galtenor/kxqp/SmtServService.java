package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppCloneManager;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.download.AppInfoProvider;
import com.mibelor.maid.download.SpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's bookkeeping service. Actions:
 * "com.galtenor.kxqp.action.init" keeps the display style given at the first start and answers
 * "<pkg>.action.init.done"; ACTION_UPLOAD_INFO records the info handed over for the statistics
 * upload (comApkNames) and when; "action.get.custom.info" keeps the customized package read from
 * the APK; "<pkg>.action.write.info" keeps the info of type 9 (belongPkg, belongPkgFile) or
 * type 6 (info); "<pkg>.action_check_cache_icon" writes the missing icon files of the added apps
 * from the apps installed on the device, then tells the lists to refresh. Other actions (backup
 * checks) are only logged.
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
        } else if ((getPackageName() + ".action_check_cache_icon").equals(action)) {
            if (writeMissingIcons()) {
                sendBroadcast(new Intent(getPackageName() + ".action.refresh.app").setPackage(getPackageName()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Writes the icon file InitialData looks for, of each app added to a virtual space that has
     * none, from the icon of the app installed on the device; true when one was written.
     */
    private boolean writeMissingIcons() {
        boolean written = false;
        PackageManager pm = getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            File icon = new File(CommonParams.getInstance().getResDir() + "game_res/3rd/icon/" + app.packageName + ".png");
            for (int uid = 0; !icon.exists() && uid <= AppCloneManager.getMaxUid(this); uid++) {
                if (AppInfoProvider.getInstance().getApplicationInfo(uid, app.packageName, 0) != null) {
                    icon.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(icon)) {
                        written |= ApkUtils.drawableToBitmap(app.loadIcon(pm)).compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        Log.w(TAG, "icon of " + app.packageName + ": " + e);
                    }
                }
            }
        }
        return written;
    }
}
