package com.mibelor.maid.download.banner;

import android.content.Context;

import com.mibelor.maid.ad.banner.EngineChecker;

/**
 * Whether the user is a paying (VIP) user, as the server recorded it.
 */
public class PayStateUtil {

    public static boolean isPaid(Context context) {
        return EngineChecker.isVip(context);
    }
}
