package com.mibelor.maid.download;

import android.content.Context;

/**
 * Task clean rules: every cloned app is cleaned except this app itself; commit records when the
 * clean ran ("sundry_config"/"last_task_clean_time").
 */
public class CleanHelper {

    private static CleanHelper instance;
    private final Context context;

    private CleanHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CleanHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CleanHelper(context);
        }
        return instance;
    }

    public boolean isKeep(String pkg, int uid) {
        return context.getPackageName().equals(pkg);
    }

    public void commit() {
        SpManager.putLong2(context, "sundry_config", "last_task_clean_time", System.currentTimeMillis());
    }
}
