package com.android.app.content.avds;

import android.content.Context;

/**
 * Stand-in for the ad SDK's id store: answers a local Umeng app key and message secret.
 */
public class AvdIdManager {
    public static String[] getUMengAppKey(Context context) {
        return new String[]{"local", "local"};
    }
}
