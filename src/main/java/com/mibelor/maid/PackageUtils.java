package com.mibelor.maid;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.util.base.AppInfoUtil;
import com.mibelor.maid.download.AppGlobal;
import com.galtenor.kxqp.util.ConfigHelper;

/**
 * Facts about installed packages and the app's own channel.
 */
public class PackageUtils {
    private static PackageUtils instance;

    public static synchronized PackageUtils getInstance() {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    public int getChannelId() {
        return AppInfoUtil.getMainChId(AppGlobal.getAppContext());
    }

    public static boolean isInstalled(Context context, String pkg) {
        return ApkUtils.isInstalled(context, pkg);
    }

    public static String getAppName(Context context, String pkg) {
        return ApkUtils.getAppName(context, pkg);
    }

    public static int getVersionCode(Context context, String pkg) {
        return ApkUtils.getInstalledVersion(context, pkg);
    }

    public static String getVersionName(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The server reported the trial or coupon as paid: its VIP grant is stored with the user's state. */
    public static void onVipGranted(Context context) {
        ConfigHelper.getInstance().setVip(context, true);
    }
}
