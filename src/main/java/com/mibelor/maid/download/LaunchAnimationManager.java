package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.mibelor.maid.main.WindowHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app lock of cloned apps (keys "pkg_uid" kept comma-separated in lock_app/lock_app_package,
 * as the lock screen list reads them) and the ripple shown over the screen that launches an app.
 */
public class LaunchAnimationManager {
    private static final String PREFS = "lock_app";
    private static final String KEY = "lock_app_package";
    private static LaunchAnimationManager instance;

    public static synchronized LaunchAnimationManager getInstance() {
        if (instance == null) {
            instance = new LaunchAnimationManager();
        }
        return instance;
    }

    public String getKey(GameAppInfo info) {
        return info.getAppPackageName() + "_" + info.getUid();
    }

    public boolean needsLockApp(Context context, GameAppInfo info) {
        return lockedKeys(context).contains(getKey(info));
    }

    public void lock(Context context, GameAppInfo info) {
        List<String> keys = lockedKeys(context);
        if (!keys.contains(getKey(info))) {
            keys.add(getKey(info));
            save(context, keys);
        }
    }

    public void unlock(Context context, GameAppInfo info) {
        removeLock(context, getKey(info));
    }

    public void removeLock(Context context, String key) {
        List<String> keys = lockedKeys(context);
        if (keys.remove(key)) {
            save(context, keys);
        }
    }

    /** Starts a ripple from the middle of the launching screen; false when there is no screen. */
    public boolean showAnimation(Context context, GameAppInfo info) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        WindowHelper ripple = new WindowHelper(context);
        content.addView(ripple, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ripple.startRipple(metrics.widthPixels / 2, metrics.heightPixels / 2);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /** Read as the lock screen list reads it: up to the first empty entry. */
    private static List<String> lockedKeys(Context context) {
        List<String> keys = new ArrayList<>();
        for (String key : prefs(context).getString(KEY, "").split(",")) {
            if (key.isEmpty()) {
                break;
            }
            keys.add(key);
        }
        return keys;
    }

    private static void save(Context context, List<String> keys) {
        prefs(context).edit().putString(KEY, TextUtils.join(",", keys)).apply();
    }
}
