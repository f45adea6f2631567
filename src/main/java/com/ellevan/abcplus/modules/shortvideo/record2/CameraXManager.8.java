package com.ellevan.abcplus.modules.shortvideo.record2;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Rational;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ViewPort;
import androidx.camera.effects.Frame;
import androidx.camera.effects.OverlayEffect;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.AudioStats;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.MediaStoreOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Quality;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.evratix.common.utils.SharePreferenceUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * CameraX 录制管理器
 */
public class CameraXManager {
    public static final long DEFAULT_TIMEOUT_MS = 10000L;
    public static final long FINALIZE_TIMEOUT_MS = 2000L;
    public static final long OUTPUT_TIMEOUT_MS = 2200L;
    public static final Quality FALLBACK_QUALITY;
    public boolean pendingRebind;
    public boolean trimPending;
    public boolean rebindScheduled;
    public boolean trimmerStarted;
    public volatile boolean segmented;
    public volatile boolean storageSafetyStopped;
    public volatile boolean rolling;
    public long lastPerfLogElapsed;
    public OverlayEffect overlayEffect;
    public long lastPerfBytes;
    public boolean burnInOverlayVisible;
    public boolean isTrimming;
    public volatile boolean segmentCheckDisabled;
    public volatile int partIndex;
    public long sessionStartTimeMs;
    public long completedPartBytes;
    public boolean hasScoreboardEntries;
    public volatile long pendingStartTimeMs;
    public int scoreboardIndex;
    public volatile long partStartElapsed;
    public boolean bleScoreboardVisible;
    public volatile long activeGeneration;
    public volatile long activeGenerationStart;
    public volatile long partTimerGeneration;
    public String currentOutputPath;
    public String lastOutputPath;
    public VideoCapture<Recorder> videoCapture;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public RecordingCompatibilityListener compatibilityListener;
    public volatile Recording activeRecording;
    public ProcessCameraProvider cameraProvider;
    public String videoPath;
    public boolean analysisSuppressedHighRes;
    public boolean finalizing;
    public String folderName;
    public boolean firstFrameSent;
    public volatile boolean highResBurnInSuppressed;
    public boolean pollingSize;
    public volatile boolean highResBurnInProbeActive;
    public volatile long lastPollElapsed;
    public volatile boolean highResBurnInProbeFinished;
    public boolean highResRestartStarted;
    public volatile boolean highResBurnInRestartPending;
    public volatile long segmentBytes;
    public volatile boolean sessionActive;
    public TrimmerHelper trimmer;
    public volatile long partBytes;
    public volatile long burnInProbeGeneration;
    public volatile boolean recordSizeChecking;
    public long burnInProbeStartElapsed;
    public int probeFrameCount;
    public volatile long lastStorageCheckElapsed;
    public int partRetryCount;
    public boolean orientationSnapshot;
    public Uri outputUri;
    public boolean finalizeCompleted;
    @Nullable
    public Camera camera;
    public boolean outputReady;
    public boolean released;
    public int lensFacing = 1;
    public String sportScene = "basketball";
    public long recordStartTime = 0L;
    public volatile int recordState = -1;
    public int orientation = 0;
    public int viewPortRotation = 0;
    public int targetRotation = 0;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final Object subtitleLock = new Object();
    public final List<SubtitleCue> subtitleCues = new ArrayList<>();
    public final Object bleLock = new Object();
    public final List<BleScoreboardRenderer.Entry> scoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> rosterEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> bleScoreboardEntries = new ArrayList<>();
    public Quality recordingQuality = CameraXManager.DEFAULT_QUALITY;
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public int appliedRotation = 0;
    public final AtomicBoolean storageStopRequested = new AtomicBoolean(false);
    public boolean segmentedEnabled = true;
    public int lastAudioState = Integer.MIN_VALUE;
    public final AtomicLong generationCounter = new AtomicLong(0L);
    public int previewWidth = -1;
    public int previewHeight = -1;
    public final Object probeLock = new Object();
    @NonNull
    public volatile String previewImpl = "unknown";
    public Context context;
    public IRecordListener recordListener;
    public PreviewView previewView;
    public View overlayView;
    public ExecutorService executor;

