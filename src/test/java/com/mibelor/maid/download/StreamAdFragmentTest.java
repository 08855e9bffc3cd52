package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibelor.maid.ad.banner.StreamNewsAdapter;
import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StreamAdFragmentTest {

    @Before
    public void server() {
        ProcessRestart.run();
        LocalServer.start();
    }

    @After
    public void stop() {
        LocalServer.stop();
    }

    /** Lets the worker threads and the server answer, running what they post to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theStreamShowsTheServersChannelsWithNewsAndAdRowsAndItsCloseOffersVip() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.jrttTabView)).getChildAt(0);
        ViewPager pages = activity.findViewById(R.id.view_pager);
        await(() -> tabs.getChildCount() == 4 && pages.getChildCount() > 0
                && ((ListView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getAdapter() != null);
        assertEquals("娱乐", ((TextView) tabs.getChildAt(1)).getText().toString());

        // The first channel's rows: one of each layout, the feed's ads labelled as ads.
        ListView rows = (ListView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        StreamNewsAdapter adapter = (StreamNewsAdapter) rows.getAdapter();
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6)), types);
        TextView label = rows.getChildAt(2).findViewById(R.id.ad_but);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(activity.getString(R.string.tx_personal_ad), label.getText().toString());

        // The add button opens the channel grid; the channel picked there becomes the page shown.
        activity.findViewById(R.id.iv_add).performClick();
        Intent channels = shadowOf(activity).getNextStartedActivity();
        ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class, channels).setup().get();
        GridView grid = (GridView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(detail.isFinishing());
        controller.pause().resume();
        assertEquals(2, pages.getCurrentItem());

        // Closing the stream as a user who is not VIP offers the VIP rights instead (the stream
        // takes one tap per 500 ms).
        Thread.sleep(600);
        activity.findViewById(R.id.iv_close_stream_right).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.vip_rights_content) != null);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        assertEquals(activity.getString(R.string.vip_rights_no_ad),
                ((TextView) vip.findViewById(R.id.vip_rights_content)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.g_stream_drag).getVisibility());
    }
}
