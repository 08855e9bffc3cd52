package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.util.LogUtil;

/**
 * App-side bookkeeping around launches: this app's own starts, the apps picked to add, launches
 * from another launch source and the assistant starts the user allowed; and the guide-add
 * dialog's log lines.
 */
public class AppLauncher {
    private static final String FILE = "app_use_time_file";
    private static final String TAG = "AppLauncher";

    /** Counts the starts of this app. */
    public static void launchApp(Context context) {
        SpManager.putInt3(context, FILE, "app_launch_count", SpManager.getInt(context, FILE, "app_launch_count", 0) + 1);
    }

    /** An app picked on the add screen, with the mode it is added in. */
    public static void launch(String pkg, Context context, int mode) {
        SpManager.putInt3(context, FILE, "add_mode_" + pkg, mode);
    }

    /** A shortcut launch that came from another launch source. */
    public static void handleLaunchFrom(Activity activity, String pkg, int uid) {
        SpManager.putString3(activity, FILE, "launch_from_source", pkg + "_" + uid);
    }

    /** The user allowed the assistant package to start this clone. */
    public static void allowAssistantStart(Context context, String pkg, int uid) {
        SpManager.putBoolean3(context, "abi_config", "assistant_start_allowed_" + pkg + "_" + uid, true);
    }

    public static void logShow(Context context) {
        LogUtil.log(TAG, "guide add dialog shown");
    }

    public static void logEmpty(Context context) {
        LogUtil.log(TAG, "guide add dialog: import with no app ticked");
    }

    public static void logJumpClick(Context context) {
        LogUtil.log(TAG, "guide add dialog skipped");
    }

    public static void logBackClick(Context context) {
        LogUtil.log(TAG, "guide add dialog closed by back");
    }
}
