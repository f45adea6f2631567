/*
 * Describes one pre-clip cut from a sub-camera recording, which Gson reads and writes under the
 * full field names and also reads under the one-letter alternates. parse accepts JSON only when
 * isWellFormed holds and then fills in a clipId. toJson2 does the same before writing, so both
 * directions carry an id. The id is hashed from the camera, record start, clip offsets and marker
 * signature, so equal inputs give equal ids. The trim helpers clamp the raw trim offsets into the
 * effective duration.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.multicam;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 副机预剪片元信息。
 */
public class SubCameraPreClipMeta implements Serializable {

    /**
     * isWellFormed requires source to equal this value. It is also the default, so a new instance
     * passes that check.
     */
    public static final String SOURCE_TAG = "SUB_CAMERA_PRECLIP";

    // 协议版本号
    @SerializedName(value = "version", alternate = "a")
    public int version = 1;

    // 来源标识
    @SerializedName(value = "source", alternate = "b")
    public String source = SOURCE_TAG;

    // 剪片唯一标识
    @SerializedName(value = "clipId", alternate = "c")
    public String clipId;

    // 副机 ID
    @SerializedName(value = "cameraId", alternate = "d")
    public String cameraId;

    // 副机展示名
    @SerializedName(value = "cameraName", alternate = "e")
    public String cameraName;

    // 副机录制开始的绝对时间
    @SerializedName(value = "sourceRecordStartTimeMs", alternate = "f")
    public long sourceRecordStartTimeMs;

    // 副机原始录像总时长
    @SerializedName(value = "sourceVideoDurationMs", alternate = "g")
    public long sourceVideoDurationMs;

    // 相对副机录像文件的裁剪起点 / 终点
    @SerializedName(value = "clipStartOffsetMs", alternate = "h")
    public long clipStartOffsetMs;
    /**
     * Must exceed clipStartOffsetMs for isWellFormed. The gap between the two is the fallback
     * duration.
     */
    @SerializedName(value = "clipEndOffsetMs", alternate = "i")
    public long clipEndOffsetMs;

    // 目标绝对时间段
    @SerializedName(value = "clipAbsoluteStartTimeMs", alternate = "j")
    public long clipAbsoluteStartTimeMs;
    @SerializedName(value = "clipAbsoluteEndTimeMs", alternate = "k")
    public long clipAbsoluteEndTimeMs;

    // 主机接收时间
    @SerializedName(value = "receivedAtMs", alternate = "l")
    public long receivedAtMs;

    // 视频文件本地路径
    @SerializedName(value = "localVideoPath", alternate = "m")
    public String localVideoPath;

    // 保存到的宿主目录
    @SerializedName(value = "hostFolderName", alternate = "n")
    public String hostFolderName;

    @SerializedName(value = "subCameraMode", alternate = "o")
    public long subCameraMode;

    /**
     * Must be non-empty for isWellFormed. Each binding's key, time and markerOnly flag feed the
     * clipId and the marker matching.
     */
    @SerializedName(value = "markerBindings", alternate = "p")
    public ArrayList<MarkerBinding> markerBindings = new ArrayList<>();

    @SerializedName(value = "replayClip", alternate = "q")
    public boolean replayClip;

    /**
     * Raw value: effectiveTrimStartMs clamps it to [0, duration-1], and hasTrim counts any
     * positive value.
     */
    @SerializedName(value = "trimStartOffsetMs", alternate = "r")
    public long trimStartOffsetMs;

    @SerializedName(value = "trimEndOffsetMs", alternate = "s")
    public long trimEndOffsetMs;

    /**
     * When positive, this replaces the offset span as the effective duration.
     */
    @SerializedName(value = "localFileDurationMs", alternate = "t")
    public long localFileDurationMs;

    /**
     * The window is inclusive: a binding at 10000 ms matches queries from 8500 to 11500 ms.
     */
    public static final long DEFAULT_TOLERANCE_MS = 1500L;

