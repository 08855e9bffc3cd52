package com.android.app.content.avds;

/**
 * Stand-in for the ad SDK's filter of banner images already shown; the local ad keeps none.
 */
public class AvdImageFilterManager {
    private static final AvdImageFilterManager INSTANCE = new AvdImageFilterManager();

    public static AvdImageFilterManager getInstance() {
        return INSTANCE;
    }

    public void cleanBannerList() {
    }
}
