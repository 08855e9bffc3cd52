package com.mibelor.maid.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's incentive (free trial reward) record as the server wrote it into the "alipay"
 * preferences. Type 0 means no record; 2 and 3 mean the trial was already taken.
 */
public class IncentiveRecord {
    private static IncentiveRecord instance;
    private final SharedPreferences prefs;

    private IncentiveRecord(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("alipay", Context.MODE_PRIVATE);
    }

    public static synchronized IncentiveRecord getInstance(Context context) {
        if (instance == null) {
            instance = new IncentiveRecord(context);
        }
        return instance;
    }

    public int getRecordType() {
        return prefs.getInt("incentive_record_type", 0);
    }
}
