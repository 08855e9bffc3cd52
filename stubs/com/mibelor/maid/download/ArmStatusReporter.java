package com.mibelor.maid.download;

// Stands in for the report and free-trial server of the app's ABI status. Nothing is sent; a
// free trial is always refused.

import android.content.Context;
import android.util.Log;

public class ArmStatusReporter {
    private static ArmStatusReporter instance;

    public static synchronized ArmStatusReporter getInstance() {
        if (instance == null) {
            instance = new ArmStatusReporter();
        }
        return instance;
    }

    public void report(Context context) {
        Log.d("ArmStatusReporter", "report: not sent by the stand-in");
    }

    public void requestFreeTrial(Context context, VipApi.FreeTrialCallback callback) {
        callback.onNoFreeTime();
    }
}
