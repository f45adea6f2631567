/*
 * Turns a byte count into short text using 1024-based units.
 */
package com.fenrerix.shortvideo.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /** Bytes as "512B", "1.5KB", "20.3MB" or "1.20GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            // Negative counts fall here and print as 0B.
            return Math.max(0L, bytes) + "B";
        }
        if (bytes < 1024L * 1024L) {
            // For example 1536 bytes divide to 1.5 and print as 1.5KB.
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024L * 1024L) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024f * 1024f));
    }
}
