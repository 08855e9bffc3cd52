package com.mibelor.maid.download;

import android.content.Context;

/**
 * Whether a clone's running process still counts: not while the app is being reinstalled in the
 * background, nor after such a reinstall, which a new start must pick up.
 */
public class AppCheckManager {
    private static AppCheckManager instance;

    public static synchronized AppCheckManager getInstance() {
        if (instance == null) {
            instance = new AppCheckManager();
        }
        return instance;
    }

    /** true while, or after, the app is (re)installed in the background. */
    public boolean isInstalled(Context context, GameAppInfo info) {
        String pkg = info.getAppPackageName();
        return AppInstallManager.isReInstalling(pkg) || AppInstallManager.hasReInstallInBack(pkg, info.getUid());
    }
}
