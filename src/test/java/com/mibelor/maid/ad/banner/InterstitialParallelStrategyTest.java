package com.mibelor.maid.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.download.SplashActivity;
import com.nxkj.bb18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InterstitialParallelStrategyTest {

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.isShown();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theShortcutSplashThenTheInterstitialShowAndTheAppLaunchesAfter() {
        Application app = RuntimeEnvironment.getApplication();
        // The ad config: a shortcut splash and an interstitial, each at most every 30 minutes.
        app.getSharedPreferences("adSwitcher", 0).edit().putInt("sl3time", 30)
                .putInt("interstitial3interstitial_time", 30).commit();
        assertTrue(InterstitialAdManager.getInstance().isTimeOk(app, 3));

        // As ShortcutActivity starts it when both may show.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("position", 3)
                .putExtra("interstitial_position", 3).putExtra("gamelib", "com.example.game")
                .putExtra("user", 0).putExtra("gameid", "7");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(splash.findViewById(R.id.adsRl), "Local ad"));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // After the splash countdown the interstitial shows over it, and its time is kept.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertNotNull(interstitial);
        assertTrue(shows(interstitial.getWindow().getDecorView(), "Local ad"));
        assertFalse(InterstitialAdManager.getInstance().isTimeOk(app, 3));

        interstitial.findViewById(R.id.close_ad).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(interstitial.isShowing());
        Intent launch = shadowOf(splash).getNextStartedActivity();
        assertEquals(ShortcutActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("com.example.game", launch.getStringExtra("gamelib"));
        assertTrue(splash.isFinishing());
    }
}
