// Stand-in for the VIP analytics report: logs the event id only.
package com.mibelor.maid.download;

import android.content.Context;
import android.util.Log;

public class VipReporter {

    public static void report(Context context, int eventId) {
        Log.d("VipReporter", "report: " + eventId);
    }
}
