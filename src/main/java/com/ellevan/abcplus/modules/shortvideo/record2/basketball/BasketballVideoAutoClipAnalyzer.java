/*
 * Scans a local basketball video offline: frames are decoded at a fixed step and each one goes
 * through the shot analyzer. Rises in the analyzer's attempt and made totals become clip windows,
 * ball-track samples and progress reports on a Callback, while a Control can pause, cancel or end
 * the scan early. Frames come from a FrameDecoder: either a MediaCodec decoder on its own thread
 * that stays a bounded distance ahead of the scan, or a MediaMetadataRetriever prefetcher that
 * decodes planned times on a small pool, reading batches by frame index where the platform allows.
 * runAnalysis switches to the retriever path if the MediaCodec thread fails during a run, and in
 * shot runs it builds the court model on a parallel thread. Helpers read timing and size from
 * metadata and convert YUV output images to bitmaps, and probeClipSupport samples a few frames to
 * see whether both hoop and ball are detectable.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BasketballVideoAutoClipAnalyzer {
    public static final String LOG_TAG = "SecureModelFlow";
    /**
     * Clip windows for attempt and made events run from this many ms before the event to
     * CLIP_POST_MS after it, clamped to the video. For example, an event at 2000 ms in a 60000 ms
     * video gives a window of 0 to 5000.
     */
    public static final long CLIP_PRE_MS = 5000L;
    public static final long CLIP_POST_MS = 3000L;
    /**
     * Minimum spacing of routine onProgress calls. Made events and reaching the end bypass it
     * through the force and end checks in shouldReportProgress.
     */
    public static final long MIN_PROGRESS_INTERVAL_MS = 1000L;
    /**
     * Sets how long after a nearby ball, or after a new or ongoing attempt, the loop keeps its
     * hold window (activeUntilMs) and shot window (shotEventActiveUntilMs) open.
     */
    public static final long EVENT_HOLD_MS = 1800L;
    /**
     * Long-edge cap that readFrameSize uses when the detector reports no positive input size.
     */
    public static final int MAX_FRAME_EDGE = 960;
    public static final int MAX_PENDING_ATTEMPTS = 20;
    /**
     * Fallback frame rate, used when the metadata gives no rate or one outside (0, 240].
     */
    public static final float DEFAULT_FPS = 30.0f;
    public static final int SEEK_OPTION_CLOSEST_SYNC = 2;
    /**
     * Integer division makes this 33 ms, and buildAnalyzeSteps never returns a step below it.
     */
    public static final long MIN_STEP_MS = 1000L / 30L;
    public static final boolean PC_PARITY = true;
    public static final boolean USE_SCALED_FRAMES = true;
    public static final boolean USE_FRAME_INDEX = true;
    public static final long ACTIVE_STEP_MS = 300L;
    public static final long SEEK_STEP_MS = 300L;
    public static final long IDLE_STEP_MS = 300L;
    /**
     * Number of step indices past the current frame that the MediaCodec decoder may decode before
     * it waits for the consumer.
     */
    public static final long PREFETCH_AHEAD_FRAMES = 8L;
    public static final int PREFETCH_BATCH_SIZE = 8;
    /**
     * Equals 9. It caps the prefetcher's pending tasks, the executor's work queue, the number of
     * planned prefetch times and the MediaCodec decoder's buffered frames.
     */
    public static final int MAX_DECODE_QUEUE = PREFETCH_BATCH_SIZE + 1;
    /**
     * Equals 16. It is the number of frames fetched per index batch for sources with a long edge
     * under 1600 px, and the size bound of the batch cache.
     */
    public static final int MAX_BATCH_CACHE = PREFETCH_BATCH_SIZE * 2;
    public static final int MAX_DECODE_THREADS = 4;
    /**
     * Sources whose longer side exceeds this are never decoded by frame index.
     */
    public static final int HW_DECODE_MAX_EDGE = 3840;
    public static final long DECODE_TIMEOUT_MS = 10000L;

    /**
     * runAnalysis calls prefetchAhead with the step index and then takeFrame with that step's time
     * in ms, once per step. takeFrame never returns null, but its bitmap may be null when the
     * frame could not be produced, and the caller owns any bitmap it gets. close releases threads,
     * queued frames and native decoders.
     */
    public interface FrameDecoder {
        void prefetchAhead(long firstFrame, int accuracySkipFrames, boolean coarseSeek);

        @NonNull
        DecodedFrame takeFrame(long timeMs, boolean coarseSeek) throws InterruptedException;

        boolean hasFailed();

        @NonNull
        String mode();

        void close();
    }

    /**
     * Polled once per frame. isCancelled is checked both before and after waitIfPaused, so a
     * cancel issued while paused ends the run as soon as waitIfPaused returns.
     * shouldFinishCurrentProgress stops the scan but still runs the completion path, so onComplete
     * receives the counts reached so far.
     */
    public interface Control {
        boolean isCancelled();

        void waitIfPaused() throws InterruptedException;

        default boolean shouldFinishCurrentProgress() {
            return false;
        }
    }

    /**
     * For each analysed frame the calls come in this order: onPeopleDetected (ball-track runs
     * only), onFrameResult, onBallTrackSample (when a ball target is selected), onFrameAnalyzed,
     * then any onShotClip and onMadeClip, then onProgress. The court callbacks come from the
     * separate court thread and can interleave with these. A run ends through onComplete,
     * onCancelled or onError. In ball-track runs the counts given to onProgress and onComplete are
     * always zero.
     */
    public interface Callback {
        void onProgress(long timeMs, long durationMs, int attempts, int made);
        default void onFrameResult(long timeMs, @NonNull BasketballShotAnalysisResult result) {
        }
        default void onFrameAnalyzed(long timeMs) {
        }
        default void onShotClip(@NonNull ShotClip clip) {
        }
        void onMadeClip(@NonNull MadeClip clip);
        void onComplete(int totalAttempts, int totalMade, int totalClips);
        void onError(@NonNull String message);
        void onCancelled();
        default void onCourt(@Nullable BasketballCourtModel model) {
        }
        default void onCourtModel(@Nullable float[] frame, @Nullable String cameraType) {
        }
        default void onCourtImage(@Nullable Bitmap bitmap) {
        }
        default void onPeopleDetected(long timeMs, List<BasketballDetection> people) {
        }
        default void onBallTrackSample(@NonNull BasketballBallTrackStore.Sample sample) {
        }
    }

    /**
     * One attempt window. When a single frame raises the attempt total by more than one, one clip
     * is made per new attempt, all with the same window and event time. Only the last of them
     * carries points, the made flag, status and ball point; the others keep 0, false and null.
     */
    public static final class ShotClip {
        public final long startMs;
        public final long endMs;
        public final long eventMs;
        /**
         * One-based running attempt number, continuing from the total seen before the frame.
         */
        public final int attemptIndex;
        public final int points;
        public final boolean made;
        @Nullable
        public final String status;
        @Nullable
        public final PointF ballPoint;

        public ShotClip(long startMs, long endMs, long eventMs, int attemptIndex) {
            this(startMs, endMs, eventMs, attemptIndex, 0, false, null, null);
        }

        public ShotClip(long startMs, long endMs, long eventMs, int attemptIndex, int points, boolean made,
                 @Nullable String status, @Nullable PointF ballPoint) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.eventMs = eventMs;
            this.attemptIndex = attemptIndex;
            this.points = points;
            this.made = made;
            this.status = status;
            this.ballPoint = ballPoint;
        }
    }

    /**
     * madeIndex is the one-based running count of made clips in this run, and the final count is
     * the clip total passed to onComplete.
     */
    public static final class MadeClip {
        public final long startMs;
        public final long endMs;
        public final long eventMs;
        public final int madeIndex;

        public MadeClip(long startMs, long endMs, long eventMs, int madeIndex) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.eventMs = eventMs;
            this.madeIndex = madeIndex;
        }
    }

    /**
     * cached is true when the frame came from a prefetch task or from the MediaCodec background
     * thread, and false when it was decoded on the caller's thread; runAnalysis counts the cached
     * frames. costMs is the decode time itself, not the time spent waiting for it.
     */
    public static final class DecodedFrame {
        public final Bitmap bitmap;
        public final long costMs;
        public final boolean cached;

        public DecodedFrame(Bitmap bitmap, long costMs, boolean cached) {
            this.bitmap = bitmap;
            this.costMs = costMs;
            this.cached = cached;
        }
    }

    /**
     * Playback timing read from metadata. In msToFrame and frameToMs, frame numbers are step
     * indices: step n stands for source frame n * scanStep.
     */
    public static final class FrameTiming {
        public final float fps;
        public final int frameCount;
        public final int durationMs;
        public final int sourceLongEdge;
        public final int rotation;
        public final boolean frameIndexDecode;

        public FrameTiming(float fps, int frameCount, int durationMs, int sourceLongEdge, int rotation, boolean frameIndexDecode) {
            this.fps = fps;
            this.frameCount = frameCount;
            this.durationMs = durationMs;
            this.sourceLongEdge = sourceLongEdge;
            this.rotation = rotation;
            this.frameIndexDecode = frameIndexDecode;
        }

        /**
         * Clamps the time to [0, durationMs] and multiplies by fps to get a source frame index.
         * Example at 30 fps, 300 frames and 10000 ms: 1000 ms gives index 30, and 20000 ms is
         * clamped to 10000, giving 300 and then the last index, 299. An unknown frame count or
         * duration yields 0.
         */
        public int frameIndexAt(long timeMs) {
            if (frameCount <= 0 || durationMs <= 0) {
                return 0;
            }
            int index = Math.round(Math.max(0L, Math.min(durationMs, timeMs)) * Math.max(1f, fps) / 1000f);
            if (index < 0) {
                return 0;
            }
            return Math.min(frameCount - 1, index);
        }

        /**
         * Rounds to the nearest source frame, then floors to a step index. Example: 1000 ms at 30
         * fps with step 2 gives round(30) = 30, and 30 / 2 = 15. A nonpositive fps falls back to
         * DEFAULT_FPS.
         */
        public long msToFrame(long timeMs, int scanStep) {
            float safeFps = fps > 0f ? fps : DEFAULT_FPS;
            long frame = Math.round(Math.max(0L, timeMs) * safeFps / 1000f);
            return Math.max(0L, frame / Math.max(1, scanStep));
        }

        /**
         * Inverse of msToFrame: step 15 at step size 2 and 30 fps is source frame 30, which is
         * 1000 ms. Past the last known frame it returns durationMs + 1, which ends both the
         * runAnalysis loop and plannedFrameTimes. A time past the duration is clamped to
         * durationMs when the frame count is known, and otherwise also becomes durationMs + 1.
         */
        public long frameToMs(long frame, int scanStep) {
            long actualFrame = frame * Math.max(1L, scanStep);
            if (frameCount > 0 && actualFrame >= frameCount) {
                return durationMs + 1L;
            }
            float safeFps = fps > 0f ? fps : DEFAULT_FPS;
            long timeMs = Math.round(actualFrame * 1000f / safeFps);
            if (durationMs > 0 && timeMs > durationMs) {
                if (frameCount > 0) {
                    return durationMs;
                }
                return durationMs + 1L;
            }
            return Math.max(0L, timeMs);
        }
    }

    public static final class AnalyzeSteps {
        public final long activeStepMs;
        public final long seekStepMs;
        public final long idleStepMs;

        public AnalyzeSteps(long activeStepMs, long seekStepMs, long idleStepMs) {
            this.activeStepMs = activeStepMs;
            this.seekStepMs = seekStepMs;
            this.idleStepMs = idleStepMs;
        }
    }

    /**
     * Rounded mean for log lines; for example, 1000 ms over 3 frames gives 333. A zero or negative
     * count yields 0 instead of dividing.
     */
    public static long averageMs(long totalMs, int count) {
        if (count <= 0) {
            return 0L;
        }
        return Math.round(totalMs / (float) count);
    }

    /**
     * Whether a local video can be analysed: basketball AI on, a readable file with a duration,
     * and a model usable for offline analysis.
     */
    public static boolean canAnalyze(@NonNull Context context, @Nullable String path, long durationMs) {
        return !TextUtils.isEmpty(path) && new java.io.File(path).isFile() && durationMs > 0
                && SecureBasketballModelManager.isModelAvailable(context);
    }

    /**
     * Ball-tracking run: frames are stepped at about 15 per second and detections and ball samples
     * are reported. No court thread, clips or counts are produced.
     */
    public static void analyzeBallTrack(@NonNull Context context,
                                 @NonNull String path,
                                 long durationMs,
                                 @NonNull Control control,
                                 @NonNull Callback callback) {
        runAnalysis(context, path, durationMs, control, callback, true);
    }

    /**
     * Full shot run: it analyses every second source frame, builds the court model in parallel and
     * reports attempt and made clips.
     */
    public static void analyzeShotClips(@NonNull Context context,
                                        @NonNull String path,
                                        long durationMs,
                                        @NonNull Control control,
                                        @NonNull Callback callback) {
        runAnalysis(context, path, durationMs, control, callback, false);
    }

    /**
     * Runs the whole scan on the calling thread and blocks until it ends. It opens the retriever,
     * analyzer and detector, picks a decoder, then walks step frames from 0 until frameToMs passes
     * the duration. Each decoded frame is analysed, and increases in the analyzer's totals are
     * turned into callbacks. Everything created here is released in the finally block whatever the
     * outcome.
     */
    public static void runAnalysis(@NonNull Context context,
                             @NonNull String path,
                             long durationMs,
                             @NonNull Control control,
                             @NonNull Callback callback,
                             boolean ballTrackOnly) {
        // Checked before anything is allocated, so unusable input reports an error without loading
        // the model.
        if (TextUtils.isEmpty(path) || durationMs <= 0) {
            callback.onError("视频不可用");
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        BasketballShotAnalyzer analyzer = new BasketballShotAnalyzer(context.getApplicationContext(), true);
        BasketballFollowBallTargetSelector followBallTargetSelector = new BasketballFollowBallTargetSelector();
        Thread modelThread = null;
        FrameDecoder decoder = null;
        try {
            retriever.setDataSource(path);
            BasketballTfliteDetector detector = analyzer.ensureDetector();
            // A null detector ends the run with an error, and the finally block still releases the
            // analyzer and retriever.
            if (detector == null) {
                callback.onError("篮球检测模型不可用");
                return;
            }
            FrameSize frameSize = readFrameSize(retriever, detector.getInputSize());
            FrameTiming frameTiming = readFrameTiming(retriever, durationMs);
            // The scan step in source frames. Ball-track runs use about fps / 15, never below 1:
            // 60 fps gives 4, 30 fps gives 2, and 24 fps rounds 1.6 up to 2. Shot runs always use
            // 2.
            int accuracySkipFrames = ballTrackOnly
                    ? Math.max(1, Math.round(frameTiming.fps / 15f))
                    : 2;
            // The steps only appear in the start log line; the loop itself advances one scan step
            // per iteration.
            AnalyzeSteps steps = buildAnalyzeSteps(frameTiming);
            long startedAt = SystemClock.elapsedRealtime();
            long decodeTotalMs = 0L;
            long fetchWaitMs = 0L;
            long analyzeTotalMs = 0L;
            int traceCount = 0;
            int analyzedCount = 0;
            int prefetchCount = 0;
            logLine("start path=" + path
                    + ", durationMs=" + durationMs
                    + ", frameSize=" + frameSize.width + "x" + frameSize.height
                    + ", sourceLongEdge=" + frameTiming.sourceLongEdge
                    + ", frameCount=" + frameTiming.frameCount
                    + ", fps=" + String.format("%.2f", frameTiming.fps)
                    + ", pcParity=" + PC_PARITY
                    + ", frameIndexDecode=" + frameTiming.frameIndexDecode
                    + ", accuracySkipFrames=" + accuracySkipFrames
                    + ", activeStepMs=" + steps.activeStepMs
                    + ", seekStepMs=" + steps.seekStepMs
                    + ", idleStepMs=" + steps.idleStepMs
                    + ", prefetchAheadFrames=" + PREFETCH_AHEAD_FRAMES
                    + ", decodeThreads=" + decodeThreadCount()
                    + ", decodeMode=" + decodeModeName(frameTiming)
                    + ", ballTrackOnly=" + ballTrackOnly);
            // Starting one interval below zero lets the first frame, at 0 ms, pass
            // shouldReportProgress, since 0 - (-1000) >= 1000.
            long lastProgressMs = -MIN_PROGRESS_INTERVAL_MS;
            int attempts = 0;
            int made = 0;
            int clips = 0;
            // Time limits up to which a recent nearby ball (activeUntilMs) or a new or ongoing
            // attempt (shotEventActiveUntilMs) keeps frames flagged; -1 means no window has opened
            // yet.
            long activeUntilMs = -1L;
            long shotEventActiveUntilMs = -1L;
            long currentMs = 0L;
            long frame = 0L;
            // The court model is built from the whole video on its own lower-priority thread, so
            // it runs alongside the frame scan and its callbacks arrive off the scanning thread.
            if (!ballTrackOnly) {
                modelThread = new Thread(() -> emitCourtModel(
                        analyzer,
                        path,
                        durationMs,
                        control,
                        callback
                ), "BasketballCourt");
                modelThread.setPriority(Thread.NORM_PRIORITY - 1);
                modelThread.start();
            }
            // The decoder receives durationMs in its start-time slot. MediaCodecFrameDecoder uses
            // that value as the limit past which takeFrame stops waiting.
            decoder = createDecoder(path, frameSize, durationMs, frameTiming, accuracySkipFrames);
            // Both the caller's duration and the metadata duration bound the scan, and the
            // durationMs + 1 that frameToMs returns past the last frame also ends it.
            while ((currentMs = frameTiming.frameToMs(frame, accuracySkipFrames)) <= durationMs
                    && currentMs <= frameTiming.durationMs) {
                if (control.isCancelled()) {
                    callback.onCancelled();
                    return;
                }
                control.waitIfPaused();
                if (control.isCancelled()) {
                    callback.onCancelled();
                    return;
                }
                // Finishing early skips the remaining frames but still falls through to
                // finishAnalysis, the court-thread join and onComplete.
                if (control.shouldFinishCurrentProgress()) {
                    break;
                }
                // decodeOnly is true while the analyzer reports a shot in progress, or within
                // EVENT_HOLD_MS after an attempt. It is passed to the decoder as the coarse-seek
                // flag and to traceFrame, and the frame is still analysed. holdFrame marks frames
                // inside the nearby-ball window when no shot is running.
                boolean decodeOnly = analyzer.isShotActive() || currentMs <= shotEventActiveUntilMs;
                boolean holdFrame = !decodeOnly && currentMs <= activeUntilMs;
                // prefetchAhead must come before takeFrame: it schedules or allows work up to this
                // step and drops older frames, so takeFrame can find this frame queued.
                decoder.prefetchAhead(frame, accuracySkipFrames, decodeOnly);
                long fetchStartedAt = SystemClock.elapsedRealtime();
                DecodedFrame decodedFrame = decoder.takeFrame(currentMs, decodeOnly);
                // Only a decoder that reports failure is replaced.
                // MetadataFramePrefetcher.hasFailed returns false, so this swaps a failed
                // MediaCodec decoder for the retriever path and retries the same time once. A null
                // bitmap without a failure just skips the frame.
                if (decodedFrame.bitmap == null
                        && decoder.hasFailed()
                        && !(decoder instanceof MetadataFramePrefetcher)) {
                    logLine("decode runtime fallback from " + decoder.mode() + " at timeMs=" + currentMs);
                    decoder.close();
                    decoder = new MetadataFramePrefetcher(path, frameSize, durationMs, frameTiming, accuracySkipFrames);
                    decoder.prefetchAhead(frame, accuracySkipFrames, decodeOnly);
                    decodedFrame = decoder.takeFrame(currentMs, decodeOnly);
                }
                // fetchWaitMs is the wall time spent waiting for a frame; costMs from the decoder
                // is the decode time, which for prefetched frames was spent in the background.
                fetchWaitMs += SystemClock.elapsedRealtime() - fetchStartedAt;
                if (decodedFrame.cached) prefetchCount++;
                Bitmap frameBitmap = decodedFrame.bitmap;
                decodeTotalMs += decodedFrame.costMs;
                traceCount++;
                // A frame that could not be decoded still advances progress and the frame counter,
                // but produces no analysis callbacks.
                if (frameBitmap == null) {
                    if (shouldReportProgress(currentMs, durationMs, lastProgressMs, false)) {
                        callback.onProgress(currentMs, durationMs, ballTrackOnly ? 0 : attempts, ballTrackOnly ? 0 : made);
                        lastProgressMs = currentMs;
                    }
                    traceFrame(traceCount, currentMs, durationMs, decodeOnly, holdFrame,
                            decodeTotalMs, fetchWaitMs, analyzeTotalMs, analyzedCount, prefetchCount, startedAt);
                    frame++;
                    continue;
                }
                BasketballShotAnalysisResult result;
                // The bitmap is recycled as soon as analyzeBitmap returns or throws, so neither
                // the analyzer nor any callback may keep a reference to it.
                try {
                    long analyzeStartedAt = SystemClock.elapsedRealtime();
                    result = analyzer.analyzeBitmap(frameBitmap, currentMs);
                    analyzeTotalMs += SystemClock.elapsedRealtime() - analyzeStartedAt;
                    analyzedCount++;
                } finally {
                    recycleBitmap(frameBitmap);
                }
                // A null result is treated like a missing model and ends the run with an error.
                if (result == null) {
                    callback.onError("篮球检测模型不可用");
                    return;
                }
                if (ballTrackOnly) {
                    callback.onPeopleDetected(currentMs, result.detections);
                }
                callback.onFrameResult(currentMs, result);
                // A ball inside the widened search area extends the hold window to EVENT_HOLD_MS
                // past this frame.
                boolean hasNearbyBall = hasNearbyBall(result);
                if (hasNearbyBall) {
                    activeUntilMs = Math.max(activeUntilMs, currentMs + EVENT_HOLD_MS);
                }
                // The analyzer reports running totals, so a rise over the totals the loop last saw
                // marks attempts or makes that are new in this frame.
                boolean newAttempt = result.attempts > attempts;
                boolean newMade = result.made > made;
                // Active flag for the ball-track sample: a new attempt, a shot still in progress,
                // or, in ball-track runs, any nearby ball.
                boolean shotActive = newAttempt || analyzer.isShotActive() || (ballTrackOnly && hasNearbyBall);
                emitBallTrackSample(callback, result, currentMs, shotActive, newMade,
                        followBallTargetSelector);
                callback.onFrameAnalyzed(currentMs);
                if (newAttempt) {
                    shotEventActiveUntilMs = Math.max(shotEventActiveUntilMs, currentMs + EVENT_HOLD_MS);
                }
                if (!ballTrackOnly && newAttempt) {
                    // One clip per attempt added in this frame. For example, totals going from 3
                    // to 5 produce clips 4 and 5, both with this frame's window. The Math.max
                    // guard ensures at least one clip whenever newAttempt is set.
                    int clipAttempts = Math.max(1, result.attempts - attempts);
                    for (int attemptIndex = 0; attemptIndex < clipAttempts; attemptIndex++) {
                        int attemptClipIndex = attempts + attemptIndex + 1;
                        long startMs = Math.max(0L, currentMs - CLIP_PRE_MS);
                        long endMs = Math.min(durationMs, currentMs + CLIP_POST_MS);
                        logLine("attempt event timeMs=" + currentMs
                                + ", clip=" + startMs + "-" + endMs
                                + ", attempts=" + result.attempts
                                + ", made=" + result.made
                                + ", status=" + result.statusMessage);
                        boolean latestAttempt = attemptIndex == clipAttempts - 1;
                        int clipPoints = latestAttempt ? result.state : 0;
                        boolean clipMade = latestAttempt && newMade;
                        String clipStatus = latestAttempt ? result.label : null;
                        PointF clipBallPoint = latestAttempt ? result.ballSpot : null;
                        callback.onShotClip(new ShotClip(startMs, endMs, currentMs,
                                attemptClipIndex, clipPoints, clipMade, clipStatus, clipBallPoint));
                    }
                }
                if (!ballTrackOnly && newMade) {
                    // The same scheme applies to makes: each new make increments clips and is
                    // reported with the running clip count as its index.
                    int clipMade = Math.max(1, result.made - made);
                    for (int madeIndex = 0; madeIndex < clipMade; madeIndex++) {
                        clips++;
                        long startMs = Math.max(0L, currentMs - CLIP_PRE_MS);
                        long endMs = Math.min(durationMs, currentMs + CLIP_POST_MS);
                        logLine("made event timeMs=" + currentMs
                                + ", clip=" + startMs + "-" + endMs
                                + ", attempts=" + result.attempts
                                + ", made=" + result.made
                                + ", status=" + result.statusMessage);
                        callback.onMadeClip(new MadeClip(startMs, endMs, currentMs, clips));
                    }
                }
                // Taking the maximum keeps the loop's totals from ever decreasing, even if a
                // result reports lower totals.
                attempts = Math.max(attempts, result.attempts);
                made = Math.max(made, result.made);
                if (shouldReportProgress(currentMs, durationMs, lastProgressMs, newMade)) {
                    callback.onProgress(currentMs, durationMs, ballTrackOnly ? 0 : attempts, ballTrackOnly ? 0 : made);
                    lastProgressMs = currentMs;
                }
                traceFrame(traceCount, currentMs, durationMs, decodeOnly, holdFrame,
                        decodeTotalMs, fetchWaitMs, analyzeTotalMs, analyzedCount, prefetchCount, startedAt);
                // Checked after analysis, so a shot still in progress keeps extending the shot
                // window frame by frame.
                if (analyzer.isShotActive()) {
                    shotEventActiveUntilMs = Math.max(shotEventActiveUntilMs, currentMs + EVENT_HOLD_MS);
                }
                frame++;
            }
            logLine("complete attempts=" + attempts
                    + ", made=" + made
                    + ", clips=" + clips
                    + ", frames=" + traceCount
                    + ", prefetched=" + prefetchCount
                    + ", elapsedMs=" + (SystemClock.elapsedRealtime() - startedAt)
                    + ", avgDecodeMs=" + averageMs(decodeTotalMs, traceCount)
                    + ", avgDecodeWaitMs=" + averageMs(fetchWaitMs, traceCount)
                    + ", avgAnalyzeMs=" + averageMs(analyzeTotalMs, analyzedCount));
            // Called before waiting for the court thread. The finally block calls it again, so
            // early returns and errors also finish the analysis.
            analyzer.finishAnalysis();
            if (modelThread != null) {
                // Waits at most 20 s for the court model, so its callbacks normally arrive before
                // onComplete.
                modelThread.join(20_000L);
            }
            callback.onComplete(ballTrackOnly ? 0 : attempts, ballTrackOnly ? 0 : made, ballTrackOnly ? 0 : clips);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            callback.onCancelled();
        } catch (Throwable throwable) {
            callback.onError(TextUtils.isEmpty(throwable.getMessage()) ? "AI分析失败" : throwable.getMessage());
        } finally {
            // The decoder is closed before waiting up to 30 s more for a court thread that is
            // still running. analyzer.release comes after that join, so the court thread has had
            // time to finish with the analyzer.
            analyzer.finishAnalysis();
            if (decoder != null) {
                decoder.close();
            }
            if (modelThread != null && modelThread.isAlive()) {
                try {
                    modelThread.join(30_000L);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            analyzer.release();
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /**
     * Runs on the court thread. It builds the court model over the whole video, checking
     * cancellation through the Control. Unless cancelled, it then reports the court image, the
     * model, and finally the model's arc samples and camera side. A null model still produces all
     * three callbacks, with nulls.
     */
    public static void emitCourtModel(BasketballShotAnalyzer analyzer,
                                      String path,
                                      long durationMs,
                                      Control control,
                                      Callback callback) {
        long startedAt = SystemClock.elapsedRealtime();
        BasketballCourtModel model = analyzer.buildCourtFromVideo(path, 0L, durationMs, control::isCancelled);
        if (control.isCancelled()) return;
        logLine("court model line=" + (model != null)
                + ", camera=" + (model == null ? null : model.getCameraSide())
                + ", elapsedMs=" + (SystemClock.elapsedRealtime() - startedAt));

        callback.onCourtImage(analyzer.takeCourtBitmap());
        callback.onCourt(model);
        callback.onCourtModel(model == null ? null : model.getArcSamples(), model == null ? null : model.getCameraSide());
    }

    /**
     * Accepts null and already-recycled bitmaps, so cleanup paths can call it on any frame.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void traceFrame(int traceIndex,
                                   long currentMs,
                                   long durationMs,
                                   boolean active,
                                   boolean hold,
                                   long decodeTotalMs,
                                   long fetchWaitMs,
                                   long analyzeTotalMs,
                                   int analyzeFrames,
                                   int prefetchCount,
                                   long startedAt) {
    }

    public static void logLine(@NonNull String line) {
    }

    public static int frameSeekOption(boolean coarseSeek) {
        return resolveSeekOption(coarseSeek);
    }

    /**
     * Returns OPTION_CLOSEST for both values of coarseSeek, so retriever decodes always ask for
     * the frame nearest the exact time.
     */
    public static int resolveSeekOption(boolean coarseSeek) {
        return MediaMetadataRetriever.OPTION_CLOSEST;
    }

    /**
     * Uses two frame intervals, bounded to [33, 300] ms, for all three steps. Example: at 30 fps,
     * round(1000 / 30) = 33 and 33 * 2 = 66 ms; at 5 fps, 400 ms is capped at 300.
     */
    @NonNull
    public static AnalyzeSteps buildAnalyzeSteps(@NonNull FrameTiming frameTiming) {
        float fps = frameTiming.fps > 0f ? frameTiming.fps : DEFAULT_FPS;
        long frameStepMs = Math.max(1L, Math.round(1000f / fps));
        int step = Math.max(1, 2);
        long nativeYoloStep = Math.max(MIN_STEP_MS, Math.min(ACTIVE_STEP_MS, frameStepMs * step));
        return new AnalyzeSteps(nativeYoloStep, nativeYoloStep, nativeYoloStep);
    }

    @NonNull
    public static String decodeModeName(@NonNull FrameTiming timing) {
        return usesMediaCodec(timing) ? "mediacodec" : "metadataRetriever";
    }

    /**
     * The MediaCodec path needs a known frame count and duration and an unrotated source; its
     * output images are converted without applying any rotation.
     */
    public static boolean usesMediaCodec(@NonNull FrameTiming timing) {
        return timing.frameCount > 0
                && timing.durationMs > 0
                && timing.rotation == 0;
    }

    /**
     * Prefers MediaCodecFrameDecoder when usesMediaCodec allows it. If the constructor throws, the
     * failure is logged and the retriever-based prefetcher is used instead. Later failures of the
     * decode thread are handled in runAnalysis.
     */
    @NonNull
    public static FrameDecoder createDecoder(@NonNull String path,
                                              @NonNull FrameSize frameSize,
                                              long startMs,
                                              @NonNull FrameTiming timing,
                                              int scanStep) {
        if (usesMediaCodec(timing)) {
            try {
                FrameDecoder decoder = new MediaCodecFrameDecoder(path, frameSize, startMs, timing, scanStep);
                logLine("MediaCodec decode enabled");
                return decoder;
            } catch (Throwable throwable) {
                logLine("MediaCodec decode unavailable, fallback to metadata retriever: "
                        + throwable.getMessage());
            }
        }
        return new MetadataFramePrefetcher(path, frameSize, startMs, timing, scanStep);
    }

    public static int decodeThreadCount() {
        return 1;
    }

    public static void logDecodeFailure(String message) {
        logLine(message);
    }

    /**
     * The selector picks the ball to follow in this frame; with no ball or no box, nothing is
     * emitted. The sample holds the ball centre, its larger box side as size, its score, the
     * analyzer's frame counters and the hoop centre, with -1 for both hoop coordinates when there
     * is no hoop rect.
     */
    public static void emitBallTrackSample(@NonNull Callback callback,
                                            @NonNull BasketballShotAnalysisResult result,
                                            long timeMs,
                                            boolean active,
                                            boolean attempted,
                                            @NonNull BasketballFollowBallTargetSelector targetSelector) {
        BasketballDetection ball = targetSelector.select(result, timeMs);
        if (ball == null || ball.box == null) {
            return;
        }
        RectF hoop = result.hoopRect;
        callback.onBallTrackSample(new BasketballBallTrackStore.Sample(
                Math.max(0L, timeMs),
                ball.centerX(), ball.centerY(), Math.max(ball.box.width(), ball.box.height()), ball.score,
                result.processedFrames, result.totalFrames,
                hoop == null ? -1f : hoop.centerX(),
                hoop == null ? -1f : hoop.centerY(), active, attempted
        ));
    }

    /**
     * Tests the detection centre against the court rect grown by 0.85 of the width on each side,
     * 1.45 of the height above and 2.10 below. The margins use the larger of the court and
     * reference sizes, and the result is clamped to [0, 1]. Example: a court spanning x 0.4 to 0.6
     * with reference width 0.1 widens to 0.23 to 0.77.
     */
    public static boolean isInsideCourtArea(@NonNull BasketballDetection detection,
                                             @NonNull RectF courtArea,
                                             @NonNull RectF referenceArea) {
        float x = detection.centerX();
        float y = detection.centerY();
        RectF area = new RectF(courtArea);
        float width = Math.max(courtArea.width(), referenceArea.width());
        float height = Math.max(courtArea.height(), referenceArea.height());
        float extraLeft = width * 0.85f;
        float extraRight = width * 0.85f;
        float extraTop = height * 1.45f;
        float extraBottom = height * 2.10f;
        area.left = Math.max(0f, area.left - extraLeft);
        area.right = Math.min(1f, area.right + extraRight);
        area.top = Math.max(0f, area.top - extraTop);
        area.bottom = Math.min(1f, area.bottom + extraBottom);
        return area.contains(x, y);
    }

    /**
     * The analyzer's chosen ball is tested first. Otherwise, any raw detection that is a ball,
     * scores at least 0.16 and lies in the widened area counts.
     */
    public static boolean hasNearbyBall(@NonNull BasketballShotAnalysisResult result) {
        if (result.ball != null && isInsideCourtArea(result.ball, result.searchRect, result.frameRect)) {
            return true;
        }
        for (BasketballDetection detection : result.detections) {
            if (detection.isBall()
                    && detection.score >= 0.16f
                    && isInsideCourtArea(detection, result.searchRect, result.frameRect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when forced, at or past the end, or at least MIN_PROGRESS_INTERVAL_MS after the last
     * report. Example: with the last report at 3000 ms, a frame at 3900 ms does not qualify but
     * one at 4000 ms does.
     */
    public static boolean shouldReportProgress(long nowMs, long durationMs, long lastReportMs, boolean force) {
        return force || nowMs >= durationMs || nowMs - lastReportMs >= MIN_PROGRESS_INTERVAL_MS;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when there
     * is none.
     */
    public static int findVideoTrack(@NonNull MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (!TextUtils.isEmpty(mime) && mime.startsWith("video/")) return i;
        }
        return -1;
    }

    /**
     * Copies one image plane row by row from a strided buffer, writing one sample every
     * outputStride bytes starting at offset. It returns the offset after the last write so the
     * next plane can continue from there. The rowStride-sized scratch row, together with the
     * remaining() limit, handles a last row shorter than rowStride.
     */
    public static int copyPlane(@NonNull ByteBuffer source,
                                 int width,
                                 int height,
                                 int rowStride,
                                 int pixelStride,
                                 @NonNull byte[] output,
                                 int offset,
                                 int outputStride) {
        ByteBuffer buffer = source.duplicate();
        byte[] row = new byte[rowStride];
        // At most width / outputStride samples are copied per row; with an outputStride of 1 for
        // luma, that is the full width.
        int rowMax = width / outputStride;
        for (int y = 0; y < height; y++) {
            int length = Math.min(rowStride, buffer.remaining());
            if (length <= 0) break;
            buffer.get(row, 0, length);
            int x = 0;
            int col = 0;
            // Counts the samples actually present in the bytes read. For example, length 8 with
            // pixelStride 2 gives 7 / 2 + 1 = 4, copying row[0], row[2], row[4] and row[6].
            int lastCol = Math.min(rowMax, (length - 1) / Math.max(1, pixelStride) + 1);
            while (col < lastCol) {
                output[offset] = row[col * pixelStride];
                offset += outputStride;
                x++;
                col = x;
            }
        }
        return offset;
    }

    /**
     * Packs a three-plane YUV image into an NV21 array: full-size luma followed by interleaved
     * chroma. For 1920x1080 that is 2073600 luma bytes plus 2073600 / 4 * 2 = 1036800 chroma
     * bytes. It returns null when the image has fewer than three planes.
     */
    public static byte[] imageToNv21(@NonNull Image image) {
        Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length < 3) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int lumaSize = width * height;
        byte[] output = new byte[lumaSize + lumaSize / 4 * 2];
        int offset = copyPlane(planes[0].getBuffer(), width, height, planes[0].getRowStride(),
                planes[0].getPixelStride(), output, 0, 1);
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int uRowStride = planes[1].getRowStride();
        int vRowStride = planes[2].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vPixelStride = planes[2].getPixelStride();
        // NV21 stores chroma interleaved as V then U; indices are clamped to the buffer limits
        for (int row = 0; row < chromaHeight; row++) {
            int uRowStart = Math.min(row * uRowStride, Math.max(0, uBuffer.limit() - 1));
            int vRowStart = Math.min(row * vRowStride, Math.max(0, vBuffer.limit() - 1));
            for (int col = 0; col < chromaWidth; col++) {
                int uIndex = Math.min(uRowStart + col * uPixelStride, Math.max(0, uBuffer.limit() - 1));
                int vIndex = Math.min(col * vPixelStride + vRowStart, Math.max(0, vBuffer.limit() - 1));
                // Each iteration writes V at offset and U at offset + 1, then moves two bytes on.
                int next = offset + 1;
                output[offset] = vBuffer.get(vIndex);
                offset += 2;
                output[next] = uBuffer.get(uIndex);
            }
        }
        return output;
    }

    /**
     * Converts a decoder output image to a Bitmap by way of NV21 and an in-memory JPEG at quality
     * 85, limited to the image's crop rect, then scales the result to frameSize. Formats other
     * than YUV_420_888, and any failed step, yield null.
     */
    public static Bitmap imageToJpegBitmap(@NonNull Image image, @NonNull FrameSize frameSize) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            return null;
        }
        byte[] nv21 = imageToNv21(image);
        if (nv21 == null || nv21.length == 0) {
            return null;
        }
        Rect cropRect = image.getCropRect();
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (!yuvImage.compressToJpeg(cropRect, 85, stream)) {
            return null;
        }
        byte[] jpeg = stream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, frameSize);
    }

    /**
     * Target size for analysed frames. isValid gates scaling, so a zero size leaves bitmaps at
     * their decoded size.
     */
    public static final class FrameSize {
        public final int width;
        public final int height;

        public FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public boolean isValid() {
            return width > 0 && height > 0;
        }
    }

    /**
     * Takes fps from the capture-rate metadata when present, otherwise from frame count over
     * duration (900 frames in 30000 ms gives 30), and falls back to DEFAULT_FPS outside (0, 240].
     * The metadata duration takes precedence over the caller's. frameIndexDecode needs API 28 or
     * later, a known frame count and duration, an unrotated source and a long edge between 1 and
     * HW_DECODE_MAX_EDGE.
     */
    @NonNull
    public static FrameTiming readFrameTiming(@NonNull MediaMetadataRetriever retriever, long durationMs) {
        float fps = parseFloatOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
        int frameCount = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
        int durationFromMetadata = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        int durationValue = durationFromMetadata > 0 ? durationFromMetadata : (int) Math.min(Integer.MAX_VALUE, Math.max(0L, durationMs));
        if (fps <= 0f && frameCount > 0 && durationValue > 0) {
            fps = frameCount * 1000f / durationValue;
        }
        if (fps <= 0f || fps > 240f) {
            fps = DEFAULT_FPS;
        }
        int width = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        int sourceLongEdge = Math.max(width, height);
        boolean hasFrameIndex = USE_FRAME_INDEX
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && frameCount > 0
                && durationValue > 0;
        return new FrameTiming(
                fps,
                frameCount,
                durationValue,
                sourceLongEdge,
                rotation,
                hasFrameIndex
                        && sourceLongEdge > 0
                        && sourceLongEdge <= HW_DECODE_MAX_EDGE
                        && rotation == 0
        );
    }

    /**
     * Missing or unparsable metadata reads as 0, which callers treat as unknown.
     */
    public static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static float parseFloatOrZero(String value) {
        if (TextUtils.isEmpty(value)) return 0f;
        try {
            return Float.parseFloat(value);
        } catch (Exception ignored) {
            return 0f;
        }
    }

    /**
     * Swaps width and height for 90 and 270 degree rotations, then shrinks the frame so its long
     * edge fits the detector input size (or MAX_FRAME_EDGE), keeping the aspect ratio. Example:
     * 1920x1080 with a 640 input gives a ratio of 1/3 and 640x360. Unknown dimensions fall back to
     * 960x960, and frames already small enough keep their size.
     */
    @NonNull
    public static FrameSize readFrameSize(@NonNull MediaMetadataRetriever retriever, int modelInputSize) {
        int width = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        if (rotation == 90 || rotation == 270) {
            if (width > 0 && height > 0) {
                int temp = width;
                width = height;
                height = temp;
            }
        }
        int maxEdge = modelInputSize;
        if (maxEdge <= 0) {
            maxEdge = MAX_FRAME_EDGE;
        }
        if (width <= 0 || height <= 0 || maxEdge <= 0) {
            return new FrameSize(960, 960);
        }
        int longEdge = Math.max(width, height);
        if (longEdge <= maxEdge) {

            return new FrameSize(width, height);
        }
        float ratio = maxEdge / (float) longEdge;
        int scaledWidth = Math.max(1, Math.round(width * ratio));
        int scaledHeight = Math.max(1, Math.round(height * ratio));

        return new FrameSize(scaledWidth, scaledHeight);
    }

    /**
     * On success the source is recycled, so only the returned bitmap may be used afterwards. When
     * no scaling is needed, or createScaledBitmap throws, the source itself is returned.
     */
    public static Bitmap scaleBitmap(@NonNull Bitmap source, @NonNull FrameSize frameSize) {
        if (!frameSize.isValid()) return source;
        if (source.getWidth() == frameSize.width && source.getHeight() == frameSize.height) return source;
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(source, frameSize.width, frameSize.height, true);
            if (scaled != source && !source.isRecycled()) source.recycle();
            return scaled;
        } catch (Throwable ignored) {
            return source;
        }
    }

    public static Bitmap scaleFrame(Bitmap source, FrameSize frameSize) {
        return scaleBitmap(source, frameSize);
    }

    /**
     * Converts ms to microseconds for the retriever. On API 27 and later it first asks for a frame
     * scaled to frameSize. Otherwise, or when that yields nothing, it takes an unscaled frame with
     * the given seek option, then retries with OPTION_CLOSEST_SYNC. So the result's size is not
     * fixed, and the result may be null.
     */
    public static Bitmap getFrameScaled(@NonNull MediaMetadataRetriever retriever, long timeMs, @NonNull FrameSize frameSize, int seekOption) {
        long frameTimeUs = Math.max(0L, timeMs) * 1000L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && frameSize.isValid()) {
            try {
                Bitmap scaled = retriever.getScaledFrameAtTime(frameTimeUs, seekOption, frameSize.width, frameSize.height);
                if (scaled != null) return scaled;
            } catch (Throwable ignored) {
            }
        }
        Bitmap frame = retriever.getFrameAtTime(frameTimeUs, seekOption);
        if (frame == null) {
            frame = retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
        return frame;
    }

    public static Bitmap decodeFrameAtTime(MediaMetadataRetriever retriever,
                                            long timeMs,
                                            FrameSize frameSize,
                                            int seekOption) {
        return getFrameScaled(retriever, timeMs, frameSize, seekOption);
    }

    /**
     * Single-frame form of index decoding. It returns null when index decoding is off, below API
     * 28, or when the retriever throws; otherwise it returns the frame at frameIndexAt(timeMs),
     * scaled to frameSize.
     */
    public static Bitmap decodeFrameByIndex(@NonNull MediaMetadataRetriever retriever,
                                             long timeMs,
                                             @NonNull FrameSize frameSize,
                                             @NonNull FrameTiming frameTiming) {
        if (!frameTiming.frameIndexDecode || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        int frameIndex = frameTiming.frameIndexAt(timeMs);
        try {
            Bitmap frame = retriever.getFrameAtIndex(frameIndex);
            if (frame == null) return null;
            return scaleBitmap(frame, frameSize);
        } catch (Throwable throwable) {
            logLine("frame index decode failed frameIndex=" + frameIndex
                    + ", error=" + throwable.getMessage());
            return null;
        }
    }

    public static void recycleFrame(Bitmap bitmap) {
        recycleBitmap(bitmap);
    }

    /**
     * Retriever-based decoder. prefetchAhead submits decode tasks for the next planned times to a
     * small pool, keyed by time in pending. takeFrame either waits on the matching task or decodes
     * on the caller's thread. pending is touched only from the caller's thread; the decode tasks
     * share the retriever pool and, under this object's monitor, the index batch cache.
     */
    public static final class MetadataFramePrefetcher implements FrameDecoder {
        public final String path;
        public final FrameSize frameSize;
        public final long durationMs;
        public final FrameTiming frameTiming;
        public final int scanStep;
        public final ThreadPoolExecutor executor;
        /**
         * Pool of retrievers opened on the file; each decode borrows one and hands it back
         * afterwards.
         */
        public final ConcurrentLinkedQueue<MediaMetadataRetriever> retrievers = new ConcurrentLinkedQueue<>();
        /**
         * Scheduled decode tasks, keyed by frame time in ms in ascending order.
         */
        public final TreeMap<Long, Future<DecodedFrame>> pending = new TreeMap<>();
        /**
         * Frames read by a batch index decode but not yet requested, keyed by source frame index
         * and guarded by this object's monitor.
         */
        public final TreeMap<Integer, Bitmap> batchFrames = new TreeMap<>();
        /**
         * Set once an index batch yields nothing; from then on, every decode goes straight to
         * seeking by time.
         */
        public volatile boolean failed;

        public MetadataFramePrefetcher(@NonNull String path,
                                @NonNull FrameSize frameSize,
                                long durationMs,
                                @NonNull FrameTiming frameTiming,
                                int scanStep) {
            this.path = path;
            this.frameSize = frameSize;
            this.durationMs = Math.max(0L, durationMs);
            this.frameTiming = frameTiming;
            this.scanStep = Math.max(1, scanStep);
            this.executor = createDecodeExecutor();
        }

        /**
         * First drops tasks that lie before the current frame or are no longer planned. It then
         * schedules missing planned times until pending holds MAX_DECODE_QUEUE tasks. A full
         * executor queue stops scheduling for this call, and the seek option resolves the same way
         * whatever coarseSeek is.
         */
        @Override
        public void prefetchAhead(long firstFrame, int accuracySkipFrames, boolean coarseSeek) {
            long anchorMs = frameTiming.frameToMs(firstFrame, accuracySkipFrames);
            Set<Long> plannedTimes = plannedFrameTimes(firstFrame, accuracySkipFrames);
            cancelStale(anchorMs, plannedTimes);
            for (long frameMs : plannedTimes) {
                if (pending.size() >= MAX_DECODE_QUEUE) {
                    break;
                }
                if (!pending.containsKey(frameMs)) {
                    long millis = frameMs;
                    int seekOption = frameSeekOption(coarseSeek);
                    try {
                        pending.put(frameMs, executor.submit(() -> decodeFrameTask(millis, seekOption)));
                    } catch (RejectedExecutionException rejected) {
                        logDecodeFailure("decode prefetch queue full, stop scheduling at timeMs=" + millis);
                        break;
                    }
                }
            }
        }

        /**
         * A task for exactly this time is taken out of pending and awaited. Otherwise the frame is
         * decoded synchronously on the calling thread and marked as not cached.
         */
        @NonNull
        @Override
        public DecodedFrame takeFrame(long timeMs, boolean coarseSeek) throws InterruptedException {
            Future<DecodedFrame> future = pending.remove(timeMs);
            if (future != null) {
                return awaitFrame(future);
            }
            return decodeFrame(timeMs, frameSeekOption(coarseSeek), false);
        }

        @Override
        public boolean hasFailed() {
            return false;
        }

        @NonNull
        @Override
        public String mode() {
            return "metadataRetriever";
        }

        /**
         * Finished tasks have their bitmaps recycled, and running tasks are cancelled with
         * interruption, after which decodeFrame recycles their bitmap itself because it sees the
         * interrupt. The pool is then shut down and given 500 ms to stop, and the pooled
         * retrievers and batch cache are released.
         */
        @Override
        public void close() {
            for (Future<DecodedFrame> future : pending.values()) {
                if (future.isDone()) {
                    recycleDecoded(awaitFrameSafely(future));
                } else if (future.cancel(true) || !future.isDone()) {
                    continue;
                } else {
                    recycleDecoded(awaitFrameSafely(future));
                }
            }
            pending.clear();
            executor.shutdownNow();
            try {
                executor.awaitTermination(500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            releaseRetrievers();
            clearBatchCache();
        }

        /**
         * Entry point for pool tasks; it marks its result as cached.
         */
        public final DecodedFrame decodeFrameTask(long timeMs, int seekOption) throws Exception {
            return decodeFrame(timeMs, seekOption, true);
        }

        /**
         * Tries the index batch path until it has failed once, then falls back to seeking by time.
         * The borrowed retriever always goes back to the pool, and if the pool is already shut
         * down it is released along with the rest. Errors are logged rather than thrown, and the
         * returned cost covers the whole attempt.
         */
        public final DecodedFrame decodeFrame(long timeMs, int seekOption, boolean cached) {
            long startedAt = SystemClock.elapsedRealtime();
            MediaMetadataRetriever retriever = null;
            Bitmap bitmap = null;
            try {
                retriever = obtainRetriever();
                if (!failed) {
                    bitmap = decodeFrameBatch(retriever, timeMs);
                    if (bitmap == null && frameTiming.frameIndexDecode) {
                        // A batch that yields nothing while index decoding is enabled turns the
                        // batch path off for the rest of the run and drops the frames already
                        // cached.
                        failed = true;
                        clearBatchCache();
                    }
                }
                if (bitmap == null) {
                    bitmap = decodeFrameAtTime(retriever, timeMs, frameSize, seekOption);
                }
                // A cancelled task runs interrupted; dropping its bitmap here keeps close and
                // cancelStale from losing frames they could not collect.
                if (bitmap != null && Thread.currentThread().isInterrupted()) {
                    recycleBitmap(bitmap);
                    bitmap = null;
                }
            } catch (Throwable throwable) {
                logDecodeFailure("decode failed timeMs=" + timeMs + ", error=" + throwable.getMessage());
            } finally {
                if (retriever != null) {
                    retrievers.offer(retriever);
                    if (executor.isShutdown()) {
                        releaseRetrievers();
                    }
                }
            }
            return new DecodedFrame(bitmap, SystemClock.elapsedRealtime() - startedAt, cached);
        }

        /**
         * Serves the frame from the batch cache when present. Otherwise it reads a run of
         * consecutive frames starting at the requested index, keeps every scanStep-th one scaled
         * to frameSize, returns the first and caches the rest. Example: index 30, step 2, 16
         * frames reads 30 to 45, returns 30, caches 32 to 44 and recycles the odd ones. Sources
         * with a long edge of 1600 or more read only 4 frames, and a batch never reads past the
         * last frame.
         */
        public final synchronized Bitmap decodeFrameBatch(@NonNull MediaMetadataRetriever retriever, long timeMs) {
            if (!frameTiming.frameIndexDecode || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return null;
            }
            int frameIndex = frameTiming.frameIndexAt(timeMs);
            Bitmap cached = batchFrames.remove(frameIndex);
            if (cached != null) {
                return cached;
            }
            int remaining = frameTiming.frameCount - frameIndex;
            int batchCount = Math.min(frameTiming.sourceLongEdge >= 1600 ? 4 : MAX_BATCH_CACHE, Math.max(1, remaining));
            try {
                List<Bitmap> frames = retriever.getFramesAtIndex(frameIndex, batchCount);
                if (frames == null || frames.isEmpty()) {
                    return null;
                }
                Bitmap first = null;
                for (int i = 0; i < frames.size(); i++) {
                    int index = frameIndex + i;
                    if ((index - frameIndex) % scanStep != 0) {
                        recycleBitmap(frames.get(i));
                        continue;
                    }
                    Bitmap scaled = scaleFrame(frames.get(i), frameSize);
                    if (i == 0) {
                        first = scaled;
                    } else if (scaled != null) {
                        recycleBitmap(batchFrames.put(index, scaled));
                    }
                }
                // Drops the requested index and anything older, then the oldest entries beyond
                // MAX_BATCH_CACHE.
                trimBatchCache(frameIndex);
                return first;
            } catch (Throwable throwable) {
                logDecodeFailure("frame index batch decode failed frameIndex=" + frameIndex
                        + ", batchFrames=" + batchCount
                        + ", error=" + throwable.getMessage());
                return null;
            }
        }

        /**
         * Returns the times of up to MAX_DECODE_QUEUE step frames from firstFrame, in ascending
         * order, stopping at the first one past the duration. The set removes repeats, such as
         * several steps clamped to durationMs.
         */
        @NonNull
        public final Set<Long> plannedFrameTimes(long firstFrame, int accuracySkipFrames) {
            LinkedHashSet<Long> times = new LinkedHashSet<>();
            for (int offset = 0; offset < MAX_DECODE_QUEUE; offset++) {
                long timeMs = frameTiming.frameToMs(firstFrame + offset, accuracySkipFrames);
                if (timeMs > durationMs) {
                    break;
                }
                times.add(timeMs);
            }
            return times;
        }

        /**
         * Walks the keys in ascending order. Entries at or before batchStartFrame are always
         * recycled and removed, and while the cache still holds more than MAX_BATCH_CACHE, the
         * oldest remaining entries go too. It is called only from decodeFrameBatch, under that
         * method's lock.
         */
        public final void trimBatchCache(int batchStartFrame) {
            int maxCached = Math.max(1, MAX_BATCH_CACHE);
            Iterator<Map.Entry<Integer, Bitmap>> iterator = batchFrames.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Bitmap> entry = iterator.next();
                if (entry.getKey() > batchStartFrame && batchFrames.size() <= maxCached) {
                    break;
                }
                recycleBitmap(entry.getValue());
                iterator.remove();
            }
        }

        public final synchronized void clearBatchCache() {
            for (Bitmap bitmap : batchFrames.values()) {
                recycleBitmap(bitmap);
            }
            batchFrames.clear();
        }

        /**
         * Keeps a task only when its time is at or after anchorMs and still planned. Other tasks
         * are removed: finished ones have their bitmaps recycled, unfinished ones are cancelled,
         * and one that finished while being cancelled is recycled as well. purge then clears
         * cancelled tasks out of the executor's bounded queue so they no longer take slots.
         */
        public final void cancelStale(long anchorMs, @NonNull Set<Long> plannedTimes) {
            Iterator<Map.Entry<Long, Future<DecodedFrame>>> iterator = pending.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Future<DecodedFrame>> entry = iterator.next();
                if (entry.getKey() >= anchorMs && plannedTimes.contains(entry.getKey())) {
                    continue;
                }
                Future<DecodedFrame> future = entry.getValue();
                if (future.isDone()) {
                    recycleDecoded(awaitFrameSafely(future));
                } else if (!future.cancel(true)) {
                    if (future.isDone()) {
                        recycleDecoded(awaitFrameSafely(future));
                    }
                }
                iterator.remove();
            }
            executor.purge();
        }

        /**
         * Used on cleanup paths: an interrupt restores the flag and returns an empty frame instead
         * of throwing.
         */
        @NonNull
        public final DecodedFrame awaitFrameSafely(@NonNull Future<DecodedFrame> future) {
            try {
                return awaitFrame(future);
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                return new DecodedFrame(null, 0L, false);
            }
        }

        /**
         * Blocks until the task ends. A runtime exception from the task is rethrown as is, and any
         * other cause is wrapped in a RuntimeException.
         */
        @NonNull
        public final DecodedFrame awaitFrame(@NonNull Future<DecodedFrame> future)
                throws InterruptedException {
            try {
                return future.get();
            } catch (ExecutionException executionException) {
                Throwable cause = executionException.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                throw new RuntimeException(cause);
            }
        }

        /**
         * Reuses a pooled retriever or opens a new one on the file. Errors from setDataSource
         * propagate to decodeFrame, which logs them.
         */
        @NonNull
        public final MediaMetadataRetriever obtainRetriever() {
            MediaMetadataRetriever retriever = retrievers.poll();
            if (retriever != null) {
                return retriever;
            }
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            return retriever;
        }

        public final void recycleDecoded(@NonNull DecodedFrame decodedFrame) {
            recycleBitmap(decodedFrame.bitmap);
        }

        public final void recycleBitmap(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        /**
         * Drains the pool, releasing each retriever and ignoring release errors.
         */
        public final void releaseRetrievers() {
            while (true) {
                MediaMetadataRetriever retriever = retrievers.poll();
                if (retriever == null) {
                    return;
                }
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * Sequential decode on a background thread: the extractor feeds a MediaCodec decoder, and each
     * selected output image is converted to a bitmap stored in frames under its step-aligned time.
     * Consumer and thread share lock: requestedFrame is how far decoding may go, and
     * lastDecodedFrame is how far it has got. The thread waits whenever nextFrameToDecode passes
     * requestedFrame, so it runs at most PREFETCH_AHEAD_FRAMES steps ahead of the scan.
     */
    public static final class MediaCodecFrameDecoder implements FrameDecoder {
        public final String path;
        public final FrameSize frameSize;
        public final long startMs;
        public final FrameTiming frameTiming;
        public final int scanStep;
        public final Object lock = new Object();
        /**
         * Decoded frames keyed by normalized time, at most MAX_DECODE_QUEUE of them, guarded by
         * lock.
         */
        public final TreeMap<Long, DecodedFrame> frames = new TreeMap<>();
        public final Thread thread;
        public volatile boolean closed;
        public volatile boolean failed;
        /**
         * Highest step index the consumer allows; it is only ever raised.
         */
        public long requestedFrame;
        /**
         * Highest step index the thread has handled, with or without a bitmap. It is set to
         * Long.MAX_VALUE at end of stream so waiting stops.
         */
        public long lastDecodedFrame = -1L;
        /**
         * Next step index that may be converted; only the decode thread reads or writes it.
         */
        public long nextFrameToDecode;
        /**
         * The throwable that ended the decode thread, stored alongside failed.
         */
        public Throwable failure;

        public MediaCodecFrameDecoder(@NonNull String path,
                               @NonNull FrameSize frameSize,
                               long startMs,
                               @NonNull FrameTiming frameTiming,
                               int scanStep) {
            this.path = path;
            this.frameSize = frameSize;
            this.startMs = Math.max(0L, startMs);
            this.frameTiming = frameTiming;
            this.scanStep = Math.max(1, scanStep);
            // The thread starts in the constructor, so step 0 is decoded before the first
            // prefetchAhead. It then pauses, because nextFrameToDecode becomes 1 while
            // requestedFrame is still 0.
            thread = new Thread(this::decodeSafely, "BasketballMediaCodecDecoder");
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }

        /**
         * Lets decoding run PREFETCH_AHEAD_FRAMES step indices past firstFrame and recycles
         * buffered frames earlier than firstFrame's time, then wakes the decode thread.
         */
        @Override
        public void prefetchAhead(long firstFrame, int accuracySkipFrames, boolean coarseSeek) {
            synchronized (lock) {
                requestedFrame = Math.max(requestedFrame,
                        firstFrame + PREFETCH_AHEAD_FRAMES);
                evictBefore(frameTiming.frameToMs(firstFrame, accuracySkipFrames));
                lock.notifyAll();
            }
        }

        /**
         * Waits in 50 ms slices for a frame stored under exactly timeMs. It gives up with an empty
         * frame once the thread has failed, or has moved past the requested step without storing
         * this time. It also gives up when timeMs lies beyond the value held in startMs, and close
         * ends the wait too.
         */
        @NonNull
        @Override
        public DecodedFrame takeFrame(long timeMs, boolean coarseSeek)
                throws InterruptedException {
            long requestFrame = frameTiming.msToFrame(timeMs, scanStep);
            synchronized (lock) {
                requestedFrame = Math.max(requestedFrame, requestFrame);
                lock.notifyAll();
                while (!closed) {
                    DecodedFrame decodedFrame = frames.remove(timeMs);
                    if (decodedFrame != null) return decodedFrame;
                    if (failed || lastDecodedFrame >= requestFrame || timeMs > startMs) {
                        return new DecodedFrame(null, 0L, false);
                    }
                    lock.wait(50L);
                }
            }
            return new DecodedFrame(null, 0L, false);
        }

        @Override
        public boolean hasFailed() {
            return failed;
        }

        @NonNull
        @Override
        public String mode() {
            return "mediacodec";
        }

        /**
         * closed is set before the thread is woken and interrupted, so both wait loops exit. After
         * at most 500 ms of join, the remaining buffered bitmaps are recycled under the lock.
         */
        @Override
        public void close() {
            closed = true;
            synchronized (lock) {
                lock.notifyAll();
            }
            thread.interrupt();
            try {
                thread.join(500L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            synchronized (lock) {
                for (DecodedFrame decodedFrame : frames.values()) {
                    recycleFrame(decodedFrame.bitmap);
                }
                frames.clear();
            }
        }

        /**
         * Any throwable from the decode thread marks the decoder failed and wakes takeFrame.
         * takeFrame then returns empty frames, which lets runAnalysis switch to the retriever
         * path.
         */
        public final void decodeSafely() {
            try {
                decodeLoop();
            } catch (Throwable throwable) {
                failure = throwable;
                failed = true;
                logDecodeFailure("MediaCodec decode failed: " + throwable.getMessage());
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        /**
         * Opens the first video track and configures a decoder for its MIME type without an output
         * surface, so outputs can be read as Image objects, then runs feedAndDrain. The codec and
         * extractor are stopped and released whatever happens, ignoring errors from those calls.
         */
        public final void decodeLoop() throws IOException {
            MediaExtractor extractor = null;
            MediaCodec codec = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(path);
                int trackIndex = findVideoTrackIndex(extractor);
                if (trackIndex < 0) {
                    throw new IOException("no video track");
                }
                extractor.selectTrack(trackIndex);
                MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (TextUtils.isEmpty(mime)) {
                    throw new IOException("empty video mime");
                }
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(mediaFormat, null, null, 0);
                codec.start();
                feedAndDrain(extractor, codec);
            } finally {
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (Throwable ignored) {
                    }
                    try {
                        codec.release();
                    } catch (Throwable ignored) {
                    }
                }
                if (extractor != null) {
                    try {
                        extractor.release();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        /**
         * Each pass waits for the consumer, queues at most one compressed sample, and takes at
         * most one output, both with 10 ms timeouts. End of stream is queued once the extractor
         * runs dry, and informational output codes just start the next pass. The loop ends on
         * close or on the end-of-stream output.
         */
        public final void feedAndDrain(@NonNull MediaExtractor extractor, @NonNull MediaCodec codec) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputEnded = false;
            boolean outputEnded = false;
            while (!closed && !outputEnded) {
                waitForConsumer();
                if (!inputEnded) {
                    int inputIndex = codec.dequeueInputBuffer(10_000L);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                        if (inputBuffer == null) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        } else {
                            int sampleSize = extractor.readSampleData(inputBuffer, 0);
                            if (sampleSize >= 0) {
                                codec.queueInputBuffer(inputIndex, 0, sampleSize,
                                        extractor.getSampleTime(), 0);
                                extractor.advance();
                            } else {
                                codec.queueInputBuffer(inputIndex, 0, 0, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEnded = true;
                            }
                        }
                    }
                }
                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10_000L);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER
                        || outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                        || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    continue;
                }
                if (outputIndex >= 0) {
                    boolean endOfStream =
                            (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (bufferInfo.size > 0) {
                        // The presentation time is rounded to ms and mapped to a step index whose
                        // exact time becomes the key. Example: 1033333 µs at 30 fps and step 2
                        // gives 1033 ms, source frame 31 and step 15, stored under frameToMs(15,
                        // 2) = 1000, so takeFrame(1000) finds it.
                        long presentationMs = Math.max(0L,
                                Math.round(bufferInfo.presentationTimeUs / 1000f));
                        long frame = frameTiming.msToFrame(presentationMs, scanStep);
                        if (shouldDecodeFrame(frame)) {
                            long normalizedMs = frameTiming.frameToMs(frame, scanStep);
                            long startedAt = SystemClock.elapsedRealtime();
                            Image image = codec.getOutputImage(outputIndex);
                            Bitmap bitmap = null;
                            try {
                                if (image != null) {
                                    bitmap = imageToBitmap(image, frameSize);
                                }
                            } finally {
                                if (image != null) {
                                    image.close();
                                }
                            }
                            if (bitmap != null) {
                                putFrame(normalizedMs, new DecodedFrame(bitmap,
                                        SystemClock.elapsedRealtime() - startedAt, true));
                            }
                            // lastDecodedFrame advances even when conversion gave no bitmap, so a
                            // takeFrame waiting on this step returns empty instead of waiting on.
                            lastDecodedFrame = Math.max(lastDecodedFrame, frame);
                        }
                    }
                    // The output buffer is released only after its image has been converted and
                    // closed.
                    codec.releaseOutputBuffer(outputIndex, false);
                    if (endOfStream) {
                        synchronized (lock) {
                            // Marking everything as decoded lets any waiting takeFrame return once
                            // the stream has ended.
                            lastDecodedFrame = Long.MAX_VALUE;
                            lock.notifyAll();
                            outputEnded = true;
                        }
                    }
                }
            }
        }

        /**
         * Accepts only the first output for each step index and nothing older, advancing
         * nextFrameToDecode. Example: with step 2 at 30 fps, outputs at 1000 and 1033 ms both map
         * to step 15, so the second is skipped.
         */
        public final boolean shouldDecodeFrame(long frame) {
            if (frame < nextFrameToDecode) {
                return false;
            }
            long scaledFrame = frame * scanStep;
            if (Math.abs(scaledFrame - Math.round(scaledFrame)) > 0L) {
                return false;
            }
            nextFrameToDecode = frame + 1;
            return true;
        }

        /**
         * Blocks the decode thread while it is ahead of requestedFrame, polling every 50 ms. An
         * interrupt is treated as close.
         */
        public final void waitForConsumer() {
            synchronized (lock) {
                while (!closed && !failed && nextFrameToDecode > requestedFrame) {
                    try {
                        lock.wait(50L);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                        closed = true;
                        return;
                    }
                }
            }
        }

        /**
         * Storing under an existing key recycles the older bitmap, and overflowing
         * MAX_DECODE_QUEUE recycles the earliest frames first. Waiters are woken after every
         * store.
         */
        public final void putFrame(long timeMs, @NonNull DecodedFrame decodedFrame) {
            synchronized (lock) {
                DecodedFrame old = frames.put(timeMs, decodedFrame);
                if (old != null) {
                    recycleFrame(old.bitmap);
                }
                while (frames.size() > MAX_DECODE_QUEUE) {
                    Map.Entry<Long, DecodedFrame> evicted = frames.pollFirstEntry();
                    if (evicted == null) break;
                    recycleFrame(evicted.getValue().bitmap);
                }
                lock.notifyAll();
            }
        }

        /**
         * The caller must hold lock. It recycles and removes frames keyed before timeMs, stopping
         * at the first later key because the keys are sorted.
         */
        public final void evictBefore(long timeMs) {
            Iterator<Map.Entry<Long, DecodedFrame>> iterator = frames.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, DecodedFrame> entry = iterator.next();
                if (entry.getKey() >= timeMs) {
                    break;
                }
                recycleFrame(entry.getValue().bitmap);
                iterator.remove();
            }
        }
    }

    public static int findVideoTrackIndex(MediaExtractor extractor) {
        return findVideoTrack(extractor);
    }

    public static Bitmap imageToBitmap(Image image, FrameSize frameSize) {
        return imageToJpegBitmap(image, frameSize);
    }

    public static ThreadPoolExecutor createDecodeExecutor() {
        return newDecodeThreadPool();
    }

    /**
     * A fixed pool of decodeThreadCount() threads with a work queue bounded to MAX_DECODE_QUEUE.
     * Under the default abort policy, a submit beyond that throws RejectedExecutionException,
     * which prefetchAhead catches.
     */
    @NonNull
    public static ThreadPoolExecutor newDecodeThreadPool() {
        int threadCount = decodeThreadCount();
        ThreadFactory threadFactory = BasketballVideoAutoClipAnalyzer::newDecodeThread;
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                threadCount,
                threadCount,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(MAX_DECODE_QUEUE),
                threadFactory
        );
        executor.allowCoreThreadTimeOut(false);
        return executor;
    }

    public static Thread newDecodeThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "BasketballFrameDecoder");
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }

    /**
     * Samples between 3 and 8 sync frames spread evenly over the video, one per 15 s; a 60 s video
     * gives 4 samples at 0, 20, 40 and 60 s. It returns true once a hoop scoring at least 0.12 and
     * a ball scoring at least 0.16 have been seen, not necessarily in the same frame. Any error is
     * logged and yields false, and the detector and retriever are always released.
     */
    public static boolean probeClipSupport(@NonNull Context context,
                                           @NonNull String path,
                                           long durationMs) {
        if (TextUtils.isEmpty(path) || durationMs <= 0) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        BasketballTfliteDetector detector = null;
        boolean supported = false;
        try {
            retriever.setDataSource(path);
            detector = new BasketballTfliteDetector(context.getApplicationContext(), true);
            FrameSize frameSize = readFrameSize(retriever, detector.getInputSize());
            long safeDuration = Math.max(1L, durationMs);
            long samples = Math.min(8L, Math.max(3L, safeDuration / 15_000L));
            boolean hoopSeen = false;
            boolean ballSeen = false;
            for (long index = 0L; index < samples; index++) {
                long sampleMs = samples <= 1L ? 0L
                        : index * safeDuration / (samples - 1L);
                Bitmap frame = getFrameScaled(retriever, sampleMs, frameSize,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) continue;
                try {
                    for (BasketballDetection detection : detector.detect(frame)) {
                        if (detection.isHoop() && detection.score >= 0.12f) {
                            hoopSeen = true;
                        } else if (detection.isBall()
                                && detection.score >= 0.16f) {
                            ballSeen = true;
                        }
                    }
                } finally {
                    recycleBitmap(frame);
                }
                if (hoopSeen && ballSeen) {
                    break;
                }
            }
            supported = hoopSeen && ballSeen;
        } catch (Throwable throwable) {
            SecureBasketballModelManager.logWarn("stage=auto_clip_probe result=failed", throwable);
        } finally {
            if (detector != null) {
                detector.close();
            }
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return supported;
    }
}
