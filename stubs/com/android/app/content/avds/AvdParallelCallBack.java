package com.android.app.content.avds;

import java.util.Map;

/**
 * Stand-in for the ad SDK's parallel strategy callback: 1000 request, 1001 loaded, 1002 error,
 * 1004 shown, 1005 clicked.
 */
public interface AvdParallelCallBack {
    void onAdHandle(int code, Map<String, Object> values);
}
