package com.mibelor.maid.ad.banner;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mibelor.maid.download.MainActivity;
import com.nxkj.bb18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamDragLayoutTest {

    /** A finger moving up the screen in ten equal steps (mdpi: 1 px = 1 dp). */
    private static void drag(View screen, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theStreamOpensOnlyPastTheThresholdsAndItsCloseLowersIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        StreamDragLayout stream = activity.findViewById(R.id.g_stream_drag);
        View bottomBar = activity.findViewById(R.id.when_tab_bottom);
        View tabRow = activity.findViewById(R.id.tab_view_id);
        int lowered = stream.getScrollY();
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // Steps of 5 px stay with the news list; a 70 dp pull is let go and falls back.
        drag(screen, 300, 250);
        assertEquals(lowered, stream.getScrollY());
        drag(screen, 300, 230);
        assertEquals(lowered, stream.getScrollY());
        assertEquals(View.GONE, tabRow.getVisibility());

        // Past 100 dp the stream opens over the page with its channel tabs on top.
        drag(screen, 300, 150);
        assertEquals(0, stream.getScrollY());
        assertEquals(View.VISIBLE, tabRow.getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());

        activity.findViewById(R.id.fl_close_stream).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(lowered, stream.getScrollY());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
    }
}
