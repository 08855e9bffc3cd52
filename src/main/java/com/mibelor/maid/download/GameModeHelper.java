package com.mibelor.maid.download;

/**
 * The mode the last picked app was added in (6 in the new style, else 3) and its package.
 */
public class GameModeHelper {
    private static volatile int mode;
    private static volatile String lastPackage;

    public static boolean isNewMode() {
        return AdModeSwitch.isNewStyle();
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static void setLastPackage(String pkg) {
        lastPackage = pkg;
    }
}
