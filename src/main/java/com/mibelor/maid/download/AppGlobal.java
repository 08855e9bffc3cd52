package com.mibelor.maid.download;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AdReportUtil;

/**
 * The one static application context of the process, set by the Application before anything
 * else runs, plus the A/B values the server stored in "global_config" and the storage and phone
 * permission checks that need no Activity.
 */
public class AppGlobal {
    private static final String TAG = "AppGlobal";
    private static Application application;
    /** True in the app's main process. */
    public static boolean isOuterProcess;
    /** Default app table; this build ships none. */
    public static String[][] defaultTable = new String[0][];

    public static void init(Context context) {
        if (context instanceof Application) {
            application = (Application) context;
        } else if (context != null && context.getApplicationContext() instanceof Application) {
            application = (Application) context.getApplicationContext();
        }
    }

    public static Application getAppContext() {
        return application;
    }

    /**
     * Gives each non-main process its own WebView data directory (required on API 28+ when
     * several processes use WebView).
     */
    public static void applyProcessName(String processName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || TextUtils.isEmpty(processName)) {
            return;
        }
        try {
            WebView.setDataDirectorySuffix(processName);
        } catch (Exception e) {
            Log.e(TAG, "applyProcessName: " + e);
        }
    }

    /** The A/B group the server or the first start stored, "" when none. */
    public static String getAbField(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE).getString("abTestType", "");
    }

    /** The A/B group of a display style: the style number itself. */
    public static String getAbTestType(int displayStyle) {
        return String.valueOf(displayStyle);
    }

    /** An A/B test runs once the server has sent a display style. */
    public static boolean isAbEnabled() {
        return application != null && getDisplayStyle(application) >= 0;
    }

    public static int getDisplayStyle(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE).getInt("defDisplayStyle", -1);
    }

    public static boolean isNewUser(Context context) {
        return DualaidApkInfoUser.checkIsNewUser(context);
    }

    /** First open of a fresh install: the activation report. */
    public static void reportFirstOpen(Context context) {
        AdReportUtil.report(context);
    }

    /**
     * Storage permission: read only when readOnly, else write too. Always held below API 23.
     */
    public static boolean hasStoragePermission(Context context, boolean readOnly) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        String permission = readOnly ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** External storage is mounted and writable by the app. */
    public static boolean isStorageReady(Context context) {
        return hasStoragePermission(context, false)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
