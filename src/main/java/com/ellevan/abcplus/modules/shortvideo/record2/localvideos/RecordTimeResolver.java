/*
 * Derives a recording start time in milliseconds for a video from several sources tried in a fixed
 * order: a stored value, name patterns, digit runs in folder, name, title or path, and finally
 * file metadata, MediaStore or the file's modification time. Each resolver returns the first
 * positive result, or 0 when none is found. The path helpers return null on empty input or on any
 * exception, and parsing failures are swallowed, so callers only ever see 0 for "unknown".
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.SegmentedRecordUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从文件路径、MediaMetadataRetriever、MediaStore 等多路径解析「录制开始」时间戳。
 */
public final class RecordTimeResolver {

    /**
     * Digit runs of 10 to 17, which covers epoch values in seconds and in milliseconds.
     */
    public static final Pattern TIMESTAMP_PATTERN = Pattern.compile("(\\d{10,17})");

    @Nullable
    public static String getFileName(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return new java.io.File(path).getName();
        } catch (Exception ignore) {
            return null;
        }
    }

    @Nullable
    public static String getFileNameWithoutExtension(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            String name = new java.io.File(path).getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a leading-dot name such as ".mp4" whole instead of returning an empty
            // string.
            return dot > 0 ? name.substring(0, dot) : name;
        } catch (Exception ignore) {
            return null;
        }
    }

    @Nullable
    public static String getParentFolderName(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            java.io.File parent = new java.io.File(path).getParentFile();
            return parent != null ? parent.getName() : null;
        } catch (Exception ignore) {
            return null;
        }
    }

    public static long normalizeToMillis(long value) {
        if (value <= 0L) return 0L;
        // Values below 10^10 are taken as seconds: 1700000000 becomes 1700000000000, while a
        // 13-digit value is kept as is.
        return value < 10_000_000_000L ? value * 1000L : value;
    }

    /** 从任意字符串中抽取第一个毫秒级时间戳。 */
    public static long parseTimestampMillis(@Nullable String text) {
        if (TextUtils.isEmpty(text)) return 0L;
        String raw = text.trim();
        if (raw.isEmpty()) return 0L;
        try {
            // The whole trimmed text is tried as a number first; only if that fails or is not
            // positive are the digit runs scanned in order.
            long whole = Long.parseLong(raw);
            long normalized = normalizeToMillis(whole);
            if (normalized > 0L) return normalized;
        } catch (Exception ignore) {
        }
        Matcher matcher = TIMESTAMP_PATTERN.matcher(raw);
        while (matcher.find()) {
            try {
                long valueMs = normalizeToMillis(Long.parseLong(matcher.group(1)));
                if (valueMs > 0L) {
                    return valueMs;
                }
            } catch (Exception ignore) {
            }
        }
        return 0L;
    }

    /**
     * Start of the recording session a video belongs to, the key its session data is stored
     * under: the start time in the video's name, else the first timestamp in its name, else the
     * one in the session folder's name. 0 when none is found.
     */
    public static long parseSessionStart(@Nullable String videoName, @Nullable String locationPath) {
        long start = SegmentedRecordUtil.parseStartTimeMillis(videoName);
        if (start <= 0L) {
            start = parseTimestampMillis(getFileNameWithoutExtension(videoName));
        }
        if (start <= 0L) {
            start = parseTimestampMillis(getFileName(locationPath));
        }
        return start;
    }

    public static long resolveFromVideoInfo(@Nullable String folderName, @Nullable VideoInfo item) {
        if (item == null) {
            return resolveRecordTime(folderName, null, null, null);
        }
        return resolveRecordTime(folderName, item.getName(), item.getTitle(), item.getPath());
    }

    public static long resolveFromPath(@Nullable String folderName, @Nullable String path) {
        return resolveRecordTime(folderName, getFileNameWithoutExtension(path), null, path);
    }

    public static long resolveRecordTime(@Nullable String folderName,
                                         @Nullable String name,
                                         @Nullable String title,
                                         @Nullable String path) {
        // A positive value stored for this path in SyncedMarkerVideoLinkStore takes precedence
        // over every name-based source.
        long metadataFileStart = SyncedMarkerVideoLinkStore.getDuration(
                AppApplication.getAppInstance(), path);
        if (metadataFileStart > 0L) {
            return metadataFileStart;
        }
        // The start-time pattern is tried on the name first, then on the path's file name.
        long fileStart = SegmentedRecordUtil.parseStartTimeMillis(name);
        if (fileStart <= 0L) {
            fileStart = SegmentedRecordUtil.parseStartTimeMillis(getFileName(path));
        }
        if (fileStart > 0L) {
            return fileStart;
        }
        // The folder name is checked before the video's own name and title.
        long folderTime = parseTimestampMillis(folderName);
        if (folderTime > 0L) {
            return folderTime;
        }
        long nameTime = parseTimestampMillis(name);
        if (nameTime > 0L) {
            return nameTime;
        }
        long titleTime = parseTimestampMillis(title);
        if (titleTime > 0L) {
            return titleTime;
        }
        long pathFolderTime = parseTimestampMillis(getParentFolderName(path));
        if (pathFolderTime > 0L) {
            return pathFolderTime;
        }
        long fileTime = parseTimestampMillis(getFileNameWithoutExtension(path));
        if (fileTime > 0L) {
            return fileTime;
        }
        if (!TextUtils.isEmpty(path)) {
            try {
                // Last resort; a missing file gives 0 here, which falls through to the final 0.
                long lastModified = new java.io.File(path).lastModified();
                if (lastModified > 0L) {
                    return lastModified;
                }
            } catch (Exception ignore) {
            }
        }
        return 0L;
    }

    public static long queryRecordTimeFromMedia(Context context, String folderName, VideoInfo item) {
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            return 0L;
        }
        // The order here differs from resolveRecordTime: file-name pattern, a 13-digit folder
        // name, the container's date metadata, then MediaStore's date taken.
        long fileStart = SegmentedRecordUtil.parseStartTimeMillis(getFileName(item.getPath()));
        if (fileStart > 0L) {
            return fileStart;
        }
        // 文件夹名本身即 13 位毫秒时间戳
        if (folderName != null && folderName.matches("1[0-9]{12}")) {
            return Long.parseLong(folderName);
        }
        // Released in finally, so it is freed even when setDataSource or extraction throws.
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(item.getPath());
            long metadataTime = RecordingMetadataTime.parse(
                    r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
            if (metadataTime > 0L) {
                return metadataTime;
            }
        } catch (Exception ignore) {
        } finally {
            try {
                r.release();
            } catch (Exception ignore) {
            }
        }
        // Looks the video up by its file path in the DATA column and reads DATE_TAKEN from the
        // first row, clamping negatives to 0. try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATE_TAKEN},
                MediaStore.Video.Media.DATA + " = ?",
                new String[]{item.getPath()},
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Math.max(0L, cursor.getLong(0));
            }
        } catch (Exception ignore) {
        }
        return 0L;
    }
}
