package com.android.app.content.avds;

import java.util.Map;

/**
 * Stand-in for the ad SDK's reward scene (float ad) callback.
 */
public interface RewardSceneCallBack {
    void onAdHandle(int code, Map<String, Object> values);
}
