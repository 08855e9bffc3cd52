package com.android.app.content.avds;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (com.android.app.content.avds.InitFactory). Every ad
 * platform is served by the same local factory; no SDK jar is loaded.
 */
public class InitFactory {
    /** Platform id of the stand-in's own local ad. */
    static final int LOCAL = 1;

    public static int b_total;
    public static int failedMaxCount = 3;
    public static final String[][] DYNAMIC_JARS = new String[0][];

    /** Key stem of an ad slot in the "adSwitcher" preferences, e.g. ("sl", 1) gives "sl1". */
    public static String getPref(String prefix, int index) {
        return prefix + index;
    }

    /** A factory for the platform, or null when none is configured (negative id). */
    public static AvdsFactory initAdFactory(Context context, int platformType) {
        return platformType < 0 ? null : new AvdsFactory(platformType);
    }

    public static String getSdkAssetFileName(String identifying) {
        return "";
    }
}
