/*
 * Formats epoch-millisecond timestamps as HH:mm:ss text in the device's default time zone. It
 * keeps one SimpleDateFormat per thread in a ThreadLocal, because a SimpleDateFormat holds mutable
 * state and must not be shared between threads.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳转可读文本的统一出口，避免每次创建 {@link SimpleDateFormat}。
 */
public final class TimeLabelFormatter {

    public static final ThreadLocal<SimpleDateFormat> THREAD_LOCAL_FORMATTER =
            ThreadLocal.withInitial(TimeLabelFormatter::createFormatter);

    public static String formatTimeLabel(long timestamp) {
        return THREAD_LOCAL_FORMATTER.get().format(new Date(timestamp));
    }

    public static SimpleDateFormat createFormatter() {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    }
}