    public interface RecordingCompatibilityListener {
        default void onHighResolutionBurnInDisabled(@NonNull RecordingResolution resolution, float fps) {
        }

        void onHighResolutionAiUnsupported(@NonNull RecordingResolution resolution);
    }

    public final float computeOverlayScale(int width, int height, int frameWidth, int frameHeight, float sidePadding, int rotationDegree) {
        float availableWidth = Math.max(1f, width - 2f * sidePadding);
        float availableHeight = Math.max(1f, height - 2f * sidePadding);
        float aspect = frameHeight > 0
                ? (float) frameWidth / frameHeight
                : 1f;
        if (isPortraitRotation(normalizeDegrees(rotationDegree))) {
            // In portrait the frame width runs along the view height, so the limits swap.
            return Math.max(1f, Math.min(availableHeight, availableWidth * aspect));
        }
        // Example: view 1000x600, padding 50, frame 1920x1080: min(900, 500 * 1.78) is about
        // 888.9. The result is never below 1.
        return Math.max(1f, Math.min(availableWidth, availableHeight * aspect));
    }

    public long normalizeTimestamp(long timestampNs) {
        return timestampNs;
    }

    public final long computeMaxDurationMs() {
        long maxDurationMs = 20000L;
        try {
            RecordTimeHelper helper = RecordTimeHelper.getInstance();
            int headTime = Math.max(helper.getTimeOffsetSeconds(), helper.getTeamTimeOffset());
            int endTime = Math.max(helper.getSavedCount(), helper.getSavedAmount());
            // Offsets are in seconds, negatives count as 0, 2 s are added and the floor is 20 s.
            // Example: 30 + 15 gives 47000 ms; 5 + 10 gives 17000, raised to 20000 ms.
            maxDurationMs = Math.max(20000L, (Math.max(0, headTime) + Math.max(0, endTime)) * 1000L + 2000L);
        } catch (Throwable ignored) {
        }
        return maxDurationMs;
    }

    public synchronized boolean startRecord() {
        RecordingResolution requiredResolution = RecordingResolution.resolve(context, lensFacing);
        // A resolution mismatch comes first so it can post a rebind; startRecord then returns
        // false and the caller must try again.
        if (recordingResolution != requiredResolution) {
            Log.w("CameraXManager", "startRecord waits for recording resolution rebind. "
                    + "current=" + recordingResolution
                    + ", effective=" + requiredResolution
                    + ", multiCameraForced=" + RecordingResolution.isMultiCameraForced()
                    + ", frontCameraForced=" + RecordingResolution.isFrontCameraForced(lensFacing));
            if (!released && cameraProvider != null && !isRebindInProgress()) {
                mainHandler.post(this::rebindIfNeeded);
            }
            return false;
        }
        if (released
                || cameraProvider == null
                || camera == null
                || videoCapture == null
                || TextUtils.isEmpty(videoPath)) {
            Log.w("CameraXManager", "startRecord ignored: "
                    + "released=" + released
                    + ", hasProvider=" + (cameraProvider != null)
                    + ", hasCamera=" + (camera != null)
                    + ", hasVideoCapture=" + (videoCapture != null)
                    + ", videoPathEmpty=" + TextUtils.isEmpty(videoPath)
                    + ", state=" + recordState);
            return false;
        }
        if (isRebindInProgress() || rolling) {
            Log.w("CameraXManager", "startRecord ignored while another recording is active: "
                    + "state=" + recordState
                    + ", hasRecording=" + (activeRecording != null)
                    + ", rolling=" + rolling);
            return false;
        }
        // These must be cleared, or a low-storage stop from the last session would block
        // checkStorageSafety for this one.
        storageStopRequested.set(false);
        storageSafetyStopped = false;
        lastStorageCheckElapsed = 0L;
        prepareSession();
        updateSportScene();
        segmented = segmentedEnabled && !TextUtils.isEmpty(folderName);
        finalizing = false;
        firstFrameSent = false;
        highResRestartStarted = false;
        highResBurnInRestartPending = false;
        sessionActive = false;
        pendingRebind = false;
        // A segmented session starts its byte total from the completed parts; otherwise from 0.
        segmentBytes = segmented ? completedPartBytes : 0L;
        recordSizeChecking = false;
        outputReady = false;
        outputUri = null;
        lastOutputPath = null;
        refreshOverlayState();
        // The rotation is snapshotted here and given to both capture use cases before the output
        // is created.
        appliedRotation = targetRotation;
        videoCapture.B1(appliedRotation);
        ImageCapture imageCapture = this.imageCapture;
        if (imageCapture != null) {
            imageCapture.p1(appliedRotation);
        }
        if (segmented) {
            // Both branches pass segmented as the second argument.
            return startRecordInternal(prepareOutput(true, true), true);
        } else {
            return startRecordInternal(prepareOutput(true, false), true);
        }
    }

