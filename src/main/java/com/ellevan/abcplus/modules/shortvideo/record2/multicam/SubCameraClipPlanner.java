/*
 * Turns marker records into clip windows inside one recorded video. collectMarkers flattens a
 * per-device map into MarkerPoints, planClips sorts them by time, planFromMarker cuts a window for
 * each marker relative to the video start, and consecutive windows are merged when they overlap or
 * their markers lie close together. A ClipPlan gathers one MarkerBinding per marker, flags the
 * bindings as shared when it holds more than one, and converts itself into a SubCameraPreClipMeta.
 * Clamped arithmetic and overlap helpers round out the class.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.multicam;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class SubCameraClipPlanner {

    /**
     * 8000 ms default before a marker, kept in milliseconds, while the planning methods take their
     * lead-in in seconds.
     */
    public static final long DEFAULT_PRE_CLIP_MS = 8000L;

    public static final long DEFAULT_POST_CLIP_MS = 8000L;

    public static final long ONE_SECOND_MS = 1000L;

    @Nullable
    public static ClipPlan planClip(
            @NonNull String cameraKey,
            @NonNull RecordBean marker,
            long videoStartTimeMs,
            long videoDurationMs,
            int beforeSeconds,
            int afterSeconds,
            @Nullable String cameraId,
            @Nullable String cameraName
    ) {
        // The camera key doubles as the group key.
        return planClipWithGroup(cameraKey, cameraKey, marker, videoStartTimeMs, videoDurationMs, beforeSeconds, afterSeconds, cameraId, cameraName);
    }

    @Nullable
    public static ClipPlan planClipWithGroup(
            @NonNull String cameraKey,
            @Nullable String groupKey,
            @NonNull RecordBean marker,
            long videoStartTimeMs,
            long videoDurationMs,
            int beforeSeconds,
            int afterSeconds,
            @Nullable String cameraId,
            @Nullable String cameraName
    ) {
        // The single marker gets index 0; negative seconds are clamped to 0 before planning.
        MarkerPoint point = new MarkerPoint(cameraKey, groupKey, marker, 0);
        return planFromMarker(point, videoStartTimeMs, videoDurationMs, Math.max(0, beforeSeconds), Math.max(0, afterSeconds), cameraId, cameraName);
    }

    @NonNull
    public static ArrayList<ClipPlan> planClips(
            @Nullable LinkedHashMap<String, ArrayList<RecordBean>> deviceRecordMap,
            long videoStartTimeMs,
            long videoDurationMs,
            int beforeSeconds,
            int afterSeconds,
            long mergeWindowMs,
            @Nullable String cameraId,
            @Nullable String cameraName
    ) {
        ArrayList<MarkerPoint> markers = collectMarkers(deviceRecordMap);
        ArrayList<ClipPlan> result = new ArrayList<>();
        // No markers, a non-positive duration or a non-positive start gives an empty list.
        if (markers.isEmpty() || videoDurationMs <= 0 || videoStartTimeMs <= 0) {
            return result;
        }
        // Sorts by MarkerPoint.timeMs, which is updateTime when set and otherwise time;
        // Collections.sort is stable, so equal times keep their collection order.
        Collections.sort(markers, new Comparator<MarkerPoint>() {
            @Override
            public int compare(MarkerPoint left, MarkerPoint right) {
                return Long.compare(left.timeMs, right.timeMs);
            }
        });
        // Only the most recent plan is open for merging, which relies on the time order set above.
        ClipPlan active = null;
        long safeMerge = Math.max(0L, mergeWindowMs);
        int safeBefore = Math.max(0, beforeSeconds);
        int safeAfter = Math.max(0, afterSeconds);
        for (MarkerPoint marker : markers) {
            // Markers whose window falls outside the video or is shorter than 1 s are skipped.
            ClipPlan plan = planFromMarker(marker, videoStartTimeMs, videoDurationMs, safeBefore, safeAfter, cameraId, cameraName);
            if (plan == null) {
                continue;
            }
            if (active == null) {
                active = plan;
            } else if (active.canMerge(plan, safeMerge)) {
                active.mergeFrom(plan);
            } else {
                result.add(active);
                active = plan;
            }
        }
        if (active != null) {
            result.add(active);
        }
        // Runs after all merging, so a merged plan's bindings are all flagged shared.
        for (ClipPlan plan : result) {
            plan.updateSharedFlags();
        }
        return result;
    }

    @Nullable
    public static ClipPlan planFromMarker(
            @NonNull MarkerPoint marker,
            long videoStartTimeMs,
            long videoDurationMs,
            int beforeSeconds,
            int afterSeconds,
            @Nullable String cameraId,
            @Nullable String cameraName
    ) {
        RecordBean bean = marker.bean;
        // Auto clips take no lead-in and only the marker's own duration.
        int effectiveBefore = bean.isAutoClip() ? 0 : beforeSeconds;
        // The window is computed from bean.time, not the updateTime used for sorting, and the
        // offset is negative when the marker precedes the video. Example: video start 100000,
        // marker 130000, before 5, after 3, addDuration 2 gives desiredStart 25000 and end 25000 +
        // max(2000, 10000) = 35000; an auto clip gives start 30000 and end 32000.
        long desiredStart = bean.time - videoStartTimeMs - (long) effectiveBefore * 1000L;
        long startOffset = Math.max(0L, desiredStart);
        // At least one second; an addDuration of 0 or less counts as 1 s.
        long minDuration = Math.max(ONE_SECOND_MS, (long) Math.max(1, bean.getAddDuration()) * ONE_SECOND_MS);
        long endOffset;
        if (bean.isAutoClip()) {
            endOffset = desiredStart + minDuration;
        } else {
            endOffset = desiredStart + Math.max(minDuration,
                    ((long) effectiveBefore + afterSeconds + bean.getAddDuration()) * ONE_SECOND_MS);
        }
        // The end is clamped into [0, duration]. A window left shorter than 1 s, such as an auto
        // clip with desiredStart -3000 that ends at -1000 and so clamps to 0, returns null.
        endOffset = Math.min(videoDurationMs, Math.max(0L, endOffset));
        if (endOffset - startOffset < ONE_SECOND_MS) {
            return null;
        }
        ClipPlan plan = new ClipPlan();
        plan.cameraId = cameraId;
        plan.cameraName = cameraName;
        plan.videoStartTimeMs = videoStartTimeMs;
        plan.videoDurationMs = videoDurationMs;
        plan.startOffsetMs = startOffset;
        plan.endOffsetMs = endOffset;
        // The offsets are relative to the video; these are the same bounds as absolute times.
        plan.startTimeMs = videoStartTimeMs + startOffset;
        plan.endTimeMs = videoStartTimeMs + endOffset;
        plan.addBinding(marker);
        return plan;
    }

    /**
     * Rounds a positive gap up to whole seconds: 2500 ms gives 3 and 2000 ms gives 2. A negative
     * start counts as 0, and no gap gives 0.
     */
    public static long ceilSeconds(long endMs, long startMs) {
        long delta = subtractClamped(endMs, startMs);
        if (delta <= 0) {
            return 0;
        }
        return delta / ONE_SECOND_MS + (delta % ONE_SECOND_MS == 0 ? 0 : 1);
    }

    /**
     * Negative inputs count as 0, the sum saturates at Long.MAX_VALUE instead of overflowing, and
     * the result is at least floor; addClamped(0, 5, -3) is 5.
     */
    public static long addClamped(long floor, long base, long addend) {
        long safeBase = Math.max(0L, base);
        long safeAddend = Math.max(0L, addend);
        return Math.max(floor, safeBase <= Long.MAX_VALUE - safeAddend ? safeBase + safeAddend : Long.MAX_VALUE);
    }

    /**
     * Only startMs is floored at 0; the result is never negative.
     */
    public static long subtractClamped(long endMs, long startMs) {
        return Math.max(0L, endMs - Math.max(0L, startMs));
    }

    @NonNull
    public static ArrayList<MarkerPoint> collectMarkers(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> deviceRecordMap) {
        // Index numbers the kept markers across all devices in map order; skipped entries do not
        // use up an index.
        ArrayList<MarkerPoint> points = new ArrayList<>();
        if (deviceRecordMap == null || deviceRecordMap.isEmpty()) {
            return points;
        }
        int index = 0;
        for (Map.Entry<String, ArrayList<RecordBean>> entry : deviceRecordMap.entrySet()) {
            // Entries with an empty key or a null list are skipped, as are null beans and beans
            // with a non-positive time.
            if (entry == null || TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            for (RecordBean bean : entry.getValue()) {
                if (bean == null || bean.time <= 0) {
                    continue;
                }
                // The device key serves as both key and group.
                points.add(new MarkerPoint(entry.getKey(), entry.getKey(), bean, index++));
            }
        }
        return points;
    }

    // True when [startA, endA] covers [startB, endB], each edge widened by the tolerance.
    public static boolean overlaps(long startA, long endA, long startB, long endB, long toleranceMs) {
        // A non-positive start, an empty or reversed A, or a reversed B gives false. Example: A
        // [1000, 5000], B [1500, 5200], tolerance 300 gives 1000 <= 1800 and 5300 >= 5200, so
        // true.
        if (startA <= 0 || endA <= startA || startB <= 0 || endB < startB) {
            return false;
        }
        long tolerance = Math.max(0L, toleranceMs);
        return startA <= startB + tolerance && endA + tolerance >= endB;
    }

    /**
     * A mutable window: the offset fields are relative to videoStartTimeMs, the time fields are
     * absolute, and bindings grow as plans merge.
     */
    public static final class ClipPlan {

        public String cameraId;

        public String cameraName;

        public long videoStartTimeMs;

        public long videoDurationMs;

        public long startOffsetMs;

        public long endOffsetMs;

        public long startTimeMs;

        public long endTimeMs;

        public final ArrayList<SubCameraPreClipMeta.MarkerBinding> bindings = new ArrayList<>();

        public void addBinding(@NonNull MarkerPoint marker) {
            // Stores the group key, the group name, the device mac, the group name again, the sort
            // time and the index. localMarkerTimeMs keeps the raw bean.time, which differs from
            // markerTimeMs when updateTime is set.
            SubCameraPreClipMeta.MarkerBinding binding = new SubCameraPreClipMeta.MarkerBinding(
                    marker.key,
                    marker.groupName,
                    marker.bean.mac,
                    marker.groupName,
                    marker.timeMs,
                    marker.index
            );
            binding.localMarkerTimeMs = marker.bean.time;
            binding.markerOnly = marker.bean.isMarkerOnly();
            bindings.add(binding);
        }

        /**
         * Plans for different cameras never merge. Because the plans are sorted, a start at or
         * before this end means they overlap or touch; otherwise the markers must lie within the
         * window. Example: this ends at 20000, the other starts at 22000, the markers are 15000
         * and 18000, and a window of 5000 allows the merge, since the gap is 3000.
         */
        public boolean canMerge(@Nullable ClipPlan other, long mergeWindowMs) {
            if (other == null) {
                return false;
            }
            if (!Objects.equals(cameraId, other.cameraId)) {
                return false;
            }
            if (other.startOffsetMs <= endOffsetMs) {
                return true;
            }
            long thisMarkerTime = latestMarkerTime();
            long otherMarkerTime = other.earliestMarkerTime();
            return thisMarkerTime > 0L
                    && otherMarkerTime > 0L
                    && Math.abs(otherMarkerTime - thisMarkerTime) <= Math.max(0L, mergeWindowMs);
        }

        /**
         * Ignores non-positive times and returns 0 when no binding has one.
         */
        public long earliestMarkerTime() {
            long earliest = Long.MAX_VALUE;
            for (SubCameraPreClipMeta.MarkerBinding binding : bindings) {
                if (binding == null || binding.markerTimeMs <= 0) {
                    continue;
                }
                earliest = Math.min(earliest, binding.markerTimeMs);
            }
            return earliest == Long.MAX_VALUE ? 0L : earliest;
        }

        /**
         * Returns 0 when there are no bindings.
         */
        public long latestMarkerTime() {
            long latest = 0L;
            for (SubCameraPreClipMeta.MarkerBinding binding : bindings) {
                if (binding == null) {
                    continue;
                }
                latest = Math.max(latest, binding.markerTimeMs);
            }
            return latest;
        }

        /**
         * Takes the union of both spans, gaps included, and appends the other's bindings after
         * this plan's own.
         */
        public void mergeFrom(@NonNull ClipPlan other) {
            startOffsetMs = Math.min(startOffsetMs, other.startOffsetMs);
            endOffsetMs = Math.max(endOffsetMs, other.endOffsetMs);
            startTimeMs = Math.min(startTimeMs, other.startTimeMs);
            endTimeMs = Math.max(endTimeMs, other.endTimeMs);
            bindings.addAll(other.bindings);
        }

        @NonNull
        public SubCameraPreClipMeta toMeta() {
            // Refreshes the flags first so the meta matches the current binding count; the meta
            // gets a new list holding the same binding objects.
            updateSharedFlags();
            SubCameraPreClipMeta meta = new SubCameraPreClipMeta();
            meta.cameraId = cameraId;
            meta.cameraName = cameraName;
            meta.sourceRecordStartTimeMs = videoStartTimeMs;
            meta.sourceVideoDurationMs = videoDurationMs;
            meta.clipStartOffsetMs = startOffsetMs;
            meta.clipEndOffsetMs = endOffsetMs;
            meta.clipAbsoluteStartTimeMs = startTimeMs;
            meta.clipAbsoluteEndTimeMs = endTimeMs;
            meta.markerBindings = new ArrayList<>(bindings);
            meta.ensureClipId();
            return meta;
        }

        public void updateSharedFlags() {
            // A plan with exactly one binding resets its flag to false, so calling this again
            // after merging stays correct.
            boolean shared = bindings.size() > 1;
            for (SubCameraPreClipMeta.MarkerBinding binding : bindings) {
                if (binding != null) {
                    binding.sharedClip = shared;
                }
            }
        }
    }

    /**
     * One marker plus the device key, group and sort time used when planning clips.
     */
    public static final class MarkerPoint {

        public final String key;

        public final String groupName;

        public final RecordBean bean;

        public final long timeMs;

        public final int index;

        public MarkerPoint(@NonNull String key, @Nullable String groupKey, @NonNull RecordBean bean, int index) {
            this.key = key;
            // Holds groupKey when it is non-empty and otherwise the device key.
            this.groupName = !TextUtils.isEmpty(groupKey) ? groupKey : key;
            this.bean = bean;
            // Prefers updateTime when positive, so an updated marker sorts and binds by its update
            // time.
            this.timeMs = bean.updateTime > 0L ? bean.updateTime : bean.time;
            this.index = index;
        }
    }
}
