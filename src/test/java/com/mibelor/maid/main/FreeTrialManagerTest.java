package com.mibelor.maid.main;

import static com.mibelor.maid.download.banner.PayMoreCountsActivityTest.await;
import static com.mibelor.maid.download.banner.PayMoreCountsActivityTest.clickLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.ad.banner.VipRightsDialogUtil;
import com.mibelor.maid.download.MainActivity;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.download.banner.PayMoreCountsActivityTest;
import com.mibelor.maid.server.LocalServer;
import com.mibelor.maid.server.PayRoutes;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeTrialManagerTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
        PayRoutes.trialOver = false;
        VipRightsDialogUtil.discountInfo = null;
    }

    @Test
    public void trialAskedOnThePayScreenIsRefusedAndGrantsNothing() throws InterruptedException {
        PayMoreCountsActivity pay = PayMoreCountsActivityTest.openFromUserCenter();
        View trial = pay.findViewById(R.id.tv_free_trial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        clickLater(trial);
        await(() -> trial.getVisibility() == View.GONE);
        assertFalse(EngineChecker.isVip(pay));
        assertFalse(NetworkUtil.isTrialVip(pay));
        assertFalse(EngineChecker.isFreeTrialVip(pay));
    }

    @Test
    public void trialOverAtTheMainScreenRevokesTheTrialFeatures() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        final SharedPreferences lock = app.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        lock.edit().putString("lock_app_package", "com.example.chat_0").commit();
        SpManager.putBoolean3(app, "sundry_config", "show_shrink_folder_icon", true);
        PayRoutes.trialOver = true;

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> lock.getString("lock_app_package", null).isEmpty());
        assertFalse(SpManager.getBoolean(app, "sundry_config", "show_shrink_folder_icon", true));
        assertEquals(app.getString(R.string.no_ad_free_trial_time_out_toast), ShadowToast.getTextOfLatestToast());
    }
}
