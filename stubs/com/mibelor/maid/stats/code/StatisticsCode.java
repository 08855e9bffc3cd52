package com.mibelor.maid.stats.code;

// Stands in for the analytics statistics module the app loads by name. The stand-in module is
// always present and ready, so the shortcut's readiness check reports at once and never retries.

import android.content.Context;

public class StatisticsCode {
    public static StatisticsCode load(Context context, String name) {
        return new StatisticsCode();
    }

    public boolean isReady() {
        return true;
    }
}
