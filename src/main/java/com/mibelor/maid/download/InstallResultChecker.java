package com.mibelor.maid.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mibelor.maid.AppStarter;

/**
 * Tells whether an APK ended up installed in the virtual space.
 */
public class InstallResultChecker {

    /** true when pkg is installed for some virtual uid from the APK at path. */
    public static boolean checkInstallSuccess(Context context, String pkg, String path) {
        int max = AppStarter.getMaxUid(context);
        for (int uid = 0; uid <= max; uid++) {
            ApplicationInfo info = AppInfoProvider.getInstance().getApplicationInfo(uid, pkg, 0);
            if (info != null && info.sourceDir.equals(path)) {
                return true;
            }
        }
        return false;
    }
}
