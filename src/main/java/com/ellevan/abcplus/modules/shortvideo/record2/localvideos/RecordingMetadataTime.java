package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the recording time that a video file carries in its metadata (METADATA_KEY_DATE, e.g.
 * "20251116T083000.000Z", UTC) as epoch milliseconds; 0 when it is missing, unreadable or unset
 * (files without a date carry 1904 or 1970).
 */
public final class RecordingMetadataTime {

    private static final String[] PATTERNS = {"yyyyMMdd'T'HHmmss.SSS'Z'", "yyyyMMdd'T'HHmmss'Z'", "yyyyMMdd'T'HHmmss"};
    /** 2000-01-01 UTC. */
    private static final long EARLIEST = 946684800000L;

    private RecordingMetadataTime() {
    }

    public static long parse(@Nullable String metadataDate) {
        if (metadataDate == null || metadataDate.trim().isEmpty()) {
            return 0L;
        }
        String value = metadataDate.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                Date date = format.parse(value);
                if (date != null) {
                    return date.getTime() >= EARLIEST ? date.getTime() : 0L;
                }
            } catch (ParseException ignored) {
            }
        }
        return 0L;
    }
}
