package com.mibelor.maid.download;

import android.app.Application;

import com.brisania.module.umeng.util.UmengUtil;
import com.mibelor.maid.AnalyticsConfig;

/**
 * Starts the analytics and crash reporting (Umeng) once the user has agreed to the privacy policy.
 */
public class AnalyticsInitializer {

    public static void init(Application application, AnalyticsConfig config) {
        UmengUtil.preInit(application);
        // the crash reports carry the process facts
        UmengUtil.init(application, AnalyticsConfig::getInfo);
        UmengUtil.getUMmengOaid(application);
    }
}
