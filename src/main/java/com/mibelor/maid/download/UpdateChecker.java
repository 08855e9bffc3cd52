package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.util.base.NetworkUtil;

/**
 * Whether the per-app menu may offer the update check of a cloned app: the check compares
 * against the server's build list, so it needs a network.
 */
public class UpdateChecker {

    public static boolean canCheckUpdate(Context context) {
        return NetworkUtil.hasNetwork(context);
    }
}
