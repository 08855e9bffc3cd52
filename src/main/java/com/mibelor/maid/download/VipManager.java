package com.mibelor.maid.download;

import android.content.Context;

import com.mibelor.maid.ad.banner.EngineChecker;

/**
 * Whether the user may still be offered the free VIP trial.
 */
public class VipManager {

    private static VipManager instance;
    private final Context context;

    private VipManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VipManager getInstance(Context context) {
        if (instance == null) {
            instance = new VipManager(context);
        }
        return instance;
    }

    /** No trial time granted yet by the server, no trial applied, and not VIP. */
    public boolean canFreeTrial() {
        return SpManager.getInt(context, "alipay", "free_time", 0) <= 0
                && !VipStatusManager.getInstance(context).isFreeTrialApplied(context)
                && !EngineChecker.isVip(context);
    }
}
