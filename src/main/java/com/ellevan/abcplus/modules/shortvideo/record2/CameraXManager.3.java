package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Recording callbacks and timers carry a generation number. Methods here act only while it still
 * equals activeGeneration, so a late callback from a recording that was already stopped or
 * replaced is ignored.
 */
public class CameraXManager {
    public static final String TAG = "CameraXManager";
    public static final int DEFAULT_LENS = 1;
    public static final long LAYOUT_DEBOUNCE_MS = 180L;

    public static final long BURN_IN_INTERVAL_MS = 3000L;
    public static final long FINALIZE_TIMEOUT_MS2 = 20000L;

    public static final long FINALIZE_TIMEOUT_MS3 = 15000L;
    public static final Range<Integer> FPS_RANGE;
    public ScheduledFuture<?> autoStopFuture;
    @Nullable
    public Runnable pendingRunnable;
    public volatile boolean segmented;
    public volatile boolean rolling;
    public volatile boolean finalStop;
    public volatile boolean finalizeInProgress;
    public volatile Recording activeRecording;
    public volatile int partIndex;
    public String folderName;
    public volatile boolean sessionActive;
    public volatile long lastCaptureMs;
    public volatile long lastProgressMs;
    public boolean isFrontCamera;
    public volatile boolean isTorchOn;
    public boolean awaitingStartTime;
    public int lensFacing = DEFAULT_LENS;
    public String videoPath;
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public String sportScene = "basketball";
    public boolean aiAnalysisEnabled;
    public boolean burnInPending;
    public volatile boolean burnInEnabled;
    public boolean segmentedEnabled = true;
    public volatile boolean captureStarting;
    public long lastDurationMs;
    public int probeFrameCount;
    public boolean burnInEligible;
    public int lastAudioState = Integer.MIN_VALUE;
    public boolean pendingRebind;

    public volatile long activeGeneration;
    public volatile long activeGenerationStart;

    public volatile long lastAckedGeneration;

    /**
     * Long.MAX_VALUE means no segment deadline is set. scheduleSegmentCheck replaces it with a
     * SystemClock.elapsedRealtime() value, so compare it only against that clock.
     */
    public volatile long deadlineMs = Long.MAX_VALUE;

    public long elapsedBase = 0;

    public TrimmerHelper trimmer;

    public long lastPartDuration;
    public long accumulatedDurationMs;
    public long completedPartBytes;
    public long recordStartMs;

    public volatile long lastPollElapsed;
    public volatile long currentRecordedBytes;
    public volatile long probeGeneration;

    public int previewWidth = -1;
    public PreviewView previewView;

    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();

    public String currentOutputPath;
    public String lastOutputPath;
    public String activeSessionName;
    public Uri outputUri;
    public Uri outputUriCache;

    public boolean isPreviewReady;
    public boolean bleScoreboardOpen;
    public boolean basketballShotChartOpen;
    public boolean bleDevicePanelOpen;
    public boolean isStoppingRecording;
    public boolean finalizeCompleted;
    public boolean released;
    public volatile boolean highResBurnInRestartPending;
    public volatile boolean burnInProbeDone;
    public volatile int recordState = -1;
    public int scoreboardIndex;

    public BleScorePulseBurnInRenderer pulseRenderer;
    public BleDevicePanelBurnInRenderer devicePanelRenderer;
    public BasketballShotChartRenderer shotChartRenderer;

    public VideoCapture<Recorder> videoCapture;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public ProcessCameraProvider cameraProvider;
    public ScheduledExecutorService scheduler;
    public ExecutorService cameraExecutor;

    public Context appContext;

    public final Object subtitleLock = new Object();
    public final List<SubtitleCue> subtitleCues = new ArrayList<>();
    public final Object bleLock = new Object();
    public final List<BleScoreboardRenderer.Entry> scoreboardEntries = new ArrayList<>();
    public final Object overlayLock = new Object();
    public final Object probeLock = new Object();
    public final Object segmentLock = new Object();
    public final ArrayList<RecordVideoInfo> recordInfos = new ArrayList<>();
    public IRecordListener recordListener;
    public int orientation = 0;
    public boolean isPollingSize;

