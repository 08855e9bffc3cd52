package com.mibelor.maid.ad;

import android.content.Context;

import com.galtenor.kxqp.util.base.NetworkUtil;

/**
 * Whether ads may show: not for a user the server or a payment made ad-free.
 */
public class AdConfig {
    public static boolean isAdEnabled(Context context) {
        return !NetworkUtil.isAdFreeOpen(context);
    }

    public static boolean isCpuAdEnabled(Context context) {
        return isAdEnabled(context);
    }

    /** The share banner is built from local resources only; nothing to fetch first. */
    public static void prepareShareBanner(Context context) {
    }
}
