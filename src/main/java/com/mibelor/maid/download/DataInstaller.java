package com.mibelor.maid.download;

import android.content.Context;

import com.mibelor.maid.AppStarter;

import java.io.File;

/**
 * Prepares a clone's data directory in the virtual space before it starts.
 */
public class DataInstaller {

    /** Calls back 1 when the data directory is in place, 0 when it cannot be made. */
    public static void check(Context context, GameAppInfo info, DataInstallCallback callback) {
        File dir = new File(AppStarter.getGamePluginDir(context, info.getAppPackageName(), info.getUid()));
        callback.onResult(dir.isDirectory() || dir.mkdirs() ? 1 : 0);
    }

    public interface DataInstallCallback {
        void onResult(int result);
    }
}
