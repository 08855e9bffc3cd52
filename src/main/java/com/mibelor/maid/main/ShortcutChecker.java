package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

/**
 * Whether this app has a shortcut pinned on the launcher (known from API 25 on).
 */
public class ShortcutChecker {

    public static boolean hasShortcut(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager != null && !manager.getPinnedShortcuts().isEmpty();
    }
}
