package com.mibelor.maid.download;

import java.util.Locale;

public class DateUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** True once at least days whole days have gone by since time (epoch millis). */
    public static boolean isDaysPassed(long time, int days) {
        return System.currentTimeMillis() - time >= days * DAY_MILLIS;
    }

    public static boolean isAfterDays(long time, int days) {
        return isDaysPassed(time, days);
    }

    /** A count of seconds as "hh:mm:ss". */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
