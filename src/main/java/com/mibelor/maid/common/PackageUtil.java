package com.mibelor.maid.common;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.download.SpManager;

/**
 * Package checks and the server's switches about packages ("feature_all" preferences).
 */
public class PackageUtil {
    public static boolean isInstalled(Context context, String pkg) {
        return ApkUtils.isInstalled(context, pkg);
    }

    public static boolean isSelfPackage(Context context, String pkg) {
        return TextUtils.equals(context.getPackageName(), pkg);
    }

    public static boolean isRecommendDisabled(Context context) {
        return SpManager.getBoolean(context, "feature_all", "recommend_disabled", false);
    }

    public static boolean isHide32BitEnabled(Context context) {
        return SpManager.getBoolean(context, "feature_all", "hide_32bit", false);
    }

    public static boolean isBlackListEnabled(Context context) {
        return SpManager.getBoolean(context, "feature_all", "black_list_enabled", false);
    }

    /** The server has sent an ad config. */
    public static boolean hasAdConfig(Context context) {
        return !TextUtils.isEmpty(SpManager.getString(context, "adSwitcher", "config", ""));
    }

    /** The app ships an ad config in its assets. */
    public static boolean hasLocalAdConfig(Context context) {
        try {
            context.getAssets().open("ad_config.json").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
