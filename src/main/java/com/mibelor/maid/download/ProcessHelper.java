package com.mibelor.maid.download;

import android.content.Context;

/**
 * Watch of the started app's process, whose pid is kept in "gameInfo/currentGameProcess".
 */
public class ProcessHelper {
    private static volatile boolean enabled;

    /** Forgets the last watched process, so the next start is watched from scratch. */
    public static void reset() {
        enabled = false;
        Context context = AppGlobal.getAppContext();
        if (context != null) {
            context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit().remove("currentGameProcess").apply();
        }
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
