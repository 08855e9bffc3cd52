package com.umeng.umcrash;

/**
 * Stand-in for the Umeng crash SDK's UMCrash: records the callback that supplies crash info.
 */
public class UMCrash {
    public static UMCrashCallback callback;

    public interface UMCrashCallback {
        String onCallback();
    }

    public static void registerUMCrashCallback(UMCrashCallback crashCallback) {
        callback = crashCallback;
    }
}
