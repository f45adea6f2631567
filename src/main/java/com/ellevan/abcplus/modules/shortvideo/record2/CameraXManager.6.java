package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ViewPort;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.effects.Frame;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.AudioStats;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.SharePreferenceUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class CameraXManager {
    public static final int STATE_RECORDING = 3;
    public static final long STOP_TIMEOUT_MS = 20_000L;
    public static final long FINALIZE_TIMEOUT_MS = 2_000L;
    public static final long MAX_DURATION_MS = 630_000L;
    public static final long PART_DURATION_MS = 90_000L;
    /**
     * 2 GiB, which is 2^31 bytes.
     */
    public static final long MAX_FILE_BYTES = 2_147_483_648L;
    public static final long ONE_SECOND_MS = 1_000L;
    public static final long BURN_IN_INTERVAL_MS = 3000L;
    public static final long EXTENDED_DURATION_MS = 1_150_000L;
    public static final long PREVIEW_TIMEOUT_MS = 5000L;
    public static final long FINALIZE_TIMEOUT_MS3 = 15_000L;
    public static final long OUTPUT_TIMEOUT_MS = 2200L;

    public static final Quality DEFAULT_QUALITY;

    public interface RecordingCompatibilityListener {
        void onHighResolutionAiUnsupported(@NonNull RecordingResolution resolution);

        default void onHighResolutionBurnInDisabled(@NonNull RecordingResolution resolution, float totalGb) {
        }
    }

    public interface PreviewFrameListener {
        void onPreviewFrame(@NonNull ImageProxy image);
    }

    public boolean pendingRebind;
    public PreviewFrameListener previewFrameListener;
    public boolean awaitingStartTime;
    public boolean aiAnalysisEnabled;
    public volatile boolean segmented;
    public volatile boolean stopRequested;
    public volatile boolean rolling;
    public volatile boolean isTorchOn;
    public boolean burnInOverlayVisible;
    public boolean isTrimming;
    public volatile boolean finalStop;
    public volatile boolean finalizeInProgress;
    public volatile int partIndex;
    public long lastPartDuration;
    public long completedPartBytes;
    public long accumulatedDurationMs;
    public volatile long lastCaptureMs;
    public volatile long lastProgressMs;
    public volatile long activeGeneration;
    public volatile long activeGenerationStart;
    public volatile long lastStatusMs;
    public volatile long lastFrameMs;
    public String currentOutputPath;
    public Uri outputUriCache;
    public String lastOutputPath;
    public VideoCapture<Recorder> videoCapture;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public RecordingCompatibilityListener compatibilityListener;
    public volatile Recording activeRecording;
    public ProcessCameraProvider cameraProvider;
    public boolean previewBound;
    public String videoPath;
    public boolean aiAnalysisSuppressedHighRes;
    public String thumbPath;
    public boolean finalizing;
    public String folderName;
    public volatile boolean burnInProbeDone;
    public boolean isPollingSize;
    public volatile boolean captureStarting;
    public volatile long lastPollElapsed;
    public volatile boolean burnInEnabled;
    public boolean highResRestartStarted;
    public volatile boolean highResBurnInRestartPending;
    public volatile long currentRecordedBytes;
    public volatile boolean sessionActive;
    public volatile long partBytes;
    public volatile long probeGeneration;
    public volatile boolean isRecordSizeChecking;
    public long lastDurationMs;
    public int probeFrameCount;
    public boolean burnInEligible;
    @Nullable
    public RecordingResolution pendingAiResolution;
    public Uri outputUri;
    public boolean finalizeCompleted;
    public boolean released;
    public int lensFacing = 1;
    public String sportScene = "basketball";
    public long elapsedBase = 0L;
    public volatile int recordState = -1;
    public int orientation = 0;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public final Object segmentLock = new Object();
    public final ArrayList<RecordVideoInfo> recordInfos = new ArrayList<>();
    public int lastEmittedProgress = Integer.MIN_VALUE;
    public int previewWidth = -1;
    public final Object probeLock = new Object();
    public boolean audioEnabled = true;
    public Context appContext;
    public IRecordListener recordListener;
    public PreviewView previewView;
    public ExecutorService executor;

    public final boolean hasUsableOutput(@Nullable Uri uri) {
        if (uri == null || Uri.EMPTY.equals(uri) || appContext == null) {
            return false;
        }
        ParcelFileDescriptor pfd = null;
        try {
            pfd = appContext.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                return false;
            }
            long statSize = pfd.getStatSize();
            // A negative stat size, which is reported when the size is unknown, counts as usable.
            // A known size counts only above 1024 bytes. Any exception when opening counts as
            // unusable, and the descriptor is always closed.
            return statSize < 0 || statSize > 1024L;
        } catch (Exception e) {
            return false;
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void requestStopNow() {
        postRebindRetry(3);
    }

    /**
     * probeLock makes this reset atomic with respect to setSegmentBytes.
     */
    public final void resetRecordingState() {
        synchronized (probeLock) {
            captureStarting = false;
            burnInEnabled = false;
            probeGeneration = 0L;
            lastDurationMs = 0L;
            probeFrameCount = 0;
            burnInEligible = false;
            burnInProbeDone = false;
        }
    }

    /**
     * The value is ignored unless the session is burn-in eligible.
     */
    public final void setSegmentBytes(long segmentBytes) {
        synchronized (probeLock) {
            if (burnInEligible) {
                probeGeneration = segmentBytes;
            }
        }
    }

    // Closes a recording whose Finalize event did not arrive in time and unbinds VideoCapture
    // so the recorder source is really shut down.
    public final void handleFinalizeTimeout(long generation) {
        if (!released && finalizeGuard.claimTimeout(generation) && isCurrentGeneration(generation)) {
            Recording recording = this.activeRecording;
            if (recording != null) {
                try {
                    recording.close();
                } catch (Throwable e) {
                    Log.w("CameraXManager", "Closing timed-out recording failed", e);
                }
            }
            if (cameraProvider != null && this.videoCapture != null) {
                try {
                    // Set before unbinding, so the marker stays in place even if unbind throws.
                    // Finalize compares it with its own generation to learn that VideoCapture is
                    // gone.
                    this.lastPollElapsed = generation;
                    cameraProvider.unbind(this.videoCapture);
                    Log.w("CameraXManager",
                            "Unbound VideoCapture to force a real recorder source shutdown. generation=" + generation);
                } catch (Throwable e) {
                    Log.w("CameraXManager", "Unbind VideoCapture after Finalize timeout failed", e);
                }
            }
        }
    }

    /**
     * When watermarks are not allowed, this reports enabled no matter what the preference says.
     * Otherwise the stored preference decides, and it defaults to on.
     */
    public final boolean isWatermarkEnabled() {
        if (!isWatermarkAllowed()) {
            return true;
        }
        return SharePreferenceUtils.getBoolean(appContext, "sp_watermark_open", true);
    }

    public final void stopAndClearSegment() {
        requestStopNow();
        postPendingRunnable();
    }

    /**
     * The timers and the size poll are cancelled before the state is cleared, so no callback can
     * run against half-reset fields.
     */
    public final void resetSession() {
        cancelSessionTimer("reset_session");
        cancelFinalizeWatchdog(0L, "reset_session");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("reset_session");
        segmented = false;
        rolling = false;
        isTorchOn = false;
        finalStop = false;
        finalizeInProgress = false;
        partIndex = 0;
        lastPartDuration = 0L;
        completedPartBytes = 0L;
        accumulatedDurationMs = 0L;
        // recordInfos is always changed under segmentLock, matching the add in the finalize path.
        synchronized (segmentLock) {
            recordInfos.clear();
        }
        isRecordSizeChecking = false;
        partBytes = 0L;
        activeGeneration = 0L;
        activeGenerationStart = 0L;
        highResBurnInRestartPending = false;
        sessionActive = false;
        lastCaptureMs = 0L;
        lastProgressMs = 0L;
        currentOutputPath = null;
        outputUriCache = null;
        lastOutputPath = null;
    }

    public void setPreviewFrameListener(@Nullable PreviewFrameListener listener) {
        applyPreviewFrameListener(listener, listener != null);
    }

    @NonNull
    public final ResolutionSelector buildResolutionSelector(@NonNull Quality quality) {
        return new ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.f)
                .setResolutionStrategy(new ResolutionStrategy(getResolutionSize(quality), 1))
                .setAllowedResolutionMode(0)
                .build();
    }

    public void scheduleOnHandler(@NonNull String reason) {
        startRecordingThreads();
        mainHandler.post(() -> forceRestartPreview(reason));
    }

    /**
     * Overflow is measured on the rotation-adjusted rectangle, but the same shift is applied to
     * the original rectangle. If the rectangle is wider than the bounds, the left edge wins. For
     * example, with margin 24 and a centered left of 10, the shift is +14.
     */
    public final RectF clampRectToBounds(@NonNull RectF rect, int width, int height, float margin, int rotation) {
        RectF outRect = new RectF(rect);
        RectF centeredRect = getCenteredRect(outRect, rotation);
        float shiftX = 0f;
        float shiftY = 0f;

        if (centeredRect.left < margin) {
            shiftX = margin - centeredRect.left;
        } else if (centeredRect.right > width - margin) {
            shiftX = (width - margin) - centeredRect.right;
        }

        if (centeredRect.top < margin) {
            shiftY = margin - centeredRect.top;
        } else if (centeredRect.bottom > height - margin) {
            shiftY = (height - margin) - centeredRect.bottom;
        }

        if (shiftX != 0f || shiftY != 0f) {
            outRect.offset(shiftX, shiftY);
        }
        return outRect;
    }

    public final void stopAndClearSegmentRoll() {
        requestStopNow();
        postPendingRunnable();
    }

    /**
     * The device value is in megabytes, and a negative value becomes 0. For example, 512 MB gives
     * 536,870,912 bytes.
     */
    public final long getAvailableStorageBytes() {
        long availableMb = DeviceUtils.getSDCardAvailableSize();
        return Math.max(0L, availableMb) * 1024L * 1024L;
    }

    /**
     * enabledChanged is computed before the fields change. A rebind is posted only when analysis
     * is switched on or off, and only while nothing is recording.
     */
    public void applyPreviewFrameListener(@Nullable PreviewFrameListener listener, boolean enableAnalysis) {
        boolean nextEnabled = listener != null;
        boolean enabledChanged = aiAnalysisEnabled != nextEnabled;
        previewFrameListener = listener;
        aiAnalysisEnabled = nextEnabled;
        // Clearing the listener also drops any pending AI resolution and the high-resolution
        // suppression flag.
        if (!nextEnabled) {
            pendingAiResolution = null;
            aiAnalysisSuppressedHighRes = false;
        }
        if (!enabledChanged) {
            return;
        }
        if (cameraProvider != null && activeRecording == null && recordState != STATE_RECORDING) {
            mainHandler.post(this::rebindIfPending);
        }
    }

    public final Object prepareSingleOutput(boolean useMediaStore) {
        return prepareOutput(useMediaStore, false);
    }

    /**
     * Each unit is rounded to the nearest whole number, and negative input prints "0B". For
     * example, 1,610,612,736 bytes is 1.5 GiB, which prints "2G".
     */
    @NonNull
    public final String formatBytes(long bytes) {
        if (bytes >= 1073741824L) {
            return Math.max(1L, Math.round(bytes / 1073741824.0)) + "G";
        }
        if (bytes >= 1048576L) {
            return Math.max(0L, Math.round(bytes / 1048576.0)) + "M";
        }
        if (bytes >= 1024L) {
            return Math.max(1L, Math.round(bytes / 1024.0)) + "K";
        }
        return Math.max(0L, bytes) + "B";
    }

    public final void handleRecordEvent(long generation,
                                        boolean allowFallback,
                                        boolean allowFullRecording,
                                        boolean allowSportScene,
                                        VideoRecordEvent event) {
        boolean stale = !isCurrentGeneration(generation);
        if (stale) {
            Log.w("CameraXManager", "Ignore stale recording event: generation=" + generation
                    + ", activeGeneration=" + activeGeneration
                    + ", event=" + event.getClass().getSimpleName());
            return;
        }
        if (event instanceof VideoRecordEvent.Start) {
            // finalizing marks that the start was confirmed. Status events check it, so
            // confirmation and the fps probe run once whether Start or Status arrives first.
            finalizing = true;
            confirmRecordingStart(generation, "event_start");
            startRealtimeFpsProbe(generation);
        } else if (event instanceof VideoRecordEvent.Status) {
            if (!finalizing) {
                finalizing = true;
                confirmRecordingStart(generation, "event_status");
                startRealtimeFpsProbe(generation);
            }
            VideoRecordEvent.Status s = (VideoRecordEvent.Status) event;
            AudioStats audioStats = s.getRecordingStats().getAudioStats();

            // Byte counts are clamped at 0, and partBytes only grows. Zero-byte Status events
            // leave the totals and the size-check flag untouched.
            long recordedBytes = Math.max(0L, s.getRecordingStats().getNumBytesRecorded());
            boolean canCheckFps = recordedBytes > 0;
            if (canCheckFps) {
                partBytes = Math.max(partBytes, recordedBytes);
                // In segmented mode the live total is finished parts plus the current part. For
                // example, 300 MB already finished plus 40 MB recorded gives 340 MB.
                currentRecordedBytes = segmented ? completedPartBytes + recordedBytes : recordedBytes;
                isRecordSizeChecking = false;
            }
            logPerformanceStatus(generation, recordedBytes);
            onAudioStatsChanged(generation, audioStats);
            checkHighResBurnInProbe(generation);
            checkStatusWatchdog(generation);
        } else if (event instanceof VideoRecordEvent.Finalize) {
            // The watchdogs and timers are cancelled first, so none of them fires against a
            // recording that has already finalized.
            cancelStartWatchdog(generation, "finalize");
            cancelFinalizeWatchdog(generation, "finalize");
            cancelSessionTimer("finalize");
            mainHandler.removeCallbacks(sizePollRunnable);
            cancelRecordTimer("finalize");

            VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
            recordState = 1;
            activeRecording = null;
            activeGeneration = 0L;
            activeGenerationStart = 0L;
            startGuard.end(generation);

            finalizeCompleted = true;
            // True when VideoCapture was unbound for this generation after a finalize timeout.
            boolean pollingSize = lastPollElapsed == generation;
            if (pollingSize) {
                lastPollElapsed = 0L;
            }
            // A null or empty Uri from the event falls back to the Uri cached earlier. A valid Uri
            // replaces the cache, so the last good Uri is kept across events.
            Uri uri = getFinalizedUri(finalize);
            if (uri == null || Uri.EMPTY.equals(uri)) {
                uri = outputUriCache;
            }
            if (uri != null && !Uri.EMPTY.equals(uri)) {
                outputUriCache = uri;
            }
            outputUri = uri;
            String outputPath = getOutputPath();
            lastOutputPath = outputPath;
            File outputFile = new File(outputPath);
            boolean fileExists = outputFile.exists();
            // 1024 bytes is the threshold for usable output here, matching hasUsableOutput. A
            // header-only file of 1024 bytes or less counts as unusable.
            boolean filePlayable = fileExists && outputFile.length() > 1024L;
            long statsBytes = getFinalizedDurationMs(finalize);
            long uriBytes = resolveFileSize(uri);
            boolean uriPlayable = uri != null
                    && !Uri.EMPTY.equals(uri)
                    && (hasUsableOutput(uri) || uriBytes > 1024L || statsBytes > 1024L);
            boolean playable = filePlayable || uriPlayable;
            if (segmented) {
                Log.i("CameraXManager", "record part finalize: folder=" + folderName
                        + ", partIndex=" + partIndex
                        + ", finalStop=" + finalStop
                        + ", rolling=" + rolling
                        + ", interrupted=" + finalizeInProgress
                        + ", hasError=" + finalize.hasError()
                        + ", error=" + finalize.getError()
                        + ", path=" + outputPath
                        + ", fileExists=" + fileExists
                        + ", fileLength=" + (fileExists ? outputFile.length() : 0L)
                        + ", uri=" + uri
                        + ", uriBytes=" + uriBytes
                        + ", statsBytes=" + statsBytes
                        + ", usableUri=" + uriPlayable);
            }
            // Branch order matters here. The high-resolution probe restart wins unless a stop task
            // is pending, then a pending rebind, then a start-timeout poll. Only the last branch
            // treats the output as a real recording.
            boolean canFinishProbe = highResBurnInRestartPending && !hasPendingStopTask();
            if (canFinishProbe) {
                finalizeHighResProbe(uri, outputPath);
            } else if (pendingRebind) {
                pendingRebind = false;
                // Output from a probe or timed-out start is deleted rather than saved, whether or
                // not it is playable.
                deleteRecordingOutput(uri, outputPath, "start_event_timeout_probe");
                mainHandler.post(this::recoverBinding);
            } else {
                if (isPollingSize) {
                    isPollingSize = false;
                    deleteRecordingOutput(uri, outputPath, "start_event_timeout");
                    postRecordAction("start_event_timeout_finalize", this::requestStopNow);
                } else {
                    if (highResBurnInRestartPending) {
                        highResBurnInRestartPending = false;
                        finalizeInProgress = segmented;
                        Log.i("CameraXManager", "Cancel high-resolution burn-in restart for interruption stop");
                    }
                    // Normal finalize path: record the output and update the byte accounting.
                    recordFinalizedOutput(uri);
                    if (filePlayable) {
                        if (segmented) {
                            completedPartBytes += outputFile.length();
                            currentRecordedBytes = completedPartBytes;
                        } else {
                            currentRecordedBytes = outputFile.length();
                        }
                    } else if (uriPlayable) {
                        // The file path is not readable, so account by Uri size or event stats instead.
                        long effectiveUriBytes = Math.max(uriBytes, statsBytes);
                        if (segmented) {
                            completedPartBytes += Math.max(0L, effectiveUriBytes);
                            currentRecordedBytes = completedPartBytes;
                        } else {
                            // For a single recording, the larger of the event-time count and the
                            // Uri-derived count is kept, so the figure never drops below what
                            // Status events already reported.
                            currentRecordedBytes = Math.max(currentRecordedBytes, effectiveUriBytes);
                        }
                    }
                    if (segmented && playable) {
                        accumulatedDurationMs += resolveVideoDuration(outputPath, uri);
                        // Only parts with a readable file and a capture timestamp are listed. A
                        // part that exists only behind a Uri adds duration but gets no
                        // RecordVideoInfo entry.
                        if (filePlayable && lastCaptureMs > 0L) {
                            RecordVideoInfo recordInfo = new RecordVideoInfo();
                            recordInfo.setPath(outputPath);
                            recordInfo.setTimestamp(lastCaptureMs);
                            synchronized (segmentLock) {
                                recordInfos.add(recordInfo);
                            }
                        }
                    }
                    // Output that is not playable is deleted before error handling, so every
                    // branch below runs with the file already gone.
                    if (!playable) {
                        deleteRecordingOutput(uri, outputPath, "finalize_no_usable_output");
                    }

                    // Treat finalize errors and unplayable output as failed recording attempts.
                    if (finalize.hasError() && !playable) {
                        Log.e("CameraXManager", "Video recording error: " + finalize.getError());
                        // An interruption finalize ends the whole segmented session here. The
                        // state is reset and the method returns, so no roll is attempted.
                        boolean shouldCleanupInterruption = segmented && finalizeInProgress;
                        if (shouldCleanupInterruption) {
                            // An empty tail after already saved parts is discarded instead of reported.
                            boolean discardInterruption = finalize.getError() == 8
                                    && hasSegmentedData();
                            if (!discardInterruption) {
                                RecordingCrashGuard.recordFailure(appContext, "finalize_interruption_error_" + finalize.getError(), finalize.getCause());
                            } else {
                                Log.i("CameraXManager", "Discard empty interrupted tail after saved parts: folder=" + folderName
                                        + ", partIndex=" + partIndex);
                            }
                            RecordingCrashGuard.markStage(appContext,
                                    discardInterruption ? "interruption_empty_tail_discarded" : "interruption_finalize_error");
                            finalizeInProgress = false;
                            segmented = false;
                            recordState = 1;
                            RecordTimeHelper.getInstance().onRecordStopped(elapsedBase);
                            scheduleDefaultCheck();
                            postPendingRunnable();
                            return;
                        } else if (segmented && rolling) {
                            RecordingCrashGuard.recordFailure(appContext, "finalize_roll_error_" + finalize.getError(), null);
                            RecordingCrashGuard.markStage(appContext, "roll_finalize_error");
                            rolling = false;
                            recordState = 1;
                            postRecordAction("roll_finalize_error", this::stopAndClearSegment);
                            return;
                        } else if (allowFallback && allowFullRecording && !recordingResolution.isHighResolution() && !highResRestartStarted) {
                            highResRestartStarted = true;
                            fallbackRebindWithoutBurnIn();
                        } else {
                            clearRecordingPrefs();
                        }
                        postRebindRetry(3);
                        postPendingRunnable();
                        return;
                    } else if (!playable) {
                        // Interruption cleanup for unusable output without a finalize error.
                        if (segmented && finalizeInProgress) {
                            RecordingCrashGuard.recordFailure(appContext, "interruption_output_unusable", null);
                            RecordingCrashGuard.markStage(appContext, "interruption_output_unusable");
                            finalizeInProgress = false;
                            segmented = false;
                            recordState = 1;
                            RecordTimeHelper.getInstance().onRecordStopped(elapsedBase);
                            scheduleDefaultCheck();
                            postPendingRunnable();
                            return;
                        }
                        // Cleanup when a segment roll finalizes but output is still unusable.
                        if (segmented && rolling) {
                            RecordingCrashGuard.recordFailure(appContext, "roll_output_unusable", null);
                            RecordingCrashGuard.markStage(appContext, "roll_output_unusable");
                            rolling = false;
                            recordState = 1;
                            postRecordAction("roll_output_unusable", this::stopAndClearSegmentRoll);
                            return;
                        } else if (allowFallback && allowFullRecording && !recordingResolution.isHighResolution() && !highResRestartStarted) {
                            highResRestartStarted = true;
                            fallbackRebindWithoutBurnIn();
                        } else {
                            clearRecordingPrefs();
                        }
                        postRebindRetry(3);
                        postPendingRunnable();
                        return;
                    } else {
                        if (finalize.hasError()) {
                            Log.w("CameraXManager", "Video recording finalized with error but output is usable: " + finalize.getError());
                        }
                    }

                    if (segmented) {
                        rollIfNeeded(partIndex + 1);
                    }
                    boolean saveBurnFontEnabled = allowFullRecording && !burnInProbeDone && burnInOverlayVisible;
                    boolean saveBurnFontSize = allowFullRecording && !burnInProbeDone && isTrimming;
                    saveBurnInState(saveBurnFontEnabled, saveBurnFontSize);
                    applySportScene(allowSportScene);
                    // An interrupted segmented session stops after saving this part, even when a
                    // roll was pending.
                    if (segmented) {
                        if (finalizeInProgress) {
                            RecordingCrashGuard.markStage(appContext, "lifecycle_interruption_saved");
                            finalizeInProgress = false;
                            segmented = false;
                            recordState = 1;
                            RecordTimeHelper.getInstance().onRecordStopped(elapsedBase);
                            scheduleDefaultCheck();
                            postPendingRunnable();
                            return;
                        }

                        // The roll check is synchronized, so a part starts only while rolling is
                        // still set and neither a final stop nor a stop request has been raised.
                        synchronized (this) {
                            if (rolling && !finalStop && !stopRequested) {
                                // Automatic segment roll: start the next part.
                                rolling = false;
                                // partIndex is advanced and lastCaptureMs is zeroed before the
                                // output is prepared. prepareOutput then builds the next part name
                                // from the new index and stamps a fresh capture time.
                                partIndex += 1;
                                lastCaptureMs = 0L;
                                lastProgressMs = 0L;
                                // After a finalize-timeout unbind, VideoCapture is no longer
                                // bound, so the next part goes through startNextPartRecording
                                // instead of reusing the current binding.
                                if (pollingSize) {
                                    isTorchOn = true;
                                    startNextPartRecording(folderName, partIndex, 0);
                                } else {
                                    Object rollOutputOptions = prepareOutput(true, true);
                                    startRecordInternal(rollOutputOptions, true);
                                }
                                return;
                            }
                        }

                        // With finalStop set, the save is reported through onUserStopSaved and the
                        // general recording-saved path below is skipped. onFolderReady can also
                        // report it when the folder becomes ready.
                        if (finalStop) {
                            onUserStopSaved(uri);
                            return;
                        }
                    }

                    RecordingCrashGuard.markStage(appContext, "recording_saved");
                    RecordTimeHelper.getInstance().onRecordStopped(elapsedBase);
                    scheduleDefaultCheck();
                    onRecordingFinished(uri);
                    // The trim runs once per request, and the flag is cleared before it starts.
                    if (awaitingStartTime) {
                        awaitingStartTime = false;
                        trimWhenReadable(System.currentTimeMillis());
                    }
                    postPendingRunnable();
                }
            }
        }
    }

    /**
     * 计算焦点区域矩形，仅在竖屏（宽小于高）时返回。
     *
     * @param width    预览宽度
     * @param height   预览高度
     * @param rotation Surface 旋转常量
     * @return 焦点矩形，宽高无效或非竖屏时为 null
     */
    @Nullable
    public final RectF computeFocusRect(int width, int height, int rotation) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        boolean portrait = width < height;
        if (!portrait) {
            return null;
        }
        // Worked example for 1080x1920: focusWidth = min(1080 - 86.4, 777.6) = 777.6, so left =
        // (1080 - 777.6) / 2 = 151.2. The top never rises above 24.
        float shortSide = Math.max(1f, Math.min(width, height));
        float focusWidth = Math.min(width - shortSide * 0.08f, shortSide * 0.72f);
        float focusHeight = clamp(shortSide * 0.145f, 56f, 88f);
        float left = (width - focusWidth) * 0.5f;
        float bottom = height - clamp(height * 0.145f, 116f, 176f);
        float top = Math.max(24f, bottom - focusHeight);
        float right = left + focusWidth;
        return new RectF(left, top, right, bottom);
    }

    public void setRecordingCompatibilityListener(@Nullable RecordingCompatibilityListener listener) {
        this.compatibilityListener = listener;
    }

    public final Object prepareOutput(boolean useMediaStore, boolean segmentedPart) {
        // A part keeps its first capture timestamp, which is reused in its file name and later in
        // RecordVideoInfo.
        if (segmentedPart && lastCaptureMs <= 0L) {
            lastCaptureMs = System.currentTimeMillis();
        }
        String fileName;
        if (segmentedPart) {
            fileName = SegmentedRecordUtil.buildPartFileName(folderName, partIndex, lastCaptureMs);
        } else {
            fileName = folderName + ".mp4";
        }
        String absolutePath;
        if (segmentedPart) {
            absolutePath = new File(AbCameraMediaRepository.getSegmentDir(folderName), fileName).getAbsolutePath();
        } else {
            absolutePath = videoPath;
        }
        // Only segmented parts record their path here. The cached Uri is cleared so the next
        // Finalize cannot fall back to the previous output's Uri.
        currentOutputPath = segmentedPart ? absolutePath : null;
        outputUriCache = null;
        // MediaStore output is used only on API 29+ with a non-empty folder name. Otherwise a
        // plain file is used, which is why the return type is Object.
        if (useMediaStore && Build.VERSION.SDK_INT >= 29 && !TextUtils.isEmpty(folderName)) {
            return buildMediaStoreOptions(fileName);
        }
        return new FileOutputOptions.Builder(new File(absolutePath)).build();
    }

    @NonNull
    public final String formatDuration(long durationMs) {
        // Negative input prints 00:00:00. Hours do not wrap, so 100 hours or more prints three
        // digits. For example, 3,725,000 ms prints "01:02:05". Locale.US keeps the digits ASCII.
        long totalSeconds = Math.max(0L, durationMs / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Always returns TRUE after dispatching the frame.
     */
    public final Boolean onEffectFrame(Frame frame) {
        checkRollRestart();
        dispatchEffectFrame(frame);
        return Boolean.TRUE;
    }

    public final void onFolderReady(String folder) {
        if (!released && finalStop && TextUtils.equals(folder, folderName)) {
            onUserStopSaved(outputUri);
        }
    }

    // Maps rotation degrees to a Surface rotation index (counter-clockwise).
    public final int rotationToIndex(int rotation) {
        // Any value other than 90, 180 or 270 maps to 0. Callers must therefore pass normalized
        // degrees; for example, -90 maps to 0.
        switch (rotation) {
            case 90:
                return 3;
            case 180:
                return 2;
            case 270:
                return 1;
            case 0:
            default:
                return 0;
        }
    }

    public void setSportScene(@Nullable String sportScene) {
        this.sportScene = SportSceneUtil.normalizeSportScene(sportScene);
    }

    @NonNull
    public final String describeStorage() {
        return formatBytes(getFileSize()) + "/" + formatBytes(getAvailableStorageBytes());
    }

    @NonNull
    public final String formatSize(Size size) {
        return size == null ? "null" : size.getWidth() + "x" + size.getHeight();
    }

    /**
     * Without a listener the frame is closed here, because ImageAnalysis delivers no further
     * frames until each one is closed. With a listener, closing is the listener's job.
     */
    public final void dispatchPreviewFrame(ImageProxy image) {
        PreviewFrameListener listener = previewFrameListener;
        if (listener != null) {
            listener.onPreviewFrame(image);
        } else {
            image.close();
        }
    }

    public final long getAccumulatedDurationMs() {
        return Math.max(0L, accumulatedDurationMs);
    }

    /**
     * True only when the resolution is not high-resolution and no ImageAnalysis is bound.
     */
    public final boolean isVideoOnlyMode() {
        return !recordingResolution.isHighResolution()
                && imageAnalysis == null;
    }

    /**
     * Without a focus rectangle, placement falls back to computeOverlayRect at the default
     * position.
     */
    public final RectF placeOverlayAboveFocus(int width, int height, float overlayWidth, float overlayHeight,
                                              @Nullable RectF focusRect, float margin, int rotation) {
        if (focusRect == null) {
            return computeOverlayRect(width, height, overlayWidth, overlayHeight,
                    width - margin, computeAdaptiveSize(height, margin, rotation, false), rotation);
        }
        // The gap is 0.65 of the margin but never under 6. For example, margin 20 gives 13, and
        // margin 8 gives 6.
        float gap = Math.max(6f, margin * 0.65f);
        int normalizedRotation = normalizeDegrees(rotation);
        boolean swapForPortrait = isPortraitRotation(normalizedRotation);
        // At portrait rotations the overlay's footprint is swapped to height by width for
        // clamping. The returned rectangle still has the unrotated size, centred on the clamped
        // footprint.
        float scaleX = swapForPortrait ? overlayHeight : overlayWidth;
        float scaleY = swapForPortrait ? overlayWidth : overlayHeight;
        float centerX = focusRect.left + (focusRect.width() - scaleX) / 2f;
        float top = focusRect.top - gap - scaleY;
        float minLeft = margin;
        float maxLeft = width - margin - scaleX;
        float minTop = margin;
        float maxTop = height - margin - scaleY;
        float left = clampWithFallback(centerX, minLeft, maxLeft);
        float clampedTop = clampWithFallback(top, minTop, maxTop);
        float cx = left + scaleX / 2f;
        float cy = clampedTop + scaleY / 2f;
        float halfW = overlayWidth / 2f;
        float halfH = overlayHeight / 2f;
        return new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    @NonNull
    public final String formatViewPort(ViewPort port) {
        if (port == null) {
            return "null";
        }
        Rational rational = port.getAspectRatio();
        return rational.getNumerator() + ":" + rational.getDenominator() + "@rotation=" + port.getRotation() + "@scale="
                + port.getScaleType();
    }
}
