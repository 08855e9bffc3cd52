package com.galtenor.kxqp.util;

import android.util.Log;

import java.util.function.Supplier;

/**
 * The app's logger. Debug and info lines are written only while debugEnabled is on (the debug
 * tools turn it on with the log capture); warnings and errors are always written.
 */
public class LogUtil {
    public static boolean debugEnabled = false;

    private static final String TAG = "LogUtil";

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /** The message is built only when it will be written. */
    public static void lazy(String tag, Supplier<String> msg) {
        if (debugEnabled) {
            Log.d(tag, msg.get());
        }
    }
}
