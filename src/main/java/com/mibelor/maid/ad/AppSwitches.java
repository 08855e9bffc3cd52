package com.mibelor.maid.ad;

import android.content.Context;

import com.mibelor.maid.download.SpManager;

/**
 * Server-set switches kept in the "app_info" preferences; off until the server turns them on.
 */
public class AppSwitches {
    /** Show the privacy dialog only after an app launched successfully. */
    public static boolean isLaunchCheckEnabled(Context context) {
        return SpManager.getBoolean(context, "app_info", "launch_check_switch", false);
    }

    /** Use the server's new-user days (check_new_user_in_a_few_days). */
    public static boolean isNewUserDaysEnabled(Context context) {
        return SpManager.getBoolean(context, "app_info", "new_user_days_switch", false);
    }
}
