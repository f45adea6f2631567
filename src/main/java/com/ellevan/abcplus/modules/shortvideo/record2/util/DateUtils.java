/*
 * Turns Date values and millisecond timestamps into display strings, builds relative labels in
 * Chinese such as 刚刚 ("just now") and N分钟前 ("N minutes ago"), parses text back into dates, and
 * compares instants by calendar day or year in the default time zone. Every format and parse call
 * goes through getFormatter, which keeps one ThreadLocal SimpleDateFormat per pattern string in
 * FORMATTER_CACHE, so each thread reuses its own instance for each pattern. The relative-label
 * methods subtract from System.currentTimeMillis at call time and pick a branch by the
 * MINUTE_MILLIS, HOUR_MILLIS and DAY_MILLIS thresholds. Older instants fall back to absolute
 * patterns chosen by isSameDayAsNow, isSameYearAsNow or a comparison of formatted years.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Util about date
 */
public class DateUtils {
    public static final String TAG = "DateUtils";

    /**
     * These pattern constants hold the same strings the format methods pass as literals; the cache
     * is keyed by string value, so a pattern reached through a constant and through a literal
     * shares one cache entry.
     */
    public static final String PATTERN_CN_DATE_TIME = "yyyy年MM月dd日 HH:mm";
    public static final String PATTERN_SLASH_DATE_TIME_ALT = "yyyy/MM dd HH:mm";
    public static final String PATTERN_CN_SHORT_DATE_TIME = "M月d日 HH:mm";
    public static final String PATTERN_MONTH = "MM";
    public static final String PATTERN_DAY = "dd";
    public static final String PATTERN_DASH_DATE_TIME = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_CN_MONTH_DAY = "MM月dd日";
    public static final String PATTERN_TIME_WITH_SECONDS = "HH:mm:ss";
    public static final String PATTERN_SLASH_DATE = "yyyy/MM/dd";
    public static final String PATTERN_TIME = "HH:mm";
    public static final String PATTERN_DATE_TIME_WITH_SECONDS = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_SLASH_MONTH_DAY = "MM/dd";
    public static final String PATTERN_CN_HOUR_MINUTE = "H时m分";
    public static final String PATTERN_CN_MONTH_DAY_TIME = "MM月dd日 HH:mm";
    public static final String PATTERN_DASH_MONTH_DAY_TIME = "MM-dd HH:mm";
    public static final String PATTERN_WEEKDAY = "EEEE";
    public static final String PATTERN_YEAR = "yyyy";
    public static final String PATTERN_CN_DATE = "yyyy年MM月dd日";
    public static final String PATTERN_CN_SHORT_MONTH_DAY = "M月d日";
    public static final String PATTERN_CN_DATE_NO_PAD = "yyyy年M月d日";
    public static final String PATTERN_MONTH_DAY = "MM-dd";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_SLASH_MONTH_DAY_TIME = "MM/dd HH:mm";
    public static final String PATTERN_SLASH_DATE_TIME = "yyyy/MM/dd HH:mm";

    /**
     * Maps pattern text to a ThreadLocal because SimpleDateFormat keeps mutable parsing state;
     * each thread gets its own instance per pattern instead of sharing one across threads.
     */
    public static Map<String, ThreadLocal<SimpleDateFormat>> FORMATTER_CACHE
            = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();

    /**
     * 格式化日期到yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        return formatWithPattern(date, "yyyy-MM-dd");
    }

    /**
     * 格式化日期到yyyy/MM/dd
     */
    public static String formatSlashDate(Date date) {
        return formatWithPattern(date, "yyyy/MM/dd");
    }

    /**
     * 格式化日期到yyyy年M月d日
     */
    public static String formatCnDateNoPad(Date date) {
        return formatWithPattern(date, "yyyy年M月d日");
    }

