package com.mibelor.maid.download;

/**
 * Build-flavour switches. This is the plain flavour: no ad mode, none of the lettered or
 * numbered product modes, the default list layout and style.
 */
public class AdModeSwitch {
    /** Ad mode: launch image, ad hosts, splash and banner ads. */
    public static boolean isEnabled() { return false; }

    public static boolean isAdMode() { return isEnabled(); }

    public static boolean isUrl25Enabled() { return false; }

    public static boolean isPrimaryMode() { return false; }

    public static boolean isSecondaryMode() { return false; }

    public static boolean isPollingMode() { return false; }

    public static boolean useGridSelector() { return false; }

    public static boolean useMainPayTab() { return false; }

    public static boolean isNewStyle() { return false; }

    public static boolean isModeOne() { return false; }

    public static boolean isModeTwo() { return false; }

    public static boolean isModeThree() { return false; }

    public static boolean isModeFour() { return false; }

    public static boolean isModeA() { return false; }

    public static boolean isModeD() { return false; }

    public static boolean isModeE() { return false; }

    public static boolean isModeF() { return false; }

    public static boolean isModeG() { return false; }

    public static boolean isListLayout() { return false; }

    public static boolean isGridLayout() { return false; }

    public static boolean isMediumLayout() { return false; }

    public static boolean isCompactLayout() { return false; }

    public static boolean isTabletLayout() { return false; }
}
