package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.open;
import static com.mibelor.maid.download.UserCentreDriver.signIn;
import static com.mibelor.maid.download.UserCentreDriver.waitFor;
import static com.mibelor.maid.download.banner.PayMoreCountsActivityTest.await;
import static com.mibelor.maid.download.banner.PayMoreCountsActivityTest.clickLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.download.banner.PayMoreCountsActivityTest;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTicketActivityTest {

    @Before
    public void startServer() {
        ProcessRestart.run();
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void couponsListedTheRefusedOneMarkedAndTheUsableOneLowersThePrice() throws Exception {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice");
        ListView mine = Robolectric.buildActivity(MyTicketActivity.class).setup().get().findViewById(R.id.f_list);
        waitFor(() -> mine.getCount() == 2);
        assertEquals("满30减5优惠券  2026-12-01 - 2027-12-31", mine.getItemAtPosition(0));
        assertEquals("满200减20优惠券  2026-12-01 - 2027-12-31（不可用）", mine.getItemAtPosition(1));

        PayMoreCountsActivity pay = PayMoreCountsActivityTest.openFromUserCenter();
        TextView chosen = pay.findViewById(R.id.tv_chosen_ticket);
        await(() -> chosen.getVisibility() == View.VISIBLE);
        assertEquals(pay.getString(R.string.use_ticket), chosen.getText().toString());
        clickLater(chosen);
        MyTicketActivity choose = open(pay, MyTicketActivity.class);
        ListView rows = choose.findViewById(R.id.f_list);
        rows.performItemClick(null, 1, 1);
        assertFalse(choose.isFinishing());
        rows.performItemClick(null, 0, 0);
        assertTrue(choose.isFinishing());
        shadowOf(pay).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("使用满30减5优惠券", chosen.getText().toString());
        assertEquals("25.00", ((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString());
    }
}
