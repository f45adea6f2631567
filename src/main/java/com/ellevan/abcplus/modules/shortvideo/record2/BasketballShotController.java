/*
 * Runs live basketball shot recognition over camera preview frames while a basketball scene is
 * open, and records its results into a recording session. Accepted frames go to a frame analyzer,
 * and its callbacks are posted back to mainHandler. There each result updates the counts, the
 * saved clip markers, spoken feedback, a buffered ball track that is persisted in batches, and a
 * throttled overlay render. In parallel, a monitor loop alternates between mainHandler and a
 * private HandlerThread: it samples memory, battery and thermal readings, sets how many frames the
 * analyzer skips, and can pause analysis under a memory guard or a performance guard and resume it
 * later. runGeneration and the released flag make late monitor samples harmless after a stop or
 * release.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageProxy;

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballBallTrackStore;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballDetection;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballFollowBallTargetSelector;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballRemoteShotAnalyzer;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotAnalysisResult;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotAnalyzer;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotFrameAnalyzer;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballTfliteDetector;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds all of its state in plain fields that are mutated from mainHandler callbacks and from the
 * public entry points. Host supplies the context, scene, recording state and camera manager, and
 * it is queried again on each use rather than cached.
 */
final class BasketballShotController {

    /**
     * Minimum gap between follow_trace capture logs that are not forced; see logCaptureTrace.
     */
    public static final long CAPTURE_LOG_INTERVAL_MS = 5000L;
    /**
     * Buffered sample count at which maybeFlushTrackSamples writes a batch even before
     * SAMPLE_FLUSH_INTERVAL_MS has passed.
     */
    public static final int MAX_PENDING_SAMPLES = 120;
    /**
     * Hard cap on trackSamples; when a new sample pushes the size above it, the oldest entry is
     * removed.
     */
    public static final int MAX_TRACK_SAMPLES = 24000;
    /**
     * Monitor tick delay while analysis runs normally, and right after a resume from either guard.
     */
    public static final long ANALYZER_CHECK_INTERVAL_MS = 3000L;
    /**
     * Longer monitor tick delay used while a guard pause is active or has just been entered.
     */
    public static final long MEMORY_CHECK_INTERVAL_MS = 5000L;
    public static final long MEMORY_RESUME_MIN_PAUSE_MS = 15000L;
    /**
     * Window, anchored at the first failure, in which analyzer-unavailable callbacks are counted
     * toward ANALYZER_UNAVAILABLE_BURST_LIMIT.
     */
    public static final long ANALYZER_UNAVAILABLE_WINDOW_MS = 8000L;
    /**
     * Rate limit shared by logDetectionState and logPerformanceSample when the call is not forced.
     */
    public static final long SAMPLE_LOG_INTERVAL_MS = 10000L;
    /**
     * Rate limit for logMemoryGuard when the call is not forced.
     */
    public static final long MEMORY_LOG_INTERVAL_MS = 10000L;
    /**
     * Minimum spacing between two result renders, enforced by scheduleResultRender.
     */
    public static final long PERF_RESUME_DELAY_MS = 500L;
    /**
     * Minimum spacing between status view text updates that are not forced.
     */
    public static final long UI_REFRESH_INTERVAL_MS = 1500L;
    /**
     * Battery temperature change, in degrees C, between two monitor samples that counts as a rise
     * or a fall in updateThermalTrend.
     */
    public static final float THERMAL_DELTA_THRESHOLD = 0.2F;
    /**
     * Number of back-to-back high-memory monitor samples that triggers the memory guard pause.
     */
    public static final int HIGH_MEMORY_SAMPLE_LIMIT = 2;
    /**
     * Flat or falling samples in a row after which the rising counter is cleared by
     * updateThermalTrend.
     */
    public static final int THERMAL_STABLE_RESET_SAMPLES = 4;
    /**
     * Battery reading that counts as warm in the throttle tiers and in hasMildPressure.
     */
    public static final float BATTERY_WARM_C = 38.5F;
    /**
     * Battery reading that alone triggers a thermal pause through needsThermalPause.
     */
    public static final float BATTERY_HOT_C = 39.5F;
    /**
     * A thermal pause may only end once the battery is at or below this value, or unreadable; the
     * gap to BATTERY_HOT_C keeps the guard from toggling.
     */
    public static final float BATTERY_RECOVER_C = 38.0F;
    /**
     * How long recovered thermal readings must hold without interruption before a thermal
     * performance pause ends.
     */
    public static final long THERMAL_RECOVERY_STABLE_MS = 90000L;
    /**
     * Minimum length of any performance guard pause before canResumeFromPerformanceGuard is
     * checked further.
     */
    public static final long PERF_PAUSE_MS = 8000L;
    /**
     * Unavailable callbacks within one window that stop recognition entirely.
     */
    public static final int ANALYZER_UNAVAILABLE_BURST_LIMIT = 6;
    public static final long TOTAL_PSS_HIGH_KB = 720000L;
    public static final long MEMORY_RESUME_TOTAL_PSS_KB = 540000L;
    public static final long NATIVE_HEAP_HIGH_KB = 380000L;
    public static final long MEMORY_RESUME_NATIVE_HEAP_KB = 260000L;
    public static final float RUNTIME_RATIO_HIGH = 0.84F;
    public static final float MEMORY_RESUME_RUNTIME_RATIO = 0.68F;
    /**
     * Consecutive rising samples needed before ThermalTrendSnapshot.thermalRising becomes true.
     */
    public static final int THERMAL_RISING_MIN_SAMPLES = 2;
    public static final String SECURE_MODEL_FLOW_TAG = "SecureModelFlow";
    /**
     * Minimum gap between toasts that repeat an analyzer-unavailable message.
     */
    public static final long UNAVAILABLE_TOAST_INTERVAL_MS = 4500L;
    /**
     * Results older than this when their render runs are not drawn; the overlay is only refreshed.
     */
    public static final long RESULT_MAX_AGE_MS = 700L;
    /**
     * Minimum wall-clock gap between saved track samples unless the attempt or made count
     * advanced.
     */
    public static final long SAMPLE_MIN_GAP_MS = 120L;
    /**
     * Maximum age of a non-empty sample buffer before maybeFlushTrackSamples persists it.
     */
    public static final long SAMPLE_FLUSH_INTERVAL_MS = 15000L;

    /**
     * Main-thread handler; results, monitor samples and render runnables are all funneled through
     * it.
     */
    public final Handler mainHandler;
    public final Host host;
    /**
     * Optional on-screen overlay; every use is null-checked, so the controller also works without
     * it.
     */
    @Nullable
    public final BasketballShotOverlayView overlayView;
    /**
     * Optional debug status label; when it is null, updateStatus returns before storing any text.
     */
    @Nullable
    public final TextView statusView;
    public final BasketballMadeClipRecorder madeClipRecorder = new BasketballMadeClipRecorder();
    /**
     * Track samples waiting to be written by BasketballBallTrackStore; cleared after every flush,
     * and on reset.
     */
    public final ArrayList<BasketballBallTrackStore.Sample> trackSamples = new ArrayList<>();
    public final BasketballFollowBallTargetSelector followTargetSelector = new BasketballFollowBallTargetSelector();

    /**
     * Created lazily by obtainAnalyzer, then released and set to null by the memory guard and by
     * release, so it can be replaced during a run.
     */
    @Nullable
    public BasketballShotFrameAnalyzer frameAnalyzer;
    @Nullable
    public BasketballShotAnalysisResult analysisResult;

