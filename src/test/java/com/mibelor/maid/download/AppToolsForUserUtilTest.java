package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.maid.TestApps;
import com.mibelor.maid.server.LaunchRoutes;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppToolsForUserUtilTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void debugWindowCapturesLogAndUploadsIt() throws Exception {
        LocalServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppToolsForUserUtil.showApkAndPhoneInfo(activity);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(TestApps.shows(info.getWindow().getDecorView(), "VerCode"));
        info.findViewById(R.id.tv_right).performClick();

        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View window = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            window = v.findViewById(R.id.tv_switch) != null ? v : window;
        }
        TextView status = window.findViewById(R.id.tv_log_status);
        window.findViewById(R.id.tv_switch).performClick();
        assertEquals("LOG：开", status.getText().toString());
        window.findViewById(R.id.tv_switch).performClick();
        assertEquals("LOG：关", status.getText().toString());
        for (int i = 0; i < 50 && LaunchRoutes.lastLogUpload == null; i++) {
            TestApps.settle(1);
        }
        assertNotNull(LaunchRoutes.lastLogUpload);
        assertTrue(LaunchRoutes.lastLogUpload.contains("debug_log.txt"));
        assertTrue(LaunchRoutes.lastLogUpload.contains("VerCode"));
    }
}
