package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisania.module.umeng.util.UmengUtil;

/**
 * Start-up bookkeeping in the "startup" preferences: how often the app started, when this
 * process started, and when a process was last killed for an update.
 */
public class StartupHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("startup", Context.MODE_PRIVATE);
    }

    public static void increaseLaunchCount(Context context) {
        SharedPreferences sp = prefs(context);
        sp.edit().putInt("launch_count", sp.getInt("launch_count", 0) + 1).commit();
    }

    public static void init(Context context) {
        prefs(context).edit().putLong("last_start_time", System.currentTimeMillis()).apply();
    }

    /** Written synchronously, since the process is killed right after; Umeng saves its session. */
    public static void onBeforeKill(Context context) {
        UmengUtil.onKillProcess(context);
        prefs(context).edit().putLong("last_kill_time", System.currentTimeMillis()).commit();
    }

    public static void beforeKillProcess(Context context) {
        onBeforeKill(context);
    }
}
