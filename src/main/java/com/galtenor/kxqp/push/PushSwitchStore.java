package com.galtenor.kxqp.push;

import android.content.Context;

import com.mibelor.maid.download.SpManager;

/**
 * The manufacturers whose push components are switched on, kept in the "push_config" prefs.
 */
public class PushSwitchStore {
    private static final String FILE = "push_config";
    private static final String PREFIX = "components_on_";
    private static PushSwitchStore instance;
    private final Context context;

    private PushSwitchStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushSwitchStore getInstance(Context context) {
        if (instance == null) {
            instance = new PushSwitchStore(context);
        }
        return instance;
    }

    public boolean contains(String manufacturer) {
        return SpManager.getBoolean(context, FILE, PREFIX + manufacturer, false);
    }

    public void store(String manufacturer) {
        SpManager.putBoolean3(context, FILE, PREFIX + manufacturer, true);
    }

    public void remove(String manufacturer) {
        SpManager.removeKey(context, FILE, PREFIX + manufacturer);
    }
}
