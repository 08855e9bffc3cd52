package com.mibelor.maid.download;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class NotchUtil {

    /**
     * True when the default display has a cutout (API 29+; older systems report none).
     */
    public static boolean hasNotch(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm != null && wm.getDefaultDisplay().getCutout() != null;
    }
}
