package com.mibelor.maid.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A new process of the app: Robolectric keeps static fields from test to test, so the app's
 * singletons (some holding an earlier test's context) and in-memory lists are dropped here,
 * as a restart of the app drops them. Plus the device side the tests set up.
 */
final class ProcessRestart {
    static void run() {
        try {
            for (String[] f : new String[][]{{"com.galtenor.kxqp.ui.InitialData", "sInstance"},
                    {"com.galtenor.kxqp.ui.InitialData", "sAppContext"}, {"com.mibelor.maid.CommonParams", "instance"},
                    {"com.mibelor.maid.ApkUtils", "instance"}, {"com.mibelor.maid.download.AppInfoProvider", "instance"},
                    {"com.mibelor.maid.ad.banner.ChannelManager", "instance"},
                    {"com.mibelor.maid.download.SearchGameListUtil", "searchDoneCallback"}}) {
                ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(SpManager.class, "sSpMap").clear();
        PackageListUtil.clearCache();
        SearchGameListUtil.hotList.clear();
        SearchGameListUtil.commonList.clear();
    }

    /** Installs an app on the device, with its APK path as Android gives it. */
    static void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Runs the main looper until the condition holds (work from the app's worker threads included). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
