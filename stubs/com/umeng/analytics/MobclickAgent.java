package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: records the process-kill call.
 */
public class MobclickAgent {
    public static boolean killed;

    public static void onKillProcess(Context context) {
        killed = true;
    }
}
