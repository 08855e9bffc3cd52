package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.download.AppInfoProvider;
import com.mibelor.maid.download.MainActivity;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.download.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import android.app.Dialog;
import android.widget.TextView;
import com.nxkj.bb18.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {
    private static final String PKG = "com.example.game";
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        for (Class<?> c : new Class<?>[]{AppInfoProvider.class, AppStarter.class, InitialData.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ShortcutActivity.setLaunchApp(false);
        app = RuntimeEnvironment.getApplication();
        SpManager.putBoolean3(app, "user_phone_info", "user_agree_privacy", true);
    }

    /** The app as the add screen leaves it: in the list of uid and installed into the engine. */
    private void addApp(int uid) throws Exception {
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
        CommonParams.getInstance().submitGame("1", PKG, extras, String.valueOf(uid));
        new AppStarter.AppStartBuilder().setUid(uid).setApkPath(apk.getAbsolutePath()).build(app);
    }

    private static Intent shortcut(Context context, int uid) {
        return new Intent(context, ShortcutActivity.class).putExtra("gameid", "1").putExtra("gamelib", PKG).putExtra("user", uid);
    }

    /** Runs the main looper and lets the app's worker threads finish. */
    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the activity as Android does: no further lifecycle once onCreate has finished it. */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        settle(40);
        return c.get();
    }

    static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shortcutRunsSplashThenStartsTheAppInTheEngine() throws Exception {
        addApp(0);
        // the ad SDK's config: a shortcut splash (position 3) every minute, the last one 2 minutes ago
        app.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit().putInt("sl3time", 1).putInt("sl3con", 1).apply();
        app.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                .putLong("shortcut_lasttime", System.currentTimeMillis() - 120000).apply();

        start(ShortcutActivity.class, shortcut(app, 0));
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(3, splash.getIntExtra("position", -1));
        assertEquals(PKG, splash.getStringExtra("gamelib"));

        start(SplashActivity.class, splash);
        settle(40);
        Intent back = nextStarted();
        assertEquals(ShortcutActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("SplashActivity", back.getStringExtra("from"));

        start(ShortcutActivity.class, back);
        Intent game = nextStarted();
        assertEquals(PKG, game.getComponent().getPackageName());
        assertTrue(AppStarter.getInstance().isRunning(app, PKG, 0));
    }

    @Test
    public void secondLaunchOfARunningAppSkipsTheLaunchOverlay() throws Exception {
        addApp(0);
        start(ShortcutActivity.class, shortcut(app, 0));
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
        int overlays = ShadowDialog.getShownDialogs().size();
        assertTrue(overlays > 0);

        start(ShortcutActivity.class, shortcut(app, 0));
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
        assertEquals(overlays, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void neverAddedPackageIsReportedRemoved() throws Exception {
        ShortcutActivity activity = start(ShortcutActivity.class, shortcut(app, 0).putExtra("gamelib", "com.example.none"));
        assertEquals(app.getString(R.string.already_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void extraCloneShowsPaywallToNonVipUser() throws Exception {
        addApp(1);
        start(ShortcutActivity.class, shortcut(app, 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), app.getString(R.string.free_timeout_dialog)));
        assertNull(nextStarted());
        assertFalse(AppStarter.getInstance().isRunning(app, PKG, 1));
        dialog.findViewById(R.id.tv_right).performClick();
        Intent pay = nextStarted();
        assertEquals(PayMoreCountsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("shortcut", pay.getStringExtra("from"));
    }

    @Test
    public void unusableAbiOpensMainScreenInstead() throws Exception {
        ShadowBuild.setSupportedAbis(new String[]{"mips"});
        addApp(0);
        ShortcutActivity activity = start(ShortcutActivity.class, shortcut(app, 0));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(AppStarter.getInstance().isRunning(app, PKG, 0));
    }
}
