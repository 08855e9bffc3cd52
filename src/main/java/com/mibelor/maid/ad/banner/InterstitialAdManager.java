package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.InitFactory;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.mibelor.maid.download.AppGlobal;

/**
 * Interstitial ad rules per position (2 app icon, 3 shortcut) under the slot key
 * InitFactory.getPref("interstitial", position): the show interval and the last show time.
 */
public class InterstitialAdManager {
    private static InterstitialAdManager instance;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Interstitials are only loaded through the parallel strategy, so they need its insert
     * configuration.
     */
    public static boolean isLoaded(Context context) {
        ParallelStrategyBean bean = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        return bean != null && bean.getInsert() != null;
    }

    /**
     * True when "interstitial_time" minutes (configured and positive) passed since the last show.
     */
    public boolean isTimeOk(Context context, int position) {
        String key = InitFactory.getPref("interstitial", position);
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int time = prefs.getInt(key + "interstitial_time", -1);
        long last = prefs.getLong(key + "interstitial_lasttime", 0);
        return time > 0 && System.currentTimeMillis() - last >= time * 60 * 1000L;
    }

    public boolean showAd(InterstitialParallelStrategy strategy) {
        return strategy != null && strategy.isParallelAdSuccess() && strategy.showAd(null);
    }

    public void rememberShowTime(int position) {
        String key = InitFactory.getPref("interstitial", position);
        AppGlobal.getAppContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit()
                .putLong(key + "interstitial_lasttime", System.currentTimeMillis()).apply();
    }
}
