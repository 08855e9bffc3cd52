package com.galtenor.kxqp.util.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The installed APK's version, channel and install time, and a snapshot of the platform
 * versions in infoMaps ("currcommonver" = the component version in use).
 */
public class AppInfoUtil {
    public static Map<String, String> infoMaps;

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getApkVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0L : info.firstInstallTime;
    }

    public static int getMainChId(Context context) {
        return channelMetaData(context, "MainChId");
    }

    public static int getSubChId(Context context) {
        return channelMetaData(context, "SubChId");
    }

    private static int channelMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Fills infoMaps once, or again when refresh is set. */
    public static void getAllInfos(Context context, boolean refresh) {
        if (infoMaps != null && !refresh) {
            return;
        }
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        Map<String, String> map = new HashMap<>();
        map.put("currcommonver", String.valueOf(context.getSharedPreferences("platform", mode)
                .getInt("current_use_compversion", 0)));
        infoMaps = map;
    }
}
