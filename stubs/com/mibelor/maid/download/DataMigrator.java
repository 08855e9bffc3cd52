package com.mibelor.maid.download;

// Stands in for the data-migration bridge to the assistant package (the engine's companion app
// that can take over a clone's data). The assistant is outside code: this stand-in knows no
// stored switch and moves no data; it only records the request in the log.

import android.content.Context;
import android.util.Log;

public class DataMigrator {

    /** The assistant's master switch, or null when none is known (callers then treat it as on). */
    public static Boolean getSwitchValue(Context context) {
        return null;
    }

    /** Asks the assistant to take over this clone's data. */
    public static void migrate(Context context, GameAppInfo appInfo) {
        Log.d("DataMigrator", "migrate: " + (appInfo != null ? appInfo.getAppPackageName() + "_" + appInfo.getUid() : null));
    }
}
