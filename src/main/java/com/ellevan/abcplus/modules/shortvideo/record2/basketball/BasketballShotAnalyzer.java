/*
 * Turns camera frames into basketball shot results: attempt and made counts, the shot ball, the
 * hoop regions and where the shot was taken from on the court. process drops frames by a stride
 * that adapts to measured processing time, converts each kept frame to a bitmap and runs
 * analyzeBitmap; analyzeYuv is the second input path. Both feed analyzeDetections, which does
 * several things in turn: it smooths the hoop box, derives the search and rim regions, updates the
 * BallTrack list and picks a shot ball for the state machine. It then holds back new makes until
 * the net motion verifier gives a verdict, and on a new attempt it classifies the foot point on
 * the court model. The court model is built on COURT_EXECUTOR from sampled frames, or by
 * buildCourtFromVideo, and courtGeneration discards builds made for an older court. reset only
 * sets a flag, which the next synchronized analysis or warm-up call applies before touching any
 * state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.ImageProxyBitmapConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance keeps all tracking, shot and court state for a session. The analyze, warm-up,
 * release and court-install methods lock the instance, and the background court build takes the
 * same lock only to publish its result.
 */
public final class BasketballShotAnalyzer implements BasketballShotFrameAnalyzer {
    /**
     * Upper bound on ballTracks: updateTracks starts no new track once this many exist.
     */
    public static final int MAX_TRACKS = 10;
    /**
     * smoothHoop reports the last hoop box for the first three frames without a hoop detection and
     * drops it on the fourth, because the lost counter is incremented before the >= check.
     */
    public static final int MAX_HOOP_LOST_FRAMES = 4;
    /**
     * logFrameStats writes at most one line per this many milliseconds of frame time.
     */
    public static final long FRAME_LOG_INTERVAL_MS = 1_000L;
    /**
     * A foot point stored at most this long before a new attempt is attached to it. For example, a
     * foot stored at 1000 ms and an attempt at 2400 ms are 1400 ms apart, so the stored point is
     * used.
     */
    public static final long RECENT_ATTACH_WINDOW_MS = 1_600L;
    /**
     * Gap between two frames fed into the court collector by sampleCourt; the first sample is
     * taken at once.
     */
    public static final long COURT_SAMPLE_INTERVAL_MS = 2_000L;
    /**
     * After a court build starts, the collector's frame count has to grow by this many before
     * sampleCourt starts another build.
     */
    public static final int COURT_STABLE_FRAMES = 5;
    /**
     * Largest sideways move of the hoop centre, as a share of normalized frame width, that keeps
     * the current court model.
     */
    public static final float CAMERA_MOVE_THRESHOLD = 0.05f;
    public static final String TAG = "SecureModelFlow";
    /**
     * Frame stride bounds. shouldSkipFrame analyzes one frame in every processEveryN, and
     * processEveryN stays between minProcessEveryN (at least 4) and 24.
     */
    public static final int DEFAULT_PROCESS_EVERY_N = 4;
    public static final int MAX_PROCESS_EVERY_N = 24;
    /**
     * Timing thresholds for adjustProcessRate, ordered FAST 140 < MEDIUM 260 < SLOW 520 <
     * VERY_SLOW 850 ms. A frame between 140 and 260 ms lowers the stride by one.
     */
    public static final long MEDIUM_FRAME_MS = 260L;
    public static final long SLOW_FRAME_MS = 520L;
    public static final long FAST_FRAME_MS = 140L;
    public static final long VERY_SLOW_FRAME_MS = 850L;
    /**
     * Number of consecutive frames at or above MEDIUM_FRAME_MS needed before the stride grows, and
     * before a very slow frame requests a pause.
     */
    public static final int SLOW_STREAK_THRESHOLD = 2;
    /**
     * The first eight processed frames are timed but kept out of the average, the maximum and rate
     * control.
     */
    public static final int WARMUP_ANALYZED_FRAMES = 8;
    /**
     * Tracks not updated for more than 950 ms are removed. Only tracks updated within the last 260
     * ms take part in picking and confirmation.
     */
    public static final long TRACK_MAX_AGE_MS = 950L;
    public static final long TRACK_RECENT_MS = 260L;
    /**
     * Ball gates in normalized frame units: the confidence floor, the allowed range for a box's
     * larger side, and the minimum spread, path length and per-millisecond speed a confirmed track
     * needs.
     */
    public static final float MIN_BALL_CONFIDENCE = 0.07f;
    public static final float MIN_BALL_SIZE = 0.006f;
    public static final float MAX_BALL_SIZE = 0.115f;
    public static final float MIN_BALL_MOTION = 0.034f;
    public static final float MIN_BALL_DISPLACEMENT = 0.06f;
    public static final float MIN_BALL_SPEED = 8.5e-05f;
    /**
     * matchCost accepts a candidate only within min(0.28, deltaMs * 0.00075 + 0.05) of the track's
     * last centre. At 100 ms after the last hit the gate is 0.125; from about 307 ms on it stays
     * at 0.28.
     */
    public static final float BASE_MATCH_GATE = 0.05f;
    public static final float BALL_SPEED_PER_MS = 0.00075f;
    /**
     * A track counts as stationary after at least 4 hits over at least 650 ms, provided its
     * centres spread no more than 0.014 and travel no more than 0.02 in total.
     */
    public static final int STATIONARY_MIN_HITS = 4;
    public static final long STATIONARY_MS = 650L;
    public static final float STATIONARY_DRIFT = 0.014f;
    public static final float STATIONARY_MOTION = 0.02f;
    /**
     * Search region used when no hoop is known, given as normalized left, top, right, bottom.
     */
    public static final RectF DEFAULT_COURT_REGION = new RectF(0.30f, 0.08f, 0.70f, 0.36f);
    /**
     * The executor is static, so all analyzers share one low-priority daemon thread and court
     * builds run one after another.
     */
    public static final ExecutorService COURT_EXECUTOR =
            Executors.newSingleThreadExecutor(runnable -> newCourtThread(runnable));

    /**
     * Created on first need by ensureDetector and set back to null by release; a later analysis
     * call creates it again.
     */
    public BasketballTfliteDetector detector;
    /**
     * Counts every frame passed to shouldSkipFrame, skipped or not. A reset sets it to 0, so the
     * next frame is analyzed.
     */
    public int frameCounter;
    /**
     * Counts the frames process did not skip, including those that failed or had no detector.
     */
    public int processedFrames;
    public int skippedFrames;
    /**
     * Durations in milliseconds of the last whole process call, its bitmap conversion and its
     * analysis. The max and the sum cover measured frames only.
     */
    public long lastTotalMs;
    public long lastBitmapMs;
    public long lastAnalyzeMs;
    public long maxTotalMs;
    public long sumTotalMs;
    /**
     * Frames counted after warm-up; this is the divisor for snapshotPerformance's average.
     */
    public int measuredFrames;
    /**
     * Consecutive measured frames at or above MEDIUM_FRAME_MS; any faster frame sets it back to 0.
     */
    public int slowFrameStreak;
    /**
     * Raised by adjustProcessRate and cleared when read by consumePerformancePauseRequest.
     */
    public boolean performancePauseRequested;
    /**
     * Makes the model-unavailable or creation-failure message be logged once per analyzer; a reset
     * does not clear it.
     */
    public boolean modelErrorLogged;
    /**
     * Last real hoop box. smoothHoop keeps it across short gaps, and updateSearchRegion uses it
     * when no hoop is present.
     */
    public RectF lastHoopBox;
    public int hoopLostFrames;
    /**
     * Frame time of the last stats line. It starts at 0, so the first frame is logged.
     */
    public long lastFrameLogMs;
    /**
     * Foot position attached to the latest attempt; updateCourtShot may replace it with the court
     * model's normalized position.
     */
    @Nullable
    public PointF takeOffPoint;
    public boolean takeOffValid;
    /**
     * True only when the court model put the latest attempt's foot in zone 3.
     */
    public boolean threePointShot;
    /**
     * Set by estimateAndMarkFoot and cleared at the start of updateFootPoint, so after
     * updateFootPoint it tells whether this frame produced a foot point.
     */
    public boolean footEstimated;
    /**
     * Foot point last seen while a ball was picked or a shot was in progress, stored with its
     * estimated flag and frame time.
     */
    @Nullable
    public PointF lastFootPoint;
    public boolean lastFootEstimated;
    public long lastFootTs;
    /**
     * Volatile because reset() writes it without the lock; the next synchronized analysis or
     * warm-up call applies it.
     */
    public volatile boolean resetRequested;
    /**
     * Background image from buildCourtFromVideo, handed out once by takeCourtBitmap.
     */
    @Nullable
    public volatile Bitmap courtBitmap;
    /**
     * Volatile because medianHoopX reads it in a polling loop without the lock.
     */
    public volatile boolean courtSampled;
    /**
     * Raised by every applyCourt call. A background build compares it with the value captured when
     * it started.
     */
    public int courtGeneration;
    /**
     * True from the start of a background court build until buildCourtFromSnapshot finishes, so
     * each analyzer runs only one build at a time.
     */
    public boolean courtBuildInFlight;
    /**
     * Court model in use. applyCourt derives the arc samples and camera side from it.
     */
    @Nullable
    public BasketballCourtModel courtModel;
    @Nullable
    public float[] courtGeometry;
    @Nullable
    public String courtId;
    /**
     * Zone number, on-line flag and zone name of the latest attempt's foot, all cleared at the
     * start of each updateCourtShot.
     */
    public int spotPoints;
    /**
     * Shot point from the locator for the latest attempt; it is reported even when no court model
     * exists.
     */
    @Nullable
    public PointF footPoint;
    public boolean spotOnLine;
    @Nullable
    public String spotZone;
    /**
     * Attempts and makes the state machine counted that stay out of the reported counts until the
     * net motion verdict arrives.
     */
    public int netLostCount;
    public int netDeficit;
    public final BasketballShotStateMachine stateMachine = new BasketballShotStateMachine();
    public final BasketballShotLocator locator = new BasketballShotLocator();
    /**
     * Centre x values of the smoothed hoop, taken from the first 200 frames that have a hoop.
     * medianHoopX reads a copy.
     */
    public final ArrayList<Float> hoopXHistory = new ArrayList<>();
    public final BasketballCourtBackground.Collector courtCollector = new BasketballCourtBackground.Collector();
    /**
     * Set to false by setCourtModel and buildCourtFromVideo. After that, sampleCourt does nothing
     * and a reset keeps the installed court.
     */
    public boolean courtSearchEnabled = true;
    /**
     * Long.MIN_VALUE means no sample has been taken yet, so the next frame with a hoop is sampled
     * at once.
     */
    public long lastCourtSampleMs = Long.MIN_VALUE;
    /**
     * Collector frame count when the last build started, or -1 before any build and after the
     * camera moved.
     */
    public int courtLockedAt = -1;
    public final BasketballNetMotionVerifier netVerifier = new BasketballNetMotionVerifier();
    /**
     * While made shots are held back, the reported status stays at this value.
     */
    public String lastStatus = "等待投篮";
    /**
     * Ball tracks in creation order, at most MAX_TRACKS. findTrackFor returns the first match in
     * this order.
     */
    public final ArrayList<BallTrack> ballTracks = new ArrayList<>();
    /**
     * Conversion buffer passed to ImageProxyBitmapConverter on every frame and recycled by
     * release.
     */
    public final ImageProxyBitmapConverter.ReusableBitmap reusableBitmap = new ImageProxyBitmapConverter.ReusableBitmap();
    /**
     * Calibration points loaded by reloadCourtPoints; never null, and empty when none are stored.
     */
    public List<PointF> courtPoints = Collections.emptyList();
    /**
     * Stride floor set by applyDevicePerformanceTarget, and the stride in use; shouldSkipFrame
     * uses the larger of the two.
     */
    public int minProcessEveryN = DEFAULT_PROCESS_EVERY_N;
    public int processEveryN = DEFAULT_PROCESS_EVERY_N;
    /**
     * Current search region in normalized coordinates, rebuilt by updateSearchRegion on every
     * analyzed frame.
     */
    public RectF courtRegion = new RectF(DEFAULT_COURT_REGION);
    /**
     * Ids for new tracks, restarting at 1 on reset.
     */
    public int nextTrackId = 1;
    public final Context context;
    /**
     * When true, the detector is created without first checking model availability.
     */
    public final boolean useLocalModel;

    /**
     * Same as passing useLocalModel false.
     */
    public BasketballShotAnalyzer(@NonNull Context context) {
        this(context, false);
    }

