package com.mibelor.maid.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Queries about apps installed on the device, and the count of installs of each package into
 * the virtual space.
 */
public class AppInstallUtil {
    private static AppInstallUtil instance;

    public static synchronized AppInstallUtil getInstance() {
        if (instance == null) {
            instance = new AppInstallUtil();
        }
        return instance;
    }

    public static boolean isInstalled(Context context, String pkg) {
        return getInfo(context, pkg) != null;
    }

    /** The APK path of the app installed on the device, or null. */
    public static String getInstalledApkPath(Context context, String pkg) {
        ApplicationInfo info = getInfo(context, pkg);
        return info == null ? null : info.sourceDir;
    }

    /** The version code of an APK file, 0 when it cannot be read. */
    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = path == null ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? 0 : info.versionCode;
    }

    public static int getInstalledVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppLabel(Context context, String pkg) {
        ApplicationInfo info = getInfo(context, pkg);
        return info == null ? null : String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    private static ApplicationInfo getInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** How often pkg has been installed into the virtual space; 0: never. */
    public int getInstallFlag(String pkg) {
        return SpManager.getInt(AppGlobal.getAppContext(), "inner_app", "install_count_" + pkg, 0);
    }

    public void recordInstall(Context context, String pkg, int uid, boolean standby) {
        SpManager.putInt3(context, "inner_app", "install_count_" + pkg, getInstallFlag(pkg) + 1);
    }
}
