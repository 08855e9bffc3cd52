package com.android.app.content.avds;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Stand-in for the ad SDK's ad callback; the app overrides the events it wants.
 */
public class AvdCallBackImp {
    public void onAdLoaded(ViewGroup view, Avds_TongjiData data) {
    }

    public void onHandle(int type, Map<String, Object> values) {
    }
}
