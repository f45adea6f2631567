package com.fenrerix.shortvideo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    /** 2000-01-01 UTC: folder names before it are not recording times. */
    private static final long EARLIEST_TIMESTAMP = 946684800000L;

    private DateUtil() {
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long seconds) {
        long s = Math.max(0L, seconds);
        long hours = s / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (s % 3600) / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Seconds as "HH:mm:ss", the recording clock. */
    public static String formatSeconds(long seconds) {
        long s = Math.max(0L, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    /** Epoch milliseconds in the given pattern, in the phone's time zone. */
    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** True for epoch milliseconds from 2000 up to one day ahead of now. */
    public static boolean isValidTimestamp(long timeMillis) {
        return timeMillis >= EARLIEST_TIMESTAMP && timeMillis <= System.currentTimeMillis() + 24L * 3600L * 1000L;
    }
}
