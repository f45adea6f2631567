/*
 * Records ball positions per recording session as JSON under the app's files directory and turns a
 * time window of them into a camera route. saveSamples reads whatever the session file holds,
 * merges in the new samples, sorts and deduplicates them by timestamp and writes the result
 * through a temp file. Readers find the file by exact session time or by the nearest one within 3
 * s, then cut out the requested window. The path builders pass that window through smoothSamples,
 * planCameraPath and padSampleEdges, then encode each point as progress, x, y and zoom.
 * buildRenderPath and the append helpers form a second, denser route builder that uses the same
 * thresholds; the outer class keeps no state and all its methods are static.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores per-session ball positions and turns them into camera route data.
 */
public final class BasketballBallTrackStore {

    public static final String TAG = "BasketballBallTrackStore";
    public static final String DIR_NAME = "basketball_ball_tracks";
    public static final String FILE_PREFIX = "track_";
    public static final String FILE_SUFFIX = ".json";

    /**
     * Target spacing for the planner's point cap on clips over a minute: sampleCountFor divides
     * the clip length by it, so 90_000 ms gives 120 points.
     */
    public static final long SAMPLE_INTERVAL_MS = 750L;
    public static final long MIN_SEGMENT_MS = 1100L;
    /**
     * Cooldown after the first point and after each planned move before planCameraPath considers
     * another move; the final sample is also appended only if it lies more than this past the last
     * planned point.
     */
    public static final long SEGMENT_GAP_MS = 700L;
    /**
     * Lower bound for the split threshold in getTimeRangesWithPadding, so a caller passing a
     * smaller rangePadMs still splits only on gaps over 500 ms.
     */
    public static final long MIN_RANGE_GAP_MS = 500L;
    public static final long EDGE_MARGIN_MS = 120L;
    public static final long MIN_MOVE_SPACING_MS = 120L;
    /**
     * copyWindowSamples pulls the nearest sample just outside the window onto the window edge when
     * it lies at most this far outside.
     */
    public static final long EDGE_TOLERANCE_MS = 350L;
    /**
     * Largest difference between the requested session time and a file's session time that
     * findTrackFile accepts as a substitute when the exact file is absent.
     */
    public static final long NEARBY_FILE_MAX_DIFF_MS = 3000L;

    /**
     * The gap constants and step thresholds below drive the keep rules in buildRenderPath and
     * dropRedundantSamples; distances are in the normalized 0..1 frame coordinates.
     */
    public static final long MIN_GAP_MS = 650L;
    public static final long LONG_GAP_MS = 2_000L;
    public static final long FAST_GAP_MS = 360L;
    /**
     * Bounds for a planned camera move's duration in planCameraPath; MIN_TRANSITION_MS is also how
     * far ahead interpolateSample looks for the move's target.
     */
    public static final long MIN_TRANSITION_MS = 1100L;
    public static final long MAX_TRANSITION_MS = 2200L;
    /**
     * isFastMove needs a distance of at least FAST_SPEED_THRESHOLD, and then either this speed in
     * units per second or a large step within 1200 ms.
     */
    public static final float MIN_FAST_SPEED = 0.25f;
    public static final float FAST_SPEED_THRESHOLD = 0.15f;
    public static final float STILL_DISTANCE = 0.05f;
    public static final float MOVE_STEP_THRESHOLD = 0.11f;
    public static final float SLOW_STEP_THRESHOLD = 0.065f;
    public static final float FAST_STEP_THRESHOLD = 0.22f;

    /**
     * Largest backward time shift that appendSample applies to a kept point; flagged or near-hand
     * points get exactly this shift when there is room.
     */
    public static final long SMOOTH_LEAD_MS = 420L;
    /**
     * Caps the lead in appendSample's fast-move point, appendLargeStepSample and appendEdgeSample;
     * MAX_RAMP_MS plays the same role in appendFastMoveSample.
     */
    public static final long MAX_LEAD_MS = 760L;
    public static final long MAX_RAMP_MS = 1000L;
    /**
     * Every Sample's zoom is clamped to MIN_ZOOM..MAX_ZOOM; the default of 1.0 lies inside and
     * survives unchanged, while placeholders use DEFAULT_ZOOM.
     */
    public static final float MIN_ZOOM = 0.40f;
    public static final float MAX_ZOOM = 1.08f;
    public static final float DEFAULT_ZOOM = 0.42f;
    /**
     * A zoom counts as custom when it differs from 1.0 by at least this, so the planner's 0.90
     * does and 0.98 would not.
     */
    public static final float ZOOM_CHANGE_EPSILON = 0.03f;
    /**
     * Distance the camera target must move before planCameraPath plans a move; the LOW value
     * applies to flagged samples and to samples near the hand.
     */
    public static final float CAMERA_MOVE_THRESHOLD = 0.18f;
    public static final float CAMERA_MOVE_THRESHOLD_LOW = 0.13f;
    /**
     * A move is confirmed when later samples stay at least requiredStep times this away from the
     * camera, e.g. 0.18 * 0.72 = 0.1296.
     */
    public static final float MOVE_CONFIRM_RATIO = 0.72f;
    /**
     * Ball-to-hand distance within which isNearHand holds and applyHandCorrection blends the ball
     * toward the hand.
     */
    public static final float HAND_NEAR_DISTANCE = 0.18f;
    /**
     * Camera speed used to size a move: a step of 0.27 gives 0.27 * 1000 / 0.18 = 1500 ms, which
     * is then clamped to the transition bounds.
     */
    public static final float TRANSITION_DISTANCE_PER_SECOND = 0.18f;

    /**
     * Bounds and defaults for sampleCountFor and planCameraLimit: every limit is clamped to
     * 48..1800, and clips up to SHORT_SESSION_MS get SHORT_SAMPLE_COUNT.
     */
    public static final int MIN_SAMPLE_COUNT = 48;
    public static final int MAX_SAMPLE_COUNT = 1_800;
    public static final int SHORT_SAMPLE_COUNT = 120;
    public static final long SHORT_SESSION_MS = 60_000L;

    /**
     * padSampleEdges adds edge placeholders only when the route starts or ends at least
     * EDGE_PAD_MIN_MS from the window edge; EDGE_PAD_MAX_MS is how far from the route's end point
     * the inner placeholder sits.
     */
    public static final long EDGE_PAD_MIN_MS = 1200L;
    public static final long EDGE_PAD_MAX_MS = 800L;
    /**
     * Defaults for getTimeRanges: gaps over DEFAULT_RANGE_PAD_MS split ranges, and each range is
     * widened by DEFAULT_RANGE_GAP_MS on both sides.
     */
    public static final long DEFAULT_RANGE_PAD_MS = 4000L;
    public static final long DEFAULT_RANGE_GAP_MS = 1200L;

    /**
     * Immutable ball observation: x, y and size are clamped to 0..1 and zoom to
     * MIN_ZOOM..MAX_ZOOM, while confidence, width and height are stored as given. Changed copies
     * come from the with methods.
     */
    public static final class Sample {
        public final long timeMs;
        public final float x;
        public final float y;
        public final float size;
        public final float confidence;
        public final int width;
        public final int height;
        public final float handX;
        public final float handY;
        public final boolean isSegmentEnd;
        public final boolean isMoveEnd;
        public final float zoom;

        public Sample(long timeMs, float x, float y, float size, float confidence, int width, int height) {
            // No hand, no flags and zoom 1.0, which saveSamples omits from JSON and
            // readSamplesFile restores as the default.
            this(timeMs, x, y, size, confidence, width, height, -1f, -1f, false, false, 1.0f);
        }

        public Sample(
                long timeMs,
                float x,
                float y,
                float size,
                float confidence,
                int width,
                int height,
                float handX,
                float handY,
                boolean isSegmentEnd,
                boolean isMoveEnd
        ) {
            this(timeMs, x, y, size, confidence, width, height, handX, handY, isSegmentEnd, isMoveEnd, 1.0f);
        }

        public Sample(
                long timeMs,
                float x,
                float y,
                float size,
                float confidence,
                int width,
                int height,
                float handX,
                float handY,
                boolean isSegmentEnd,
                boolean isMoveEnd,
                float zoom
        ) {
            this.timeMs = timeMs;
            // Clamping here lets every later consumer treat x, y and size as already in 0..1; a
            // NaN input stays NaN because Math.min and Math.max return it.
            this.x = clampUnit(x);
            this.y = clampUnit(y);
            this.size = clampUnit(size);
            this.confidence = confidence;
            this.width = width;
            this.height = height;
            // Hand coordinates outside [0, 1] mean "no hand".
            this.handX = handX >= 0f && handX <= 1f ? handX : -1f;
            this.handY = handY >= 0f && handY <= 1f ? handY : -1f;
            this.isSegmentEnd = isSegmentEnd;
            this.isMoveEnd = isMoveEnd;
            // A requested zoom of 0.2 is stored as 0.40, and 1.5 is stored as 1.08.
            this.zoom = clampToRange(zoom, MIN_ZOOM, MAX_ZOOM);
        }

