package com.mibelor.maid.ad.banner;

import static com.mibelor.maid.download.banner.PayMoreCountsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.model.DiscountInfo;
import com.google.gson.Gson;
import com.mibelor.maid.download.MainActivity;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VipRightsDialogUtilTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
        VipRightsDialogUtil.discountInfo = null;
    }

    @Test
    public void streamCloseShowsCouponCountdownAndThePayScreenTheDiscountedPrice() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_close_stream_right).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_superscript) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.vip_rights_no_ad),
                ((TextView) dialog.findViewById(R.id.vip_rights_content)).getText().toString());
        TextView badge = dialog.findViewById(R.id.btn_superscript);
        assertEquals(View.VISIBLE, badge.getVisibility());
        String countdown = badge.getText().toString();
        assertTrue(countdown, countdown.matches(main.getString(R.string.at_end_time) + "\\d\\d:\\d\\d:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNotEquals(countdown, badge.getText().toString());

        dialog.findViewById(R.id.tv_vip_right_left).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PayMoreCountsActivity pay = Robolectric.buildActivity(PayMoreCountsActivity.class, intent).setup().get();
        TextView price = pay.findViewById(R.id.tv_pay_price);
        await(() -> "25.00".equals(price.getText().toString()));
    }

    @Test
    public void discountSubtractsOrMultipliesAnUnusedCouponNeverBelowZero() {
        assertEquals("30.00", VipRightsDialogUtil.getDiscountPrice(30f));
        VipRightsDialogUtil.discountInfo = coupon(0, 1, 5f);
        assertEquals("25.00", VipRightsDialogUtil.getDiscountPrice(30f));
        VipRightsDialogUtil.discountInfo = coupon(0, 2, 0.8f);
        assertEquals("24.00", VipRightsDialogUtil.getDiscountPrice(30f));
        VipRightsDialogUtil.discountInfo = coupon(0, 1, 40f);
        assertEquals("0.00", VipRightsDialogUtil.getDiscountPrice(30f));
        VipRightsDialogUtil.discountInfo = coupon(1, 1, 5f);
        assertEquals("30.00", VipRightsDialogUtil.getDiscountPrice(30f));
    }

    private static DiscountInfo coupon(int isUse, int type, float value) {
        return new Gson().fromJson("{\"isUse\":" + isUse + ",\"ticketType\":" + type + ",\"ticketVal\":" + value + "}",
                DiscountInfo.class);
    }
}
