package com.mibelor.maid.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibelor.maid.download.MainActivity;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void oldUser() {
        // A manager of this test's app (the singleton outlives the app of an earlier test).
        AdManager.getInstance().release();
        // Consent given and the new-user days over, as the app stores them: ads may show.
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true).commit();
        app.getSharedPreferences("hello", 0).edit().putLong("show_private_time", -1).commit();
    }

    @After
    public void release() {
        AdManager.getInstance().release();
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theMainScreenBannerReportsItsClickAndItsCloseLeadsToPay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View banner = activity.findViewById(R.id.cb);
        assertEquals(View.VISIBLE, banner.getVisibility());
        TextView ad = findText(banner, "Local ad");
        assertNotNull(ad);

        ((View) ad.getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getSharedPreferences("ad_report", 0).getInt("ad_clicks", 0));

        banner.findViewById(R.id.close_ad).performClick();
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        guide.getContentView().findViewById(R.id.go_to_pay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayMoreCountsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("5", pay.getStringExtra("check_order"));
        assertFalse(guide.isShowing());

        banner.findViewById(R.id.close_ad).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_close_ad).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_banner).getVisibility());
    }

    @Test
    public void aBannerOfTwoItemsShowsEachItemWhenSwipedTo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        BannerPager banner = activity.findViewById(R.id.cb);
        banner.clearAll();
        for (int page = 1; page <= 2; page++) {
            BannerItem item = new BannerItem(page);
            item.view = new TextView(activity);
            banner.addBanner(item);
        }
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        for (int step : new int[]{1, -1, -1, 1}) {
            pager.setCurrentItem(pager.getCurrentItem() + step, false);
            ShadowLooper.idleMainLooper();
            assertSame(pager, banner.getItemAt(pager.getCurrentItem(), true).view.getParent());
        }
    }

    @Test
    public void splashPlatformsRotateInTheirOrderUntilTheRequestCap() {
        app.getSharedPreferences("adSwitcher", 0).edit().putInt("sl1con", 11).putInt("sl1con2", 12)
                .putInt("sl1con3", 13).putInt("splashRequestCount", 4).commit();
        AdManager manager = AdManager.getInstance();
        manager.initSplashFactories(app);
        int[] expected = {11, 12, 13, 11};
        for (int source : expected) {
            assertEquals(source, manager.getSplashFactory(app).getAd_source());
        }
        // The fifth request within the window is refused and the count starts over.
        assertEquals(null, manager.getSplashFactory(app));
        assertEquals(11, manager.getSplashFactory(app).getAd_source());
    }

    @Test
    public void theMainSplashShowsOncePerTimeWindowAndNotRightAfterAShortcutSplash() {
        SharedPreferences config = app.getSharedPreferences("adSwitcher", 0);
        SharedPreferences times = app.getSharedPreferences("adSwitcherTime", 0);
        // Windows of one hour from midnight.
        config.edit().putInt("sl1time", 1).putInt("sl1splashStartMinute", 0).commit();
        AdManager manager = AdManager.getInstance();
        assertFalse(manager.isSplashTimeOk(app));

        long now = System.currentTimeMillis();
        times.edit().putLong("lasttime", now - 61 * 60000L).commit();
        assertTrue(manager.isSplashTimeOk(app));
        times.edit().putLong("lasttime", now).commit();
        assertFalse(manager.isSplashTimeOk(app));

        config.edit().putInt("sl1minInterTime", 30).commit();
        times.edit().putLong("lasttime", now - 61 * 60000L).putLong("shortcut_splash_lasttime", now - 10 * 60000L).commit();
        assertFalse(manager.isSplashTimeOk(app));
        times.edit().putLong("shortcut_splash_lasttime", now - 31 * 60000L).commit();
        assertTrue(manager.isSplashTimeOk(app));

        // Without a start minute: one splash once p1time hours have passed since the last.
        config.edit().putInt("sl1splashStartMinute", -1).putInt("sl1time", 2).commit();
        assertFalse(manager.isSplashTimeOk(app));
        times.edit().putLong("lasttime", now - 121 * 60000L).commit();
        assertTrue(manager.isSplashTimeOk(app));
    }
}