    // Analyzer consumes frames off-main thread but must deliver CV result on main-thread.
    public boolean analysisPending;
    /**
     * Elapsed-realtime of the last render pass, used to space renders; zero means no render has
     * happened since the last clear.
     */
    public long lastLoopElapsedMs;
    /**
     * Renders whatever result is stored when it fires and clears the slot, so several results
     * arriving within one throttle window cost a single render.
     */
    public final Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before rendering so that a result arriving during or after this
            // pass can schedule the next one.
            analysisPending = false;
            lastLoopElapsedMs = SystemClock.elapsedRealtime();
            BasketballShotAnalysisResult result = analysisResult;
            analysisResult = null;
            if (result != null) {
                renderResult(result);
                updateStatus(pausedByMemoryGuard ? "内存暂停" : pausedByPerformanceGuard ? "性能暂停" : "运行", null, false);
            }
        }
    };

    /**
     * Background thread for sampleMemory, which calls Debug.getMemoryInfo, queries the battery
     * broadcast and reads sysfs files; keeping this off mainHandler avoids blocking the UI.
     */
    public final HandlerThread monitorThread = new HandlerThread("BasketballMemoryMonitor");

    /**
     * Bound to monitorThread's looper; only monitor sampling is posted here.
     */
    public final Handler analysisHandler;

    /**
     * Count of attempt or made changes in the current run; read by getShotEventCount and
     * hasRecentShot.
     */
    public int shotEventCount;
    /**
     * Last attempt and made counts seen by handleShotCounts; the attempt count only grows, while
     * made follows the result even downward.
     */
    public int lastAttemptCount;
    public int lastMadeCount;
    /**
     * Highest attempt and made counts within the current track session; recordBallTrackSample
     * compares against them to flag samples where a count advanced.
     */
    public int maxAttempts;
    public int maxMade;
    /**
     * Wall time of the last saved track sample, used for the SAMPLE_MIN_GAP_MS thinning.
     */
    public long lastSampleWallMs;
    /**
     * Wall time of the last flush, or of the first buffered sample; zero means the flush timer has
     * not started.
     */
    public long lastPersistWallMs;
    /**
     * Set from the latest count change: true only if that change raised the made count.
     */
    public boolean shotWindowActive;
    public long lastShotElapsedMs;
    /**
     * True between start and stopInternal; gates frame acceptance, monitor ticks and count
     * handling.
     */
    public boolean running;
    /**
     * True while a recording is tied to this controller; track samples and clip markers are only
     * stored while it holds.
     */
    public boolean recordingSessionActive;
    /**
     * Wall clock time captured when a session begins; resolveRecordStartWallMs falls back to it
     * while the host has no start time.
     */
    public long recordingFallbackStartWallMs;
    /**
     * Elapsed-realtime base for recordElapsedSec; stopInternal keeps it while the host is still
     * recording so that the elapsed time keeps running.
     */
    public long recordingStartElapsedMs;
    /**
     * When true, isAtRecordingStart always answers false; it is cleared by stopInternal when the
     * host is not recording, and by onRecordPrepare.
     */
    public boolean sessionClosed;
    /**
     * The two guard flags are separate; each pause method refuses to start while either one is
     * set, so at most one guard is active at a time.
     */
    public boolean pausedByMemoryGuard;
    public boolean pausedByPerformanceGuard;
    /**
     * Elapsed-realtime at which each guard paused; the resume checks measure the minimum pause
     * length from these.
     */
    public long memoryPauseSinceMs;
    public long performancePauseSinceMs;
    /**
     * Start of the current unbroken run of thermally recovered samples; zero means no run is in
     * progress.
     */
    public long performanceRecoverySinceMs;
    /**
     * Reason passed to the current performance pause; a thermal_ prefix selects the longer thermal
     * recovery rule.
     */
    @NonNull
    public String performancePauseReason = "none";
    /**
     * Consecutive high-memory monitor samples; any normal sample resets it to zero.
     */
    public int highMemorySamples;
    @Nullable
    public MemorySnapshot memorySnapshot;
    @Nullable
    public ProcessMemorySnapshot processMemorySnapshot;
    @Nullable
    public Boolean modelAvailableCache;
    /**
     * Results timestamped before this are dropped, so frames submitted before a reset, resume or
     * new session cannot affect the new state.
     */
    public long analysisStartElapsedMs;
    /**
     * Elapsed-realtime of the last unavailable toast; at zero, the first toast passes the interval
     * check.
     */
    public long lastToastMs;
    /**
     * Rate-limit stamps for the capture trace, track gaps, and the various logs.
     */
    public long lastLogElapsedMs;
    public long lastWallMs;
    public long lastMadeWallMs;
    public long recordStartWallMs;
    public long lastDetectionLogMs;
    public long lastMemoryLogMs;
    public long lastPerformanceLogMs;
    public long lastOverlayUpdateMs;
    @NonNull
    public String statusText = "待启动";
    @NonNull
    public String reasonText = "init";
    /**
     * Run-wide diagnostics that start resets; they appear in stop and state logs.
     */
    public long processedResults;
    public long analyzerUnavailableCount;
    public long lastUnavailableMs;
    /**
     * Failures counted in the current unavailable window; any successful result resets both the
     * count and the window start.
     */
    public int recentUnavailableCount;
    public long droppedFrames;
    /**
     * The gap and count fields below are per-window capture statistics, zeroed after each
     * follow_trace log.
     */
    public long maxDetectedGapMs;
    public long maxSavedGapMs;
    public int analysisCount;
    public int detectedCount;
    public int savedCount;
    public int skippedIntervalCount;
    public float confidenceSum;
    /**
     * Highest attempt count and last made count already announced, so speech fires only when a
     * count changes.
     */
    public int maxAttemptsSeen;
    public int lastMadeSeen;
    /**
     * Highest made count for which a made clip marker was saved; it is seeded from the recorder
     * when a session starts, so existing markers are not written twice.
     */
    public int bestMadeCount;
    @NonNull
    public String stopReason = "none";
    @Nullable
    public MemorySnapshot previousThermalSnapshot;
    public int thermalRisingSamples;
    public int thermalStableSamples;
    /**
     * Passed to the camera manager's auto mode, and it hides the chart in the overlay while true.
     */
    public boolean shotChartSuppressed;

    /**
     * Incremented on every start and stop; a monitor sample carries the value from its tick and is
     * ignored if it no longer matches.
     */
    public int runGeneration;
    /**
     * True from posting a sample to the background until it is delivered, so ticks cannot stack
     * samples on the monitor thread.
     */
    public boolean monitorScheduled;
    /**
     * Set once by release; afterwards monitor ticks and samples become no-ops.
     */
    public boolean released;

    /**
     * Tick for the monitor loop; scheduleMonitor posts it after a delay and onMonitorTick moves
     * the actual sampling to the background.
     */
    public final Runnable analysisTickRunnable = new Runnable() {
        @Override
        public void run() {
            onMonitorTick();
        }
    };

    /**
     * The handler is created on monitorThread's looper, so the thread is started first;
     * HandlerThread.getLooper returns null for a thread that has not been started.
     */
    public BasketballShotController(
        @NonNull Handler mainHandler,
        @NonNull Host host,
        @Nullable BasketballShotOverlayView overlayView,
        @Nullable TextView statusView
    ) {
        this.mainHandler = mainHandler;
        this.host = host;
        this.overlayView = overlayView;
        this.statusView = statusView;
        hideStatus();
        monitorThread.start();
        analysisHandler = new Handler(monitorThread.getLooper());
    }

    /**
     * Captures the sample count before flushing because the flush clears the list. The session
     * fields are then cleared, but running stays unchanged, so analysis can continue in preview
     * until stop or refresh.
     */
    public void onRecordEnd() {
        int trackSize = trackSamples.size();
        long elapsedSec = recordElapsedSec();
        // With the feature off, buffered samples are discarded instead of written.
        if (isFeatureEnabled()) {
            flushAndResetTrackSamples();
        } else {
            resetTrackState();
        }
        SecureBasketballModelManager.logDetectionMonitor("stage=detection_state action=record_end recordElapsedSec=" + elapsedSec
            + " running=" + running
            + " pausedByMemoryGuard=" + pausedByMemoryGuard
            + " pausedByPerformanceGuard=" + pausedByPerformanceGuard
            + " processedResults=" + processedResults
            + " analyzerUnavailable=" + analyzerUnavailableCount
            + " droppedFrames=" + droppedFrames
            + " trackSamples=" + trackSize
            + " " + describeRuntime(frameAnalyzer));
        recordingSessionActive = false;
        recordingFallbackStartWallMs = 0L;
        recordingStartElapsedMs = 0L;
        updateStatus("录像结束", "record_end", true);
    }

    /**
     * Stops without keeping the burn-in layer; stopWithLayer(true) is the variant that keeps it.
     */
    public void stop() {
        stopWithLayer(false);
    }

    /**
     * Re-runs start when recognition is still active, which is safe on a running controller
     * because start only resets state when running is false.
     */
    public void refresh() {
        if (isRecognitionActive()) {
            syncWithSettings();
        } else {
            stop();
        }
    }

    public final boolean isShotChartEnabled() {
        return false;
    }

    /**
     * Cancels any queued tick when the controller can no longer run, so the loop ends instead of
     * spinning.
     */
    public final void onMonitorTick() {
        if (released || !running || !isRecognitionActive()) {
            mainHandler.removeCallbacks(analysisTickRunnable);
            return;
        }
        // A sample is already in flight; its delivery reschedules the loop, so this tick is
        // skipped.
        if (monitorScheduled) {
            return;
        }
        monitorScheduled = true;
        // The generation is captured on the main thread so the sample can later be matched against
        // the run that requested it.
        int generation = runGeneration;
        analysisHandler.post(() -> sampleMonitorSnapshot(generation));
    }

    /**
     * Runs on monitorThread; the snapshot is built there and then handed back to mainHandler,
     * where all controller state is read and written.
     */
    public final void sampleMonitorSnapshot(int generation) {
        MemorySnapshot snapshot = sampleMemory();
        mainHandler.post(() -> deliverMonitorSample(generation, snapshot));
    }

    public final void deliverMonitorSample(int generation, MemorySnapshot snapshot) {
        onMonitorSample(generation, snapshot);
    }

    /**
     * Clears monitorScheduled before the staleness check, so a stale sample still frees the loop
     * for the next tick. Order matters: the frame skip target is adjusted first, then a thermal
     * pause is considered, then any existing pause is tested for resume, and only when unpaused
     * are high-memory samples counted.
     */
    public final void onMonitorSample(int generation, @NonNull MemorySnapshot snapshot) {
        monitorScheduled = false;
        if (released || generation != runGeneration || !running || !isRecognitionActive()) {
            return;
        }
        adjustPerformanceTarget(snapshot);
        memorySnapshot = snapshot;
        recordMonitorTimeline(snapshot, null);
        // The thermal check runs only while unpaused, and it returns before memory counting, so
        // one sample cannot trigger both guards.
        if (!pausedByMemoryGuard && !pausedByPerformanceGuard && needsThermalPause(snapshot)) {
            logPerformanceSample(snapshot, true);
            pauseForPerformanceGuard(thermalPauseReason(snapshot), snapshot);
            scheduleMonitor(MEMORY_CHECK_INTERVAL_MS);
            return;
        }
        updateStatus(pausedByMemoryGuard ? "内存暂停" : pausedByPerformanceGuard ? "性能暂停" : "运行", null, true);
        logMemoryGuard("monitor", snapshot, false);
        logPerformanceSample(snapshot, false);
        // While memory-paused, the loop only decides whether to resume, so highMemorySamples is
        // not counted during a pause.
        if (pausedByMemoryGuard) {
            if (canResumeFromMemoryGuard(snapshot)) {
                resumeFromMemoryGuard(snapshot);
            } else {
                logMemoryGuard("wait_resume", snapshot, false);
                logDetectionState("paused_waiting_memory_recovery", false);
                scheduleMonitor(MEMORY_CHECK_INTERVAL_MS);
            }
            return;
        }
        if (pausedByPerformanceGuard) {
            if (canResumeFromPerformanceGuard(snapshot)) {
                resumeFromPerformanceGuard(snapshot);
                scheduleMonitor(ANALYZER_CHECK_INTERVAL_MS);
            } else {
                logPerformanceSample(snapshot, true);
                logDetectionState("paused_waiting_performance_recovery", false);
                scheduleMonitor(MEMORY_CHECK_INTERVAL_MS);
            }
            return;
        }
        // Total PSS is not part of this test; only the system low-memory flag, native heap and
        // runtime heap ratio count.
        if (isMemoryHigh(snapshot)) {
            highMemorySamples++;
            SecureBasketballModelManager.logDetectionMonitorWarn("stage=memory_guard action=high_sample recordElapsedSec="
                + recordElapsedSec()
                + " reason=" + memoryPauseReason(snapshot)
                + " highSamples=" + highMemorySamples
                + " threshold=2"
                + " totalPssKb=" + snapshot.totalPssKb
                + " nativeHeapKb=" + snapshot.nativeHeapKb
                + " runtimeRatio=" + String.format(Locale.US, "%.2f", snapshot.runtimeRatio)
                + " lowMemory=" + snapshot.lowMemory
                + " " + describeRuntime(frameAnalyzer));
        } else {
            highMemorySamples = 0;
        }
        // With a limit of 2 and ticks about 3 s apart, two high samples in a row (about 3 s of
        // pressure) pause detection; high, normal, high resets the count to 1.
        if (highMemorySamples >= HIGH_MEMORY_SAMPLE_LIMIT) {
            pauseForMemoryGuard(snapshot);
            scheduleMonitor(MEMORY_CHECK_INTERVAL_MS);
            return;
        }
        scheduleMonitor(ANALYZER_CHECK_INTERVAL_MS);
    }

    /**
     * Skipped while paused, which also leaves the thermal trend frozen, because updateThermalTrend
     * is only called here. The applied value comes back from the analyzer and may differ from the
     * target; the log reports both against the previous snapshot.
     */
    public final void adjustPerformanceTarget(@NonNull MemorySnapshot snapshot) {
        BasketballShotFrameAnalyzer analyzer = frameAnalyzer;
        if (analyzer == null || pausedByMemoryGuard || pausedByPerformanceGuard) {
            return;
        }
        BasketballShotAnalyzer.PerfSnapshot perfSnapshot = analyzer.snapshotPerformance();
        ThermalTrendSnapshot trendSnapshot = updateThermalTrend(snapshot);
        int target = computeProcessEveryN(snapshot, perfSnapshot, trendSnapshot);
        int appliedEvery = analyzer.applyDevicePerformanceTarget(target);
        String reason = describeTargetReason(snapshot, perfSnapshot, target, trendSnapshot);
        // Passes the larger of the applied and target skip values to the chart policy.
        applyShotChartPolicy(snapshot, trendSnapshot, Math.max(appliedEvery, target), reason);
        // Logs and updates the status only when the applied skip factor or the device target
        // actually changed, which keeps steady state quiet.
        if (appliedEvery != perfSnapshot.processEveryN
            || target != perfSnapshot.minProcessEveryN) {
            // Direction compares the applied value with the previous one: a larger N means fewer
            // frames are analyzed, which is throttle; a smaller N is recover; an unchanged N with
            // a new target is target_change.
            String direction = appliedEvery > perfSnapshot.processEveryN
                ? "throttle"
                : appliedEvery < perfSnapshot.processEveryN
                    ? "recover"
                    : "target_change";
            SecureBasketballModelManager.logDetectionMonitor("stage=performance_guard action=target_update recordElapsedSec="
                + recordElapsedSec()
                + " reason=" + reason
                + " direction=" + direction
                + " previousProcessEveryN=" + perfSnapshot.processEveryN
                + " previousDeviceTargetProcessEveryN=" + perfSnapshot.minProcessEveryN
                + " targetProcessEveryN=" + target
                + " appliedProcessEveryN=" + appliedEvery
                + " nextCheckMs=" + ANALYZER_CHECK_INTERVAL_MS
                + " totalPssKb=" + snapshot.totalPssKb
                + " nativeHeapKb=" + snapshot.nativeHeapKb
                + " runtimeRatio=" + String.format(Locale.US, "%.2f", snapshot.runtimeRatio)
                + " lowMemory=" + snapshot.lowMemory
                + " thermalStatus=" + snapshot.thermalStatus
                + " batteryTempC=" + formatTemperature(snapshot.batteryTempC)
                + " batteryDeltaC=" + formatDelta(trendSnapshot.batteryDeltaC)
                + " maxThermalZoneDeltaC=" + formatDelta(trendSnapshot.maxZoneDeltaC)
                + " thermalStatusDelta=" + trendSnapshot.statusDelta
                + " thermalRiseSamples=" + trendSnapshot.thermalRiseSamples
                + " thermalStableSamples=" + trendSnapshot.thermalStableSamples
                + " thermalRising=" + trendSnapshot.thermalRising
                + " " + describePerformance(perfSnapshot)
                + " " + describeRuntime(analyzer));
            updateStatus("运行", reason + " " + perfSnapshot.processEveryN + "->" + appliedEvery, true);
        }
    }

    /**
     * Requires at least 15 s of pause and every reading under resume limits that sit below the
     * pause limits (native heap 260000 KB against 380000 KB, ratio 0.68 against 0.84). For
     * example, 20 s in with native heap at 300000 KB, the guard stays paused.
     */
    public final boolean canResumeFromMemoryGuard(@NonNull MemorySnapshot snapshot) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - memoryPauseSinceMs < 15000L) {
            return false;
        }
        return !snapshot.lowMemory
            && snapshot.totalPssKb < 540000L
            && snapshot.nativeHeapKb < 260000L
            && snapshot.runtimeRatio < 0.68f;
    }

    /**
     * Sampled about every 5 s while paused. Any pause lasts at least PERF_PAUSE_MS, and high
     * memory blocks resume. Thermal pauses also need an unbroken 90 s run of recovered readings:
     * the first recovered sample only starts the clock, and any bad sample clears it. For example,
     * pause at t=0 and recovered from t=10 s gives resume at the first sample at or after t=100 s.
     * Other reasons resume after 8 s unless a thermal pause would now be needed.
     */
    public final boolean canResumeFromPerformanceGuard(@NonNull MemorySnapshot snapshot) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - performancePauseSinceMs < PERF_PAUSE_MS) {
            return false;
        }
        if (isMemoryHigh(snapshot)) {
            performanceRecoverySinceMs = 0L;
            return false;
        }
        if (isThermalReason(performancePauseReason)) {
            if (!isThermalRecovered(snapshot)) {
                performanceRecoverySinceMs = 0L;
                return false;
            }
            if (performanceRecoverySinceMs <= 0L) {
                performanceRecoverySinceMs = elapsedRealtime;
                return false;
            }
            return elapsedRealtime - performanceRecoverySinceMs >= THERMAL_RECOVERY_STABLE_MS;
        }
        if (needsThermalPause(snapshot)) {
            performanceRecoverySinceMs = 0L;
            return false;
        }
        return true;
    }

    /**
     * Same three conditions that memoryPauseReason names, in the same order.
     */
    public final boolean isMemoryHigh(@NonNull MemorySnapshot snapshot) {
        return snapshot.lowMemory
            || snapshot.nativeHeapKb >= 380000L
            || snapshot.runtimeRatio >= 0.84f;
    }

    /**
     * A thermal status of 3 or more corresponds to PowerManager's SEVERE level and above. The -1
     * sentinel and an unreadable battery can never trigger a pause.
     */
    public final boolean needsThermalPause(@NonNull MemorySnapshot snapshot) {
        return snapshot.thermalStatus >= 3
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_HOT_C);
    }

    public final boolean isThermalReason(@Nullable String reason) {
        return reason != null && reason.startsWith("thermal_");
    }

    /**
     * Status 1 or below includes the -1 sentinel from devices without thermal status support, and
     * an unreadable battery counts as recovered.
     */
    public final boolean isThermalRecovered(@NonNull MemorySnapshot snapshot) {
        return snapshot.thermalStatus <= 1 && isReadingAtMost(snapshot.batteryTempC, BATTERY_RECOVER_C);
    }

    /**
     * Unreadable values fail "at least" tests but pass "at most" tests, so missing sensors never
     * cause throttling and never block recovery.
     */
    public final boolean isReadingAtLeast(float batteryTempC, float thresholdC) {
        return isValidReading(batteryTempC) && batteryTempC >= thresholdC;
    }

    public final boolean isReadingAtMost(float batteryTempC, float thresholdC) {
        return !isValidReading(batteryTempC) || batteryTempC <= thresholdC;
    }

    /**
     * Readers use -1 as the "no reading" sentinel, so any negative value counts as invalid.
     */
    public final boolean isValidReading(float value) {
        return value >= 0f;
    }

    /**
     * Severe thermal status plus at least one heavy secondary signal. Every threshold here is at
     * or above its counterpart in isThermalSevereModeratePressure, so heavy pressure implies
     * moderate pressure.
     */
    public final boolean isThermalSevereHeavyPressure(@NonNull MemorySnapshot snapshot,
            @NonNull BasketballShotAnalyzer.PerfSnapshot perfSnapshot) {
        return snapshot.thermalStatus >= 3
            && (snapshot.totalPssKb >= 720000L
            || snapshot.nativeHeapKb >= 320000L
            || snapshot.runtimeRatio >= 0.78f
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_HOT_C)
            || perfSnapshot.avgTotalMs >= 260L
            || perfSnapshot.lastTotalMs >= 420L
            || perfSnapshot.slowFrameStreak >= 10
            || perfSnapshot.pauseRequested);
    }

    public final boolean isThermalSevereModeratePressure(@NonNull MemorySnapshot snapshot,
            @NonNull BasketballShotAnalyzer.PerfSnapshot perfSnapshot) {
        return snapshot.thermalStatus >= 3
            && (snapshot.totalPssKb >= 640000L
            || snapshot.nativeHeapKb >= 260000L
            || snapshot.runtimeRatio >= 0.70f
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_HOT_C)
            || perfSnapshot.avgTotalMs >= 170L
            || perfSnapshot.lastTotalMs >= 260L
            || perfSnapshot.slowFrameStreak >= 6
            || perfSnapshot.pauseRequested);
    }

    public final boolean isThermalSevere(@NonNull MemorySnapshot snapshot) {
        return snapshot.thermalStatus >= 3;
    }

    /**
     * Because && binds tighter than ||, this reads: battery at or above 39.0 C on its own, or
     * thermal status 2 or more together with any one of the listed signals.
     */
    public final boolean isThermalThrottleElevated(
        @NonNull MemorySnapshot snapshot,
        @NonNull BasketballShotAnalyzer.PerfSnapshot perfSnapshot,
        @NonNull ThermalTrendSnapshot trendSnapshot
    ) {
        return isReadingAtLeast(snapshot.batteryTempC, 39.0f)
            || snapshot.thermalStatus >= 2
            && (trendSnapshot.thermalRising
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_WARM_C)
            || perfSnapshot.avgTotalMs >= 120L
            || perfSnapshot.lastTotalMs >= 180L
            || perfSnapshot.slowFrameStreak > 0
            || perfSnapshot.pauseRequested);
    }

    public final boolean isThermalModerate(@NonNull MemorySnapshot snapshot) {
        return snapshot.thermalStatus >= 2
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_WARM_C);
    }

    /**
     * Picks how many frames pass per analyzed frame; a larger N means less work. The first
     * matching tier wins, so order matters: a device with total PSS 500000 KB and native heap
     * 220000 KB returns 6 from the PSS check before the 10 tier is tested. For example, native
     * heap 300000 KB with nothing else elevated fails the 24 and 18 tiers and returns 14.
     */
    public final int computeProcessEveryN(
        @NonNull MemorySnapshot snapshot,
        @NonNull BasketballShotAnalyzer.PerfSnapshot perfSnapshot,
        @NonNull ThermalTrendSnapshot trendSnapshot
    ) {
        if (snapshot.lowMemory
            || snapshot.nativeHeapKb >= 380000L
            || snapshot.runtimeRatio >= 0.84f
            || isThermalSevereHeavyPressure(snapshot, perfSnapshot)
            || perfSnapshot.avgTotalMs >= 420L
            || perfSnapshot.lastTotalMs >= 900L) {
            return 24;
        }
        if (snapshot.nativeHeapKb >= 320000L
            || snapshot.runtimeRatio >= 0.78f
            || isThermalSevereModeratePressure(snapshot, perfSnapshot)
            || perfSnapshot.avgTotalMs >= 360L
            || perfSnapshot.lastTotalMs >= 650L) {
            return 18;
        }
        // The status-2 term groups with its parenthesized frame-time test because && binds tighter
        // than ||.
        if (snapshot.nativeHeapKb >= 260000L
            || snapshot.runtimeRatio >= 0.70f
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_HOT_C)
            || isThermalSevere(snapshot)
            || snapshot.thermalStatus >= 2
            && (perfSnapshot.avgTotalMs >= 220L || perfSnapshot.lastTotalMs >= 320L)
            || perfSnapshot.avgTotalMs >= 260L
            || perfSnapshot.lastTotalMs >= 360L) {
            return 14;
        }
        // A total PSS of 720000 KB only reaches this tier; it takes 12, not one of the heavier
        // tiers.
        if (isThermalThrottleElevated(snapshot, perfSnapshot, trendSnapshot) || snapshot.totalPssKb >= 720000L) {
            return 12;
        }
        if (snapshot.totalPssKb >= 640000L) {
            return 8;
        }
        // A moderate thermal state gets 8 when any mild pressure signal is present, and 6
        // otherwise.
        if (isThermalModerate(snapshot)) {
            if (hasMildPressure(snapshot, perfSnapshot, trendSnapshot)) {
                return 8;
            }
            return 6;
        }
        if (snapshot.totalPssKb >= 480000L) {
            return 6;
        }
        if (snapshot.nativeHeapKb >= 210000L
            || snapshot.runtimeRatio >= 0.62f
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_WARM_C)
            || perfSnapshot.avgTotalMs >= 150L
            || perfSnapshot.lastTotalMs >= 220L) {
            return 10;
        }
        // The preventive check at 36.0 C comes first, so a rising trend with status 1 or more
        // always lands on 8; a rising trend with the battery between 35.5 C and 36.0 C and status
        // 0 lands on 6.
        if (isThermalRisingPreventive(snapshot, trendSnapshot)) {
            return 8;
        }
        if (isThermalRisingMild(snapshot, trendSnapshot)) {
            return 6;
        }
        return 4;
    }

    /**
     * Reads batteryTempC directly; the -1 sentinel fails the comparison, so only the status term
     * or a real reading can pass.
     */
    public final boolean isThermalRisingMild(@NonNull MemorySnapshot snapshot,
            @NonNull ThermalTrendSnapshot trendSnapshot) {
        return trendSnapshot.thermalRising
            && (snapshot.thermalStatus >= 1 || snapshot.batteryTempC >= 35.5f);
    }

    public final boolean isThermalRisingPreventive(@NonNull MemorySnapshot snapshot,
            @NonNull ThermalTrendSnapshot trendSnapshot) {
        return trendSnapshot.thermalRising
            && (snapshot.thermalStatus >= 1 || snapshot.batteryTempC >= 36.0f);
    }

    /**
     * Any one of these minor signals is enough, including a rising trend or a single slow frame in
     * the analyzer's streak.
     */
    public final boolean hasMildPressure(
        @NonNull MemorySnapshot snapshot,
        @NonNull BasketballShotAnalyzer.PerfSnapshot perfSnapshot,
        @NonNull ThermalTrendSnapshot trendSnapshot
    ) {
        return snapshot.totalPssKb >= 480000L
            || snapshot.nativeHeapKb >= 210000L
            || snapshot.runtimeRatio >= 0.62f
            || isReadingAtLeast(snapshot.batteryTempC, BATTERY_WARM_C)
            || trendSnapshot.thermalRising
            || perfSnapshot.avgTotalMs >= 100L
            || perfSnapshot.lastTotalMs >= 160L
            || perfSnapshot.slowFrameStreak > 0
            || perfSnapshot.pauseRequested;
    }

    /**
     * A rise is a status increase or a battery increase of 0.2 C or more; a fall needs the status
     * not to rise and the battery to drop by 0.2 C or more; anything else counts toward stable.
     * For example, 36.0, 36.3, 36.4, 36.7 gives rising counts 1, 1, 2, and the trend turns rising
     * on the fourth sample. The zone delta is only reported, not used in the decision.
     */
    @NonNull
    public final ThermalTrendSnapshot updateThermalTrend(@NonNull MemorySnapshot snapshot) {
        MemorySnapshot previous = previousThermalSnapshot;
        float batteryDelta = 0f;
        float zoneDelta = 0f;
        int statusDelta = 0;
        if (previous != null) {
            batteryDelta = temperatureDelta(previous.batteryTempC, snapshot.batteryTempC);
            zoneDelta = temperatureDelta(previous.maxThermalZoneTempC, snapshot.maxThermalZoneTempC);
            // Status deltas are computed only when both samples have a real status, not the -1
            // sentinel.
            if (previous.thermalStatus >= 0 && snapshot.thermalStatus >= 0) {
                statusDelta = snapshot.thermalStatus - previous.thermalStatus;
            }
        }
        boolean fallingOrFlat = previous != null
            && statusDelta <= 0
            && batteryDelta <= -THERMAL_DELTA_THRESHOLD;
        boolean rising = previous != null
            && (statusDelta > 0 || batteryDelta >= THERMAL_DELTA_THRESHOLD);
        if (rising) {
            thermalRisingSamples++;
            thermalStableSamples = 0;
        } else if (fallingOrFlat) {
            thermalRisingSamples = 0;
            thermalStableSamples++;
        } else if (previous != null) {
            thermalStableSamples++;
            if (thermalStableSamples >= THERMAL_STABLE_RESET_SAMPLES) {
                thermalRisingSamples = 0;
            }
        }
        // Stored after the comparison so the next call measures against this sample.
        previousThermalSnapshot = snapshot;
        return new ThermalTrendSnapshot(
            batteryDelta,
            zoneDelta,
            statusDelta,
            thermalRisingSamples,
            thermalStableSamples,
            thermalRisingSamples >= THERMAL_RISING_MIN_SAMPLES
        );
    }

    /**
     * Returns 0 when either reading is the -1 sentinel, so a missing sensor never looks like a
     * change.
     */
    public final float temperatureDelta(float previous, float current) {
        return isValidReading(previous) && isValidReading(current) ? current - previous : 0f;
    }

    @NonNull
    public final String formatTemperature(float value) {
        if (value < 0f) {
            return "na";
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * The sign is always printed, for example +0.3 or -0.2.
     */
    @NonNull
    public final String formatDelta(float value) {
        return String.format(Locale.US, "%+.1f", value);
    }

    /**
     * Produces the label that is logged and shown beside a target change, using its own ordered
     * chain: the first match wins. Its order differs from computeProcessEveryN, so the label names
     * a condition rather than the tier; total PSS 600000 KB alone is labeled pss_warm while the
     * target is 6. The target value only decides between device_recovered (4 or less) and normal.
     */
    @NonNull
    public final String describeTargetReason(
        @NonNull MemorySnapshot snapshot,
        @NonNull BasketballShotAnalyzer.PerfSnapshot perfSnapshot,
        int targetProcessEveryN,
        @NonNull ThermalTrendSnapshot trendSnapshot
    ) {
        if (snapshot.lowMemory) {
            return "system_low_memory";
        }
        if (snapshot.nativeHeapKb >= 380000L) {
            return "native_heap_high";
        }
        if (snapshot.runtimeRatio >= 0.84f) {
            return "runtime_heap_high";
        }
        if (perfSnapshot.lastTotalMs >= 900L) {
            return "frame_very_slow";
        }
        if (perfSnapshot.avgTotalMs >= 420L) {
            return "avg_frame_very_slow";
        }
        if (isThermalSevereHeavyPressure(snapshot, perfSnapshot)) {
            return "thermal_severe_heavy_pressure";
        }
        if (snapshot.totalPssKb >= 640000L) {
            return "pss_high";
        }
        if (snapshot.nativeHeapKb >= 320000L) {
            return "native_heap_elevated";
        }
        if (snapshot.runtimeRatio >= 0.78f) {
            return "runtime_heap_elevated";
        }
        if (isThermalSevereModeratePressure(snapshot, perfSnapshot)) {
            return "thermal_severe_moderate_pressure";
        }
        if (perfSnapshot.avgTotalMs >= 360L || perfSnapshot.lastTotalMs >= 650L) {
            return "frame_slow";
        }
        if (snapshot.totalPssKb >= 560000L) {
            return "pss_warm";
        }
        if (snapshot.nativeHeapKb >= 260000L) {
            return "native_heap_warm";
        }
        if (snapshot.runtimeRatio >= 0.70f) {
            return "runtime_heap_warm";
        }
        if (isReadingAtLeast(snapshot.batteryTempC, BATTERY_HOT_C)) {
            return "battery_hot";
        }
        if (isThermalSevere(snapshot)) {
            return "thermal_severe_stable";
        }
        if (snapshot.thermalStatus >= 2
            && (perfSnapshot.avgTotalMs >= 220L || perfSnapshot.lastTotalMs >= 320L)) {
            return "thermal_moderate_frame_warm";
        }
        if (perfSnapshot.avgTotalMs >= 260L || perfSnapshot.lastTotalMs >= 360L) {
            return "frame_warm";
        }
        if (isThermalThrottleElevated(snapshot, perfSnapshot, trendSnapshot)) {
            return "thermal_throttle_elevated";
        }
        if (isThermalModerate(snapshot)) {
            if (hasMildPressure(snapshot, perfSnapshot, trendSnapshot)) {
                return trendSnapshot.thermalRising
                    ? "thermal_moderate_rising"
                    : "thermal_moderate_mild_pressure";
            }
            return "thermal_moderate_stable";
        }
        if (snapshot.totalPssKb >= 480000L) {
            return "pss_mild";
        }
        if (snapshot.nativeHeapKb >= 210000L) {
            return "native_heap_mild";
        }
        if (snapshot.runtimeRatio >= 0.62f) {
            return "runtime_heap_mild";
        }
        if (isReadingAtLeast(snapshot.batteryTempC, BATTERY_WARM_C)) {
            return "battery_warm";
        }
        if (perfSnapshot.avgTotalMs >= 150L || perfSnapshot.lastTotalMs >= 220L) {
            return "frame_mild";
        }
        if (isThermalRisingPreventive(snapshot, trendSnapshot)) {
            return "thermal_rising_preventive";
        }
        if (isThermalRisingMild(snapshot, trendSnapshot)) {
            return "thermal_rising_mild";
        }
        if (targetProcessEveryN <= 4) {
            return "device_recovered";
        }
        return "normal";
    }

    /**
     * The third argument turns on the camera-side layer when either the chart or the counter is
     * wanted.
     */
    public final void applyCameraOverlays(boolean shotChartOn) {
        boolean captureCounter = isShotCounterEnabled();
        configureCameraOverlays(shotChartOn, captureCounter, shotChartOn || captureCounter);
    }

    /**
     * Clears suppression on every monitor pass, whatever the arguments; setShotChartSuppressed
     * logs only when the flag actually flips.
     */
    public final void applyShotChartPolicy(
        @NonNull MemorySnapshot snapshot,
        @NonNull ThermalTrendSnapshot trendSnapshot,
        int targetProcessEveryN,
        @NonNull String reason
    ) {
        setShotChartSuppressed(false, reason);
    }

    /**
     * Visibility is reapplied even when the flag is unchanged, so the camera and overlay are
     * brought back in step after other code has touched them.
     */
    public final void setShotChartSuppressed(boolean suppressed, @NonNull String reason) {
        if (shotChartSuppressed == suppressed) {
            applyShotChartVisibility();
            return;
        }
        shotChartSuppressed = suppressed;
        applyShotChartVisibility();
        SecureBasketballModelManager.logDetectionMonitor("stage=performance_guard action="
            + (suppressed ? "shot_chart_suppress" : "shot_chart_restore")
            + " recordElapsedSec=" + recordElapsedSec()
            + " reason=" + reason
            + " suppressed=" + suppressed);
    }

    /**
     * No-op without a camera manager. The second argument of both the state and the preview calls
     * is true when either picture flag is set.
     */
    public final void configureCameraOverlays(boolean takeoffOn, boolean capturePicture, boolean unlimitedPicture) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return;
        }
        cameraXManager.setShotChartState(takeoffOn, unlimitedPicture || capturePicture);
        cameraXManager.setShotChartPreview(capturePicture, unlimitedPicture || capturePicture);
        cameraXManager.setShotChartAutoMode(shotChartSuppressed);
    }

    public final void applyCameraOverlaysWithoutCounter(boolean takeoffOn, boolean unlimitedPicture) {
        configureCameraOverlays(takeoffOn, false, unlimitedPicture);
    }

    /**
     * Both targets read the same suppression flag so the camera layer and the view overlay agree.
     */
    public final void applyShotChartVisibility() {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null) {
            cameraXManager.setShotChartAutoMode(shotChartSuppressed);
        }
        if (overlayView != null) {
            overlayView.setShowShotChart(isShotChartEnabled() && !shotChartSuppressed);
        }
    }

    /**
     * Writes buffered samples under the recording's start time. The host's start time is used when
     * no sample has set one yet; without either, the samples are dropped with a log entry and
     * still cleared. A copy of the list is handed to the store so that clearing the buffer right
     * after cannot change what is written. resetState distinguishes a final flush, which also
     * clears the session statistics, from a batch flush, which restarts the flush timer.
     */
    public final void flushTrackSamples(boolean resetState) {
        if (!isFeatureEnabled()) {
            resetTrackState();
            return;
        }
        if (trackSamples.isEmpty()) {
            if (resetState) {
                resetTrackState();
            }
            return;
        }
        long startWallMs = recordStartWallMs;
        if (startWallMs <= 0L) {
            startWallMs = host.getBasketballRecordStartWallMs();
        }
        if (startWallMs <= 0L) {
            SecureBasketballModelManager.logInfo("skip persist basketball ball track samples="
                + trackSamples.size()
                + ", reason=missing_record_start, resetState=" + resetState);
        } else {
            BasketballBallTrackStore.saveSamples(
                host.getBasketballContext(),
                startWallMs,
                new ArrayList<>(trackSamples)
            );
            SecureBasketballModelManager.logInfo("persist basketball ball track samples="
                + trackSamples.size()
                + ", recordStartWallMs=" + startWallMs
                + ", resetState=" + resetState);
        }
        // The trace is forced only on a final flush, so every session end logs its capture
        // statistics.
        logCaptureTrace(resetState, resetState ? "persist_final" : "persist_batch");
        if (resetState) {
            resetTrackState();
        } else {
            trackSamples.clear();
            lastPersistWallMs = System.currentTimeMillis();
        }
    }

    /**
     * The first call with samples only starts the timer. Later calls flush once 120 samples are
     * buffered or 15 s have passed since the last flush; at one sample per 120 ms, 120 samples
     * take about 14.4 s, so both limits come into play.
     */
    public final void maybeFlushTrackSamples() {
        if (trackSamples.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastPersistWallMs <= 0L) {
            lastPersistWallMs = now;
            return;
        }
        if (trackSamples.size() >= MAX_PENDING_SAMPLES
            || now - lastPersistWallMs >= SAMPLE_FLUSH_INTERVAL_MS) {
            flushTrackSamples(false);
        }
    }

    public void syncWithSettings() {
        if (isRecognitionActive()) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Idempotent: full state reset and a generation bump happen only on the false-to-true running
     * transition, while the monitor tick, overlay refresh and frame listener are reapplied on
     * every call. Without a camera manager the overlay is refreshed but running stays false.
     */
    public void start() {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (!isRecognitionActive()) {
            stopForRecognitionDisabled();
            return;
        }
        // Only logs and, through isModelAvailable, requests a prefetch; start continues even if
        // the model is not ready yet.
        checkModelPrepared("start");
        applyCameraOverlays(isShotChartEnabled());
        if (cameraXManager == null) {
            refreshOverlay();
            return;
        }
        // Opens a recording session when the host is already recording, before the running reset
        // below runs.
        ensureRecordingSession();
        if (!running) {
            running = true;
            // The increment invalidates any monitor sample still in flight from an earlier run.
            runGeneration++;
            monitorScheduled = false;
            pausedByMemoryGuard = false;
            pausedByPerformanceGuard = false;
            memoryPauseSinceMs = 0L;
            performancePauseSinceMs = 0L;
            highMemorySamples = 0;
            BasketballShotFrameAnalyzer analyzer = obtainAnalyzer();
            // The analyzer is reset so counts and tracking from a previous run do not carry over
            // into the new result stream.
            analyzer.reset();
            resetSpokenCounts();
            analysisStartElapsedMs = SystemClock.elapsedRealtime();
            lastDetectionLogMs = 0L;
            lastPerformanceLogMs = 0L;
            processedResults = 0L;
            analyzerUnavailableCount = 0L;
            lastUnavailableMs = 0L;
            recentUnavailableCount = 0;
            droppedFrames = 0L;
            shotEventCount = 0;
            lastAttemptCount = 0;
            lastMadeCount = 0;
            shotWindowActive = false;
            lastShotElapsedMs = 0L;
            setShotChartSuppressed(false, "start");
            stopReason = "none";
            statusText = "运行";
            reasonText = "start";
            memorySnapshot = null;
            processMemorySnapshot = null;
            lastOverlayUpdateMs = 0L;
            clearPendingResult();
            resetThermalTrend();
            File localLogFile = SecureBasketballModelManager.getLocalLogFile();
            SecureBasketballModelManager.logDetectionMonitor("stage=detection_state action=start recordElapsedSec="
                + recordElapsedSec()
                + " recording=" + host.isBasketballRecording()
                + " scene=" + host.getCurrentSportScene()
                + " recognitionOpen=" + host.isBasketballShotRecognitionOpen()
                + " hasBle=" + host.hasConnectedBleDevices()
                + " monitorTag=" + "BALL_DETECT_MONITOR"
                + " localLog=" + (localLogFile == null ? "unavailable" : localLogFile.getAbsolutePath())
                + " " + describeRuntime(analyzer));
        }
        updateStatus("运行", "start", false);
        scheduleMonitor(ANALYZER_CHECK_INTERVAL_MS);
        refreshOverlay();
        // The listener is attached last, once state is ready, so the first frame sees a fully
        // initialized run.
        cameraXManager.setPreviewFrameListener(this::analyzeFrame);
    }

    public final void stopForRecognitionDisabled() {
        stopInternal(false, "recognition_disabled_or_scene_changed");
    }

    public final void stopWithLayer(boolean reserveBurnInLayer) {
        stopInternal(reserveBurnInLayer, "stop");
    }

    /**
     * The frame listener is detached only when running, and the track buffer is flushed before any
     * field is cleared so that its start time is still available. The generation bump and the
     * removed tick end the monitor loop. The analyzer itself is kept; only release frees it. The
     * stop log is written only when something was running or paused, or when the reason differs
     * from the last one, so repeated refresh calls do not repeat it.
     */
    public final void stopInternal(boolean reserveBurnInLayer, @NonNull String reason) {
        boolean wasRunning = running;
        boolean wasPausedByMemoryGuard = pausedByMemoryGuard;
        long elapsedSec = recordElapsedSec();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (running && cameraXManager != null) {
            cameraXManager.applyPreviewFrameListener(null, false);
        }
        flushAndResetTrackSamples();
        running = false;
        runGeneration++;
        monitorScheduled = false;
        pausedByMemoryGuard = false;
        pausedByPerformanceGuard = false;
        memoryPauseSinceMs = 0L;
        performancePauseSinceMs = 0L;
        performanceRecoverySinceMs = 0L;
        performancePauseReason = "none";
        recordingSessionActive = false;
        recordingFallbackStartWallMs = 0L;
        // While the host is still recording, the elapsed base is kept so that a later restart
        // continues the same recording timeline.
        if (!host.isBasketballRecording()) {
            recordingStartElapsedMs = 0L;
            sessionClosed = false;
        }
        clearPendingResult();
        resetThermalTrend();
        mainHandler.removeCallbacks(analysisTickRunnable);
        resetSpokenCounts();
        setShotChartSuppressed(false, reason);
        applyCameraOverlaysWithoutCounter(false, reserveBurnInLayer);
        hideOverlay();
        updateStatus("已停止", reason, true);
        if (wasRunning || wasPausedByMemoryGuard || !reason.equals(stopReason)) {
            stopReason = reason;
            SecureBasketballModelManager.logDetectionMonitor("stage=detection_state action=stop recordElapsedSec=" + elapsedSec
                + " reason=" + reason
                + " wasRunning=" + wasRunning
                + " wasPaused=" + wasPausedByMemoryGuard
                + " reserveBurnInLayer=" + reserveBurnInLayer
                + " processedResults=" + processedResults
                + " analyzerUnavailable=" + analyzerUnavailableCount
                + " droppedFrames=" + droppedFrames
                + " " + describeRuntime(frameAnalyzer));
        }
    }

    /**
     * Opens a session when the host is recording but none is active, for example when recognition
     * is enabled mid-recording. bestMadeCount is seeded from the recorder so that existing made
     * markers are not saved again. An elapsed base that is already set is kept.
     */
    public final void ensureRecordingSession() {
        if (isFeatureEnabled()
            && host.isBasketballRecording()
            && !recordingSessionActive) {
            resetTrackState();
            bestMadeCount = madeClipRecorder.getMadeRecordCount();
            obtainAnalyzer().reset();
            resetSpokenCounts();
            recordingSessionActive = true;
            recordingFallbackStartWallMs = System.currentTimeMillis();
            if (recordingStartElapsedMs <= 0L) {
                recordingStartElapsedMs = SystemClock.elapsedRealtime();
            }
            analysisStartElapsedMs = SystemClock.elapsedRealtime();
            clearPendingResult();
            SecureBasketballModelManager.logDetectionMonitor("stage=detection_state action=record_session_start recordElapsedSec="
                + recordElapsedSec()
                + " fallbackStartWallMs=" + recordingFallbackStartWallMs
                + " pausedByMemoryGuard=" + pausedByMemoryGuard
                + " " + describeRuntime(frameAnalyzer));
            updateStatus("运行", "record_session_start", true);
        }
    }

    /**
     * Called before a recording starts. Track state and the recorder are reset before the feature
     * check so that a disabled feature leaves nothing behind. The recorder receives true when
     * previous stats are not to be kept. The session is marked active even if the controller is
     * not running yet, so the first results after start are recorded.
     */
    public void onRecordPrepare(boolean preserveCumulativeCount) {
        resetTrackState();
        bestMadeCount = 0;
        madeClipRecorder.reset(!preserveCumulativeCount);
        if (!isFeatureEnabled()) {
            stopInternal(false, "basketball_ai_disabled");
            return;
        }
        if (!isRecognitionActive()) {
            stopForRecognitionDisabled();
            return;
        }
        checkModelPrepared("record_prepare");
        obtainAnalyzer().reset();
        resetSpokenCounts();
        recordingSessionActive = true;
        recordingFallbackStartWallMs = System.currentTimeMillis();
        recordingStartElapsedMs = SystemClock.elapsedRealtime();
        // sessionClosed is cleared only for a fresh count on an idle controller; a continued count
        // or a running controller keeps its value.
        if (!preserveCumulativeCount && !running) {
            sessionClosed = false;
        }
        analysisStartElapsedMs = SystemClock.elapsedRealtime();
        clearPendingResult();
        applyCameraOverlays(isShotChartEnabled());
        prepareOverlay();
        SecureBasketballModelManager.logInfo("stage=controller_record_prepare result=ok continuePreviousStats="
            + preserveCumulativeCount);
        SecureBasketballModelManager.logDetectionMonitor("stage=detection_state action=record_prepare recordElapsedSec="
            + recordElapsedSec()
            + " recording=true continuePreviousStats=" + preserveCumulativeCount
            + " pausedByMemoryGuard=" + pausedByMemoryGuard
            + " " + describeRuntime(frameAnalyzer));
        updateStatus("准备", "record_prepare", true);
    }

    /**
     * Clears the buffer without persisting it; flushTrackSamples is the path that writes.
     */
    public final void resetTrackState() {
        trackSamples.clear();
        followTargetSelector.reset();
        recordStartWallMs = 0L;
        lastSampleWallMs = 0L;
        lastPersistWallMs = 0L;
        maxAttempts = 0;
        maxMade = 0;
        lastLogElapsedMs = 0L;
        lastWallMs = 0L;
        lastMadeWallMs = 0L;
        maxDetectedGapMs = 0L;
        maxSavedGapMs = 0L;
        analysisCount = 0;
        detectedCount = 0;
        savedCount = 0;
        skippedIntervalCount = 0;
        confidenceSum = 0f;
    }

    public final void resetSpokenCounts() {
        maxAttemptsSeen = 0;
        lastMadeSeen = 0;
    }

    /**
     * Removing the queued runnable matters: without it, a result from before a stop or pause could
     * still be drawn afterward.
     */
    public final void clearPendingResult() {
        analysisResult = null;
        analysisPending = false;
        lastLoopElapsedMs = 0L;
        mainHandler.removeCallbacks(resultRunnable);
    }

    /**
     * Diagnostic only: it logs when the model is not ready and never blocks the caller.
     */
    public final void checkModelPrepared(@NonNull String reason) {
        if (!isFeatureEnabled()) {
            return;
        }
        if (isModelAvailable()) {
            return;
        }
        SecureBasketballModelManager.logDetectionMonitorWarn("stage=controller_model_available result=preparing reason="
            + reason);
    }

    public final boolean isFeatureEnabled() {
        return RecordFeatureFlags.isBasketballAiEnabled(host.getBasketballContext());
    }

    /**
     * A negative answer triggers a prefetch through BasketballTfliteDetector every time, so
     * repeated checks keep requesting the model until it is available.
     */
    public final boolean isModelAvailable() {
        if (!isFeatureEnabled()) {
            return false;
        }
        if (Boolean.TRUE.equals(modelAvailableCache)) {
            return true;
        }
        boolean available = BasketballTfliteDetector.isModelAvailable(host.getBasketballContext());
        if (available) {
            modelAvailableCache = Boolean.TRUE;
        } else {
            BasketballTfliteDetector.prefetchModelIfEnabled(host.getBasketballContext());
            SecureBasketballModelManager.logInfo("stage=controller_model_available result=false action=prefetch");
        }
        return available;
    }

    /**
     * A new analyzer is created after the memory guard or release has dropped the previous one.
     */
    @NonNull
    public final BasketballShotFrameAnalyzer obtainAnalyzer() {
        if (frameAnalyzer == null) {
            frameAnalyzer = new BasketballRemoteShotAnalyzer(host.getBasketballContext());
        }
        return frameAnalyzer;
    }

    /**
     * Rejected frames are counted as dropped and closed here, because an ImageProxy holds its
     * camera buffer until closed. Accepted frames are handed to the analyzer together with a
     * callback, and from then on the analyzer owns closing them.
     */
    public final void analyzeFrame(@NonNull ImageProxy image) {
        if (!running || pausedByMemoryGuard || pausedByPerformanceGuard || !isRecognitionActive()) {
            droppedFrames++;
            if (pausedByMemoryGuard || pausedByPerformanceGuard) {
                logDetectionState(pausedByMemoryGuard
                    ? "frame_dropped_memory_pause"
                    : "frame_dropped_performance_pause", false);
            }
            image.close();
            return;
        }
        // The analyzer may invoke these callbacks on any thread, so both post to mainHandler
        // before touching controller state.
        obtainAnalyzer().process(image, new BasketballShotAnalyzer.Callback() {
            @Override
            public void onAnalyzerUnavailable(@NonNull String message) {
                mainHandler.post(() -> handleUnavailableOnMain(message));
            }

            @Override
            public void onResult(@NonNull BasketballShotAnalysisResult result) {
                mainHandler.post(() -> handleResultOnMain(result));
            }

            public final void handleUnavailableOnMain(String message) {
                analyzerUnavailableCount++;
                SecureBasketballModelManager.logDetectionMonitorWarn("stage=detection_state action=analyzer_unavailable message="
                    + message
                    + " running=" + running
                    + " pausedByMemoryGuard=" + pausedByMemoryGuard
                    + " processedResults=" + processedResults
                    + " unavailableCount=" + analyzerUnavailableCount);
                handleAnalyzerUnavailable(message);
            }

            // Results stamped before analysisStartElapsedMs come from frames submitted before the
            // latest reset or resume and are discarded. A valid result also ends the current
            // unavailable burst window.
            public final void handleResultOnMain(BasketballShotAnalysisResult result) {
                if (result.timestampMs < analysisStartElapsedMs) {
                    return;
                }
                if (pausedByMemoryGuard || pausedByPerformanceGuard) {
                    return;
                }
                processedResults++;
                lastUnavailableMs = 0L;
                recentUnavailableCount = 0;
                checkPerformancePauseRequest();
                logDetectionState("running", false);
                recordBallTrackSample(result);
                handleShotCounts(result);
                analysisResult = result;
                scheduleResultRender();
            }
        });
    }

    /**
     * A disabled feature or a fatal message stops at once; otherwise failures are counted in a
     * window anchored at the first failure. For example, six failures within 8 s of the first one
     * stop recognition with a toast, while a failure 9 s after the anchor starts a new window at
     * 1. Below the limit, the message is toasted at most every 4.5 s.
     */
    public final void handleAnalyzerUnavailable(@NonNull String message) {
        if (!isFeatureEnabled()) {
            stopInternal(false, "basketball_ai_disabled");
            return;
        }
        if (SecureBasketballModelManager.isFatalModelUnavailableMessage(message)) {
            updateStatus("异常", message, true);
            host.onBasketballShotRecognitionFatalUnavailable(message);
            stopInternal(false, "fatal_model_unavailable");
            return;
        }
        checkModelPrepared("analyzer_unavailable");
        long now = SystemClock.elapsedRealtime();
        if (lastUnavailableMs > 0L && now - lastUnavailableMs <= ANALYZER_UNAVAILABLE_WINDOW_MS) {
            recentUnavailableCount++;
        } else {
            lastUnavailableMs = now;
            recentUnavailableCount = 1;
        }
        if (recentUnavailableCount >= ANALYZER_UNAVAILABLE_BURST_LIMIT) {
            SecureBasketballModelManager.logDetectionMonitorWarn("stage=detection_state action=stop reason=analyzer_unavailable_burst recentUnavailable="
                + recentUnavailableCount
                + " unavailableCount=" + analyzerUnavailableCount);
            ToastCompat.INSTANCE.show("篮球检测暂时不可用，已自动关闭");
            stopInternal(false, "analyzer_unavailable_burst");
            return;
        }
        updateStatus("异常", message, true);
        if (now - lastToastMs > UNAVAILABLE_TOAST_INTERVAL_MS) {
            lastToastMs = now;
            ToastCompat.INSTANCE.show(message);
        }
        refreshOverlay();
    }

    /**
     * Nothing is posted while a render is already queued; the newer result simply replaces the
     * stored one.
     */
    public final void scheduleResultRender() {
        if (analysisPending) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Throttle overlay rendering to at most one result per interval.
        long delay = 0L;
        if (lastLoopElapsedMs > 0L) {
            // For example, with the last render at 1000 ms and now at 1200 ms, the delay is 300
            // ms; after more than 500 ms the delay is clamped to 0.
            delay = Math.max(0L, PERF_RESUME_DELAY_MS - (now - lastLoopElapsedMs));
        }
        analysisPending = true;
        mainHandler.postDelayed(resultRunnable, delay);
    }

    /**
     * Hides the overlay when not running. A result more than 700 ms old when its render runs only
     * refreshes the overlay, so delayed results never draw stale positions. The front lens flag is
     * passed to both the camera manager and the overlay.
     */
    public final void renderResult(@NonNull BasketballShotAnalysisResult result) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (!running || cameraXManager == null) {
            if (overlayView != null) {
                overlayView.hide();
            }
            return;
        }
        boolean wantShotChart = isShotChartEnabled();
        boolean wantCounter = isShotCounterEnabled();
        if (!wantShotChart && !wantCounter) {
            applyCameraOverlays(false);
        }
        if (SystemClock.elapsedRealtime() - result.timestampMs > RESULT_MAX_AGE_MS) {
            refreshOverlay();
            return;
        }
        boolean coverSelection = cameraXManager.getLensFacing() == CameraSelector.LENS_FACING_FRONT;
        applyShotChartVisibility();
        if (wantShotChart || wantCounter) {
            cameraXManager.updateShotChart(result, coverSelection);
        }
        if (overlayView != null) {
            overlayView.setShowShotChart(wantShotChart && !shotChartSuppressed);
            overlayView.bindAnalysisResult(result, coverSelection, wantCounter);
        }
    }

    /**
     * The analyzer's pause request is consumed here, so a single request triggers at most one
     * pause.
     */
    public final void checkPerformancePauseRequest() {
        BasketballShotFrameAnalyzer analyzer = frameAnalyzer;
        if (analyzer == null || pausedByMemoryGuard || pausedByPerformanceGuard) {
            return;
        }
        if (!analyzer.consumePerformancePauseRequest()) {
            return;
        }
        requestPerformancePause("slow_analysis_burst");
    }

    public final void requestPerformancePause(@NonNull String reason) {
        pauseForPerformanceGuard(reason, null);
    }

    /**
     * Unlike the memory guard, this pause keeps the analyzer alive and only detaches the frame
     * listener, so resuming needs no model reload. The track buffer is flushed and queued renders
     * are cleared before the overlay is hidden.
     */
    public final void pauseForPerformanceGuard(@NonNull String reason, @Nullable MemorySnapshot snapshot) {
        if (pausedByPerformanceGuard || pausedByMemoryGuard) {
            return;
        }
        pausedByPerformanceGuard = true;
        performancePauseSinceMs = SystemClock.elapsedRealtime();
        performanceRecoverySinceMs = 0L;
        performancePauseReason = reason;
        flushAndResetTrackSamples();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null) {
            cameraXManager.applyPreviewFrameListener(null, true);
            cameraXManager.setShotChartState(false, true);
        }
        BasketballShotFrameAnalyzer analyzer = frameAnalyzer;
        BasketballShotAnalyzer.PerfSnapshot perfSnapshot = analyzer == null
            ? null
            : analyzer.snapshotPerformance();
        clearPendingResult();
        hideOverlay();
        SecureBasketballModelManager.logDetectionMonitorWarn("stage=performance_guard action=pause recordElapsedSec="
            + recordElapsedSec()
            + " reason=" + reason
            + " previousProcessEveryN=" + (perfSnapshot == null ? -1 : perfSnapshot.processEveryN)
            + " pauseMs=" + PERF_PAUSE_MS
            + " thermalRecoveryStableMs=" + (isThermalReason(reason) ? THERMAL_RECOVERY_STABLE_MS : 0L)
            + " keepAnalyzerWarm=" + (analyzer != null)
            + (snapshot == null ? "" : " " + describeMemory(snapshot))
            + " " + describePerformance(perfSnapshot)
            + " " + describeRuntime(analyzer));
        logDetectionState("paused_by_performance_guard", true);
        updateStatus("性能暂停", reason, true);
    }

    /**
     * The memory guard released the analyzer, so obtainAnalyzer builds a new one here. The new
     * analysisStartElapsedMs makes late results from before the pause be discarded.
     */
    public final void resumeFromMemoryGuard(@NonNull MemorySnapshot snapshot) {
        pausedByMemoryGuard = false;
        memoryPauseSinceMs = 0L;
        highMemorySamples = 0;
        analysisStartElapsedMs = SystemClock.elapsedRealtime();
        obtainAnalyzer().reset();
        resetSpokenCounts();
        applyCameraOverlays(isShotChartEnabled());
        refreshOverlay();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null) {
            cameraXManager.setPreviewFrameListener(this::analyzeFrame);
        }
        ToastCompat.INSTANCE.show("篮球检测已恢复");
        SecureBasketballModelManager.logDetectionMonitor("stage=memory_guard action=resume_detection recordElapsedSec="
            + recordElapsedSec()
            + " reason=memory_recovered "
            + describeMemory(snapshot)
            + " " + describeRuntime(frameAnalyzer));
        logMemoryGuard("resume", snapshot, true);
        logDetectionState("resumed_after_memory_guard", true);
        updateStatus("已恢复", "memory_recovered", true);
        scheduleMonitor(ANALYZER_CHECK_INTERVAL_MS);
    }

    /**
     * The reason is kept before it is cleared so the resume log can report it. The caller
     * schedules the next monitor tick.
     */
    public final void resumeFromPerformanceGuard(@NonNull MemorySnapshot snapshot) {
        String previousReason = performancePauseReason;
        pausedByPerformanceGuard = false;
        performancePauseSinceMs = 0L;
        performanceRecoverySinceMs = 0L;
        performancePauseReason = "none";
        analysisStartElapsedMs = SystemClock.elapsedRealtime();
        obtainAnalyzer().reset();
        resetSpokenCounts();
        applyCameraOverlays(isShotChartEnabled());
        refreshOverlay();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null) {
            cameraXManager.setPreviewFrameListener(this::analyzeFrame);
        }
        SecureBasketballModelManager.logDetectionMonitor("stage=performance_guard action=resume recordElapsedSec="
            + recordElapsedSec()
            + " reason=pressure_recovered previousPauseReason=" + previousReason
            + " totalPssKb=" + snapshot.totalPssKb
            + " nativeHeapKb=" + snapshot.nativeHeapKb
            + " runtimeRatio=" + String.format(Locale.US, "%.2f", snapshot.runtimeRatio)
            + " lowMemory=" + snapshot.lowMemory
            + " " + describeRuntime(frameAnalyzer));
        logDetectionState("resumed_after_performance_guard", true);
        updateStatus("已恢复", "pressure_recovered", true);
    }

    /**
     * Existing ticks are removed first, so at most one tick is ever queued, and a stopped or
     * released controller ends the loop here.
     */
    public final void scheduleMonitor(long delayMs) {
        mainHandler.removeCallbacks(analysisTickRunnable);
        if (released || !running || !isRecognitionActive()) {
            return;
        }
        mainHandler.postDelayed(analysisTickRunnable, Math.max(0L, delayMs));
    }

    @Nullable
    public final BasketballDetection selectFollowTarget(@NonNull BasketballShotAnalysisResult result) {
        return followTargetSelector.select(result, result.timestampMs);
    }

    /**
     * The result's elapsed timestamp is turned into wall time by subtracting its age from the
     * current wall clock and clamping to the recording start, then mapped by the camera manager.
     * For example, a result 40 ms old at wall 1,000,040 gives raw 1,000,000. Samples closer than
     * 120 ms to the previous saved sample are skipped unless a count advanced, so shot moments are
     * never thinned out. Coordinates are clamped to 0..1, and a missing hoop rectangle is stored
     * as -1.
     */
    public final void recordBallTrackSample(@NonNull BasketballShotAnalysisResult result) {
        if (!isFeatureEnabled()
            || !recordingSessionActive
            || !host.isBasketballRecording()
            || !isRecognitionActive()) {
            return;
        }
        analysisCount++;
        BasketballDetection detection = selectFollowTarget(result);
        if (detection == null) {
            logCaptureTrace(false, "ball_not_found");
            return;
        }
        long hostRecordStartWallMs = host.getBasketballRecordStartWallMs();
        if (hostRecordStartWallMs <= 0L) {
            return;
        }
        long resultElapsedSinceMs = Math.max(0L, SystemClock.elapsedRealtime() - result.timestampMs);
        long rawWallMs = Math.max(hostRecordStartWallMs, System.currentTimeMillis() - resultElapsedSinceMs);
        CameraXManager cameraXManager = host.getCameraXManager();
        long wallMs = cameraXManager == null
            ? rawWallMs
            : cameraXManager.mapTimestamp(rawWallMs);
        detectedCount++;
        confidenceSum += detection.score;
        if (lastWallMs > 0L) {
            maxDetectedGapMs = Math.max(maxDetectedGapMs, Math.max(0L, wallMs - lastWallMs));
        }
        lastWallMs = wallMs;
        boolean attemptAdvanced = result.attempts > maxAttempts;
        boolean madeAdvanced = result.made > maxMade;
        if (lastSampleWallMs > 0L
            && wallMs - lastSampleWallMs < SAMPLE_MIN_GAP_MS
            && !attemptAdvanced
            && !madeAdvanced) {
            skippedIntervalCount++;
            logCaptureTrace(false, "sample_interval");
            return;
        }
        // The first saved sample fixes the session start for persistence and starts the flush
        // timer.
        if (recordStartWallMs <= 0L) {
            recordStartWallMs = hostRecordStartWallMs;
            lastPersistWallMs = System.currentTimeMillis();
        }
        float size = Math.max(detection.box.width(), detection.box.height());
        RectF releaseRect = result.hoopRect;
        float releaseX = releaseRect == null ? -1f : clamp01(releaseRect.centerX());
        float releaseY = releaseRect == null ? -1f : clamp01(releaseRect.centerY());
        trackSamples.add(new BasketballBallTrackStore.Sample(
            wallMs,
            clamp01(detection.centerX()),
            clamp01(detection.centerY()),
            clamp01(size),
            detection.score,
            result.state,
            result.shotActive ? 1 : 0,
            releaseX,
            releaseY,
            attemptAdvanced,
            madeAdvanced
        ));
        savedCount++;
        if (lastMadeWallMs > 0L) {
            maxSavedGapMs = Math.max(maxSavedGapMs, Math.max(0L, wallMs - lastMadeWallMs));
        }
        lastMadeWallMs = wallMs;
        lastSampleWallMs = wallMs;
        maxAttempts = Math.max(maxAttempts, result.attempts);
        maxMade = Math.max(maxMade, result.made);
        // Removing index 0 of an ArrayList shifts every element; this only runs when the cap is
        // exceeded.
        if (trackSamples.size() > MAX_TRACK_SAMPLES) {
            trackSamples.remove(0);
        }
        maybeFlushTrackSamples();
        logCaptureTrace(false, "sample_saved");
    }

    public final float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Rate-limited to once every 5 s unless forced, and skipped with no analyses unless forced.
     * After each log the window counters are zeroed, so the reported figures cover only the time
     * since the previous log. For example, 50 analyses with 40 detections log detectRate=80.0%.
     */
    public final void logCaptureTrace(boolean force, @NonNull String reason) {
        long now = SystemClock.elapsedRealtime();
        if (!force && now - lastLogElapsedMs < CAPTURE_LOG_INTERVAL_MS) {
            return;
        }
        if (analysisCount <= 0 && !force) {
            return;
        }
        float detectRate = analysisCount <= 0 ? 0f : detectedCount * 100f / analysisCount;
        float avgConfidence = detectedCount <= 0 ? 0f : confidenceSum / detectedCount;
        String message = "follow_trace stage=capture reason=" + reason
            + " analysis=" + analysisCount
            + " detected=" + detectedCount
            + " detectRate=" + String.format(Locale.US, "%.1f", detectRate) + "%"
            + " saved=" + savedCount
            + " intervalSkipped=" + skippedIntervalCount
            + " avgConfidence=" + String.format(Locale.US, "%.3f", avgConfidence)
            + " maxDetectedGapMs=" + maxDetectedGapMs
            + " maxSavedGapMs=" + maxSavedGapMs
            + " pending=" + trackSamples.size();
        Log.i("FollowBallTrace", message);
        SecureBasketballModelManager.logInfo(message);
        lastLogElapsedMs = now;
        analysisCount = 0;
        detectedCount = 0;
        savedCount = 0;
        skippedIntervalCount = 0;
        confidenceSum = 0f;
        maxDetectedGapMs = 0L;
        maxSavedGapMs = 0L;
    }

    /**
     * The attempt count must rise to count as a change, while any change of made counts, including
     * a decrease. A new attempt saves a shot marker first. bestMadeCount moves only after a made
     * clip has been saved, so a failed save is retried with the next result.
     */
    public final void handleShotCounts(@NonNull BasketballShotAnalysisResult result) {
        if (!running || !isRecognitionActive()) {
            return;
        }
        boolean attemptsAdvanced = result.attempts > lastAttemptCount;
        boolean madeAdvanced = result.made != lastMadeCount;
        if (attemptsAdvanced) {
            saveShotClip(result);
        }
        if (attemptsAdvanced || madeAdvanced) {
            shotEventCount++;
            shotWindowActive = result.made > lastMadeCount;
            lastShotElapsedMs = SystemClock.elapsedRealtime();
            lastAttemptCount = Math.max(lastAttemptCount, result.attempts);
            lastMadeCount = Math.max(0, result.made);
        }
        if (result.attempts > maxAttemptsSeen || result.made != lastMadeSeen) {
            speakShotCount(result.attempts, result.made);
            maxAttemptsSeen = Math.max(maxAttemptsSeen, result.attempts);
            lastMadeSeen = result.made;
        }
        if (result.made > bestMadeCount) {
            if (saveMadeClip(result)) {
                bestMadeCount = result.made;
            }
        }
        if (recordingSessionActive) {
            madeClipRecorder.setCounts(result.attempts, result.made);
        }
    }

    /**
     * Converts the result time to wall time and then to the camera timeline the same way
     * recordBallTrackSample does, and returns false when there is no session or no start time.
     */
    public final boolean saveMadeClip(@NonNull BasketballShotAnalysisResult result) {
        if (!recordingSessionActive) {
            return false;
        }
        long startWallMs = resolveRecordStartWallMs();
        if (startWallMs <= 0L) {
            return false;
        }
        long resultElapsedSinceMs = Math.max(0L, SystemClock.elapsedRealtime() - result.timestampMs);
        long madeWallMs = Math.max(startWallMs, System.currentTimeMillis() - resultElapsedSinceMs);
        CameraXManager cameraXManager = host.getCameraXManager();
        long madeTimelineMs = cameraXManager == null
            ? madeWallMs
            : cameraXManager.mapTimestamp(madeWallMs);
        madeClipRecorder.updateMades(host.getBasketballContext(), startWallMs, madeTimelineMs, result.attempts,
            result.made);
        SecureBasketballModelManager.logInfo("record basketball made clip attempts=" + result.attempts
            + ", made=" + result.made
            + ", recordStartWallMs=" + startWallMs
            + ", madeWallMs=" + madeWallMs
            + ", madeTimelineMs=" + madeTimelineMs);
        return true;
    }

    /**
     * Same time mapping as saveMadeClip, but records an attempt marker via updateShots.
     */
    public final boolean saveShotClip(@NonNull BasketballShotAnalysisResult result) {
        if (!recordingSessionActive) {
            return false;
        }
        long startWallMs = resolveRecordStartWallMs();
        if (startWallMs <= 0L) {
            return false;
        }
        long resultElapsedSinceMs = Math.max(0L, SystemClock.elapsedRealtime() - result.timestampMs);
        long attemptWallMs = Math.max(startWallMs, System.currentTimeMillis() - resultElapsedSinceMs);
        CameraXManager cameraXManager = host.getCameraXManager();
        long attemptTimelineMs = cameraXManager == null
            ? attemptWallMs
            : cameraXManager.mapTimestamp(attemptWallMs);
        madeClipRecorder.updateShots(host.getBasketballContext(), startWallMs, attemptTimelineMs, result.attempts,
            result.made);
        SecureBasketballModelManager.logInfo("record basketball shot clip attempts=" + result.attempts
            + ", made=" + result.made
            + ", recordStartWallMs=" + startWallMs
            + ", attemptWallMs=" + attemptWallMs
            + ", attemptTimelineMs=" + attemptTimelineMs);
        return true;
    }

    /**
     * Speaks only once there is at least one attempt and voice is on, and stays silent while a BLE
     * device is connected. The spoken text is the attempt count and the made count joined by a
     * separator character.
     */
    public final void speakShotCount(int attemptCount, int madeCount) {
        if (attemptCount > 0 && host.isBasketballVoiceOpen()) {
            if (host.hasConnectedBleDevices()) {
                return;
            }
            String voice = attemptCount + "仲" + madeCount;
            SystemTTS.getInstance(host.getBasketballContext()).speak(voice);
        }
    }

    /**
     * Prefers the elapsed-realtime base, then the wall-clock start, then the analysis start, and
     * returns -1 when none is set. For example, 125,900 ms since start gives 125.
     */
    public final long recordElapsedSec() {
        if (recordingStartElapsedMs > 0L) {
            return Math.max(0L, (SystemClock.elapsedRealtime() - recordingStartElapsedMs) / 1000L);
        }
        long startWallMs = resolveRecordStartWallMs();
        if (startWallMs > 0L) {
            return Math.max(0L, (System.currentTimeMillis() - startWallMs) / 1000L);
        }
        if (analysisStartElapsedMs <= 0L) {
            return -1L;
        }
        return Math.max(0L, (SystemClock.elapsedRealtime() - analysisStartElapsedMs) / 1000L);
    }

    /**
     * For example, 3725 gives 1:02:05, 125 gives 02:05, and -1 gives --:--.
     */
    @NonNull
    public final String formatElapsed(long elapsedSec) {
        if (elapsedSec < 0L) {
            return "--:--";
        }
        long hours = elapsedSec / 3600L;
        long minutes = (elapsedSec % 3600L) / 60L;
        long seconds = elapsedSec % 60L;
        if (hours > 0L) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Runs on monitorThread. PSS values from Debug.MemoryInfo are already in KB, while the native
     * heap and Runtime figures come in bytes and are divided by 1024. For example, 200000 KB used
     * of 262144 KB gives a runtime ratio of about 0.76. Without an ActivityManager, lowMemory
     * stays false and the available and threshold values stay at -1.
     */
    @NonNull
    public final MemorySnapshot sampleMemory() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        Runtime runtime = Runtime.getRuntime();
        long runtimeMaxKb = runtime.maxMemory() / 1024L;
        long runtimeUsedKb = Math.max(0L,
            runtime.totalMemory() / 1024L - runtime.freeMemory() / 1024L);
        ActivityManager.MemoryInfo activityMemoryInfo = new ActivityManager.MemoryInfo();
        Object service = host.getBasketballContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean lowMemory = false;
        long availMemKb = -1L;
        long thresholdKb = -1L;
        if (service instanceof ActivityManager) {
            ((ActivityManager) service).getMemoryInfo(activityMemoryInfo);
            lowMemory = activityMemoryInfo.lowMemory;
            availMemKb = activityMemoryInfo.availMem / 1024L;
            thresholdKb = activityMemoryInfo.threshold / 1024L;
        }
        return new MemorySnapshot(
            memoryInfo.getTotalPss(),
            memoryInfo.nativePss,
            Debug.getNativeHeapAllocatedSize() / 1024L,
            runtimeUsedKb,
            runtimeMaxKb,
            runtimeMaxKb <= 0L ? 0f : (float) runtimeUsedKb / (float) runtimeMaxKb,
            availMemKb,
            thresholdKb,
            lowMemory,
            readBatteryTemperature(),
            readThermalStatus(),
            readMaxThermalZoneTemperature());
    }

    /**
     * Also samples the AI process memory, but only when it actually logs.
     */
    public final void logMemoryGuard(
        @NonNull String action,
        @NonNull MemorySnapshot snapshot,
        boolean force
    ) {
        long now = SystemClock.elapsedRealtime();
        if (!force && now - lastMemoryLogMs < MEMORY_LOG_INTERVAL_MS) {
            return;
        }
        lastMemoryLogMs = now;
        SecureBasketballModelManager.logDetectionMonitor("stage=memory_guard action=" + action
            + " recordElapsedSec=" + recordElapsedSec()
            + " paused=" + pausedByMemoryGuard
            + " highSamples=" + highMemorySamples
            + " " + describeMemory(snapshot)
            + " " + describeProcessMemory(sampleAiProcessMemory())
            + " " + describeRuntime(frameAnalyzer));
    }

    /**
     * Not forced, this logs at most once every 10 s, so per-frame callers such as
     * handleResultOnMain stay cheap.
     */
    public final void logDetectionState(@NonNull String action, boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (!force && now - lastDetectionLogMs < SAMPLE_LOG_INTERVAL_MS) {
            return;
        }
        lastDetectionLogMs = now;
        BasketballShotFrameAnalyzer analyzer = frameAnalyzer;
        SecureBasketballModelManager.logDetectionMonitor("stage=detection_state action=" + action
            + " recordElapsedSec=" + recordElapsedSec()
            + " running=" + running
            + " pausedByMemoryGuard=" + pausedByMemoryGuard
            + " pausedByPerformanceGuard=" + pausedByPerformanceGuard
            + " performancePauseReason=" + performancePauseReason
            + " performanceRecoveryStableMs=" + performanceRecoveryStableMs()
            + " recording=" + host.isBasketballRecording()
            + " recordingSessionActive=" + recordingSessionActive
            + " scene=" + host.getCurrentSportScene()
            + " recognitionOpen=" + host.isBasketballShotRecognitionOpen()
            + " hasAnalyzer=" + (analyzer != null)
            + " hasBle=" + host.hasConnectedBleDevices()
            + " processedResults=" + processedResults
            + " analyzerUnavailable=" + analyzerUnavailableCount
            + " droppedFrames=" + droppedFrames
            + " trackSamples=" + trackSamples.size()
            + " " + describePerformance(analyzer == null ? null : analyzer.snapshotPerformance())
            + " " + describeRuntime(analyzer));
    }

    /**
     * Zero when no recovery run is in progress, otherwise the time since the run began.
     */
    public final long performanceRecoveryStableMs() {
        if (performanceRecoverySinceMs <= 0L) {
            return 0L;
        }
        return Math.max(0L, SystemClock.elapsedRealtime() - performanceRecoverySinceMs);
    }

    /**
     * Besides logging, this refreshes processMemorySnapshot, so the AI memory in the debug text
     * only updates at this log cadence.
     */
    public final void logPerformanceSample(@NonNull MemorySnapshot snapshot, boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (!force && now - lastPerformanceLogMs < SAMPLE_LOG_INTERVAL_MS) {
            return;
        }
        lastPerformanceLogMs = now;
        BasketballShotFrameAnalyzer analyzer = frameAnalyzer;
        BasketballShotAnalyzer.PerfSnapshot perfSnapshot = analyzer == null
            ? null
            : analyzer.snapshotPerformance();
        ProcessMemorySnapshot processSnapshot = sampleAiProcessMemory();
        processMemorySnapshot = processSnapshot;
        SecureBasketballModelManager.logDetectionMonitor("stage=performance_monitor action=sample"
            + " recordElapsedSec=" + recordElapsedSec()
            + " elapsedRealtimeMs=" + now
            + " running=" + running
            + " recording=" + host.isBasketballRecording()
            + " recordingSessionActive=" + recordingSessionActive
            + " pausedByMemoryGuard=" + pausedByMemoryGuard
            + " pausedByPerformanceGuard=" + pausedByPerformanceGuard
            + " performancePauseReason=" + performancePauseReason
            + " performanceRecoveryStableMs=" + performanceRecoveryStableMs()
            + " highMemorySamples=" + highMemorySamples
            + " processedResults=" + processedResults
            + " droppedFrames=" + droppedFrames
            + " analyzerUnavailable=" + analyzerUnavailableCount
            + " " + describeMemory(snapshot)
            + " " + describePerformance(perfSnapshot)
            + " " + describeProcessMemory(processSnapshot)
            + " " + describeRuntime(analyzer));
    }

    public final void recordMonitorTimeline(@Nullable MemorySnapshot memorySnapshot,
            @Nullable ProcessMemorySnapshot processSnapshot) {
        // Intentionally empty.
    }

    /**
     * The host's start time wins once it is known; until then the session's fallback time is used,
     * and 0 means neither is set.
     */
    public final long resolveRecordStartWallMs() {
        long wallMs = host.getBasketballRecordStartWallMs();
        if (wallMs <= 0L) {
            return recordingFallbackStartWallMs;
        }
        return wallMs;
    }

    public boolean hasMadeClips() {
        return isFeatureEnabled() && isRecognitionActive() && madeClipRecorder.hasMadeRecords();
    }

    public final void prepareOverlay() {
        boolean wantShotChart = isShotChartEnabled();
        boolean wantCounter = isShotCounterEnabled();
        if (overlayView != null && isRecognitionActive()) {
            overlayView.show();
            overlayView.setShowShotChart(wantShotChart && !shotChartSuppressed);
            overlayView.setShowShotCounter(wantCounter);
        } else if (overlayView != null) {
            overlayView.hide();
        }
    }

    public final void refreshOverlay() {
        boolean wantShotChart = isShotChartEnabled();
        boolean wantCounter = isShotCounterEnabled();
        if (overlayView != null && isRecognitionActive()) {
            overlayView.show();
            overlayView.setShowShotChart(wantShotChart && !shotChartSuppressed);
            overlayView.setShowShotCounter(wantCounter);
        } else if (overlayView != null) {
            overlayView.hide();
        }
    }

    /**
     * Recomputes the shot chart layers from the current settings and hides the overlay when
     * recognition is no longer allowed.
     */
    public void refreshShotChartSetting(@NonNull String reason) {
        boolean allowed = isRecognitionActive();
        boolean enabled = allowed && isShotChartEnabled();
        applyCameraOverlays(enabled);
        if (!allowed) {
            hideOverlay();
        } else {
            applyShotChartVisibility();
            refreshOverlay();
        }
        SecureBasketballModelManager.logDetectionMonitor("stage=shot_chart_setting action=refresh recordElapsedSec="
            + recordElapsedSec()
            + " reason=" + reason
            + " allowed=" + allowed
            + " shotChartEnabled=" + enabled
            + " suppressed=" + shotChartSuppressed);
    }

    /**
     * released is set first so that stopInternal, scheduleMonitor and any late monitor sample all
     * see it. The analyzer is freed after the stop's flush, queued background work is discarded,
     * and quitSafely lets messages that are already due finish before the thread ends.
     */
    public void release() {
        released = true;
        stopInternal(false, "release");
        if (frameAnalyzer != null) {
            frameAnalyzer.release();
            frameAnalyzer = null;
        }
        mainHandler.removeCallbacks(analysisTickRunnable);
        analysisHandler.removeCallbacksAndMessages(null);
        monitorThread.quitSafely();
    }

    public void hideOverlay() {
        if (overlayView != null) {
            overlayView.hide();
        }
    }

    /**
     * Unlike the performance guard, this releases the analyzer to free its memory, so the runtime
     * logged afterward reports no analyzer. The monitor keeps running and resumes through
     * canResumeFromMemoryGuard.
     */
    public final void pauseForMemoryGuard(@NonNull MemorySnapshot snapshot) {
        if (pausedByMemoryGuard) {
            return;
        }
        pausedByMemoryGuard = true;
        memoryPauseSinceMs = SystemClock.elapsedRealtime();
        highMemorySamples = 0;
        flushAndResetTrackSamples();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null) {
            cameraXManager.applyPreviewFrameListener(null, true);
            cameraXManager.setShotChartState(false, true);
        }
        if (frameAnalyzer != null) {
            frameAnalyzer.release();
            frameAnalyzer = null;
        }
        clearPendingResult();
        hideOverlay();
        SecureBasketballModelManager.logDetectionMonitor("stage=detection_state action=hide_overlay recordElapsedSec="
            + recordElapsedSec()
            + " reason=memory_guard_pause");
        ToastCompat.INSTANCE.show("篮球检测已临时暂停，内存恢复后自动开启");
        SecureBasketballModelManager.logDetectionMonitorWarn("stage=memory_guard action=pause_detection recordElapsedSec="
            + recordElapsedSec()
            + " reason=" + memoryPauseReason(snapshot)
            + " " + describeMemory(snapshot)
            + " " + describeRuntime(frameAnalyzer));
        logMemoryGuard("pause", snapshot, true);
        logDetectionState("paused_by_memory_guard", true);
        updateStatus("内存暂停", memoryPauseReason(snapshot), true);
    }

    /**
     * Checks the same conditions as isMemoryHigh in the same order; unknown is returned when the
     * pause came from none of them.
     */
    @NonNull
    public final String memoryPauseReason(@NonNull MemorySnapshot snapshot) {
        if (snapshot.lowMemory) {
            return "system_low_memory";
        }
        if (snapshot.nativeHeapKb >= 380000L) {
            return "main_native_heap_high";
        }
        if (snapshot.runtimeRatio >= 0.84f) {
            return "main_runtime_heap_high";
        }
        return "unknown";
    }

    public final void resetThermalTrend() {
        previousThermalSnapshot = null;
        thermalRisingSamples = 0;
        thermalStableSamples = 0;
    }

    public final void flushAndResetTrackSamples() {
        flushTrackSamples(true);
    }

    /**
     * Every label here starts with thermal_, so isThermalReason applies the 90 s stable recovery
     * rule to these pauses.
     */
    @NonNull
    public final String thermalPauseReason(@NonNull MemorySnapshot snapshot) {
        if (snapshot.thermalStatus >= 3) {
            return "thermal_status_pause";
        }
        if (isReadingAtLeast(snapshot.batteryTempC, BATTERY_HOT_C)) {
            return "thermal_battery_pause";
        }
        return "thermal_pause";
    }

    /**
     * Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. EXTRA_TEMPERATURE is in tenths of a degree C, so 352 becomes 35.2. A
     * missing intent, a missing extra or any exception yields the -1 sentinel.
     */
    public final float readBatteryTemperature() {
        try {
            Intent intent = host.getBasketballContext().registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            );
            if (intent == null) {
                return -1f;
            }
            int tenths = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            if (tenths == Integer.MIN_VALUE) {
                return -1f;
            }
            return tenths / 10f;
        } catch (Throwable ignored) {
            return -1f;
        }
    }

    /**
     * getCurrentThermalStatus exists from API 29 (Q); older devices and any failure return -1.
     */
    public final int readThermalStatus() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return -1;
            }
            Object service = host.getBasketballContext().getSystemService(Context.POWER_SERVICE);
            if (service instanceof PowerManager) {
                return ((PowerManager) service).getCurrentThermalStatus();
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * Scans the thermal_zone entries under sysfs and keeps the highest readable temperature,
     * skipping readings of 150 or more; it returns -1 when nothing is usable.
     */
    public final float readMaxThermalZoneTemperature() {
        File thermalRoot = new File("/sys/class/thermal");
        File[] zones = thermalRoot.listFiles();
        if (zones == null) {
            return -1f;
        }
        float max = -1f;
        for (File zone : zones) {
            if (zone == null || !zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            Float value = readThermalZoneTemperature(new File(zone, "temp"));
            if (value == null) {
                continue;
            }
            if (value > max && value < 150f) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Reads at most 32 bytes. Values above 1000 are taken as millidegrees, so 42500 becomes 42.5
     * while 42 stays 42. Missing, unreadable, empty or unparsable files give null.
     */
    @Nullable
    public final Float readThermalZoneTemperature(@NonNull File file) {
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return null;
        }
        byte[] buffer = new byte[32];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            int length = inputStream.read(buffer);
            if (length <= 0) {
                return null;
            }
            String text = new String(buffer, 0, length).trim();
            if (text.length() == 0) {
                return null;
            }
            float value = Float.parseFloat(text);
            return value > 1000f ? value / 1000f : value;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Looks up the AI process by name among the running processes and reads its memory by PID.
     * Each failure path returns -1 values with a status string naming the step that failed.
     */
    @NonNull
    public final ProcessMemorySnapshot sampleAiProcessMemory() {
        String processName = aiProcessName();
        Object service = host.getBasketballContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManager)) {
            return new ProcessMemorySnapshot(processName, -1, -1L, -1L, -1L, "activity_manager_unavailable");
        }
        ActivityManager activityManager = (ActivityManager) service;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses;
        try {
            runningProcesses = activityManager.getRunningAppProcesses();
        } catch (Throwable throwable) {
            return new ProcessMemorySnapshot(processName, -1, -1L, -1L, -1L, "process_list_failed");
        }
        if (runningProcesses == null || runningProcesses.isEmpty()) {
            return new ProcessMemorySnapshot(processName, -1, -1L, -1L, -1L, "process_list_empty");
        }
        int targetPid = -1;
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo != null && processName.equals(processInfo.processName)) {
                targetPid = processInfo.pid;
                break;
            }
        }
        if (targetPid <= 0) {
            return new ProcessMemorySnapshot(processName, -1, -1L, -1L, -1L, "not_running");
        }
        try {
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{targetPid});
            if (memoryInfos == null || memoryInfos.length == 0 || memoryInfos[0] == null) {
                return new ProcessMemorySnapshot(processName, targetPid, -1L, -1L, -1L, "memory_info_empty");
            }
            Debug.MemoryInfo memoryInfo = memoryInfos[0];
            return new ProcessMemorySnapshot(
                processName,
                targetPid,
                memoryInfo.getTotalPss(),
                memoryInfo.nativePss,
                memoryInfo.dalvikPss,
                "ok");
        } catch (Throwable throwable) {
            return new ProcessMemorySnapshot(processName, targetPid, -1L, -1L, -1L, "memory_info_failed");
        }
    }

    @NonNull
    public final String aiProcessName() {
        return host.getBasketballContext().getPackageName() + ":basketball_ai";
    }

    /**
     * Without an analyzer a fixed placeholder description is returned, so log lines keep the same
     * keys.
     */
    @NonNull
    public final String describeRuntime(@Nullable BasketballShotFrameAnalyzer analyzer) {
        return analyzer == null
            ? "analyzerType=none"
            + " aiProcessName=" + aiProcessName()
            + " aiProcessBound=false"
            + " aiProcessBinding=false"
            + " aiProcessInFlight=false"
            + " pendingFrameId=0"
            + " requestTimeoutMs=0"
            : analyzer.describeRuntime();
    }

    @NonNull
    public final String describeProcessMemory(@NonNull ProcessMemorySnapshot snapshot) {
        return "aiProcessName=" + snapshot.processName
            + " aiProcessPid=" + snapshot.pid
            + " aiProcessTotalPssKb=" + snapshot.totalPssKb
            + " aiProcessNativePssKb=" + snapshot.nativePssKb
            + " aiProcessDalvikPssKb=" + snapshot.dalvikPssKb
            + " aiProcessMemoryStatus=" + snapshot.status;
    }

    @NonNull
    public final String describePerformance(@Nullable BasketballShotAnalyzer.PerfSnapshot snapshot) {
        if (snapshot == null) {
            return "hasAnalyzer=false";
        }
        return "hasAnalyzer=true"
            + " processEveryN=" + snapshot.processEveryN
            + " deviceTargetProcessEveryN=" + snapshot.minProcessEveryN
            + " analyzerProcessedFrames=" + snapshot.processedFrames
            + " analyzerSkippedFrames=" + snapshot.skippedFrames
            + " lastFrameTotalMs=" + snapshot.lastTotalMs
            + " lastFrameBitmapMs=" + snapshot.lastBitmapMs
            + " lastFrameAnalyzeMs=" + snapshot.lastAnalyzeMs
            + " avgFrameTotalMs=" + snapshot.avgTotalMs
            + " maxFrameTotalMs=" + snapshot.maxTotalMs
            + " perfSamples=" + snapshot.measuredFrames
            + " slowSamples=" + snapshot.slowFrameStreak
            + " perfPauseRequested=" + snapshot.pauseRequested
            + " activeShotWindow=" + snapshot.shotActive;
    }

    /**
     * True when the latest count change raised the made count.
     */
    public boolean isLastShotMade() {
        return shotWindowActive;
    }

    public int getShotEventCount() {
        return shotEventCount;
    }

    public int getRecordedMadeCount() {
        return isFeatureEnabled() ? madeClipRecorder.getMadeRecordCount() : 0;
    }

    public boolean isRunning() {
        return running && isRecognitionActive();
    }

    /**
     * A negative maxAgeMs is treated as 0. For example, a shot 800 ms ago passes with maxAgeMs
     * 1000 and fails with 500.
     */
    public boolean hasRecentShot(long maxAgeMs) {
        return shotEventCount > 0
            && lastShotElapsedMs > 0L
            && SystemClock.elapsedRealtime() - lastShotElapsedMs <= Math.max(0L, maxAgeMs);
    }

    /**
     * Forces a redraw with the stored status text and keeps the stored reason.
     */
    public void refreshStatus() {
        updateStatus(statusText, null, true);
    }

    public final void hideStatus() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a multi-line debug summary from the latest snapshots, with - placeholders where a
     * snapshot or analyzer is missing.
     */
    @NonNull
    public final String buildDebugText() {
        BasketballShotFrameAnalyzer analyzer = frameAnalyzer;
        BasketballShotAnalyzer.PerfSnapshot perfSnapshot = analyzer == null
            ? null
            : analyzer.snapshotPerformance();
        MemorySnapshot memory = memorySnapshot;
        ProcessMemorySnapshot processMemory = processMemorySnapshot;
        StringBuilder builder = new StringBuilder(220);
        builder.append("AI识球 ");
        builder.append(statusText);
        builder.append('\n');
        if (perfSnapshot == null) {
            builder.append("抽帧: -\n");
            builder.append("平均分析: -\n");
        } else {
            builder.append("抽帧: 每");
            builder.append(perfSnapshot.processEveryN);
            builder.append("帧1次 目标");
            builder.append(perfSnapshot.minProcessEveryN);
            builder.append('\n');
            builder.append("平均分析: ");
            builder.append(perfSnapshot.avgTotalMs);
            builder.append("ms 最近");
            builder.append(perfSnapshot.lastAnalyzeMs);
            builder.append('/');
            builder.append(perfSnapshot.lastTotalMs);
            builder.append("ms\n");
        }
        builder.append("时长: ");
        builder.append(formatElapsed(recordElapsedSec()));
        builder.append(" 结果");
        builder.append(processedResults);
        builder.append('\n');
        builder.append("内存: 主");
        builder.append(formatKbAsMb(memory == null ? -1L : memory.totalPssKb));
        builder.append(" Native");
        builder.append(formatKbAsMb(memory == null ? -1L : memory.nativeHeapKb));
        builder.append(" AI");
        builder.append(formatKbAsMb(processMemory != null ? processMemory.totalPssKb : -1L));
        builder.append('\n');
        if (memory == null) {
            builder.append("温度: -\n");
        } else {
            builder.append("温度: T");
            builder.append(memory.thermalStatus);
            builder.append(" 电池");
            builder.append(formatTemperature(memory.batteryTempC));
            builder.append(" 热点");
            builder.append(formatTemperature(memory.maxThermalZoneTempC));
            builder.append('\n');
        }
        builder.append("状态: 丢帧");
        builder.append(droppedFrames);
        builder.append(" 异常");
        builder.append(analyzerUnavailableCount);
        if (processMemory != null) {
            builder.append(" PID");
            builder.append(processMemory.pid);
        }
        String reason = reasonText;
        if (reason != null && reason.length() > 0) {
            builder.append('\n');
            builder.append("原因: ");
            builder.append(reasonText);
        }
        return builder.toString();
    }

    /**
     * Shows the pause kind while paused, otherwise the analyzer's current skip factor, for example
     * CAL:14, or CAL:- when there is no analyzer.
     */
    @NonNull
    public final String buildStatusLabel() {
        if (pausedByMemoryGuard) {
            return "CAL:暂停 内存";
        }
        if (pausedByPerformanceGuard) {
            return "CAL:暂停 " + pauseReasonLabel(performancePauseReason);
        }
        BasketballShotFrameAnalyzer analyzer = frameAnalyzer;
        BasketballShotAnalyzer.PerfSnapshot perfSnapshot = analyzer == null
            ? null
            : analyzer.snapshotPerformance();
        if (perfSnapshot != null && perfSnapshot.processEveryN > 0) {
            return "CAL:" + perfSnapshot.processEveryN;
        }
        return "CAL:-";
    }

    /**
     * Exact labels are matched first, then the thermal_ prefix, then memory or heap substrings;
     * anything else gets the generic label.
     */
    @NonNull
    public final String pauseReasonLabel(@Nullable String reason) {
        if (reason == null || reason.length() == 0) {
            return "保护";
        }
        switch (reason) {
            case "memory_recovered":
            case "pressure_recovered":
                return "恢复中";
            case "thermal_battery_pause":
                return "电池高温";
            case "slow_analysis_burst":
                return "分析过慢";
            case "thermal_status_pause":
                return "系统高温";
            default:
                if (reason.startsWith("thermal_")) {
                    return "温度过高";
                }
                if (reason.contains("memory") || reason.contains("heap")) {
                    return "内存";
                }
                return "保护";
        }
    }

    @NonNull
    public final String describeMemory(@NonNull MemorySnapshot snapshot) {
        return "totalPssKb=" + snapshot.totalPssKb
            + " nativePssKb=" + snapshot.nativePssKb
            + " nativeHeapKb=" + snapshot.nativeHeapKb
            + " runtimeUsedKb=" + snapshot.runtimeUsedKb
            + " runtimeMaxKb=" + snapshot.runtimeMaxKb
            + " runtimeRatio=" + String.format(Locale.US, "%.2f", snapshot.runtimeRatio)
            + " availMemKb=" + snapshot.availMemKb
            + " thresholdKb=" + snapshot.thresholdKb
            + " lowMemory=" + snapshot.lowMemory
            + " batteryTempC=" + formatTemperature(snapshot.batteryTempC)
            + " thermalStatus=" + snapshot.thermalStatus
            + " maxThermalZoneTempC=" + formatTemperature(snapshot.maxThermalZoneTempC);
    }

    /**
     * Rounds to whole MB; for example 540000 KB gives 527M, and negative sentinels give -.
     */
    @NonNull
    public final String formatKbAsMb(long kb) {
        if (kb < 0L) {
            return "-";
        }
        return String.valueOf(Math.round(kb / 1024f)) + "M";
    }

    /**
     * Requires the feature flag, the basketball scene and the recognition switch all at once; each
     * is queried live from the host.
     */
    public final boolean isRecognitionActive() {
        return isFeatureEnabled()
            && "basketball".equals(host.getCurrentSportScene())
            && host.isBasketballShotRecognitionOpen();
    }

    public final boolean isShotCounterEnabled() {
        return isRecognitionActive() && RecordTimeHelper.isModeOne(host.getBasketballContext());
    }

    /**
     * The status label appears only in landscape, in the basketball scene with recognition open,
     * and while running, in a session or recording.
     */
    public final boolean shouldShowStatus() {
        return statusView != null
            && host.isBasketballLandscape()
            && host.isBasketballShotRecognitionOpen()
            && "basketball".equals(host.getCurrentSportScene())
            && (running || recordingSessionActive || host.isBasketballRecording());
    }

    /**
     * Without a status view nothing is stored. Otherwise the text is always stored, and the reason
     * only when non-empty, even if the view is hidden. Redraws that are not forced are limited to
     * one every 1.5 s.
     */
    public final void updateStatus(
        @NonNull String nextStatus,
        @Nullable String nextReason,
        boolean force
    ) {
        if (statusView == null) {
            return;
        }
        statusText = nextStatus;
        if (nextReason != null && nextReason.length() > 0) {
            reasonText = nextReason;
        }
        if (!shouldShowStatus()) {
            hideStatus();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (!force && now - lastOverlayUpdateMs < UI_REFRESH_INTERVAL_MS) {
            return;
        }
        lastOverlayUpdateMs = now;
        statusView.setText(buildStatusLabel());
        statusView.setVisibility(View.VISIBLE);
        statusView.bringToFront();
    }

    /**
     * Answers true when not recording or when the elapsed base is unknown, and otherwise only
     * during the first 2 s of recording.
     */
    public final boolean isAtRecordingStart() {
        if (sessionClosed) {
            return false;
        }
        if (!host.isBasketballRecording() || recordingStartElapsedMs <= 0L) {
            return true;
        }
        return recordElapsedSec() <= 2L;
    }

    /**
     * Callbacks into the owning screen; the controller reads these values again on each use
     * instead of caching them.
     */
    public interface Host {
        @NonNull
        Context getBasketballContext();

        long getBasketballRecordStartWallMs();

        @Nullable
        CameraXManager getCameraXManager();

        @NonNull
        String getCurrentSportScene();

        boolean isBasketballRecording();

        boolean isBasketballLandscape();

        boolean isBasketballShotRecognitionOpen();

        boolean isBasketballVoiceOpen();

        boolean isManualMarkerModeEnabled();

        boolean hasConnectedBleDevices();

        void onBasketballShotRecognitionFatalUnavailable(@NonNull String message);
    }

    /**
     * Memory figures are clamped to 0 or above, while availability, threshold, temperature and
     * thermal status keep -1 as their "unavailable" sentinel.
     */
    public static final class MemorySnapshot {
        public final long totalPssKb;
        public final long nativePssKb;
        public final long nativeHeapKb;
        public final long runtimeUsedKb;
        public final long runtimeMaxKb;
        public final float runtimeRatio;
        public final long availMemKb;
        public final long thresholdKb;
        public final boolean lowMemory;
        public final float batteryTempC;
        public final int thermalStatus;
        public final float maxThermalZoneTempC;

        public MemorySnapshot(
            long totalPssKb,
            long nativePssKb,
            long nativeHeapKb,
            long runtimeUsedKb,
            long runtimeMaxKb,
            float runtimeRatio,
            long availMemKb,
            long thresholdKb,
            boolean lowMemory,
            float batteryTempC,
            int thermalStatus,
            float maxThermalZoneTempC
        ) {
            this.totalPssKb = Math.max(0L, totalPssKb);
            this.nativePssKb = Math.max(0L, nativePssKb);
            this.nativeHeapKb = Math.max(0L, nativeHeapKb);
            this.runtimeUsedKb = Math.max(0L, runtimeUsedKb);
            this.runtimeMaxKb = Math.max(0L, runtimeMaxKb);
            this.runtimeRatio = Math.max(0f, runtimeRatio);
            this.availMemKb = availMemKb;
            this.thresholdKb = thresholdKb;
            this.lowMemory = lowMemory;
            this.batteryTempC = batteryTempC;
            this.thermalStatus = thermalStatus;
            this.maxThermalZoneTempC = maxThermalZoneTempC;
        }
    }

    /**
     * Result of one updateThermalTrend call: the deltas against the previous sample plus the
     * running counters.
     */
    public static final class ThermalTrendSnapshot {
        public final float batteryDeltaC;
        public final float maxZoneDeltaC;
        public final int statusDelta;
        public final int thermalRiseSamples;
        public final int thermalStableSamples;
        public final boolean thermalRising;

        public ThermalTrendSnapshot(
            float batteryDeltaC,
            float maxZoneDeltaC,
            int statusDelta,
            int thermalRiseSamples,
            int thermalStableSamples,
            boolean thermalRising
        ) {
            this.batteryDeltaC = batteryDeltaC;
            this.maxZoneDeltaC = maxZoneDeltaC;
            this.statusDelta = statusDelta;
            this.thermalRiseSamples = thermalRiseSamples;
            this.thermalStableSamples = thermalStableSamples;
            this.thermalRising = thermalRising;
        }
    }

    /**
     * Values are -1 when unavailable; status names which step produced the snapshot, or ok.
     */
    public static final class ProcessMemorySnapshot {
        public final String processName;
        public final int pid;
        public final long totalPssKb;
        public final long nativePssKb;
        public final long dalvikPssKb;
        public final String status;

        public ProcessMemorySnapshot(
            @NonNull String processName,
            int pid,
            long totalPssKb,
            long nativePssKb,
            long dalvikPssKb,
            @NonNull String status
        ) {
            this.processName = processName;
            this.pid = pid;
            this.totalPssKb = totalPssKb;
            this.nativePssKb = nativePssKb;
            this.dalvikPssKb = dalvikPssKb;
            this.status = status;
        }
    }
}
