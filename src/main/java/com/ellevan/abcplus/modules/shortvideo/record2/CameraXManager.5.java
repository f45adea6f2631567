package com.ellevan.abcplus.modules.shortvideo.record2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionFilter;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.effects.OverlayEffect;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.lifecycle.LifecycleOwner;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.google.common.util.concurrent.ListenableFuture;
import com.evratix.common.utils.SharePreferenceUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class CameraXManager {
    public static final long MIN_RECORD_MS = 8000L;
    /**
     * 590,000 ms is 9 min 50 s.
     */
    public static final long MAX_PART_DURATION_MS = 590000L;
    public static final long DEFAULT_TIMEOUT_MS = 10_000L;
    public static final long STOP_TIMEOUT_MS = 20_000L;
    public static final long POLL_INTERVAL_MS = 250L;
    public static final int MAX_BURST_COUNT = 32;
    public static final long FINALIZE_TIMEOUT_MS = 2_000L;
    /**
     * 630,000 ms is 10 min 30 s, 40 s more than MAX_PART_DURATION_MS.
     */
    public static final long MAX_DURATION_MS = 630000L;
    public PreviewFrameListener previewFrameListener;
    public boolean trimPending;
    public boolean previewFrameEnabled;
    public volatile boolean segmented;
    public volatile boolean releasing;
    public volatile boolean rolling;
    public Bitmap overlayBitmap;
    public OverlayEffect overlayEffect;
    public boolean burnInOverlayVisible;
    public boolean isTrimming;
    public volatile boolean finalStop;
    public boolean isPaused;
    public volatile boolean finalizing;
    public volatile int partIndex;
    public long sessionStartMs;
    public long completedPartBytes;
    public long lastPartDuration;
    public boolean scoreboardVisible;
    public volatile long lastProgressMs;
    public int scoreboardOffset;
    public volatile long partStartElapsed;
    public boolean bleScoreboardVisible;
    public volatile long activeGeneration;
    public volatile long activeGenerationStart;
    public BasketballShotChartRenderer shotChartRenderer;
    public boolean shotChartOpen;
    public boolean shotChartPreviewOpen;
    public String currentOutputPath;
    public boolean shotChartOverlayActive;
    public VideoCapture<Recorder> videoCapture;
    public boolean shotChartAutoMode;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public Preview preview;
    public volatile Recording activeRecording;
    public ProcessCameraProvider cameraProvider;
    public boolean startRequested;
    public String folderName;
    public boolean recordingActive;
    public volatile boolean awaitingStartTime;
    public boolean stopRequested;
    public volatile boolean highResBurnInRestartPending;
    public volatile long recordStartElapsed;
    public volatile boolean sessionActive;
    public volatile boolean startConfirmed;
    public volatile boolean finalizeInProgress;
    public volatile long partBytes;
    public SensorManager sensorManager;
    public long lastSensorUpdateMs;
    public int deviceOrientation;
    public boolean orientationLocked;
    @Nullable
    public Runnable pendingRunnable;
    public ExecutorService mediaExecutor;
    @Nullable
    public Camera camera;
    public ScheduledExecutorService scheduler;
    public boolean released;
    public int lensFacing = CameraSelector.LENS_FACING_BACK;
    public long elapsedBase = 0L;
    // -1 released, 1 idle, 2 recording, 3 stopping
    public volatile int recordState = -1;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    public final Object bitmapLock = new Object();
    public final Object bleLock = new Object();
    public final List<BleScoreboardRenderer.Entry> scoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> devicePanelEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> bleScoreboardEntries = new ArrayList<>();
    public final Object overlayLock = new Object();
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public int lastAudioState = Integer.MIN_VALUE;
    public final Object segmentLock = new Object();
    public final ArrayList<RecordVideoInfo> recordInfos = new ArrayList<>();
    public volatile long deadlineMs = Long.MAX_VALUE;
    public final AtomicLong elapsedMs = new AtomicLong(0L);
    public int lastEmittedProgress = Integer.MIN_VALUE;
    public final Object probeLock = new Object();
    @NonNull
    public volatile String cameraStatus = "unknown";
    public Context appContext;
    public IRecordListener recordListener;
    public View overlayView;
    public ExecutorService analysisExecutor;
    public ExecutorService executor;
    public ExecutorService eventExecutor;
    public HandlerThread overlayThread;
    public Handler overlayHandler;

    public void updateShotChartStats(int shotMadeCount, int shotAttemptCount) {
        // Totals are ignored in sport-scene mode, matching setShotChartPreview.
        if (isSportSceneSupported()) {
            return;
        }
        synchronized (overlayLock) {
            getShotChartRenderer().setShotTotals(shotMadeCount, shotAttemptCount);
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    public final void bindUseCases(@NonNull ProcessCameraProvider provider) {
        refreshOverlayState();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        try {
            provider.a();
            camera = null;
            recordingResolution = RecordingResolution.resolve(appContext, lensFacing);
            boolean watermarkOpen = isWatermarkEnabled();
            boolean subtitleOpen = SharePreferenceUtils.getBoolean(appContext, "sp_srt_open", false);
            boolean scoreboardOverlayOpen = hasScoreboardOverlay();
            boolean scoreboardEntriesOpen = hasScoreboardEntries();
            boolean shotChartOverlayOpen = isBurnInEnabled();
            boolean burnInRequested = watermarkOpen || subtitleOpen || scoreboardOverlayOpen
                    || scoreboardEntriesOpen || shotChartOverlayOpen;
            boolean aiPriorityMode = isSportSceneSupported();
            // Burn-in is skipped in sport-scene mode, or when isHighResolutionAllowed returns
            // true. Preview overlays still show; only the recorded video goes without them.
            boolean burnInDisabled = aiPriorityMode || isHighResolutionAllowed(recordingResolution);
            boolean needOverlayEffect = burnInRequested && !burnInDisabled;
            Log.e("BleScoreboard", "bindUseCases needOverlayEffect=" + needOverlayEffect
                    + ", burnInRequested=" + burnInRequested
                    + ", realtimeVideoBurnInDisabled=" + burnInDisabled
                    + ", resolution=" + recordingResolution
                    + ", watermarkOpen=" + watermarkOpen
                    + ", srtOpen=" + subtitleOpen
                    + ", bleScoreboardOpen=" + scoreboardOverlayOpen
                    + ", bleDevicePanelOpen=" + scoreboardEntriesOpen
                    + ", basketballShotChartPreviewOpen=" + shotChartOverlayOpen
                    + ", basketballAiPriorityMode=" + aiPriorityMode);
            if (burnInRequested && burnInDisabled) {
                Log.i("CameraXManager",
                        "Realtime video burn-in disabled for current mode. Preview overlays stay visible. resolution="
                        + recordingResolution + ", powerSaving=" + RecordFeatureFlags.isPowerSavingEnabled(appContext)
                        + ", basketballAiPriorityMode=" + aiPriorityMode);
            }

            // Here only the preview is bound and recordState is left as it was, so the manager
            // does not report idle.
            if (needOverlayEffect && !isBindingAllowed()) {
                bindPreviewProvider(provider);
                return;
            }

            // Both in-recording flags are cleared before binding, so they stay false if binding
            // throws. Only the subtitle flag is set again, and only after the overlay bind
            // succeeds.
            SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", false);
            SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", false);
            // Any previous effect and watermark bitmap are released before a new effect is
            // created.
            clearOverlayEffects();
            bindCameraUseCases(recordingResolution);

            if (needOverlayEffect) {
                if (watermarkOpen) {
                    ensureWatermarkBitmap();
                }
                overlayEffect = createOverlayEffect(watermarkOpen, subtitleOpen);
                UseCaseGroup.Builder builder = new UseCaseGroup.Builder()
                        .addUseCase(preview)
                        .addUseCase(videoCapture);
                if (isVideoOnlyMode()) {
                    builder.addUseCase(imageCapture);
                }
                addImageAnalysisUseCase(builder);
                builder.addEffect(overlayEffect);
                ViewPort viewPort = buildViewPort();
                if (viewPort != null) {
                    builder.setViewPort(viewPort);
                }
                camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, builder.build());
                postRefreshBinding("overlay-" + recordingResolution.name());
                SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", subtitleOpen);
            } else {
                bindPlainCamera(provider, cameraSelector, "plain-" + recordingResolution.name());
            }

            // Idle (1) is reached only after either bind path returns without throwing.
            recordState = 1;
            overlayView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("CameraXManager", "Use case binding failed", e);
            clearOverlayEffects();
            // This retries by calling bindUseCases again. The retry ends only once
            // fallbackFromAiBurnIn returns false on a later pass.
            if (fallbackFromAiBurnIn(e)) {
                bindUseCases(provider);
                return;
            }
            if (retryWithCompatibleMode(provider, e)) {
                return;
            }
            // Reported only when neither the sport-scene fallback nor the compatible-mode retry
            // took over.
            recordListener.openCameraError();
        }
    }

    @NonNull
    public final synchronized ExecutorService getRecordingControlExecutor() {
        ExecutorService current = executor;
        // A worker shut down by release is replaced here rather than handed back.
        if (current == null || current.isShutdown()) {
            executor = newNamedSingleThreadExecutor("CameraXRecordingControl");
        }
        return executor;
    }

    public boolean canAddMarker() {
        return RecordingMarkerSessionPolicy.allowsMarker(recordingActive, segmented, recordState == 2,
                releasing || finalStop || finalizing, released);
    }

    public final void runFinalizeTimeout(long generation) {
        onFinalizeTimeout(generation);
    }

    public void registerOrientationSensor(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        SensorManager manager = sensorManager;
        manager.registerListener(orientationListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void setShotChartAutoMode(boolean autoMode) {
        synchronized (overlayLock) {
            shotChartAutoMode = autoMode;
        }
    }

    public final RectF buildRectAboveBaseline(int width, int height, float rectWidth, float rectHeight,
            float baselineY, int rotation) {
        // After a 90 or 270 degree rotation the rect's vertical extent is its width. With
        // rectWidth 300, rectHeight 100 and baselineY 1000, centerY is 850, so the rotated rect
        // spans 700 to 1000 and sits on the baseline.
        float extent = isSideways(normalizeDegrees(rotation)) ? rectWidth : rectHeight;
        float centerX = width / 2.0F;
        float centerY = baselineY - extent / 2.0F;
        float halfWidth = rectWidth / 2.0F;
        float halfHeight = rectHeight / 2.0F;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    @NonNull
    public final synchronized ExecutorService getEventExecutor() {
        ExecutorService current = eventExecutor;
        if (current == null || current.isShutdown()) {
            eventExecutor = newRecordingEventExecutor();
        }
        return eventExecutor;
    }

    public boolean isReleased() {
        return released;
    }

    public final void runStartTimeout(long generation, boolean retry) {
        onStartTimeout(generation, retry);
    }

    public void release() {
        // Set first so canAddMarker refuses while teardown runs, even though released is only set
        // further down.
        releasing = true;
        Recording recording = activeRecording;
        long generation = activeGeneration;
        if (recording != null) {
            // The recording and generation are read before activeGeneration is zeroed below.
            // requestStop ignores any generation that is zero or no longer current, so this stop
            // has to be issued first.
            saveNextSegmentPart();
            RecordTimeHelper.getInstance().onRecordStopped(elapsedBase);
            stopRecordingSafely(recording, generation, "release");
        }
        released = true;
        synchronized (this) {
            pendingRunnable = null;
        }
        cancelSessionTimer("release");
        cancelRecordTimer("release");
        cancelStartWatchdog(0L, "release");
        cancelFinalizeWatchdog(0L, "release");
        activeGeneration = 0L;
        activeGenerationStart = 0L;
        startGuard.setActiveGeneration(0L);
        startRequested = false;
        recordingActive = false;
        stopRequested = false;
        recordStartElapsed = 0L;
        startConfirmed = false;
        finalizeInProgress = false;
        activeRecording = null;
        saveSubtitleFile("release");
        recordState = -1;
        RecordTimeHelper.getInstance().reset(elapsedBase);
        camera = null;
        previewFrameListener = null;
        previewFrameEnabled = false;
        synchronized (overlayLock) {
            shotChartOpen = false;
            shotChartPreviewOpen = false;
            shotChartOverlayActive = false;
            shotChartAutoMode = false;
        }
        imageAnalysis = null;
        ProcessCameraProvider provider = cameraProvider;
        if (provider != null) {
            try {
                provider.a();
            } catch (Exception ignored) {
                // ignore
            }
            cameraProvider = null;
        }
        clearOverlayEffects();
        clearSubtitleEntries();
        HandlerThread oldOverlayThread = overlayThread;
        // The old workers are captured and the fields nulled. Later calls to
        // getRecordingControlExecutor, getEventExecutor or ensureExecutors then create fresh ones
        // instead of reusing workers that are about to be shut down.
        ExecutorService oldAnalysisExecutor = analysisExecutor;
        ExecutorService oldExecutor = executor;
        ExecutorService oldEventExecutor = eventExecutor;
        ExecutorService oldMediaExecutor = mediaExecutor;
        ScheduledExecutorService oldScheduler = scheduler;
        overlayThread = null;
        overlayHandler = null;
        analysisExecutor = null;
        executor = null;
        eventExecutor = null;
        mediaExecutor = null;
        scheduler = null;
        // Shut the workers down a little later so pending finalize work can still run.
        new Handler(Looper.getMainLooper()).postDelayed(() -> shutdownAllExecutors(oldOverlayThread,
                oldAnalysisExecutor, oldExecutor, oldEventExecutor, oldMediaExecutor, oldScheduler), 1500L);
        // Drops every pending main-thread callback, including timers and polls posted before
        // release.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setShotChartPreview(boolean previewOpen, boolean overlayRequested) {
        // Sport-scene mode forces both off whatever the caller passes.
        if (isSportSceneSupported()) {
            previewOpen = false;
            overlayRequested = false;
        }
        boolean changed;
        synchronized (overlayLock) {
            boolean chartOpen = shotChartOpen;
            // The overlay stays active while the chart is open, even if both arguments are false.
            boolean overlayActive = chartOpen || previewOpen || overlayRequested;
            changed = shotChartPreviewOpen != previewOpen || shotChartOverlayActive != overlayActive;
            shotChartPreviewOpen = previewOpen;
            shotChartOverlayActive = overlayActive;
            BasketballShotChartRenderer renderer;
            // The renderer is reset and hidden only when neither the chart nor the preview is
            // open. A bare overlay request does not make it visible.
            if (!chartOpen && !previewOpen && (renderer = shotChartRenderer) != null) {
                renderer.reset();
                shotChartRenderer.setVisible(false);
            } else if (chartOpen || previewOpen) {
                getShotChartRenderer().setVisible(true);
            }
        }
        // Called outside overlayLock. It receives whether the preview flag or the overlay state
        // changed.
        schedulePreviewRestart(changed);
    }

    public final RectF buildBottomRightRect(int width, int height, float rectWidth, float rectHeight, float margin,
            int rotation) {
        return buildClampedRect(width, height, rectWidth, rectHeight, width - margin, height - margin, margin,
                rotation);
    }

    public final void ensureExecutors() {
        if (!released && analysisExecutor != null && executor != null && overlayThread != null) {
            return;
        }
        // Clearing released lets the manager be used again after release; the workers are rebuilt
        // below.
        released = false;
        ExecutorService currentAnalysis = analysisExecutor;
        if (currentAnalysis == null || currentAnalysis.isShutdown()) {
            analysisExecutor = newAnalysisExecutor();
        }
        ExecutorService currentControl = executor;
        if (currentControl == null || currentControl.isShutdown()) {
            executor = newNamedSingleThreadExecutor("CameraXRecordingControl");
        }
        ExecutorService currentEvent = eventExecutor;
        if (currentEvent == null || currentEvent.isShutdown()) {
            eventExecutor = newRecordingEventExecutor();
        }
        HandlerThread thread = overlayThread;
        // A live overlay thread is reused and only its handler is recreated if missing.
        if (thread != null && thread.isAlive()) {
            if (overlayHandler == null) {
                overlayHandler = new Handler(overlayThread.getLooper());
            }
        } else {
            overlayThread = new HandlerThread("CameraXOverlayEffect");
            overlayThread.start();
            overlayHandler = new Handler(overlayThread.getLooper());
        }
        scheduleDefaultCheck();
    }

    public final boolean isSideways(int degrees) {
        return degrees == 90 || degrees == 270;
    }

    public final void rebindIfPending() {
        // No rebind while a recording exists or while stopping (3).
        if (cameraProvider != null && activeRecording == null && recordState != 3) {
            bindUseCases(cameraProvider);
        }
    }

    public final void clearOverlayEffects() {
        OverlayEffect effect = overlayEffect;
        if (effect != null) {
            try {
                effect.p();
                overlayEffect.close();
            } catch (Exception ignored) {
                // ignore
            }
        }
        overlayEffect = null;
        burnInOverlayVisible = false;
        isTrimming = false;
        isPaused = false;
        // Integer.MIN_VALUE is the unset marker, so no real progress value matches it.
        lastEmittedProgress = Integer.MIN_VALUE;
        clearSubtitleCues();
        // The bitmap is recycled under the same lock ensureWatermarkBitmap loads it under, so it
        // is never recycled mid-load.
        synchronized (bitmapLock) {
            Bitmap bitmap = overlayBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                overlayBitmap.recycle();
            }
            overlayBitmap = null;
        }
    }

    public void setBleScoreboardEntries(@NonNull List<BleScoreboardRenderer.Entry> entries, boolean open) {
        synchronized (bleLock) {
            bleScoreboardEntries.clear();
            // Closing clears the list, and visibility follows whether any entries remain.
            if (open) {
                bleScoreboardEntries.addAll(entries);
            }
            bleScoreboardVisible = !bleScoreboardEntries.isEmpty();
        }
    }

    public final RectF buildRectFromBottomLeft(int width, int height, float rectWidth, float rectHeight, float left,
            float bottom, int rotation) {
        boolean sideways = isSideways(normalizeDegrees(rotation));
        // Same swap of extents, so that after rotation the rect's left and bottom edges land on
        // left and bottom.
        float centerX = left + (sideways ? rectHeight : rectWidth) / 2.0F;
        float centerY = bottom - (sideways ? rectWidth : rectHeight) / 2.0F;
        float halfWidth = rectWidth / 2.0F;
        float halfHeight = rectHeight / 2.0F;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    public final boolean ensureWatermarkBitmap() {
        synchronized (bitmapLock) {
            Bitmap bitmap = overlayBitmap;
            // Returns true without loading when a live bitmap already exists. When loading fails
            // it returns false and leaves overlayBitmap null or recycled.
            if (bitmap == null || bitmap.isRecycled()) {
                Bitmap loaded = loadWatermarkBitmap("water3.png");
                overlayBitmap = loaded;
                return loaded != null && !loaded.isRecycled();
            }
        }
        return true;
    }

    // A file counts as stable when its size and modification time do not change over a short wait.
    public final boolean isFileStable(@NonNull File file) {
        // Files of 1024 bytes or less never count as stable.
        if (file.exists() && file.isFile() && file.length() > 1024L) {
            long length = file.length();
            long lastModified = file.lastModified();
            try {
                // This blocks the calling thread for about 260 ms.
                Thread.sleep(260L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and an interrupted check counts
                // as not stable.
                Thread.currentThread().interrupt();
                return false;
            }
            return file.exists() && file.length() == length && file.lastModified() == lastModified
                    && length > 1024L;
        }
        return false;
    }

    public final void onCameraProviderReady(ListenableFuture future) {
        try {
            // The provider is stored before binding, so later rebinds can reach it even if this
            // bind fails. Failures to obtain it are only logged.
            bindUseCases(cameraProvider = (ProcessCameraProvider) future.get());
        } catch (ExecutionException | InterruptedException e) {
            Log.e("CameraXManager", "Use case binding failed", e);
        }
    }

    public final void postHudUpdate(long generation, @NonNull RecordingResolution resolution, float fps) {
        mainHandler.post(() -> restartHighResLowFps(generation, resolution, fps));
    }

    public void setDevicePanelEntries(@NonNull List<BleScoreboardRenderer.Entry> entries) {
        synchronized (bleLock) {
            devicePanelEntries.clear();
            devicePanelEntries.addAll(entries);
        }
    }

    @NonNull
    public final ArrayList<RecordVideoInfo> collectSegmentInfos() {
        ArrayList<RecordVideoInfo> infos = new ArrayList<>();
        // An empty or null folder name gives an empty list rather than scanning anything.
        if (TextUtils.isEmpty(folderName)) {
            return infos;
        }
        long baseTime = elapsedBase;
        // Falls back to sessionStartMs when elapsedBase is unset. If both are zero or less, only
        // parts with a parsed start time are kept.
        if (baseTime <= 0L) {
            baseTime = sessionStartMs;
        }
        long accumulatedMs = 0L;
        for (File file : SegmentedRecordUtil.listPartFiles(appContext, folderName)) {
            if (file != null && file.exists() && file.isFile()) {
                long startTime = SegmentedRecordUtil.parseStartTime(file.getName());
                // A part whose name yields no start time is placed after the earlier parts. With a
                // base of 1,000 and a first part of 5,000 ms, the second part starts at 6,000.
                if (startTime <= 0L && baseTime > 0L) {
                    startTime = baseTime + accumulatedMs;
                }
                long durationMs = VideoDurationUtil.getDurationMs(file.getAbsolutePath());
                // Durations below zero count as zero. A part that is skipped below still advances
                // the running offset, so later parts keep their place on the timeline.
                accumulatedMs += Math.max(0L, durationMs);
                if (startTime > 0L && durationMs > 0L) {
                    RecordVideoInfo info = new RecordVideoInfo();
                    info.setPath(file.getAbsolutePath());
                    info.setStartTime(startTime);
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    // Rough size of the recording so far, assuming about 1.15 MB per second for the current part.
    public final long estimateRecordedBytes() {
        long startElapsed = partStartElapsed;
        if (startElapsed <= 0L) {
            // Before the current part has a start time, only the bytes of completed parts count,
            // and only in segmented mode. A non-segmented session reports zero here.
            return segmented ? Math.max(0L, completedPartBytes) : 0L;
        }
        // Multiplying before dividing keeps millisecond precision. For example, 2,000 ms into a
        // part gives 2,000 * 1,150,000 / 1,000 = 2,300,000 bytes, and a clock reading earlier than
        // the start counts as zero.
        long bytes = Math.max(0L, SystemClock.elapsedRealtime() - startElapsed) * 1150000L / 1000L;
        return segmented ? bytes + Math.max(0L, completedPartBytes) : bytes;
    }

    public boolean isSegmented() {
        return segmented;
    }

    public final void rebindIfNeeded() {
        if (!released && cameraProvider != null && !isRebindBlocked()) {
            bindUseCases(cameraProvider);
        }
    }

    public final boolean requestRollStop(@NonNull Recording recording, long generation, @NonNull String reason,
            long durationMs) {
        // Only one roll stop per part is allowed. It is refused for a stale generation, a
        // recording that is no longer active, a roll already in progress, or a final stop.
        if (!isCurrentGeneration(generation) || activeRecording != recording || rolling || finalStop) {
            return false;
        }
        rolling = true;
        // Stopping (3) blocks rebindIfPending until the part is finalized.
        recordState = 3;
        cancelSessionTimer("roll_stop_requested");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("roll_stop_requested");
        saveNextSegmentPart();
        // elapsedBase is read now because the task runs later, after the field may have changed.
        long startTime = elapsedBase;
        TaskExecutor.execute(() -> notifyRecordTimeUpdate(startTime));
        logRecordInfo("stop_requested trigger=" + reason
                + " folder=" + folderName
                + " part=" + partIndex
                + " generation=" + generation
                + " durationMs=" + durationMs
                + " partBytes=" + partBytes);
        requestStop(recording, generation, RecordingFinalizeGuard.StopIntent.ROLL, "roll_" + reason);
        return true;
    }

    public void setScoreboardEntries(@NonNull List<BleScoreboardRenderer.Entry> entries, boolean open, int offset) {
        synchronized (bleLock) {
            scoreboardEntries.clear();
            // With style NONE the list stays empty, so the scoreboard is hidden whatever is
            // passed. A negative offset becomes 0.
            if (BleScoreboardRenderer.getStyle() != BleScoreboardRenderer.Style.NONE) {
                scoreboardEntries.addAll(entries);
            }
            scoreboardVisible = !scoreboardEntries.isEmpty();
            scoreboardOffset = Math.max(0, offset);
        }
    }

    public final RectF buildClampedRect(int width, int height, float rectWidth, float rectHeight, float anchorX,
            float anchorY, float margin, int rotation) {
        // When sideways, the extents used for placement are swapped, while the returned rect keeps
        // its unrotated size around the computed center.
        boolean sideways = isSideways(normalizeDegrees(rotation));
        float halfExtentX = (sideways ? rectHeight : rectWidth) / 2.0F;
        float halfExtentY = (sideways ? rectWidth : rectHeight) / 2.0F;
        float targetY = anchorY - halfExtentY;
        // For buildBottomRightRect with width 1080, margin 20 and rectWidth 200, the target
        // centerX is 1060 - 100 = 960. The allowed range is 120 to 960.
        float centerX = clampWithFallback(anchorX - halfExtentX, margin + halfExtentX, width - margin - halfExtentX);
        float centerY = clampWithFallback(targetY, margin + halfExtentY, height - margin - halfExtentY);
        float halfWidth = rectWidth / 2.0F;
        float halfHeight = rectHeight / 2.0F;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    public final void fallbackRebindWithoutBurnIn() {
        try {
            SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", false);
            SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", false);
            clearOverlayEffects();
            ProcessCameraProvider provider = cameraProvider;
            // Without a provider this only clears the in-recording flags and the overlay effects.
            if (provider != null) {
                provider.a();
                refreshOverlayState();
                bindCameraUseCases(recordingResolution);
                CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
                // recordState and the overlay view change only if this plain bind succeeds.
                // Failures are just logged.
                bindPlainCamera(cameraProvider, cameraSelector, "fallback-no-burnin");
                recordState = 1;
                overlayView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("CameraXManager", "Fallback rebind without burn-in failed", e);
        }
    }

    public final boolean isNoSurfaceCombinationError(@NonNull Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            String message = current.getMessage();
            // Walks the whole cause chain, because the matching message may sit on a nested cause.
            if (!TextUtils.isEmpty(message)
                    && message.contains("No supported surface combination")) {
                return true;
            }
            current = current.getCause();
        }
        return false;
    }

    public final void recoverBinding() {
        fallbackRebindWithoutBurnIn();
        // Recording restarts with the current segmented setting after burn-in has been dropped.
        startRecordInternal(prepareOutput(false, segmented), false);
    }

    public final void requestStop(@NonNull Recording recording, long generation,
                             @NonNull RecordingFinalizeGuard.StopIntent intent,
                             @NonNull String reason) {
        // Zero is the value release leaves behind, so a stop that arrives after release is ignored
        // here.
        if (generation <= 0L || !isCurrentGeneration(generation)) {
            Log.w("CameraXManager", "Ignore stop request for stale recording. reason=" + reason
                    + ", generation=" + generation + ", activeGeneration=" + activeGeneration);
            return;
        }
        // The stop intent is recorded before the watchdog and the async finalize start, so both
        // see which kind of stop this is.
        finalizeGuard.recordStopIntent(generation, intent);
        startStopWatchdog(generation, STOP_TIMEOUT_MS, "stop_requested_" + reason);
        // Finalizing runs on the single control thread, so stop requests are handled one at a time
        // and in order.
        getRecordingControlExecutor().execute(() -> finalizeRecordingAsync(recording, generation, reason));
    }

    public void switchCamera(int facing) {
        // Only the front (0) and back (1) lenses are accepted; any other value is ignored.
        if (facing != 1 && facing != 0) {
            return;
        }
        if (lensFacing == facing) {
            return;
        }
        lensFacing = facing;
        // The camera is cleared even without a provider, so the next bind uses the new lens.
        camera = null;
        if (cameraProvider == null) {
            return;
        }
        overlayView.setVisibility(View.VISIBLE);
        bindUseCases(cameraProvider);
    }

    @NonNull
    public final ResolutionSelector buildResolutionSelector(@NonNull RecordingResolution resolution) {
        Size targetSize = resolution.getSize();
        return new ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.f)
                .setResolutionStrategy(new ResolutionStrategy(
                        targetSize,
                        ResolutionStrategy.FALLBACK_RULE_NONE
                ))
                .setResolutionFilter(new ResolutionFilter() {
                    @NonNull
                    @Override
                    public List<Size> filter(@NonNull List<Size> sizes, int rotationDegrees) {
                        List<Size> filtered = new ArrayList<>();
                        for (Size size : sizes) {
                            if (size == null) {
                                continue;
                            }
                            if (size.getWidth() == targetSize.getWidth()
                                    && size.getHeight() == targetSize.getHeight()) {
                                filtered.add(size);
                            }
                        }
                        return filtered;
                    }
                })
                .build();
    }

    public final void onUserStopSaved(@Nullable Uri uri) {
        RecordingCrashGuard.markSaved(appContext, "user_stop_saved");
        rolling = false;
        finalStop = false;
        // These flags are cleared before resetRecordingState and the finish callback run. Trimming
        // is started only after them.
        segmented = false;
        SegmentedRecordSessionStore.clear(appContext);
        RecordTimeHelper.getInstance().reset(elapsedBase);
        resetRecordingState();
        onRecordingFinished(uri);
        if (trimPending) {
            trimPending = false;
            trimWhenReadable(System.currentTimeMillis());
        }
        postPendingRunnable();
    }
}
