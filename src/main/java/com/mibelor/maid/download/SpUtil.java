package com.mibelor.maid.download;

import android.content.Context;

/**
 * SpManager's store with one file bound: getInstance(ctx) reads and writes "universal_file"
 * (the app-update flags and the update's MD5 and version live here). The static
 * SpManager forms stay reachable under this name too.
 */
public class SpUtil extends SpManager {
    private static final String FILE = "universal_file";
    private static SpUtil instance;
    private final Context context;

    private SpUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtil(context);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        putBoolean3(context, FILE, key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBoolean(context, FILE, key, defValue);
    }

    public void putString(String key, String value) {
        putString3(context, FILE, key, value);
    }

    public String getString(String key, String defValue) {
        return getString(context, FILE, key, defValue);
    }

    public void remove(String key) {
        removeKey(context, FILE, key);
    }
}