    public BasketballShotAnalyzer(@NonNull Context context, boolean useLocalModel) {
        // Keeps the application context, not the one passed in.
        this.context = context.getApplicationContext();
        this.useLocalModel = useLocalModel;
        // Court points are loaded at construction, so the first result already carries them.
        reloadCourtPoints();
    }

    @NonNull
    public static String describeDetection(@Nullable BasketballDetection detection) {
        if (detection == null) {
            return "null";
        }
        return "c" + detection.kind + "@" + formatFloat(detection.score) + describeRect(detection.box);
    }

    /**
     * Rounds to three decimals: 0.12345 becomes 123.45, rounds to 123 and prints as 0.123.
     */
    @NonNull
    public static String formatFloat(float value) {
        return String.valueOf(Math.round(value * 1000f) / 1000f);
    }

    /**
     * Luma of one pixel; it is the net verifier's luma source for bitmap frames.
     */
    public static int lumaAt(Bitmap bitmap, int x, int y) {
        int color = bitmap.getPixel(x, y);
        return luma(color);
    }

    /**
     * Adds the frame bitmap directly. sampleCourt calls this only when a sample is due.
     */
    public static void collectBitmap(Bitmap bitmap,
                                     BasketballCourtBackground.Collector collector) {
        collector.addFrame(bitmap);
    }

    /**
     * Court sampling for YUV frames, which collectYuv converts to a bitmap.
     */
    public static void collectYuvFrame(BasketballYuvFrame frame,
                                       BasketballCourtBackground.Collector collector) {
        collectYuv(collector, frame);
    }

    public static void logCourtGeometry(String message) {
        SecureBasketballModelManager.logInfo("stage=court_geometry " + message);
    }

