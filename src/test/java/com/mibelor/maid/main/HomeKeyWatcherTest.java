package com.mibelor.maid.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mibelor.maid.TestApps;
import com.mibelor.maid.download.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyWatcherTest {

    @Test
    public void homeKeyDuringShortcutSplashEndsItWithoutLaunching() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApps.reset(app);
        Intent intent = new Intent(app, SplashActivity.class).putExtra("position", 3)
                .putExtra("gamelib", TestApps.PKG).putExtra("user", 0).putExtra("gameid", "1");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "assist"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.get().isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        TestApps.settle(60);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
