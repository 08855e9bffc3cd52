package com.mibelor.maid.download;

import android.content.Context;
import android.os.Build;

/**
 * Platform levels the server sent (kept in "global_config_from_server") and the platform's app-list check.
 */
public class PlatformUtil {
    private static final String FILE = "global_config_from_server";

    /** 1 until the server sends another level. */
    public static int getSdkLevelA(Context context) {
        return SpManager.getInt(context, FILE, "sdk_level_a", 1);
    }

    /** -1 (none) until the server sends a level. */
    public static int getSdkLevelB(Context context) {
        return SpManager.getInt(context, FILE, "sdk_level_b", -1);
    }

    /** From API 23 on, reading the installed apps may be refused, so it is checked first. */
    public static boolean requiresStorageCheck(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
