package com.android.app.content.avds;

import java.util.Map;

/**
 * Stand-in for the ad SDK's splash ad callback; the app overrides the events it wants.
 */
public class AvdSplashCallBackImp {
    public void onAdDismissed() {
    }

    public void onAdHandle(int code, Map<String, Object> map) {
    }
}
