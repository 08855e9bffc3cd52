package com.mibelor.maid.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.galtenor.kxqp.util.RecommendConfig;
import com.galtenor.kxqp.util.SdkInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's installed apps, read once and kept until cleared, and the app-list cache of the add screen.
 */
public class PackageListUtil {
    public static String[] defaultPackages = RecommendConfig.recommendedPkgs;
    private static List<ApplicationInfo> installedApps;
    private static final Map<String, PackageInfo> packageInfos = new HashMap<>();

    /** The app may read the list of installed apps. */
    public static boolean canReadAppList(Context context, Boolean ask, Object unused) {
        return SdkInitializer.hasGetInstalledAppsPermission(context);
    }

    public static synchronized List<ApplicationInfo> getInstalledApps(Context context) {
        if (installedApps == null) {
            installedApps = context.getPackageManager().getInstalledApplications(0);
        }
        return installedApps;
    }

    public static synchronized void clearCache() {
        installedApps = null;
        packageInfos.clear();
    }

    /** The installed package, or null when it is not installed. */
    public static synchronized PackageInfo getPackageInfo(String pkg) {
        if (!packageInfos.containsKey(pkg)) {
            PackageInfo info = null;
            try {
                info = AppGlobal.getAppContext().getPackageManager().getPackageInfo(pkg, 0);
            } catch (Exception ignore) {
            }
            packageInfos.put(pkg, info);
        }
        return packageInfos.get(pkg);
    }

    /** System apps (not updated by the user) and the app itself are not offered for adding. */
    public static boolean isFilteredApp(ApplicationInfo info) {
        boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
        return system || TextUtils.equals(info.packageName, AppGlobal.getAppContext().getPackageName());
    }

    /** The packages the add screen saw installed last time ("user_phone_info/phone_installed_package"). */
    public static List<String> getCachedPackageNames(Context context) {
        String value = SpManager.getString(context, "user_phone_info", "phone_installed_package", "");
        return TextUtils.isEmpty(value) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(";")));
    }

    /** The add screen's cache is valid while the installed packages are the ones it saw. */
    public static boolean isCacheValid(Context context) {
        List<String> cached = getCachedPackageNames(context);
        List<ApplicationInfo> apps = getInstalledApps(context);
        if (cached.size() != apps.size()) {
            return false;
        }
        for (ApplicationInfo app : apps) {
            if (!cached.contains(app.packageName)) {
                return false;
            }
        }
        return true;
    }

    /** Set while the app-list cache is being written. */
    public static String getPendingFlag(Context context) {
        return SpManager.getString(context, "user_phone_info", "applist_pending", "");
    }

    public static void clearPendingFlag(Context context) {
        SpManager.remove(context, "user_phone_info", "applist_pending");
    }

    public static String getCacheName(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }
}
