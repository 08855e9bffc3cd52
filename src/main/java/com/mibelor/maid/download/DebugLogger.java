package com.mibelor.maid.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Captures the device log (logcat) into a file for the debug tools; logEnabled is true while
 * it runs.
 */
public class DebugLogger {
    public static boolean logEnabled;
    private static DebugLogger instance;
    private Context context;
    private Process process;

    /** null only for a null context. */
    public static synchronized DebugLogger getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    public static String getLogFilePath(Context context) {
        return new File(context.getFilesDir(), "debug_log.txt").getAbsolutePath();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts a fresh log file. */
    public synchronized void startCapture() {
        if (process != null || context == null) {
            return;
        }
        String path = getLogFilePath(context);
        new File(path).delete();
        logEnabled = true;
        try {
            new File(path).createNewFile();
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", path});
        } catch (IOException e) {
            // no logcat on this host: the file still gets the device report on upload
            Log.e("DebugLogger", "startCapture: " + e);
        }
    }

    public synchronized void stopCapture() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        logEnabled = false;
    }
}
