package com.mibelor.maid.download;

import android.content.Context;

/**
 * Switches the server sent, kept in "global_config_from_server"; off until it sends them.
 */
public class RemoteConfig {
    private static RemoteConfig instance;
    private final Context context;

    private RemoteConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context);
        }
        return instance;
    }

    /** Offer the free-pay order to ad-free members too. */
    public boolean isFreePayOrderEnabled() {
        return SpManager.getBoolean(context, "global_config_from_server", "free_pay_order_switch", false);
    }
}
