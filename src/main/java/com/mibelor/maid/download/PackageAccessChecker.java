package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.util.base.NetworkUtil;

/**
 * Whether a clone may start: the first one (uid 0) is free, every further clone needs VIP as the
 * server recorded it.
 */
public class PackageAccessChecker {

    public static boolean canAccess(Context context, String pkg, int uid) {
        return uid == 0 || NetworkUtil.isVip(context, false);
    }
}
