package com.mibelor.maid.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.nxkj.bb18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenMultiEngineActivityTest {

    static String content(Dialog dialog) {
        ViewGroup frame = dialog.findViewById(R.id.fl_content);
        return ((TextView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void openingTheEngineAsksANonVipUserToBuyVip() {
        OpenMultiEngineActivity screen = Robolectric.buildActivity(OpenMultiEngineActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.open_multi_engine_message), content(prompt));

        prompt.findViewById(R.id.tv_right).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        assertEquals(screen.getString(R.string.open_safe_need_open_vip), content(vip));

        vip.findViewById(R.id.tv_right).performClick();
        assertEquals(PayMoreCountsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
