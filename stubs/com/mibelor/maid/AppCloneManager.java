package com.mibelor.maid;

// Stands in for the virtual engine (the host program that installs APKs into the app's virtual
// space and runs them there): the clone repair API, which reinstalls an app into a virtual uid.

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mibelor.maid.download.AppInfoProvider;

import java.io.File;

public class AppCloneManager {
    private static AppCloneManager instance;

    public static synchronized AppCloneManager getInstance() {
        if (instance == null) {
            instance = new AppCloneManager();
        }
        return instance;
    }

    public static int getMaxUid(Context context) {
        return AppStarter.getMaxUid(context);
    }

    /** Reinstalls pkg for uid from its recorded APK, or from the installed one when that is gone. */
    public boolean makeAppCacheForUid(Context context, String pkg, boolean standby, int uid) {
        ApplicationInfo info = AppInfoProvider.getInstance().getApplicationInfo(uid, pkg, 0);
        String path = info != null && new File(info.sourceDir).exists() ? info.sourceDir : null;
        if (path == null) {
            try {
                path = context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
            } catch (Exception e) {
                return false;
            }
        }
        return new AppStarter.AppStartBuilder().setApkPath(path).setUid(uid).setStandby(standby).build(context);
    }

    public boolean makeAppCacheStandby(Context context, String pkg, boolean standby) {
        return makeAppCacheForUid(context, pkg, standby, 0);
    }
}