    /**
     * 格式化日期到yyyy年MM月dd日 HH:mm
     */
    public static String formatCnDateTime(Date date) {
        return formatWithPattern(date, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * 格式化日期到yyyy年MM月dd日
     */
    public static String formatCnDate(Date date) {
        return formatWithPattern(date, "yyyy年MM月dd日");
    }

    /**
     * 格式化日期到yyyy/MM/dd HH:mm
     */
    public static String formatSlashDateTime(Date date) {
        return formatWithPattern(date, "yyyy/MM/dd HH:mm");
    }

    /**
     * The year and month are joined by a slash, but only a space separates the month from the day.
     */
    public static String formatSlashDateTimeAlt(Date date) {
        return formatWithPattern(date, "yyyy/MM dd HH:mm");
    }

    /**
     * 格式化日期到yyyy-MM-dd HH:mm
     */
    public static String formatDashDateTime(Date date) {
        return formatWithPattern(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * 格式化日期到yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTimeWithSeconds(Date date) {
        return formatWithPattern(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化日期到自定义格式
     */
    public static String formatWithPattern(Date date, String pattern) {
        // Uses the calling thread's cached formatter for the pattern; an invalid pattern surfaces
        // as the IllegalArgumentException from the SimpleDateFormat constructor when that thread
        // first needs it.
        return getFormatter(pattern).format(date);
    }

    /**
     * On the current day, an instant that is now or later shows HH:mm, up to 60 000 ms ago shows
     * 刚刚, and up to ten minutes ago shows whole minutes, e.g. 150 000 ms / 60 000 = 2 gives 2分钟前;
     * older instants that day show HH:mm. Other days show MM/dd HH:mm within the current year and
     * yyyy/MM/dd HH:mm otherwise.
     */
    public static String formatSmartTime(long timestampMs) {
        String smartTime;
        if (isSameDayAsNow(timestampMs)) {
            long diff = System.currentTimeMillis() - timestampMs;
            if (diff <= 0) {
                smartTime = formatTime(new Date(timestampMs));
            } else if (diff <= MINUTE_MILLIS) {
                smartTime = "刚刚";
            } else if (diff <= 10 * MINUTE_MILLIS) {
                smartTime = diff / MINUTE_MILLIS + "分钟前";
            } else {
                smartTime = formatTime(new Date(timestampMs));
            }
        } else {
            if (isSameYearAsNow(timestampMs)) {
                smartTime = DateUtils.formatSlashMonthDayTime(new Date(timestampMs));
            } else {
                smartTime = formatSlashDateTime(new Date(timestampMs));
            }
        }
        return smartTime;
    }

    /**
     * These are int constant expressions widened to long; the largest, 24*60*60*1000 = 86 400 000,
     * fits in an int, so nothing overflows. Because they are compile-time constants, methods above
     * may use them before their declaration.
     */
    public static final long MINUTE_MILLIS = 60 * 1000;
    public static final long HOUR_MILLIS = 60 * 60 * 1000;
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000;


    /**
     * Checks the year first and the day second, so today shows HH:mm, other days this year show
     * MM-dd HH:mm, and other years show yyyy-MM-dd HH:mm; there is no "just now" branch.
     */
    public static String formatRelativeDateTime(long timestampMs) {
        String smartTime;
        if (isSameYearAsNow(timestampMs)) {
            smartTime = isSameDayAsNow(timestampMs) ? formatTime(new Date(timestampMs))
                    : formatDashMonthDayTime(new Date(timestampMs));
        } else {
            smartTime = formatDashDateTime(new Date(timestampMs));
        }
        return smartTime;
    }

    /**
     * A zero timestamp returns an empty string. A future timestamp gives a negative difference,
     * which is at most MINUTE_MILLIS and so shows 刚刚. Bounds are inclusive: exactly 3 600 000 ms
     * gives 60分钟前 and exactly one day gives 24小时前. Anything older shows MM/dd in the current year
     * or yyyy/MM/dd otherwise.
     */
    public static String formatTimeAgo(long timestamp) {
        String timeStr = "";

        if (timestamp == 0) {
            return timeStr;
        }

        try {
            long time = System.currentTimeMillis() - timestamp;
            if (time <= DateUtils.MINUTE_MILLIS) {
                timeStr = "刚刚";
            } else if (time <= DateUtils.HOUR_MILLIS) {
                timeStr = (time / DateUtils.MINUTE_MILLIS) + "分钟前";
            } else if (time <= DateUtils.DAY_MILLIS) {
                timeStr = (time / DateUtils.HOUR_MILLIS) + "小时前";
            } else {
                if (DateUtils.isInCurrentYear(timestamp)) {
                    timeStr = DateUtils.formatSlashMonthDay(new Date(timestamp));
                } else {
                    timeStr = DateUtils.formatSlashDate(new Date(timestamp));
                }
            }
        } catch (Exception e) {
        }

        return timeStr;
    }

    /**
     * 将秒数格式化为mm:ss，满一小时时为HH:mm:ss
     */
    public static String formatSecondsAsClock(int totalSeconds) {
        // For example, 3725 seconds gives hour 1, minute 62 % 60 = 2 and second 5, producing
        // 01:02:05; 125 seconds has no hour part and gives 02:05.
        int second = totalSeconds % 60;
        int minute = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Today shows HH:mm and any other day shows MM-dd regardless of year; any exception leaves the
     * empty string.
     */
    public static String formatTodayOrMonthDay(long timestamp) {
        String smartTime = "";
        try {
            if (isSameDayAsNow(timestamp)) {
                smartTime = formatTime(new Date(timestamp));
            } else {
                smartTime = formatMonthDay(new Date(timestamp));
            }
        } catch (Exception e) {
        }
        return smartTime;
    }

    /**
     * Same-day handling matches formatSmartTime, but every other day, including those in other
     * years, shows only MM-dd.
     */
    public static String formatDayOrTime(long timestampMs) {
        String smartTime;
        if (isSameDayAsNow(timestampMs)) {
            long diff = System.currentTimeMillis() - timestampMs;
            if (diff <= 0) {
                smartTime = formatTime(new Date(timestampMs));
            } else if (diff <= MINUTE_MILLIS) {
                smartTime = "刚刚";
            } else if (diff <= 10 * MINUTE_MILLIS) {
                smartTime = diff / MINUTE_MILLIS + "分钟前";
            } else {
                smartTime = formatTime(new Date(timestampMs));
            }
        } else {
            smartTime = formatMonthDay(new Date(timestampMs));
        }
        return smartTime;
    }

    /**
     * Thresholds here are strict, so 59 999 ms gives 刚刚 while exactly 60 000 ms gives 1分钟前. Future
     * timestamps fall into 刚刚. Past one day, the current and input years are compared as formatted
     * yyyy strings to choose MM-dd HH:mm or yyyy-MM-dd HH:mm.
     */
    public static String formatTimeAgoOrDate(long timestampMs) {
        long diff = System.currentTimeMillis() - timestampMs;
        if (diff < DateUtils.MINUTE_MILLIS) {
            return "刚刚";
        }
        if (diff < DateUtils.HOUR_MILLIS) {
            return (diff / DateUtils.MINUTE_MILLIS) + "分钟前";
        }
        if (diff < DateUtils.DAY_MILLIS) {
            return (diff / DateUtils.HOUR_MILLIS) + "小时前";
        }
        String curTime = formatYear(new Date(System.currentTimeMillis()));
        String inputTime = formatYear(new Date(timestampMs));
        if (curTime.equals(inputTime)) {
            return formatDashMonthDayTime(new Date(timestampMs));
        } else {
            return formatDashDateTime(new Date(timestampMs));
        }
    }

    /**
     * Unlike formatTimeAgo, a zero timestamp yields 刚刚 rather than an empty string, and anything
     * older than a day always shows the full yyyy/MM/dd.
     */
    public static String formatTimeAgoCompact(long timestamp) {
        String timeStr = "刚刚";

        if (timestamp == 0) {
            return timeStr;
        }

        try {
            long time = System.currentTimeMillis() - timestamp;
            if (time <= DateUtils.MINUTE_MILLIS) {
                timeStr = "刚刚";
            } else if (time <= DateUtils.HOUR_MILLIS) {
                timeStr = (time / DateUtils.MINUTE_MILLIS) + "分钟前";
            } else if (time <= DateUtils.DAY_MILLIS) {
                timeStr = (time / DateUtils.HOUR_MILLIS) + "小时前";
            } else {
                timeStr = DateUtils.formatSlashDate(new Date(timestamp));
            }
        } catch (Exception e) {
        }

        return timeStr;
    }

    /**
     * More than a minute in the future shows MM-dd, and within one minute either side shows 刚刚.
     * Older values step through minutes, hours and whole days, e.g. 3 days 5 hours truncates to
     * 3天前; exactly 86 400 000 ms still counts as 24小时前.
     */
    public static String formatRelativeTimeWithDays(long timestamp) {
        String timeStr = "";

        if (timestamp == 0) {
            return timeStr;
        }

        try {
            long time = System.currentTimeMillis() - timestamp;
            if (time < -MINUTE_MILLIS) {
                timeStr = formatMonthDay(new Date(timestamp));
            } else if (time <= MINUTE_MILLIS) {
                timeStr = "刚刚";
            } else if (time <= HOUR_MILLIS) {
                timeStr = (time / MINUTE_MILLIS) + "分钟前";
            } else if (time <= DAY_MILLIS) {
                timeStr = (time / HOUR_MILLIS) + "小时前";
            } else {
                timeStr = (time / DAY_MILLIS) + "天前";
            }
        } catch (Exception e) {
        }

        return timeStr;
    }

    /**
     * Whole elapsed hours are clamped to 1..23, so 30 minutes ago or any future time gives 1, 2.5
     * hours gives 2, and 40 hours gives 23.
     */
    public static int getHoursSince(long timestampMs) {
        long diff = new Date().getTime() - timestampMs;
        int hours = (int) (diff / HOUR_MILLIS);
        if (hours <= 0) {
            hours = 1;
        } else if (hours > 23) {
            hours = 23;
        }
        return hours;
    }

    /**
     * 将毫秒级别转换为 x分钟，x小时，x天，1周
     */
    public static String formatDurationShort(long durationMs) {
        // Negative input returns an empty string. Under an hour the value is whole minutes, so
        // anything under 60 000 ms gives 0分钟. Only exactly 7 days (604 800 000 ms) maps to 1周; 7.5
        // days gives 7天.
        if (durationMs < 0) {
            return "";
        }

        if (durationMs < HOUR_MILLIS) {
            return (durationMs / MINUTE_MILLIS) + "分钟";
        } else if (durationMs < DAY_MILLIS) {
            return (durationMs / HOUR_MILLIS) + "小时";
        } else if (durationMs == 7 * DAY_MILLIS) {
            return "1周";
        } else {
            return (durationMs / DAY_MILLIS) + "天";
        }
    }

    /**
     * 获取两个时间点之间相差的天数，结束时间早于开始时间时为负数
     *
     * @return 两天之间的天数
     */
    public static int getDaysBetween(long startTimeMs, long endTimeMs) {
        // Elapsed milliseconds divided by DAY_MILLIS truncates toward zero, and that count is then
        // corrected by at most one day toward the calendar-day difference. For example, 23:00 to
        // 01:00 the next day gives a raw 0 and a calendar difference of 1, so the result is 1;
        // 10:00 to 08:00 two days later is 46 hours, a raw 1 against 2, so it becomes 2.
        Calendar time1 = Calendar.getInstance();
        Calendar time2 = Calendar.getInstance();
        time1.setTimeInMillis(startTimeMs);
        time2.setTimeInMillis(endTimeMs);

        int diff = (int) ((time2.getTimeInMillis() - time1.getTimeInMillis()) / DAY_MILLIS);
        int dayOfYear = getDayOfYearDiff(startTimeMs, endTimeMs);
        if (diff == 0) {
            if (dayOfYear != 0) {
                diff = dayOfYear > 0 ? 1 : -1;
            }
        } else if (diff > 0) {
            if (diff < dayOfYear) {
                diff++;
            }
        } else {
            if (diff > dayOfYear) {
                diff--;
            }
        }
        return diff;
    }

    /**
     * Counts calendar days between the two instants using DAY_OF_YEAR in the default time zone;
     * within one year this is exact.
     */
    public static int getDayOfYearDiff(long startTimeMs, long endTimeMs) {
        Calendar time1 = Calendar.getInstance();
        Calendar time2 = Calendar.getInstance();
        time1.setTimeInMillis(startTimeMs);
        time2.setTimeInMillis(endTimeMs);

        // Example: Dec 31 (day 365) to Jan 1 of the next year gives 1 - 365 + 365 = 1. The length
        // of the earlier year is added or subtracted once whenever the years differ, however many
        // years apart they are.
        int dayOfYear = time2.get(Calendar.DAY_OF_YEAR) - time1.get(Calendar.DAY_OF_YEAR);
        if (time2.get(Calendar.YEAR) > time1.get(Calendar.YEAR)) {
            dayOfYear += time1.getActualMaximum(Calendar.DAY_OF_YEAR);
        } else if (time2.get(Calendar.YEAR) < time1.get(Calendar.YEAR)) {
            // Going backward, time2 holds the earlier year, so that year's length is subtracted;
            // e.g. Jan 1 back to Dec 31 of a 365-day year gives 365 - 1 - 365 = -1.
            dayOfYear -= time2.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return dayOfYear;
    }

    /**
     * Today shows 今天 ("today") followed by HH:mm, other days this year show MM-dd HH:mm, and other
     * years use the full Chinese date with time.
     */
    public static String formatMessageTime(long timeStamp) {
        if (isSameYearAsNow(timeStamp)) {
            if (isSameDay(timeStamp, System.currentTimeMillis())) {
                return "今天 " + formatTime(new Date(timeStamp));
            } else {
                return formatDashMonthDayTime(new Date(timeStamp));
            }
        } else {
            return formatCnDateTime(new Date(timeStamp));
        }
    }

    public static String getWeekdayName(long millisTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millisTimestamp));
        String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array, which starts at Sunday; Math.max keeps the index from going below 0.
        return weekNames[Math.max(calendar.get(Calendar.DAY_OF_WEEK) - 1, 0)];
    }

    /**
     * 判断给定时间是否落在以每天6点为分界的当前这一天之外
     */
    public static boolean isOutsideDayStartWindow(Calendar calendar) {
        // Both bounds start as today at 06:00:00, keeping the current millisecond because
        // MILLISECOND is not reset. Before 06:00 the window is yesterday 06:00 to today 06:00;
        // otherwise it is today 06:00 to tomorrow 06:00. The result is true only when the argument
        // is strictly before the window's start or after its end.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, DAY_START_HOUR);
        start.set(Calendar.MINUTE, DEFAULT_MINUTE);
        start.set(Calendar.SECOND, DEFAULT_SECOND);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, DAY_START_HOUR);
        end.set(Calendar.MINUTE, DEFAULT_MINUTE);
        end.set(Calendar.SECOND, DEFAULT_SECOND);
        Calendar currentTime = Calendar.getInstance();
        if (currentTime.before(start)) {
            end.add(Calendar.DAY_OF_MONTH, -1);
            return calendar.before(end) || calendar.after(start);
        }

        end.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.before(start) || calendar.after(end);
    }

    /**
     * isOutsideDayStartWindow reads these values to build its 06:00:00 window bounds.
     */
    public static final int DEFAULT_SECOND = 0;
    public static final int DAY_START_HOUR = 6;
    public static final int DEFAULT_MINUTE = 0;

    /**
     * 只有年月日相同才算是相同的日期
     */
    public static boolean isSameDay(long time1, long time2) {
        // The year must match as well, because the same DAY_OF_YEAR recurs every year.
        Calendar calendarTime1 = Calendar.getInstance();
        Calendar calendarTime2 = Calendar.getInstance();
        calendarTime1.setTimeInMillis(time1);
        calendarTime2.setTimeInMillis(time2);
        return calendarTime2.get(Calendar.YEAR) == calendarTime1.get(Calendar.YEAR)
                && calendarTime2.get(Calendar.DAY_OF_YEAR) - calendarTime1.get(Calendar.DAY_OF_YEAR) == 0;
    }

    public static boolean isToday(long millis) {
        Calendar current = Calendar.getInstance();
        Calendar expire = Calendar.getInstance();
        expire.setTimeInMillis(millis);
        return expire.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && expire.get(Calendar.MONTH) == current.get(Calendar.MONTH)
                && expire.get(Calendar.DATE) == current.get(Calendar.DATE);
    }

    // 判断是否为昨天
    public static boolean isYesterday(long millis) {
        Calendar expire = Calendar.getInstance();
        expire.setTimeInMillis(millis);
        // Calendar.add rolls across month and year boundaries, so on the first of a month this
        // gives the last day of the previous month.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        return expire.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && expire.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
                && expire.get(Calendar.DATE) == yesterday.get(Calendar.DATE);
    }

    /**
     * 根据定义的格式来解析日期文本，yyyy-MM-dd HH:mm
     */
    public static Date parseDateTime(String text) {
        return parseWithPattern(text, "yyyy-MM-dd HH:mm");
    }

    /**
     * 根据格式解析日期
     */
    public static Date parseWithPattern(String text, String pattern) {
        try {
            return getFormatter(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date parseSlashDateTime(String text) {
        return parseWithPattern(text, "yyyy/MM/dd HH:mm");
    }

    public static Date parseDateTimeWithSeconds(String text) {
        return parseWithPattern(text, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 根据格式获取日期格式化器，每个线程各自缓存一份
     */
    public static SimpleDateFormat getFormatter(final String pattern) {
        // This first lookup runs without a lock. On a miss, the map is locked and checked again,
        // so threads racing on a new pattern store a single ThreadLocal. Each thread's
        // SimpleDateFormat is built lazily by initialValue on its first get. The returned instance
        // is shared by later calls on the same thread with the same pattern, so changing its
        // settings, such as time zone or leniency, also changes those calls.
        ThreadLocal<SimpleDateFormat> f = FORMATTER_CACHE.get(pattern);
        if (f == null) {
            synchronized (FORMATTER_CACHE) {
                f = FORMATTER_CACHE.get(pattern);
                if (f == null) {
                    f = new ThreadLocal<SimpleDateFormat>() {
                        @Override
                        public SimpleDateFormat initialValue() {
                            return new SimpleDateFormat(pattern);
                        }
                    };
                    FORMATTER_CACHE.put(pattern, f);
                }
            }
        }
        return f.get();
    }

    /**
     * 已选取时长格式化，展示类似这样：已选取01:05
     */
    public static String formatSelectedDuration(long durationMs, boolean showMax) {
        StringBuilder stringBuilder = new StringBuilder().append("已选取");

        // Duration is truncated to whole seconds; single-digit minutes and seconds get a leading
        // zero, e.g. 65 000 ms becomes 1 minute 5 seconds and prints 已选取01:05. Minutes are not
        // wrapped at 60, so 3 900 000 ms prints 65:00.
        long timeInSecond = durationMs / 1000;
        long minute = timeInSecond / 60;
        long second = timeInSecond % 60;

        if (minute / 10 == 0) {
            stringBuilder.append('0');
            stringBuilder.append(minute);
        } else {
            stringBuilder.append(minute);
        }

        if (second / 10 == 0) {
            stringBuilder.append(":0");
            stringBuilder.append(second);
        } else {
            stringBuilder.append(':');
            stringBuilder.append(second);
        }

        if (showMax) {
            stringBuilder.append("，最大可选05:00");
        }
        return stringBuilder.toString();
    }

    /**
     * 格式化日期为时分，例如10:56
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatTime(Date datetime) {
        return formatWithPattern(datetime, "HH:mm");
    }

    /**
     * 格式化日期为MM/dd HH:mm，例如05/06 10:56
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatSlashMonthDayTime(Date datetime) {
        return formatWithPattern(datetime, "MM/dd HH:mm");
    }

    /**
     * 格式化日期为HH:mm:ss，例如10:56:20
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatTimeWithSeconds(Date datetime) {
        return formatWithPattern(datetime, "HH:mm:ss");
    }

    /**
     * 格式化日期为MM/dd，例如05/21
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatSlashMonthDay(Date datetime) {
        return formatWithPattern(datetime, "MM/dd");
    }

    /**
     * 格式化日期为MM月dd日，例如04月16日
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatCnMonthDay(Date datetime) {
        return formatWithPattern(datetime, "MM月dd日");
    }

    /**
     * 格式化日期为M月d日，例如4月16日
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatCnShortMonthDay(Date datetime) {
        return formatWithPattern(datetime, "M月d日");
    }

    /**
     * 格式化日期为MM月dd日 HH:mm，例如04月16日 10:56
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatCnMonthDayTime(Date datetime) {
        return formatWithPattern(datetime, "MM月dd日 HH:mm");
    }

    public static String formatCnShortDateTime(Date datetime) {
        return formatWithPattern(datetime, "M月d日 HH:mm");
    }

    public static String formatCnHourMinute(Date datetime) {
        // H and m are unpadded, so 9 hours 5 minutes prints 9时5分.
        return formatWithPattern(datetime, "H时m分");
    }

    public static String formatMonthDay(Date datetime) {
        return formatWithPattern(datetime, "MM-dd");
    }

    public static String formatDashMonthDayTime(Date datetime) {
        return formatWithPattern(datetime, "MM-dd HH:mm");
    }

    public static String formatWeekday(Date datetime) {
        // EEEE gives the full weekday name in the default locale, unlike getWeekdayName, which
        // uses its fixed Chinese array.
        return formatWithPattern(datetime, "EEEE");
    }

    /**
     * Any exception leaves the empty string.
     */
    public static String formatDateShort(long timeStamp) {
        String smartTime = "";
        try {
            if (isSameYearAsNow(timeStamp)) {
                smartTime = formatSlashMonthDayTime(new Date(timeStamp));
            } else {
                smartTime = formatSlashDateTime(new Date(timeStamp));
            }
        } catch (Exception e) {
        }
        return smartTime;
    }

    /**
     * 格式化日期为yyyy，例如2012。
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatYear(Date datetime) {
        return formatWithPattern(datetime, "yyyy");
    }

    /**
     * 格式化日期为MM，例如08。
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatMonth(Date datetime) {
        return formatWithPattern(datetime, "MM");
    }

    /**
     * 格式化日期为dd，例如08
     *
     * @param datetime 日期
     * @return string 日期字符串
     */
    public static String formatDay(Date datetime) {
        return formatWithPattern(datetime, "dd");
    }

    public static boolean isSameYearAsNow(long time) {
        // Formatting to yyyy and parsing back gives the first instant of each year, so equal
        // parsed times mean the same year; any exception yields false.
        DateFormat format = getFormatter("yyyy");
        Date now = new Date();
        boolean isSame = false;
        try {
            Date systemTime = format.parse(format.format(now));
            Date tmpTime = format.parse(format.format(new Date(time)));
            long diffYear = systemTime.getTime() - tmpTime.getTime();
            if (diffYear == 0) {
                isSame = true;
            }
        } catch (Exception e) {
        }
        return isSame;
    }

    public static boolean isSameDayAsNow(long time) {
        // Formatting to yyyy-MM-dd and parsing back gives each day's midnight, so equal values
        // mean the same calendar day; any exception yields false.
        DateFormat format = getFormatter("yyyy-MM-dd");
        Date now = new Date();
        boolean isSame = false;
        try {
            Date systemTime = format.parse(format.format(now));
            Date tmpTime = format.parse(format.format(new Date(time)));
            long diffDays = systemTime.getTime() - tmpTime.getTime();
            if (diffDays == 0) {
                isSame = true;
            }
        } catch (Exception e) {
        }
        return isSame;
    }

    public static boolean isInCurrentYear(long timestamp) {
        boolean isInCurrent = false;
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            String dateString = DateUtils.formatYear(new Date(timestamp));
            // Compares Calendar's current year, as a decimal string, with the timestamp's
            // formatted yyyy.
            isInCurrent = String.valueOf(year).equals(dateString);
        } catch (Exception e) {
        }
        return isInCurrent;
    }

    public static String formatRemainingEndText(long timeStampInSecond) {
        // The argument is in seconds and is scaled to milliseconds. Past times return an empty
        // string and anything under an hour gives 1小时内结束 ("ends within an hour"). Hours and days
        // truncate, e.g. 5.9 hours becomes 还有5小时结束.
        long remainingTime = 1000 * timeStampInSecond - System.currentTimeMillis();
        String showTime = "";
        if (remainingTime < 0) {
            return showTime;
        } else if (remainingTime < DateUtils.HOUR_MILLIS) {
            showTime = "1小时内结束";
        } else if (remainingTime < DateUtils.DAY_MILLIS) {
            showTime = "还有" + remainingTime / DateUtils.HOUR_MILLIS + "小时结束";
        } else {
            showTime = "还有" + remainingTime / DateUtils.DAY_MILLIS + "天结束";
        }
        return showTime;
    }

    public static String formatTimeLeft(long timeStampInSecond) {
        // Same thresholds as formatRemainingEndText, but with the bare unit, and anything under an
        // hour rounds up to 1小时.
        long remainingTime = 1000 * timeStampInSecond - System.currentTimeMillis();
        String showTime = "";
        if (remainingTime < 0) {
            return showTime;
        } else if (remainingTime < DateUtils.HOUR_MILLIS) {
            showTime = "1小时";
        } else if (remainingTime < DateUtils.DAY_MILLIS) {
            showTime = remainingTime / DateUtils.HOUR_MILLIS + "小时";
        } else {
            showTime = remainingTime / DateUtils.DAY_MILLIS + "天";
        }
        return showTime;
    }

    public static String formatCountdown(long timeStampInSecond) {
        // Under an hour whole minutes are shown, so less than 60 seconds remaining gives 0分钟.
        long remainingTime = 1000 * timeStampInSecond - System.currentTimeMillis();
        String showTime = "";
        if (remainingTime < 0) {
            return showTime;
        } else if (remainingTime < HOUR_MILLIS) {
            showTime = remainingTime / DateUtils.MINUTE_MILLIS + "分钟";
        } else if (remainingTime < DateUtils.DAY_MILLIS) {
            showTime = remainingTime / DateUtils.HOUR_MILLIS + "小时";
        } else {
            showTime = remainingTime / DateUtils.DAY_MILLIS + "天";
        }
        return showTime;
    }


    // 将yyyy-MM-dd HH:mm格式的时间文本转换为相对的更新时间描述
    public static String formatUpdateTime(String inputTime) {
        Date date = null;
        try {
            date = DateUtils.getFormatter("yyyy-MM-dd HH:mm").parse(inputTime);
        } catch (ParseException e) {
            return "";
        }

        Date now = new Date();
        // Elapsed time is cut to whole minutes before comparing, so 90 seconds becomes 1 and gives
        // 刚刚更新, while future times go negative and give the same text. 60 to 1439 minutes become
        // whole hours; older times show yyyy/MM/dd followed by 更新.
        long time = now.getTime() - date.getTime();
        time = time / (60 * 1000);
        if (time <= 1) {
            return "刚刚更新";
        } else if (1 < time && time < 60) {
            return ((int) time) + "分钟前更新";
        } else if (60 <= time && time < 24 * 60) {
            time = time / 60;
            return ((int) time) + "小时前更新";
        } else {
            return DateUtils.formatSlashDate(date) + "更新";
        }
    }

    /**
     * 获取发表时间
     */
    public static String formatPublishTime(long createTime) {
        // Thresholds are strict as in formatTimeAgoOrDate. Past a day, matching formatted years
        // give MM-dd and other years give yyyy-MM-dd.
        long time = System.currentTimeMillis() - createTime;
        String publishTime = "";
        if (time < DateUtils.MINUTE_MILLIS) {
            publishTime = "刚刚";
        } else if (time < DateUtils.HOUR_MILLIS) {
            publishTime = (time / DateUtils.MINUTE_MILLIS) + "分钟前";
        } else if (time < DateUtils.DAY_MILLIS) {
            publishTime = (time / DateUtils.HOUR_MILLIS) + "小时前";
        } else {
            String curTime = formatYear(new Date(System.currentTimeMillis()));
            String inputTime = formatYear(new Date(createTime));
            if (curTime.equals(inputTime)) {
                publishTime = formatMonthDay(new Date(createTime));
            } else {
                publishTime = formatDate(new Date(createTime));
            }

        }
        return publishTime;
    }
}
