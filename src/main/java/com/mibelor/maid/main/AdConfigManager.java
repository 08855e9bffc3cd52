package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.util.base.NetworkUtil;

/**
 * Ad-side view of the user's pay state: 1 when the VIP level the server stored (or a payment) makes
 * the user ad-free, 0 (unpaid) otherwise. Trials do not count as paid.
 */
public class AdConfigManager {

    private static AdConfigManager instance;
    private final Context context;

    private AdConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager(context);
        }
        return instance;
    }

    public int getPayStatus() {
        return NetworkUtil.isAdFreeVip(context, false) ? 1 : 0;
    }
}
