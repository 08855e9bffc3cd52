package com.mibelor.maid;

// Stands in for the virtual engine (the host program that installs APKs into the app's virtual
// space and runs them there): its VM start/stop API, over the same record as AppStarter.

import android.content.Context;

import com.mibelor.maid.download.AppInfoProvider;

public class VmManager {
    private static VmManager instance;
    public boolean installRetry;

    public static synchronized VmManager getInstance() {
        if (instance == null) {
            instance = new VmManager();
        }
        return instance;
    }

    public boolean startAppWithFlag(Context context, String apkPath, String pkg, int uid, boolean withPlugin) {
        return AppStarter.getInstance().startApp(context, apkPath, pkg, uid, withPlugin, false);
    }

    public boolean isProcessNameRunning(Context context, String pkg, int uid) {
        return AppStarter.getInstance().isRunning(context, pkg, uid);
    }

    public void stopApp(Context context, String pkg, int uid) {
        AppInfoProvider.getInstance().stopApp(uid, pkg);
    }

    /** No location limit is kept by the stand-in. */
    public void setAppLimit(Context context, String pkg, int uid, boolean enabled, double latitude, double longitude) {
    }
}
