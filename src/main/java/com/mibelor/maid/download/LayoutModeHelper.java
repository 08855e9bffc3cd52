package com.mibelor.maid.download;

import android.content.Context;

import com.mibelor.maid.ad.banner.AppIconLoader;

/**
 * Sizes for landscape and near-square windows, where a full-width dialog would be too wide.
 */
public class LayoutModeHelper {

    /** Four fifths of the shorter screen side, in px. */
    public static int getDialogWidth(Context context) {
        int w = AppIconLoader.getScreenWidth(context);
        int h = AppIconLoader.getScreenHeight(context);
        return Math.min(w, h) * 4 / 5;
    }
}
