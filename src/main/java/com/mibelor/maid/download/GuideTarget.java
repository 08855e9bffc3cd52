package com.mibelor.maid.download;

import android.app.Activity;

/**
 * The screen an icon guide points into.
 */
public class GuideTarget {
    private final Activity activity;

    public GuideTarget(Activity activity) {
        this.activity = activity;
    }
}