    /**
     * Ignored after release, for a stale generation, or once the start guard no longer waits for
     * this generation. A restart is allowed only when the caller permits it and the resolution is
     * not above FHD.
     */
    public final void onStartTimeout(long generation, boolean allowRestart) {
        if (released || !isCurrentGeneration(generation) || !startGuard.isAwaitingStart(generation)) {
            return;
        }
        Recording recording = activeRecording;
        logRecordWarning("start_timeout generation=" + generation
                + " folder=" + folderName
                + " part=" + partIndex
                + " hasRecording=" + (recording != null));
        RecordingCrashGuard.recordFailure(appContext, "start_event_timeout", null);
        recordState = 3;
        boolean restart = allowRestart && !recordingResolution.isAboveFhd();
        pendingRebind = restart;
        // isPollingSize is always the opposite of restart at this point.
        isPollingSize = !restart;
        if (recording != null) {
            // pendingRebind and isPollingSize stay set for the stop path to act on.
            requestStop(recording, generation, RecordingFinalizeGuard.StopIntent.RESTART, "start_event_timeout");
            return;
        }
        // With no recording there is nothing to stop, so the flags set above are undone, the
        // generation is dropped and the failure is reported on the deferred path.
        pendingRebind = false;
        isPollingSize = false;
        activeGeneration = 0L;
        startGuard.end(generation);
        runDeferred("start_event_timeout_no_recording", this::failRecording);
    }

    /**
     * A negative part index is stored as 0.
     */
    public final void saveSegmentSession(int nextPartIndex) {
        SegmentedRecordSessionStore.saveSession(
                appContext,
                folderName,
                elapsedBase,
                Math.max(0, nextPartIndex),
                getTotalBytesWritten(),
                sportScene
        );
    }

    /**
     * begin is a System.currentTimeMillis() value from the first attempt. Trimming starts once the
     * video is readable, or anyway after 8000 ms. Until then it re-checks every 180 ms and passes
     * the same begin, so the limit counts from the first attempt and not from each retry.
     */
    public final void trimWhenReadable(long begin) {
        if (trimmer == null) return;

        if (isVideoReadable()) {
            startTrimming();
            return;
        }

        if (System.currentTimeMillis() - begin >= 8000L) {
            Log.w(TAG, "Video is not fully readable before trimming, start anyway: " + videoPath);
            startTrimming();
            return;
        }

        mainHandler.postDelayed(() -> scheduleRealtimeProbe(begin), 180L);
    }

    public final void drawShotChart(@NonNull Canvas canvas, int width, int height) {
        // Only landscape frames (width greater than height) with the basketball AI flag on get a
        // shot chart.
        if (!RecordFeatureFlags.isBasketballAiEnabled(appContext) || width <= 0 || height <= 0 || width <= height) {
            return;
        }
        synchronized (overlayLock) {
            if (!isFrontCamera && !isPreviewReady && bleScoreboardOpen && shotChartRenderer != null) {
                RectF headerRect = shotChartRenderer.computeHeaderRect(width, height);
                shotChartRenderer.drawShotChart(canvas, headerRect);
            }
        }
    }

    /**
     * More than 1024 bytes of finished parts or any recorded duration counts as data. The folder
     * listing runs last and only when both counters are empty, because of short-circuit
     * evaluation.
     */
    public final boolean hasSegmentedData() {
        return completedPartBytes > 1024L
                || accumulatedDurationMs > 0L
                || (!TextUtils.isEmpty(folderName)
                && !SegmentedRecordUtil.listSegments(appContext, folderName).isEmpty());
    }

    public void saveNextSegmentPart() {
        // Nothing is saved without a folder or a session start (elapsedBase > 0). partIndex + 1 is
        // stored so a restored session continues after the current part.
        if (!segmentedEnabled || TextUtils.isEmpty(folderName) || elapsedBase <= 0L) {
            return;
        }
        saveSegmentSession(partIndex + 1);
    }

