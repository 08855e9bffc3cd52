package com.mibelor.maid.download;

import android.content.Context;

/**
 * Records when a cloned app was last launched, and the last one launched from a shortcut.
 */
public class AppRecordWriter {

    public static void record(Context context, GameAppInfo info, boolean fromShortcut) {
        String key = info.getAppPackageName() + "_" + info.getUid();
        SpManager.putLong2(context, "app_use_time_file", "last_launch_" + key, System.currentTimeMillis());
        if (fromShortcut) {
            SpManager.putString3(context, "app_use_time_file", "last_shortcut_app", key);
        }
    }
}
