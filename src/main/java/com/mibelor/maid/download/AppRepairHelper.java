package com.mibelor.maid.download;

import android.content.Context;

/**
 * Gets a cloned app ready for a repair: the app is stopped in its virtual space, so that
 * ApkUtils.repairApp can rebuild it.
 */
public class AppRepairHelper {

    /** extra: the callers pass null; it is not used. */
    public static void prepareRepair(Context context, Object extra, GameAppInfo appInfo) {
        if (appInfo == null || appInfo.getAppPackageName() == null) {
            return;
        }
        AppInfoProvider.getInstance().forceStopApp(appInfo.getUid(), appInfo.getAppPackageName());
    }
}