    /**
     * Daemon thread at minimum priority, so pending court work never keeps the process alive.
     */
    public static Thread newCourtThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "basketball-court");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        return thread;
    }

    /** Moves the frame time back by the camera latency when the sensor timestamp looks plausible. */
    private long compensateLatency(@NonNull ImageProxy imageProxy, long now) {
        // The camera timestamp is compared with elapsedRealtimeNanos, so both are in nanoseconds.
        // A timestamp of 0 or less means none is available.
        long frameTimestamp = imageProxy.getImageInfo().getTimestamp();
        if (frameTimestamp <= 0) {
            return now;
        }
        // Example: a frame taken 40 ms before now gives latencyMs 40, so a now of 10000 becomes
        // 9960.
        long latencyMs = (SystemClock.elapsedRealtimeNanos() - frameTimestamp) / 1_000_000L;
        // A latency below 0 or above 10 seconds is treated as implausible, and the time is left
        // unshifted.
        if (latencyMs < 0 || latencyMs > 10_000) {
            return now;
        }
        return Math.max(0L, now - latencyMs);
    }

    /**
     * Copies every rotated RGB pixel into one ARGB bitmap in display orientation, passes it to the
     * collector and recycles it in finally. The collector therefore has to copy whatever it keeps
     * during addFrame.
     */
    public static void collectYuv(@NonNull BasketballCourtBackground.Collector collector,
                                  @NonNull BasketballYuvFrame frame) {
        int width = frame.getDisplayWidth();
        int height = frame.getDisplayHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = frame.getRotatedRgbAt(x, y);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try {
            collector.addFrame(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The weights 77, 150 and 29 add up to 256, so shifting by 8 gives a weighted average in
     * 0..255; white yields 255*256 >> 8 = 255.
     */
    public static int luma(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (r * 77 + g * 150 + b * 29) >> 8;
    }

    /**
     * Highest-scoring ball box with no shape or size filter, used by the net verifier. The first
     * one wins on ties, and the result is null when the list holds no ball.
     */
    @Nullable
    public static RectF bestBallRegion(@NonNull List<BasketballDetection> detections) {
        BasketballDetection best = null;
        for (BasketballDetection detection : detections) {
            if (!detection.isBall()) continue;
            if (best == null || detection.score > best.score) {
                best = detection;
            }
        }
        return best == null ? null : best.box;
    }

    /**
     * process itself is not synchronized, so the pending reset is applied under the lock here.
     */
    private synchronized void resetStateIfRequestedSync() {
        resetStateIfRequested();
    }

    /**
     * Four rounded coordinates in parentheses, or 'null'.
     */
    @NonNull
    public static String describeRect(@Nullable RectF rect) {
        if (rect == null) {
            return "null";
        }
        return "(" + formatFloat(rect.left) + "," + formatFloat(rect.top)
                + "," + formatFloat(rect.right) + "," + formatFloat(rect.bottom) + ")";
    }

    /**
     * Uses the larger of the floor and the current stride on an absolute frame index. With stride
     * 4, frames 0, 4 and 8 are analyzed; a stride of 1 analyzes every frame.
     */
    private boolean shouldSkipFrame() {
        int index = frameCounter++;
        int stride = Math.max(minProcessEveryN, processEveryN);
        return stride > 1 && index % stride != 0;
    }

    /**
     * Bounds value to [min, max]; it keeps device targets between 4 and 24.
     */
    private int clampInt(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Grows the stride while frames run slow and shrinks it toward the floor when they run fast;
     * every frame at 260 ms or more adds to slowFrameStreak. From 850 ms the stride jumps to 24,
     * and at a streak of 2 a pause is requested. Once the streak reaches 2, a frame from 520 ms
     * grows the stride by 2 and one from 260 ms by 1. Example: stride 4 with two 600 ms frames
     * gives streaks 1 and 2, so the stride becomes 6; a 100 ms frame then clears the streak and
     * brings the stride back to 4.
     */
    private synchronized void adjustProcessRate(long totalMs) {
        if (totalMs >= VERY_SLOW_FRAME_MS) {
            slowFrameStreak++;
            processEveryN = MAX_PROCESS_EVERY_N;
            if (slowFrameStreak >= SLOW_STREAK_THRESHOLD) {
                performancePauseRequested = true;
            }
        } else if (totalMs >= SLOW_FRAME_MS) {
            slowFrameStreak++;
            if (slowFrameStreak >= SLOW_STREAK_THRESHOLD) {
                processEveryN = Math.min(MAX_PROCESS_EVERY_N, processEveryN + 2);
            }
        } else if (totalMs >= MEDIUM_FRAME_MS) {
            slowFrameStreak++;
            if (slowFrameStreak >= SLOW_STREAK_THRESHOLD) {
                processEveryN = Math.min(MAX_PROCESS_EVERY_N, processEveryN + 1);
            }
        } else if (totalMs <= FAST_FRAME_MS) {
            slowFrameStreak = 0;
            processEveryN = Math.max(minProcessEveryN, processEveryN - 2);
        } else {
            slowFrameStreak = 0;
            processEveryN = Math.max(minProcessEveryN, processEveryN - 1);
        }
    }

    /**
     * Deep copy, so callers cannot change stored calibration points, and later changes to the
     * source do not show up here.
     */
    @NonNull
    public static ArrayList<PointF> copyPoints(@NonNull List<PointF> points) {
        ArrayList<PointF> copy = new ArrayList<>(points.size());
        for (PointF point : points) {
            copy.add(new PointF(point.x, point.y));
        }
        return copy;
    }

    /**
     * Returns the cached detector or creates one. Without a local model it first checks
     * availability; if the model is absent it asks for a prefetch and returns null, and each later
     * call checks again. A creation failure also returns null and leaves detector null, so the
     * next call retries. Either failure is logged once per analyzer.
     */
    @Nullable
    public BasketballTfliteDetector ensureDetector() {
        if (detector != null) {
            return detector;
        }
        if (!useLocalModel && !BasketballTfliteDetector.isModelAvailable(context)) {
            BasketballTfliteDetector.prefetchModelIfEnabled(context);
            if (!modelErrorLogged) {
                modelErrorLogged = true;
                SecureBasketballModelManager.logInfo("stage=analyzer_detector result=model_unavailable");
            }
            return null;
        }
        try {
            long startMs = SystemClock.elapsedRealtime();
            SecureBasketballModelManager.logInfo("stage=analyzer_detector result=create_start");
            detector = new BasketballTfliteDetector(context, useLocalModel);
            SecureBasketballModelManager.logInfo("stage=analyzer_detector result=create_ok elapsedMs="
                    + Math.max(0L, SystemClock.elapsedRealtime() - startMs));
            return detector;
        } catch (Throwable throwable) {
            if (!modelErrorLogged) {
                modelErrorLogged = true;
                SecureBasketballModelManager.logError("stage=analyzer_detector result=create_failed", throwable);
            }
            return null;
        }
    }

    /**
     * Region around, and mostly above, the hoop where shots are looked for. Example: a hoop box
     * 0.06 wide and 0.04 high, centred at x 0.5 with bottom 0.2, gives half width max(0.171,
     * 0.068) = 0.171 and height max(0.272, 0.237) = 0.272. The bottom is 0.2 + max(0.064, 0.051) =
     * 0.264 and the top is 0.264 - 0.272 clamped to 0, so the region is (0.329, 0, 0.671, 0.264).
     */
    @NonNull
    public final RectF hoopSearchRect(@NonNull RectF hoopBox) {
        // A floor of 0.02 keeps a tiny or empty box from collapsing the region.
        float boxWidth = Math.max(0.02f, hoopBox.width());
        float boxHeight = Math.max(0.02f, hoopBox.height());
        float centerX = hoopBox.centerX();
        float halfWidth = Math.max(boxWidth * 2.85f, boxHeight * 1.7f);
        float height = Math.max(boxHeight * 6.8f, boxWidth * 3.95f);
        float bottom = clamp01(hoopBox.bottom + Math.max(boxHeight * 1.6f, boxWidth * 0.85f));
        float top = clamp01(bottom - height);
        return new RectF(
                clamp01(centerX - halfWidth),
                top,
                clamp01(centerX + halfWidth),
                bottom
        );
    }

    /**
     * Scales the box about its centre and clamps it to the unit square. Near an edge the clamp
     * cuts the result, so it is no longer centred on the input.
     */
    @NonNull
    public final RectF scaledRect(@NonNull RectF rect, float widthScale, float heightScale) {
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float halfWidth = rect.width() * widthScale * 0.5f;
        float halfHeight = rect.height() * heightScale * 0.5f;
        return new RectF(
                clamp01(centerX - halfWidth),
                clamp01(centerY - halfHeight),
                clamp01(centerX + halfWidth),
                clamp01(centerY + halfHeight)
        );
    }

    /**
     * First track in list order, updated within TRACK_RECENT_MS, whose current detection is this
     * object or passes isSameBall; null otherwise.
     */
    @Nullable
    public final BallTrack findTrackFor(@NonNull BasketballDetection detection, long timeMs) {
        for (BallTrack track : ballTracks) {
            if (timeMs - track.lastTs > TRACK_RECENT_MS) {
                continue;
            }
            BasketballDetection trackDetection = track.detection;
            if (trackDetection != detection && !isSameBall(trackDetection, detection)) {
                continue;
            }
            return track;
        }
        return null;
    }

    /**
     * In analyzeDetections the result only goes into the frame log. Distances are in hoop units,
     * max(0.012, max(width, 0.65 * height)). The ball counts as near when a square around its
     * centre, with half side 0.72 times its larger side, holds the hoop centre. It also counts
     * when it lies within 1.05 units sideways and between 1.65 units above and 0.85 below the
     * centre. Example: a hoop 0.05 by 0.04 gives unit 0.05, and a ball 0.04 to the side and 0.06
     * above has xUnits 0.8 and yUnits -1.2, so it is near.
     */
    public final boolean isBallNearHoop(@Nullable BasketballDetection ball, @Nullable RectF hoopBox) {
        if (ball == null || hoopBox == null || hoopBox.width() <= 0f || hoopBox.height() <= 0f) {
            return false;
        }
        float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
        float hoopCenterX = hoopBox.centerX();
        float hoopCenterY = hoopBox.centerY();
        float xUnits = Math.abs(ball.centerX() - hoopCenterX) / unit;
        float yUnits = (ball.centerY() - hoopCenterY) / unit;
        float perspectiveRadius = Math.max(ball.box.width(), ball.box.height()) * 0.72f;
        RectF perspectiveRim = new RectF(
                ball.centerX() - perspectiveRadius,
                ball.centerY() - perspectiveRadius,
                ball.centerX() + perspectiveRadius,
                ball.centerY() + perspectiveRadius
        );
        return perspectiveRim.contains(hoopCenterX, hoopCenterY)
                || (xUnits <= 1.05f && yUnits >= -1.65f && yUnits <= 0.85f);
    }

    /**
     * True while the state machine is shooting, above the rim or recently missed, or while the net
     * verifier waits for a verdict.
     */
    public boolean isShotActive() {
        return stateMachine.isShooting()
                || stateMachine.isAboveRim()
                || stateMachine.isRecentlyMissed()
                || netVerifier.isAwaiting();
    }

    /**
     * Image y grows downward, so negative yUnits mean above the hoop centre. The window spans 4.4
     * units to each side and from 9.2 to 0.2 units above. With unit 0.05, a ball 0.3 above the
     * centre (yUnits -6) and 0.1 to the side (xUnits 2) passes.
     */
    public final boolean isBallAboveHoop(@Nullable BasketballDetection ball, @Nullable RectF hoopBox) {
        if (ball == null || hoopBox == null || hoopBox.width() <= 0f || hoopBox.height() <= 0f) {
            return false;
        }
        float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
        float xUnits = Math.abs(ball.centerX() - hoopBox.centerX()) / unit;
        float yUnits = (ball.centerY() - hoopBox.centerY()) / unit;
        return xUnits <= 4.4f && yUnits >= -9.2f && yUnits <= -0.2f;
    }

    /**
     * The larger side must lie in [0.006, 0.115] and the smaller side must be at least 0.46 of it.
     * A 0.05 by 0.02 box has ratio 0.4 and fails.
     */
    public final boolean isBallShaped(@NonNull RectF box) {
        float width = box.width();
        float height = box.height();
        float maxDim = Math.max(width, height);
        float minDim = Math.min(width, height);
        if (maxDim < MIN_BALL_SIZE || maxDim > MAX_BALL_SIZE || minDim <= 0f) {
            return false;
        }
        return minDim / maxDim >= 0.46f;
    }

    /**
     * Every box passes when no valid hoop is known. Otherwise the larger side must be between a
     * quarter of a hoop unit and 3.8 units, and the centre between 12.5 units above and 10.5 units
     * below the hoop centre. With unit 0.05 that allows sizes from 0.0125 to 0.19.
     */
    public final boolean isBallSizeConsistent(@NonNull RectF box, @Nullable RectF hoopBox) {
        if (hoopBox == null || hoopBox.width() <= 0f || hoopBox.height() <= 0f) {
            return true;
        }
        float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
        float ballSize = Math.max(box.width(), box.height());
        if (ballSize < unit / 4f || ballSize > unit * 3.8f) {
            return false;
        }
        float ballCenterY = box.centerY();
        float hoopCenterY = hoopBox.centerY();
        if (ballCenterY > hoopCenterY + unit * 10.5f) {
            return false;
        }
        return ballCenterY > hoopCenterY - unit * 12.5f;
    }

    /**
     * Requires the same kind and centres within max(0.006, 0.35 times the larger side of either
     * box) on each axis. A 0.04 ball gives a 0.014 tolerance.
     */
    public final boolean isSameBall(@NonNull BasketballDetection first, @NonNull BasketballDetection second) {
        float dx = Math.abs(first.centerX() - second.centerX());
        float dy = Math.abs(first.centerY() - second.centerY());
        float maxSize = Math.max(Math.max(first.box.width(), first.box.height()),
                Math.max(second.box.width(), second.box.height()));
        if (first.kind == second.kind) {
            float tolerance = maxSize * 0.35f;
            if (dx <= Math.max(0.006f, tolerance) && dy <= Math.max(0.006f, tolerance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appearance scores for the two frame types, both in 0..1, reached by buildBallCandidates
     * through the provider lambdas.
     */
    public final float bitmapAppearanceScore(Bitmap bitmap, RectF box) {
        return ballColorScore(bitmap, box);
    }

    public final float yuvAppearanceScore(BasketballYuvFrame frame, RectF box) {
        return yuvBallColorScore(frame, box);
    }

    /**
     * Runs on COURT_EXECUTOR. Failures while building are logged and leave the model null.
     * courtBuildInFlight is still cleared under the lock, so a later sample can start another
     * build. Logging happens after the lock is released.
     */
    public final void buildCourtFromSnapshot(BasketballCourtBackground.Snapshot snapshot, double hoopX, int generation) {
        BasketballCourtModel model = null;
        BasketballThreePointLineDetector.Background background = null;
        try {
            background = BasketballCourtBackground.buildMedianBackground(snapshot);
            if (background != null) {
                model = BasketballCourtModel.create(background, hoopX);
            }
        } catch (Throwable throwable) {
            SecureBasketballModelManager.logWarn("Court build failed", throwable);
        }
        synchronized (this) {
            courtBuildInFlight = false;
            // A model built for an older camera position is dropped.
            if (generation == courtGeneration && model != null) {
                applyCourt(model);
            }
        }
        logCourtBuild("live", model, background);
    }

    /**
     * Runs only on a new attempt. The spot fields are cleared first, so a failed classification
     * reports nothing left over from the previous shot. footPoint comes from the locator's shot
     * point, not from this frame's foot estimate. When the model gives a normalized position, it
     * replaces the take-off point and marks it valid.
     */
    public final void updateCourtShot(long timeMs) {
        threePointShot = false;
        spotPoints = 0;
        spotOnLine = false;
        spotZone = null;
        PointF foot = locator.findShotPoint(timeMs);
        footPoint = foot;
        BasketballCourtModel model = courtModel;
        if (model == null) {
            return;
        }
        if (foot == null) {
            SecureBasketballModelManager.logInfo("stage=court_shot result=no_take_off ts=" + timeMs);
            return;
        }
        BasketballCourtModel.Spot spot = model.classify(foot.x, foot.y);
        threePointShot = spot.zone == 3;
        spotPoints = spot.zone;
        spotOnLine = spot.onLine;
        spotZone = spot.zoneName;
        if (spot.normalizedPosition != null) {
            takeOffPoint = spot.normalizedPosition;
            takeOffValid = true;
        }
        SecureBasketballModelManager.logInfo(
                "stage=court_shot points=" + spot.zone
                        + " onLine=" + spot.onLine
                        + " zone=" + spot.zoneName
                        + " foot=" + foot.x + "," + foot.y
                        + " ts=" + timeMs
        );
    }

    /**
     * Throttled to one line per FRAME_LOG_INTERVAL_MS. The average here divides by
     * processedFrames, warm-up frames included, while snapshotPerformance divides by
     * measuredFrames.
     */
    public final void logFrameStats(long timeMs,
                                    @NonNull List<BasketballDetection> detections,
                                    @Nullable RectF hoopBox,
                                    @Nullable BasketballDetection displayBall,
                                    @Nullable BasketballDetection selectedShotBall,
                                    @Nullable BasketballDetection stateShotBall,
                                    @NonNull RectF searchRegion,
                                    @NonNull RectF rimRegion,
                                    boolean nearHoop,
                                    @NonNull BasketballShotStateMachine.State state) {
        if (timeMs - lastFrameLogMs < FRAME_LOG_INTERVAL_MS) {
            return;
        }
        lastFrameLogMs = timeMs;
        // Counts balls and hoops and keeps the highest-scoring one of each, the first on ties.
        BasketballDetection bestBall = null;
        BasketballDetection bestHoop = null;
        int ballCount = 0;
        int hoopCount = 0;
        for (BasketballDetection detection : detections) {
            if (detection.isBall()) {
                ballCount++;
                if (bestBall == null || detection.score > bestBall.score) {
                    bestBall = detection;
                }
            } else if (detection.isHoop()) {
                hoopCount++;
                if (bestHoop == null || detection.score > bestHoop.score) {
                    bestHoop = detection;
                }
            }
        }
        SecureBasketballModelManager.logDebug(
                "stage=analyzer_frame"
                        + " timeMs=" + timeMs
                        + " detections=" + detections.size()
                        + " balls=" + ballCount
                        + " hoops=" + hoopCount
                        + " tracks=" + ballTracks.size()
                        + " processEveryN=" + processEveryN
                        + " processedFrames=" + processedFrames
                        + " skippedFrames=" + skippedFrames
                        + " lastTotalMs=" + lastTotalMs
                        + " lastBitmapMs=" + lastBitmapMs
                        + " lastAnalyzeMs=" + lastAnalyzeMs
                        + " avgTotalMs=" + (processedFrames > 0 ? Math.round((float) sumTotalMs / processedFrames) : 0)
                        + " maxTotalMs=" + maxTotalMs
                        + " activeShot=" + isShotActive()
                        + " attempts=" + state.attemptCount
                        + " made=" + state.madeCount
                        + " status=" + state.status
                        + " rimOccluded=" + nearHoop
                        + " hoop=" + describeRect(hoopBox)
                        + " bestHoop=" + describeDetection(bestHoop)
                        + " bestBall=" + describeDetection(bestBall)
                        + " displayBall=" + describeDetection(displayBall)
                        + " selectedShotBall=" + describeDetection(selectedShotBall)
                        + " stateShotBall=" + describeDetection(stateShotBall)
                        + " backboard=" + describeRect(searchRegion)
                        + " target=" + describeRect(rimRegion)
        );
    }

    /**
     * One line per build, giving the background size, whether a model and its geometry exist, and
     * the camera side.
     */
    public final void logCourtBuild(@NonNull String source,
                                    @Nullable BasketballCourtModel model,
                                    @Nullable BasketballThreePointLineDetector.Background background) {
        SecureBasketballModelManager.logInfo(
                "stage=court_build source=" + source
                        + " size=" + (background == null ? "-" : background.width + "x" + background.height)
                        + " line=" + (model != null)
                        + " geometry=" + (model != null && model.geometry != null)
                        + " camera=" + (model == null ? null : model.getCameraSide())
        );
    }

    /**
     * After this, medianHoopX accepts 5 hoop samples instead of 20 and returns null rather than
     * waiting for more.
     */
    public void markCourtSampled() {
        courtSampled = true;
    }

    /** Frame analysis is over: a court build waiting on hoop samples settles for what it has. */
    public void finishAnalysis() {
        // Same effect as markCourtSampled.
        markCourtSampled();
    }

    /**
     * Samples the current frame into the court collector every COURT_SAMPLE_INTERVAL_MS and starts an
     * asynchronous court build once enough frames are collected. A hoop that moved sideways drops the
     * current court model.
     */
    public final void sampleCourt(long timeMs, @Nullable RectF hoopBox, @NonNull CourtFrameSink sink) {
        // The analyze methods call this with the instance lock held. Nothing happens while live
        // search is off or no hoop box is known.
        if (!courtSearchEnabled || hoopBox == null) {
            return;
        }
        // The court model is tied to the hoop's horizontal position. A shift of more than
        // CAMERA_MOVE_THRESHOLD (5% of frame width) drops the model and all collected frames, and
        // sampling starts over.
        // The model's scale is the backboard centre x it was built from (create(background, hoopX)).
        if (courtModel != null && Math.abs(hoopBox.centerX() - courtModel.scale) > CAMERA_MOVE_THRESHOLD) {
            SecureBasketballModelManager.logInfo("stage=court_build result=camera_moved");
            applyCourt(null);
            courtCollector.clear();
            courtLockedAt = -1;
        }
        // While a model exists, sampling stops until the hoop moves.
        if (courtModel != null) {
            return;
        }
        // Samples at most once every 2000 ms of frame time; the sentinel lets the first call
        // through.
        if (lastCourtSampleMs != Long.MIN_VALUE && timeMs - lastCourtSampleMs < COURT_SAMPLE_INTERVAL_MS) {
            return;
        }
        // The timestamp advances before the sink runs, so a failed sample waits a full interval
        // before the next try.
        lastCourtSampleMs = timeMs;
        try {
            sink.addTo(courtCollector);
        } catch (Throwable throwable) {
            SecureBasketballModelManager.logWarn("Court frame sample failed", throwable);
            return;
        }
        // The first build has no lock point to wait for. A later build needs COURT_STABLE_FRAMES
        // more collector frames since the previous build started, and every build needs at least
        // 15 frames held. If each sample adds one frame, the first build starts 28 seconds after
        // the first sample.
        boolean reached = courtLockedAt < 0
                || (courtCollector.getFrameCount() - courtLockedAt) >= COURT_STABLE_FRAMES;
        if (!courtBuildInFlight && courtCollector.size() >= 15 && reached) {
            courtBuildInFlight = true;
            courtLockedAt = courtCollector.getFrameCount();
            // The build works on this snapshot and on the captured hoop x and generation, not on
            // live fields. An applyCourt call before it finishes changes the generation, and the
            // result is then discarded.
            final BasketballCourtBackground.Snapshot snapshot = courtCollector.toSnapshot();
            final double hoopX = hoopBox.centerX();
            final int generation = courtGeneration;
            COURT_EXECUTOR.execute(() -> buildCourtFromSnapshot(snapshot, hoopX, generation));
        }
    }

    /**
     * Maps a foot position to a 0..1 court pair relative to the hoop. localX is the sideways
     * offset times 2.15, clamped to [-1, 1]. localY is the depth below the hoop centre divided by
     * 10 hoop units, clamped to [0, 1]. The calibrated position for the current camera role then
     * blends the two: the default gives 0.5 + 0.5 * localX, and roles -2, -1, 1 and 2 use their
     * own offsets and depth tilt. Example: with the hoop at x 0.5 and unit 0.05, a foot at x 0.6
     * and 0.3 below gives localX 0.215 and localY 0.6. The default corner is then 0.6075, and role
     * 1 gives 0.0817 + 0.64 + 0.0748 = 0.7965.
     */
    @NonNull
    public final PointF estimateFootPoint(float footX,
                                          float footY,
                                          @Nullable RectF hoopBox,
                                          @NonNull RectF searchRegion) {
        float anchorX = hoopBox == null ? searchRegion.centerX() : hoopBox.centerX();
        Context appContext = context;
        int role = BasketballCourtCalibration.getPositionForRole(appContext, RecordTimeHelper.getCameraRole(appContext));
        float localX = clampFloat((footX - anchorX) * 2.15f, -1f, 1f);
        float localY;
        if (hoopBox != null && hoopBox.width() > 0f && hoopBox.height() > 0f) {
            float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
            localY = clamp01((footY - hoopBox.centerY()) / (unit * 10.0f));
        } else {
            // Without a hoop, the search region's centre and 2.6 times its height set the depth
            // scale; the 0.001 floor keeps the divisor above zero.
            localY = clamp01((footY - searchRegion.centerY()) / Math.max(0.001f, searchRegion.height() * 2.6f));
        }

        float corner = localX * 0.5f + 0.5f;
        if (role == -2) {
            corner = (localX * 0.34f + 0.28f) - (localY - 0.42f) * 0.42f;
        } else if (role == -1) {
            corner = (localX * 0.38f + 0.36f) - (localY - 0.38f) * 0.34f;
        } else if (role == 1) {
            corner = (localX * 0.38f + 0.64f) + (localY - 0.38f) * 0.34f;
        } else if (role == 2) {
            corner = (localX * 0.34f + 0.72f) + (localY - 0.42f) * 0.42f;
        }
        return new PointF(clamp01(corner), localY);
    }

    /** Returns null when no court could be built from the video (no background or no reliable hoop). */
    @Nullable
    public BasketballCourtModel buildCourtFromVideo(@NonNull String videoPath,
                                                    long durationMs,
                                                    long frameIntervalMs,
                                                    @NonNull BasketballCourtBackground.Cancellation cancellation) {
        // Blocks the caller and may wait in medianHoopX for hoop samples from live analysis. Live
        // sampling is turned off first, so analysis frames neither start other builds nor clear
        // the result on reset.
        synchronized (this) {
            courtSearchEnabled = false;
        }
        BasketballCourtBackground.Snapshot snapshot = BasketballCourtBackground.captureSnapshot(
                videoPath, durationMs, frameIntervalMs, cancellation);
        // Each step checks the cancellation and returns null when it is set.
        if (snapshot == null || cancellation.isCancelled()) {
            return null;
        }
        BasketballThreePointLineDetector.Background background = BasketballCourtBackground.buildMedianBackground(snapshot);
        if (background == null || cancellation.isCancelled()) {
            return null;
        }
        Bitmap backgroundBitmap = BasketballCourtBackground.toBitmap(background);
        // A copy is kept for takeCourtBitmap because the background bitmap is recycled below.
        courtBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Double hoopX = medianHoopX(cancellation);
        // Without enough live hoop samples, the detector runs once on the median background. This
        // happens under the lock because analysis uses the same detector.
        if (hoopX == null) {
            try {
                synchronized (this) {
                    BasketballTfliteDetector activeDetector = ensureDetector();
                    BasketballDetection hoop =
                            activeDetector == null ? null : bestHoop(activeDetector.detect(backgroundBitmap));
                    hoopX = hoop == null ? null : (double) hoop.box.centerX();
                }
            } catch (Throwable throwable) {
                SecureBasketballModelManager.logWarn("Court hoop detect failed", throwable);
            }
        }
        // Recycled on every path from here on, including after a failed detection.
        backgroundBitmap.recycle();
        if (hoopX == null || cancellation.isCancelled()) {
            SecureBasketballModelManager.logInfo("stage=court_build source=video result=no_hoop");
            return null;
        }
        SecureBasketballModelManager.logInfo("stage=court_build hoopX=" + hoopX);
        BasketballCourtModel model = BasketballCourtModel.create(background, hoopX);
        logCourtBuild("video", model, background);
        // Installing raises the generation, so a live build still running is discarded.
        synchronized (this) {
            applyCourt(model);
            return model;
        }
    }

    /**
     * Sets the stride floor to the target, clamped to [4, 24]. A higher floor takes effect at
     * once. A lower one brings the stride down by 2 when the gap is under 6 and by 4 otherwise,
     * never below the floor. Example: stride 20 with target 8 is a gap of 12, so the stride
     * becomes 16; stride 10 with target 8 gives 8. Returns the stride now in use.
     */
    @Override
    public synchronized int applyDevicePerformanceTarget(int target) {
        int clamped = clampInt(target, DEFAULT_PROCESS_EVERY_N, MAX_PROCESS_EVERY_N);
        minProcessEveryN = clamped;
        int current = processEveryN;
        if (current < clamped) {
            processEveryN = clamped;
        } else if (current > clamped) {
            processEveryN = Math.max(clamped, current - (current - clamped < 6 ? 2 : 4));
        }
        return processEveryN;
    }

    /**
     * Runs on every analyzed frame, so newly saved calibration points appear in the next result. A
     * null load gives an empty list.
     */
    public final void reloadCourtPoints() {
        List<PointF> points = BasketballCourtCalibration.loadPoints(context);
        courtPoints = points == null ? Collections.emptyList() : copyPoints(points);
    }

    /**
     * A hoop, real or smoothed, moves the region to its search rectangle and records its box.
     * Without a hoop the last hoop box is used, or else the default region. Returning a copy keeps
     * callers from changing courtRegion.
     */
    @NonNull
    public final RectF updateSearchRegion(@Nullable BasketballDetection hoop) {
        if (hoop != null) {
            lastHoopBox = new RectF(hoop.box);
            courtRegion = hoopSearchRect(hoop.box);
        } else if (lastHoopBox != null) {
            courtRegion = hoopSearchRect(lastHoopBox);
        } else {
            courtRegion = new RectF(DEFAULT_COURT_REGION);
        }
        return new RectF(courtRegion);
    }

    /**
     * Read-and-clear, so each pause request is reported once.
     */
    @Override
    public synchronized boolean consumePerformancePauseRequest() {
        boolean requested = performancePauseRequested;
        performancePauseRequested = false;
        return requested;
    }

    /**
     * Returns a fixed text; none of it is read from current state.
     */
    @Override
    @NonNull
    public synchronized String describeRuntime() {
        return "analyzerType=local aiProcessName=main aiProcessBound=false aiProcessBinding=false aiProcessInFlight=false pendingFrameId=0 requestTimeoutMs=0 baseProcessEveryN=4 maxProcessEveryN=24 warmupAnalyzedFrames=8";
    }

    /**
     * Marks the foot as estimated before computing it; updateFootPoint relies on this flag.
     */
    @NonNull
    public final PointF estimateAndMarkFoot(float footX,
                                            float footY,
                                            @Nullable RectF hoopBox,
                                            @NonNull RectF searchRegion) {
        footEstimated = true;
        return estimateFootPoint(footX, footY, hoopBox, searchRegion);
    }

    /**
     * Returns a copy of the hoop box when it is valid, else a copy of the rim region. This is what
     * the state machine receives as its backboard.
     */
    @NonNull
    public final RectF pickBackboard(@NonNull RectF rimRegion, @Nullable RectF hoopBox) {
        if (hoopBox != null && hoopBox.width() > 0f && hoopBox.height() > 0f) {
            return new RectF(hoopBox);
        }
        return new RectF(rimRegion);
    }

    /**
     * With a hoop, the box is widened sideways and extended a little above and further below.
     * Example: a hoop 0.06 by 0.04 gives side max(0.051, 0.024) = 0.051, top max(0.022, 0.021) =
     * 0.022 and bottom max(0.07, 0.069) = 0.07.
     */
    @NonNull
    public final RectF rimRegion(@NonNull RectF searchRegion, @Nullable BasketballDetection hoop) {
        if (hoop != null) {
            float boxWidth = Math.max(0.012f, hoop.box.width());
            float boxHeight = Math.max(0.012f, hoop.box.height());
            float side = Math.max(boxWidth * 0.85f, boxHeight * 0.6f);
            float top = Math.max(boxHeight * 0.55f, boxWidth * 0.35f);
            float bottom = Math.max(boxHeight * 1.75f, boxWidth * 1.15f);
            return new RectF(
                    clamp01(hoop.box.left - side),
                    clamp01(hoop.box.top - top),
                    clamp01(hoop.box.right + side),
                    clamp01(hoop.box.bottom + bottom)
            );
        }

        // Without a hoop, the box is centred 70% of the way down the search region and extends 22%
        // of its width and 15% of its height to each side. The default region (0.30, 0.08, 0.70,
        // 0.36) gives (0.412, 0.234, 0.588, 0.318).
        float width = searchRegion.width();
        float height = searchRegion.height();
        float centerX = searchRegion.centerX();
        float centerY = searchRegion.top + height * 0.70f;
        float rimWidth = width * 0.22f;
        float rimHeight = height * 0.15f;
        return new RectF(
                clamp01(centerX - rimWidth),
                clamp01(centerY - rimHeight),
                clamp01(centerX + rimWidth),
                clamp01(centerY + rimHeight)
        );
    }

    /**
     * HSV hue in degrees from integer channels, with 0 for grey. The float remainder keeps a
     * negative sign for red-dominant pixels, and the final +360 turns that into a positive angle.
     * Example: for (255, 128, 0) red is the max and delta is 255; (128 - 0)/255 = 0.502, and times
     * 60 gives about 30.1 degrees.
     */
    public final float hueDegrees(int red, int green, int blue, int max, int min) {
        if (max == min) {
            return 0f;
        }
        float delta = max - min;
        float hue;
        if (max == red) {
            hue = ((green - blue) / delta) % 6f;
        } else if (max == green) {
            hue = ((blue - red) / delta) + 2f;
        } else {
            hue = ((red - green) / delta) + 4f;
        }
        hue *= 60f;
        return hue < 0f ? hue + 360f : hue;
    }

    /**
     * Applies a pending reset, then runs the detector on the bitmap and the shared pipeline;
     * returns null when no detector is available. The scorer, luma and court-sample lambdas read
     * this same bitmap again inside analyzeDetections.
     */
    @Nullable
    public synchronized BasketballShotAnalysisResult analyzeBitmap(@NonNull Bitmap bitmap, long timeMs) {
        resetStateIfRequested();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BasketballTfliteDetector activeDetector = ensureDetector();
        if (activeDetector == null) {
            return null;
        }
        return analyzeDetections(activeDetector.detect(bitmap), width, height, timeMs,
                box -> bitmapAppearanceScore(bitmap, box),
                (x, y) -> lumaAt(bitmap, x, y),
                collector -> collectBitmap(bitmap, collector));
    }

    /**
     * Shared per-frame pipeline for bitmap and YUV input, where order matters. The hoop and
     * regions come first because tracks, picks and the state machine use them. Tracks are updated
     * before picking so this frame's detections count. The net verifier sample is added before
     * reconciliation reads it.
     */
    @NonNull
    public final BasketballShotAnalysisResult analyzeDetections(@NonNull List<BasketballDetection> detections,
                                                                int imageWidth,
                                                                int imageHeight,
                                                                long timeMs,
                                                                @NonNull BallAppearanceProvider scorer,
                                                                @NonNull BasketballNetMotionVerifier.LumaSource lumaSource,
                                                                @NonNull CourtFrameSink sink) {
        // Smoothing can supply the last hoop box for a few frames without a detection.
        BasketballDetection hoop = smoothHoop(bestHoop(detections));
        RectF searchRegion = updateSearchRegion(hoop);
        RectF rimRegion = rimRegion(searchRegion, hoop);
        RectF hoopBox = hoop == null ? lastHoopBox : hoop.box;
        locator.addFrame(timeMs, detections, hoopBox);
        // Only the first 200 frames with a hoop feed the median used for a video court build.
        if (hoop != null && hoopXHistory.size() < 200) {
            hoopXHistory.add(hoop.box.centerX());
        }
        sampleCourt(timeMs, hoopBox, sink);
        // Reloads calibration points on every analyzed frame.
        reloadCourtPoints();
        updateTracks(buildBallCandidates(scorer, detections, hoopBox), timeMs);
        // This ball is for display and logs only; the shot ball is picked separately below.
        BasketballDetection displayBall = bestTrackDetection(timeMs, searchRegion, rimRegion);

        // While shooting or above the rim, weaker tracks are accepted and the per-detection
        // fallback is skipped.
        boolean nearRecentAttempt = stateMachine.isShooting() || stateMachine.isAboveRim();
        BasketballDetection candidate = pickTrackBall(timeMs, searchRegion, rimRegion, hoopBox, nearRecentAttempt);
        // Outside a shot, a track ball counts only if it is inside the search region or above the
        // hoop.
        if (candidate != null && !stateMachine.isShooting()
                && !searchRegion.contains(candidate.centerX(), candidate.centerY())
                && !isBallAboveHoop(candidate, hoopBox)) {
            candidate = null;
        }
        // After a miss, a ball below the rim can still be picked up.
        if (candidate == null && stateMachine.isRecentlyMissed()) {
            candidate = pickLowBall(detections, hoopBox);
        }
        if (candidate == null && !nearRecentAttempt) {
            candidate = pickBallByTrack(detections, searchRegion, hoopBox, timeMs);
        }
        // Used only in the frame log.
        boolean nearHoop = isBallNearHoop(candidate, hoopBox);

        // Foot estimates feed the take-off point of a new attempt.
        PointF rawFootPoint = updateFootPoint(detections, candidate, hoopBox, searchRegion);
        boolean rawFootEstimated = footEstimated && rawFootPoint != null;
        // A foot is remembered only while a ball is picked or a shot is running, so the stored
        // foot stays tied to shooting.
        if (rawFootPoint != null && (candidate != null || nearRecentAttempt)) {
            lastFootPoint = rawFootPoint;
            lastFootEstimated = rawFootEstimated;
            lastFootTs = timeMs;
        }

        // The counts before processing show whether this frame added an attempt or a make.
        int attemptCountBefore = stateMachine.getAttemptCount();
        int madeCountBefore = stateMachine.getMadeCount();
        // No candidate is passed when no hoop box is known.
        BasketballShotStateMachine.State state = stateMachine.processFrame(timeMs,
                pickBackboard(rimRegion, hoopBox), hoopBox == null ? null : candidate);
        boolean newAttempt = stateMachine.getAttemptCount() > attemptCountBefore;
        // The net verifier sees every frame's luma around the hoop, together with the best raw
        // ball box.
        netVerifier.addSample(timeMs, lumaSource, imageWidth, imageHeight, hoopBox, bestBallRegion(detections));
        BasketballShotStateMachine.State reconciled =
                reconcileNetMotion(state, attemptCountBefore, madeCountBefore, timeMs);
        // On a new attempt the take-off point is the stored foot if it is at most
        // RECENT_ATTACH_WINDOW_MS old, otherwise this frame's foot. It is valid only when the
        // chosen foot was estimated, and updateCourtShot may then replace it with the court
        // position.
        if (newAttempt) {
            PointF attachedFoot = lastFootPoint;
            boolean attachedEstimated;
            if (attachedFoot != null && timeMs - lastFootTs <= RECENT_ATTACH_WINDOW_MS) {
                attachedEstimated = lastFootEstimated;
            } else {
                attachedFoot = rawFootPoint;
                attachedEstimated = rawFootEstimated;
            }
            takeOffPoint = attachedFoot;
            takeOffValid = attachedEstimated && attachedFoot != null;
            updateCourtShot(timeMs);
        }

        // stateShotBall mirrors what the state machine received: the candidate only when a hoop
        // box existed.
        logFrameStats(timeMs, detections, hoopBox, displayBall, candidate, hoopBox != null ? candidate : null,
                searchRegion, rimRegion, nearHoop, reconciled);

        // Counts and status come from the reconciled state, so held-back makes are not reported
        // yet.
        return new BasketballShotAnalysisResult(
                detections,
                searchRegion,
                rimRegion,
                hoopBox,
                displayBall,
                getCourtPoints(),
                takeOffPoint,
                takeOffValid,
                threePointShot,
                spotPoints,
                footPoint,
                spotOnLine,
                spotZone,
                courtGeometry,
                courtId,
                reconciled.attemptCount,
                reconciled.madeCount,
                reconciled.status,
                imageWidth,
                imageHeight,
                timeMs
        );
    }

    /**
     * Highest-scoring hoop, or null without one. On ties the first stays, because only a strictly
     * higher score replaces the current best.
     */
    @Nullable
    public final BasketballDetection bestHoop(@NonNull List<BasketballDetection> detections) {
        BasketballDetection best = null;
        for (BasketballDetection detection : detections) {
            if (!detection.isHoop() || best != null && !(detection.score > best.score)) {
                continue;
            }
            best = detection;
        }
        return best;
    }

    /**
     * Same pipeline as analyzeBitmap, for YUV frames. The detector reads the YUV data and luma
     * comes straight from the Y plane. A full RGB bitmap is built only when sampleCourt calls the
     * sink.
     */
    @Nullable
    public synchronized BasketballShotAnalysisResult analyzeYuv(@NonNull BasketballYuvFrame frame, long timeMs) {
        resetStateIfRequested();
        int width = frame.getDisplayWidth();
        int height = frame.getDisplayHeight();
        BasketballTfliteDetector activeDetector = ensureDetector();
        if (activeDetector == null) {
            return null;
        }
        return analyzeDetections(activeDetector.detectYuv(frame), width, height, timeMs,
                box -> yuvAppearanceScore(frame, box),
                (x, y) -> frame.getRotatedYAt(x, y),
                collector -> collectYuvFrame(frame, collector));
    }

    /**
     * Picks the confirmed track with the highest track score. The score gains 0.35 inside an
     * enlarged rim zone (5.4 by 8.4 times the rim region) and another 0.65 inside that zone or an
     * enlarged search region (2.7 by 3.7).
     */
    @Nullable
    public final BasketballDetection bestTrackDetection(long timeMs,
                                                        @NonNull RectF searchRegion,
                                                        @NonNull RectF rimRegion) {
        RectF reboundZone = scaledRect(rimRegion, 5.4f, 8.4f);
        RectF propulsionZone = scaledRect(searchRegion, 2.7f, 3.7f);
        BallTrack best = null;
        float bestScore = -Float.MAX_VALUE;
        for (BallTrack track : ballTracks) {
            if (!track.isConfirmed(timeMs)) continue;
            float score = track.score(timeMs, reboundZone);
            if (reboundZone.contains(track.lastX, track.lastY) || propulsionZone.contains(track.lastX, track.lastY)) {
                score += 0.65f;
            }
            if (score > bestScore) {
                bestScore = score;
                best = track;
            }
        }
        return best == null ? null : best.detection;
    }

    /**
     * Holds back made shots that the net motion check has not confirmed yet and takes them away again
     * when the net stayed still.
     */
    @NonNull
    public final BasketballShotStateMachine.State reconcileNetMotion(
            @NonNull BasketballShotStateMachine.State state,
            int attemptCountBefore,
            int madeCountBefore,
            long timeMs) {
        // When the state machine adds a make, its new attempts and makes are held back and the
        // verifier is armed. If a verdict was still pending for an earlier make, that one is
        // released as counted before the new one is held. Example: attempts going from 5 to 6 and
        // makes from 2 to 3 give netLostCount 1 and netDeficit 1, so 5 attempts and 2 makes are
        // reported until the verdict.
        if (state.madeCount > madeCountBefore) {
            if (netVerifier.isAwaiting()) {
                netLostCount = 0;
                netDeficit = 0;
            }
            netLostCount += Math.max(0, state.attemptCount - attemptCountBefore);
            netDeficit += state.madeCount - madeCountBefore;
            netVerifier.arm(timeMs);
        }

        if (netVerifier.isAwaiting() || netDeficit > 0) {
            // Verdict 0 leaves the hold in place. Verdict 2 revokes the make through the state
            // machine and reports its counts with the miss status. Any other non-zero verdict
            // keeps the make.
            int verdict = netVerifier.evaluate(timeMs);
            if (verdict == 2) {
                stateMachine.revokeMadeShot("netStill ratio=" + netVerifier.getLastRatio());
                state = new BasketballShotStateMachine.State(
                        stateMachine.getAttemptCount(),
                        stateMachine.getMadeCount(),
                        "未命中");
            }
            if (verdict != 0) {
                SecureBasketballModelManager.logInfo(
                        "stage=net_motion_check"
                                + " verdict=" + (verdict == 2 ? "reject" : "keep")
                                + " ratio=" + netVerifier.getLastRatio()
                                + " netProven=" + netVerifier.hasSeenNetMotion()
                                + " ts=" + timeMs
                );
                // Any final verdict ends the hold, so the counts reported afterwards are the state
                // machine's own.
                netLostCount = 0;
                netDeficit = 0;
            }
        }

        if (netDeficit == 0) {
            lastStatus = state.status;
            return state;
        }
        // While holding, the held counts are subtracted and the last shown status is repeated.
        return new BasketballShotStateMachine.State(state.attemptCount - netLostCount,
                state.madeCount - netDeficit, lastStatus);
    }

    /**
     * Fallback pick from raw detections, used only with a valid hoop. A detection qualifies when
     * it is ball-shaped and has confidence of at least 0.07. It must also belong to a recent
     * moving track that matches the backboard pattern and lie in the search region. Finally, it
     * must sit within 1.7 hoop units sideways and between 4.2 and 0.2 units above the hoop centre.
     */
    @Nullable
    public final BasketballDetection pickBallByTrack(@NonNull List<BasketballDetection> detections,
                                                     @NonNull RectF searchRegion,
                                                     @Nullable RectF hoopBox,
                                                     long timeMs) {
        if (hoopBox == null || hoopBox.width() <= 0f || hoopBox.height() <= 0f) return null;
        float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
        float hoopCenterX = hoopBox.centerX();
        float hoopCenterY = hoopBox.centerY();
        BasketballDetection best = null;
        float bestScore = -Float.MAX_VALUE;
        for (BasketballDetection detection : detections) {
            if (!detection.isBall()) continue;
            if (!isBallShaped(detection.box)) continue;
            if (detection.score < MIN_BALL_CONFIDENCE) continue;
            BallTrack track = findTrackFor(detection, timeMs);
            if (track == null || track.stationary) continue;
            if (!track.matchesBackboard(timeMs, hoopBox)) continue;
            if (!searchRegion.contains(detection.centerX(), detection.centerY())) continue;
            float xUnits = Math.abs(detection.centerX() - hoopCenterX) / unit;
            float yUnits = (detection.centerY() - hoopCenterY) / unit;
            if (xUnits > 1.7f || yUnits < -4.2f || yUnits > -0.2f) continue;
            // Prefers confident detections near the hoop axis, about 1.2 units above. A score of
            // 0.5 at xUnits 0.5 and yUnits -2 gives 0.5 - 0.09 - 0.032 = 0.378.
            float score = detection.score - xUnits * 0.18f - Math.abs(yUnits + 1.2f) * 0.04f;
            if (score > bestScore) {
                bestScore = score;
                best = detection;
            }
        }
        return best;
    }

    /** Applies a reset requested by {@link #reset()}. */
    public final void resetStateIfRequested() {
        // Called here only from synchronized methods. Clears counters, stride, tracks, foot and
        // spot data, the state machine and the net verifier. The court model, collector and sample
        // time are cleared only while live court search is on, so a court installed from video or
        // by setCourtModel survives. The detector and modelErrorLogged are kept.
        if (!resetRequested) {
            return;
        }
        resetRequested = false;
        frameCounter = 0;
        minProcessEveryN = DEFAULT_PROCESS_EVERY_N;
        processEveryN = DEFAULT_PROCESS_EVERY_N;
        processedFrames = 0;
        skippedFrames = 0;
        lastTotalMs = 0L;
        lastBitmapMs = 0L;
        lastAnalyzeMs = 0L;
        maxTotalMs = 0L;
        sumTotalMs = 0L;
        measuredFrames = 0;
        slowFrameStreak = 0;
        performancePauseRequested = false;
        courtRegion = new RectF(DEFAULT_COURT_REGION);
        lastHoopBox = null;
        hoopLostFrames = 0;
        nextTrackId = 1;
        lastFrameLogMs = 0L;
        takeOffPoint = null;
        takeOffValid = false;
        threePointShot = false;
        spotPoints = 0;
        footPoint = null;
        spotOnLine = false;
        spotZone = null;
        locator.reset();
        hoopXHistory.clear();
        if (courtSearchEnabled) {
            applyCourt(null);
            courtCollector.clear();
            lastCourtSampleMs = Long.MIN_VALUE;
        }
        footEstimated = false;
        lastFootPoint = null;
        lastFootEstimated = false;
        lastFootTs = 0L;
        reloadCourtPoints();
        ballTracks.clear();
        stateMachine.initState();
        netVerifier.reset();
        netLostCount = 0;
        netDeficit = 0;
        lastStatus = "等待投篮";
    }

    /**
     * Considers ball-shaped, size-consistent detections inside an enlarged rim zone (6.7 by 11.2)
     * or search zone (3.1 by 4.8). The score is 1.35 times confidence minus the distance to the
     * rim centre, plus 0.45 inside the rim zone and 0.55 within 4 hoop units sideways of the hoop.
     * Example: confidence 0.6 at distance 0.1, in the rim zone and near the hoop, gives 0.81 - 0.1
     * + 0.45 + 0.55 = 1.71.
     */
    @Nullable
    public final BasketballDetection pickBallNearRim(@NonNull List<BasketballDetection> detections,
                                                     @NonNull RectF searchRegion,
                                                     @NonNull RectF rimRegion,
                                                     @Nullable RectF hoopBox) {
        RectF reboundZone = scaledRect(rimRegion, 6.7f, 11.2f);
        RectF propulsionZone = scaledRect(searchRegion, 3.1f, 4.8f);
        BasketballDetection best = null;
        float bestScore = -Float.MAX_VALUE;
        for (BasketballDetection detection : detections) {
            if (!detection.isBall()) continue;
            if (!isBallShaped(detection.box)) continue;
            if (!isBallSizeConsistent(detection.box, hoopBox)) continue;
            boolean inReboundZone = reboundZone.contains(detection.centerX(), detection.centerY());
            boolean inPropulsionZone = propulsionZone.contains(detection.centerX(), detection.centerY());
            if (!inReboundZone && !inPropulsionZone) continue;
            float dx = detection.centerX() - rimRegion.centerX();
            float dy = detection.centerY() - rimRegion.centerY();
            float distanceToRim = (float) Math.sqrt(dx * dx + dy * dy);
            float score = detection.score * 1.35f - distanceToRim + (inReboundZone ? 0.45f : 0f);
            if (hoopBox != null) {
                float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
                if (Math.abs(detection.centerX() - hoopBox.centerX()) <= unit * 4f) {
                    score += 0.55f;
                }
            }
            if (score > bestScore) {
                bestScore = score;
                best = detection;
            }
        }
        return best;
    }

    /** Median hoop X from the live analysis; waits while too few samples have been collected. */
    @Nullable
    public final Double medianHoopX(@NonNull BasketballCourtBackground.Cancellation cancellation) {
        // Polls every 200 ms until cancelled. The history is copied under the lock and sorted
        // outside it. With an even count the upper middle value is taken, for example index 10 of
        // 20. Once courtSampled is set, 5 samples are enough and fewer give null at once. An
        // interrupt restores the interrupt flag and returns null.
        while (!cancellation.isCancelled()) {
            final List<Float> xs;
            synchronized (this) {
                xs = new ArrayList<>(hoopXHistory);
            }
            int minHits = courtSampled ? 5 : 20;
            if (xs.size() >= minHits) {
                Collections.sort(xs);
                return (double) xs.get(xs.size() / 2);
            }
            if (courtSampled) {
                return null;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /**
     * Used only with a valid hoop, and looks below the hoop centre, from 0.55 to 8.8 units down.
     * Sideways it allows 1.05 units for the first 3 units down and 1.25 units beyond that. The
     * score prefers the hoop axis and a depth near 5.8 units: confidence 0.4 at xUnits 0.5 and
     * yUnits 4 gives 0.4 - 0.11 - 0.045 = 0.245.
     */
    @Nullable
    public final BasketballDetection pickLowBall(@NonNull List<BasketballDetection> detections,
                                                 @Nullable RectF hoopBox) {
        if (hoopBox == null || hoopBox.width() <= 0f || hoopBox.height() <= 0f) return null;
        float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
        float hoopCenterX = hoopBox.centerX();
        float hoopCenterY = hoopBox.centerY();
        BasketballDetection best = null;
        float bestScore = -Float.MAX_VALUE;
        for (BasketballDetection detection : detections) {
            if (!detection.isBall()) continue;
            if (!isBallShaped(detection.box)) continue;
            if (!isBallSizeConsistent(detection.box, hoopBox)) continue;
            float xUnits = Math.abs(detection.centerX() - hoopCenterX) / unit;
            float yUnits = (detection.centerY() - hoopCenterY) / unit;
            if (yUnits < 0.55f || yUnits > 8.8f || xUnits > (yUnits <= 3.0f ? 1.05f : 1.25f)) continue;
            float score = detection.score - xUnits * 0.22f - Math.abs(yUnits - 5.8f) * 0.025f;
            if (score > bestScore) {
                bestScore = score;
                best = detection;
            }
        }
        return best;
    }

    /** Share of orange-looking pixels (plus a small saturation term) sampled on a 16x16 grid inside the box. */
    public final float ballColorScore(@NonNull Bitmap bitmap, @NonNull RectF box) {
        // Converts the normalized box to pixel bounds clamped to the bitmap. A box one pixel or
        // less across scores 0.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = Math.max(0, Math.round(box.left * width));
        int top = Math.max(0, Math.round(box.top * height));
        int right = Math.min(width, Math.round(box.right * width));
        int bottom = Math.min(height, Math.round(box.bottom * height));
        int spanX = right - left;
        int spanY = bottom - top;
        if (spanX <= 1 || spanY <= 1) {
            return 0f;
        }
        // Steps are a sixteenth of the span; a 100-pixel span gives step 6 and 17 samples per
        // axis.
        int stepX = Math.max(1, spanX / 16);
        int stepY = Math.max(1, spanY / 16);
        int bright = 0;
        int saturated = 0;
        int orange = 0;
        for (int y = top; y < bottom; y += stepY) {
            for (int x = left; x < right; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                int red = pixel >> 16 & 0xff;
                int green = pixel >> 8 & 0xff;
                int blue = pixel & 0xff;
                int max = Math.max(red, Math.max(green, blue));
                int min = Math.min(red, Math.min(green, blue));
                // Samples whose channels are all under 35 are skipped and do not count toward the
                // total.
                if (max >= 35) {
                    bright++;
                    float saturation = (float) (max - min) / max;
                    if (saturation >= 0.2f) {
                        saturated++;
                    }
                    float hue = hueDegrees(red, green, blue, max, min);
                    // A sample counts as orange with hue from 2 to 58 degrees, saturation of 0.18
                    // or more, and red above 62 and at least 1.08 times blue.
                    if (hue >= 2f && hue <= 58f && saturation >= 0.18f && red > 62 && red >= blue * 1.08f) {
                        orange++;
                    }
                }
            }
        }
        if (bright <= 0) {
            return 0f;
        }
        float total = bright;
        // Example: half the bright samples orange and 60% saturated give 0.875 + 0.12 = 0.995. The
        // result is clamped to 1.
        return clamp01(orange / total * 1.75f + saturated / total * 0.2f);
    }

    /** Picks the person detection most likely to be the shooter; its box bottom is used as the foot point. */
    @Nullable
    public final BasketballDetection pickShooter(@NonNull List<BasketballDetection> detections,
                                                 @Nullable BasketballDetection ball,
                                                 @Nullable RectF hoopBox,
                                                 @NonNull RectF searchRegion) {
        // The anchor is the hoop centre, or the bottom centre of the search region when there is
        // no hoop.
        float anchorX = hoopBox == null ? searchRegion.centerX() : hoopBox.centerX();
        float anchorY = hoopBox == null ? searchRegion.bottom : hoopBox.centerY();
        BasketballDetection best = null;
        float bestScore = -Float.MAX_VALUE;
        for (BasketballDetection detection : detections) {
            // Only detections whose isNet() is true, scoring 0.30 or more and at least 0.08 tall,
            // are considered; each box's bottom centre is the candidate point.
            if (!detection.isNet()) continue;
            if (detection.score < 0.30f) continue;
            if (detection.box.height() < 0.08f) continue;
            float x = detection.box.centerX();
            float y = detection.box.bottom;
            float score = detection.score;
            // With a ball, the score drops by 1.45 times the point's distance to the ball centre
            // and gains 0.18 when the point lies below the ball. Every candidate then loses 0.20
            // times its distance to the anchor.
            if (ball != null) {
                float ballDx = x - ball.centerX();
                float ballDy = y - ball.centerY();
                score = (float) (score - Math.sqrt(ballDx * ballDx + ballDy * ballDy) * 1.45f);
                if (y > ball.centerY()) {
                    score += 0.18f;
                }
            }
            float anchorDx = x - anchorX;
            float anchorDy = y - anchorY;
            float total = (float) (score - Math.sqrt(anchorDx * anchorDx + anchorDy * anchorDy) * 0.20f);
            if (total > bestScore) {
                bestScore = total;
                best = detection;
            }
        }
        return best;
    }

    /**
     * Per-frame entry point for camera frames, and the proxy is closed on every path. The callback
     * is called only for frames that were not skipped.
     */
    @Override
    public void process(@NonNull ImageProxy proxy, @NonNull Callback callback) {
        long startMs = SystemClock.elapsedRealtime();
        boolean skipped = false;
        try {
            // A pending reset sets frameCounter to 0, so the first frame after it is always
            // analyzed.
            resetStateIfRequestedSync();
            // The frame time is shifted back by the measured camera latency.
            long frameTimeMs = compensateLatency(proxy, SystemClock.elapsedRealtime());
            if (shouldSkipFrame()) {
                skipped = true;
                skippedFrames++;
                // Skipped frames are closed at once and left out of all timing.
                proxy.close();
                return;
            }
            long bitmapStartMs = SystemClock.elapsedRealtime();
            Bitmap bitmap = ImageProxyBitmapConverter.toBitmapReusing(proxy, reusableBitmap);
            // Closing right after conversion frees the camera image before the slower analysis
            // runs.
            proxy.close();
            lastBitmapMs = Math.max(0L, SystemClock.elapsedRealtime() - bitmapStartMs);
            if (bitmap == null) {
                callback.onAnalyzerUnavailable("无法读取相机画面");
                return;
            }
            long analyzeStartMs = SystemClock.elapsedRealtime();
            BasketballShotAnalysisResult result = analyzeBitmap(bitmap, frameTimeMs);
            lastAnalyzeMs = Math.max(0L, SystemClock.elapsedRealtime() - analyzeStartMs);
            if (result == null) {
                callback.onAnalyzerUnavailable(getUnavailableMessage());
                return;
            }
            callback.onResult(result);
        } catch (Throwable throwable) {
            // Closes again in case the failure came before the first close; a second close may
            // throw, and that is ignored.
            try {
                proxy.close();
            } catch (Exception ignored) {
                // The frame may already be closed.
            }
            SecureBasketballModelManager.logWarn("Basketball analysis failed", throwable);
            callback.onAnalyzerUnavailable("篮球检测异常");
        } finally {
            // Timing covers conversion, analysis and failures. During warm-up the streak and the
            // pause request are cleared rather than being driven by early slow frames.
            if (!skipped) {
                processedFrames++;
                long totalMs = Math.max(0L, SystemClock.elapsedRealtime() - startMs);
                lastTotalMs = totalMs;
                if (processedFrames > WARMUP_ANALYZED_FRAMES) {
                    measuredFrames++;
                    sumTotalMs += totalMs;
                    maxTotalMs = Math.max(maxTotalMs, totalMs);
                    adjustProcessRate(lastTotalMs);
                } else {
                    slowFrameStreak = 0;
                    performancePauseRequested = false;
                }
            }
        }
    }

    /**
     * Same sampling and scoring as ballColorScore, reading rotated RGB values from the YUV frame
     * in display coordinates.
     */
    public final float yuvBallColorScore(@NonNull BasketballYuvFrame frame, @NonNull RectF box) {
        int width = frame.getDisplayWidth();
        int height = frame.getDisplayHeight();
        int left = Math.max(0, Math.round(box.left * width));
        int top = Math.max(0, Math.round(box.top * height));
        int right = Math.min(width, Math.round(box.right * width));
        int bottom = Math.min(height, Math.round(box.bottom * height));
        int spanX = right - left;
        int spanY = bottom - top;
        if (spanX <= 1 || spanY <= 1) {
            return 0f;
        }
        int stepX = Math.max(1, spanX / 16);
        int stepY = Math.max(1, spanY / 16);
        int bright = 0;
        int saturated = 0;
        int orange = 0;
        for (int y = top; y < bottom; y += stepY) {
            for (int x = left; x < right; x += stepX) {
                int pixel = frame.getRotatedRgbAt(x, y);
                int red = pixel >> 16 & 0xff;
                int green = pixel >> 8 & 0xff;
                int blue = pixel & 0xff;
                int max = Math.max(red, Math.max(green, blue));
                int min = Math.min(red, Math.min(green, blue));
                if (max >= 35) {
                    bright++;
                    float saturation = (float) (max - min) / max;
                    if (saturation >= 0.2f) {
                        saturated++;
                    }
                    float hue = hueDegrees(red, green, blue, max, min);
                    if (hue >= 2f && hue <= 58f && saturation >= 0.18f && red > 62 && red >= blue * 1.08f) {
                        orange++;
                    }
                }
            }
        }
        if (bright <= 0) {
            return 0f;
        }
        float total = bright;
        return clamp01(orange / total * 1.75f + saturated / total * 0.2f);
    }

    /**
     * Chooses the shot ball from recent tracks inside an enlarged search zone (3.0 by 4.6) or rim
     * zone (6.4 by 10.8). A track needs full confirmation, or weak confirmation while a shot is in
     * progress, and a confidence or appearance score above the floors. Outside a shot it must also
     * match the backboard pattern.
     */
    @Nullable
    public final BasketballDetection pickTrackBall(long timeMs,
                                                   @NonNull RectF searchRegion,
                                                   @NonNull RectF rimRegion,
                                                   @Nullable RectF hoopBox,
                                                   boolean nearRecentAttempt) {
        RectF propulsionZone = scaledRect(searchRegion, 3.0f, 4.6f);
        RectF reboundZone = scaledRect(rimRegion, 6.4f, 10.8f);
        BallTrack best = null;
        float bestScore = -Float.MAX_VALUE;
        for (BallTrack track : ballTracks) {
            if (timeMs - track.lastTs > TRACK_RECENT_MS) continue;
            boolean inPropulsion = propulsionZone.contains(track.lastX, track.lastY);
            boolean inRim = reboundZone.contains(track.lastX, track.lastY);
            if (!inPropulsion && !inRim) continue;
            boolean confirmed = track.isConfirmed(timeMs) || (nearRecentAttempt && track.isWeaklyConfirmed(timeMs));
            boolean appearanceOk = track.detection.score >= MIN_BALL_CONFIDENCE
                    || track.avgConfidence >= MIN_BALL_CONFIDENCE
                    || track.avgScore >= 0.12f;
            if (!confirmed || !appearanceOk) continue;
            if (!nearRecentAttempt && !track.matchesBackboard(timeMs, hoopBox)) continue;
            float dx = track.lastX - rimRegion.centerX();
            float dy = track.lastY - rimRegion.centerY();
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            // The base is the track score with the rim-zone bonus, minus the distance to the rim
            // centre, plus 0.9 inside the rim zone.
            float score = track.score(timeMs, reboundZone) - distance + (inRim ? 0.9f : 0f);
            if (hoopBox != null) {
                float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
                float hoopCenterX = hoopBox.centerX();
                float hoopCenterY = hoopBox.centerY();
                float horizontalDistance = Math.abs(track.lastX - hoopCenterX);
                float lastY = track.lastY;
                // A track above the hoop centre and within 2 units sideways gains 1.25, plus up to
                // 0.85 for its height; 0.1 above gives min(0.85, 0.55) + 1.25 = 1.8. A track more
                // than 6.4 units below or 5.8 units to the side loses 1.15.
                if (lastY < hoopCenterY && horizontalDistance <= unit * 2.0f) {
                    score += Math.min(0.85f, (hoopCenterY - lastY) * 5.5f) + 1.25f;
                }
                if (track.lastY > hoopCenterY + unit * 6.4f || horizontalDistance > unit * 5.8f) {
                    score -= 1.15f;
                }
            }
            if (score > bestScore) {
                bestScore = score;
                best = track;
            }
        }
        return best == null ? null : best.detection;
    }

    /**
     * Clears footEstimated first, then estimates the foot from the chosen detection's bottom
     * centre. When nothing qualifies it returns null and the flag stays false.
     */
    @Nullable
    public final PointF updateFootPoint(@NonNull List<BasketballDetection> detections,
                                        @Nullable BasketballDetection ball,
                                        @Nullable RectF hoopBox,
                                        @NonNull RectF searchRegion) {
        footEstimated = false;
        BasketballDetection shooter = pickShooter(detections, ball, hoopBox, searchRegion);
        if (shooter != null) {
            return estimateAndMarkFoot(shooter.box.centerX(), shooter.box.bottom, hoopBox, searchRegion);
        }
        return null;
    }

    /**
     * Closes the detector, logging any failure, and recycles the conversion buffer. Court state
     * and counters are kept.
     */
    @Override
    public synchronized void release() {
        BasketballTfliteDetector activeDetector = detector;
        if (activeDetector != null) {
            try {
                activeDetector.close();
            } catch (Throwable throwable) {
                SecureBasketballModelManager.logWarn("Basketball detector close failed", throwable);
            }
            detector = null;
        }
        reusableBitmap.recycle();
    }

    /**
     * Only raises the flag, so it can be called from any thread. The next synchronized analysis or
     * warm-up call performs the reset before using any state.
     */
    @Override
    public void reset() {
        resetRequested = true;
    }

    /**
     * Keeps ball detections that are ball-shaped and size-consistent with the hoop. A detection
     * under MIN_BALL_CONFIDENCE still passes when its appearance score is at least 0.10, and that
     * score goes with it into tracking.
     */
    @NonNull
    public final List<BallCandidate> buildBallCandidates(@NonNull BallAppearanceProvider scorer,
                                                         @NonNull List<BasketballDetection> detections,
                                                         @Nullable RectF hoopBox) {
        ArrayList<BallCandidate> candidates = new ArrayList<>();
        for (BasketballDetection detection : detections) {
            if (!detection.isBall()) continue;
            if (!isBallShaped(detection.box)) continue;
            if (!isBallSizeConsistent(detection.box, hoopBox)) continue;
            float appearanceScore = scorer.score(detection.box);
            if (detection.score < MIN_BALL_CONFIDENCE && appearanceScore < 0.10f) continue;
            candidates.add(new BallCandidate(detection, appearanceScore));
        }
        return candidates;
    }

    /**
     * Installs a model from outside and stops live court search, so sampling and reset leave it in
     * place. A null model clears the court, and search stays off.
     */
    public synchronized void setCourtModel(@Nullable BasketballCourtModel model) {
        courtSearchEnabled = false;
        applyCourt(model);
    }

    /**
     * The average covers measured frames only and is rounded; for example, 2000 ms over 8 frames
     * gives 250.
     */
    @Override
    @NonNull
    public synchronized PerfSnapshot snapshotPerformance() {
        long avgTotalMs;
        if (measuredFrames <= 0) {
            avgTotalMs = 0L;
        } else {
            avgTotalMs = Math.round((float) sumTotalMs / measuredFrames);
        }
        return new PerfSnapshot(processEveryN, minProcessEveryN, processedFrames, skippedFrames, lastTotalMs,
                lastBitmapMs, lastAnalyzeMs, maxTotalMs, avgTotalMs, measuredFrames, slowFrameStreak,
                performancePauseRequested, isShotActive());
    }

    /**
     * Returns fresh copies, so results share no points with the analyzer.
     */
    @NonNull
    public final List<PointF> getCourtPoints() {
        return copyPoints(courtPoints);
    }

    /** Installs a court model; the generation bump makes pending builds for the old court be dropped. */
    public final void applyCourt(@Nullable BasketballCourtModel model) {
        // Every caller shown holds the lock. A null model clears the geometry and id as well.
        courtGeneration++;
        courtModel = model;
        courtGeometry = model == null ? null : model.getArcSamples();
        courtId = model != null ? model.getCameraSide() : null;
    }

    public final float clampFloat(float value, float min, float max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    public final float clamp01(float value) {
        if (value < 0f) return 0f;
        if (value > 1f) return 1f;
        return value;
    }

    /**
     * Hands the bitmap out once and clears the field; the caller then owns it.
     */
    @Nullable
    public Bitmap takeCourtBitmap() {
        Bitmap bitmap = courtBitmap;
        courtBitmap = null;
        return bitmap;
    }

    /**
     * Matching is greedy: each candidate, in list order, takes the unused existing track with the
     * lowest finite cost, so two candidates never share a track. Tracks created in this call are
     * not matched again. An unmatched candidate starts a track only while there are fewer than
     * MAX_TRACKS. Tracks idle for more than TRACK_MAX_AGE_MS are then dropped, and the
     * lowest-scoring ones are removed while the list exceeds MAX_TRACKS.
     */
    public final void updateTracks(@NonNull List<BallCandidate> candidates, long timeMs) {
        boolean[] used = new boolean[ballTracks.size()];
        int originalTrackCount = ballTracks.size();
        for (BallCandidate candidate : candidates) {
            int bestIndex = -1;
            float bestCost = Float.MAX_VALUE;
            for (int i = 0; i < originalTrackCount; i++) {
                if (used[i]) continue;
                float cost = ballTracks.get(i).matchCost(candidate, timeMs);
                if (cost < bestCost) {
                    bestCost = cost;
                    bestIndex = i;
                }
            }
            // A finite cost means the candidate lay inside the track's gate.
            if (bestIndex >= 0 && bestCost < Float.MAX_VALUE) {
                ballTracks.get(bestIndex).update(candidate, timeMs);
                used[bestIndex] = true;
            } else if (ballTracks.size() < MAX_TRACKS) {
                ballTracks.add(new BallTrack(nextTrackId++, candidate, timeMs));
            }
        }
        for (int i = ballTracks.size() - 1; i >= 0; i--) {
            if (timeMs - ballTracks.get(i).lastTs > TRACK_MAX_AGE_MS) {
                ballTracks.remove(i);
            }
        }
        while (ballTracks.size() > MAX_TRACKS) {
            int removeIndex = 0;
            float worstScore = Float.MAX_VALUE;
            for (int i = 0; i < ballTracks.size(); i++) {
                float score = ballTracks.get(i).score(timeMs, null);
                if (score < worstScore) {
                    worstScore = score;
                    removeIndex = i;
                }
            }
            ballTracks.remove(removeIndex);
        }
    }

    /**
     * Synchronized read for other threads.
     */
    @Nullable
    public synchronized BasketballCourtModel getCourtModel() {
        return courtModel;
    }

    /** Keeps the last hoop box alive for a few frames without a hoop detection. */
    @Nullable
    public final BasketballDetection smoothHoop(@Nullable BasketballDetection hoop) {
        // A real detection records its box and clears the lost counter.
        if (hoop != null) {
            lastHoopBox = new RectF(hoop.box);
            hoopLostFrames = 0;
            return hoop;
        }
        if (lastHoopBox == null) {
            return null;
        }
        if (++hoopLostFrames >= MAX_HOOP_LOST_FRAMES) {
            lastHoopBox = null;
            // Losing the hoop also puts the search region back to its default.
            courtRegion = new RectF(DEFAULT_COURT_REGION);
            return null;
        }
        // The returned detection copies the last box and has score 0.
        return new BasketballDetection(1, 0.0f, new RectF(lastHoopBox));
    }

    /**
     * Message passed to the callback when no detector is available.
     */
    @NonNull
    public String getUnavailableMessage() {
        return SecureBasketballModelManager.currentModelUnavailableMessage();
    }

    /**
     * Runs one detection to warm up the model and discards the output, then clears tracking, shot,
     * foot and spot state. Counters, stride, hoop history and the court are kept. Returns false
     * when no detector can be created.
     */
    public synchronized boolean warmUp(@NonNull Bitmap bitmap) {
        resetStateIfRequested();
        BasketballTfliteDetector activeDetector = ensureDetector();
        if (activeDetector == null) {
            return false;
        }
        activeDetector.detect(bitmap);
        stateMachine.initState();
        ballTracks.clear();
        lastHoopBox = null;
        hoopLostFrames = 0;
        footEstimated = false;
        lastFootPoint = null;
        lastFootEstimated = false;
        lastFootTs = 0L;
        takeOffPoint = null;
        takeOffValid = false;
        threePointShot = false;
        spotPoints = 0;
        footPoint = null;
        spotOnLine = false;
        spotZone = null;
        locator.reset();
        return true;
    }

    /**
     * Motion history of one ball: the start and last centres, the bounding box of all centres, the
     * path length, the last step and speed, and running means of confidence and appearance score.
     * Coordinates are normalized, with y growing downward.
     */
    public static final class BallTrack {
        /**
         * Sum of all step lengths between successive centres.
         */
        public float totalDistance;
        public float lastStep;
        /**
         * Last step divided by the milliseconds since the previous hit, at least 1.
         */
        public float lastSpeed;
        public boolean stationary;
        public final int trackId;
        public long firstTs;
        public long lastTs;
        public BasketballDetection detection;
        public float startX;
        public float startY;
        public float lastX;
        public float lastY;
        /**
         * Bounding box of every centre seen; its diagonal is the span used by the confirmation and
         * stationary checks.
         */
        public float minX;
        public float maxX;
        public float minY;
        public float maxY;
        /**
         * Running means over all hits.
         */
        public float avgConfidence;
        public float avgScore;
        public int hits;

        /**
         * A new track has one hit and zero path and speed, so isConfirmed fails until at least two
         * updates.
         */
        public BallTrack(int trackId, @NonNull BallCandidate candidate, long ts) {
            this.trackId = trackId;
            this.firstTs = ts;
            this.lastTs = ts;
            this.detection = candidate.detection;
            this.startX = candidate.detection.centerX();
            this.startY = candidate.detection.centerY();
            this.lastX = startX;
            this.lastY = startY;
            this.minX = startX;
            this.maxX = startX;
            this.minY = startY;
            this.maxY = startY;
            this.avgConfidence = candidate.detection.score;
            this.avgScore = candidate.score;
            this.hits = 1;
        }

        /**
         * Needs a recent update, at least 3 hits and no stationary flag. It then needs movement
         * (span 0.034 or path 0.06), speed (last speed, or the average over the track's lifetime)
         * and a minimal confidence or appearance score. Example: a path of 0.09 over 600 ms
         * averages 1.5e-4 per ms, above the 4.93e-5 floor.
         */
        public boolean isConfirmed(long timeMs) {
            if (timeMs - lastTs > TRACK_RECENT_MS || hits < 3) {
                return false;
            }
            if (stationary) {
                return false;
            }
            float durationMs = Math.max(1.0f, lastTs - firstTs);
            float spanX = maxX - minX;
            float spanY = maxY - minY;
            float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
            float avgSpeed = totalDistance / durationMs;
            boolean motionOk = span >= MIN_BALL_MOTION || totalDistance >= MIN_BALL_DISPLACEMENT;
            boolean speedOk = lastSpeed >= MIN_BALL_SPEED || avgSpeed >= 4.9299997e-05f;
            boolean scoreOk = avgScore >= 0.08f || avgConfidence >= 0.14f || detection.score >= 0.18f;
            return motionOk && speedOk && scoreOk;
        }

        /** Looser confirmation used while a shot is already in progress. */
        public boolean isWeaklyConfirmed(long timeMs) {
            // Two hits are enough, but the last speed alone must reach 1.105e-4 per ms, with a
            // span of 0.0211 or a path of 0.033.
            if (timeMs - lastTs > TRACK_RECENT_MS || hits < 2) {
                return false;
            }
            if (stationary) {
                return false;
            }
            float spanX = maxX - minX;
            float spanY = maxY - minY;
            float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
            boolean speedOk = lastSpeed >= 0.0001105f;
            boolean motionOk = span >= 0.021080002f || totalDistance >= 0.033f;
            boolean scoreOk = avgScore >= 0.1f || avgConfidence >= 0.16f || detection.score >= 0.2f;
            return speedOk && motionOk && scoreOk;
        }

        /**
         * Stricter than isConfirmed, and then checks the path against the hoop in hoop units;
         * netDy is positive when the ball ended lower in the image than it began. One of three
         * patterns must hold. It began above the hoop centre and dropped at least 0.75 units; or
         * it began 3 or more units above, dropped 0.45 units and is still above; or it spread at
         * least 2.6 units with a path of 2.8. The last centre must also lie near the hoop, and
         * either end must be within the side limits.
         */
        public boolean matchesBackboard(long timeMs, @Nullable RectF hoopBox) {
            if (timeMs - lastTs > TRACK_RECENT_MS || hits < 3 || stationary) {
                return false;
            }
            if (!isConfirmed(timeMs)) {
                return false;
            }
            float durationMs = Math.max(1.0f, lastTs - firstTs);
            float netDy = lastY - startY;
            float spanX = maxX - minX;
            float spanY = maxY - minY;
            float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
            float avgSpeed = totalDistance / durationMs;
            boolean motionOk = span >= 0.039100002f || totalDistance >= 0.053999998f;
            boolean speedOk = lastStep >= 0.009520001f || lastSpeed >= 8.9249996e-05f || avgSpeed >= 6.12e-05f;
            if (!motionOk || !speedOk) {
                return false;
            }
            if (hoopBox != null && hoopBox.width() > 0f && hoopBox.height() > 0f) {
                float unit = Math.max(0.012f, Math.max(hoopBox.width(), hoopBox.height() * 0.65f));
                float hoopCenterX = hoopBox.centerX();
                float hoopCenterY = hoopBox.centerY();
                float startXUnits = Math.abs(startX - hoopCenterX) / unit;
                float startYUnits = (startY - hoopCenterY) / unit;
                float lastXUnits = Math.abs(lastX - hoopCenterX) / unit;
                float lastYUnits = (lastY - hoopCenterY) / unit;
                boolean ascent = startY < hoopCenterY && netDy >= unit * 0.75f && lastYUnits <= 0.75f;
                boolean base = startYUnits <= -3.0f && netDy >= unit * 0.45f && lastYUnits <= -0.2f;
                boolean motion = span >= unit * 2.6f && totalDistance >= unit * 2.8f && lastYUnits <= 0.75f;
                return (ascent || base || motion)
                        && lastXUnits <= 3.2f
                        && lastYUnits >= -7.2f
                        && lastYUnits <= 1.35f
                        && (startXUnits <= 5.6f || lastXUnits <= 4.2f);
            }
            // Without a hoop, only a vertical net move of 0.0153 is required.
            return Math.abs(netDy) >= 0.0153f;
        }

        /**
         * Cost is the distance between centres, plus 0.8 times the size difference, plus a small
         * penalty when the candidate's confidence is below the track's mean. It is infinite beyond
         * the gate or after TRACK_MAX_AGE_MS. Example: 100 ms later, with distance 0.05, size
         * difference 0.01, mean 0.5 and candidate 0.3, the cost is 0.05 + 0.008 + 0.016 = 0.074.
         */
        public float matchCost(@NonNull BallCandidate candidate, long timeMs) {
            long deltaMs = Math.max(1L, timeMs - lastTs);
            if (deltaMs > TRACK_MAX_AGE_MS) {
                return Float.MAX_VALUE;
            }
            float centerX = candidate.detection.centerX();
            float centerY = candidate.detection.centerY();
            float dx = centerX - lastX;
            float dy = centerY - lastY;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            float gate = Math.min(0.28f, deltaMs * BALL_SPEED_PER_MS + BASE_MATCH_GATE);
            if (dist > gate) {
                return Float.MAX_VALUE;
            }
            float sizeDiff = Math.abs(candidate.detection.box.width() - detection.box.width())
                    + Math.abs(candidate.detection.box.height() - detection.box.height());
            float scorePenalty = Math.max(0f, avgConfidence - candidate.detection.score) * 0.08f;
            return dist + sizeDiff * 0.80f + scorePenalty;
        }

        /**
         * Higher for confident, colourful, widely moving, fast and recent tracks, and age costs 1
         * per second. A zone adds 0.35 when the last centre lies in it. The path and speed terms
         * are capped at 0.80 and 0.65.
         */
        public float score(long timeMs, @Nullable RectF zone) {
            float ageSeconds = Math.max(0f, (timeMs - lastTs) / 1000f);
            float spanX = maxX - minX;
            float spanY = maxY - minY;
            float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
            float placement = zone != null && zone.contains(lastX, lastY) ? 0.35f : 0f;
            return avgConfidence * 1.35f
                    + avgScore * 0.60f
                    + span * 2.20f
                    + Math.min(0.80f, totalDistance * 1.5f)
                    + Math.min(0.65f, lastSpeed * 3600f)
                    + placement
                    - ageSeconds;
        }

        /**
         * hits is raised before the means update, so they stay plain averages: a mean of 0.4 over
         * one hit and a new 0.6 give 0.4 + 0.2 / 2 = 0.5. The stationary flag is recomputed only
         * here, so it changes only on new hits.
         */
        public void update(@NonNull BallCandidate candidate, long timeMs) {
            float x = candidate.detection.centerX();
            float y = candidate.detection.centerY();
            long deltaMs = Math.max(1L, timeMs - lastTs);
            float dx = x - lastX;
            float dy = y - lastY;
            lastStep = (float) Math.sqrt(dx * dx + dy * dy);
            lastSpeed = lastStep / deltaMs;
            totalDistance += lastStep;
            lastX = x;
            lastY = y;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            lastTs = timeMs;
            detection = candidate.detection;
            hits++;
            avgConfidence += (detection.score - avgConfidence) / hits;
            avgScore += (candidate.score - avgScore) / hits;
            updateStationary(timeMs);
        }

        /**
         * Example: 5 hits over 700 ms with span 0.01 and path 0.015 mark the track stationary, and
         * further movement clears the flag again.
         */
        public final void updateStationary(long timeMs) {
            long ageMs = Math.max(1L, timeMs - firstTs);
            float spanX = maxX - minX;
            float spanY = maxY - minY;
            float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
            stationary = hits >= STATIONARY_MIN_HITS
                    && ageMs >= STATIONARY_MS
                    && span <= STATIONARY_DRIFT
                    && totalDistance <= STATIONARY_MOTION;
        }
    }

    /**
     * Ball detection paired with its appearance score in 0..1.
     */
    public static final class BallCandidate {
        public final BasketballDetection detection;
        public final float score;

        public BallCandidate(@NonNull BasketballDetection detection, float score) {
            this.detection = detection;
            this.score = score;
        }
    }

    /**
     * Immutable copy of the timing counters, taken under the lock.
     */
    public static final class PerfSnapshot {
        public final int processEveryN;
        public final int minProcessEveryN;
        public final int processedFrames;
        public final int skippedFrames;
        public final long lastTotalMs;
        public final long lastBitmapMs;
        public final long lastAnalyzeMs;
        public final long maxTotalMs;
        public final long avgTotalMs;
        public final int measuredFrames;
        public final int slowFrameStreak;
        public final boolean pauseRequested;
        public final boolean shotActive;

        public PerfSnapshot(int processEveryN, int minProcessEveryN, int processedFrames, int skippedFrames,
                            long lastTotalMs, long lastBitmapMs, long lastAnalyzeMs, long maxTotalMs,
                            long avgTotalMs, int measuredFrames, int slowFrameStreak, boolean pauseRequested,
                            boolean shotActive) {
            this.processEveryN = processEveryN;
            this.minProcessEveryN = minProcessEveryN;
            this.processedFrames = processedFrames;
            this.skippedFrames = skippedFrames;
            this.lastTotalMs = lastTotalMs;
            this.lastBitmapMs = lastBitmapMs;
            this.lastAnalyzeMs = lastAnalyzeMs;
            this.maxTotalMs = maxTotalMs;
            this.avgTotalMs = avgTotalMs;
            this.measuredFrames = measuredFrames;
            this.slowFrameStreak = slowFrameStreak;
            this.pauseRequested = pauseRequested;
            this.shotActive = shotActive;
        }
    }

    /**
     * process calls onResult with a result, or onAnalyzerUnavailable when there is no bitmap, no
     * detector or an exception. Skipped frames get no call.
     */
    public interface Callback {
        void onAnalyzerUnavailable(@NonNull String message);

        void onResult(@NonNull BasketballShotAnalysisResult result);
    }

    /**
     * Adds the current frame to the court collector. sampleCourt calls it only when it takes a
     * sample, so frames are copied only then.
     */
    public interface CourtFrameSink {
        void addTo(@NonNull BasketballCourtBackground.Collector collector);
    }

    /**
     * Scores how ball-like the pixels in a normalized box look; the implementations shown return
     * 0..1.
     */
    public interface BallAppearanceProvider {
        float score(@NonNull RectF displayBox);
    }
}
