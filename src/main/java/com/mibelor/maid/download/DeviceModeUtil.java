package com.mibelor.maid.download;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen classes of the device, and the plain flavour's switches (not the free version, no tips).
 */
public class DeviceModeUtil {

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Narrower than 360 dp. */
    public static boolean isSmallScreen(Context context) {
        int width = context.getResources().getConfiguration().smallestScreenWidthDp;
        return width > 0 && width < 360;
    }

    public static boolean isFreeVersion(Context context) {
        return false;
    }

    public static boolean isTipEnabled(Context context) {
        return false;
    }
}
