package com.mibelor.maid.ad.banner;

import static com.mibelor.maid.download.banner.PayMoreCountsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.mibelor.maid.download.MainActivity;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlsFloatViewTest {

    @Before
    public void setUp() {
        LocalServer.start();
        Arrays.fill(FlsFloatView.redDotStates, -1);
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void mainScreenShowsTheBallWithItsRedDot() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(WindowManager.class))).getViews();
        await(() -> windows.stream().anyMatch(v -> v.findViewById(R.id.fls_float_img) != null));
        View ball = windows.stream().filter(v -> v.findViewById(R.id.fls_float_img) != null).findFirst().get();
        assertEquals(View.VISIBLE, ball.findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.GONE, ball.findViewById(R.id.fls_close_img).getVisibility());
    }

    @Test
    public void redDotShowsUntilTodaysClicksReachTheServersCount() {
        Context app = RuntimeEnvironment.getApplication();
        SpManager.putInt(app, "app_info", "red_dot_num", 2);
        assertTrue(FlsFloatView.needShowRedDot(app, 1));
        FlsFloatView.hideRedDot(app, 1);
        assertFalse(FlsFloatView.needShowRedDot(app, 1));

        FlsFloatView.redDotStates[1] = -1; // the app started again today
        assertTrue(FlsFloatView.needShowRedDot(app, 1));
        FlsFloatView.hideRedDot(app, 1);
        FlsFloatView.redDotStates[1] = -1;
        assertFalse(FlsFloatView.needShowRedDot(app, 1));

        SpManager.putLong(app, "app_info", "fls_float_next_zero_time_1", System.currentTimeMillis() - 1);
        assertTrue(FlsFloatView.needShowRedDot(app, 1));
    }
}
