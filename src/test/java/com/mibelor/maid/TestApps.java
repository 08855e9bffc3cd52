package com.mibelor.maid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.download.AppInfoProvider;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.VmFlagManager;
import com.mibelor.maid.process.VmLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;

/** Test set-up for launches: an app added to the virtual space as the add screen leaves it. */
public final class TestApps {
    public static final String PKG = "com.example.game";

    /** Fresh singletons of the app and the engine stand-in, consent given. */
    public static void reset(Application app) throws Exception {
        for (Class<?> c : new Class<?>[]{AppInfoProvider.class, AppStarter.class, InitialData.class, VmFlagManager.class, VmLoader.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ShortcutActivity.setLaunchApp(false);
        SpManager.putBoolean3(app, "user_phone_info", "user_agree_privacy", true);
    }

    /** An installed app with a launcher activity, added to the list of uid and installed into the engine there. */
    public static void add(Application app, int uid) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = PKG;
        ri.activityInfo.name = PKG + ".Main";
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), ri);
        CommonParams.getInstance().init(app);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("savepath", apk.getAbsolutePath());
        // the add screen's pick goes to the main space (uid 0) and into the engine
        CommonParams.getInstance().submitGame("1", PKG, extras, "");
        if (uid > 0) {
            // a further clone: the same entry in the list of its own space, installed there
            Files.copy(new File(CommonParams.getInstance().getConfigKey(0)).toPath(),
                    new File(CommonParams.getInstance().getConfigKey(uid)).toPath());
            new AppStarter.AppStartBuilder().setUid(uid).setApkPath(apk.getAbsolutePath()).build(app);
        }
    }

    /** Runs the main looper and lets the app's worker threads finish. */
    public static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