    public void switchCamera() {
        // Toggles between 1 and 0; clearing camera makes startRecord refuse until a rebind sets it
        // again.
        lensFacing = lensFacing == 1 ? 0 : 1;
        camera = null;
        overlayView.setVisibility(View.VISIBLE);
        rebindCamera();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public final void onRecordingStarted(long generation, @NonNull String source) {
        // Stale generations and repeat start events for the same generation are ignored.
        if (!isCurrentGeneration(generation)) return;
        if (activeGenerationStart == generation) return;

        cancelFinalizeWatchdog(0L, "new_recording_started");
        activeGenerationStart = generation;
        finalizeCompleted = false;
        trimPending = false;
        trimmerStarted = false;
        // 分段续录时沿用首段的开始时间
        if (recordStartTime <= 0L || !segmented || partIndex == 0) {
            recordStartTime = segmented && sessionStartTimeMs > 0L ? sessionStartTimeMs : pendingStartTimeMs;
            sessionStartTimeMs = recordStartTime;
            clearSubtitleCues();
        }
        RecordTimeHelper.getInstance().setPendingTime(recordStartTime);
        if (segmented) {
            rollIfNeeded(partIndex);
        }
        String outputPath = getOutputPath();
        RecordingCrashGuard.markRecordingStarted(
                context,
                folderName,
                outputPath,
                sportScene,
                recordingResolution.name());
        // State 2 is what checkStorageSafety requires before it checks free space.
        recordState = 2;
        partRetryCount = 0;
        orientationSnapshot = false;
        recordSizeChecking = false;
        lastPerfLogElapsed = 0L;
        lastPerfBytes = 0L;
        lastAudioState = Integer.MIN_VALUE;
        // Removing before posting keeps only one size poll queued.
        mainHandler.removeCallbacks(sizePollRunnable);
        mainHandler.post(sizePollRunnable);
        TrimmerHelper trimmer = this.trimmer;
        if (trimmer != null) {
            trimmer.setBaseTimestamp(recordStartTime);
        }
        Log.i("CameraXManager", "recording started: generation=" + generation
                + ", source=" + source
                + ", folder=" + folderName
                + ", part=" + partIndex
                + ", recordingQuality=" + recordingQuality
                + ", previewQuality=" + FALLBACK_QUALITY);
        postRefreshBinding("record-start-" + generation);
        schedulePartTimer(generation);
        // firstFrameSent is reset only in startRecord, so this fires once per session, not once
        // per part.
        if (!firstFrameSent) {
            firstFrameSent = true;
            mainHandler.post(() -> maybeNotifyRecordingStarted(generation));
        }
    }

    public final long computeStopTimeoutMs() {
        long recordMs = computeMaxDurationMs();
        long finalizeBaselineMs = 30000L;
        // The record length is clamped into 30000..90000 ms, then 600000 ms is added, so the
        // result is always 630000..690000 ms. Example: 47000 ms gives 647000 ms; 200000 ms gives
        // 690000 ms.
        long finalizeBudgetMs = Math.max(finalizeBaselineMs, Math.min(recordMs, 90000L));
        return finalizeBudgetMs + 600000L;
    }

    public final void retryStartRecord() {
        // Runs at most once per startRecord, since the flag is reset there; false stops a failed
        // retry from falling back again.
        if (!highResRestartStarted) {
            highResRestartStarted = true;
            fallbackRebindWithoutBurnIn();
            startRecordInternal(prepareOutput(false, segmented), false);
        }
    }

    public final float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public final float computeOverlayTextSize(int size, float baseSize, int rotationDegree, boolean large) {
        if (!isPortraitRotation(normalizeDegrees(rotationDegree))) {
            // Example: size 1080 gives 86.4 landscape large, 162 portrait large, and 118.8
            // portrait small with baseSize 14.
            return large ? clamp(size * 0.08F, 56.0F, 96.0F) : baseSize;
        }
        if (large) {
            return clamp(size * 0.15F, 112.0F, 176.0F);
        }
        // If baseSize * 3 exceeds 132, the lower bound wins, because clamp applies min last.
        return clamp(size * 0.11F, Math.max(36.0F, baseSize * 3.0F), 132.0F);
    }

    public final void evaluateBurnInProbe(long generation) {
        long elapsedMs;
        int frames;
        float fps;
        boolean disabled;
        // The decision is made under probeLock so only one caller can finish a given probe;
        // logging and side effects run after the lock is released.
        synchronized (probeLock) {
            if (!highResBurnInProbeActive
                    || highResBurnInProbeFinished
                    || highResBurnInSuppressed
                    || burnInProbeGeneration != generation
                    || !isCurrentGeneration(generation)) {
                return;
            }
            long probeStart = this.burnInProbeStartElapsed;
            if (probeStart <= 0L) {
                return;
            }
            elapsedMs = Math.max(0L, SystemClock.elapsedRealtime() - probeStart);
            // 至少采样 2.2 秒且已有帧，最长 3 秒后强制结束
            if (elapsedMs < 3000L && (elapsedMs < 2200L || this.probeFrameCount <= 0)) {
                return;
            }
            frames = this.probeFrameCount;
            // Example: 60 frames over 2400 ms gives 25.0 fps, under 26, so burn-in is disabled; 70
            // frames over 2500 ms gives 28.0 fps and it stays on.
            fps = elapsedMs <= 0L ? 0.0F : frames * 1000.0F / elapsedMs;
            highResBurnInProbeActive = false;
            highResBurnInProbeFinished = true;
            disabled = fps < 26.0F;
            if (disabled) {
                highResBurnInSuppressed = true;
            }
        }
        Log.i("CameraXManager", "Realtime burn-in fps probe finished. generation=" + generation
                + ", resolution=" + this.recordingResolution
                + ", frames=" + frames
                + ", elapsedMs=" + elapsedMs
                + ", fps=" + String.format(Locale.US, "%.1f", Float.valueOf(fps))
                + ", disabled=" + disabled);
        // Disabling persists: the resolution and lens are marked unsupported and both burn-in
        // preferences are switched off.
        if (disabled) {
            markBurnInUnsupported(context, this.recordingResolution, lensFacing);
            SharePreferenceUtils.saveBoolean(context, "sp_watermark_in_recording", false);
            SharePreferenceUtils.saveBoolean(context, "sp_srt_in_recording", false);
            onBurnInDisabled(generation, this.recordingResolution, fps);
            RecordingCompatibilityListener listener = this.compatibilityListener;
            if (listener != null) {
                RecordingResolution resolution = this.recordingResolution;
                float measuredFps = fps;
                // The resolution and fps are captured before posting, so the listener gets the
                // probed values even if the fields change first.
                mainHandler.post(() -> notifyBurnInDisabled(listener, resolution, measuredFps));
            }
        }
    }

    public final ViewPort buildViewPort() {
        View previewView = this.previewView;
        // Returns null until the preview has been laid out with a nonzero size.
        if (previewView != null && previewView.getWidth() > 0 && this.previewView.getHeight() > 0) {
            Rational rational = isPortraitMode() ? new Rational(9, 16) : new Rational(16, 9);
            return new ViewPort.Builder(rational, viewPortRotation).c(1).b(0).build();
        }
        return null;
    }

    public final synchronized boolean startRecordInternal(@NonNull Object output, boolean allowHighResAndRetry) {
        if (activeRecording != null) {
            Log.w("CameraXManager", "startRecordInternal ignored while recording is still active");
            return false;
        }

        boolean useBurnIn = !isSportSceneSupported()
                && overlayEffect != null
                && (burnInOverlayVisible || isTrimming || hasScoreboardOverlay() || hasSrtEntries() || isBurnInEnabled());
        resolveBurnInState(useBurnIn);
        // High-res capture needs burn-in, no earlier fps suppression, and a scoreboard overlay.
        boolean useHighResCapture = useBurnIn && !highResBurnInSuppressed && hasScoreboardOverlay();
        saveBurnInState(false, false);

        // A new generation is taken for every attempt, so events and timers from earlier
        // recordings fail the generation checks.
        long generation = generationCounter.incrementAndGet();
        activeGeneration = generation;
        startGuard.begin(generation);
        resetBurnInProbe(generation);
        // Reset to 0 so onRecordingStarted accepts this generation exactly once.
        activeGenerationStart = 0L;
        finalizing = false;
        partBytes = 0L;
        partStartElapsed = SystemClock.elapsedRealtime();
        // An existing pending start time is kept; only a missing one is set to now.
        if (pendingStartTimeMs <= 0L) {
            pendingStartTimeMs = System.currentTimeMillis();
        }

        try {
            PendingRecording pending;
            if (output instanceof MediaStoreOutputOptions) {
                pending = videoCapture.getOutput().prepareRecording(
                        context, (MediaStoreOutputOptions) output);
            } else {
                pending = videoCapture.getOutput().prepareRecording(
                        context, (FileOutputOptions) output);
            }

            // This call is made only when RECORD_AUDIO is granted; otherwise the pending recording
            // starts as prepared.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                pending = pending.l();
            }

            activeRecording = pending
                    .start(getProcessingExecutor(),
                            new VideoRecordEventListener(
                                    this,
                                    generation,
                                    allowHighResAndRetry,
                                    useBurnIn,
                                    useHighResCapture));
            updateRecordingFlags(generation, allowHighResAndRetry && useBurnIn);
            return true;
        } catch (Exception e) {
            cancelStartWatchdog(generation, "start_failed");
            startGuard.end(generation);
            discardPendingOutput("start_failed");
            // The active fields are cleared only if this generation is still current, so a newer
            // start is not wiped out.
            if (isCurrentGeneration(generation)) {
                activeGeneration = 0L;
                activeGenerationStart = 0L;
                activeRecording = null;
            }
            finalizing = false;
            pollingSize = false;
            lastPollElapsed = 0L;
            cancelRecordTimer("start_failed");
            Log.e("CameraXManager", "Start record failed", e);
            // At most one fallback rebind without burn-in per session, and only from a high-res,
            // burn-in start; in that case no error reaches the listener.
            if (allowHighResAndRetry && useBurnIn && !recordingResolution.isFallbackResolution() && !highResRestartStarted) {
                highResRestartStarted = true;
                fallbackRebindWithoutBurnIn();
            } else {
                clearRecordingPrefs();
                RecordingCrashGuard.reportRecordingFailure(context, "start_record_failed", e);
                RecordingCrashGuard.markRecordingStopped(context, "start_record_failed");
                recordListener.recordError(3);
            }
            return false;
        }
    }

