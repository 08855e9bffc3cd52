package com.mibelor.maid.download;

import android.content.pm.ShortcutManager;
import android.os.Build;

/**
 * How a desktop icon can be added for a cloned app: 0 the launcher pins it (and asks the user
 * itself), 1 the launcher cannot pin shortcuts, 2 the old install broadcast is used, which some
 * launchers only honour with their shortcut permission, so the user is guided to check.
 */
public class ShortcutHelper {

    public static int getShortcutState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 2;
        }
        ShortcutManager manager = AppGlobal.getAppContext().getSystemService(ShortcutManager.class);
        return manager != null && manager.isRequestPinShortcutSupported() ? 0 : 1;
    }
}
