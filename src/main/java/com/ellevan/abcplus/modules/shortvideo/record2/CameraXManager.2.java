package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Quality;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotAnalysisResult;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.common.utils.SharePreferenceUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraXManager {
    public static final long MIN_RECORD_MS = 8000L;
    public static final long FINALIZE_TIMEOUT_MS = 15000L;
    public static final long OUTPUT_TIMEOUT_MS = 2200L;
    public PreviewFrameListener previewFrameListener;
    public boolean aiAnalysisEnabled;
    public volatile boolean segmented;
    public volatile boolean finalStop;
    public volatile boolean rollRestarting;
    public long lastFrameTime;
    public long lastPerfBytes;
    public volatile boolean stopRequested;
    public volatile boolean pauseRequested;
    public volatile int partIndex;
    public long accumulatedDurationMs;
    public volatile long recordStartTimeMs;
    public boolean bleScoreboardVisible;
    public BleScorePulseBurnInRenderer pulseRenderer;
    public boolean bleScoreboardOpen;
    public volatile long lastSizeCheckMs;
    public boolean basketballShotChartOpen;
    public String currentOutputPath;
    public Uri outputUriCache;
    public String lastOutputPath;
    public VideoCapture<Recorder> videoCapture;
    public ImageCapture imageCapture;
    public Preview preview;
    public RecordingCompatibilityListener compatibilityListener;
    public ProcessCameraProvider cameraProvider;
    public String videoPath;
    public String activeSessionName;
    public boolean finalizing;
    public String folderName;
    public volatile boolean highResRestartStarted;
    public volatile boolean highResProbeActive;
    public volatile boolean highResProbeFinished;
    public boolean highResRestartPending;
    public volatile boolean highResFinalizing;
    public volatile long currentRecordedBytes;
    public volatile long reportedBytes;
    public volatile long probeGeneration;
    public SensorManager sensorManager;
    public volatile boolean isRecordSizeChecking;
    public int probeFrameCount;
    @Nullable
    public Runnable pendingStopRunnable;
    public Uri outputUri;
    public boolean finalizeCompleted;
    @Nullable
    public Camera camera;
    public ScheduledExecutorService scheduler;
    public boolean resultDelivered;
    public boolean released;
    public int lensFacing = 1;
    public long elapsedBase = 0L;
    public volatile int recordState = -1;
    public int orientation = 0;
    public int displayRotation = 0;
    public int lastSensorRotation = 0;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    public final Object subtitleLock = new Object();
    public final List<SubtitleCue> subtitleCues = new ArrayList<>();
    public final Object bleLock = new Object();
    public final List<BleScoreboardRenderer.Entry> scoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> pulseEntries = new ArrayList<>();
    public final Object overlayLock = new Object();
    public Quality recordingQuality = CameraXManager.DEFAULT_QUALITY;
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public final Object recordInfoLock = new Object();
    public final ArrayList<RecordVideoInfo> recordInfos = new ArrayList<>();
    public int lastEmittedProgress = Integer.MIN_VALUE;
    public final Object probeLock = new Object();
    @NonNull
    public volatile String cameraStatus = "unknown";
    public Context appContext;
    public IRecordListener recordListener;
    public PreviewView previewView;
    public ExecutorService executor;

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

    public interface RecordingCompatibilityListener {
        default void onHighResolutionBurnInDisabled(@NonNull RecordingResolution resolution, float staticGpuLoad) {
        }

        void onHighResolutionAiUnsupported(@NonNull RecordingResolution resolution);
    }

    public final void finalizeHighResProbe(@Nullable Uri tempUri, @NonNull String tempPath) {
        // These are read before resetSession and restoreSession below, which may replace
        // folderName and elapsedBase. The old values decide what to delete and are used in the
        // log.
        String probeFolder = folderName;
        long probeStartedAt = elapsedBase;
        String partPath = currentOutputPath;
        Uri partUri = outputUriCache;
        // The current part's path and URI are preferred over the temp ones. An empty path or
        // Uri.EMPTY counts as absent.
        String pathForDelete = TextUtils.isEmpty(partPath) ? tempPath : partPath;
        Uri uriForDelete = partUri != null && !Uri.EMPTY.equals(partUri) ? partUri : tempUri;

        Log.w("CameraXManager", "Finalize high-res low-fps probe recording and restart without OverlayEffect."
                + " uri=" + tempUri
                + ", path=" + tempPath
                + ", partUri=" + partUri
                + ", partPath=" + partPath
                + ", segmented=" + segmented
                + ", part=" + partIndex);
        highResFinalizing = false;
        finalizeCompleted = false;
        outputUri = null;
        lastOutputPath = null;
        deleteRecordingOutput(uriForDelete, pathForDelete, "high_res_low_fps_probe");
        // The temp output is removed separately only when it is a different file from the one
        // deleted above.
        if (!TextUtils.isEmpty(tempPath) && !TextUtils.equals(tempPath, pathForDelete)) {
            deleteRecordingOutput(tempUri, tempPath, "high_res_low_fps_probe_finalize");
        }
        SegmentedRecordSessionStore.clear(appContext);
        resetSession();
        elapsedBase = 0L;
        restoreSession();
        currentRecordedBytes = 0L;
        isRecordSizeChecking = false;
        lastFrameTime = 0L;
        lastPerfBytes = 0L;
        finalizing = false;
        highResRestartPending = false;
        // The old folder is removed only when restoreSession chose a different name. If the name
        // is unchanged, the folder now belongs to the new session.
        if (!TextUtils.isEmpty(probeFolder) && !TextUtils.equals(probeFolder, folderName)) {
            boolean deleted = AbCameraMediaRepository.deleteSessionFolder(appContext,
                    AbCameraMediaRepository.getSessionFolder(probeFolder));
            Log.w("CameraXManager", "Discarded high-res probe session folder. oldFolder=" + probeFolder
                    + ", oldSessionStart=" + probeStartedAt
                    + ", newFolder=" + folderName
                    + ", deleted=" + deleted);
        }
        // Copied to a local so the posted refresh uses this folder even if folderName changes
        // before it runs.
        String newFolder = folderName;
        mainHandler.post(() -> schedulePreviewRefresh(newFolder));
    }

    public final void runRestartRecording(String sessionName) {
        restartRecording(sessionName);
    }

    public final void finishWithError(int errorCode) {
        finalStop = true;
        mainHandler.post(() -> notifyRecordError(errorCode));
    }

    /**
     * Rotates about the rect's center so the overlay turns in place. A rotation of 0 leaves the
     * canvas untouched.
     */
    public final void rotateCanvasForOverlay(@NonNull Canvas canvas, @NonNull RectF rect, int rotation) {
        int degrees = getOverlayRotation(rotation);
        if (degrees == 0) {
            return;
        }
        canvas.rotate(degrees, rect.centerX(), rect.centerY());
    }

    /**
     * Requires a bound camera and a laid-out preview, since metering points are mapped from view
     * coordinates. Returns false otherwise or on any exception.
     */
    public boolean tapToFocus(float x, float y) {
        Camera camera = this.camera;
        if (camera != null) {
            View view = this.previewView;
            if (view != null && view.getWidth() > 0 && this.previewView.getHeight() > 0) {
                try {
                    MeteringPoint point = this.previewView.getMeteringPointFactory().createPoint(x, y);
                    // Flags 3 is FLAG_AF | FLAG_AE. The action auto-cancels after 4 s.
                    FocusMeteringAction action = new FocusMeteringAction.Builder(point, 3)
                            .setAutoCancelDuration(4L, TimeUnit.SECONDS)
                            .build();
                    camera.getCameraControl().startFocusAndMetering(action);
                    return true;
                } catch (Exception e) {
                    Log.w("CameraXManager", "tapToFocus failed", e);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Removes the output in three layers: the given URI, any other media store entry for the path,
     * and the file on disk. Failures are logged and never thrown. uriDeleted is only used for
     * logging.
     */
    public final void deleteRecordingOutput(@Nullable Uri uri, @Nullable String path, @NonNull String reason) {
        boolean uriDeleted = false;
        if (uri != null && !Uri.EMPTY.equals(uri)) {
            Context context = this.appContext;
            if (context != null) {
                try {
                    int deleted = context.getContentResolver().delete(uri, null, null);
                    uriDeleted = deleted > 0;
                    Log.w("CameraXManager",
                            "delete recording output uri reason=" + reason + ", uri=" + uri + ", deleted=" + deleted);
                } catch (Exception e) {
                    Log.w("CameraXManager", "delete recording output uri failed reason=" + reason + ", uri=" + uri, e);
                }
            }
        }
        // The media store may hold a second entry for the same file path.
        if (!TextUtils.isEmpty(path)) {
            Context context = this.appContext;
            if (context != null) {
                Uri pathUri = AbCameraMediaRepository.findUriByPath(context, path);
                // Skipped when the lookup returns the URI already deleted above.
                if (pathUri != null && (uri == null || !pathUri.equals(uri))) {
                    try {
                        int deleted = this.appContext.getContentResolver().delete(pathUri, null, null);
                        uriDeleted = uriDeleted || deleted > 0;
                        Log.w("CameraXManager",
                                "delete recording output uri by path reason=" + reason + ", uri=" + pathUri + ", path="
                                + path + ", deleted=" + deleted);
                    } catch (Exception e) {
                        Log.w("CameraXManager",
                                "delete recording output uri by path failed reason=" + reason + ", uri=" + pathUri
                                + ", path=" + path, e);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    Log.w("CameraXManager",
                            "delete recording output file reason=" + reason + ", path=" + path + ", uriDeleted="
                            + uriDeleted + ", deleted=" + file.delete());
                }
            } catch (Exception e) {
                Log.w("CameraXManager", "delete recording output file failed reason=" + reason + ", path=" + path, e);
            }
        }
    }

    public final boolean hasPulseOverlay() {
        boolean result;
        // Read under bleLock because the entries lists are changed under the same lock.
        synchronized (bleLock) {
            result = bleScoreboardVisible && !pulseEntries.isEmpty();
        }
        return result;
    }

    public final void startFreshRecording(String sessionName) {
        retryFreshRecording(sessionName, 0);
    }

    /**
     * Synchronized together with resultDelivered, so at most one result is ever sent, however many
     * finalize paths reach here.
     */
    public final synchronized void deliverRecordResult(@NonNull String path, @NonNull String duration, long fileSize,
            int width, int height) {
        if (resultDelivered) {
            return;
        }
        resultDelivered = true;
        finalStop = true;
        Message message = mainHandler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_VIDEO_PATH", path);
        bundle.putString("BUNDLE_KEY_DURATION", duration);
        // Negative sizes and dimensions are sent as 0.
        bundle.putLong("BUNDLE_KEY_FILESIZE", Math.max(0L, fileSize));
        bundle.putInt("BUNDLE_KEY_WIDTH", Math.max(0, width));
        bundle.putInt("BUNDLE_KEY_HEIGHT", Math.max(0, height));
        message.setData(bundle);
        mainHandler.sendMessage(message);
    }

    /**
     * Returns early for a stale, finished or already restarting probe, and unless recordState is
     * 2. Only frames that pass are counted.
     */
    public final void onProbeFrame() {
        long generation;
        synchronized (probeLock) {
            if (!highResProbeActive || highResProbeFinished || highResRestartStarted) {
                return;
            }
            // The generation is captured under probeLock so the check below runs for the probe
            // that counted this frame. The check itself runs outside the lock.
            generation = this.probeGeneration;
            if (!isCurrentGeneration(generation) || recordState != 2) {
                return;
            }
            probeFrameCount++;
        }
        checkHighResBurnInProbe(generation);
    }

    /**
     * Applies only to a high-resolution bind failure caused by a surface combination error while
     * AI analysis is on. Returning true tells the caller to retry the bind without AI.
     */
    public final boolean fallbackFromAiBurnIn(@NonNull Exception e) {
        if (recordingResolution.isHighResolution() && aiAnalysisEnabled && previewFrameListener != null
                && isNoSurfaceCombinationError(e)) {
            Log.w("CameraXManager", "High-resolution recording cannot bind with AI analysis. Disable AI and retry: "
                    + recordingResolution.getDisplayName());
            previewFrameListener = null;
            aiAnalysisEnabled = false;
            // The listener is read once so the posted call uses it even if the field is changed
            // later.
            RecordingCompatibilityListener listener = compatibilityListener;
            if (listener != null) {
                mainHandler.post(() -> notifyAiUnsupported(listener));
            }
            return true;
        }
        return false;
    }

    public final boolean hasScoreboardOverlay() {
        boolean result;
        synchronized (bleLock) {
            result = BleScoreboardRenderer.getActiveStyle() != BleScoreboardRenderer.Style.NONE
                    && !scoreboardEntries.isEmpty();
        }
        return result;
    }

    public final void retryRollRebind(String sessionName, int part, int attempt) {
        scheduleRollRebind(sessionName, part, attempt + 1);
    }

    public final void publishRecordResult(@NonNull String path, @Nullable Uri uri) {
        // Takes the largest of the reported, counted and queried sizes, with negatives treated as
        // 0.
        long bytes = Math.max(Math.max(0L, reportedBytes),
                Math.max(Math.max(0L, currentRecordedBytes), queryOutputSize(path, uri)));
        long durationMs = Math.max(0L, accumulatedDurationMs);
        // Falls back to wall-clock time since the start when no duration has been accumulated.
        if (durationMs <= 0L && recordStartTimeMs > 0L) {
            durationMs = Math.max(0L, System.currentTimeMillis() - recordStartTimeMs);
        }
        Size size = recordingResolution.getVideoSize();
        // The duration is sent in whole seconds, truncated, so 8999 ms becomes "8". Width and
        // height come from the configured resolution, not from the file.
        deliverRecordResult(path, String.valueOf(durationMs / 1000L), bytes, size.getWidth(), size.getHeight());
        Log.i("CameraXManager", "record result ready before cover extraction: folder=" + folderName + ", path=" + path
                + ", uri=" + uri + ", size=" + bytes + ", durationMs=" + durationMs);
    }

    /**
     * Persists only for a segmented session with a folder name and a non-zero start time.
     */
    public final void saveSegmentProgress(int reason) {
        if (segmented && !TextUtils.isEmpty(folderName) && elapsedBase > 0L) {
            persistSegmentedSession(reason);
        }
    }

    public void unregisterSensors(Context context) {
        SensorManager sensorManager = this.sensorManager;
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
        }
    }

    // Burn-in flags still set from a previous recording mean it did not end cleanly.
    public final void recoverFromBurnInRecording() {
        boolean watermark = SharePreferenceUtils.getBoolean(appContext, "sp_watermark_in_recording", false);
        boolean subtitle = SharePreferenceUtils.getBoolean(appContext, "sp_srt_in_recording", false);
        if (!watermark && !subtitle) {
            return;
        }
        // The flags are cleared before the teardown so that an exception inside it, which is
        // swallowed, does not leave them set.
        SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", false);
        SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", false);
        try {
            stopActiveRecording();
            ProcessCameraProvider provider = this.cameraProvider;
            if (provider != null) {
                provider.unbindAll();
            }
        } catch (Exception ignored) {
        }
    }

    public final void continueRollRebind(String sessionName, int part, int attempt) {
        // Retries posted earlier do nothing once the manager is released, a stop is requested,
        // segmented mode is off, or the session or part has moved on.
        if (!released && cameraProvider != null && segmented && !stopRequested
                && TextUtils.equals(sessionName, folderName) && part == partIndex) {
            // Only the first attempt rebinds. Later calls from the retry loop only re-check
            // readiness, so use cases are bound once per part.
            if (attempt == 0) {
                logRecordEvent("roll_rebind_started folder=" + sessionName + " part=" + part);
                this.camera = null;
                bindUseCases(cameraProvider);
                recordState = 3;
            }
            Camera camera = this.camera;
            CameraState state = camera == null ? null : camera.getCameraInfo().getCameraState().getValue();
            CameraState.Type type = state == null ? null : state.getType();
            PreviewView view = previewView;
            // With no preview view the stream check counts as passed, so readiness rests on the
            // camera state and videoCapture.
            PreviewView.StreamState streamState = view == null
                    ? PreviewView.StreamState.STREAMING
                    : view.getPreviewStreamState().getValue();
            boolean ready = type == CameraState.Type.OPEN
                    && streamState == PreviewView.StreamState.STREAMING
                    && videoCapture != null;
            // Wait for the camera and preview stream before starting the next part.
            if (!ready && attempt < 32) {
                // retryRollRebind adds one to attempt. That gives up to 32 retries 250 ms apart,
                // about 8 s, before the part fails.
                mainHandler.postDelayed(() -> retryRollRebind(sessionName, part, attempt), 250L);
                return;
            }
            if (!ready) {
                RecordingCrashGuard.reportIncident(appContext, "roll_rebind_source_not_ready", null);
                RecordingCrashGuard.markInterrupted(appContext, "roll_rebind_source_not_ready");
                segmented = false;
                recordState = 1;
                logRecordError("roll_rebind_failed folder=" + sessionName + " part=" + part + " cameraState=" + type
                        + " previewState=" + streamState);
                finishWithError(3);
                return;
            }
            logRecordEvent("roll_rebind_completed folder=" + sessionName + " part=" + part + " attempt=" + attempt);
            boolean started = startRecordingInternal(createOutputOptions(true, true), true);
            // Cleared whether or not the next part started.
            rollRestarting = false;
            if (!started) {
                RecordingCrashGuard.reportIncident(appContext, "roll_restart_after_rebind_failed", null);
                segmented = false;
                recordState = 1;
                finishWithError(3);
            }
        }
    }

    /**
     * The result is sent before the cover is extracted in the background. The path falls back to
     * videoPath when no last output path is set.
     */
    public final void onRecordOutputReady(@Nullable Uri uri) {
        final String path = TextUtils.isEmpty(lastOutputPath) ? this.videoPath : lastOutputPath;
        publishRecordResult(path, uri);
        TaskExecutor.runInBackground(() -> extractCover(path, uri));
    }

    public final void saveLastBurnInFlags(boolean watermarkBurned, boolean subtitleBurned) {
        SharePreferenceUtils.saveBoolean(appContext, "sp_last_record_watermark_burned", watermarkBurned);
        SharePreferenceUtils.saveBoolean(appContext, "sp_last_record_srt_burned", subtitleBurned);
        SharePreferenceUtils.saveBoolean(appContext, "sp_last_record_realtime_burn_in",
                watermarkBurned || subtitleBurned);
    }

    public void updateShotChart(@Nullable BasketballShotAnalysisResult result, boolean animate) {
        if (!RecordFeatureFlags.isShotChartEnabled(appContext) || isSportSceneSupported()) {
            return;
        }
        synchronized (overlayLock) {
            if (!bleScoreboardOpen && !basketballShotChartOpen) {
                return;
            }
            BasketballShotChartRenderer renderer = getShotChartRenderer();
            // A null result clears the chart.
            if (result == null) {
                renderer.clear(true);
            } else {
                renderer.update(result, animate);
            }
        }
    }

    /**
     * When no URI is cached, the entry is looked up by the output path. Only the media store entry
     * is removed here; the file on disk is not deleted.
     */
    public final void discardPendingOutput(@NonNull String reason) {
        Uri pendingUri = this.outputUriCache;
        if (pendingUri == null || Uri.EMPTY.equals(pendingUri)) {
            Context context = this.appContext;
            if (context != null) {
                pendingUri = AbCameraMediaRepository.findUriByPath(context, getOutputPath());
            }
        }
        // Cleared before the delete, so a failed delete still leaves no cached URI.
        this.outputUriCache = null;
        if (pendingUri != null && !Uri.EMPTY.equals(pendingUri)) {
            Context context = this.appContext;
            if (context != null) {
                try {
                    int deleted = context.getContentResolver().delete(pendingUri, null, null);
                    Log.w("CameraXManager", "discard pending record output reason=" + reason + ", uri=" + pendingUri
                            + ", deleted=" + deleted);
                } catch (Exception e) {
                    Log.w("CameraXManager",
                            "discard pending record output failed reason=" + reason + ", uri=" + pendingUri, e);
                }
            }
        }
    }

    public final synchronized boolean hasPendingStop() {
        return pendingStopRunnable != null;
    }

    /**
     * onDone runs on every path, including failure and a released manager. Success additionally
     * requires recordState to be 1 after binding.
     */
    public final void rebuildUseCases(String reason, Runnable onDone) {
        if (!this.released && cameraProvider != null) {
            logRecordEvent("rebind_started reason=" + reason + " folder=" + folderName + " part=" + partIndex);
            camera = null;
            bindUseCases(cameraProvider);
            if (camera != null && this.videoCapture != null && recordState == 1) {
                logRecordEvent("rebind_completed reason=" + reason + " folder=" + folderName + " part=" + partIndex);
            } else {
                logRecordError("rebind_failed reason=" + reason + " folder=" + folderName + " part=" + partIndex);
            }
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        Log.e("CameraXManager", "Cannot rebuild recording use cases after failure. reason=" + reason
                + ", released=" + this.released
                + ", hasProvider=" + (cameraProvider != null));
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Does nothing when the guard says IGNORE, when the manager is released, or when the
     * generation is stale.
     */
    public final void onFinalizeTimeout(long generation) {
        RecordingFinalizeGuard.TimeoutAction action = finalizeGuard.onTimeout(generation);
        if (action != RecordingFinalizeGuard.TimeoutAction.IGNORE && !released && isCurrentGeneration(generation)) {
            String path = getOutputPath();
            Log.e("CameraXManager", "Recording Finalize timeout. action=" + action + ", generation=" + generation
                    + ", folder=" + this.folderName + ", part=" + partIndex + ", path=" + path
                    + ", bytes=" + reportedBytes);
            RecordingFinalizeGuard.TimeoutAction forceShutdown =
                    RecordingFinalizeGuard.TimeoutAction.FORCE_SOURCE_SHUTDOWN;
            RecordingCrashGuard.reportIncident(appContext,
                    action == forceShutdown ? "finalize_timeout_force_source_shutdown"
                    : "finalize_timeout_preserve_for_recovery", null);
            stopRecordingTimers();
            long sessionStart = this.elapsedBase;
            RecordTimeHelper.getInstance().markFinalizeTimeout(sessionStart);
            // A forced shutdown arms a second 15 s timeout for the same generation. The preserve
            // path does not rearm.
            if (action == forceShutdown) {
                mainHandler.post(() -> onFinalizeTimeoutForceShutdown(generation));
                scheduleFinalizeTimeout(generation, 15000L, "source_shutdown");
                return;
            }
            mainHandler.post(() -> onFinalizeTimeoutPreserve(generation));
        }
    }

    /**
     * Marks both the session folder and the directory holding videoPath, since these may differ.
     */
    public final void markSportSceneBurnIn(boolean burnedIn) {
        if (!TextUtils.isEmpty(folderName)) {
            SportSceneUtil.markFolderBurnIn(appContext, folderName, burnedIn);
            SportSceneUtil.markDirBurnIn(AbCameraMediaRepository.getSessionFolder(folderName), burnedIn);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            SportSceneUtil.markDirBurnIn(new File(videoPath).getParentFile(), burnedIn);
        }
    }

    /**
     * applyTargetRotation runs on every call. The cached rotations change only when one of them
     * differs.
     */
    public final void onSensorRotationChanged(int sensorOrientation) {
        int currentDisplayRotation = getDisplayRotation();
        int sensorRotation = toSurfaceRotation(sensorOrientation);
        if (currentDisplayRotation == displayRotation && sensorRotation == lastSensorRotation) {
            applyTargetRotation();
            return;
        }
        displayRotation = currentDisplayRotation;
        lastSensorRotation = sensorRotation;
        applyTargetRotation();
    }

    public final void drawSubtitle(@NonNull Canvas canvas, int width, int height, int frameRotation, int textRotation,
            @Nullable RectF avoidRect) {
        long nowMs = getSubtitleClockMs();
        List<String> texts = new ArrayList<>();
        synchronized (subtitleLock) {
            Iterator<SubtitleCue> iterator = subtitleCues.iterator();
            // Expired cues are removed while drawing. Among the cues active now, the last one in
            // the list is drawn.
            while (iterator.hasNext()) {
                SubtitleCue cue = iterator.next();
                if (nowMs > cue.endMs) {
                    iterator.remove();
                    continue;
                }
                if (nowMs >= cue.startMs && !TextUtils.isEmpty(cue.text)) {
                    texts.add(cue.text);
                }
            }
        }
        if (texts.isEmpty()) {
            return;
        }
        String text = texts.get(texts.size() - 1);
        // The size scales with the shorter side. For example, at 1080 the text is 0.042 × 1080 =
        // 45.36 px within [18, 46], and the stroke is 4.32 px.
        float base = Math.max(1.0F, Math.min(width, height));
        float padding = edgePadding(base);
        float textSize = clamp(0.042F * base, 18.0F, 46.0F);
        Paint paint = new Paint(1);
        paint.setColor(-1);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        Paint strokePaint = new Paint(paint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(clamp(base * 0.004F, 3.0F, 6.0F));
        strokePaint.setColor(Color.argb(220, 0, 0, 0));
        float textWidth = paint.measureText(text);
        float maxWidth = Math.max(1.0F, width - padding * 2.0F);
        // Shrink the text so a long line still fits inside the frame.
        if (textWidth > maxWidth) {
            // Scales down in proportion but never below 16 px, so a very long line can still be
            // wider than maxWidth. For example, 45.36 px text measuring 2000 px against a 1000 px
            // limit becomes 22.68 px.
            float fittedSize = Math.max(16.0F, textSize * (maxWidth / textWidth));
            paint.setTextSize(fittedSize);
            strokePaint.setTextSize(fittedSize);
            strokePaint.setStrokeWidth(clamp(fittedSize * 0.12F, 2.0F, 6.0F));
            textWidth = paint.measureText(text);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        float bottomMargin = computeBottomMargin(height, padding, frameRotation, true);
        // With an avoidRect, the text bottom sits at least 0.8 × padding above that rect's top,
        // unless the normal margin is already higher.
        float bottom = height - (avoidRect != null
                ? Math.max(bottomMargin, height - avoidRect.top + 0.8F * padding)
                : bottomMargin);
        RectF rect = clampRectToFrame(layoutSubtitleRect(width, height, textWidth, textHeight, bottom, frameRotation),
                width, height, padding, frameRotation);
        float centerX = rect.centerX();
        // Ascent is negative, so this puts the text's top at rect.top.
        float baseline = rect.top - fontMetrics.ascent;
        canvas.save();
        rotateCanvasForOverlay(canvas, rect, textRotation);
        // The stroke is drawn first so the fill covers its inner half.
        canvas.drawText(text, centerX, baseline, strokePaint);
        canvas.drawText(text, centerX, baseline, paint);
        canvas.restore();
    }

    public boolean hasPendingSegmentedSession() {
        return SegmentedRecordSessionStore.hasPendingSession(appContext);
    }

    public final void rebindCamera() {
        clearUseCases();
        resetRecordState();
        ProcessCameraProvider provider = this.cameraProvider;
        if (provider != null) {
            bindUseCases(provider);
        } else {
            initCameraProvider();
        }
    }
}