        /**
         * Goes through the full constructor, so values are clamped again; since they were already
         * in range they come back unchanged.
         */
        @NonNull
        public Sample withTimeMs(long newTimeMs) {
            return new Sample(
                    newTimeMs,
                    x,
                    y,
                    size,
                    confidence,
                    width,
                    height,
                    handX,
                    handY,
                    isSegmentEnd,
                    isMoveEnd,
                    zoom
            );
        }

        @NonNull
        public Sample withZoom(float newZoom) {
            return new Sample(
                    timeMs,
                    x,
                    y,
                    size,
                    confidence,
                    width,
                    height,
                    handX,
                    handY,
                    isSegmentEnd,
                    isMoveEnd,
                    newZoom
            );
        }

        /**
         * The constructor maps any out-of-range coordinate to -1, so a non-negative check on both
         * is enough to know a hand was recorded.
         */
        public boolean hasHand() {
            return handX >= 0f && handY >= 0f;
        }
    }

    /**
     * Millisecond span relative to the clip source, as produced by getTimeRangesWithPadding; the
     * constructor does not check that start precedes end.
     */
    public static final class TimeRange {
        public final long startMs;
        public final long endMs;

        public TimeRange(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    /**
     * Snapshot of one lookup made by queryTrackDebug. reason is one of context_null, invalid_args,
     * track_file_missing, track_empty, segment_range_empty or ok, and trackFile is empty unless a
     * file was found.
     */
    public static final class TrackQueryDebug {
        public final String reason;
        public final long trackSession;
        public final long sourceStart;
        public final long clipStartMs;
        public final long clipEndMs;
        public final long queryStart;
        public final long queryEnd;
        public final int totalSamples;
        public final int segmentSamples;
        @NonNull
        public final String trackFile;

        public TrackQueryDebug(
                @NonNull String reason,
                long trackSession,
                long sourceStart,
                long clipStartMs,
                long clipEndMs,
                long queryStart,
                long queryEnd,
                int totalSamples,
                int segmentSamples,
                @NonNull String trackFile
        ) {
            this.reason = reason;
            this.trackSession = trackSession;
            this.sourceStart = sourceStart;
            this.clipStartMs = clipStartMs;
            this.clipEndMs = clipEndMs;
            this.queryStart = queryStart;
            this.queryEnd = queryEnd;
            this.totalSamples = totalSamples;
            this.segmentSamples = segmentSamples;
            this.trackFile = trackFile;
        }

        /**
         * Single-line key=value form for logging.
         */
        @NonNull
        public String describe() {
            return "reason=" + reason
                    + ", trackSession=" + trackSession
                    + ", sourceStart=" + sourceStart
                    + ", clipStartMs=" + clipStartMs
                    + ", clipEndMs=" + clipEndMs
                    + ", queryStart=" + queryStart
                    + ", queryEnd=" + queryEnd
                    + ", totalSamples=" + totalSamples
                    + ", segmentSamples=" + segmentSamples
                    + ", trackFile=" + trackFile;
        }
    }

    /**
     * Read-merge-write. The existing samples are loaded through findTrackFile, so when the exact
     * file is missing they may come from a nearby session's file, but the result is always written
     * under this session's own file name. Nothing happens for a non-positive session time or an
     * empty list.
     */
    public static void saveSamples(
            @NonNull Context context,
            long trackSessionStartTime,
            @NonNull List<Sample> samples
    ) {
        if (trackSessionStartTime <= 0L) {
            return;
        }
        if (samples.isEmpty()) {
            return;
        }
        File target = getTrackFile(context, trackSessionStartTime);
        File targetDir = target.getParentFile();
        // If the directory cannot be created the save ends silently; an existing directory is used
        // as is.
        if (targetDir != null && !targetDir.exists() && !targetDir.mkdirs()) {
            return;
        }
        // The temp file sits beside the target so the rename below stays within one directory.
        File temp = new File(targetDir, target.getName() + ".tmp");
        try {
            ArrayList<Sample> current = loadSessionSamples(context, trackSessionStartTime);
            current.addAll(samples);
            // New samples are appended after the stored ones, so on equal timestamps
            // sortAndDeduplicate keeps the new one.
            ArrayList<Sample> merged = sortAndDeduplicate(current);

            JSONArray arr = new JSONArray();
            for (Sample sample : merged) {
                if (sample == null || sample.timeMs <= 0L) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("t", sample.timeMs);
                item.put("x", clampNormalized(sample.x));
                item.put("y", clampNormalized(sample.y));
                item.put("s", clampNormalized(sample.size));
                item.put("c", sample.confidence);
                item.put("w", sample.width);
                item.put("h", sample.height);
                // Optional keys are written only when set; readSamplesFile's defaults (-1 for
                // hand, false for flags, 1 for zoom) restore the omitted values.
                if (sample.hasHand()) {
                    item.put("hx", sample.handX);
                    item.put("hy", sample.handY);
                }
                if (sample.isSegmentEnd) {
                    item.put("se", true);
                }
                if (sample.isMoveEnd) {
                    item.put("me", true);
                }
                if (sample.zoom != 1f) {
                    item.put("z", sample.zoom);
                }
                arr.put(item);
            }
            // If every sample was filtered out, the existing file is left untouched.
            if (arr.length() == 0) {
                return;
            }

            JSONObject root = new JSONObject();
            root.put("sessionStartTime", trackSessionStartTime);
            // createdAt is the wall-clock write time and is not read back by readSamplesFile.
            root.put("createdAt", System.currentTimeMillis());
            root.put("samples", arr);
            try (FileOutputStream fos = new FileOutputStream(temp, false)) {
                fos.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }

            // When the rename works it replaces the file in one step; otherwise the bytes are
            // copied over the target and the temp file is removed.
            if (temp.renameTo(target)) {
                return;
            }
            try (FileInputStream in = new FileInputStream(temp);
                 FileOutputStream out = new FileOutputStream(target, false)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            temp.delete();
        } catch (Exception exception) {
            Log.w(TAG, "save ball track failed: " + target.getAbsolutePath(), exception);
            temp.delete();
        }
    }

    /**
     * Uses one session both to pick the file and as the time base of the window.
     */
    @NonNull
    public static ArrayList<Sample> loadSamplesInWindow(
            @Nullable Context context,
            long trackSessionStartTime,
            long sourceStartMs,
            long clipDurationMs
    ) {
        return collectSamplesInWindow(
                context,
                trackSessionStartTime,
                trackSessionStartTime,
                sourceStartMs,
                clipDurationMs
        );
    }

    /**
     * Primary chooses which file is read and secondary is the absolute time base, giving the
     * window secondary + sourceStartMs .. secondary + clipDurationMs, so clipDurationMs acts as an
     * end offset rather than a length. Example: secondary 1_000_000, sourceStartMs 2000 and
     * clipDurationMs 8000 select 1_002_000..1_008_000.
     */
    @NonNull
    public static ArrayList<Sample> collectSamplesInWindow(
            @Nullable Context context,
            long primarySessionStartTime,
            long secondarySessionStartTime,
            long sourceStartMs,
            long clipDurationMs
    ) {
        ArrayList<Sample> windowSamples = new ArrayList<>();
        // Returns an empty list for a null context, for non-positive session times, or for an end
        // offset not beyond the start offset.
        if (context == null || primarySessionStartTime <= 0L || secondarySessionStartTime <= 0L
                || clipDurationMs <= sourceStartMs) {
            return windowSamples;
        }

        ArrayList<Sample> sourceSamples = loadSessionSamples(context, primarySessionStartTime);
        long startTime = sourceStartMs + secondarySessionStartTime;
        long endTime = clipDurationMs + secondarySessionStartTime;
        copyWindowSamples(windowSamples, sourceSamples, startTime, endTime);

        // The secondary session's file is tried, over the same absolute window, only when the
        // primary file yields nothing in the window.
        if (windowSamples.isEmpty() && secondarySessionStartTime != primarySessionStartTime) {
            ArrayList<Sample> fallbackSamples = loadSessionSamples(context, secondarySessionStartTime);
            copyWindowSamples(windowSamples, fallbackSamples, startTime, endTime);
        }

        return windowSamples;
    }

    /**
     * Wraps getTimeRangesWithPadding with one session as both file and time base, and with the
     * default split and widening values.
     */
    @NonNull
    public static ArrayList<TimeRange> getTimeRanges(
            @Nullable Context context,
            long trackSessionStartTime,
            long sourceStartMs,
            long clipDurationMs
    ) {
        return getTimeRangesWithPadding(
                context,
                trackSessionStartTime,
                trackSessionStartTime,
                sourceStartMs,
                clipDurationMs,
                DEFAULT_RANGE_PAD_MS,
                DEFAULT_RANGE_GAP_MS
        );
    }

    /**
     * Groups the window's samples into ranges. A gap between consecutive samples above rangePadMs
     * (at least 500 ms) starts a new range, and each range is widened by rangeGapMs on both sides
     * within the window, then shifted back to offsets from the clip source. Example with defaults,
     * sourceStartMs 0, clipDurationMs 20000 and samples at +1000, +2000 and +9000: the 7000 ms gap
     * splits them into 0..3200 and 7800..10200.
     */
    @NonNull
    public static ArrayList<TimeRange> getTimeRangesWithPadding(
            @Nullable Context context,
            long primarySessionStartTime,
            long secondarySessionStartTime,
            long sourceStartMs,
            long clipDurationMs,
            long rangePadMs,
            long rangeGapMs
    ) {
        ArrayList<TimeRange> ranges = new ArrayList<>();
        if (clipDurationMs <= sourceStartMs) {
            return ranges;
        }
        ArrayList<Sample> samples = collectSamplesInWindow(
                context,
                primarySessionStartTime,
                secondarySessionStartTime,
                sourceStartMs,
                clipDurationMs
        );
        if (samples.isEmpty()) {
            return ranges;
        }

        // collectSamplesInWindow already rejected non-positive session times, so the max with zero
        // leaves the base unchanged whenever samples reach this line.
        long startTime = Math.max(0L, secondarySessionStartTime) + sourceStartMs;
        long endTime = Math.max(0L, secondarySessionStartTime) + clipDurationMs;
        long padMs = Math.max(MIN_RANGE_GAP_MS, rangePadMs);
        // A negative widening is treated as none.
        long gapMs = Math.max(0L, rangeGapMs);

        long rangeStart = -1L;
        long lastKept = -1L;
        for (Sample sample : samples) {
            if (sample == null) {
                continue;
            }
            // Clamping keeps edge samples placed by copyWindowSamples, and any stray times, inside
            // the window.
            long current = clampLong(sample.timeMs, startTime, endTime);
            if (rangeStart < 0L) {
                rangeStart = current;
                lastKept = rangeStart;
                continue;
            }
            // Only the gap from the last kept sample matters, so a steady stream of samples forms
            // one range however long it lasts.
            if (current - lastKept > padMs) {
                addTimeRange(
                        ranges,
                        Math.max(startTime, rangeStart - gapMs) - startTime + sourceStartMs,
                        Math.min(endTime, lastKept + gapMs) - startTime + sourceStartMs
                );
                rangeStart = current;
            }
            lastKept = current;
        }
        // Closes the range still open after the loop; addTimeRange merges it into the previous one
        // when they nearly touch.
        if (rangeStart >= 0L && lastKept >= rangeStart) {
            addTimeRange(
                    ranges,
                    Math.max(startTime, rangeStart - gapMs) - startTime + sourceStartMs,
                    Math.min(endTime, lastKept + gapMs) - startTime + sourceStartMs
            );
        }
        return ranges;
    }

    /**
     * Loads and then discards the window's samples, so the check costs a full file read and parse.
     */
    public static boolean hasSamples(
            @Nullable Context context,
            long trackSessionStartTime,
            long sourceStartMs,
            long clipDurationMs
    ) {
        return !loadSamplesInWindow(
                context,
                trackSessionStartTime,
                sourceStartMs,
                clipDurationMs
        ).isEmpty();
    }

    public static boolean hasSamplesInWindow(
            @Nullable Context context,
            long primarySessionStartTime,
            long secondarySessionStartTime,
            long sourceStartMs,
            long clipDurationMs
    ) {
        return !collectSamplesInWindow(
                context,
                primarySessionStartTime,
                secondarySessionStartTime,
                sourceStartMs,
                clipDurationMs
        ).isEmpty();
    }

    /**
     * Unlike the path builders, this uses sourceStartMs as the absolute time base and the clip
     * bounds as offsets from it: queryStart = max(0, sourceStartMs) + clipStartMs. The debug
     * record reports which step ended the lookup.
     */
    @NonNull
    public static TrackQueryDebug queryTrackDebug(
            @Nullable Context context,
            long trackSessionStartTime,
            long sourceStartMs,
            long clipStartMs,
            long clipEndMs
    ) {
        long queryStart = Math.max(0L, sourceStartMs) + clipStartMs;
        long queryEnd = Math.max(0L, sourceStartMs) + clipEndMs;
        if (context == null) {
            return new TrackQueryDebug(
                    "context_null",
                    trackSessionStartTime,
                    sourceStartMs,
                    clipStartMs,
                    clipEndMs,
                    queryStart,
                    queryEnd,
                    0,
                    0,
                    ""
            );
        }
        // Checked after the null-context case, so a null context reports context_null even when
        // the other arguments are also invalid.
        if (trackSessionStartTime <= 0L || sourceStartMs <= 0L || clipEndMs <= clipStartMs) {
            return new TrackQueryDebug(
                    "invalid_args",
                    trackSessionStartTime,
                    sourceStartMs,
                    clipStartMs,
                    clipEndMs,
                    queryStart,
                    queryEnd,
                    0,
                    0,
                    ""
            );
        }

        File primaryFile = findTrackFile(context, trackSessionStartTime);
        if (primaryFile == null) {
            return new TrackQueryDebug(
                    "track_file_missing",
                    trackSessionStartTime,
                    sourceStartMs,
                    clipStartMs,
                    clipEndMs,
                    queryStart,
                    queryEnd,
                    0,
                    0,
                    ""
            );
        }
        ArrayList<Sample> sourceSamples = readSamplesFile(primaryFile);
        ArrayList<Sample> windowSamples = new ArrayList<>();
        copyWindowSamples(windowSamples, sourceSamples, queryStart, queryEnd);
        int totalSamples = sourceSamples.size();
        String trackFile = primaryFile.getName();

        // When the primary file has nothing in range, sourceStartMs is also tried as a session
        // time, and a different file found for it is searched over the same window.
        if (windowSamples.isEmpty() && sourceStartMs != trackSessionStartTime) {
            File sourceFile = findTrackFile(context, sourceStartMs);
            if (sourceFile != null && !sourceFile.equals(primaryFile)) {
                ArrayList<Sample> sourceFileSamples = readSamplesFile(sourceFile);
                // totalSamples reports the larger of the two files' sample counts, while trackFile
                // still names the primary file.
                totalSamples = Math.max(totalSamples, sourceFileSamples.size());
                copyWindowSamples(windowSamples, sourceFileSamples, queryStart, queryEnd);
            }
        }

        // Reason order: any sample in the window means ok; otherwise no samples at all means
        // track_empty, and samples that all fall outside the window mean segment_range_empty.
        String reason;
        if (!windowSamples.isEmpty()) {
            reason = "ok";
        } else if (totalSamples <= 0) {
            reason = "track_empty";
        } else {
            reason = "segment_range_empty";
        }
        return new TrackQueryDebug(
                reason,
                trackSessionStartTime,
                sourceStartMs,
                clipStartMs,
                clipEndMs,
                queryStart,
                queryEnd,
                totalSamples,
                windowSamples.size(),
                trackFile
        );
    }

    /**
     * clipDurationMs is the end offset, so the clip length is clipDurationMs - sourceStartMs, and
     * each point's progress is its time from the window start divided by that length, clamped to
     * 0..1. Example: a length of 6000 and a point 1500 ms in give progress 0.2500, encoded like
     * 0.2500,0.4300,0.6100,0.9000, with points joined by ';'. An empty string means no route.
     */
    @NonNull
    public static String buildSessionPath(
            @Nullable Context context,
            long trackSessionStartTime,
            long sourceStartMs,
            long clipDurationMs
    ) {
        long clipDurationSource = clipDurationMs - sourceStartMs;
        if (clipDurationSource <= 0L) {
            return "";
        }

        ArrayList<Sample> samples = loadSamplesInWindow(context, trackSessionStartTime, sourceStartMs, clipDurationMs);
        if (samples.isEmpty()) {
            return "";
        }

        long startTime = trackSessionStartTime + sourceStartMs;
        long endTime = trackSessionStartTime + clipDurationMs;
        // The plan is made from the window's samples first, and the centred placeholders are added
        // around it afterwards, so the planner never filters them.
        List<Sample> route = smoothSamples(samples, clipDurationSource);
        List<Sample> path = padSampleEdges(route, startTime, endTime);
        if (path.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            Sample sample = path.get(i);
            double progress = clampDouble(
                    (double) (sample.timeMs - startTime) / clipDurationSource,
                    0.0,
                    1.0
            );

            if (builder.length() > 0) {
                builder.append(';');
            }
            // Locale.US fixes the decimal point, so the comma and semicolon separators stay
            // unambiguous whatever the device locale.
            builder.append(String.format(
                    Locale.US,
                    "%.4f,%.4f,%.4f,%.4f",
                    progress,
                    clampFloat(sample.x, 0f, 1f),
                    clampFloat(sample.y, 0f, 1f),
                    clampFloat(sample.zoom, MIN_ZOOM, MAX_ZOOM)
            ));
        }
        // Logs raw, planned and padded counts and motion statistics under a separate tag.
        Log.i("FollowBallTrace", buildTraceLog("same_session", samples, route, path, clipDurationSource));
        return builder.toString();
    }

    /**
     * Same encoding as buildSessionPath, but samples come from trackSessionStartTime's file
     * (falling back to canvasBaseTime's) and times are measured from canvasBaseTime.
     */
    @NonNull
    public static String buildCrossSessionPath(
            @Nullable Context context,
            long trackSessionStartTime,
            long canvasBaseTime,
            long sourceStartMs,
            long clipDurationMs
    ) {
        long clipDurationSource = clipDurationMs - sourceStartMs;
        if (clipDurationSource <= 0L) {
            return "";
        }

        ArrayList<Sample> samples = collectSamplesInWindow(
                context,
                trackSessionStartTime,
                canvasBaseTime,
                sourceStartMs,
                clipDurationMs
        );
        if (samples.isEmpty()) {
            return "";
        }

        // canvasBaseTime is positive here because collectSamplesInWindow returns nothing
        // otherwise.
        long startTime = Math.max(0L, canvasBaseTime) + sourceStartMs;
        long endTime = Math.max(0L, canvasBaseTime) + clipDurationMs;
        List<Sample> route = smoothSamples(samples, clipDurationSource);
        List<Sample> path = padSampleEdges(route, startTime, endTime);
        if (path.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            Sample sample = path.get(i);
            double progress = clampDouble(
                    (double) (sample.timeMs - startTime) / clipDurationSource,
                    0.0,
                    1.0
            );

            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(String.format(
                    Locale.US,
                    "%.4f,%.4f,%.4f,%.4f",
                    progress,
                    clampFloat(sample.x, 0f, 1f),
                    clampFloat(sample.y, 0f, 1f),
                    clampFloat(sample.zoom, MIN_ZOOM, MAX_ZOOM)
            ));
        }
        Log.i("FollowBallTrace",
                buildTraceLog("cross_session sourceStart=" + canvasBaseTime, samples, route, path, clipDurationSource));
        return builder.toString();
    }

    /**
     * A single sample is returned together with a copy 1 ms later and is not planned. Two or more
     * samples are averaged and handed to planCameraPath with a cap taken from clipDurationMs.
     */
    @NonNull
    public static List<Sample> smoothSamples(@NonNull List<Sample> rawSamples, long clipDurationMs) {
        if (rawSamples.isEmpty()) {
            return Collections.emptyList();
        }
        if (rawSamples.size() == 1) {
            Sample only = rawSamples.get(0);
            ArrayList<Sample> single = new ArrayList<>();
            single.add(only);
            single.add(new Sample(
                    only.timeMs + 1L,
                    only.x,
                    only.y,
                    only.size,
                    only.confidence,
                    only.width,
                    only.height,
                    only.handX,
                    only.handY,
                    only.isSegmentEnd,
                    only.isMoveEnd,
                    only.zoom
            ));
            return single;
        }

        // Average each sample with its neighbours before planning the camera path.
        ArrayList<Sample> smoothed = new ArrayList<>();
        // With fewer than 8 samples the radius is 0, so each sample is copied unchanged; otherwise
        // each position is the mean of itself and its two neighbours, or of one neighbour at the
        // ends.
        int windowRadius = rawSamples.size() >= 8 ? 1 : 0;
        for (int i = 0; i < rawSamples.size(); i++) {
            int start = Math.max(0, i - windowRadius);
            int end = Math.min(rawSamples.size() - 1, i + windowRadius);

            float sumX = 0f;
            float sumY = 0f;
            float sumSize = 0f;
            float sumConfidence = 0f;
            int width = 0;
            int height = 0;
            int count = 0;

            for (int index = start; index <= end; index++) {
                Sample item = rawSamples.get(index);
                if (item == null) {
                    continue;
                }
                sumX += item.x;
                sumY += item.y;
                sumSize += item.size;
                sumConfidence += item.confidence;
                // Frame size is the largest in the window, not an average.
                width = Math.max(width, item.width);
                height = Math.max(height, item.height);
                count++;
            }

            Sample current = rawSamples.get(i);
            // Null entries are dropped; a null neighbour is left out of the average rather than
            // counted as zero.
            if (count <= 0 || current == null) {
                continue;
            }

            // Hand position, flags and zoom come from the centre sample only.
            smoothed.add(new Sample(
                    current.timeMs,
                    sumX / count,
                    sumY / count,
                    sumSize / count,
                    sumConfidence / count,
                    width,
                    height,
                    current.handX,
                    current.handY,
                    current.isSegmentEnd,
                    current.isMoveEnd,
                    current.zoom
            ));
        }

        return planCameraPath(smoothed, sampleCountFor(clipDurationMs));
    }

    /**
     * Greedy planner: the camera holds its current target, and once the cooldown has passed a
     * sample becomes a move only if the look-ahead target is far enough away and later samples
     * confirm it. Each move adds a hold point at the old position where the transition starts and
     * an arrival point at the new one, both at zoom 0.90. With no accepted move the path is just
     * the first sample, plus possibly the last.
     */
    @NonNull
    public static List<Sample> planCameraPath(@NonNull List<Sample> smoothed, int maxSamples) {
        if (smoothed.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<Sample> path = new ArrayList<>();
        // The first point keeps its own zoom; only planned points are forced to 0.90.
        Sample first = applyHandCorrection(smoothed.get(0));
        path.add(first);

        Sample cameraState = first;
        long nextAllowedMoveMs = first.timeMs + SEGMENT_GAP_MS;
        int plannedMoves = 0;
        int ignoredSmall = 0;
        int ignoredUnconfirmed = 0;

        for (int i = 1; i < smoothed.size(); i++) {
            Sample candidate = applyHandCorrection(smoothed.get(i));
            long candidateTime = candidate.timeMs;
            if (candidateTime < nextAllowedMoveMs) {
                continue;
            }

            // The target is averaged about 1100 ms ahead of the candidate, so a move aims at where
            // the ball settles rather than at this frame.
            Sample target = interpolateSample(smoothed, i, candidateTime);
            if (target == null) {
                continue;
            }

            float step = distanceBetween(cameraState, target);
            // Flagged samples and samples near the hand move the camera at 0.13 instead of 0.18.
            float requiredStep = target.isSegmentEnd || target.isMoveEnd || isNearHand(target)
                    ? CAMERA_MOVE_THRESHOLD_LOW
                    : CAMERA_MOVE_THRESHOLD;
            if (step < requiredStep) {
                ignoredSmall++;
                continue;
            }
            if (!isSustainedMove(smoothed, i, cameraState, requiredStep)) {
                ignoredUnconfirmed++;
                continue;
            }

            // Longer steps take longer, clamped to 1100..2200 ms: a 0.27 step gives 1500 ms, and a
            // 0.5 step caps at 2200.
            long transition = Math.max(
                    MIN_TRANSITION_MS,
                    Math.min(MAX_TRANSITION_MS, Math.round(step * 1000f / TRANSITION_DISTANCE_PER_SECOND))
            );
            // The move ends at least 180 ms after the candidate and otherwise 120 ms before the
            // target's time. Example: a candidate at 5000, a target at 6100, a last point at 2000
            // and a 1500 ms transition give a move end of 5980 and a transition start of max(2120,
            // 4480) = 4480.
            long moveEndTime = Math.max(candidate.timeMs + 180L, target.timeMs - 120L);
            Sample last = path.get(path.size() - 1);
            long transitionStart = Math.max(last.timeMs + 120L, moveEndTime - transition);
            // With too little room between the previous point and the move end, the move is
            // dropped and the camera state stays where it was.
            if (moveEndTime <= transitionStart + 120L) {
                continue;
            }

            // The hold point keeps the camera at its old position until the transition starts; it
            // is skipped when that start is within 120 ms of the previous point.
            if (transitionStart > last.timeMs + 120L) {
                path.add(cameraState.withTimeMs(transitionStart).withZoom(0.90f));
            }
            path.add(target.withTimeMs(moveEndTime).withZoom(0.90f));
            plannedMoves++;

            // cameraState takes the target's position, and the next move is allowed only 700 ms
            // after this move ends.
            cameraState = target;
            nextAllowedMoveMs = moveEndTime + SEGMENT_GAP_MS;
        }

        // The last smoothed sample is added only if it lies more than 700 ms past the last point
        // and passes the full move threshold, not the low one, and the confirmation check.
        Sample finalSmoothed = applyHandCorrection(smoothed.get(smoothed.size() - 1));
        Sample last = path.get(path.size() - 1);
        if (finalSmoothed.timeMs > last.timeMs + SEGMENT_GAP_MS) {
            float step = distanceBetween(cameraState, finalSmoothed);
            if (step >= CAMERA_MOVE_THRESHOLD && isSustainedMove(smoothed, smoothed.size() - 1, cameraState, CAMERA_MOVE_THRESHOLD)) {
                path.add(finalSmoothed.withZoom(0.90f));
            }
        }

        // planCameraLimit treats every 0.90 point as important, so planned moves survive the
        // thinning.
        List<Sample> limited = planCameraLimit(path, maxSamples);
        Log.i("FollowBallTrace", "follow_trace stage=camera_plan"
                + " input=" + smoothed.size()
                + " output=" + limited.size()
                + " plannedMoves=" + plannedMoves
                + " ignoredSmall=" + ignoredSmall
                + " ignoredUnconfirmed=" + ignoredUnconfirmed);
        return limited;
    }

    /**
     * Cap on route points for a clip length: a non-positive length gives 48 and up to 60 s gives
     * 120, while longer clips get ceil(length / 750) within 48..1800, so 10 minutes gives 800.
     */
    public static int sampleCountFor(long clipDurationMs) {
        if (clipDurationMs <= 0L) {
            return MIN_SAMPLE_COUNT;
        }
        if (clipDurationMs <= SHORT_SESSION_MS) {
            return Math.min(MAX_SAMPLE_COUNT, SHORT_SAMPLE_COUNT);
        }
        int requested = (int) Math.ceil(clipDurationMs / (double) SAMPLE_INTERVAL_MS);
        return Math.max(MIN_SAMPLE_COUNT, Math.min(MAX_SAMPLE_COUNT, requested));
    }

    /**
     * Returns the same list when it fits. Otherwise it keeps the first and last points, every
     * flagged or custom-zoom point, and evenly spaced fill-ins for the remaining slots, then sorts
     * by time. Important points are never dropped, so the result can exceed the limit.
     */
    @NonNull
    public static List<Sample> planCameraLimit(@NonNull List<Sample> path, int maxSamples) {
        // The limit is clamped to 48..1800, so callers cannot ask for fewer than 48 points.
        int limit = Math.max(MIN_SAMPLE_COUNT, Math.min(MAX_SAMPLE_COUNT, maxSamples));
        if (path.size() <= limit) {
            return path;
        }
        ArrayList<Sample> important = new ArrayList<>();
        important.add(path.get(0));
        int lastIndex = path.size() - 1;
        for (int i = 1; i < path.size() - 1; i++) {
            Sample sample = path.get(i);
            if (sample.isSegmentEnd || sample.isMoveEnd || hasCustomZoom(sample)) {
                important.add(sample);
            }
        }
        int remaining = limit - important.size();
        // Fill-ins are spread over the remaining intervals. Example: 201 points, 10 important ones
        // and a limit of 48 give remaining 38 and 37 fill-ins, the first at index round(200 / 38)
        // = 5.
        int slots = remaining - 1;
        if (slots > 0) {
            for (int j = 1; j <= slots; j++) {
                int index = Math.max(1, Math.min(path.size() - 2, Math.round((float) (j * lastIndex) / remaining)));
                Sample candidate = path.get(index);
                // A fill-in that shares a timestamp with a point already kept is skipped, so fewer
                // than slots may be added.
                boolean duplicate = false;
                for (Sample existing : important) {
                    if (existing.timeMs == candidate.timeMs) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    important.add(candidate);
                }
            }
        }
        important.add(path.get(lastIndex));
        Collections.sort(important, new Comparator<Sample>() {
            @Override
            public int compare(Sample left, Sample right) {
                return Long.compare(left == null ? 0L : left.timeMs, right == null ? 0L : right.timeMs);
            }
        });
        return important;
    }

    /**
     * Finds the first sample at or after moveStartTime + 1100 ms, searching from startIndex, or
     * takes the last sample if there is none. It then averages the hand-corrected positions of up
     * to two samples either side of it, never before startIndex, and takes time, frame size, hand
     * and flags from that end sample. Example at 250 ms spacing with a candidate at 5000: the end
     * sample is at 6250, five steps on, and the samples three to seven steps on are averaged.
     */
    @Nullable
    public static Sample interpolateSample(@NonNull List<Sample> samples, int startIndex, long moveStartTime) {
        long targetTime = moveStartTime + MIN_TRANSITION_MS;
        int endIndex = -1;
        for (int i = startIndex; i < samples.size(); i++) {
            Sample item = samples.get(i);
            if (item != null && item.timeMs >= targetTime) {
                endIndex = i;
                break;
            }
        }
        if (endIndex < 0) {
            endIndex = samples.size() - 1;
        }
        Sample end = samples.get(endIndex);
        if (end == null) {
            return null;
        }

        int first = Math.max(startIndex, endIndex - 2);
        int last = Math.min(samples.size() - 1, endIndex + 2);
        float sumX = 0f;
        float sumY = 0f;
        float sumSize = 0f;
        float sumConfidence = 0f;
        int count = 0;
        for (int i = first; i <= last; i++) {
            Sample item = samples.get(i);
            if (item == null) {
                continue;
            }
            Sample corrected = applyHandCorrection(item);
            sumX += corrected.x;
            sumY += corrected.y;
            sumSize += corrected.size;
            sumConfidence += corrected.confidence;
            count++;
        }
        if (count <= 0) {
            return applyHandCorrection(end);
        }
        Sample correctedEnd = applyHandCorrection(end);
        return new Sample(
                correctedEnd.timeMs,
                sumX / count,
                sumY / count,
                sumSize / count,
                sumConfidence / count,
                correctedEnd.width,
                correctedEnd.height,
                correctedEnd.handX,
                correctedEnd.handY,
                correctedEnd.isSegmentEnd,
                correctedEnd.isMoveEnd,
                correctedEnd.zoom
        );
    }

    /**
     * Looks at samples from the candidate up to 1600 ms later. At least three of them, including
     * the last one inside that span, must lie at least requiredStep * 0.72 from the current camera
     * position after hand correction. An index outside the list gives false.
     */
    public static boolean isSustainedMove(@NonNull List<Sample> samples, int candidateIndex, @NonNull Sample from, float requiredStep) {
        if (candidateIndex < 0 || candidateIndex >= samples.size()) {
            return false;
        }
        long baseTime = samples.get(candidateIndex).timeMs;
        long endTime = baseTime + 1600L;
        int confirmed = 0;
        Sample lastCandidate = null;
        for (int i = candidateIndex; i < samples.size(); i++) {
            Sample item = samples.get(i);
            if (item == null) {
                continue;
            }
            if (item.timeMs > endTime) {
                break;
            }
            Sample corrected = applyHandCorrection(item);
            lastCandidate = corrected;
            if (distanceBetween(from, corrected) >= requiredStep * MOVE_CONFIRM_RATIO) {
                confirmed++;
            }
        }
        return confirmed >= 3 && lastCandidate != null && distanceBetween(from, lastCandidate) >= requiredStep * MOVE_CONFIRM_RATIO;
    }

    /**
     * Keeps both ends and compares each interior sample with the last kept one and the next raw
     * one. A sample is dropped only when all three hold: both steps are under 0.11 and the span
     * under 0.22, the span lasts under 2 s, and the direction turns by no more than about 63
     * degrees. Flagged, near-hand and custom-zoom samples are always kept, and lists of two or
     * fewer are returned as they are.
     */
    @NonNull
    public static List<Sample> dropRedundantSamples(@NonNull List<Sample> ordered) {
        if (ordered.size() <= 2) {
            return ordered;
        }

        ArrayList<Sample> filtered = new ArrayList<>();
        filtered.add(ordered.get(0));

        for (int i = 1; i < ordered.size() - 1; i++) {
            Sample previous = filtered.get(filtered.size() - 1);
            Sample current = ordered.get(i);
            Sample next = ordered.get(i + 1);
            if (previous == null || current == null || next == null) {
                continue;
            }
            if (current.isSegmentEnd || current.isMoveEnd || isNearHand(current)) {
                filtered.add(current);
                continue;
            }
            if (isSignificantChange(current, previous) || isSignificantChange(current, next)) {
                filtered.add(current);
                continue;
            }
            float stepA = distanceBetween(previous, current);
            float stepB = distanceBetween(current, next);
            float stepC = distanceBetween(previous, next);

            boolean flatDirection = stepA < MOVE_STEP_THRESHOLD && stepB < MOVE_STEP_THRESHOLD && stepC < FAST_STEP_THRESHOLD;
            boolean shortDuration = next.timeMs - previous.timeMs < LONG_GAP_MS;
            boolean monotonic = isDirectionConsistent(previous, current, next);

            if (!flatDirection || !shortDuration || !monotonic) {
                filtered.add(current);
            }
        }

        // The tail is added unless the last kept point already has its timestamp.
        Sample tail = ordered.get(ordered.size() - 1);
        if (tail != null && (filtered.isEmpty() || filtered.get(filtered.size() - 1).timeMs != tail.timeMs)) {
            filtered.add(tail);
        }
        return filtered;
    }

    /**
     * True when the zoom moved by at least 0.03 from the reference or when current's zoom is
     * custom at all, so any zoom away from 1.0 counts.
     */
    public static boolean isSignificantChange(@NonNull Sample current, @NonNull Sample reference) {
        return Math.abs(current.zoom - reference.zoom) >= ZOOM_CHANGE_EPSILON || hasCustomZoom(current);
    }

    public static boolean hasCustomZoom(@NonNull Sample sample) {
        return Math.abs(sample.zoom - 1.0f) >= ZOOM_CHANGE_EPSILON;
    }

    /**
     * Adds centred placeholders when the route begins or ends at least 1200 ms from the window
     * edge: one on the edge and one 800 ms from the route point. Example: a window of 0..10000
     * with route points at 3000 and 7000 gets placeholders at 0, 2200, 7800 and 10000. An empty
     * list or an empty window is returned unchanged.
     */
    @NonNull
    public static List<Sample> padSampleEdges(@NonNull List<Sample> samples, long startTime, long endTime) {
        if (samples.isEmpty() || endTime <= startTime) {
            return samples;
        }
        ArrayList<Sample> padded = new ArrayList<>();
        Sample first = samples.get(0);
        if (first != null && first.timeMs - startTime >= EDGE_PAD_MIN_MS) {
            padded.add(createPlaceholderSample(startTime, first));
            long middleStart = Math.max(startTime + 60L, first.timeMs - EDGE_PAD_MAX_MS);
            // The inner placeholder must fall more than 60 ms before the first route point;
            // otherwise only the edge placeholder is added.
            if (middleStart < first.timeMs - 60L) {
                padded.add(createPlaceholderSample(middleStart, first));
            }
        }
        padded.addAll(samples);
        Sample last = samples.get(samples.size() - 1);
        if (last != null && endTime - last.timeMs >= EDGE_PAD_MIN_MS) {
            long middleEnd = Math.min(endTime, last.timeMs + EDGE_PAD_MAX_MS);
            if (middleEnd > last.timeMs + 60L) {
                padded.add(createPlaceholderSample(middleEnd, last));
            }
            if (endTime > middleEnd + 60L) {
                padded.add(createPlaceholderSample(endTime, last));
            }
        }
        return padded;
    }

    /**
     * Centre of the frame at DEFAULT_ZOOM with flags cleared; size, confidence, frame size and
     * hand come from the template.
     */
    @NonNull
    public static Sample createPlaceholderSample(long timeMs, @NonNull Sample template) {
        return new Sample(
                timeMs,
                0.5f,
                0.5f,
                template.size,
                template.confidence,
                template.width,
                template.height,
                template.handX,
                template.handY,
                false,
                false,
                DEFAULT_ZOOM
        );
    }

    /**
     * Pulls the ball position 44% toward the hand when a hand was recorded and the sample is
     * flagged or within 0.18 of it: a ball x of 0.60 with a hand x of 0.50 gives 0.556. It always
     * returns a new sample, and applying it twice moves the point toward the hand again.
     */
    @NonNull
    public static Sample applyHandCorrection(@NonNull Sample sample) {
        float correctedX = sample.x;
        float correctedY = sample.y;
        if (sample.hasHand() && (sample.isSegmentEnd || sample.isMoveEnd || isNearHand(sample))) {
            correctedX = sample.x * 0.56f + sample.handX * 0.44f;
            correctedY = sample.y * 0.56f + sample.handY * 0.44f;
        }
        return new Sample(
                sample.timeMs,
                clampNormalized(correctedX),
                clampNormalized(correctedY),
                sample.size,
                sample.confidence,
                sample.width,
                sample.height,
                sample.handX,
                sample.handY,
                sample.isSegmentEnd,
                sample.isMoveEnd,
                sample.zoom
        );
    }

    /**
     * Straight-line distance in normalized units; false when no hand was recorded.
     */
    public static boolean isNearHand(@NonNull Sample sample) {
        if (!sample.hasHand()) {
            return false;
        }
        float dx = sample.x - sample.handX;
        float dy = sample.y - sample.handY;
        return Math.sqrt(dx * dx + dy * dy) <= HAND_NEAR_DISTANCE;
    }

    /**
     * Builds a denser render route. Interior points are checked against the last kept one and kept
     * when they pass the gap and movement rules, with ramp or lead points inserted for fast or
     * large moves through the append helpers. The tail is handled on its own, then
     * dropRedundantSamples and planCameraLimit thin the result. A single-point path yields that
     * point, hand-corrected.
     */
    @NonNull
    public static List<Sample> buildRenderPath(@NonNull List<Sample> path, int sampleLimit) {
        if (path.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<Sample> filtered = new ArrayList<>();
        filtered.add(applyHandCorrection(path.get(0)));

        for (int i = 1; i < path.size() - 1; i++) {
            Sample current = path.get(i);
            Sample next = applyHandCorrection(current);
            // Speed is judged between raw neighbours, while movement and gap are measured from the
            // last kept point.
            Sample previous = applyHandCorrection(path.get(i - 1));
            Sample lastKept = filtered.get(filtered.size() - 1);

            long gap = next.timeMs - lastKept.timeMs;
            float movement = distanceBetween(next, lastKept);
            // This local flag covers both segment ends and move ends.
            boolean isSegmentEnd = current.isSegmentEnd || current.isMoveEnd;
            boolean slowHoldBoundary = isNearHand(current);
            boolean nearLast = movement < STILL_DISTANCE;
            boolean keepLargeStep = movement >= FAST_STEP_THRESHOLD;
            boolean fastMove = isFastMove(previous, next);
            boolean keepHighSpeed = fastMove && gap >= FAST_GAP_MS;
            // A point is kept after 650 ms or more with a 0.11 move; the 2 s rule below accepts
            // smaller 0.065 moves after long pauses.
            boolean keepEvery800Ms = gap >= MIN_GAP_MS && movement >= MOVE_STEP_THRESHOLD;
            boolean keepEvery2s = gap >= LONG_GAP_MS && movement >= SLOW_STEP_THRESHOLD;
            // Near the hand, half of MIN_GAP_MS (325 ms) and a 0.065 move are enough.
            boolean keepHoldMotion = slowHoldBoundary && gap >= MIN_GAP_MS / 2L && movement >= SLOW_STEP_THRESHOLD;
            // A point must have moved from the last kept one, or qualify through a flag, a hold or
            // a long pause, and must also meet one keep rule.
            boolean farEnough = !nearLast || isSegmentEnd || keepHoldMotion || keepEvery2s;
            boolean worthKeeping = isSegmentEnd || keepHoldMotion || keepHighSpeed || keepEvery800Ms || keepEvery2s;

            if (!farEnough || !worthKeeping) {
                continue;
            }
            // Fast moves take priority over the large-step rule.
            if (fastMove) {
                appendFastMoveSample(filtered, next);
                continue;
            }
            if (keepLargeStep) {
                appendLargeStepSample(filtered, next);
            } else {
                appendSample(filtered, next, false);
            }
        }

        // The tail is kept if it comes after the last kept point and either moved at least 0.065
        // or waited at least 650 ms; its speed is judged against the raw point before it.
        Sample tail = applyHandCorrection(path.get(path.size() - 1));
        Sample secondTail = path.size() >= 2 ? applyHandCorrection(path.get(path.size() - 2)) : tail;
        Sample end = filtered.get(filtered.size() - 1);
        if (tail.timeMs > end.timeMs) {
            float distance = distanceBetween(tail, end);
            long gapToTail = tail.timeMs - end.timeMs;
            if (distance >= SLOW_STEP_THRESHOLD || gapToTail >= MIN_GAP_MS) {
                if (isFastMove(secondTail, tail)) {
                    appendFastMoveSample(filtered, tail);
                } else if (distance >= FAST_STEP_THRESHOLD) {
                    appendLargeStepSample(filtered, tail);
                } else {
                    appendSample(filtered, tail, false);
                }
            }
        }

        // The append helpers may move kept points earlier in time, so thinning runs on the timed
        // result.
        List<Sample> sampled = dropRedundantSamples(filtered);
        return planCameraLimit(sampled, sampleLimit);
    }

    /**
     * Example: 0.2 over 600 ms is 0.333 per second and counts as fast, while 0.16 over 1000 ms is
     * 0.16 per second and under 0.22, so it does not. Elapsed time is floored at 1 ms to avoid
     * division by zero.
     */
    public static boolean isFastMove(@NonNull Sample previous, @NonNull Sample current) {
        long elapsed = Math.max(1L, current.timeMs - previous.timeMs);
        float distance = distanceBetween(previous, current);
        if (distance < FAST_SPEED_THRESHOLD) {
            return false;
        }
        // && binds tighter than ||, so the large-step rule is a separate alternative to the speed
        // rule.
        return (distance * 1000f / elapsed) >= MIN_FAST_SPEED || elapsed <= 1200L && distance >= FAST_STEP_THRESHOLD;
    }

    /**
     * Drops a point that moved under 0.05 from the last output unless it is flagged or near the
     * hand. For fast moves it first adds a lead point 58% of the way at zoom 0.78 and sets the
     * point's zoom to 0.90. It then moves the point earlier, by 420 ms if flagged or near the hand
     * and otherwise by a third of the gap up to 420 ms, but only if it stays over 60 ms after the
     * previous output. Example: a previous point at 1000 and a point at 2500 give a new time of
     * 2080.
     */
    public static void appendSample(
            @NonNull ArrayList<Sample> output,
            @NonNull Sample sample,
            boolean fastMove
    ) {
        Sample last = output.isEmpty() ? null : output.get(output.size() - 1);
        if (last != null && !sample.isSegmentEnd && !sample.isMoveEnd && !isNearHand(sample)) {
            float movement = distanceBetween(last, sample);
            if (movement < STILL_DISTANCE) {
                return;
            }
        }

        Sample normalized = sample;
        if (fastMove && last != null) {
            // The lead is half the gap, kept within 120..760 ms.
            long leadMs = Math.min(MAX_LEAD_MS, Math.max(120L, (sample.timeMs - last.timeMs) / 2));
            long leadTime = sample.timeMs - leadMs;
            if (leadTime > last.timeMs + 80L) {
                output.add(new Sample(
                        leadTime,
                        clampNormalized(last.x * 0.42000002f + sample.x * 0.58f),
                        clampNormalized(last.y * 0.42000002f + sample.y * 0.58f),
                        sample.size,
                        sample.confidence,
                        sample.width,
                        sample.height,
                        sample.handX,
                        sample.handY,
                        false,
                        false,
                        0.78f
                ));
            }
            normalized = normalized.withZoom(0.90f);
        }

        // last still refers to the output tail as it was before the lead point above, so this
        // shift is measured from there.
        long leadMs = normalized.isSegmentEnd || normalized.isMoveEnd || isNearHand(normalized)
                ? SMOOTH_LEAD_MS
                : Math.min(SMOOTH_LEAD_MS, Math.max(0L, (last == null ? 0L : (normalized.timeMs - last.timeMs) / 3L)));
        if (leadMs > 0L && last != null) {
            long leadTime = normalized.timeMs - leadMs;
            if (leadTime > last.timeMs + 60L) {
                normalized = normalized.withTimeMs(leadTime);
            }
        }
        output.add(normalized);
    }

    /**
     * Inserts a lead point 32% of the way at zoom 0.72, then hands the point to appendSample as a
     * fast move at zoom 0.90, which can add one more lead point. Example: a previous point at 1000
     * and a point at 2000 give a 550 ms lead, so the first inserted point sits at 1450.
     */
    public static void appendLargeStepSample(
            @NonNull ArrayList<Sample> output,
            @NonNull Sample sample
    ) {
        Sample last = output.isEmpty() ? null : output.get(output.size() - 1);
        if (last == null) {
            output.add(sample.withZoom(0.90f));
            return;
        }
        long gap = Math.max(1L, sample.timeMs - last.timeMs);
        long leadMs = Math.min(MAX_LEAD_MS, Math.max(220L, Math.round(gap * 0.55f)));
        long leadTime = sample.timeMs - leadMs;
        // When the lead would crowd the previous point, the lead point moves to halfway, at least
        // 80 ms after the previous one, but never closer than 80 ms before the target.
        if (leadTime <= last.timeMs + 60L) {
            leadTime = Math.min(sample.timeMs - 80L, last.timeMs + Math.max(80L, gap / 2));
        }
        if (leadTime > last.timeMs + 40L) {
            output.add(new Sample(
                    leadTime,
                    clampNormalized(last.x * 0.68f + sample.x * 0.32f),
                    clampNormalized(last.y * 0.68f + sample.y * 0.32f),
                    sample.size,
                    sample.confidence,
                    sample.width,
                    sample.height,
                    sample.handX,
                    sample.handY,
                    false,
                    false,
                    0.72f
            ));
        }
        appendSample(output, sample.withZoom(0.90f), true);
    }

    /**
     * Inserts a ramp point 42% of the way at zoom 0.66, then places the point itself slightly
     * early at zoom 0.82. Example: a previous point at 1000 and a point at 2200 give a 792 ms
     * lead, so the ramp lands at 1408, and a hold of 264 capped to 260 puts the point at 1940. An
     * empty output just receives the point as is.
     */
    public static void appendFastMoveSample(
            @NonNull ArrayList<Sample> output,
            @NonNull Sample sample
    ) {
        Sample last = output.isEmpty() ? null : output.get(output.size() - 1);
        if (last == null) {
            output.add(sample);
            return;
        }

        long gap = Math.max(1L, sample.timeMs - last.timeMs);
        long leadMs = Math.min(MAX_RAMP_MS, Math.max(360L, Math.round(gap * 0.66f)));
        long rampTime = sample.timeMs - leadMs;
        // A ramp too close to the previous point falls back to a third of the gap after it, kept
        // 80 ms before the target.
        if (rampTime <= last.timeMs + 60L) {
            rampTime = Math.min(sample.timeMs - 80L, last.timeMs + Math.max(80L, gap / 3));
        }
        if (rampTime > last.timeMs + 40L) {
            output.add(new Sample(
                    rampTime,
                    clampNormalized(last.x * 0.58000004f + sample.x * 0.42f),
                    clampNormalized(last.y * 0.58000004f + sample.y * 0.42f),
                    sample.size,
                    sample.confidence,
                    sample.width,
                    sample.height,
                    sample.handX,
                    sample.handY,
                    false,
                    false,
                    0.66f
            ));
        }

        long finalHoldMs = Math.min(260L, Math.max(120L, leadMs / 3));
        long holdTime = sample.timeMs - finalHoldMs;
        Sample lastKept = output.get(output.size() - 1);
        // Keeps the final point at least 70 ms after the ramp, but never later than the sample's
        // own time.
        if (holdTime <= lastKept.timeMs + 70L) {
            holdTime = Math.min(sample.timeMs, lastKept.timeMs + 70L);
        }
        output.add(sample.withTimeMs(holdTime).withZoom(0.82f));
    }

    /**
     * Adds centred placeholders: one at a lead time before the sample, and a hold at sourceEndMs
     * or at the lead time if that is later. Example: a previous point at 1000, a sample at 3000
     * and sourceEndMs 5000 give a 760 ms lead, so placeholders land at 2240 and 5000. An empty
     * output just gets one placeholder at the sample's time.
     */
    public static void appendEdgeSample(@NonNull ArrayList<Sample> output, @NonNull Sample sample, long sourceEndMs) {
        Sample last = output.isEmpty() ? null : output.get(output.size() - 1);
        if (last == null) {
            output.add(createPlaceholderSample(sample.timeMs, sample));
            return;
        }

        long span = Math.max(0L, sample.timeMs - last.timeMs);
        long leadMs = Math.min(MAX_LEAD_MS, Math.max(180L, span / 2));
        long leadTime = sample.timeMs - leadMs;
        if (leadTime <= last.timeMs + 80L) {
            leadTime = Math.min(sample.timeMs, last.timeMs + Math.max(80L, span / 2));
        }
        if (leadTime <= last.timeMs) {
            leadTime = sample.timeMs;
        }

        if (leadTime > last.timeMs) {
            output.add(createPlaceholderSample(leadTime, sample));
        }

        long holdTime = Math.max(sourceEndMs, leadTime);
        if (holdTime > leadTime + 30L) {
            output.add(createPlaceholderSample(holdTime, sample));
        }
    }

    /**
     * Ranges of 100 ms or less are ignored, and a range starting within 100 ms of the previous end
     * is merged into it, extending its end if needed. Merging looks only at the last range, so it
     * relies on ranges arriving in start order.
     */
    public static void addTimeRange(@NonNull ArrayList<TimeRange> ranges, long start, long end) {
        if (end <= start + 100L) {
            return;
        }
        if (!ranges.isEmpty()) {
            TimeRange last = ranges.get(ranges.size() - 1);
            if (start <= last.endMs + 100L) {
                ranges.set(ranges.size() - 1, new TimeRange(last.startMs, Math.max(last.endMs, end)));
                return;
            }
        }
        ranges.add(new TimeRange(start, end));
    }

    /**
     * Appends to out the samples of source within startTime..endTime. source must be sorted by
     * time, since the loop stops at the first sample past the end. The last sample before the
     * window and the first after it are copied onto the exact edges when within 350 ms: a window
     * starting at 10000 with a sample at 9800 gets a copy at 10000.
     */
    public static void copyWindowSamples(
            @NonNull ArrayList<Sample> out,
            @NonNull ArrayList<Sample> source,
            long startTime,
            long endTime
    ) {
        if (source.isEmpty()) {
            return;
        }

        Sample beforeStart = null;
        Sample afterEnd = null;
        for (Sample sample : source) {
            if (sample == null) {
                continue;
            }
            if (sample.timeMs < startTime) {
                beforeStart = sample;
                continue;
            }
            if (sample.timeMs > endTime) {
                afterEnd = sample;
                break;
            }
            out.add(sample);
        }

        if (beforeStart != null && startTime - beforeStart.timeMs <= EDGE_TOLERANCE_MS) {
            out.add(0, new Sample(
                    startTime,
                    beforeStart.x,
                    beforeStart.y,
                    beforeStart.size,
                    beforeStart.confidence,
                    beforeStart.width,
                    beforeStart.height,
                    beforeStart.handX,
                    beforeStart.handY,
                    beforeStart.isSegmentEnd,
                    beforeStart.isMoveEnd,
                    beforeStart.zoom
            ));
        }
        if (afterEnd != null && afterEnd.timeMs - endTime <= EDGE_TOLERANCE_MS) {
            out.add(new Sample(
                    endTime,
                    afterEnd.x,
                    afterEnd.y,
                    afterEnd.size,
                    afterEnd.confidence,
                    afterEnd.width,
                    afterEnd.height,
                    afterEnd.handX,
                    afterEnd.handY,
                    afterEnd.isSegmentEnd,
                    afterEnd.isMoveEnd,
                    afterEnd.zoom
            ));
        }
        // Sorting out as a whole orders the edge copies together with anything out already held.
        Collections.sort(out, new Comparator<Sample>() {
            @Override
            public int compare(Sample left, Sample right) {
                return Long.compare(left == null ? 0L : left.timeMs, right == null ? 0L : right.timeMs);
            }
        });
    }

    /**
     * Returns an empty list when no exact or nearby file exists or the file is empty; otherwise
     * the file's parsed samples, sorted but not deduplicated.
     */
    @NonNull
    public static ArrayList<Sample> loadSessionSamples(@NonNull Context context, long trackSessionStartTime) {
        File trackFile = findTrackFile(context, trackSessionStartTime);
        if (trackFile == null || !trackFile.exists() || !trackFile.isFile() || trackFile.length() <= 0L) {
            return new ArrayList<>();
        }
        return readSamplesFile(trackFile);
    }

    /**
     * Parses the samples array of the JSON root, skipping entries that are not objects or have a
     * non-positive t. Missing keys get defaults: centre for x and y, 0 for size and confidence, no
     * hand, no flags, zoom 1. A parse error is logged, and the samples read before it are still
     * returned, sorted by time.
     */
    @NonNull
    public static ArrayList<Sample> readSamplesFile(@NonNull File file) {
        ArrayList<Sample> samples = new ArrayList<>();
        if (!file.exists() || !file.isFile() || file.length() <= 0L) {
            return samples;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = fis.read(bytes);
            if (read <= 0) {
                return samples;
            }
            JSONObject root = new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
            JSONArray arr = root.optJSONArray("samples");
            if (arr == null) {
                return samples;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                long timeMs = item.optLong("t", 0L);
                if (timeMs <= 0L) {
                    continue;
                }
                samples.add(new Sample(
                        timeMs,
                        (float) item.optDouble("x", 0.5d),
                        (float) item.optDouble("y", 0.5d),
                        (float) item.optDouble("s", 0d),
                        (float) item.optDouble("c", 0d),
                        item.optInt("w", 0),
                        item.optInt("h", 0),
                        (float) item.optDouble("hx", -1d),
                        (float) item.optDouble("hy", -1d),
                        item.optBoolean("se", false),
                        item.optBoolean("me", false),
                        (float) item.optDouble("z", 1d)
                ));
            }
        } catch (Exception exception) {
            Log.w(TAG, "load ball track failed: " + file.getAbsolutePath(), exception);
        }
        Collections.sort(samples, new Comparator<Sample>() {
            @Override
            public int compare(Sample left, Sample right) {
                return Long.compare(left == null ? 0L : left.timeMs, right == null ? 0L : right.timeMs);
            }
        });
        return samples;
    }

    /**
     * Drops nulls and non-positive times, sorts stably by time, and keeps one sample per
     * timestamp, the one that came last in the input. Example: a stored A at 100 followed by a new
     * B at 100 leaves only B.
     */
    @NonNull
    public static ArrayList<Sample> sortAndDeduplicate(@NonNull List<Sample> samples) {
        ArrayList<Sample> valid = new ArrayList<>();
        for (Sample sample : samples) {
            if (sample != null && sample.timeMs > 0L) {
                valid.add(sample);
            }
        }
        Collections.sort(valid, new Comparator<Sample>() {
            @Override
            public int compare(Sample left, Sample right) {
                return Long.compare(left == null ? 0L : left.timeMs, right == null ? 0L : right.timeMs);
            }
        });

        ArrayList<Sample> merged = new ArrayList<>();
        long lastTimeMs = Long.MIN_VALUE;
        for (Sample sample : valid) {
            if (sample == null) {
                continue;
            }
            if (sample.timeMs == lastTimeMs && !merged.isEmpty()) {
                merged.set(merged.size() - 1, sample);
            } else {
                merged.add(sample);
                lastTimeMs = sample.timeMs;
            }
        }
        return merged;
    }

    /**
     * Returns the exact file if it exists and is non-empty. Otherwise it scans the directory for
     * non-empty track_<number>.json files and picks the one whose number is closest, within 3000
     * ms; temp files end in .tmp and fail the suffix check. Example: requesting 1_000_000 with
     * files for 998_500 and 1_002_000 picks 998_500. On equal distance the first file listed wins,
     * and listFiles guarantees no order.
     */
    @Nullable
    public static File findTrackFile(@NonNull Context context, long trackSessionStartTime) {
        File target = getTrackFile(context, trackSessionStartTime);
        if (target.exists() && target.isFile() && target.length() > 0L) {
            return target;
        }

        File dir = target.getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        File nearest = null;
        long nearestDiff = Long.MAX_VALUE;
        for (File file : files) {
            if (file == null || !file.isFile() || file.length() <= 0L) {
                continue;
            }
            String name = file.getName();
            if (!name.startsWith(FILE_PREFIX) || !name.endsWith(FILE_SUFFIX)) {
                continue;
            }
            String numberText = name.substring(FILE_PREFIX.length(), name.length() - FILE_SUFFIX.length());
            long fileSessionStartTime;
            try {
                fileSessionStartTime = Long.parseLong(numberText);
            } catch (Exception ignored) {
                continue;
            }
            long diff = Math.abs(fileSessionStartTime - trackSessionStartTime);
            if (diff > NEARBY_FILE_MAX_DIFF_MS || diff >= nearestDiff) {
                continue;
            }
            nearest = file;
            nearestDiff = diff;
        }
        if (nearest != null) {
            Log.i(TAG, "use nearby ball track file. requested=" + trackSessionStartTime
                    + ", file=" + nearest.getName()
                    + ", diffMs=" + nearestDiff);
        }
        return nearest;
    }

    /**
     * Builds the path under the app files directory without touching the disk.
     */
    @NonNull
    public static File getTrackFile(@NonNull Context context, long trackSessionStartTime) {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        return new File(dir, FILE_PREFIX + trackSessionStartTime + FILE_SUFFIX);
    }

    /**
     * Compares position only; size, zoom and time do not count.
     */
    public static float distanceBetween(@NonNull Sample first, @NonNull Sample second) {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Compares the two successive steps: true when the angle between them is at most about 63
     * degrees (cosine 0.45) or when either step is nearly zero.
     */
    public static boolean isDirectionConsistent(@NonNull Sample first, @NonNull Sample second, @NonNull Sample third) {
        float vx0 = second.x - first.x;
        float vy0 = second.y - first.y;
        float vx1 = third.x - second.x;
        float vy1 = third.y - second.y;
        float len0 = (float) Math.sqrt(vx0 * vx0 + vy0 * vy0);
        float len1 = (float) Math.sqrt(vx1 * vx1 + vy1 * vy1);
        if (len0 < 0.0001f || len1 < 0.0001f) {
            return true;
        }
        float dot = vx0 * vx1 + vy0 * vy1;
        float cos = dot / (len0 * len1);
        return cos >= 0.45f;
    }

    /**
     * One log line with the clip length and the describeSamples statistics for the raw, planned
     * and padded lists.
     */
    @NonNull
    public static String buildTraceLog(
            @NonNull String source,
            @NonNull List<Sample> raw,
            @NonNull List<Sample> cleaned,
            @NonNull List<Sample> rendered,
            long clipDurationSource
    ) {
        return "follow_trace stage=route"
                + " source=" + source
                + " durationMs=" + clipDurationSource
                + " raw{" + describeSamples(raw) + "}"
                + " route{" + describeSamples(cleaned) + "}"
                + " render{" + describeSamples(rendered) + "}";
    }

    /**
     * Reports the largest gap (floored at 1 ms), the largest step, the largest speed in units per
     * second, and the number of steps of at least 0.11. A reversal is counted when two successive
     * steps of at least 0.05 point more than about 104 degrees apart (cosine under -0.25). The
     * first step has no predecessor, so it never counts as a reversal, and the count includes null
     * entries.
     */
    @NonNull
    public static String describeSamples(@NonNull List<Sample> samples) {
        if (samples.isEmpty()) {
            return "count=0";
        }
        Sample last = null;
        long maxGap = 0L;
        float maxStep = 0f;
        float maxSpeed = 0f;
        int largeSteps = 0;
        int directionReversals = 0;
        float lastDx = 0f;
        float lastDy = 0f;
        for (Sample sample : samples) {
            if (sample == null) {
                continue;
            }
            if (last != null) {
                long gap = Math.max(1L, sample.timeMs - last.timeMs);
                float dx = sample.x - last.x;
                float dy = sample.y - last.y;
                float step = (float) Math.sqrt(dx * dx + dy * dy);
                maxGap = Math.max(maxGap, gap);
                maxStep = Math.max(maxStep, step);
                maxSpeed = Math.max(maxSpeed, step * 1000f / gap);
                if (step >= MOVE_STEP_THRESHOLD) {
                    largeSteps++;
                }
                float lastLength = (float) Math.sqrt(lastDx * lastDx + lastDy * lastDy);
                float currentLength = (float) Math.sqrt(dx * dx + dy * dy);
                if (lastLength >= 0.05f && currentLength >= 0.05f) {
                    float cos = (lastDx * dx + lastDy * dy) / (lastLength * currentLength);
                    if (cos < -0.25f) {
                        directionReversals++;
                    }
                }
                lastDx = dx;
                lastDy = dy;
            }
            last = sample;
        }
        return "count=" + samples.size()
                + ",maxGapMs=" + maxGap
                + ",maxStep=" + String.format(Locale.US, "%.3f", maxStep)
                + ",maxSpeed=" + String.format(Locale.US, "%.3f", maxSpeed)
                + ",largeMoves=" + largeSteps
                + ",reverseMoves=" + directionReversals;
    }

    /**
     * clampNormalized, clampUnit and clampToRange all end in clampFloat.
     */
    public static float clampNormalized(float value) {
        return clampFloat(value, 0f, 1f);
    }

    public static float clampUnit(float value) {
        return clampNormalized(value);
    }

    public static float clampToRange(float value, float min, float max) {
        return clampFloat(value, min, max);
    }

    /**
     * Same rule as clampFloat for longs; used to pin sample times inside the window.
     */
    public static long clampLong(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * When min exceeds max, min wins, and a NaN value comes back as NaN.
     */
    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
