/*
 * Recognises time voice commands by exact match against COMMAND_PHRASES and formats a Calendar's
 * time as a spoken Chinese sentence.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class TimeVoiceCommandUtil {
    public static final List<String> COMMAND_PHRASES = Collections.unmodifiableList(
        Arrays.asList("几点了", "报时")
    );

    public static boolean isTimeCommand(String text) {
        return COMMAND_PHRASES.contains(text);
    }

    public static String describeTime(Calendar calendar) {
        // Uses the 24-hour HOUR_OF_DAY and a zero-padded minute, so 21:05 gives "现在是21点05分".
        return String.format(
            Locale.CHINA,
            "现在是%d点%02d分",
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE)
        );
    }
}
