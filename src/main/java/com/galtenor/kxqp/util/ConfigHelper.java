package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibelor.maid.download.SpManager;

/**
 * Reads and writes the "USERINFO" preferences: login state, user id and the VIP fields exactly
 * as the server (or a finished payment) wrote them. Nothing here grants VIP by default.
 */
public class ConfigHelper {
    /** VIP flag set after a payment or a server grant. */
    public static final String KEY_VIP = "USER_VIP_STATE";
    /** VIP type of the last paid order or server reply. */
    public static final String KEY_VIP_TYPE = "USER_VIP_TYPE";
    /** Free-trial VIP granted by the trial server. */
    public static final String KEY_FREE_VIP = "USER_FREE_VIP";
    private static final ConfigHelper INSTANCE = new ConfigHelper();

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences user(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(SharedPreferences sp, String key) {
        return sp.getBoolean(key, false);
    }

    public boolean isUserStatusSet(SharedPreferences sp, String key) {
        return getBoolean(sp, key);
    }

    /** The stored value as text whatever type it was saved with, "" when absent. */
    public String getString(SharedPreferences sp, String key) {
        Object value = sp.getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getPreferenceValue(SharedPreferences sp, String key) {
        return getString(sp, key);
    }

    public int getInt(SharedPreferences sp, String key) {
        return sp.getInt(key, 0);
    }

    public void putInt(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean isLogin(Context context) {
        return getBoolean(user(context), CommonData.USER_STATUS);
    }

    public boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    public boolean isUserInfoUsable(Context context) {
        return isLogin(context);
    }

    /** True when nobody is logged in. */
    public boolean getLoginFlag(Context context) {
        return !isLogin(context);
    }

    public String getUid(Context context) {
        return getString(user(context), CommonData.USER_ID);
    }

    public String getUserId(Context context) {
        return getUid(context);
    }

    public String getRid(Context context) {
        return getString(user(context), "rid");
    }

    /** Per-user suffix for preference keys: the user id, "" when logged out. */
    public String getKeySuffix(Context context) {
        return getUid(context);
    }

    /** The VIP level the server sent (4 = expired). */
    public int getDueType(Context context) {
        return getInt(user(context), CommonData.USER_VIP);
    }

    public void setVip(Context context, boolean vip) {
        user(context).edit().putBoolean(KEY_VIP, vip).apply();
    }

    public void setVipType(Context context, int type) {
        user(context).edit().putInt(KEY_VIP_TYPE, type).apply();
    }

    /** App lock is on once a lock password is stored for the user. */
    public boolean isEnabled(Context context) {
        return !TextUtils.isEmpty(getString(user(context), CommonData.LOCK_PASS + getUid(context)));
    }

    /** Server switch that hides the cancel button of the add dialog. */
    public boolean isHideCancel(Context context) {
        return SpManager.getBoolean(context, "global_config_from_server", "hide_cancel", false);
    }

    /** Marker file in the data directory, removed before a deferred app start. */
    public String getTempFileName() {
        return "start_app.tmp";
    }
}