    public final float clampWithFallback(float value, float min, float max) {
        if (max < min) {
            // Inverted bounds give their midpoint, e.g. min 10 and max 4 give 7.
            return (min + max) / 2f;
        }
        return clamp(value, min, max);
    }

    public final int getDefaultFrameRate(int qualityIndex) {
        return 0;
    }

    public final void onAudioStatsChanged(long generation, @NonNull AudioStats stats) {
        int audioState = stats.getAudioState();
        // lastAudioState is reset at each start, so the first state of every recording is logged.
        if (audioState == lastAudioState) return;
        lastAudioState = audioState;
        Throwable error = stats.getErrorCause();
        String message = "audio_state_changed generation=" + generation
                + " state=" + audioState
                + " hasAudio=" + stats.f()
                + " hasError=" + stats.g()
                + " cause=" + (error == null ? "none" : error.getClass().getSimpleName() + ":" + error.getMessage())
                + " folder=" + folderName
                + " part=" + partIndex;
        if (stats.g()) {
            Log.e("CameraXManager", message, error);
        } else {
            Log.i("CameraXManager", message);
        }
        logRecordInfo(message);
    }

    /**
     * Tries the SIZE column, then the file at the DATA path, then the descriptor size; returns 0
     * for a null or empty Uri, a missing context, or when every source fails.
     */
    public final long resolveFileSize(@Nullable Uri uri) {
        long fileSize = 0;
        if (uri == null || Uri.EMPTY.equals(uri) || context == null) {
            return fileSize;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    new String[]{MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                long cursorSize = sizeIndex < 0 ? 0 : cursor.getLong(sizeIndex);
                if (cursorSize > 0) {
                    return cursorSize;
                }

                int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = pathIndex < 0 ? null : cursor.getString(pathIndex);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        return file.length();
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor != null) {
                // The stat size may be negative when unknown, so it is floored at 0.
                return Math.max(0, descriptor.getStatSize());
            }
        } catch (Exception ignored) {
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return fileSize;
    }

    public final void schedulePartTimer(long generation) {
        // The generation is stored so a stale tick can be told apart.
        this.partTimerGeneration = generation;
        mainHandler.removeCallbacks(timeTickRunnable);
        mainHandler.removeMessages(3);
        mainHandler.postDelayed(timeTickRunnable, 1000L);
        if (segmented && !segmentCheckDisabled) {
            // The segment check runs 590000 ms into a part, only when segmented and not disabled.
            scheduleSegmentCheck(generation, 590000L, "part_started");
        }
    }

    public void clearScoreboardEntries() {
        // Lists and flags are reset together under bleLock so holders of the lock never see them
        // disagree.
        synchronized (bleLock) {
            scoreboardEntries.clear();
            rosterEntries.clear();
            bleScoreboardEntries.clear();
            hasScoreboardEntries = false;
            scoreboardIndex = 0;
            bleScoreboardVisible = false;
        }
    }

    public final int getFrameRotation(@NonNull Frame frame) {
        return normalizeDegrees(frame.getRotationDegrees());
    }

    public final void logPerformanceStatus(long generation, long partBytes) {
        long nowMs = SystemClock.elapsedRealtime();
        long elapsedMs = partStartElapsed > 0 ? Math.max(0, nowMs - partStartElapsed) : 0;
        long lastLogMs = lastPerfLogElapsed;
        // Logs at most once every 5000 ms.
        if (lastLogMs > 0 && nowMs - lastLogMs < 5000) return;
        // The first log measures from the part start; later logs measure from the previous log.
        long windowMs = lastLogMs > 0
                ? Math.max(1, nowMs - lastLogMs)
                : Math.max(1, elapsedMs);
        // A drop in bytes, such as at a new part, gives 0 rather than a negative rate.
        long deltaBytes = Math.max(0, partBytes - lastPerfBytes);
        double bitrateMbps = deltaBytes <= 0
                ? 0
                : deltaBytes * 8.0 * 1000.0 / windowMs / 1_000_000.0;
        lastPerfLogElapsed = nowMs;
        lastPerfBytes = partBytes;
        Log.i("CameraXManager", "RecordPerformance status generation=" + generation
                + ", recordingQuality=" + recordingQuality
                + ", partElapsedSec=" + String.format(Locale.US, "%.1f", elapsedMs / 1000.0)
                + ", partBytes=" + partBytes
                + ", intervalBitrateMbps=" + String.format(Locale.US, "%.2f", bitrateMbps)
                + ", analysisBound=" + (imageAnalysis != null)
                + ", analysisSuppressedHighRes=" + analysisSuppressedHighRes
                + ", highResBurnInProbeActive=" + highResBurnInProbeActive
                + ", highResBurnInSuppressed=" + highResBurnInSuppressed
                + ", previewImpl=" + previewImpl);
    }

    @NonNull
    public final Pair<Integer, Integer> resolveVideoSize(@Nullable String path, @Nullable Uri uri) {
        // The local path is tried first; the Uri is used only when that size is missing or not
        // positive.
        Pair<Integer, Integer> size = !TextUtils.isEmpty(path)
                ? VideoDurationUtil.getVideoDimensions(this.context, path)
                : null;
        // 本地路径取不到有效尺寸时改用 Uri
        if ((size == null || size.first == null || size.second == null
                || size.first.intValue() <= 0 || size.second.intValue() <= 0)
                && uri != null && !Uri.EMPTY.equals(uri)) {
            Context context = this.context;
            if (context != null) {
                size = VideoDurationUtil.getVideoDimensions(context, uri.toString());
            }
        }
        if (size == null) {
            return new Pair<>(0, 0);
        }
        // Never null; null or negative dimensions become 0.
        return new Pair<>(size.first == null ? 0 : Math.max(0, size.first.intValue()),
                size.second == null ? 0 : Math.max(0, size.second.intValue()));
    }

    public void startTrimmer() {
        if (trimmer == null) return;
        // trimmerStarted is reset in onRecordingStarted, so this runs once per recording.
        if (trimmerStarted) {
            Log.w("CameraXManager", "Ignore duplicate startTrimmer request");
            return;
        }
        trimmerStarted = true;
        RecordTimeHelper.getInstance().setTrimBaseTime(recordStartTime);
        // Trims now only once finalize has completed and the state is not 3; otherwise it waits
        // through trimPending.
        if (recordState != 3 && finalizeCompleted) {
            trimWhenReadable(System.currentTimeMillis());
        } else {
            trimPending = true;
        }
    }

    public final void clearSubtitleCues() {
        synchronized (subtitleLock) {
            subtitleCues.clear();
        }
    }

    public final float computeOverlayMargin(float size) {
        // Example: 1080 gives 21.6; 2000 is capped at 28.
        return clamp(size * 0.02F, 6.0F, 28.0F);
    }

    public final void checkStorageSafety() {
        if (released || recordState != 2 || storageStopRequested.get()) return;
        long nowMs = SystemClock.elapsedRealtime();
        // Free space is checked at most every 3000 ms.
        if (lastStorageCheckElapsed > 0L && nowMs - lastStorageCheckElapsed < 3000L) return;
        lastStorageCheckElapsed = nowMs;
        String outputPath = getOutputPath();
        if (TextUtils.isEmpty(outputPath)) return;
        long availableBytes = RecordingStoragePolicy.getAvailableBytes(new File(outputPath));
        // compareAndSet lets only one low-storage stop be posted until startRecord clears the
        // flag.
        if (RecordingStoragePolicy.isBelowSafetyThreshold(availableBytes) && storageStopRequested.compareAndSet(false, true)) {
            logRecordWarning("storage_safety_stop_requested availableBytes=" + availableBytes
                    + " thresholdBytes=1073741824 path=" + outputPath);
            mainHandler.post(() -> stopForLowStorage(availableBytes));
        }
    }

    public final long resolveFileLength(@Nullable String path, @Nullable Uri uri) {
        long legacyBytes = 0;
        if (!TextUtils.isEmpty(path)) {
            legacyBytes = new File(path).length();
        }
        // A missing local file gives length 0, so the Uri size is used instead.
        return Math.max(0, legacyBytes <= 0 ? resolveFileSize(uri) : legacyBytes);
    }
}