    /**
     * The path falls back to videoPath and the URI falls back to outputUri. A non-file path is
     * looked up in the media store, and a URI found there replaces the one passed in. The
     * retriever is released in finally, even on the early return.
     */
    public final void saveVideoCover(@Nullable String outputPath, @Nullable Uri outputUriRef) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String path = TextUtils.isEmpty(outputPath) ? videoPath : outputPath;
        Uri localUri = outputUriRef != null ? outputUriRef : outputUri;
        try {
            if (!AbCameraMediaRepository.isFilePath(path)) {
                Uri discoveredUri = AbCameraMediaRepository.findMediaUri(appContext, path);
                if (discoveredUri != null) {
                    localUri = discoveredUri;
                }
            }
            if (AbCameraMediaRepository.isFilePath(path)) {
                mediaMetadataRetriever.setDataSource(path);
            } else if (localUri != null && !Uri.EMPTY.equals(localUri)) {
                mediaMetadataRetriever.setDataSource(appContext, localUri);
            } else {
                Log.w(TAG, "No readable video source for cover: " + path);
                return;
            }

            // OPTION_CLOSEST returns the frame nearest to time 0 rather than the nearest sync
            // frame.
            Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frameAtTime != null) {
                // With a folder the cover is saved as "<folderName>.jpeg" inside that folder.
                // Without one it is saved under activeSessionName.
                if (!TextUtils.isEmpty(folderName)) {
                    AbCameraMediaRepository.saveCoverBitmap(
                            appContext,
                            frameAtTime,
                            folderName,
                            folderName + ".jpeg"
                    );
                } else {
                    RecordCommonUtil.saveVideoCover3(frameAtTime, activeSessionName);
                }
                Log.i(TAG, "Video cover generated after record result: folder=" + folderName
                        + ", path=" + path + ", uri=" + localUri);
                return;
            }
            Log.w(TAG, "No frame available for video cover: path=" + path + ", uri=" + localUri);
        } catch (Exception e) {
            Log.e(TAG, "Save cover failed", e);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds NV21 output: the full Y plane, then V and U bytes interleaved at half width and half
     * height. For 640x480 that is 307200 Y bytes plus 153600 chroma bytes, 460800 in all. Returns
     * null when fewer than three planes are present.
     */
    @Nullable
    public final byte[] yuv420ToNv21(@NonNull ImageProxy imageProxy) {
        ImageProxy.PlaneProxy[] planes = imageProxy.getPlanes();
        if (planes == null || planes.length < 3) {
            return null;
        }
        int width = imageProxy.getWidth();
        int height = imageProxy.getHeight();
        int ySize = width * height;
        // Each 2x2 pixel block has one V and one U byte, so chroma takes half of ySize.
        int uvSize = ySize / 4 * 2;
        byte[] nv21 = new byte[ySize + uvSize];
        int offset = 0;

        // The returned offset is where the chroma bytes start.
        offset = copyPlaneRows(planes[0].getBuffer(), width, height,
                planes[0].getRowStride(), planes[0].getPixelStride(), nv21, offset, 1);

        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int uvWidth = width / 2;
        int uvHeight = height / 2;
        int uRowStride = planes[1].getRowStride();
        int vRowStride = planes[2].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vPixelStride = planes[2].getPixelStride();
        for (int row = 0; row < uvHeight; row++) {
            int uRow = row * uRowStride;
            int vRow = row * vRowStride;
            // Row and byte positions are clamped to the last byte of each buffer. A plane whose
            // final row is shorter than its row stride then repeats its last byte instead of
            // reading past the limit.
            uRow = Math.min(uRow, Math.max(0, uBuffer.limit() - 1));
            vRow = Math.min(vRow, Math.max(0, vBuffer.limit() - 1));
            for (int col = 0; col < uvWidth; col++) {
                int uIndex = Math.min(uRow + col * uPixelStride, Math.max(0, uBuffer.limit() - 1));
                int vIndex = Math.min(vRow + col * vPixelStride, Math.max(0, vBuffer.limit() - 1));
                // NV21 stores V before U.
                nv21[offset++] = vBuffer.get(vIndex);
                nv21[offset++] = uBuffer.get(uIndex);
            }
        }
        return nv21;
    }


    public final void drawOverlayBurnIn(@NonNull Canvas canvas, int width, int height, @Nullable RectF blockedRect) {
        if (width <= 0 || height <= 0) {
            return;
        }
        synchronized (overlayLock) {
            if (!isFrontCamera && basketballShotChartOpen && shotChartRenderer != null) {
                boolean chartH = bleScoreboardOpen && !isPreviewReady;
                RectF avoidRect = null;
                if (blockedRect != null) {
                    if (chartH) {
                        avoidRect = shotChartRenderer.computeStatsRect(width, height);
                    } else {
                        avoidRect = shotChartRenderer.computeLabelRect(width, height);
                    }
                }
                if (avoidRect == null || avoidRect.width() <= 0 || avoidRect.height() <= 0) {
                    shotChartRenderer.drawSummaryIn(canvas, width, height, blockedRect);
                } else {
                    shotChartRenderer.drawSummaryAnchored(canvas, width, height, avoidRect, true);
                }
            }
        }
    }

    /**
     * 256 is ImageFormat.JPEG; that plane already holds compressed data and is only decoded. Other
     * formats go through NV21 and JPEG at quality 88. The result is rotated by the normalized
     * rotation. Returns null when conversion, compression or decoding fails.
     */
    public final Bitmap imageToBitmap(@NonNull ImageProxy imageProxy) {
        int rotationDegrees = this.normalizeDegrees(imageProxy.getImageInfo().getRotationDegrees());
        if (imageProxy.getFormat() == 256 && imageProxy.getPlanes().length > 0) {
            ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return rotateBitmap(bitmap, rotationDegrees);
        }
        byte[] nv21 = yuv420ToNv21(imageProxy);
        if (nv21 == null || nv21.length == 0) {
            return null;
        }
        // 17 is ImageFormat.NV21, which matches the layout yuv420ToNv21 builds.
        YuvImage yuvImage = new YuvImage(nv21, 17, imageProxy.getWidth(), imageProxy.getHeight(), null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Only the crop rect is encoded, so the bitmap size follows the crop rect, not the full
        // image size.
        if (!yuvImage.compressToJpeg(imageProxy.getCropRect(), 88, stream)) {
            return null;
        }
        byte[] jpegData = stream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        if (bitmap == null) {
            return null;
        }
        return this.rotateBitmap(bitmap, rotationDegrees);
    }

    /**
     * Runs only for the current generation, above FHD, while no restart is pending and no session
     * is active. It also needs a live recording with recordState 2.
     */
    public final void restartHighResLowFps(long generation, RecordingResolution resolution, float fps) {
        if (released || highResBurnInRestartPending || sessionActive || !isCurrentGeneration(generation) || !resolution.isAboveFhd()) {
            return;
        }
        Recording recording = activeRecording;
        if (recording == null || recordState != 2) {
            Log.w(TAG, "Skip high-res low-fps restart because recording is not active. generation=" + generation
                    + ", state=" + recordState + ", hasRecording=" + (recording != null));
            return;
        }
        // A segmented session that already has a finished part or recorded time is never restarted
        // this way.
        if (segmented && (partIndex > 0 || accumulatedDurationMs > 0L)) {
            Log.w(TAG, "Skip high-res low-fps restart because segmented session already has completed parts. generation="
                    + generation
                    + ", part=" + partIndex
                    + ", completedMs=" + accumulatedDurationMs);
            return;
        }
        // These flags are set before requestStop, so a repeated low-fps report for the same
        // generation returns at the first check.
        highResBurnInRestartPending = true;
        sessionActive = true;
        recordState = 3;
        rolling = false;
        finalStop = false;
        cancelSessionTimer("high_res_low_fps_restart");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("high_res_low_fps_restart");
        long oldSessionStart = elapsedBase;
        // elapsedBase of 0 means no session time was registered, so there is nothing to remove.
        if (oldSessionStart > 0L) {
            RecordTimeHelper.getInstance().removeSessionTime(oldSessionStart);
            RecordTimeHelper.getInstance().cancelSessionTime(oldSessionStart);
        }
        Log.w(TAG, "Restart high-resolution recording without OverlayEffect. generation=" + generation
                + ", resolution=" + resolution
                + ", measuredFps=" + String.format(Locale.US, "%.1f", fps)
                + ", oldSessionStart=" + oldSessionStart
                + ", segmented=" + segmented);
        requestStop(recording, generation, RecordingFinalizeGuard.StopIntent.RESTART, "high_res_low_fps_restart");
    }

    /**
     * Settings go to the folder directory when folderName is set and to the parent of videoPath
     * when that is set. Both writes can happen in one call.
     */
    public final void updateSportScene() {
        int style = SharePreferenceUtils.getInterger(appContext, "sp_ble_scoreboard_style");
        String title = RecordTimeHelper.getScoreboardTitle(appContext);
        String home = RecordTimeHelper.getHomeTeamName(appContext);
        String away = RecordTimeHelper.getAwayTeamName(appContext);
        if (!TextUtils.isEmpty(folderName)) {
            SportSceneUtil.saveResolution(appContext, folderName, recordingResolution.name());
            SportSceneUtil.saveScoreboardSettings(
                    AbCameraMediaRepository.getFolderDir(folderName),
                    sportScene,
                    recordingResolution.name(),
                    style,
                    title,
                    home,
                    away,
                    RecordTimeHelper.getScoreboardOptions(appContext)
            );
            SportSceneUtil.saveSceneOptions(appContext, folderName, RecordTimeHelper.getSceneOptions(appContext));
        }
        if (!TextUtils.isEmpty(videoPath)) {
            SportSceneUtil.saveScoreboardSettings(
                    new File(videoPath).getParentFile(),
                    sportScene,
                    recordingResolution.name(),
                    style,
                    title,
                    home,
                    away,
                    RecordTimeHelper.getScoreboardOptions(appContext)
            );
        }
    }

    public final void schedulePreviewRestart(boolean shouldRestart) {
        // Only restarts the preview when no recording is active and recordState is not 3. The
        // restart runs later on the main handler.
        if (shouldRestart && cameraProvider != null && activeRecording == null && recordState != 3) {
            mainHandler.post(this::restartPreview);
        }
    }

    @Nullable
    public final RectF drawDevicePanel(@NonNull Canvas canvas,
                                       int width,
                                       int height,
                                       @NonNull List<BleScoreboardRenderer.Entry> deviceEntries) {
        if (devicePanelRenderer == null) {
            devicePanelRenderer = new BleDevicePanelBurnInRenderer(appContext);
        }
        return devicePanelRenderer.drawEntries(canvas, width, height, deviceEntries);
    }

    /**
     * Without a stored session, a new one starts now, its folder is named after that start time
     * and the part index is 0. The recorded duration takes the larger of the stored and measured
     * values, so neither source lowers it.
     */
    public void restoreSession() {
        SegmentedRecordSessionStore.Session session = SegmentedRecordSessionStore.loadSession(this.appContext);
        long sessionStartMs = session == null ? System.currentTimeMillis() : session.sessionStartMs;
        String recoveredFolder = session == null ? String.valueOf(sessionStartMs) : session.folderName;
        String[] result = RecordCommonUtil.parseStringArray(recoveredFolder);
        // parseStringArray must yield at least two entries: the video path, then the session name.
        this.videoPath = result[0];
        this.activeSessionName = result[1];
        this.folderName = recoveredFolder;
        this.lastPartDuration = sessionStartMs;
        this.partIndex = session == null ? 0 : SegmentedRecordUtil.nextPartIndex(this.appContext, recoveredFolder, session.nextPartIndex);
        this.finalizeCompleted = false;
        this.awaitingStartTime = false;
        this.isStoppingRecording = false;
        this.outputUri = null;
        this.currentRecordedBytes = 0L;
        this.completedPartBytes = getSegmentsTotalSize(recoveredFolder);
        this.accumulatedDurationMs = Math.max(session == null ? 0L : session.recordedDurationMs,
                getSegmentDuration(recoveredFolder));
        this.elapsedBase = sessionStartMs;
        if (session != null && !TextUtils.isEmpty(session.sportScene)) {
            this.sportScene = SportSceneUtil.normalizeSportScene(session.sportScene);
        }
        updateSportScene();
        SPUtils.put(this.appContext, "current_record_time", sessionStartMs);
        this.trimmer = new TrimmerHelper(this.appContext, this.videoPath, sessionStartMs, this.recordListener);
    }

    /**
     * Probe state is reset under probeLock. A cached low-fps result for this resolution and lens
     * marks the probe done and keeps burn-in off. Otherwise burn-in is eligible only above FHD and
     * outside power saving. burnInProbeDone and burnInEligible are never both true, and both are
     * false when burn-in was not requested.
     */
    public final void resolveBurnInState(boolean burnInRequestedEnabled) {
        synchronized (probeLock) {
            captureStarting = false;
            burnInEnabled = false;
            probeGeneration = 0L;
            lastDurationMs = 0L;
            probeFrameCount = 0;
            boolean high = recordingResolution.isAboveFhd();
            boolean burnInKnownLowFps = high && isBurnInLowFpsFlagged(appContext, recordingResolution, lensFacing);
            burnInProbeDone = burnInRequestedEnabled && burnInKnownLowFps;
            burnInEligible = burnInRequestedEnabled
                    && high
                    && !burnInKnownLowFps
                    && !RecordFeatureFlags.isPowerSavingModeEnabled(appContext);
            if (burnInProbeDone) {
                Log.w(TAG, "Realtime burn-in suppressed by cached low-fps result. resolution=" +
                        recordingResolution + ", lens=" + lensFacing);
            } else if (burnInEligible) {
                Log.i(TAG, "Realtime burn-in fps probe prepared. resolution=" +
                        recordingResolution + ", lens=" + lensFacing);
            }
        }
    }

    public final void saveSubtitleFile(@NonNull String path) {
        Context context = appContext == null ? null : appContext.getApplicationContext();
        // The path is read once here, so a later change to the field does not affect the
        // background write.
        String videoPath = this.videoPath;
        if (context == null || TextUtils.isEmpty(videoPath)) { return; }
        TaskExecutor.execute(() -> writeSubtitleFile(videoPath, context, path));
    }

    /**
     * Cues are kept only while "sp_srt_open" is on. A negative duration becomes 0, so endMs is
     * never before startMs.
     */
    public void addSubtitleCue(String content, int durationMs) {
        if (!SharePreferenceUtils.getBoolean(appContext, "sp_srt_open", false)) {
            return;
        }
        long startTimeMs = getElapsedMs();
        synchronized (subtitleLock) {
            subtitleCues.add(new SubtitleCue(
                    content,
                    startTimeMs,
                    startTimeMs + Math.max(0, durationMs)));
        }
    }

    public final void drawPulseOverlay(@NonNull Canvas canvas,
                                       int width,
                                       int height,
                                       @NonNull RectF scoreboardRect,
                                       @NonNull List<BleScoreboardRenderer.Entry> entries) {
        if (pulseRenderer == null) {
            pulseRenderer = new BleScorePulseBurnInRenderer();
        }
        pulseRenderer.drawEntries(canvas, width, height, scoreboardRect, entries);
    }

    /**
     * 0 means no generation. It never matches, even after activeGeneration has been cleared to 0.
     */
    public final boolean isCurrentGeneration(long generation) {
        return generation > 0L && activeGeneration == generation;
    }

    public final void finalizeRecordingAsync(Recording expectedRecording, long generation, String reason) {
        stopRecordingSafely(expectedRecording, generation, reason);
    }

    /**
     * The folder name defaults to the session start time as a string. partIndex moves to the next
     * index the segments on disk allow. accumulatedDurationMs never goes negative and never drops
     * below the duration of the segments on disk.
     */
    public final void prepareSession() {
        isTorchOn = false;
        cancelSessionTimer("prepare_session");
        rolling = false;
        finalStop = false;
        finalizeInProgress = false;
        if (lastPartDuration <= 0L) {
            lastPartDuration = System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(folderName)) {
            folderName = String.valueOf(lastPartDuration);
        }
        partIndex = SegmentedRecordUtil.nextPartIndex(appContext, folderName, partIndex);
        completedPartBytes = getSegmentsTotalSize(folderName);
        accumulatedDurationMs = Math.max(Math.max(0L, accumulatedDurationMs), getSegmentDuration(folderName));
        // Segment infos are collected before taking segmentLock, so the lock covers only the swap
        // of the list.
        ArrayList<RecordVideoInfo> existingSegments = collectSegmentInfos();
        synchronized (segmentLock) {
            recordInfos.clear();
            recordInfos.addAll(existingSegments);
        }
        lastCaptureMs = 0L;
        lastProgressMs = 0L;
        currentOutputPath = null;
        outputUriCache = null;
    }

    public final void bindPreviewProvider(@NonNull ProcessCameraProvider cameraProvider) {
        if (previewView == null) {
            return;
        }
        previewView.post(() -> this.bindPreview(cameraProvider));
    }

    public final void addImageAnalysisUseCase(@NonNull UseCaseGroup.Builder builder) {
        if (imageAnalysis != null) {
            builder.addUseCase(imageAnalysis);
        }
    }

    /**
     * Returns null and draws nothing for an empty entry list.
     */
    @Nullable
    public final RectF drawScoreboard(@NonNull Canvas canvas,
                                      int width,
                                      int height,
                                      @NonNull List<BleScoreboardRenderer.Entry> boardEntries,
                                      int currentRotation) {
        if (boardEntries.isEmpty()) {
            return null;
        }
        BleScoreboardRenderer.setCustomTitle(RecordTimeHelper.getScoreboardTitle(appContext));
        float topMargin = BleScoreboardRenderer.computeTopMargin(height,
                isPortraitRotation(normalizeDegrees(currentRotation)));
        // The DUEL style in a portrait frame is shifted by 150 px.
        float duelOffset = BleScoreboardRenderer.getActiveStyle() == BleScoreboardRenderer.Style.DUEL
                && width < height
                ? 150F : 0F;
        RectF scoreboardRect = BleScoreboardRenderer.drawScoreboardByStyle(
                canvas,
                width,
                height,
                boardEntries,
                formatDuration(getElapsedMs()),
                topMargin,
                computeFocusRect(width, height, currentRotation),
                duelOffset
        );
        int currentIndex;
        // scoreboardIndex is read under bleLock, the lock that guards the scoreboard data.
        synchronized (bleLock) {
            currentIndex = scoreboardIndex;
        }
        BleScoreboardRenderer.drawRoundBadge(canvas, scoreboardRect, currentIndex);
        return scoreboardRect;
    }

    public final boolean isBurnInEnabled() {
        // Always false while the sport scene is supported. Otherwise it follows
        // bleDevicePanelOpen.
        if (isSportSceneSupported()) {
            return false;
        }
        synchronized (overlayLock) {
            return bleDevicePanelOpen;
        }
    }

    public final void recordPartTransition(String reason, int nextPartIndex) {
        // The index passed on is one higher than given: 2 becomes 3.
        retryFreshRecording(reason, nextPartIndex + 1);
    }

    /**
     * Ignored after release, for a stale generation, or when the finalize guard no longer tracks
     * it. When the URI cache is empty, the URI is looked up from the output path.
     */
    public final void recoverFromFinalizeTimeout(long generation) {
        if (released || !finalizeGuard.isTracking(generation) || !isCurrentGeneration(generation)) {
            return;
        }
        // Captured before the reset below, so the deferred notification names this recording's
        // folder and path.
        String recoveryFolderName = folderName;
        String recoveryPath = getOutputPath();
        RecordingFinalizeGuard.StopIntent stopIntent = finalizeGuard.getStopIntent(generation);
        boolean startedByEvent = startGuard.isStarted(generation);
        Uri recoveryUri = outputUriCache;
        if ((recoveryUri == null || Uri.EMPTY.equals(recoveryUri)) && !TextUtils.isEmpty(recoveryPath)) {
            recoveryUri = AbCameraMediaRepository.getUriForPath(appContext, recoveryPath);
        }
        outputUriCache = recoveryUri;
        outputUri = recoveryUri;
        lastOutputPath = recoveryPath;
        cancelStartWatchdog(generation, "preserve_for_recovery");
        cancelFinalizeWatchdog(generation, "preserve_for_recovery");
        activeGeneration = 0L;
        activeGenerationStart = 0L;
        startGuard.end(generation);
        lastPollElapsed = 0L;
        activeRecording = null;
        recordState = 1;
        rolling = false;
        finalStop = false;
        finalizeInProgress = false;
        segmented = false;
        SegmentedRecordSessionStore.clear2(appContext);
        RecordingCrashGuard.markRecordingStopped(appContext, "finalize_timeout_recovery_pending");
        RecordTimeHelper.getInstance().endSessionTime(elapsedBase);
        postPendingRunnable();

        // A RESTART stop whose start was never confirmed has its output deleted and is reported as
        // a failed start instead of asking for recovery.
        if (stopIntent == RecordingFinalizeGuard.StopIntent.RESTART && !startedByEvent) {
            pendingRebind = false;
            isPollingSize = false;
            deleteRecordingOutput(recoveryUri, recoveryPath, "unconfirmed_start_timeout");
            runDeferred("unconfirmed_start_timeout", this::failRecordingStart);
            return;
        }
        runDeferred("finalize_timeout_preserved",
                () -> notifyRecoveryRequired(recoveryFolderName, recoveryPath));
    }

    /**
     * synchronized so that cancelling and replacing autoStopFuture happen as one step. The delay
     * is at least 250 ms. The previous check is cancelled without interrupting it if it is already
     * running.
     */
    public final synchronized void scheduleSegmentCheck(long expectedGeneration,
                                                        long delayMs,
                                                        @NonNull String reason) {
        if (released || !isCurrentGeneration(expectedGeneration) || !segmented || finalStop) {
            return;
        }
        long safeDelayMs = Math.max(250L, delayMs);
        if (autoStopFuture != null) {
            autoStopFuture.cancel(false);
            autoStopFuture = null;
        }
        deadlineMs = SystemClock.elapsedRealtime() + safeDelayMs;
        lastAckedGeneration = expectedGeneration;
        try {
            ScheduledExecutorService scheduledExecutorService = getScheduler();
            autoStopFuture = scheduledExecutorService.schedule(
                    () -> onSegmentCheck(expectedGeneration),
                    safeDelayMs,
                    TimeUnit.MILLISECONDS
            );
            logRecordInfo("scheduled reason=" + reason
                    + " folder=" + folderName
                    + " part=" + partIndex
                    + " generation=" + expectedGeneration
                    + " delayMs=" + safeDelayMs);
        } catch (Throwable e) {
            logRecordWarning("schedule_failed reason=" + reason
                    + " folder=" + folderName
                    + " part=" + partIndex
                    + " generation=" + expectedGeneration
                    + " delayMs=" + safeDelayMs
                    + " error=" + e.getClass().getSimpleName());
        }
    }

    /**
     * One subtitle line. startMs and endMs use the timeline of getElapsedMs(), in milliseconds.
     */
    public static final class SubtitleCue {
        public final String text;
        public final long startMs;
        public final long endMs;

        public SubtitleCue(String text, long startMs, long endMs) {
            this.text = text;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }
}
