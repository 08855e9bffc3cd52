package com.android.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for an ApplicationInfo lookup helper (com.android.b.a): the installed package's
 * ApplicationInfo from the PackageManager, or null when it is not installed.
 */
public class a {
    public static ApplicationInfo b(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The callers' second try; the PackageManager is the only source here, so it asks again. */
    public static ApplicationInfo b(Context context, String packageName, boolean retry) {
        return b(context, packageName);
    }
}
