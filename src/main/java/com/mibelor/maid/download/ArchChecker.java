package com.mibelor.maid.download;

import android.content.Context;

/**
 * Whether the app installed on the device can run in this process's word size.
 */
public class ArchChecker {

    public static boolean isArmMatch(Context context, String pkg) {
        return AppDownloadHelper.checkApkMatch(context, pkg, AppInstallUtil.getInstalledApkPath(context, pkg));
    }
}
