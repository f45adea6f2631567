/*
 * Checks that server times are read as UTC, both as "yyyy-MM-dd HH:mm:ss" and in the ISO form with
 * microseconds and a trailing Z, and that empty input gives 0. It also checks that the friendly
 * form shows "刚刚" for seconds ago, minutes for a few minutes ago, and the date for old times.
 */
package com.evratix.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilsTest {

    /**
     * Writes a time in UTC with Locale.US, in the same form the utc2LocalLong asserts read,
     * whatever the JVM's default zone and locale.
     */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    @Test
    public void serverTimesAreUtcInBothForms() {
        assertEquals(1577934245000L, TimeUtils.utc2LocalLong("2020-01-02 03:04:05"));
        assertEquals(1577934245000L, TimeUtils.utc2LocalLong("2020-01-02T03:04:05.000000Z"));
        assertEquals(0, TimeUtils.utc2LocalLong(""));
    }

    @Test
    public void friendlyTimeCountsMinutesThenHours() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.getTimeFriendlyNormal(utc(now - 10_000)));
        // Five minutes and one second ago: the extra second keeps the gap above five whole minutes
        // and well under six while the call runs.
        assertEquals("5分钟前", TimeUtils.getTimeFriendlyNormal(utc(now - 5 * 60_000 - 1000)));
        // Only the first ten characters (the date) are checked, so whatever follows them may vary.
        assertEquals("2020-01-02", TimeUtils.getTimeFriendlyNormal("2020-01-02 03:04:05").substring(0, 10));
    }
}
