package com.mibelor.maid.download;

import android.content.Context;
import android.util.Log;

/**
 * The page (ad position) the user is on: entered on resume, left on pause with the time spent.
 */
public class AdPositionManager {
    private static final String TAG = "AdPositionManager";
    private static int current = -1;
    private static long enterTime;

    public static void enterPosition(int position) {
        current = position;
        enterTime = System.currentTimeMillis();
    }

    public static void leavePosition(Context context, int position) {
        if (current == position) {
            Log.d(TAG, "left " + position + " after " + (System.currentTimeMillis() - enterTime) + " ms");
            current = -1;
        }
    }
}
