/*
 * Names, finds and checks recorded video segment files in the folder that AbCameraMediaRepository
 * gives for a name prefix. Each segment name holds a zero-padded part index and a start timestamp,
 * and the parse methods read these back for sorting and numbering. listSegments and nextPartIndex
 * both call recoverPendingParts before they scan the folder, so recovered pending files are
 * already counted. Segments are judged against the shared MIN_FILE_SIZE and MIN_DURATION_MS
 * limits.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SegmentedRecordUtil {
    public static final String PART_MARKER = "_part_";
    public static final String START_MARKER = "_start_";
    public static final String MERGE_TMP_MARKER = "_merge_tmp_";
    public static final String PENDING_PREFIX = ".pending-";
    public static final String MIME_MP4 = "video/mp4";
    public static final long MIN_FILE_SIZE = 64 * 1024L;
    public static final long MIN_DURATION_MS = 500L;

    /**
     * The pattern only matches 10 to 17 digits directly before ".mp4" at the end of the name.
     */
    public static final Pattern START_TIME_PATTERN = Pattern.compile("_start_(\\d{10,17})\\.mp4$");

    public static int getPartIndex(@Nullable File file) {
        return getFilePartIndex(file);
    }

    public static int getFilePartIndex(@Nullable File file) {
        return file == null ? 0 : parsePartIndex(file.getName());
    }

    /**
     * Reads the digits between the first "_part_" and the next "_start_", or the last '.' if there
     * is no start marker. For example, "clip_part_0003_start_1234567890123.mp4" gives 3. An empty
     * name, a missing marker or non-numeric text gives 0.
     */
    public static int parsePartIndex(@Nullable String fileName) {
        if (TextUtils.isEmpty(fileName)) return 0;
        int markerStart = fileName.indexOf(PART_MARKER);
        int startTimeMarker = fileName.indexOf(START_MARKER, markerStart + PART_MARKER.length());
        int end = startTimeMarker > markerStart ? startTimeMarker : fileName.lastIndexOf('.');
        if (markerStart < 0 || end <= markerStart) return 0;
        try {
            return Integer.parseInt(fileName.substring(markerStart + PART_MARKER.length(), end));
        } catch (Exception ignored) {
            return 0;
        }
    }

    @NonNull
    public static String buildSegmentName(@NonNull String baseName, int index, long startTimeMillis) {
        return baseName
                + PART_MARKER + String.format(Locale.US, "%04d", Math.max(0, index))
                + START_MARKER + Math.max(0L, startTimeMillis)
                + ".mp4";
    }

    // Values below 10^10 are taken as seconds and converted to milliseconds.
    public static long parseStartTimeMillis(@Nullable String fileName) {
        // For example, "_start_1234567890.mp4" has ten digits below 10^10, so it gives
        // 1234567890000.
        if (TextUtils.isEmpty(fileName)) return 0L;
        Matcher matcher = START_TIME_PATTERN.matcher(fileName);
        if (!matcher.find()) return 0L;
        try {
            long value = Long.parseLong(matcher.group(1));
            return Math.max(0L, value < 10_000_000_000L ? value * 1000L : value);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    @NonNull
    public static ArrayList<File> listSegments(@NonNull Context context, @NonNull String namePrefix) {
        ArrayList<File> files = new ArrayList<>();
        File folder = AbCameraMediaRepository.getFolder(namePrefix);
        recoverPendingParts(context, folder);
        File[] children = folder.listFiles();
        if (children == null) return files;
        for (File child : children) {
            if (child != null && child.isFile() && isSegmentFileName(child.getName()) && isValidSegment(child)) {
                files.add(child);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long startTime1 = parseStartTimeMillis(o1 == null ? null : o1.getName());
                long startTime2 = parseStartTimeMillis(o2 == null ? null : o2.getName());
                // Sorting is by start time. Part index is used only when neither file has a start
                // time. A file with no start time sorts before one that has a start time.
                if (startTime1 <= 0L && startTime2 <= 0L) {
                    return Integer.compare(getPartIndex(o1), getPartIndex(o2));
                }
                return Long.compare(startTime1, startTime2);
            }
        });
        return files;
    }

    /**
     * Durations are read again here after isValidSegment has read them, and any negative result
     * adds 0.
     */
    public static long getTotalDuration(@NonNull Context context, @NonNull String namePrefix) {
        long total = 0L;
        for (File segment : listSegments(context, namePrefix)) {
            if (segment == null || !segment.exists()) continue;
            total += Math.max(0L, VideoDurationUtil.getDurationMillis(segment.getAbsolutePath()));
        }
        return total;
    }

    /**
     * A non-positive size always discards. For example, 70000 bytes at 300 ms is discarded because
     * 300 < 500.
     */
    public static boolean shouldDiscard(long fileBytes, long durationMillis) {
        return fileBytes <= 0L || isSegmentTooSmall(fileBytes, durationMillis);
    }

    /**
     * A non-positive duration skips the duration test. A size of exactly 65536 bytes counts as too
     * small.
     */
    public static boolean isSegmentTooSmall(long fileBytes, long durationMillis) {
        return (fileBytes > 0L && fileBytes <= MIN_FILE_SIZE)
                || (durationMillis > 0L && durationMillis < MIN_DURATION_MS);
    }

    public static boolean isPlayableSegment(@NonNull File segment) {
        return isValidSegment(segment);
    }

    public static boolean isSizeAndDurationValid(long fileBytes, long durationMillis) {
        return fileBytes > MIN_FILE_SIZE && durationMillis >= MIN_DURATION_MS;
    }

    /**
     * Needs strictly more than 65536 bytes and at least 500 ms. Unlike isSegmentTooSmall, an
     * unknown or zero duration fails here.
     */
    public static boolean isValidSegment(@NonNull File segment) {
        return segment.exists()
                && segment.isFile()
                && segment.length() > MIN_FILE_SIZE
                && VideoDurationUtil.getDurationMillis(segment.getAbsolutePath()) >= MIN_DURATION_MS;
    }

    public static boolean isMergeTempFile(@Nullable String fileName) {
        return !TextUtils.isEmpty(fileName)
                && fileName.toLowerCase(Locale.US).endsWith(".mp4")
                && fileName.contains(MERGE_TMP_MARKER);
    }

    /**
     * Names starting with '.' are rejected, which excludes ".pending-" files. The ".mp4" check
     * ignores case, but the marker checks are case-sensitive.
     */
    public static boolean isSegmentFileName(@Nullable String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;
        String lower = fileName.toLowerCase(Locale.US);
        return !lower.startsWith(".")
                && lower.endsWith(".mp4")
                && fileName.contains(PART_MARKER)
                && !fileName.contains(MERGE_TMP_MARKER);
    }

    /**
     * Returns one past the highest part index found, and never less than minIndex. No playability
     * check is made, so even invalid segment files reserve their index. A name whose index can't
     * be parsed counts as 0.
     */
    public static int nextPartIndex(@NonNull Context context, @NonNull String namePrefix, int minIndex) {
        int next = Math.max(0, minIndex);
        File folder = AbCameraMediaRepository.getFolder(namePrefix);
        recoverPendingParts(context, folder);
        File[] children = folder.listFiles();
        if (children == null) return next;
        for (File child : children) {
            if (child == null || !child.isFile() || !isSegmentFileName(child.getName())) continue;
            next = Math.max(next, getFilePartIndex(child) + 1);
        }
        return next;
    }

    public static void recoverPendingParts(@NonNull Context context, @NonNull File folder) {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File pendingFile : children) {
            if (pendingFile == null || !pendingFile.isFile()) continue;
            String name = pendingFile.getName();
            if (TextUtils.isEmpty(name)
                    || !name.startsWith(PENDING_PREFIX)
                    || !name.contains(PART_MARKER)
                    || !name.toLowerCase(Locale.US).endsWith(".mp4")) {
                continue;
            }
            // The target name is the text after the last '-' before "_part_". For example,
            // ".pending-123-clip_part_0002_start_1234567890123.mp4" becomes
            // "clip_part_0002_start_1234567890123.mp4".
            int timestampSeparator = name.lastIndexOf('-', name.indexOf(PART_MARKER));
            if (timestampSeparator < 0 || timestampSeparator >= name.length() - 1) continue;
            String targetName = name.substring(timestampSeparator + 1);
            if (!isSegmentFileName(targetName)) continue;
            File targetFile = new File(folder, targetName);
            // An existing target is never overwritten, and an unplayable pending file stays where
            // it is.
            if (targetFile.exists() || !isPlayableSegment(pendingFile)) continue;
            if (pendingFile.renameTo(targetFile)) {
                // Registers the renamed file with the media store.
                AbCameraMediaRepository.scanFile(context, targetFile, MIME_MP4);
                Log.w("SegmentedRecordUtil", "Recovered pending record part: "
                        + pendingFile.getAbsolutePath() + " -> " + targetFile.getAbsolutePath());
            } else {
                Log.w("SegmentedRecordUtil", "Recover pending record part failed: "
                        + pendingFile.getAbsolutePath());
            }
        }
    }
}
