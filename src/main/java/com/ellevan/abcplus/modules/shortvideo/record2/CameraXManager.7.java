package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.ResolutionInfo;
import androidx.camera.effects.Frame;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Quality;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraXManager {
    public static final long STOP_TIMEOUT_MS = 20000L;
    public static final long LONG_RECORD_THRESHOLD_MS = 1150000L;
    public static final long PREVIEW_TIMEOUT_MS = 5000L;
    public static final long BIND_TIMEOUT_MS = 3500L;
    public static final long FINALIZE_TIMEOUT_MS3 = 20000L;
    public static final long FINALIZE_TIMEOUT_MS2 = 15000L;
    public static final String BURN_IN_PREF_PREFIX = "sp_high_resolution_burn_in_low_fps_v2_";
    public static final long TICK_INTERVAL_MS = 3000L;
    public static final long OUTPUT_TIMEOUT_MS = 2200L;
    public static final float FPS_THRESHOLD = 26.0F;
    public static final Range<Integer> FPS_RANGE;
    public static final Quality DEFAULT_QUALITY;
    public static final Quality FALLBACK_QUALITY;
    public ScheduledFuture<?> partSwitchFuture;
    public PreviewFrameListener previewFrameListener;
    public ScheduledFuture<?> startWatchdogFuture;
    public boolean aiAnalysisEnabled;
    public ScheduledFuture<?> finalizeWatchdogFuture;
    public volatile boolean sessionActive;
    public volatile boolean stopRequested;
    public volatile boolean rollingSegment;
    public volatile int partIndex;
    public long accumulatedDurationMs;
    public volatile long segmentStartTimeMs;
    public boolean bleScoreboardVisible;
    public volatile long pendingPartSwitchMs;
    public volatile long recordTimerTargetMs;
    public String currentOutputPath;
    public VideoCapture<Recorder> videoCapture;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public Preview preview;
    public boolean burnInEligible;
    public volatile Recording activeRecording;
    public ProcessCameraProvider cameraProvider;
    public boolean burnInPending;
    public String videoPath;
    public boolean analysisSuppressedHighRes;
    public String segmentFolder;
    public boolean sessionConfirmed;
    public volatile boolean burnInProbeAborted;
    public volatile boolean burnInProbeRunning;
    public volatile boolean burnInProbeDone;
    public volatile long currentRecordedBytes;
    public TrimmerHelper trimmerHelper;
    public volatile long recordedStatsValue;
    public volatile long probeGeneration;
    public long probeStartRealtimeMs;
    public int probeFrameCount;
    public boolean burnInEnabled;
    public Uri outputUri;
    @Nullable
    public Camera camera;
    public boolean released;
    public int lensFacing = 1;
    public String sceneType = "basketball";
    public long recordStartTimeMs = 0L;
    public volatile int recordState = -1;
    public int sensorOrientation = 0;
    public int previewRotation = 0;
    public int captureRotation = 0;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    public final Object subtitleLock = new Object();
    public final List<SubtitleCue> subtitleCues = new ArrayList<>();
    public final Object bleLock = new Object();
    public final List<BleScoreboardRenderer.Entry> scoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> rawScoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> bleScoreboardEntries = new ArrayList<>();
    public Quality recordingQuality = CameraXManager.DEFAULT_QUALITY;
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public final AtomicBoolean isBindingPending = new AtomicBoolean(false);
    public final Object segmentLock = new Object();
    public final ArrayList<RecordVideoInfo> recordInfos = new ArrayList<>();
    /**
     * Long.MAX_VALUE means no deadline is pending; cancelPartSwitch restores it.
     */
    public volatile long finalizeDeadlineMs = Long.MAX_VALUE;
    /**
     * Starting at Integer.MIN_VALUE makes the first overlay rotation always differ, so it always
     * gets logged.
     */
    public int lastEmittedProgress = Integer.MIN_VALUE;
    public int lastFinalizeWarnMs = -1;
    public final Object probeLock = new Object();
    public Context appContext;
    public IRecordListener recordListener;
    public PreviewView previewView;
    public View overlayView;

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

    public static final class OverlayRenderSpace {
        public final int width;
        public final int height;
        public final float scale;
        public final float offsetX;
        public final float offsetY;

        public OverlayRenderSpace(int width, int height, float scale, float offsetX,
                                  float offsetY) {
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public interface RecordingCompatibilityListener {
        void onHighResolutionAiUnsupported(@NonNull RecordingResolution resolution);

        default void onHighResolutionBurnInDisabled(@NonNull RecordingResolution resolution,
                                                    float fps) {
        }
    }

    public final void notifyAiUnsupported(RecordingCompatibilityListener listener) {
        listener.onHighResolutionAiUnsupported(recordingResolution);
    }

    public final long getOutputFileSize() {
        if (TextUtils.isEmpty(videoPath)) {
            return 0L;
        }
        File file = new File(videoPath);
        // A missing path or file reads as 0 bytes rather than failing.
        if (!file.exists()) {
            return 0L;
        }
        return Math.max(0L, file.length());
    }

    public final boolean isRecordTimeFresh() {
        if (segmentStartTimeMs <= 0L) {
            return false;
        }
        long eventTimeMs = RecordTimeHelper.getInstance().getLastEventTimeMs();
        if (eventTimeMs < segmentStartTimeMs) {
            return false;
        }
        // The last event must be at or after the segment start and no older than
        // computeMaxDurationMs.
        return System.currentTimeMillis() - eventTimeMs < computeMaxDurationMs();
    }

    @NonNull
    public final RectF getCenteredRect(@NonNull RectF rectF, int rotationDegrees) {
        final boolean swapSizes = isPortraitRotation(normalizeDegrees(rotationDegrees));
        final float width = swapSizes ? rectF.height() : rectF.width();
        final float height = swapSizes ? rectF.width() : rectF.height();
        final float halfWidth = width / 2f;
        final float halfHeight = height / 2f;
        return new RectF(
                rectF.centerX() - halfWidth,
                rectF.centerY() - halfHeight,
                rectF.centerX() + halfWidth,
                rectF.centerY() + halfHeight
        );
    }

    public String getCurrentSubtitle() {
        if (recordStartTimeMs <= 0L) {
            return null;
        }
        String text = null;
        long elapsedMs = getElapsedRecordingMs();
        synchronized (subtitleLock) {
            // Expired cues are removed in place while subtitleLock is held. Among the rest, the
            // last cue in list order whose window covers the elapsed time wins. A cue is still
            // shown when elapsed equals its endMs, and cues with empty text never replace an
            // earlier match.
            Iterator<SubtitleCue> iterator = subtitleCues.iterator();
            while (iterator.hasNext()) {
                SubtitleCue cue = iterator.next();
                // Cues that have already ended are dropped.
                if (elapsedMs > cue.endMs) {
                    iterator.remove();
                    continue;
                }
                if (elapsedMs >= cue.startMs && !TextUtils.isEmpty(cue.text)) {
                    text = cue.text;
                }
            }
        }
        return text;
    }

    public final void forceRestartPreview(String reason) {
        // Rebinding calls unbindAll, so it is refused while a recording object exists or the state
        // is 3.
        if (activeRecording != null || recordState == 3) {
            Log.i("CameraXManager", "skip forceRestartPreview while recording. reason=" + reason
                    + ", state=" + recordState);
            return;
        }
        Log.i("CameraXManager", "forceRestartPreview reason=" + reason
                + ", hasProvider=" + (cameraProvider != null)
                + ", preview=" + (previewView == null
                ? "null"
                : previewView.getWidth() + "x" + previewView.getHeight()));
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        refreshOverlayState();
        if (cameraProvider != null) {
            try {
                // An unbind failure is only logged; camera is still cleared and the use cases are
                // rebound.
                cameraProvider.unbindAll();
            } catch (Exception e) {
                Log.w("CameraXManager", "forceRestartPreview unbind failed", e);
            }
            camera = null;
            bindUseCases(cameraProvider);
        } else {
            requestCameraProvider();
        }
    }

    @NonNull
    public final String resolveOutputPath() {
        // A non-empty custom output path takes priority over videoPath.
        return TextUtils.isEmpty(currentOutputPath) ? videoPath : currentOutputPath;
    }

    public final boolean isHighResolutionAllowed(@NonNull RecordingResolution resolution) {
        if (RecordFeatureFlags.isPowerSavingModeEnabled(appContext)) {
            return true;
        }
        // Power-saving mode lets any resolution pass. Otherwise only above-FHD resolutions that
        // carry a stored low-fps flag for this lens pass.
        if (!resolution.isAboveFhd()) {
            return false;
        }
        return isBurnInLowFpsFlagged(appContext, resolution, lensFacing);
    }

    // The rect is anchored at its top-right corner (rightEdge, topEdge), with sizes swapped for portrait rotations.
    public final RectF computeOverlayRect(int canvasWidth, int canvasHeight, float rectWidth,
                                          float rectHeight, float rightEdge, float topEdge,
                                          int rotation) {
        // Only the centre uses the swapped sizes. The returned rect keeps the unrotated width and
        // height, so once rotated 90 degrees about its centre it fills the box hanging from
        // (rightEdge, topEdge). For 200x100 at right 1000, top 50, the unswapped rect is (800, 50,
        // 1000, 150). The swapped one centres at (950, 150) and is (850, 100, 1050, 200); turned
        // 90 degrees, that spans x 900..1000 and y 50..250.
        final boolean swapSizes = isPortraitRotation(normalizeDegrees(rotation));
        final float centerX = rightEdge - (swapSizes ? rectHeight : rectWidth) / 2f;
        final float centerY = topEdge + (swapSizes ? rectWidth : rectHeight) / 2f;
        final float halfWidth = rectWidth / 2f;
        final float halfHeight = rectHeight / 2f;
        return new RectF(
                centerX - halfWidth,
                centerY - halfHeight,
                centerX + halfWidth,
                centerY + halfHeight
        );
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public final void postCommand(String command) {
        handleCommand(command);
    }

    public final void requestTrim(long timeMs) {
        trimWhenReadable(timeMs);
    }

    public final long getSegmentsTotalSize(@Nullable String folder) {
        if (TextUtils.isEmpty(folder)) {
            return 0L;
        }
        long totalSize = 0L;
        // Null or missing segment files are skipped, so the total counts only files present now.
        for (File file : SegmentedRecordUtil.listSegmentFiles(appContext, folder)) {
            if (file != null && file.exists()) {
                totalSize += Math.max(0L, file.length());
            }
        }
        return totalSize;
    }

    public final boolean isAnalysisHighResActive(@NonNull RecordingResolution resolution) {
        return resolution.isAboveFhd()
                && previewFrameListener != null && aiAnalysisEnabled;
    }

    public long getRecordedDurationMs() {
        return Math.max(0L, currentRecordedBytes);
    }

    public final void logCameraBinding(@NonNull String stage) {
        final Size previewSize = preview != null ? preview.getAttachedSurfaceResolution() : null;
        final ResolutionInfo previewInfo = preview != null ? preview.getResolutionInfo() : null;
        final Size captureSize = videoCapture != null ? videoCapture.getAttachedSurfaceResolution() : null;
        final Size analysisSize = imageAnalysis != null ? imageAnalysis.getAttachedSurfaceResolution() : null;
        final ResolutionInfo analysisInfo =
                imageAnalysis != null ? imageAnalysis.getResolutionInfo() : null;
        final Size imageCaptureSize = imageCapture != null ? imageCapture.getAttachedSurfaceResolution() : null;
        Log.i("CameraXManager", "Camera binding[" + stage + "]"
                + " view=" + previewView.getWidth() + "x" + previewView.getHeight()
                + ", recording=" + sizeToString(captureSize)
                + ", preview=" + sizeToString(previewSize)
                + ", previewInfo=" + (previewInfo == null ? "null" : sizeToString(previewInfo.getResolution()))
                + ", analysis=" + sizeToString(analysisSize)
                + ", analysisInfo=" + (analysisInfo == null ? "null" : sizeToString(analysisInfo.getResolution()))
                + ", imageCapture=" + sizeToString(imageCaptureSize)
                + ", imageCaptureBound=" + isVideoOnlyMode()
                + ", viewport=" + viewPortToString(buildViewPort())
                + ", recordingQuality=" + recordingQuality
                + ", previewQuality=" + FALLBACK_QUALITY
                + ", impl=" + previewView.getImplementationMode()
                + ", forceCompatiblePreviewMode=" + burnInPending
                + ", analysisSuppressedHighRes=" + analysisSuppressedHighRes);
    }

    public final Bitmap loadAssetBitmap(String assetPath) {
        try {
            // try-with-resources closes the asset stream. Any open or decode exception yields
            // null.
            try (InputStream stream = appContext.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            Log.e("CameraXManager", "Failed to load watermark from assets: " + assetPath, e);
            return null;
        }
    }

    public final long getSegmentsDurationMs(@Nullable String folder) {
        if (TextUtils.isEmpty(folder)) {
            return 0L;
        }
        return SegmentedRecordUtil.getTotalDurationMs(appContext, folder);
    }

    public final boolean isSportSceneActive() {
        return SportSceneUtil.isSportScene(sceneType) && SportSceneUtil.isSportModeEnabled(appContext);
    }

    public final boolean isUriPlayable(@NonNull Uri uri) {
        if (appContext == null) {
            return false;
        }
        boolean playable = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(appContext, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Playable means a duration tag that parses to more than 0. A non-numeric tag throws
            // and reports false. The retriever is released on every path, and release errors are
            // swallowed.
            if (!TextUtils.isEmpty(duration) && Long.parseLong(duration) > 0L) {
                playable = true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return playable;
    }

    public long getElapsedRecordingMs() {
        // Outside state 2 the clock stays frozen at accumulatedDurationMs.
        if (recordState != 2) {
            return Math.max(0L, accumulatedDurationMs);
        }
        long segmentElapsedMs = segmentStartTimeMs > 0L
                ? Math.max(0L, System.currentTimeMillis() - segmentStartTimeMs) : 0L;
        // In session mode the running segment is added to earlier parts, so 60000 accumulated plus
        // a segment started 5000 ms ago gives 65000. Otherwise it is wall time since
        // recordStartTimeMs. Both paths read System.currentTimeMillis, so a wall-clock change
        // shifts the result, and negatives clamp to 0.
        return sessionActive
                ? Math.max(0L, accumulatedDurationMs + segmentElapsedMs)
                : Math.max(0L, System.currentTimeMillis() - recordStartTimeMs);
    }

    public final void notifyRecordingStarted(long generation) {
        // Events from a stale generation are dropped.
        if (recordListener != null && isCurrentGeneration(generation)) {
            recordListener.onRecordingStarted();
        }
    }

    public void logMarkerRoute(String source, String route, int clicks, long eventTimeMs) {
        logRecordInfo("marker_route source=" + source + " route=" + route + " clicks=" + clicks
                + " eventTimeMs=" + eventTimeMs + " state=" + recordState
                + " sessionConfirmed=" + sessionConfirmed + " sessionActive=" + sessionActive
                + " rolling=" + rollingSegment + " endRequested=" + stopRequested);
    }

    public final long resolveSegmentDurationMs(@Nullable String path, @Nullable Uri uri) {
        long durationMs;
        // Duration comes from the file's metadata first, then from the uri, then from wall time
        // since the segment started. The result is 0 when none of these apply.
        if (!TextUtils.isEmpty(path)) {
            durationMs = VideoDurationUtil.getDurationFromPath(path);
        } else {
            durationMs = 0L;
        }
        if (durationMs > 0L) {
            return durationMs;
        }
        if (uri != null && !Uri.EMPTY.equals(uri)) {
            Context context = this.appContext;
            if (context != null) {
                long uriDurationMs = VideoDurationUtil.getDurationFromUri(context, uri.toString());
                if (uriDurationMs > 0L) {
                    return uriDurationMs;
                }
            }
        }
        return Math.max(0L, segmentStartTimeMs > 0L ? System.currentTimeMillis() - segmentStartTimeMs : 0L);
    }

    @NonNull
    public final List<BleScoreboardRenderer.Entry> getVisibleBleEntries() {
        synchronized (bleLock) {
            // Callers get a copy, so they can iterate without holding bleLock. The empty result is
            // the immutable shared list, so it must not be modified.
            if (!bleScoreboardVisible || bleScoreboardEntries.isEmpty()) {
                return Collections.emptyList();
            }
            return new ArrayList<>(bleScoreboardEntries);
        }
    }

    public final boolean isPathPlayable(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean playable = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration) && Long.parseLong(duration) > 0L) {
                playable = true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return playable;
    }

    public String getCustomOrDefaultPath() {
        return TextUtils.isEmpty(currentOutputPath) ? videoPath : currentOutputPath;
    }

    public final void logOverlayRotation(@NonNull Frame frame, @NonNull Rect cropRect, int rotation) {
        // Only logs when the draw rotation changes.
        if (this.lastEmittedProgress == rotation) {
            return;
        }
        this.lastEmittedProgress = rotation;
        Size size = frame.getSize();
        Log.i("CameraXManager",
                "Overlay draw rotation=" + rotation + ", frameRotation=" + normalizeDegrees(frame.getRotationDegrees())
                + ", sensorAngle=" + sensorOrientation + ", previewRotation=" + previewRotation
                + ", captureRotation=" + captureRotation + ", crop=" + cropRect + ", size=" + size.getWidth()
                + "x" + size.getHeight());
    }

    public final long resolveRecordedStatsValue(@NonNull VideoRecordEvent.Finalize finalize) {
        // The stored value is never lowered; the event's value replaces it only when larger. A
        // failure reading the event keeps the stored value.
        long max = Math.max(0L, recordedStatsValue);
        try {
            max = Math.max(max, finalize.d().b());
        } catch (Exception ignored) {
        }
        return max;
    }

    @NonNull
    public final List<BleScoreboardRenderer.Entry> getRawBleEntries() {
        synchronized (bleLock) {
            if (rawScoreboardEntries.isEmpty()) {
                return Collections.emptyList();
            }
            return new ArrayList<>(rawScoreboardEntries);
        }
    }

    public boolean isRecordingActive() {
        // A requested stop overrides every other sign of recording.
        return !stopRequested && (activeRecording != null || sessionActive || recordState == 2);
    }

    public long getRecordStartTimeMs() {
        // In session mode the current segment's start is reported instead of the session start.
        return sessionActive && segmentStartTimeMs > 0L ? segmentStartTimeMs : recordStartTimeMs;
    }

    public final void onStorageSafetyLimit(long value) {
        // After release nothing happens. Outside state 2 only the binding flag is cleared and no
        // listener is told. In state 2 the stop is requested before the listener hears the limit.
        if (released) {
            return;
        }
        if (recordState != 2) {
            isBindingPending.set(false);
            return;
        }
        requestUserStop();
        IRecordListener listener = this.recordListener;
        if (listener != null) {
            listener.onStorageSafetyStop(value);
        }
    }

    public final void schedulePreviewRefresh(@NonNull String reason) {
        View view = previewView;
        if (view == null) {
            return;
        }
        view.post(() -> logCameraBinding(reason));
    }

    @Nullable
    public final Range<Integer> resolveFixed30FpsRange(@NonNull ProcessCameraProvider provider,
            @NonNull CameraSelector selector, @NonNull RecordingResolution resolution) {
        try {
            // Only the first camera that matches the selector is checked.
            List<CameraInfo> cameraInfos = selector.filter(provider.getAvailableCameraInfos());
            if (cameraInfos.isEmpty()) {
                Log.w("CameraXManager",
                        "No CameraInfo available while resolving fixed 30fps. resolution=" + resolution.getLabel());
                return null;
            }
            Camera2CameraInfo info = Camera2CameraInfo.from(cameraInfos.get(0));
            Range<Integer>[] ranges = info.getCameraCharacteristic(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) {
                for (Range<Integer> range : ranges) {
                    // Only an exact [30, 30] AE range counts; a variable range such as [15, 30]
                    // does not.
                    if (range != null && range.getLower().intValue() == 30
                            && range.getUpper().intValue() == 30) {
                        Log.i("CameraXManager",
                                "Use fixed 30fps Camera2 AE range. cameraId=" + info.getCameraId() + ", resolution="
                                + resolution.getLabel());
                        return FPS_RANGE;
                    }
                }
            }
            Log.w("CameraXManager",
                    "Fixed 30fps Camera2 AE range unsupported. cameraId=" + info.getCameraId() + ", resolution="
                    + resolution.getLabel() + ", available=" + Arrays.toString(ranges));
        } catch (Exception e) {
            Log.w("CameraXManager",
                    "Failed to resolve fixed 30fps Camera2 AE range. resolution=" + resolution.getLabel(), e);
        }
        // Null means no fixed range applies: no matching camera, no exact match, or a failure
        // while reading characteristics.
        return null;
    }

    @NonNull
    public final List<BleScoreboardRenderer.Entry> getStyledBleEntries() {
        synchronized (bleLock) {
            if (BleScoreboardRenderer.getActiveStyle() == BleScoreboardRenderer.Style.NONE
                    || scoreboardEntries.isEmpty()) {
                return Collections.emptyList();
            }
            return new ArrayList<>(scoreboardEntries);
        }
    }

    public final synchronized void cancelPartSwitch(@NonNull String reason) {
        Future<?> future = partSwitchFuture;
        boolean cancelled = false;
        if (future != null) {
            // cancel(false) does not interrupt a switch that is already running.
            cancelled = future.cancel(false);
            partSwitchFuture = null;
        }
        // The deadline and pending time are reset even when no switch was scheduled. Only a
        // successful cancellation is logged.
        finalizeDeadlineMs = Long.MAX_VALUE;
        pendingPartSwitchMs = 0L;
        if (cancelled) {
            logRecordInfo("cancelled reason=" + reason + " folder=" + segmentFolder + " part=" + partIndex);
        }
    }

    @NonNull
    public ArrayList<RecordVideoInfo> getRecordInfos() {
        synchronized (segmentLock) {
            return new ArrayList<>(recordInfos);
        }
    }

    public final void logRecordInfo(@NonNull String message) {
        // The same prefixed line goes to logcat and to the model manager's log.
        String line = "stage=record_part action=" + message;
        Log.i("CameraXManager", line);
        SecureBasketballModelManager.logInfo(line);
    }

    @NonNull
    public final OverlayRenderSpace computeOverlayRenderSpace(int canvasWidth, int canvasHeight) {
        // A square canvas counts as landscape. The scale fits the 1920x1080 or 1080x1920 space
        // inside the canvas and the offsets centre it. A 1440x1080 canvas gives scale min(0.75,
        // 1.0) = 0.75, offsetX 0 and offsetY (1080 - 810) / 2 = 135.
        final boolean isLandscape = canvasWidth >= canvasHeight;
        final int renderWidth = isLandscape ? 1920 : 1080;
        final int renderHeight = isLandscape ? 1080 : 1920;
        final float scale = Math.min(
                canvasWidth / (float) renderWidth,
                canvasHeight / (float) renderHeight
        );
        // A zero-sized canvas yields scale 0, which falls back to 1. The offsets then go negative,
        // for example -960 and -540 for a 0x0 canvas.
        final float safeScale = scale <= 0f ? 1f : scale;
        final float offsetX = (canvasWidth - renderWidth * safeScale) * 0.5f;
        final float offsetY = (canvasHeight - renderHeight * safeScale) * 0.5f;
        return new OverlayRenderSpace(renderWidth, renderHeight, safeScale, offsetX, offsetY);
    }

    public final void requestCameraProvider() {
        startRecordingThreads();
        final ListenableFuture<ProcessCameraProvider> future =
                ProcessCameraProvider.getInstance(appContext);
        // The provider callback runs on the main thread.
        future.addListener(() -> onCameraProviderReady(future), ContextCompat.getMainExecutor(appContext));
    }

    public final void cancelRecordTimer(@NonNull String reason) {
        // Zeroing the target and removing both the tick runnable and message 3 stops any pending
        // tick from firing.
        recordTimerTargetMs = 0L;
        mainHandler.removeCallbacks(timeTickRunnable);
        mainHandler.removeMessages(3);
        Log.i("CameraXManager", "record timer cancelled: " + reason);
    }

    @Nullable
    public final Uri extractOutputUri(@NonNull VideoRecordEvent.Finalize finalize) {
        try {
            return finalize.getOutputResults().getOutputUri();
        } catch (Exception e) {
            return null;
        }
    }

    public final void logRecordWarning(@NonNull String message) {
        String line = "stage=record_part action=" + message;
        Log.w("CameraXManager", line);
        SecureBasketballModelManager.logWarn(line);
    }

    @NonNull
    public final Size getTargetSize(@NonNull Quality quality) {
        // Any quality other than SD or HD maps to 1920x1080. Portrait output swaps the sides, so
        // HD becomes 720x1280.
        boolean portrait = isPortraitOutput();
        int width;
        int height;
        if (Quality.SD == quality) {
            width = 854;
            height = 480;
        } else if (Quality.HD == quality) {
            width = 1280;
            height = 720;
        } else {
            width = 1920;
            height = 1080;
        }
        return portrait ? new Size(height, width) : new Size(width, height);
    }

    public final void startBurnInFpsProbe(long generation) {
        synchronized (probeLock) {
            // A probe starts only once per enabled, not yet done or aborted run, and only for the
            // current generation, so a late call from an older recording is ignored.
            // elapsedRealtime is monotonic, so wall-clock changes do not skew the measured rate.
            if (!burnInEnabled || burnInProbeDone || burnInProbeAborted || probeGeneration != generation) {
                return;
            }
            burnInProbeRunning = true;
            probeStartRealtimeMs = SystemClock.elapsedRealtime();
            probeFrameCount = 0;
            Log.i("CameraXManager",
                    "Realtime burn-in fps probe started. generation=" + generation + ", resolution="
                    + recordingResolution + ", lens=" + lensFacing);
        }
    }

    public final synchronized void cancelFinalizeWatchdog(long generation, @NonNull String reason) {
        // A generation of 0 or less cancels unconditionally. A positive one cancels only while the
        // guard is armed for it, so a stale generation cannot cancel a newer recording's watchdog.
        if (generation > 0L && !finalizeGuard.isArmed(generation)) {
            return;
        }
        Future<?> future = finalizeWatchdogFuture;
        if (future != null) {
            future.cancel(false);
            finalizeWatchdogFuture = null;
        }
        finalizeGuard.disarm(generation);
        Log.i("CameraXManager", "recording finalize watchdog canceled: reason=" + reason
                + ", generation=" + generation);
    }

    @Nullable
    public Uri getOutputUri() {
        return outputUri;
    }

    public long mapTimestamp(long timeMs) {
        return timeMs;
    }

    public final int getDisplayRotation() {
        View view = this.previewView;
        if (view != null && view.getDisplay() != null) {
            int rotation = this.previewView.getDisplay().getRotation();
            // Only the four Surface rotation values 0..3 are accepted. With no attached display,
            // the sensor orientation is converted instead.
            if (rotation == 0 || rotation == 1 || rotation == 2 || rotation == 3) {
                return rotation;
            }
        }
        return rotationToIndex(sensorOrientation);
    }

    public final void startTrimmer() {
        ArrayList<RecordVideoInfo> segments = collectSegmentInfos();
        // More than one segment gets a fresh timeline trimmer over all parts. Zero or one falls
        // back to the existing trimmerHelper.
        if (segments.size() > 1) {
            Log.i("CameraXManager", "start segmented timeline trimmer. folder=" + segmentFolder
                    + ", parts=" + segments.size());
            new TrimmerHelper(appContext, segments, recordListener, true, true).start();
            return;
        }
        trimmerHelper.start();
    }

    public final synchronized void cancelStartWatchdog(long generation, @NonNull String reason) {
        // A positive generation proceeds only while the guard still has it pending or started.
        // Unlike the finalize watchdog, the guard itself is left untouched here.
        if (generation > 0L && !startGuard.isPending(generation) && !startGuard.isStarted(generation)) {
            return;
        }
        Future<?> future = startWatchdogFuture;
        if (future != null) {
            future.cancel(false);
            startWatchdogFuture = null;
        }
        Log.i("CameraXManager", "recording start watchdog canceled: reason=" + reason
                + ", generation=" + generation);
    }
}
