package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 64-bit routing of a shortcut launch, with the shortcut screen while it is resumed.
 */
public class LaunchChecker {
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    /** The device runs 64-bit code and the installed app carries 64-bit libraries. */
    public static boolean isRalArm64(Context context, String pkg) {
        return AbiHelper.checkIsAbi64() && AppDownloadHelper.hasAbi64Lib(context, pkg);
    }

    public static void recordResume(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void clearResume() {
        resumed.clear();
    }

    /** The installed app carries only 64-bit libraries, so a 32-bit record of it cannot start. */
    public static boolean needsArm64Handle(String pkg) {
        Activity activity = resumed.get();
        if (activity == null) {
            return false;
        }
        int abi = AppAbiUtil.getAppAbi(activity, pkg, null);
        return (abi & AppAbiUtil.ABI_64) != 0 && (abi & AppAbiUtil.ABI_32) == 0;
    }

    /** In debug mode the ext helper is told to skip its own checks. */
    public static boolean isDontCheck() {
        Activity activity = resumed.get();
        return activity != null && AppToolsForUserUtil.isDebugMode(activity);
    }
}