    /**
     * Yields null for empty text, a JSON null, a failed isWellFormed check or any exception from
     * Gson. Any non-null result has a clipId.
     */
    @Nullable
    public static SubCameraPreClipMeta parse(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SubCameraPreClipMeta meta = new Gson().fromJson(json, SubCameraPreClipMeta.class);
            if (meta == null || !meta.isWellFormed()) {
                return null;
            }
            meta.ensureClipId();
            return meta;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isParsable(@Nullable String json) {
        return parse(json) != null;
    }

    /**
     * A null raw is treated as empty. The text is hashed into a name-based MD5 UUID, and the first
     * 16 of its 32 dashless hex digits are kept. That prefix includes the UUID's fixed version
     * digit, and the same input always gives the same id.
     */
    @NonNull
    public static String buildShortId(@Nullable String raw) {
        String seed = raw == null ? "" : raw;
        String md5 = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))
                .toString()
                .replace("-", "");
        return md5.length() > 16 ? md5.substring(0, 16) : md5;
    }

    @NonNull
    public final String buildMarkerSignature() {
        if (markerBindings == null || markerBindings.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (MarkerBinding binding : markerBindings) {
            if (binding == null) continue;
            builder.append(binding.markerGroupKey == null ? "" : binding.markerGroupKey)
                    .append('@')
                    .append(binding.markerTimeMs)
                    .append('#')
                    .append(binding.markerOnly ? '1' : '0')
                    .append(';');
        }
        return builder.toString();
    }

    @NonNull
    public String ensureClipId() {
        if (!TextUtils.isEmpty(clipId)) {
            return clipId;
        }
        clipId = "subclip_" + buildShortId(
                cameraId + "|"
                        + sourceRecordStartTimeMs + "|"
                        + clipStartOffsetMs + "|"
                        + clipEndOffsetMs + "|"
                        + buildMarkerSignature()
        );
        return clipId;
    }

    /**
     * With no measured duration, offsets 2000 and 7000 give 5000. An inverted span gives 0.
     */
    public long effectiveDurationMs() {
        if (localFileDurationMs > 0) {
            // >0 就直接用实际时长

            return localFileDurationMs;
        }
        return Math.max(0L, clipEndOffsetMs - clipStartOffsetMs);
    }

    /**
     * The result is 0 when there is no duration. An end at or below the clamped start means "to
     * the end". The result is capped at the duration and kept at least 1 past the start. Example
     * with duration 10000 and start 2000: end 0 or 12000 gives 10000, and end 6000 stays 6000.
     */
    public long effectiveTrimEndMs() {
        long duration = effectiveDurationMs();
        if (duration <= 0L) {
            return 0L;
        }
        long trimStart = effectiveTrimStartMs();
        long trimEnd = trimEndOffsetMs;
        if (trimEnd <= trimStart) {
            trimEnd = duration;
        }
        return Math.max(trimStart + 1L, Math.min(trimEnd, duration));
    }

    /**
     * Duration 10000 with a start of 15000 gives 9999, leaving at least 1 ms.
     */
    public long effectiveTrimStartMs() {
        long duration = effectiveDurationMs();
        if (duration <= 0L) {
            return 0L;
        }
        return Math.max(0L, Math.min(trimStartOffsetMs, Math.max(0L, duration - 1L)));
    }

    /**
     * Reads the raw fields rather than the clamped ones. An end counts only when it is positive
     * and below the effective duration.
     */
    public boolean hasTrim() {
        if (trimStartOffsetMs > 0L) {
            return true;
        }
        return trimEndOffsetMs > 0L && trimEndOffsetMs < effectiveDurationMs();
    }

    public boolean isWellFormed() {
        return SOURCE_TAG.equals(source)
                && clipEndOffsetMs > clipStartOffsetMs
                && markerBindings != null
                && !markerBindings.isEmpty();
    }

    public boolean matchesMarker(@Nullable String markerGroupKey, long markerTimeMs) {
        return matchesMarkerWithin(markerGroupKey, markerTimeMs, DEFAULT_TOLERANCE_MS);
    }

    /**
     * Two null keys count as equal. A negative tolerance becomes 0 and demands an exact time.
     * Returns true on the first matching non-null binding.
     */
    public boolean matchesMarkerWithin(@Nullable String markerGroupKey, long markerTimeMs, long toleranceMs) {
        if (markerBindings == null || markerBindings.isEmpty()) {
            return false;
        }
        long tolerance = Math.max(0L, toleranceMs);
        for (MarkerBinding binding : markerBindings) {
            if (binding == null) continue;
            // 组 key 必须完全匹配，时间差不超过容差
            boolean groupMatched = TextUtils.equals(markerGroupKey, binding.markerGroupKey);
            boolean timeMatched = Math.abs(markerTimeMs - binding.markerTimeMs) <= tolerance;
            if (groupMatched && timeMatched) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gson writes the value names, never the alternates.
     */
    @NonNull
    public String toJson2() {
        ensureClipId();
        return new Gson().toJson(this);
    }

    /**
     * Within this code, only markerGroupKey, markerTimeMs and markerOnly are read.
     */
    public static class MarkerBinding implements Serializable {
        @SerializedName(value = "markerGroupKey", alternate = "a")
        public String markerGroupKey;

        @SerializedName(value = "markerGroupName", alternate = "b")
        public String markerGroupName;

        @SerializedName(value = "markerDeviceId", alternate = "c")
        public String markerDeviceId;

        @SerializedName(value = "markerDeviceName", alternate = "d")
        public String markerDeviceName;

        @SerializedName(value = "markerTimeMs", alternate = "e")
        public long markerTimeMs;

        @SerializedName(value = "localMarkerTimeMs", alternate = "f")
        public long localMarkerTimeMs;

        @SerializedName(value = "markerIndex", alternate = "g")
        public int markerIndex;

        @SerializedName(value = "sharedClip", alternate = "h")
        public boolean sharedClip;
        @SerializedName(value = "markerOnly", alternate = "i")
        public boolean markerOnly;

        public MarkerBinding() {
        }

        /**
         * localMarkerTimeMs, sharedClip and markerOnly stay at 0, false and false.
         */
        public MarkerBinding(@Nullable String markerGroupKey,
                             @Nullable String markerGroupName,
                             @Nullable String markerDeviceId,
                             @Nullable String markerDeviceName,
                             long markerTimeMs,
                             int markerIndex) {
            this.markerGroupKey = markerGroupKey;
            this.markerGroupName = markerGroupName;
            this.markerDeviceId = markerDeviceId;
            this.markerDeviceName = markerDeviceName;
            this.markerTimeMs = markerTimeMs;
            this.markerIndex = markerIndex;
        }
    }
}
