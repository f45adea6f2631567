/*
 * Turns byte counts into short readable sizes, stepping up by powers of 1024 from B through GB.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils

import java.util.Locale

object FormatUtil {

    /**
     * Uses the default locale and always keeps one decimal, so 1536 gives "1.5 KB".
     */
    fun formatBytes(size: Long): String {
        return when {
            size >= 1073741824 -> String.format("%.1f GB", size / 1073741824.0)
            size >= 1048576 -> String.format("%.1f MB", size / 1048576.0)
            size >= 1024 -> String.format("%.1f KB", size / 1024.0)
            else -> String.format("%d B", size)
        }
    }

    fun formatCompactSize(size: Long): String {
        return when {
            size >= 1073741824 -> "${formatDecimal(size / 1073741824.0)}G"
            size >= 1048576 -> "${formatDecimal(size / 1048576.0)}MB"
            size >= 1024 -> "${formatDecimal(size / 1024.0)}KB"
            else -> "${size}B"
        }
    }

    /**
     * Formats with US locale so the separator is a dot, then drops ".0": 2048/1024 gives "2" and
     * 1536/1024 gives "1.5".
     */
    fun formatDecimal(value: Double): String {
        return String.format(Locale.US, "%.1f", value).removeSuffix(".0")
    }
}
