package com.mibelor.maid.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Packages that are never reinstalled in the background: this app itself and system apps.
 */
public class PackageChecker {

    public static boolean shouldSkip(Context context, String pkg) {
        if (context.getPackageName().equals(pkg)) {
            return true;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
