package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraState;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.effects.OverlayEffect;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.MediaStoreOutputOptions;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class CameraXManager {
    private static final String TAG = "CameraXManager";
    public static final long PART_DURATION_MS = 90 * 1000L;

    public PreviewFrameListener previewFrameListener;
    public volatile boolean segmented;
    public volatile boolean stopRequested;
    public volatile boolean rolling;
    public volatile boolean isTorchOn;
    public boolean burnInOverlayVisible;
    public boolean isTrimming;
    public volatile boolean finalStop;
    public volatile boolean finalizeInProgress;
    public volatile int partIndex;
    public volatile long lastCaptureMs;
    public volatile long lastProgressMs;
    public volatile long activeGeneration;
    public String recordTag;
    public VideoCapture<Recorder> videoCapture;
    public ImageCapture imageCapture;
    public Preview preview;
    public RecordingCompatibilityListener compatibilityListener;
    public boolean analysisEnabled;
    public volatile Recording activeRecording;
    public boolean burnInPending;
    public String folderName;
    public volatile boolean startPending;
    public volatile boolean restartPending;
    public volatile boolean recoveryPending;
    public volatile boolean releasePending;
    public volatile long partBytes;
    public int retryCount;
    public boolean probeActive;
    public int rebindAttempts;
    @Nullable
    public RecordingResolution pendingResolution;
    @Nullable
    public Runnable pendingRunnable;
    @Nullable
    public Camera camera;
    public ScheduledExecutorService scheduler;
    public boolean timerStarted;
    public boolean released;
    public int lensFacing = 1;
    public long elapsedBase = 0L;
    // 3: stop requested, waiting for finalize
    public volatile int recordState = -1;
    public int orientation = 0;
    public int lastSensorRotation = 0;
    public int captureMode = 0;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    public final Object recordingLock = new Object();
    /**
     * Long.MAX_VALUE means no status deadline is set.
     */
    public volatile long deadlineMs = Long.MAX_VALUE;
    public int lastDisplayRotation = Integer.MIN_VALUE;
    public int previewWidth = -1;
    public int previewHeight = -1;
    public final Object sessionLock = new Object();
    @NonNull
    public volatile String cameraStatus = "unknown";
    public boolean audioEnabled = true;
    public Context appContext;
    public IRecordListener recordListener;
    public PreviewView previewView;
    public ExecutorService analysisExecutor;
    public HandlerThread overlayThread;
    public Handler overlayHandler;

    public interface PhotoCaptureCallback {
        void onPhotoCaptured(@Nullable Bitmap bitmap);

        void onPhotoCaptureError(@NonNull Exception exception);
    }

    public interface PreviewFrameListener {
        void onPreviewFrame(@NonNull ImageProxy imageProxy);
    }

    public interface RecordingCompatibilityListener {
        void onHighResolutionAiUnsupported(@NonNull RecordingResolution resolution);

        default void onHighResolutionBurnInDisabled(@NonNull RecordingResolution resolution, float textScale) {
        }
    }

    /**
     * When segmented, the FINAL intent is merged first so that a finalize already running ends the
     * session rather than opening another part.
     */
    public synchronized void requestUserStop() {
        stopRequested = true;
        if (segmented) {
            finalStop = true;
            finalizeInProgress = false;
            finalizeGuard.mergeStopIntent(RecordingFinalizeGuard.StopIntent.FINAL);
        }
        Log.i(TAG, "user stop requested: generation=" + activeGeneration + ", state=" + recordState + ", rolling=" + rolling);
        Recording recording = activeRecording;
        // There is no live recording while isTorchOn is set, so the session is finalized directly.
        // The folder is read now so the posted task uses this session's folder even if folderName
        // changes first.
        if (recording == null && isTorchOn) {
            isTorchOn = false;
            String folder = folderName;
            mainHandler.post(() -> onSessionFinalized(folder));
            return;
        }
        // A stop is already pending. Only the intent is upgraded and no second stop is issued.
        if (recordState == 3) {
            if (segmented) {
                finalStop = true;
                finalizeInProgress = false;
                finalizeGuard.mergeStopIntent(RecordingFinalizeGuard.StopIntent.FINAL);
            }
            return;
        }
        if (recording == null) {
            return;
        }
        recordState = 3;
        finalStop = segmented;
        rolling = false;
        cancelSessionTimer("user_stop");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("user_stop");
        // elapsedBase is captured before posting, so the tick reports the time at the stop.
        long current = elapsedBase;
        TaskExecutor.execute(() -> notifyRecordTimeTick(current));
        requestStop(recording, activeGeneration, RecordingFinalizeGuard.StopIntent.FINAL, "user_stop");
        if (!segmented) {
            saveSubtitleFile("stopRecord");
        }
    }

    /**
     * pendingRunnable is taken and cleared under the lock, so each queued action is posted at most
     * once. The post happens outside the lock.
     */
    public final void postPendingRunnable() {
        Runnable runnable;
        synchronized (this) {
            runnable = pendingRunnable;
            pendingRunnable = null;
        }
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    /**
     * Portrait, width 1080: large gives 86.4 (range 40 to 88). Otherwise 54, with a floor of 1.8 ×
     * min (at least 24) and a cap of 72. Landscape large gives 54 (range 28 to 64); landscape
     * small returns min unchanged.
     */
    public final float computeAdaptiveSize(int width, float min, int orientation, boolean large) {
        if (!isPortraitRotation(normalizeDegrees(orientation))) {
            return large ? clamp(width * 0.05F, 28F, 64F) : min;
        }
        return large ? clamp(width * 0.08F, 40F, 88F) : clamp(width * 0.05F, Math.max(24F, min * 1.8F), 72F);
    }

    public final void reportRecordError(int errorCode) {
        IRecordListener listener = recordListener;
        if (listener != null) {
            listener.recordError(errorCode);
        }
    }

    /**
     * Acts only for the current generation of a segmented session, and not after a final stop or
     * while a roll is under way. lastProgressMs is on the elapsedRealtime clock, so compare it
     * only with SystemClock.elapsedRealtime.
     */
    public final void checkStatusWatchdog(long generation) {
        if (!isCurrentGeneration(generation) || !segmented || finalStop || rolling) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long progressMs = lastProgressMs;
        // With no progress reported yet there is nothing to measure from, so the watchdog waits.
        if (progressMs <= 0L) {
            return;
        }
        long diffMs = Math.max(0L, now - progressMs);
        // 2147483648 bytes is 2^31 (2 GiB). Reaching it rolls the part regardless of elapsed time.
        boolean hardLimit = partBytes >= 2147483648L;
        // 590000 ms is 10 s short of the 600000 ms part length used by checkSegmentRollover, so
        // the watchdog stays quiet until a part is nearly due.
        if (!hardLimit && diffMs < 590000L) {
            return;
        }
        boolean deadlineReached = hardLimit || diffMs >= computeStopTimeoutMs();
        // Before the stop timeout, the roll happens only once deadlineMs has passed. With the
        // default Long.MAX_VALUE it never does.
        if (!deadlineReached && now < deadlineMs) {
            return;
        }
        checkSegmentRollover(generation, deadlineReached ? "hard_watchdog" : "status_watchdog");
    }

    /**
     * Re-entered by posted retries. A release, or a folder change since scheduling, makes the
     * retry stale.
     */
    public final void retryFreshRecording(@NonNull String expectedFolder, int attempt) {
        if (released || !TextUtils.equals(expectedFolder, folderName)) {
            return;
        }
        if (isRecordingActive()) {
            Log.i(TAG, "Fresh recording after high-res probe is active. folder=" + expectedFolder + ", attempt=" + attempt);
            return;
        }
        Camera currentCamera = camera;
        CameraState cameraState = currentCamera == null ? null : (CameraState) currentCamera.d().h().f();
        CameraState.Type cameraType = cameraState == null ? null : cameraState.d();
        PreviewView view = previewView;
        // With no PreviewView the preview counts as streaming, so the camera state is the only
        // gate.
        PreviewView.StreamState previewState = view == null ? PreviewView.StreamState.STREAMING : (PreviewView.StreamState) view.getPreviewStreamState().f();
        if (cameraType != CameraState.Type.OPEN || previewState != PreviewView.StreamState.STREAMING) {
            // Retries every 250 ms while attempt is below 32, logging on the first and every
            // fourth attempt. After that a rebind retry takes over.
            if (attempt < 32) {
                if (attempt == 0 || attempt % 4 == 0) {
                    Log.i(TAG, "Wait for high-res camera source before fresh recording. folder=" + expectedFolder + ", attempt=" + attempt + ", cameraState=" + cameraType + ", previewState=" + previewState);
                }
                mainHandler.postDelayed(() -> recordPartTransition(expectedFolder, attempt), 250L);
                return;
            }
            Log.e(TAG, "High-res camera source did not become ready after probe. folder=" + expectedFolder + ", cameraState=" + cameraType + ", previewState=" + previewState);
            postRebindRetry(3);
            return;
        }
        if (!startRecord()) {
            Log.e(TAG, "Restart high-res recording through normal flow failed after camera became ready. folder=" + expectedFolder + ", attempt=" + attempt);
            postRebindRetry(3);
            return;
        }
        Log.i(TAG, "Fresh recording after high-res probe started with active camera source. folder=" + expectedFolder + ", attempt=" + attempt + ", cameraState=" + cameraType + ", previewState=" + previewState);
    }

    public void interruptRecordingNow() {
        interruptRecordingThen(null);
    }

    /**
     * COMPATIBLE is chosen once burnInPending is set, PERFORMANCE otherwise. Any exception here is
     * swallowed.
     */
    public final void applyPreviewMode() {
        PreviewView view = previewView;
        if (view == null) {
            return;
        }
        try {
            view.setScaleType(PreviewView.ScaleType.FILL_CENTER);
            PreviewView.ImplementationMode mode = burnInPending ? PreviewView.ImplementationMode.COMPATIBLE : PreviewView.ImplementationMode.PERFORMANCE;
            previewView.setImplementationMode(mode);
            cameraStatus = mode.name();
            // analysisEnabled ensures the layout listener is added only once.
            if (!analysisEnabled) {
                previewView.addOnLayoutChangeListener(layoutChangeListener);
                analysisEnabled = true;
            }
            // Size is recorded only after layout; until then previewWidth and previewHeight stay
            // -1. audioEnabled is true for a portrait or square view.
            if (previewView.getWidth() > 0 && previewView.getHeight() > 0) {
                previewWidth = previewView.getWidth();
                previewHeight = previewView.getHeight();
                audioEnabled = previewHeight >= previewWidth;
            }
        } catch (Exception ignored) {
        }
    }

    public String getFolderPath() {
        return folderName;
    }

    public final void publishVideoFile(String path, Uri uri) {
        updateSportScene();
        // Below API 29 the file is inserted into MediaStore. From API 29 only plain file paths are
        // published. The cover is saved in every case.
        if (Build.VERSION.SDK_INT < 29) {
            VideoGalleryUtil.insertIntoMediaStore(appContext, new File(path));
        } else if (AbCameraMediaRepository.isFilePath(path)) {
            AbCameraMediaRepository.publishToGallery(appContext, new File(path), "video/mp4");
        }
        saveVideoCover(path, uri);
    }

    public final void scheduleDefaultCheck() {
        scheduleCheck(80L);
    }

    /**
     * Only a non-null action replaces the queued one. A null call keeps any action queued earlier.
     */
    public void interruptRecordingThen(@Nullable Runnable action) {
        if (action != null) {
            synchronized (this) {
                pendingRunnable = action;
            }
        }
        interruptRecording();
    }

    /**
     * Proceeds only for the current generation and when startGuard.tryStart accepts it. The start
     * watchdog is cancelled before listeners are told.
     */
    public final void confirmRecordingStart(long generation, @NonNull String source) {
        if (!isCurrentGeneration(generation) || !startGuard.tryStart(generation)) {
            return;
        }
        cancelStartWatchdog(generation, source);
        logRecordInfo("start_confirmed source=" + source + " generation=" + generation + " folder=" + folderName + " part=" + partIndex);
        onRecordingStarted(generation, source);
    }

    public int getRecordingState() {
        return recordState;
    }

    public final void rollPartNow(long generation) {
        handleFinalizeTimeout(generation);
    }

    public final void scheduleCheck(long delay) {
        mainHandler.postDelayed(this::onScheduledCheck, delay);
    }

    /**
     * Stops the current part without ending a segmented session. If a stop is already pending,
     * finalStop is cleared, so an interruption can override an earlier final stop.
     */
    public synchronized void interruptRecording() {
        stopRequested = true;
        Recording recording = activeRecording;
        if (recordState == 3) {
            if (segmented) {
                finalizeInProgress = true;
                finalStop = false;
                finalizeGuard.mergeStopIntent(RecordingFinalizeGuard.StopIntent.INTERRUPTION);
            }
            return;
        }
        // With nothing recording, the action queued by interruptRecordingThen runs at once instead
        // of waiting for a finalize.
        if (recording == null) {
            postPendingRunnable();
            return;
        }
        saveNextSegmentPart();
        recordState = 3;
        finalizeInProgress = segmented;
        finalStop = false;
        rolling = false;
        cancelSessionTimer("interrupted_stop");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("interrupted_stop");
        long current = elapsedBase;
        TaskExecutor.execute(() -> notifyRecordTimeSync(current));
        requestStop(recording, activeGeneration, RecordingFinalizeGuard.StopIntent.INTERRUPTION, "interrupted_stop");
    }

    /**
     * Copies one channel of a plane into out, writing every outputStep-th slot from outputIndex.
     * It returns the next write index so calls can be chained. The plane is duplicated so the
     * caller's buffer position is unchanged.
     */
    public final int copyPlaneRows(@NonNull ByteBuffer plane, int width, int height, int rowStride, int pixelStride, @NonNull byte[] out, int outputIndex, int outputStep) {
        ByteBuffer source = plane.duplicate();
        byte[] rowData = new byte[rowStride];
        int columns = width / outputStep;
        for (int row = 0; row < height; row++) {
            // The last row of a plane can be shorter than rowStride, so only the bytes left are
            // read.
            int remaining = Math.min(rowStride, source.remaining());
            if (remaining <= 0) {
                break;
            }
            source.get(rowData, 0, remaining);
            // Counts the pixels present in a short row. With remaining 1279 and pixelStride 2,
            // 1278 / 2 + 1 = 640. columns caps this; width 640 with outputStep 2 gives 320.
            int limit = Math.min(columns, (remaining - 1) / Math.max(1, pixelStride) + 1);
            for (int column = 0; column < limit; column++) {
                out[outputIndex] = rowData[column * pixelStride];
                outputIndex += outputStep;
            }
        }
        return outputIndex;
    }

    /**
     * Returns a scale of at most 1 that fits the zoomed overlay between the top inset and
     * overlayBounds.top. It returns 0 when there is no room, and 1 when no bounds are known.
     * Example, portrait, width 1080, topInset 40, bounds top 500, fullZoom 800, halfZoom 300:
     * padding 26, maxWidth 1000, maxHeight 434, ratios 1.25 and 1.45, result 1.
     */
    public final float computeOverlayScale(int width, int height, float halfZoom, float fullZoom, RectF overlayBounds, float topInset, int orientation) {
        if (overlayBounds == null) {
            return 1F;
        }
        float padding = Math.max(6F, topInset * 0.65F);
        boolean portrait = isPortraitRotation(normalizeDegrees(orientation));
        float verticalZoom = portrait ? fullZoom : halfZoom;
        float horizontalZoom = portrait ? halfZoom : fullZoom;
        float maxWidth = Math.max(1F, width - topInset * 2F);
        float maxHeight = overlayBounds.top - topInset - padding;
        if (maxWidth <= 1F || maxHeight <= 1F) {
            return 0F;
        }
        return Math.min(1F, Math.min(maxWidth / verticalZoom, maxHeight / horizontalZoom));
    }

    public final void onStatusTick(long generation) {
        recoverFromFinalizeTimeout(generation);
    }

    /**
     * One-shot fallback. burnInPending marks that COMPATIBLE mode was already tried, so a second
     * binding failure returns false for the caller to handle.
     */
    public final boolean retryWithCompatibleMode(@NonNull ProcessCameraProvider provider, @NonNull Exception exception) {
        if (burnInPending) {
            return false;
        }
        burnInPending = true;
        Log.w(TAG, "Use case binding failed with PERFORMANCE preview. Retry with COMPATIBLE preview mode.", exception);
        // The preview mode must change before rebinding, or the bind repeats with PERFORMANCE.
        applyPreviewMode();
        bindUseCases(provider);
        return true;
    }

    /**
     * A throw from stop is reported and handled like a finalize timeout for this generation.
     * Otherwise completion arrives later, and the log only times the call.
     */
    public final void stopRecordingSafely(@NonNull Recording recording, long generation, @NonNull String source) {
        long startedAt = System.currentTimeMillis();
        try {
            recording.p();
        } catch (Throwable throwable) {
            Log.e(TAG, "Stop record failed", throwable);
            RecordingCrashGuard.reportRecordingFailure(appContext, "recording_stop_exception_" + source, throwable);
            onFinalizeTimeout(generation);
        } finally {
            Log.i(TAG, "recording.stop returned in " + (System.currentTimeMillis() - startedAt) + "ms; waiting for Finalize. reason=" + source + ", generation=" + generation);
        }
    }

    @NonNull
    public final MediaStoreOutputOptions buildMediaStoreOptions(@NonNull String outputName) {
        ContentValues values = AbCameraMediaRepository.buildContentValues(folderName, outputName, 0L);
        Log.i(TAG, "record output prepared for CameraX MediaStore ownership, folder=" + folderName + ", part=" + partIndex + ", name=" + outputName);
        return new MediaStoreOutputOptions.Builder(appContext.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .setContentValues(values).build();
    }

    /**
     * Portrait, width 1080 gives 118.8, bounded below by 3 × min (at least 36) and above by 132.
     * Landscape returns min.
     */
    public final float computeZoomFactor(int width, float min, int orientation) {
        return isPortraitRotation(normalizeDegrees(orientation))
                ? clamp(width * 0.11F, Math.max(36F, min * 3F), 132F)
                : min;
    }

    public final void failRecording() {
        postRebindRetry(3);
    }

    /**
     * Refused unless the session is segmented, not finally stopping, not already rolling,
     * recordState is 2 with a live recording, and the generation is current.
     */
    public synchronized boolean rollSubCameraClip() {
        Recording recording = activeRecording;
        long generation = activeGeneration;
        if (released || !segmented || finalStop || rolling || recordState != 2 || recording == null || !isCurrentGeneration(generation)) {
            logRecordWarning("sub_camera_clip_roll_rejected folder=" + folderName + " part=" + partIndex
                    + " generation=" + generation
                    + " state=" + recordState + " segmented=" + segmented + " stopping=" + rolling
                    + " recording=" + (recording != null));
            return false;
        }
        // lastProgressMs pairs with elapsedRealtime and lastCaptureMs with currentTimeMillis.
        // Mixing the two clocks gives meaningless durations. Progress time is preferred, and 0 is
        // used when neither is set.
        long durationMs = lastProgressMs > 0L
                ? Math.max(0L, SystemClock.elapsedRealtime() - lastProgressMs)
                : lastCaptureMs > 0L ? Math.max(0L, System.currentTimeMillis() - lastCaptureMs) : 0L;
        return requestRollStop(recording, generation, "sub_camera_clip", durationMs);
    }

    /**
     * The cached rotation and mode change only on a difference. applyOrientationChange runs either
     * way.
     */
    public final void refreshOverlayState() {
        int rotation = getDisplayRotation();
        int mode = rotationToIndex(orientation);
        if (rotation == lastSensorRotation && mode == captureMode) {
            applyOrientationChange();
            return;
        }
        lastSensorRotation = rotation;
        captureMode = mode;
        applyOrientationChange();
    }

    /**
     * The overlay thread is created on first use and reused by later effects. Cues are cleared so
     * a new effect starts without earlier subtitles.
     */
    public final OverlayEffect createOverlayEffect(boolean burnEnabled, boolean trimmed) {
        if (overlayHandler == null) {
            overlayThread = new HandlerThread("CameraXOverlayEffect");
            overlayThread.start();
            overlayHandler = new Handler(overlayThread.getLooper());
        }
        burnInOverlayVisible = burnEnabled;
        isTrimming = trimmed;
        clearSubtitleCues();
        OverlayEffect overlayEffect = new OverlayEffect(2, 0, overlayHandler,
                error -> logOverlayError(error));
        overlayEffect.setOnDrawListener(this::onEffectFrame);
        return overlayEffect;
    }

    public final float computeStrokeWidth(float min, float max) {
        return isPortraitRotation(normalizeDegrees(orientation))
                ? Math.max(max * 1.4F, min * 0.03F)
                : Math.max(max * 1.6F, min * 0.034F);
    }

    public final void failRecordingStart() {
        postRebindRetry(3);
    }

    /**
     * Java's % keeps the sign, so -90 becomes 270 and 450 becomes 90.
     */
    public final int normalizeDegrees(int rotation) {
        int value = rotation % 360;
        return value < 0 ? value + 360 : value;
    }

    /**
     * Rolls a segmented part after 600000 ms (10 minutes) or 2^31 bytes. It defers while there is
     * no recording or a stop is pending. The 10 s recheck is scheduled only when a recording
     * exists.
     */
    public final synchronized void checkSegmentRollover(long generation, @NonNull String reason) {
        if (!isCurrentGeneration(generation) || !segmented || finalStop || rolling) {
            return;
        }
        Recording recording = activeRecording;
        if (recording == null || recordState == 3) {
            logRecordWarning("check_deferred trigger=" + reason + " folder=" + folderName + " part=" + partIndex
                    + " generation=" + generation
                    + " state=" + recordState + " recording=" + (recording != null));
            if (recording != null) {
                scheduleSegmentCheck(generation, 10 * 1000L, "recording_not_ready");
            }
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long durationMs = lastProgressMs > 0L ? Math.max(0L, now - lastProgressMs)
                : lastCaptureMs > 0L ? Math.max(0L, System.currentTimeMillis() - lastCaptureMs) : 0L;
        logRecordInfo("check trigger=" + reason + " folder=" + folderName + " part=" + partIndex
                + " generation=" + generation
                + " durationMs=" + durationMs + " partBytes=" + partBytes + " state=" + recordState);

        boolean overSize = partBytes >= 2147483648L;

        if (durationMs < 600000L && !overSize) {
            // Rechecks when the part is due, at least 500 ms ahead. At 599800 ms it waits 500 ms;
            // at 300000 ms it waits 300000 ms.
            scheduleSegmentCheck(generation, Math.max(500L, 600000L - durationMs), "wait_for_10_minutes");
            return;
        }
        // 未超出大小上限且未到停止超时时，若处于标记保护中则稍后再检测
        if (!overSize && durationMs < computeStopTimeoutMs() && isDurationLimitReached()) {
            scheduleSegmentCheck(generation, 10 * 1000L, "marker_protection");
            return;
        }
        requestRollStop(recording, generation, reason, durationMs);
    }

    public void takePhotoDefault() {
        takePhoto(null);
    }

    public final void applyDefaultResolution() {
        bindCameraUseCases(RecordingResolution.resolve(appContext, lensFacing));
    }

    public final float computeMinSpacing(float base, float factor) {
        return isPortraitRotation(normalizeDegrees(orientation))
                ? Math.max(factor * 1.4F, base * 0.03F)
                : Math.max(factor * 1.1F, base * 0.018F);
    }

    public final void notifyRecoveryRequired(String activeSessionPath, String folderPath) {
        IRecordListener listener = recordListener;
        if (listener != null) {
            listener.onRecordingRecoveryRequired(activeSessionPath, folderPath);
        }
    }

    /**
     * Notifies only on change. With no listener the value is not stored, so a later listener still
     * hears about it.
     */
    public final void setCurrentResolution(@NonNull RecordingResolution resolution) {
        RecordingCompatibilityListener listener = compatibilityListener;
        if (listener == null) {
            return;
        }
        if (pendingResolution == resolution) {
            return;
        }
        pendingResolution = resolution;
        mainHandler.post(() -> notifyHighResAiUnsupported(listener, resolution));
    }

    /**
     * steps is passed to postRotate as degrees. When a new bitmap is made the source is recycled,
     * so callers must use only the returned one.
     */
    @Nullable
    public final Bitmap rotateBitmap(@Nullable Bitmap source, int steps) {
        if (source == null || steps == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(steps);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Without ImageCapture, only a caller with a callback is told that capture is not ready.
     */
    public void takePhoto(@Nullable PhotoCaptureCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (imageCapture == null) {
            if (callback != null) {
                main.post(() -> notifyPhotoCaptureNotReady(callback));
            }
            return;
        }
        // Refreshes captureMode before it is applied to ImageCapture.
        refreshOverlayState();
        try {
            imageCapture.p1(captureMode);
        } catch (Exception ignored) {
        }
        imageCapture.takePicture(analysisExecutor, new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                Bitmap bitmap = convertProxyToBitmap(CameraXManager.this, image);
                // The ImageProxy is closed once converted, since CameraX needs it closed to free
                // the buffer.
                image.close();
                main.post(() -> deliverPhoto(callback, bitmap));
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                Log.e(TAG, "Photo capture failed", exception);
                if (callback != null) {
                    main.post(() -> reportCaptureError(callback, exception));
                }
            }

            // A null callback sends the photo to the record listener. Errors with a null callback
            // are only logged.
            public final void deliverPhoto(PhotoCaptureCallback callback, Bitmap bitmap) {
                if (callback != null) {
                    callback.onPhotoCaptured(bitmap);
                } else {
                    getRecordListener(CameraXManager.this).returnPhoto(bitmap);
                }
            }

            public static void reportCaptureError(PhotoCaptureCallback callback, ImageCaptureException exception) {
                callback.onPhotoCaptureError(exception);
            }
        });
    }

    public static final class OverlayRenderSpace {
        public final int width;
        public final int height;
        public final float scale;
        public final float offsetX;
        public final float offsetY;

        public OverlayRenderSpace(int width, int height, float scale, float offsetX, float offsetY) {
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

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
