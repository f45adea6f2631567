/*
 * Reports usable storage for a recording path and classifies it against a 1 GiB threshold, with -1
 * meaning unknown.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import androidx.annotation.NonNull;

import java.io.File;

/** 录制存储空间判断：可用空间低于 1GB 视为不足。 */
final class RecordingStoragePolicy {
    public static final long UNKNOWN_SPACE = -1L;
    public static final long LOW_SPACE_THRESHOLD_BYTES = 1024L * 1024L * 1024L;

    public RecordingStoragePolicy() {
    }

    /** 返回路径所在的最近已存在目录的可用空间；无法确定时返回 {@link #UNKNOWN_SPACE}。 */
    public static long getUsableSpace(@NonNull File path) {
        // For a path that does not exist yet, the checks walk up from its parent; for example,
        // /a/b/c.mp4 with only /a present measures /a.
        File target = path.isDirectory() ? path : path.getParentFile();
        while (target != null && !target.exists()) {
            // 向上查找最近的已存在目录。
            target = target.getParentFile();
        }
        if (target == null) {
            return UNKNOWN_SPACE;
        }
        try {
            // Clamped at 0, so a real result is never confused with the -1 unknown marker.
            return Math.max(0, target.getUsableSpace());
        } catch (SecurityException ignored) {
            return UNKNOWN_SPACE;
        }
    }

    public static boolean isLowSpace(long usableBytes) {
        // Unknown space (-1) is never treated as low; 0 up to just under 1073741824 bytes is.
        return usableBytes >= 0 && usableBytes < LOW_SPACE_THRESHOLD_BYTES;
    }
}
