package com.mibelor.maid;

import android.content.Context;

/**
 * Product feature switches of this build; all are off.
 */
public class FeatureSwitch {
    /** Stream pictures load on any network. */
    public static boolean isEnabled() { return false; }

    /** This package is the main product (not a companion package). */
    public static boolean isPackageMain() { return false; }

    public static boolean isGuideEnabled(Context context) { return false; }

    public static boolean useAliPay(Context context) { return false; }

    public static boolean isQqCheckEnabled(Context context) { return false; }
}
