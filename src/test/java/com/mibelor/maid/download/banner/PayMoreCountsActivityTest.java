package com.mibelor.maid.download.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.ad.banner.VipRightsDialogUtil;
import com.mibelor.maid.download.FeedbackActivity;
import com.mibelor.maid.download.MainActivity;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayMoreCountsActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
        VipRightsDialogUtil.discountInfo = null;
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** Runs the main thread until the server's answer has been handled. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 3000, 3000);
        return list;
    }

    /** The pay screen as the user centre's "open VIP" row opens it, its prices loaded. */
    public static PayMoreCountsActivity openFromUserCenter() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        laidOut(main.findViewById(R.id.user_setting_recycler)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayMoreCountsActivity.class.getName(), intent.getComponent().getClassName());
        PayMoreCountsActivity pay = Robolectric.buildActivity(PayMoreCountsActivity.class, intent).setup().get();
        RecyclerView cards = pay.findViewById(R.id.order_recycle_view);
        await(() -> laidOut(cards).getChildCount() == 3);
        return pay;
    }

    /** A click past the screen's double-click guard: a second after the last click. */
    public static void clickLater(View view) {
        ApkUtils.isFastClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        view.performClick();
    }

    static String text(PayMoreCountsActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void listsServerPricesSelectsACardAndPaysUnpaid() throws InterruptedException {
        PayMoreCountsActivity pay = openFromUserCenter();
        RecyclerView cards = pay.findViewById(R.id.order_recycle_view);
        assertEquals("3 months", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_order_time)).getText().toString());
        assertEquals("168.5", ((TextView) cards.getChildAt(2).findViewById(R.id.tv_order_price)).getText().toString());
        assertEquals("30.00", text(pay, R.id.tv_pay_price));

        cards.getChildAt(1).performClick();
        assertEquals("68.00", text(pay, R.id.tv_pay_price));

        // Without the protocol ticked, paying only points at it.
        ShadowToast.reset();
        clickLater(pay.findViewById(R.id.tv_sure_for_pay));
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals(pay.getString(R.string.toast_for_agree_privacy),
                ((TextView) guide.getContentView().findViewById(R.id.guide_text)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With it, billing takes no money and the order check asks the server: unpaid, still not VIP.
        ((CheckBox) pay.findViewById(R.id.check_vip_protocol)).setChecked(true);
        clickLater(pay.findViewById(R.id.tv_sure_for_pay));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.progress_layout).getVisibility());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, pay.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(pay.getString(R.string.pay_over_exception1), ShadowToast.getTextOfLatestToast());
        assertFalse(EngineChecker.isVip(pay));
        assertFalse(NetworkUtil.isVip(pay, false));
        assertFalse(EngineChecker.isFreeTrialVip(pay));
    }

    @Test
    public void orderCheckExtraPicksItsCardFeedbackOpensAndBackCloses() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMoreCountsActivity.class)
                .putExtra("from", "ad").putExtra("check_order", "year");
        PayMoreCountsActivity pay = Robolectric.buildActivity(PayMoreCountsActivity.class, intent).setup().get();
        await(() -> "168.50".equals(text(pay, R.id.tv_pay_price)));
        clickLater(pay.findViewById(R.id.btn_feedback));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        clickLater(pay.findViewById(R.id.pay_nav_back));
        assertTrue(pay.isFinishing());
    }
}
