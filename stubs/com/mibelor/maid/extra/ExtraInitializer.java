package com.mibelor.maid.extra;

import android.content.Context;

/**
 * Stand-in for the extra ad SDK's start-up (ad service), which ClientProcessDelegate runs when an
 * ad config is present in ad mode: it records that it was asked and starts nothing.
 */
public class ExtraInitializer {
    public static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}
