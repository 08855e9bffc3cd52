package com.mibelor.maid.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether this app runs as a system app, and when it was last updated on the device.
 */
public class SystemAppChecker {
    private static SystemAppChecker instance;

    public static synchronized SystemAppChecker getInstance() {
        if (instance == null) {
            instance = new SystemAppChecker();
        }
        return instance;
    }

    public static boolean isSystemApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** The last update time of this app in ms, 0 when unknown. */
    public long getUpdateTime() {
        Context context = AppGlobal.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            return 0;
        }
    }
}
