package com.mibelor.maid;

import static com.mibelor.maid.TestApps.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import com.mibelor.maid.download.MainActivity;
import com.mibelor.maid.download.PackageListUtil;
import com.mibelor.maid.download.SplashActivity;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApps.reset(app);
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
        // the installed-app list the flag request read is cached process-wide
        PackageListUtil.clearCache();
    }

    private Intent shortcut(int uid) {
        return new Intent(app, ShortcutActivity.class).putExtra("gameid", "1").putExtra("gamelib", PKG).putExtra("user", uid);
    }

    /** Starts the activity as Android does: no further lifecycle once onCreate has finished it. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        TestApps.settle(40);
        return c.get();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeScreenShortcutRunsSplashThenStartsTheAppInTheEngine() throws Exception {
        TestApps.add(app, 0);
        ApkUtils.getInstance().saveAppInfo(app, CommonParams.getInstance().parseAppInfo("1", PKG, 0, false));
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // the ad SDK's config: a shortcut splash (position 3) every minute, the last one 2 minutes ago
        app.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit().putInt("sl3time", 1).putInt("sl3con", 1).apply();
        app.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                .putLong("shortcut_lasttime", System.currentTimeMillis() - 120000).apply();

        start(ShortcutActivity.class, shortcut);
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(3, splash.getIntExtra("position", -1));
        assertEquals(PKG, splash.getStringExtra("gamelib"));

        start(SplashActivity.class, splash);
        TestApps.settle(40);
        Intent back = nextStarted();
        assertEquals(ShortcutActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("SplashActivity", back.getStringExtra("from"));

        start(ShortcutActivity.class, back);
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
        assertTrue(AppStarter.getInstance().isRunning(app, PKG, 0));
    }

    @Test
    public void secondLaunchOfARunningAppSkipsTheLaunchOverlay() throws Exception {
        TestApps.add(app, 0);
        start(ShortcutActivity.class, shortcut(0));
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
        int overlays = ShadowDialog.getShownDialogs().size();
        assertTrue(overlays > 0);

        start(ShortcutActivity.class, shortcut(0));
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
        assertEquals(overlays, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void neverAddedPackageIsReportedRemoved() throws Exception {
        Activity activity = start(ShortcutActivity.class, shortcut(0).putExtra("gamelib", "com.example.none"));
        assertEquals(app.getString(R.string.already_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void extraCloneShowsPaywallToNonVipUser() throws Exception {
        TestApps.add(app, 1);
        start(ShortcutActivity.class, shortcut(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestApps.shows(dialog.getWindow().getDecorView(), app.getString(R.string.free_timeout_dialog)));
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
        TestApps.add(app, 0);
        Activity activity = start(ShortcutActivity.class, shortcut(0));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(AppStarter.getInstance().isRunning(app, PKG, 0));
    }
}
