/*
 * Wraps Android SharedPreferences with static typed put, get, remove and clear helpers that each
 * resolve the file through getSpObject. That lookup rejects any file name outside a fixed
 * whitelist and caches one SharedPreferences instance per name in a concurrent map. A rejected or
 * unresolvable file turns writes into silent no-ops and makes reads return the caller's default.
 * Writes use apply unless the commit flag on the boolean, int and string variants asks for a
 * synchronous commit.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpManager {
    /**
     * When true, every lookup calls getSharedPreferences again and overwrites the cached entry
     * instead of reusing it.
     */
    public static boolean bypassCache = false;
    /**
     * Keyed by file name. Safe for lookups from several threads, and it never receives a null key
     * because getSpObject rejects such names first.
     */
    private static Map<String, SharedPreferences> sSpMap = new ConcurrentHashMap<>();
    //sp表名白名单
    private static final String[] verifySpName = {
            "launch_float_window", "activity_icon_sp_file", "pay_path_sp_file", "search_history",
            "data_move", "app_position", "jrttStream", "off_standard_position", "pl_version_config",
            "ext_app_info", "app_splash_sp_file", "hf_pay_switch", "v_p_temp", "open_freePay", "firstStart",
            "has_free_tip", "free_tip", "has_pop_dialog", "pop_dialog", "has_pop_safe_dialog", "has_pop_safe"
            , "gdt_splash", "identify_app_info", "has_delete_recomm_mm", "feature_all", "lazy_sign", "app_use_time_file", "pay_pre_use_file",
            "splash_time_day_first", "universal_file", "about_fake_device", "check_notification_permission", "sundry_config", "HomeOrBackNotificationOpertor"
            , "mainInfo", "push_config", "main_process", "encourage_mission", "permission_file", "ali_app", "random_coupon", "user_phone_info"
            , "ext_pay_app_info", "sp_pn_cfg_info", "customer_service_info", "touTiaoApi", "about_one_more_icon", "alipay", "global_config_from_server"
            , "wx_abi", "inner_app", "vm_flag_config", "statistic", "lock_screen_setting", "reward_setting", "space_data", "app_backup_data", "app_info"
            , "sign_in_system", "USERINFO", "abi_config", "splashStrategy", "obb_config", "spUploadApp", "vmUpdate", "adConfig", "platform", "pangolin_intelligent"
    };

    // The 4-argument forms callers use without the numeric suffix.
    public static void putBoolean(Context c, String f, String k, boolean v) { putBoolean3(c, f, k, v); }
    public static void putInt(Context c, String f, String k, int v) { putInt3(c, f, k, v); }
    public static void putString(Context c, String f, String k, String v) { putString3(c, f, k, v); }
    public static void putLong(Context c, String f, String k, long v) { putLong2(c, f, k, v); }
    public static void remove(Context c, String f, String k) { removeKey(c, f, k); }

    /**
     * 保存boolean
     */
    public static void putBoolean3(Context context, String spFileName, String key, boolean value) {
        // Passes commit=false, so the write goes through apply.
        putBoolean2(context, spFileName, key, value, false);
    }

    /**
     * @param commit :true - 同步耗时操作 false - 异步
     */
    public static void putBoolean2(Context context, String spFileName, String key, boolean value, boolean commit) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit().putBoolean(key, value);
            // commit writes to disk on the calling thread and its boolean result is discarded.
            // apply updates memory at once and writes in the background.
            if (commit) {
                edit.commit();
            } else {
                edit.apply();
            }
        }
    }

    public static void putInt3(Context context, String spFileName, String key, int value) {
        putInt2(context, spFileName, key, value, false);
    }

    public static void putInt2(Context context, String spFileName, String key, int value, boolean commit) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit().putInt(key, value);
            if (commit) {
                edit.commit();
            } else {
                edit.apply();
            }
        }
    }

    public static void putString3(Context context, String spFileName, String key, String value) {
        putString2(context, spFileName, key, value, false);
    }

    public static void putString2(Context context, String spFileName, String key, String value, boolean commit) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit().putString(key, value);
            if (commit) {
                edit.commit();
            } else {
                edit.apply();
            }
        }
    }

    public static void putFloat2(Context context, String spFileName, String key, float value) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            // Float and long writes always use apply and have no synchronous option.
            sp.edit().putFloat(key, value).apply();
        }
    }

    public static void putLong2(Context context, String spFileName, String key, long value) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }


    /**
     * Returns a boxed Boolean, but it is never null because both paths return a primitive value.
     */
    public static Boolean getBoolean(Context context, String spFileName, String key, boolean defValue) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getBoolean(key, defValue);
        }
        return defValue;
    }

    public static int getInt(Context context, String spFileName, String key, int defValue) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getInt(key, defValue);
        }
        return defValue;
    }

    public static String getString(Context context, String spFileName, String key, String defValue) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return defValue;
    }

    public static long getLong(Context context, String spFileName, String key, long defValue) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getLong(key, defValue);
        }
        return defValue;
    }

    public static void removeKey(Context context, String spFileName, String key) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            // Removing a key from a rejected file does nothing, with no error beyond the log.
            sp.edit().remove(key).apply();
        }
    }

    public static void clearSpFile(Context context, String spFileName) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            // Clears every key in the file asynchronously.
            sp.edit().clear().apply();
        }
    }

    private static SharedPreferences getSpObject(Context context, String spFileName) {
        // With a null context the application context is used instead. The empty-name check is
        // skipped on that path, but a null or empty name still fails the whitelist below because
        // neither is listed.
        if (context == null) {
            context = AppGlobal.getAppContext();
            LogUtil.error("SpManager", "context is null=" + context + ", " + spFileName);
            if (context == null) {
                return null;
            }
        } else if (TextUtils.isEmpty(spFileName)) {
            LogUtil.error("SpManager", "spFileName is null");
            return null;
        }
        //非公共底盘中的数据无法获取
        List<String> verifySpNameList = Arrays.asList(verifySpName);
        // The list is built from the fixed array and is never null. A name missing from it returns
        // null, so a new preference file must be added to verifySpName or its data is silently
        // dropped.
        if (verifySpNameList != null && !verifySpNameList.contains(spFileName)) {
            Log.e("SpManager", "getSpObject invalid " + spFileName);
            return null;
        }
        // A cached instance is reused unless bypassCache is set.
        if (!bypassCache && sSpMap.containsKey(spFileName)) {
            SharedPreferences sp = sSpMap.get(spFileName);
            if (sp != null) {
                return sp;
            }
        }
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // Stores the fresh instance so later lookups skip getSharedPreferences.
        sSpMap.put(spFileName, sp);
        return sp;
    }
}
