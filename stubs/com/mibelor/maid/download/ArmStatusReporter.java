package com.mibelor.maid.download;

// Stands in for the report server of the app's ABI status: nothing is sent. A free trial is asked
// of the trial server (FreeTrialManager), which refuses it.

import android.content.Context;
import android.util.Log;

import com.mibelor.maid.main.FreeTrialManager;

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

    public void requestFreeTrial(Context context, final VipApi.FreeTrialCallback callback) {
        FreeTrialManager.getInstance().tryFreePay(context, result -> {
            if (result == 3) {
                callback.onNoFreeTime();
            } else {
                callback.onResult(false, result == 1);
            }
        });
    }
}
