/*
 * Checks used when clipping a source video: whether a file name is a subclip mp4, whether a clip
 * window lies inside the source, whether a timestamp falls inside a window, and whether two
 * lengths are close.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import java.util.Locale;

final class PreClipSourcePolicy {
    public static final String SUBCLIP_PREFIX = "subclip_";

    public PreClipSourcePolicy() {
    }

    public static boolean isSubclipMp4(String sourceName) {
        if (sourceName == null) return false;
        // Trimmed and case-insensitive, so " SubClip_1.MP4" counts.
        String name = sourceName.trim().toLowerCase(Locale.US);
        return name.startsWith(SUBCLIP_PREFIX) && name.endsWith(".mp4");
    }

    public static boolean isValidClip(long clipStart, long clipEnd, long sourceDuration) {
        // The clip must be non-empty and lie within the source: it starts at or after 0, starts
        // before the duration and ends no later than it.
        return sourceDuration > 0L && clipStart >= 0L && clipEnd > clipStart
                && clipStart < sourceDuration && clipEnd <= sourceDuration;
    }

    public static boolean isInRange(long ts, long start, long duration) {
        // start + duration, clamped to Long.MAX_VALUE on overflow
        return ts > 0L && start > 0L && duration > 0L && ts >= start
                && ts < (duration <= Long.MAX_VALUE - start ? start + duration : Long.MAX_VALUE);
    }

    public static boolean isCloseTo(long left, long right) {
        if (left <= 0L || right <= 0L) {
            return false;
        }
        // The tolerance is 2500 or 15% of right, whichever is larger; right 20000 gives 3000, so a
        // left of 22500 is close.
        long tolerance = Math.max(2500L, right * 15L / 100L);
        return Math.abs(left - right) <= tolerance;
    }
}
