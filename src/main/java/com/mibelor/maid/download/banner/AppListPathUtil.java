package com.mibelor.maid.download.banner;

import android.content.Context;

/**
 * Where the list of the phone's apps is kept for the add screen when it may not read them itself.
 */
public class AppListPathUtil {
    public static String getAppListPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/applist.json";
    }
}
