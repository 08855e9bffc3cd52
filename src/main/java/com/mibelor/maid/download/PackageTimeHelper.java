package com.mibelor.maid.download;

import android.content.Context;

/**
 * When this app was first installed on the device.
 */
public class PackageTimeHelper {

    /** The first install time in ms, 0 when unknown. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }
}
