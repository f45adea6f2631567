/*
 * Builds three-tier resolution labels and dimension strings for videos. A quality tag is read
 * through SportSceneUtil from a file or path. labelForQuality accepts a UHD or QHD tag only when
 * the dimensions meet that tier's thresholds, falling back to the label from the dimensions. An
 * FHD tag maps directly, and unknown tags use the dimensions. Dimensions come from
 * videoDimensions, which prefers the size parsed from the path.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;

/** 视频分辨率档位：标清 / 高清 / 超清。 */
final class VideoResolutionLabelUtil {

    public VideoResolutionLabelUtil() {
    }

    @NonNull
    public static String labelFromFile(@Nullable File file) {
        String quality = SportSceneUtil.readRecordingResolution(file);
        String label = labelForQualityTag(quality);
        return TextUtils.isEmpty(label) ? "" : label;
    }

    @NonNull
    public static String labelForQualityTag(@Nullable String quality) {
        // Only these three exact, case-sensitive tags map to a label; null or any other value
        // gives an empty string.
        if ("UHD".equals(quality)) return "超清";
        if ("QHD".equals(quality)) return "高清";
        if ("FHD".equals(quality)) return "标清";
        return "";
    }

    @NonNull
    public static String labelForQuality(@Nullable String quality, int width, int height) {
        String sizeLabel = labelForDimensions(width, height);
        if ("UHD".equals(quality)) {
            return isUhdOrAbove(width, height) ? "超清" : sizeLabel;
        }
        if ("QHD".equals(quality)) {
            return isQhdOrAbove(width, height) ? "高清" : sizeLabel;
        }
        String standard = labelForQualityTag(quality);
        if (!TextUtils.isEmpty(standard)) {
            return standard;
        }
        return sizeLabel;
    }

    public static boolean isUhdOrAbove(int width, int height) {
        // Comparing long and short edges makes the check independent of orientation, and negative
        // sizes are clamped to 0. 2560x1440 passes the QHD check but fails this one.
        int longEdge = Math.max(Math.max(width, height), 0);
        int shortEdge = Math.max(Math.min(width, height), 0);
        return longEdge >= 3800 && shortEdge >= 2100;
    }

    public static boolean isQhdOrAbove(int width, int height) {
        int longEdge = Math.max(Math.max(width, height), 0);
        int shortEdge = Math.max(Math.min(width, height), 0);
        return longEdge >= 2400 && shortEdge >= 1300;
    }

    @NonNull
    public static String labelForDimensions(int width, int height) {
        int longEdge = Math.max(Math.max(width, height), 0);
        int shortEdge = Math.max(Math.min(width, height), 0);
        // With an unknown or nonpositive edge no tier is chosen, so the label is empty.
        if (longEdge <= 0 || shortEdge <= 0) return "";
        if (longEdge >= 3800 && shortEdge >= 2100) return "超清";
        if (longEdge >= 2400 && shortEdge >= 1300) return "高清";
        return "标清";
    }

    @NonNull
    public static String labelForVideo(@Nullable VideoInfo info) {
        // A null info gives an empty tag and a (0, 0) size, so the result is an empty string.
        String quality = info == null ? "" : SportSceneUtil.readRecordingResolutionAt(info.getPath());
        Pair<Integer, Integer> resolution = videoDimensions(info);
        return labelForQuality(quality, unboxOrZero(resolution.first), unboxOrZero(resolution.second));
    }

    @NonNull
    public static String labelForFile(@Nullable File file, int width, int height) {
        String quality = SportSceneUtil.readRecordingResolution(file);
        return labelForQuality(quality, width, height);
    }

    @NonNull
    public static String formatResolution(@Nullable VideoInfo info) {
        Pair<Integer, Integer> resolution = videoDimensions(info);
        return formatDimensions(unboxOrZero(resolution.first), unboxOrZero(resolution.second));
    }

    @NonNull
    public static String formatResolutionWithFrames(@Nullable VideoInfo info) {
        String resolution = formatResolution(info);
        // The frame rate is appended as e.g. "1920x1080 30f". A nonpositive rate leaves the
        // resolution unchanged, and an empty resolution gives just "30f".
        int frames = info == null
                ? 0
                : VideoDurationUtil.getFrameRate(info.getPath());
        if (frames <= 0) return resolution;
        if (TextUtils.isEmpty(resolution)) return frames + "f";
        return resolution + " " + frames + "f";
    }

    @NonNull
    public static String formatDimensions(int width, int height) {
        // Returns an empty string when either edge is nonpositive, so callers can treat the size
        // as absent.
        if (width <= 0 || height <= 0) return "";
        return width + "x" + height;
    }

    @NonNull
    public static Pair<Integer, Integer> videoDimensions(@Nullable VideoInfo info) {
        // The size parsed from the path wins only if both edges are positive. Otherwise width and height are
        // used, clamped to 0.
        if (info == null) return new Pair<>(0, 0);
        int width = Math.max(0, info.getWidth());
        int height = Math.max(0, info.getHeight());
        if (!TextUtils.isEmpty(info.getPath())) {
            Pair<Integer, Integer> resolution =
                    VideoDurationUtil.getResolutionFromPath(info.getPath());
            if (resolution != null && unboxOrZero(resolution.first) > 0 && unboxOrZero(resolution.second) > 0) {
                width = unboxOrZero(resolution.first);
                height = unboxOrZero(resolution.second);
            }
        }
        return new Pair<>(width, height);
    }

    public static int unboxOrZero(@Nullable Integer value) {
        return value == null ? 0 : value;
    }

    @NonNull
    public static String joinWithDash(@Nullable String detail, @Nullable String resolution) {
        boolean hasDetail = !TextUtils.isEmpty(detail);
        boolean hasResolution = !TextUtils.isEmpty(resolution);
        if (hasDetail && hasResolution) {
            return detail + "-" + resolution;
        }
        if (hasDetail) return detail;
        return hasResolution ? resolution : "";
    }
}
