package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;

/**
 * Splash ad rules for the app-icon (2) and shortcut (3) positions, under the slot key
 * InitFactory.getPref("sl", position): when a splash may show, and which platform serves it.
 */
public class InsertTimeChecker {
    /**
     * Seconds the splash countdown runs after an ad shows.
     */
    public static int jumpTime = 5;
    private final Context context;

    /**
     * @param position the splash position; the slot key passed to getFactory already names it
     */
    public InsertTimeChecker(Context context, int position) {
        this.context = context;
    }

    /**
     * The factory of the first configured platform (con, con2, con3) that initialises, starting
     * from the one after the last failures: each request counts as a failure until a shown ad
     * resets "failedcount".
     */
    public AvdsFactory getFactory(String key) {
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        jumpTime = prefs.getInt(key + "jump_time", 5);
        int[] types = {prefs.getInt(key + "con", -1), prefs.getInt(key + "con2", -1), prefs.getInt(key + "con3", -1)};
        int count = types[2] != -1 ? 3 : types[1] != -1 ? 2 : 1;
        if (types[0] == -1) {
            return null;
        }
        int failed = prefs.getInt(key + "failedcount", 0);
        prefs.edit().putInt(key + "failedcount", failed + 1).apply();
        for (int i = 0; i < count; i++) {
            int type = types[(failed + i) % count];
            AvdsFactory factory = type == -1 ? null : InitFactory.initAdFactory(context, type);
            if (factory != null) {
                factory.setAd_source(type);
                return factory;
            }
        }
        return null;
    }

    /**
     * True when `time` minutes passed since this position's last splash, `minInterTime` minutes
     * since the last main-screen splash, and the user may see ads. The first call only stamps.
     */
    public static boolean isTimeOk(int position, String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        SharedPreferences times = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        int time = prefs.getInt(key + "time", -1);
        if (time <= 0) {
            return false;
        }
        String lastKey = position == 2 ? "icon_lasttime" : position == 3 ? "shortcut_lasttime" : "lasttime";
        long now = System.currentTimeMillis();
        long last = times.getLong(lastKey, 0);
        if (last == 0) {
            times.edit().putLong(lastKey, now).apply();
            return false;
        }
        if (now - last < time * 60 * 1000L) {
            return false;
        }
        int minInterTime = prefs.getInt(key + "minInterTime", 0);
        if (now - times.getLong("main_splash_lasttime", 0) < minInterTime * 60 * 1000L) {
            return false;
        }
        return ShareManager.getInstance().shouldShowPrivateDialog(context);
    }
}
