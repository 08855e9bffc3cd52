package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.frame;
import static com.mibelor.maid.download.UserCentreDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mibelor.maid.server.LocalServer;
import com.mibelor.maid.server.PushRoutes;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void emptyFeedbackIsRefusedAndWrittenFeedbackIsSentThankedAndClosed() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        page.findViewById(R.id.f_btn_submit).performClick();
        frame();
        assertEquals(page.getString(R.string.f_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        int sent = PushRoutes.FEEDBACK.size();
        ((TextView) page.findViewById(R.id.f_et_content)).setText("启动太慢");
        page.findViewById(R.id.f_btn_submit).performClick();
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.f_feedback_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, PushRoutes.FEEDBACK.size());
    }
}
