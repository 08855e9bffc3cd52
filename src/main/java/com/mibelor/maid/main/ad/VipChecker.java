package com.mibelor.maid.main.ad;

import android.content.Context;

import com.galtenor.kxqp.util.base.NetworkUtil;

/**
 * The local VIP answer, from what the server or a payment stored.
 */
public class VipChecker {
    public static boolean isVip(Context context) {
        return NetworkUtil.isVip(context, false);
    }
}
