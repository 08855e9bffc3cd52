package com.mibelor.migration;

import android.content.Context;

/**
 * Where an app's data moved from another virtual user id is kept.
 */
public class MigrationPaths {
    public static String getMigrationDir(Context context, int uid, String pkg) {
        return context.getApplicationInfo().dataDir + "/migration/" + uid + "/" + pkg;
    }
}
