package com.mibelor.maid.download;

import android.content.Context;

import java.util.Calendar;

/**
 * The main splash's time windows: windows of p1time hours, the first starting at the
 * configured start minute of the day. One splash per window, at least minInterTime minutes apart.
 */
public class SplashTimeUtil {
    private static final long MINUTE = 60 * 1000L;

    public static void setStartMinute(Context context, int startMinute) {
        context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                .putInt("splashStartMinute", startMinute).apply();
    }

    /**
     * True when no splash was shown yet in the current window and the last one is at least
     * minInterTime minutes old. Example: start minute 480, p1time 2 gives windows from 08:00,
     * 10:00, 12:00...; a splash at 08:30 blocks the next one until 10:00.
     */
    public static boolean checkSplashTime(Context context, int p1time, long lastTime, int minInterTime) {
        if (p1time <= 0) {
            return false;
        }
        int startMinute = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE)
                .getInt("splashStartMinute", 0);
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis() + startMinute * MINUTE;
        if (now < start) {
            start -= 24 * 60 * MINUTE;
        }
        long window = p1time * 60 * MINUTE;
        long windowStart = start + (now - start) / window * window;
        return lastTime < windowStart && now - lastTime >= minInterTime * MINUTE;
    }
}
