/*
 * Converts between the server's UTC time strings and local display text. getNormalTimeClearT first
 * normalises the server string. utc2LocalLong then parses it as UTC into epoch milliseconds.
 * getTime formats those milliseconds in the device's default zone, and friendly turns them into
 * relative labels. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.evratix.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server sends them (UTC, "yyyy-MM-dd HH:mm:ss" or ISO "yyyy-MM-ddTHH:mm:ssZ") and as
 * the app shows them (local time).
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The Chinese locale is fixed for every pattern. The zone decides how the text is read or
     * written: UTC for server text, the default zone for display.
     */
    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(zone);
        return format;
    }

    /**
     * "2020-01-02T03:04:05.000000Z" and "2020-01-02 03:04:05" both give "2020-01-02 03:04:05".
     */
    public static String getNormalTimeClearT(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // Every 'T' is replaced, then the string is cut at the first dot to drop fractional
        // seconds. In "...05.000000Z" that cut also removes the Z, so the Z check only matters for
        // "...05Z".
        String normal = time.replace('T', ' ');
        int dot = normal.indexOf('.');
        if (dot > 0) {
            normal = normal.substring(0, dot);
        }
        if (normal.endsWith("Z")) {
            normal = normal.substring(0, normal.length() - 1);
        }
        return normal.trim();
    }

    /**
     * A UTC server time in milliseconds; 0 when it can't be read.
     */
    public static long utc2LocalLong(String utcTime) {
        String normal = getNormalTimeClearT(utcTime);
        if (normal.isEmpty()) {
            return 0;
        }
        try {
            // A string of ten characters or fewer, such as a bare date, is read as UTC midnight of
            // that day. A longer one must include the seconds; parse ignores any text after the
            // match.
            String pattern = normal.length() <= 10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
            Date date = format(pattern, TimeZone.getTimeZone("UTC")).parse(normal);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getTime(long millis, String pattern) {
        return format(pattern, TimeZone.getDefault()).format(new Date(millis));
    }

    public static String getYeayMonthDay(long millis) {
        return getTime(millis, "yyyy-MM-dd");
    }

    public static String getStandardTimeWithYeay(long millis) {
        return getTime(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * A UTC server time shown as local "yyyy-MM-dd HH:mm:ss".
     */
    public static String utcStringt2DefaultString(String utcTime) {
        return getTime(utc2LocalLong(utcTime), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentDayStr() {
        return getTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /**
     * Today's local midnight as a UTC server time.
     */
    public static String getCurrenZeroTimeStr() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The local midnight instant is written in UTC, so in a UTC+8 zone it comes out as
        // 16:00:00 on the previous day.
        return format("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC")).format(calendar.getTime());
    }

    /**
     * 刚刚, N分钟前, N小时前, 昨天, then the date (without the year in this year).
     */
    public static String getTimeFriendlyNormal(String utcTime) {
        return friendly(utc2LocalLong(utcTime), false);
    }

    /**
     * As getTimeFriendlyNormal, with the time of day after 昨天 and the date.
     */
    public static String getTimeFriendlyForDetail(String utcTime) {
        return friendly(utc2LocalLong(utcTime), true);
    }

    public static String getTimeFriendlyForChat(long millis) {
        return friendly(millis, true);
    }

    /**
     * Returns the label of the first band that fits: under a minute, under an hour, since today's
     * local midnight, the day before, then a dated label. A future time gives a negative diff and
     * lands in the first band.
     */
    private static String friendly(long millis, boolean withTime) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division floors, so 59 minutes 59 seconds gives 59.
            return diff / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Hours are floored too, so 90 minutes ago gives 1. A time before midnight falls through
        // even if it is less than a day old.
        if (millis >= today.getTimeInMillis()) {
            return diff / HOUR + "小时前";
        }
        String time = withTime ? " " + getTime(millis, "HH:mm") : "";
        // The day before is measured as DAY milliseconds before midnight, not by the calendar.
        if (millis >= today.getTimeInMillis() - DAY) {
            return "昨天" + time;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Compared with today's year, so the year is dropped only within the current calendar
        // year.
        String date = then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                ? getTime(millis, "MM-dd") : getTime(millis, "yyyy-MM-dd");
        return date + time;
    }
}
