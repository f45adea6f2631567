package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.effects.OverlayEffect;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.evratix.common.utils.SharePreferenceUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.camera.core.CameraState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotAnalysisResult;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import java.io.File;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import androidx.camera.core.UseCaseGroup;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.ViewPort;
import androidx.camera.effects.Frame;
import androidx.lifecycle.LifecycleOwner;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.utils.VipUtils;
import java.util.Collections;
import java.util.concurrent.Future;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionFilter;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.ExecutionException;
import android.os.ParcelFileDescriptor;
import android.util.Rational;
import androidx.camera.video.AudioStats;
import androidx.camera.video.FileOutputOptions;
import com.evratix.common.utils.DeviceUtils;
import android.hardware.camera2.CameraCharacteristics;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.ResolutionInfo;
import androidx.core.content.ContextCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import java.io.InputStream;
import java.util.Arrays;
import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;
import androidx.camera.video.MediaStoreOutputOptions;
import androidx.camera.video.PendingRecording;
import android.graphics.Matrix;
import androidx.camera.core.ImageCaptureException;

/**
 * Recording callbacks and timers carry a generation number. Methods here act only while it still
 * equals activeGeneration, so a late callback from a recording that was already stopped or
 * replaced is ignored.
 */
// Controls CameraX preview and recording, and draws the overlays burned into recorded frames.
/**
 * CameraX 录制管理器
 */
public class CameraXManager {

    /**
     * One subtitle line. startMs and endMs use the timeline of getElapsedRecordingMs(), in milliseconds.
     */
    public static final class SubtitleCue {
        public final String text;
        public final long startMs;
        public final long endMs;

        /**
         * No checks are made here. addSubtitleCue is where a negative duration is clamped to 0, so
         * cues built there never end before they start, and drawSubtitle shows a cue only while
         * the elapsed time lies from startMs to endMs inclusive.
         */
        public SubtitleCue(String text, long startMs, long endMs) {
            this.text = text;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    /**
     * takePhoto posts every callback through a main-thread Handler. onPhotoCaptured can receive
     * null when imageToBitmap cannot convert or decode the image, and onPhotoCaptureError also
     * covers the case where no ImageCapture is bound yet.
     */
    public interface PhotoCaptureCallback {
        void onPhotoCaptured(@Nullable Bitmap bitmap);

        void onPhotoCaptureError(@NonNull Exception exception);
    }

    /**
     * Called on the single analysis executor for each ImageAnalysis frame. The listener takes
     * ownership of the ImageProxy and must close it, because dispatchPreviewFrame closes the image
     * itself only when no listener is set.
     */
    public interface PreviewFrameListener {
        void onPreviewFrame(@NonNull ImageProxy imageProxy);
    }

    /**
     * Both methods are invoked through mainHandler.post, so implementations run on the main
     * thread. The first comes from fallbackFromAiBurnIn or setCurrentResolution, the second from
     * evaluateBurnInProbe after a low-fps measurement.
     */
    public interface RecordingCompatibilityListener {
        void onHighResolutionAiUnsupported(@NonNull RecordingResolution resolution);

        /** 需要通知页面：因低帧率，本次高分辨率录制已禁用水印/字幕烧录。*/
        default void onHighResolutionBurnInDisabled(@NonNull RecordingResolution resolution, float fps) {
        }
    }

    // region Constants

    public static final String TAG = "CameraXManager";

    /** 默认后置摄像头 */
    public static final int DEFAULT_LENS = CameraSelector.LENS_FACING_BACK;

    /**
     * Same value as recordState 3. layoutChangeRunnable, applyPreviewFrameListener and the rebind
     * helpers test it to avoid tearing down use cases while a stop is finishing.
     */
    public static final int STATE_STOPPING = 3;
    /**
     * 1024 bytes is also the literal threshold used throughout for a playable output: files and
     * Uris of 1 KB or less are treated as empty.
     */
    public static final long BUFFER_SIZE_BYTES = 1024L;
    /**
     * Equal to the 8,000 ms that trimWhenReadable waits for a readable video before starting the
     * trimmer anyway.
     */
    public static final long MIN_RECORD_MS = 8_000L;
    public static final long LAYOUT_DEBOUNCE_MS = 180L;
    /**
     * Ten minutes, 600,000 ms, the same value checkSegmentRollover waits before it rolls a segment
     * part.
     */
    public static final long MAX_RECORD_DURATION_MS = 10 * 60_000L;
    /**
     * 9 × 60,000 + 50,000 = 590,000 ms, the delay schedulePartTimer uses for the first roll check
     * and the idle time checkStatusWatchdog requires before acting.
     */
    public static final long MAX_PART_DURATION_MS = 9 * 60_000L + 50_000L;
    public static final long DEFAULT_TIMEOUT_MS = 10_000L;
    /**
     * Used by requestStop as the first finalize watchdog delay: 20 s after a stop request without
     * a Finalize event, onFinalizeTimeout runs.
     */
    public static final long STOP_TIMEOUT_MS = 20_000L;
    public static final long POLL_INTERVAL_MS = 250L;
    public static final int MAX_BURST_COUNT = 32;

    public static final long FINALIZE_TIMEOUT_MS = 2_000L;
    /**
     * 630,000 ms equals what computeStopTimeoutMs yields with its 30 s minimum finalize budget
     * plus 600,000 ms.
     */
    public static final long MAX_DURATION_MS = 630_000L;
    public static final long PART_DURATION_MS = 90_000L;
    /**
     * 2^31 bytes (2 GiB), the same literal that checkSegmentRollover and checkStatusWatchdog use
     * as the hard per-part size limit.
     */
    public static final long MAX_FILE_BYTES = 2_147_483_648L;
    public static final long ONE_SECOND_MS = 1_000L;
    public static final long BURN_IN_INTERVAL_MS = 3_000L;
    public static final long LONG_RECORD_THRESHOLD_MS = 1_150_000L;
    public static final long PREVIEW_TIMEOUT_MS = 5_000L;
    /**
     * 3,500 ms, the delay armStartWatchdog uses before runStartTimeout checks for a missing start
     * event.
     */
    public static final long BIND_TIMEOUT_MS = 3_500L;
    public static final long FINALIZE_TIMEOUT_MS2 = 20_000L;
    /**
     * 15,000 ms, the extra wait onFinalizeTimeout arms after forcing a source shutdown.
     */
    public static final long FINALIZE_TIMEOUT_MS3 = 15_000L;
    /**
     * Prefix of the per-device SharedPreferences key built by buildBurnInPrefKey to remember that
     * burn-in ran below the fps threshold.
     */
    public static final String BURN_IN_PREF_PREFIX = "sp_high_resolution_burn_in_low_fps_v2_";

    public static final long TICK_INTERVAL_MS = 3_000L;
    public static final long OUTPUT_TIMEOUT_MS = 2_200L;
    /**
     * Same 26 fps limit evaluateBurnInProbe applies: a probe measuring less suppresses realtime
     * burn-in.
     */
    public static final float FPS_THRESHOLD = 26f;
    /**
     * Returned by resolveFixed30FpsRange when the camera lists exactly 30-30 among its AE target
     * ranges, then pushed into the Camera2 AE request of preview, video and analysis.
     */
    public static final Range<Integer> FPS_RANGE = new Range<Integer>(30, 30);
    /**
     * Sleeps between attempts in ensureVideoVisibleInGallery; the waits add up to 10,400 ms before
     * it gives up.
     */
    public static final long[] SIZE_CHECKPOINTS_MS = new long[]{0L, 800L, 1_600L, 3_000L, 5_000L};
    public static final Quality DEFAULT_QUALITY = Quality.FHD;
    /**
     * Preview and ImageCapture always use this quality, so their sizes stay at 1920x1080 or
     * 854x480-class values independent of the recording resolution.
     */
    public static final Quality FALLBACK_QUALITY = DEFAULT_QUALITY;

    // endregion

    public ScheduledFuture<?> partRolloverFuture;
    public boolean isFrontCamera;
    public PreviewFrameListener previewFrameListener;
    public ScheduledFuture<?> finalizeTimeoutFuture;
    public boolean orientationSnapshot;
    public boolean aiAnalysisEnabled;
    public ScheduledFuture<?> statusWatchdogFuture;
    @Nullable
    public RecordingResolution pendingResolution;
    /**
     * Set by requestUserStop and interruptRecording and cleared by startRecord and release. While
     * true, isRecordingActive answers false and the Finalize handler does not start another
     * segment part.
     */
    public volatile boolean stopRequested;
    /**
     * True when the stop of a segmented session should end the session instead of rolling;
     * deliverRecordResult and finishWithError also set it so later roll checks do nothing.
     */
    public volatile boolean finalStop;
    /**
     * Marks that a segmented session is being stopped by an interruption; the Finalize handler
     * then keeps the saved parts and ends the session instead of reporting or rolling.
     */
    public volatile boolean finalizeInProgress;
    public Bitmap overlayBitmap;
    /**
     * True from a roll stop request until the Finalize that starts the next part; requestRollStop,
     * checkSegmentRollover and checkStatusWatchdog refuse to act while it is set.
     */
    public volatile boolean rolling;
    /**
     * Duration of finished segment parts, restored from disk in restoreSession and prepareSession
     * and increased on each playable part Finalize; getElapsedRecordingMs adds the running part on
     * top.
     */
    public long accumulatedDurationMs;
    public OverlayEffect overlayEffect;
    public long lastPartDuration;
    public boolean highResEnabled;
    public volatile boolean burnInEnabled;
    /**
     * Set by restartHighResLowFps; while true getElapsedRecordingMs counts the running part from
     * segmentStartTimeMs on top of accumulatedDurationMs, and a second low-fps restart is refused.
     */
    public volatile boolean sessionActive;
    public boolean burnInEligible;
    public volatile boolean captureStarting;
    /**
     * Index of the segment part being written, used in the segment file name; the Finalize handler
     * advances it by one before each automatic roll.
     */
    public volatile int partIndex;
    public long lastDurationMs;
    public long lastOverlayTime;
    public long lastFrameTime;
    public boolean hasScoreboardEntries;
    public volatile long recordStartElapsedMs;
    public int scoreboardIndex;
    public volatile long pauseStartElapsedMs;
    public boolean basketballShotChartOpen;
    public BleScorePulseBurnInRenderer pulseRenderer;
    public BleDevicePanelBurnInRenderer devicePanelRenderer;
    /**
     * Generation of the Recording now in flight, 0 when none. Set by startRecordInternal and
     * cleared on Finalize, finalize-timeout recovery, resetSession and release.
     */
    public volatile long activeGeneration;
    public volatile long lastAckedGeneration;
    public BasketballShotChartRenderer shotChartRenderer;
    /**
     * Generation whose start was already processed; onRecordingStarted compares against it so
     * Start and Status confirmations do the start work only once per generation.
     */
    public volatile long activeGenerationStart;
    public boolean bleScoreboardOpen;
    public volatile long currentGeneration;
    public boolean bleDevicePanelOpen;
    /**
     * Absolute path of the running segment part; prepareOutput leaves it null for a single-file
     * recording so resolveOutputPath falls back to videoPath.
     */
    public String currentOutputPath;
    public boolean bleScoreboardVisible;
    /**
     * MediaStore Uri of the current output once known, filled from a Finalize event or a lookup by
     * path; prepareOutput clears it for every new part.
     */
    public Uri outputUriCache;
    /**
     * Once true, applyPreviewMode chooses COMPATIBLE instead of PERFORMANCE preview. Only
     * retryWithCompatibleMode sets it and no method in this class resets it, so the switch is made
     * once.
     */
    public boolean burnInPending;
    public String lastOutputPath;
    public VideoCapture<Recorder> videoCapture;
    public volatile boolean highResRestartStarted;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public Preview preview;
    public RecordingCompatibilityListener compatibilityListener;
    public boolean isPreviewReady;
    /**
     * Set only by startRecordInternal and cleared on Finalize, recovery, failed start,
     * stopActiveRecording and release; a non-null value blocks rebinding and new starts.
     */
    public volatile Recording activeRecording;
    public ProcessCameraProvider cameraProvider;
    public volatile boolean awaitingStartTime;
    public String videoPath;
    public boolean analysisSuppressedHighRes;
    public String activeSessionName;
    /**
     * Used as a one-time flag by applyPreviewMode so previewLayoutChangeListener is added to the
     * PreviewView only once.
     */
    public boolean analysisEnabled;
    public String folderName;
    /**
     * Set by onStartTimeout when a timed-out start may be retried; the next Finalize deletes the
     * output and posts recoverBinding instead of saving.
     */
    public boolean pendingRebind;
    /**
     * Set from the subtitle switch in createOverlayEffect; drawOverlays draws subtitles only while
     * it is true, and the Finalize handler records it as the subtitle burn-in flag.
     */
    public volatile boolean isTrimming;
    public boolean firstFrameSent;
    public volatile boolean isStoppingRecording;
    /**
     * Largest byte count reported by Status events for the running part; checkSegmentRollover
     * compares it with the 2 GiB limit.
     */
    public volatile long partBytes;
    public volatile boolean burnInProbeDone;
    public boolean isPaused;
    public volatile boolean highResBurnInRestartPending;
    public volatile long lastPollElapsed;
    public volatile boolean segmented;
    public TrimmerHelper trimmer;
    public volatile long lastCaptureMs;
    public volatile long lastStatusCheckMs;
    public SensorManager sensorManager;
    public volatile boolean recordSizeLimitReached;
    public long lastRebindTimeMs;
    public int partRetryCount;
    public boolean useCasesBound;
    /**
     * Best known total size in bytes, including finished parts when segmented; updated by
     * pollRecordSize, Status events and Finalize, and reported in the record result.
     */
    public volatile long currentRecordedBytes;
    public int probeFrameCount;
    @Nullable
    public RecordingResolution currentResolution;
    public boolean isPollingSize;
    @Nullable
    public Runnable pendingAction;
    public Uri outputUri;
    public ExecutorService sizePollExecutor;
    public volatile boolean isRecordSizeChecking;
    @Nullable
    public Camera camera;
    public ScheduledExecutorService partScheduler;
    public boolean finalizeCompleted;
    public boolean released;
    /**
     * CameraSelector lens constant; switchCamera(int) only accepts 0 or 1 and the no-argument
     * switchCamera toggles between front and back.
     */
    public int lensFacing = DEFAULT_LENS;
    public String sportScene = "basketball";
    /**
     * Session start in wall-clock milliseconds, the key for RecordTimeHelper flushes and the
     * stored segmented session; 0 means no session has been set up.
     */
    public long elapsedBase = 0L;
    // -1 released, 1 idle, 2 recording, 3 stopping
    public volatile int recordState = -1;
    public int orientation = 0;
    public int previewTargetRotation = 0;
    public int captureTargetRotation = 0;
    /**
     * Tracks per generation whether a start is pending or was confirmed; the start watchdog and
     * confirmRecordingStart consult it so a start is confirmed once.
     */
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    /**
     * Holds the stop intent (ROLL, FINAL, INTERRUPTION, RESTART) per generation and decides what
     * onFinalizeTimeout does when no Finalize arrives.
     */
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    /**
     * Guards overlayBitmap, which the overlay thread draws while clearOverlayEffects may recycle
     * it from another thread.
     */
    public final Object bitmapLock = new Object();
    public final Object subtitleLock = new Object();
    public final List<SubtitleCue> subtitleCues = new ArrayList<>();
    public final Object bleLock = new Object();
    public final List<BleScoreboardRenderer.Entry> scoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> pendingScoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> bleScoreboardEntries = new ArrayList<>();
    /**
     * Guards the shot-chart and device-panel flags and renderer, read by the overlay thread on
     * every frame and written from UI calls.
     */
    public final Object overlayLock = new Object();
    /** 采集实际使用的最终质量（QualitySelector 输入） */
    public Quality recordingQuality = DEFAULT_QUALITY;
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public int effectiveQualityIndex = 0;
    /**
     * Keeps at most one file-size poll queued on the media executor; set before submitting and
     * cleared in the poll's finally block.
     */
    public final AtomicBoolean isSizePollRunning = new AtomicBoolean(false);
    public final AtomicBoolean isBindingPending = new AtomicBoolean(false);
    public boolean segmentedEnabled = true;
    /**
     * Integer.MIN_VALUE never matches a real audio state, so the first AudioStats after each start
     * is always logged.
     */
    public int lastAudioState = Integer.MIN_VALUE;
    public final Object segmentLock = new Object();
    public final ArrayList<RecordVideoInfo> recordInfos = new ArrayList<>();

    /**
     * Elapsed-realtime moment of the next scheduled segment check; checkStatusWatchdog acts early
     * only after this deadline or on a hard limit.
     */
    public volatile long deadlineMs = Long.MAX_VALUE;
    public final AtomicLong elapsedMs = new AtomicLong(0L);
    /**
     * Reused by logOverlayRotation as the last logged overlay rotation; MIN_VALUE forces a log on
     * the next frame after clearOverlayEffects.
     */
    public int lastEmittedProgress = Integer.MIN_VALUE;
    /**
     * -1 until the first layout pass; the layout listener compares new sizes with these to skip
     * repeated callbacks.
     */
    public int previewWidth = -1;
    public int previewHeight = -1;
    public final Object recordStateLock = new Object();
    @NonNull
    public volatile String cameraStatus = "unknown";
    public boolean isPortrait = true;

    /**
     * Runs on the main thread after the layout debounce. Rebinding is skipped while a Recording
     * exists or the state is STATE_STOPPING, so a rotation mid-take does not tear down the
     * capture. It is also skipped until the camera provider exists and the preview is bound.
     */
    public final Runnable layoutChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // 仅在未录制时应用方向变化，避免录制过程中重绑定
            if (getActiveRecording(CameraXManager.this) == null && getState(CameraXManager.this) != STATE_STOPPING
                    && getProcessProvider(CameraXManager.this) != null && shouldRebindCamera(CameraXManager.this)) {
                // refreshOverlayState recomputes rotation targets first; bindUseCases then unbinds
                // and binds again so the use cases pick up the new orientation.
                restartRebind(CameraXManager.this);
                Log.i(TAG, "Preview layout direction changed, rebind use cases once: "
                        + getPreviewWidth(CameraXManager.this) + "x" + getPreviewHeight(CameraXManager.this));
                CameraXManager manager = CameraXManager.this;
                rebindWithProvider(manager, getProcessProvider(manager));
            }
        }
    };

    public final View.OnLayoutChangeListener previewLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Sizes come from the new and old layout bounds; a first layout has an old size of 0,
            // which records the size without scheduling a rebind.
            int width = right - left;
            int height = bottom - top;
            int oldWidth = oldRight - oldLeft;
            int oldHeight = oldBottom - oldTop;
            if (width > 0 && height > 0) {
                // An unchanged size returns early, so repeated layout passes without a real resize
                // cost nothing.
                if (width == getPreviewWidth(CameraXManager.this) && height == getPreviewHeight(CameraXManager.this)) {
                    return;
                }
                boolean portrait = false;
                // A square view counts as portrait, both for the old and the new bounds.
                boolean wasPortrait = oldHeight >= oldWidth;
                if (height >= width) {
                    portrait = true;
                }
                setPreviewWidth(CameraXManager.this, width);
                setPreviewHeight(CameraXManager.this, height);
                setPortrait(CameraXManager.this, portrait);
                // 横竖方向切换时防抖后重绑
                if (oldWidth > 0 && oldHeight > 0 && wasPortrait != portrait) {
                    // Removing the pending Runnable first collapses a burst of layout passes into
                    // one rebind 180 ms after the last change, e.g. 1080x1920 turning into
                    // 1920x1080 flips portrait from true to false.
                    getMainHandler(CameraXManager.this).removeCallbacks(getLayoutChangeRunnable(CameraXManager.this));
                    getMainHandler(CameraXManager.this).postDelayed(getLayoutChangeRunnable(CameraXManager.this), LAYOUT_DEBOUNCE_MS);
                }
            }
        }
    };

    /**
     * Main-thread loop that runs once a second while recording: it checks the segment watchdog
     * here and queues a size poll and storage check on the media executor.
     */
    public final Runnable sizePollRunnable = new Runnable() {

        // Runs on the media executor; the finally block clears the guard even if polling throws,
        // so the next tick can queue a new poll.
        public final void runSizePoll() {
            try {
                refreshRecordingState(CameraXManager.this);
                runSetupStep(CameraXManager.this);
            } finally {
                getSizePollGuard(CameraXManager.this).set(false);
            }
        }

        @Override
        public void run() {

            // Ends the loop without reposting after release or once state leaves recording;
            // onRecordingStarted posts it again for the next recording.
            if (isPipelineStopped(CameraXManager.this) || getState(CameraXManager.this) != 2) return;

            // Reads activeGeneration; checkStatusWatchdog ignores the call when it is 0 or no
            // longer current.
            long generation = getSizePollBaseline(CameraXManager.this);

            dispatchSizeUpdate(CameraXManager.this, generation);

            // Guard 防重入，禁止重复 submit
            if (getSizePollGuard(CameraXManager.this).compareAndSet(false, true)) {
                try {
                    ExecutorService sizePollExecutor = getControlExecutor(CameraXManager.this);
                    // Checked again after taking the guard because release may shut the executor
                    // down in between; the guard is cleared so a later start can poll.
                    if (isPipelineStopped(CameraXManager.this) || sizePollExecutor.isShutdown()) {
                        getSizePollGuard(CameraXManager.this).set(false);
                        return;
                    }

                    // A RejectedExecutionException from a shutting executor is caught below and
                    // also releases the guard.
                    sizePollExecutor.execute(() -> runSizePoll());
                } catch (Throwable t) {
                    getSizePollGuard(CameraXManager.this).set(false);
                    Log.w(TAG, "schedule record size poll failed", t);
                }
            }

            // 无论是否启动新的轮询，都要保证 Main Handler 中还有下一次的 Runnable
            getMainHandler(CameraXManager.this).postDelayed(this, ONE_SECOND_MS);
        }
    };

    /**
     * Sends the elapsed time to the listener as message 3 once a second; cancelRecordTimer removes
     * both this Runnable and pending message 3 entries.
     */
    public final Runnable timeTickRunnable = new Runnable() {
        @Override
        public void run() {
            long generation = getPendingRecordSize(CameraXManager.this);
            // The loop only continues while the stored generation is positive, still active and
            // state is recording; any failed check ends it without reposting.
            if (isPipelineStopped(CameraXManager.this) || generation <= 0L) return;
            if (!checkRecordSizeChanged(CameraXManager.this, generation)) return;

            if (getState(CameraXManager.this) != 2) return;

            long currentElapsed = CameraXManager.this.getElapsedRecordingMs();
            getMainHandler(CameraXManager.this).sendMessage(
                getMainHandler(CameraXManager.this).obtainMessage(3, Long.valueOf(currentElapsed)));

            // 秒级回调：确保 UI 跳动
            getMainHandler(CameraXManager.this).postDelayed(this, ONE_SECOND_MS);
        }
    };

    /**
     * Main-thread dispatcher for listener callbacks: what 1 carries the finished video's Bundle
     * from deliverRecordResult, what 3 carries elapsed milliseconds from timeTickRunnable.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    BaseBundle bundle = msg.getData();
                    if (bundle != null) {
                        long fileSize = bundle.getLong("BUNDLE_KEY_FILESIZE");
                        String durationMs = bundle.getString("BUNDLE_KEY_DURATION");
                        int videoWidth = bundle.getInt("BUNDLE_KEY_WIDTH");
                        int videoHeight = bundle.getInt("BUNDLE_KEY_HEIGHT");
                        // Falls back to the current videoPath when the Bundle carries no path.
                        String srcPath = bundle.getString("BUNDLE_KEY_VIDEO_PATH", videoPath);

                        // activeSessionName is read at handling time, not when the message was
                        // built.
                        recordListener.returnVideo(srcPath, activeSessionName, durationMs, fileSize, videoWidth, videoHeight);
                    }
                    break;
                case 3:
                    recordListener.updataRecordTime((Long) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Accelerometer callback registered by registerOrientationSensor; other sensor types are
     * ignored.
     */
    public SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            float[] values = event.values;
            // Converts the x and y acceleration to an orientation, updates the stored target
            // rotations and then forwards the value to the listener.
            setOrientation(CameraXManager.this, RecordVideoManger.calculateOrientation(values[0], values[1]));
            applyOrientation(CameraXManager.this, orientation);
            if (recordListener != null) {
                recordListener.onSensorChanged(orientation);
            }
        }
    };

    public Context appContext;
    public IRecordListener recordListener;
    public PreviewView previewView;
    public View overlayView;
    public ExecutorService analysisExecutor;
    public ExecutorService executor;
    public ExecutorService eventExecutor;
    public HandlerThread overlayThread;
    public Handler overlayHandler;

    /**
     * Creates the analysis, recording control and event executors plus the overlay HandlerThread,
     * configures the PreviewView and asks for the camera provider; binding happens later when that
     * future completes on the main executor. The binding code casts appContext to LifecycleOwner,
     * so the context passed here must implement it.
     */
    public CameraXManager(Context context,
                          IRecordListener listener,
                          PreviewView previewView,
                          View overlayView) {
        this.appContext = context;
        this.context = context;
        this.recordListener = listener;
        this.previewView = previewView;
        this.overlayView = overlayView;
        this.analysisExecutor = newAnalysisExecutor();
        this.executor = newNamedSingleThreadExecutor("CameraXRecordingControl");
        this.eventExecutor = newRecordingEventExecutor();
        overlayThread = new HandlerThread("CameraXOverlayEffect");
        overlayThread.start();
        overlayHandler = new Handler(overlayThread.getLooper());
        applyPreviewMode();
        requestCameraProvider();
    }

    /**
     * Only true after a camera and preview are bound, so orientation changes before the first bind
     * do not trigger a rebind.
     */
    public static boolean shouldRebindCamera(CameraXManager manager) {
        return manager.isPreviewBound();
    }

    public static void restartRebind(CameraXManager manager) {
        manager.refreshOverlayState();
    }

    /**
     * Replaces each character outside ASCII letters, digits, underscore and hyphen with an
     * underscore, e.g. "a b.c" becomes "a_b_c"; empty or null input yields "unknown".
     */
    @NonNull
    public static String sanitizeFileName(@Nullable String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "unknown";
        }
        return raw.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    public static int getPreviewWidth(CameraXManager manager) {
        return manager.previewWidth;
    }

    public static int setPreviewWidth(CameraXManager manager, int width) {
        manager.previewWidth = width;
        return width;
    }

    /**
     * Reads the per-device cache written by markBurnInLowFpsShown. Only resolutions above FHD can
     * be flagged, so FHD and below always answer false.
     */
    public static boolean isBurnInLowFpsFlagged(@Nullable Context context,
                                                @NonNull RecordingResolution resolution,
                                                int lensFacing) {
        return context != null && resolution.isAboveFhd()
                && SharePreferenceUtils.getBoolean(context, buildBurnInPrefKey(resolution, lensFacing), false);
    }

    public static int getPreviewHeight(CameraXManager manager) {
        return manager.previewHeight;
    }

    public static int setPreviewHeight(CameraXManager manager, int height) {
        manager.previewHeight = height;
        return height;
    }

    public static void rebindWithProvider(CameraXManager manager, ProcessCameraProvider provider) {
        manager.bindUseCases(provider);
    }

    /**
     * Runs 1.5 s after release with the old workers. Executors get shutdown, which lets queued
     * tasks finish, while the scheduler gets shutdownNow, which drops pending watchdogs.
     */
    public static void shutdownAllExecutors(HandlerThread overlayThread,
                                            ExecutorService analysisExecutor,
                                            ExecutorService eventExecutor,
                                            ExecutorService executor,
                                            ExecutorService sizePollExecutor,
                                            ScheduledExecutorService scheduler) {
        if (overlayThread != null) {
            overlayThread.quitSafely();
        }
        if (analysisExecutor != null) {
            analysisExecutor.shutdown();
        }
        if (eventExecutor != null) {
            eventExecutor.shutdown();
        }
        if (executor != null) {
            executor.shutdown();
        }
        if (sizePollExecutor != null) {
            sizePollExecutor.shutdown();
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    public static boolean setPortrait(CameraXManager manager, boolean portrait) {
        manager.isPortrait = portrait;
        return portrait;
    }

    public static Runnable getLayoutChangeRunnable(CameraXManager manager) {
        return manager.layoutChangeRunnable;
    }

    /**
     * notifyRecordTimeUpdate, notifyRecordTimeTick and notifyRecordTimeSync all flush the given
     * session start to RecordTimeHelper; callers run them on TaskExecutor.
     */
    public static void notifyRecordTimeUpdate(long timeMs) {
        RecordTimeHelper.getInstance().flushToStore(timeMs);
    }

    /**
     * The key combines sanitized manufacturer, model and device, the SDK level, the lens and the
     * resolution name, so a low-fps result on one camera or resolution does not affect another.
     */
    @NonNull
    public static String buildBurnInPrefKey(@NonNull RecordingResolution resolution, int lensFacing) {
        return BURN_IN_PREF_PREFIX + sanitizeFileName(Build.MANUFACTURER) + "_" + sanitizeFileName(Build.MODEL) + "_"
                + sanitizeFileName(Build.DEVICE) + "_sdk" + Build.VERSION.SDK_INT + "_lens" + lensFacing + "_"
                + resolution.name();
    }

    public static void onOverlayEffectError(Throwable e) {
        Log.e(TAG, "OverlayEffect error", e);
    }

    public static void notifyRecordTimeTick(long timeMs) {
        RecordTimeHelper.getInstance().flushToStore(timeMs);
    }

    public static void notifyRecordTimeSync(long timeMs) {
        RecordTimeHelper.getInstance().flushToStore(timeMs);
    }

    public static void notifyPhotoCaptureNotReady(PhotoCaptureCallback callback) {
        callback.onPhotoCaptureError(new IllegalStateException("ImageCapture is not ready"));
    }

    public static Recording getActiveRecording(CameraXManager manager) {
        return manager.activeRecording;
    }

    /**
     * Only resolutions above FHD are stored, matching the read side in isBurnInLowFpsFlagged.
     */
    public static void markBurnInLowFpsShown(@Nullable Context context,
                                             @NonNull RecordingResolution resolution,
                                             int lensFacing) {
        if (context == null || !resolution.isAboveFhd()) {
            return;
        }
        SharePreferenceUtils.saveBoolean(context, buildBurnInPrefKey(resolution, lensFacing), true);
    }

    public static int getState(CameraXManager manager) {
        return manager.recordState;
    }

    public static Handler getMainHandler(CameraXManager manager) {
        return manager.mainHandler;
    }

    public static void notifyBurnInDisabled(RecordingCompatibilityListener listener,
                                            RecordingResolution resolution,
                                            float lowFps) {
        listener.onHighResolutionBurnInDisabled(resolution, lowFps);
    }

    public static boolean isPipelineStopped(CameraXManager manager) {
        return manager.released;
    }

    public static long getSizePollBaseline(CameraXManager manager) {
        return manager.activeGeneration;
    }

    /**
     * The thread factories below set the worker's priority before running its task: background for
     * size polling and control, more favorable for analysis, default for the scheduler and
     * recording events.
     */
    public static void runWithBackgroundPriority(Runnable task) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }

    public static void dispatchSizeUpdate(CameraXManager manager, long generation) {
        manager.checkStatusWatchdog(generation);
    }

    public static Thread newNamedThread(String threadName, Runnable task) {
        return new Thread(() -> runWithBackgroundPriority(task), threadName);
    }

    public static AtomicBoolean getSizePollGuard(CameraXManager manager) {
        return manager.isSizePollRunning;
    }

    public static void runWithHighPriority(Runnable task) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        task.run();
    }

    /**
     * Size polling runs on the media executor named CameraXRecordSize, not on the recording
     * control executor.
     */
    public static ExecutorService getControlExecutor(CameraXManager manager) {
        return manager.getMediaExecutor();
    }

    public static Thread newAnalysisThread(Runnable task) {
        return new Thread(() -> runWithHighPriority(task), "CameraXAnalysis");
    }

    public static void refreshRecordingState(CameraXManager manager) {
        manager.pollRecordSize();
    }

    public static void runWithDefaultPriority(Runnable task) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        task.run();
    }

    public static void runSetupStep(CameraXManager manager) {
        manager.checkStorageSafety();
    }

    public static Thread newSchedulerThread(Runnable task) {
        return new Thread(() -> runWithDefaultPriority(task), "CameraXPartScheduler");
    }

    public static long getPendingRecordSize(CameraXManager manager) {
        return manager.currentGeneration;
    }

    public static void runWithRecordingPriority(Runnable task) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        task.run();
    }

    public static boolean checkRecordSizeChanged(CameraXManager manager, long generation) {
        return manager.isCurrentGeneration(generation);
    }

    public static Thread newRecordingEventThread(Runnable task) {
        return new Thread(() -> runWithRecordingPriority(task), "CameraXRecordingEvent");
    }

    public static ProcessCameraProvider getProcessProvider(CameraXManager manager) {
        return manager.cameraProvider;
    }

    public static void notifyHighResAiUnsupported(RecordingCompatibilityListener listener, RecordingResolution resolution) {
        listener.onHighResolutionAiUnsupported(resolution);
    }

    /**
     * Forwards a recording event with its three flags to handleRecordEvent, where they are named
     * allowFallback, allowFullRecording and allowSportScene.
     */
    public static void forwardRecordEvent(CameraXManager manager, long generation, boolean firstPage, boolean reachedEnd, boolean hasNext, VideoRecordEvent event) {
        manager.handleRecordEvent(generation, firstPage, reachedEnd, hasNext, event);
    }

    public static String getVideoPath(CameraXManager manager) {
        return manager.videoPath;
    }

    public static String getVideoName(CameraXManager manager) {
        return manager.activeSessionName;
    }

    /**
     * Each executor here is single-threaded, so tasks on one of them run strictly in submission
     * order.
     */
    @NonNull
    public static ExecutorService newNamedSingleThreadExecutor(@NonNull String name) {
        return Executors.newSingleThreadExecutor(r -> newNamedThread(name, r));
    }

    public static IRecordListener getRecordListener(CameraXManager manager) {
        return manager.recordListener;
    }

    @NonNull
    public static ExecutorService newAnalysisExecutor() {
        return Executors.newSingleThreadExecutor(r -> newAnalysisThread(r));
    }

    public static int getOrientation(CameraXManager manager) {
        return manager.orientation;
    }

    @NonNull
    public static ScheduledExecutorService newSchedulerExecutor() {
        return Executors.newSingleThreadScheduledExecutor(r -> newSchedulerThread(r));
    }

    public static int setOrientation(CameraXManager manager, int orientation) {
        manager.orientation = orientation;
        return orientation;
    }

    @NonNull
    public static ExecutorService newRecordingEventExecutor() {
        return Executors.newSingleThreadExecutor(r -> newRecordingEventThread(r));
    }

    public static void applyOrientation(CameraXManager manager, int orientation) {
        manager.onSensorRotationChanged(orientation);
    }

    public static Bitmap convertProxyToBitmap(CameraXManager manager, ImageProxy image) {
        return manager.imageToBitmap(image);
    }

    /**
     * Builds preview, VideoCapture, ImageCapture and optional ImageAnalysis for a resolution
     * without binding them. Preview and still capture target FHD-sized output in the preview's
     * orientation, while the Recorder uses the resolution's Quality.
     */
    public final void buildUseCases(@NonNull RecordingResolution resolution) {
        // release shuts the analysis executor down, so a fresh one is created before setAnalyzer
        // below needs it.
        ExecutorService currentAnalysisExecutor = this.analysisExecutor;
        if (currentAnalysisExecutor == null || currentAnalysisExecutor.isShutdown()) {
            this.analysisExecutor = newAnalysisExecutor();
        }
        this.recordingResolution = resolution;
        recordingQuality = resolution.getQuality();
        applyPreviewMode();
        refreshOverlayState();

        // 1. 预览
        Quality fallbackQuality = FALLBACK_QUALITY;
        ResolutionSelector previewResolutionSelector = buildResolutionSelector(fallbackQuality);
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        ProcessCameraProvider provider = this.cameraProvider;
        Range<Integer> targetRange;
        // A fixed 30 fps AE range is applied only when a provider exists and the camera lists
        // 30-30; null leaves the camera's default range.
        if (provider == null) {
            targetRange = null;
        } else {
            targetRange = resolveFixed30FpsRange(provider, cameraSelector, resolution);
        }
        Preview.Builder previewBuilder = new Preview.Builder().setTargetRotation(previewTargetRotation)
                .setResolutionSelector(previewResolutionSelector);
        applyPreviewFpsRange(previewBuilder, targetRange, "preview");
        preview = previewBuilder.build();

        // The preview shows in the PreviewView through its SurfaceProvider; no other surface is
        // attached here.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // 2. 视频采集
        Recorder recorder = new Recorder.Builder().setAspectRatio(1).setQualitySelector(QualitySelector.from(recordingQuality)).build();
        VideoCapture.Builder<Recorder> captureBuilder = new VideoCapture.Builder<>(recorder)
                .setTargetRotation(captureTargetRotation);
        // Only QHD gets an exact-size selector on top of its Quality; other resolutions rely on
        // the QualitySelector alone.
        if (resolution == RecordingResolution.QHD) {
            captureBuilder.setResolutionSelector(buildResolutionSelector(resolution));
        }
        applyVideoFpsRange(captureBuilder, targetRange, "video");
        videoCapture = captureBuilder.build();

        // Capture mode 1 is the minimize-latency mode; the target is FHD, swapped to 1080x1920
        // when the preview is portrait.
        imageCapture = new ImageCapture.Builder().setCaptureMode(1).setTargetRotation(captureTargetRotation).setTargetResolution(getTargetSize(fallbackQuality)).build();

        // High-resolution recording with AI analysis enabled drops ImageAnalysis here, and
        // setCurrentResolution tells the compatibility listener once per resolution.
        analysisSuppressedHighRes = isAnalysisHighResActive(resolution);
        if (analysisSuppressedHighRes) {
            imageAnalysis = null;
            setCurrentResolution(resolution);
            Log.w(TAG, "ImageAnalysis suppressed for high-resolution recording. resolution=" + resolution.getLabel() + ", recordingQuality=" + recordingQuality);
        } else if (previewFrameListener != null && aiAnalysisEnabled) {
            boolean basketball = SportSceneUtil.isBasketball(sportScene);
            // Analysis frames target 640x480 in both scenes; only the fallback rule passed to
            // ResolutionStrategy differs between basketball and other scenes.
            Size targetSize = basketball ? new Size(640, 480) : new Size(640, 480);
            int fallbackRule = basketball ? 3 : 1;

            ResolutionSelector analysisResolutionSelector = new ResolutionSelector.Builder().setResolutionStrategy(new ResolutionStrategy(targetSize, fallbackRule)).build();

            // Backpressure strategy 0 keeps only the latest frame and output format 1 is
            // YUV_420_888, so a slow listener drops frames instead of stalling the camera.
            ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder().setBackpressureStrategy(0).setOutputImageFormat(1).setTargetRotation(previewTargetRotation).setResolutionSelector(analysisResolutionSelector);
            applyAnalysisFpsRange(analysisBuilder, targetRange, "analysis");
            imageAnalysis = analysisBuilder.build();

            imageAnalysis.setAnalyzer(this.analysisExecutor, this::dispatchPreviewFrame);
        } else {
            imageAnalysis = null;
        }
    }
    public volatile boolean rollRestarting;
    public long lastPerfBytes;
    public volatile boolean pauseRequested;
    public volatile long recordStartTimeMs;
    public volatile long lastSizeCheckMs;
    public volatile boolean finalizing;
    public volatile boolean highResProbeActive;
    public volatile boolean highResProbeFinished;
    public boolean highResRestartPending;
    public volatile boolean highResFinalizing;
    public volatile long reportedBytes;
    public volatile long probeGeneration;
    @Nullable
    public Runnable pendingStopRunnable;
    public ScheduledExecutorService scheduler;
    public boolean resultDelivered;
    public int displayRotation = 0;
    public int lastSensorRotation = 0;
    public final List<BleScoreboardRenderer.Entry> pulseEntries = new ArrayList<>();
    public final Object recordInfoLock = new Object();
    public final Object probeLock = new Object();

    /**
     * Called from the Finalize of a probe recording that measured low fps. Deletes the probe
     * output, clears the stored segmented session, starts a new session and folder, removes the
     * old folder and posts a rebind without OverlayEffect followed by a fresh start.
     */
    public final void finalizeHighResProbe(@Nullable Uri tempUri, @NonNull String tempPath) {
        String probeFolder = folderName;
        long probeStartedAt = elapsedBase;
        String partPath = currentOutputPath;
        Uri partUri = outputUriCache;
        // Prefers the segment part path and Uri when a part was written, falling back to the
        // values from the Finalize event.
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
        // The event's own file is deleted too when it differs from the part path already removed.
        if (!TextUtils.isEmpty(tempPath) && !TextUtils.equals(tempPath, pathForDelete)) {
            deleteRecordingOutput(tempUri, tempPath, "high_res_low_fps_probe_finalize");
        }
        SegmentedRecordSessionStore.clear(appContext);
        // The store was cleared just above, so restoreSession finds no session and starts a new
        // one named by the current time, which changes folderName.
        resetSession();
        elapsedBase = 0L;
        restoreSession();
        currentRecordedBytes = 0L;
        isRecordSizeChecking = false;
        lastFrameTime = 0L;
        lastPerfBytes = 0L;
        finalizing = false;
        highResRestartPending = false;
        // The probe folder is removed only when the new session really has a different name, so a
        // name collision cannot delete the new session.
        if (!TextUtils.isEmpty(probeFolder) && !TextUtils.equals(probeFolder, folderName)) {
            boolean deleted = AbCameraMediaRepository.deleteSession(appContext,
                    AbCameraMediaRepository.getFolder(probeFolder));
            Log.w("CameraXManager", "Discarded high-res probe session folder. oldFolder=" + probeFolder
                    + ", oldSessionStart=" + probeStartedAt
                    + ", newFolder=" + folderName
                    + ", deleted=" + deleted);
        }
        // Copied to a local so the posted restart uses this folder even if folderName changes
        // before it runs.
        String newFolder = folderName;
        mainHandler.post(() -> rebindHighResRecording(newFolder));
    }

    public final void runRestartRecording(String sessionName) {
        startFreshRecording(sessionName);
    }

    /**
     * Marks the session final so pending roll checks do nothing, then reports the error code on
     * the main thread.
     */
    public final void finishWithError(int errorCode) {
        finalStop = true;
        mainHandler.post(() -> reportRecordError(errorCode));
    }

    /**
     * Rotates around the rect's centre so the item turns in place; callers save and restore the
     * canvas around it.
     */
    public final void rotateCanvasForOverlay(@NonNull Canvas canvas, @NonNull RectF rect, int rotation) {
        int degrees = normalizeDegrees(rotation);
        if (degrees == 0) {
            return;
        }
        canvas.rotate(degrees, rect.centerX(), rect.centerY());
    }

    /**
     * Returns false when no camera is bound or the view has no size yet. The point maps view
     * coordinates through PreviewView's metering factory, and both focus and exposure are metered.
     */
    public boolean tapToFocus(float x, float y) {
        Camera camera = this.camera;
        if (camera != null) {
            View view = this.previewView;
            if (view != null && view.getWidth() > 0 && this.previewView.getHeight() > 0) {
                try {
                    MeteringPoint point = this.previewView.getMeteringPointFactory().createPoint(x, y);
                    // The action auto-cancels after 4 s.
                    FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE)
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
     * Removes an output three ways: by its Uri, by any other MediaStore row found for the same
     * path, and as a plain file. Each step logs and swallows its own failure so the next step
     * still runs.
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
                Uri pathUri = AbCameraMediaRepository.findVideoUri(context, path);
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

    /**
     * Pulse overlays need the BLE scoreboard visible and at least one pulse entry; read under
     * bleLock because entries change from other threads.
     */
    public final boolean hasPulseOverlay() {
        boolean result;
        synchronized (bleLock) {
            result = bleScoreboardVisible && !pulseEntries.isEmpty();
        }
        return result;
    }

    public final void startFreshRecording(String sessionName) {
        retryFreshRecording(sessionName, 0);
    }

    /**
     * Synchronized and guarded by resultDelivered, so only the first result after each start is
     * posted; startRecord clears the flag. Negative sizes are clamped to 0 before they go into the
     * Bundle.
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
        bundle.putLong("BUNDLE_KEY_FILESIZE", Math.max(0L, fileSize));
        bundle.putInt("BUNDLE_KEY_WIDTH", Math.max(0, width));
        bundle.putInt("BUNDLE_KEY_HEIGHT", Math.max(0, height));
        message.setData(bundle);
        mainHandler.sendMessage(message);
    }

    /**
     * Called for every overlay frame. Frames are counted only while a probe for the current
     * generation is active, not finished, not restarting and the state is recording;
     * evaluateBurnInProbe then decides if enough time has passed.
     */
    public final void onProbeFrame() {
        long generation;
        synchronized (probeLock) {
            if (!highResProbeActive || highResProbeFinished || highResRestartStarted) {
                return;
            }
            generation = this.probeGeneration;
            if (!isCurrentGeneration(generation) || recordState != 2) {
                return;
            }
            probeFrameCount++;
        }
        evaluateBurnInProbe(generation);
    }

    /**
     * On a "No supported surface combination" bind error for a high-resolution recording with AI
     * analysis, drops the listener and analysis, notifies the compatibility listener and returns
     * true so bindUseCases retries without ImageAnalysis.
     */
    public final boolean fallbackFromAiBurnIn(@NonNull Exception e) {
        if (recordingResolution.isAboveFhd() && aiAnalysisEnabled && previewFrameListener != null
                && isNoSurfaceCombinationError(e)) {
            Log.w("CameraXManager", "High-resolution recording cannot bind with AI analysis. Disable AI and retry: "
                    + recordingResolution.getDisplayName());
            previewFrameListener = null;
            aiAnalysisEnabled = false;
            RecordingCompatibilityListener listener = compatibilityListener;
            if (listener != null) {
                mainHandler.post(() -> notifyAiUnsupported(listener));
            }
            return true;
        }
        return false;
    }

    /**
     * True only when a scoreboard style is active and scoreboard entries exist; read under
     * bleLock.
     */
    public final boolean hasScoreboardOverlay() {
        boolean result;
        synchronized (bleLock) {
            result = BleScoreboardRenderer.getActiveStyle() != BleScoreboardRenderer.Style.NONE
                    && !scoreboardEntries.isEmpty();
        }
        return result;
    }

    public final void retryRollRebind(String sessionName, int part, int attempt) {
        continueRollRebind(sessionName, part, attempt + 1);
    }

    /**
     * Size is the largest of the event-reported bytes, polled bytes and the file or Uri length.
     * Duration falls back to wall time since start when no parts were accumulated, and is sent in
     * whole seconds, e.g. 65,900 ms becomes "65". Width and height are the resolution's nominal
     * size, not read from the file.
     */
    public final void publishRecordResult(@NonNull String path, @Nullable Uri uri) {
        long bytes = Math.max(Math.max(0L, reportedBytes),
                Math.max(Math.max(0L, currentRecordedBytes), resolveFileLength(path, uri)));
        long durationMs = Math.max(0L, accumulatedDurationMs);
        if (durationMs <= 0L && recordStartTimeMs > 0L) {
            durationMs = Math.max(0L, System.currentTimeMillis() - recordStartTimeMs);
        }
        Size size = recordingResolution.getSize();
        deliverRecordResult(path, String.valueOf(durationMs / 1000L), bytes, size.getWidth(), size.getHeight());
        Log.i("CameraXManager", "record result ready before cover extraction: folder=" + folderName + ", path=" + path
                + ", uri=" + uri + ", size=" + bytes + ", durationMs=" + durationMs);
    }

    /**
     * The int is passed on as the next part index; nothing is saved for non-segmented recordings,
     * an empty folder name or a missing session start.
     */
    public final void saveSegmentProgress(int reason) {
        if (segmented && !TextUtils.isEmpty(folderName) && elapsedBase > 0L) {
            saveSegmentSession(reason);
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
        SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", false);
        SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", false);
        // Stops any active Recording and unbinds all use cases; failures here are ignored.
        try {
            stopActiveRecording();
            ProcessCameraProvider provider = this.cameraProvider;
            if (provider != null) {
                provider.unbindAll();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebinds use cases between segment parts after VideoCapture was unbound on a finalize
     * timeout, then polls every 250 ms for up to 32 attempts, about 8 s, for an open camera and
     * streaming preview before starting the next part.
     */
    public final void continueRollRebind(String sessionName, int part, int attempt) {
        // Returns silently when released, stopped by the user, the session folder changed or the
        // part index moved on, so stale posted retries do nothing.
        if (!released && cameraProvider != null && segmented && !stopRequested
                && TextUtils.equals(sessionName, folderName) && part == partIndex) {
            // Only the first attempt rebinds; recordState 3 keeps layout rebinds and other starts
            // away while waiting for the camera.
            if (attempt == 0) {
                logRecordInfo("roll_rebind_started folder=" + sessionName + " part=" + part);
                this.camera = null;
                bindUseCases(cameraProvider);
                recordState = 3;
            }
            Camera camera = this.camera;
            CameraState state = camera == null ? null : camera.getCameraInfo().getCameraState().getValue();
            CameraState.Type type = state == null ? null : state.getType();
            PreviewView view = previewView;
            // A missing PreviewView counts as streaming, so only the camera state is awaited.
            PreviewView.StreamState streamState = view == null
                    ? PreviewView.StreamState.STREAMING
                    : view.getPreviewStreamState().getValue();
            boolean ready = type == CameraState.Type.OPEN
                    && streamState == PreviewView.StreamState.STREAMING
                    && videoCapture != null;
            // Wait for the camera and preview stream before starting the next part.
            if (!ready && attempt < 32) {
                mainHandler.postDelayed(() -> retryRollRebind(sessionName, part, attempt), 250L);
                return;
            }
            // After 32 failed attempts the session stops being segmented, returns to idle and
            // reports error 3.
            if (!ready) {
                RecordingCrashGuard.reportRecordingFailure(appContext, "roll_rebind_source_not_ready", null);
                RecordingCrashGuard.markRecordingStopped(appContext, "roll_rebind_source_not_ready");
                segmented = false;
                recordState = 1;
                logRecordWarning("roll_rebind_failed folder=" + sessionName + " part=" + part + " cameraState=" + type
                        + " previewState=" + streamState);
                finishWithError(3);
                return;
            }
            logRecordInfo("roll_rebind_completed folder=" + sessionName + " part=" + part + " attempt=" + attempt);
            // The next part is written through MediaStore options when available, and the part
            // name uses the new part index.
            boolean started = startRecordInternal(prepareOutput(true, true), true);
            rollRestarting = false;
            if (!started) {
                RecordingCrashGuard.reportRecordingFailure(appContext, "roll_restart_after_rebind_failed", null);
                segmented = false;
                recordState = 1;
                finishWithError(3);
            }
        }
    }

    /**
     * Publishes the result first and extracts the cover afterwards on a background task, so the
     * listener does not wait for frame decoding.
     */
    public final void onRecordOutputReady(@Nullable Uri uri) {
        final String path = TextUtils.isEmpty(lastOutputPath) ? this.videoPath : lastOutputPath;
        publishRecordResult(path, uri);
        TaskExecutor.execute(() -> saveVideoCover(path, uri));
    }

    /**
     * Stored for the last recording so later screens can tell whether watermark or subtitles are
     * already in the video.
     */
    public final void saveLastBurnInFlags(boolean watermarkBurned, boolean subtitleBurned) {
        SharePreferenceUtils.saveBoolean(appContext, "sp_last_record_watermark_burned", watermarkBurned);
        SharePreferenceUtils.saveBoolean(appContext, "sp_last_record_srt_burned", subtitleBurned);
        SharePreferenceUtils.saveBoolean(appContext, "sp_last_record_realtime_burn_in",
                watermarkBurned || subtitleBurned);
    }

    /**
     * Ignored when the shot-chart feature flag is off or shot recognition owns the scene, and when
     * neither the scoreboard nor the shot chart is open; a null result resets the renderer.
     */
    public void updateShotChart(@Nullable BasketballShotAnalysisResult result, boolean animate) {
        if (!RecordFeatureFlags.isBasketballShotChartEnabled(appContext) || isSportSceneActive()) {
            return;
        }
        synchronized (overlayLock) {
            if (!bleScoreboardOpen && !basketballShotChartOpen) {
                return;
            }
            BasketballShotChartRenderer renderer = getShotChartRenderer();
            if (result == null) {
                renderer.reset();
            } else {
                renderer.applyAnalysisResult(result, animate);
            }
        }
    }

    /**
     * Deletes the MediaStore row of an output whose start failed, looking it up by path when no
     * Uri was cached; the cache is cleared either way.
     */
    public final void discardPendingOutput(@NonNull String reason) {
        Uri pendingUri = this.outputUriCache;
        if (pendingUri == null || Uri.EMPTY.equals(pendingUri)) {
            Context context = this.appContext;
            if (context != null) {
                pendingUri = AbCameraMediaRepository.findVideoUri(context, resolveOutputPath());
            }
        }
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
     * Rebinds synchronously and logs whether the manager ended idle with a camera and
     * VideoCapture; onDone runs in every branch, including when rebinding is impossible.
     */
    public final void rebuildUseCases(String reason, Runnable onDone) {
        if (!this.released && cameraProvider != null) {
            logRecordInfo("rebind_started reason=" + reason + " folder=" + folderName + " part=" + partIndex);
            camera = null;
            bindUseCases(cameraProvider);
            if (camera != null && this.videoCapture != null && recordState == 1) {
                logRecordInfo("rebind_completed reason=" + reason + " folder=" + folderName + " part=" + partIndex);
            } else {
                logRecordWarning("rebind_failed reason=" + reason + " folder=" + folderName + " part=" + partIndex);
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
     * Runs when no Finalize arrived in time. The guard's answer decides: IGNORE does nothing,
     * FORCE_SOURCE_SHUTDOWN closes the Recording and unbinds VideoCapture on the main thread and
     * waits 15 s more, and any other action keeps the output for recovery.
     */
    public final void onFinalizeTimeout(long generation) {
        RecordingFinalizeGuard.TimeoutAction action = finalizeGuard.onTimeout(generation);
        if (action != RecordingFinalizeGuard.TimeoutAction.IGNORE && !released && isCurrentGeneration(generation)) {
            String path = resolveOutputPath();
            Log.e("CameraXManager", "Recording Finalize timeout. action=" + action + ", generation=" + generation
                    + ", folder=" + this.folderName + ", part=" + partIndex + ", path=" + path
                    + ", bytes=" + reportedBytes);
            RecordingFinalizeGuard.TimeoutAction forceShutdown =
                    RecordingFinalizeGuard.TimeoutAction.FORCE_SOURCE_SHUTDOWN;
            RecordingCrashGuard.reportRecordingFailure(appContext,
                    action == forceShutdown ? "finalize_timeout_force_source_shutdown"
                    : "finalize_timeout_preserve_for_recovery", null);
            stopRecordingTimers();
            long sessionStart = this.elapsedBase;
            RecordTimeHelper.getInstance().flushToStore(sessionStart);
            if (action == forceShutdown) {
                mainHandler.post(() -> handleFinalizeTimeout(generation));
                armFinalizeWatchdog(generation, 15000L, "source_shutdown");
                return;
            }
            mainHandler.post(() -> recoverFromFinalizeTimeout(generation));
        }
    }

    /**
     * Writes the burn-in flag next to both the session folder and the video's parent directory.
     */
    public final void markSportSceneBurnIn(boolean burnedIn) {
        if (!TextUtils.isEmpty(folderName)) {
            SportSceneUtil.saveScoreboardBurnIn(appContext, folderName, burnedIn);
            SportSceneUtil.saveRealtimeBurnIn(AbCameraMediaRepository.getFolder(folderName), burnedIn);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            SportSceneUtil.saveRealtimeBurnIn(new File(videoPath).getParentFile(), burnedIn);
        }
    }

    /**
     * Stores the display rotation and the sensor rotation index; both branches push the stored
     * preview and capture targets to the use cases through applyTargetRotations.
     */
    public final void onSensorRotationChanged(int sensorOrientation) {
        int currentDisplayRotation = getDisplayRotation();
        int sensorRotation = rotationToIndex(normalizeDegrees(sensorOrientation));
        if (currentDisplayRotation == displayRotation && sensorRotation == lastSensorRotation) {
            applyTargetRotations();
            return;
        }
        displayRotation = currentDisplayRotation;
        lastSensorRotation = sensorRotation;
        applyTargetRotations();
    }

    /**
     * Draws the newest active subtitle cue in white with a dark outline, centred near the bottom
     * and lifted above avoidRect when one is given.
     */
    public final void drawSubtitle(@NonNull Canvas canvas, int width, int height, int frameRotation, int textRotation,
            @Nullable RectF avoidRect) {
        long nowMs = getElapsedRecordingMs();
        List<String> texts = new ArrayList<>();
        synchronized (subtitleLock) {
            Iterator<SubtitleCue> iterator = subtitleCues.iterator();
            while (iterator.hasNext()) {
                SubtitleCue cue = iterator.next();
                // Expired cues are removed here on the overlay thread, so the list only holds
                // current and future cues.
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
        // When several cues overlap, only the last one in the list is shown.
        String text = texts.get(texts.size() - 1);
        float base = Math.max(1.0F, Math.min(width, height));
        float padding = computeOverlayMargin(base);
        // For a 1080-wide short side the size is 0.042 × 1080 = 45.4 px, inside the 18 to 46
        // range.
        float textSize = clamp(0.042F * base, 18.0F, 46.0F);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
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
            // The text shrinks by maxWidth/textWidth with a 16 px floor, e.g. 45.4 px text
            // measuring 1,300 px in a 1,036.8 px space becomes about 36.2 px.
            float fittedSize = Math.max(16.0F, textSize * (maxWidth / textWidth));
            paint.setTextSize(fittedSize);
            strokePaint.setTextSize(fittedSize);
            strokePaint.setStrokeWidth(clamp(fittedSize * 0.12F, 2.0F, 6.0F));
            textWidth = paint.measureText(text);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        float bottomMargin = computeAdaptiveSize(height, padding, frameRotation, true);
        // With avoidRect the bottom sits 0.8 × padding above the rect's top when that is higher
        // than the normal bottom margin.
        float bottom = height - (avoidRect != null
                ? Math.max(bottomMargin, height - avoidRect.top + 0.8F * padding)
                : bottomMargin);
        RectF rect = clampRectToBounds(buildRectAboveBaseline(width, height, textWidth, textHeight, bottom, frameRotation),
                width, height, padding, frameRotation);
        float centerX = rect.centerX();
        // Font ascent is negative, so top minus ascent puts the baseline inside the rect.
        float baseline = rect.top - fontMetrics.ascent;
        canvas.save();
        rotateCanvasForOverlay(canvas, rect, textRotation);
        canvas.drawText(text, centerX, baseline, strokePaint);
        canvas.drawText(text, centerX, baseline, paint);
        canvas.restore();
    }

    public boolean hasPendingSegmentedSession() {
        return SegmentedRecordSessionStore.hasActiveSession(appContext);
    }

    /**
     * Unbinds, clears probe state and binds again; when the provider is not ready yet it is
     * requested and binding follows its future.
     */
    public final void rebindCamera() {
        clearUseCases();
        resetRecordingState();
        ProcessCameraProvider provider = this.cameraProvider;
        if (provider != null) {
            bindUseCases(provider);
        } else {
            requestCameraProvider();
        }
    }
    public ScheduledFuture<?> autoStopFuture;
    @Nullable
    public Runnable pendingRunnable;
    public volatile long lastProgressMs;
    public volatile boolean isTorchOn;
    public long completedPartBytes;
    public long recordStartMs;
    public ExecutorService cameraExecutor;

    /**
     * Fires when a start got neither a Start nor a Status event in time. Up to FHD with retry
     * allowed, the Recording is stopped with intent RESTART and the Finalize deletes the output
     * and rebinds; otherwise the Finalize deletes it and reports an error. Without a Recording the
     * generation is dropped and failure reported at once.
     */
    public final void onStartTimeout(long generation, boolean allowRestart) {
        if (released || !isCurrentGeneration(generation) || !startGuard.isPending(generation)) {
            return;
        }
        Recording recording = activeRecording;
        logRecordWarning("start_timeout generation=" + generation
                + " folder=" + folderName
                + " part=" + partIndex
                + " hasRecording=" + (recording != null));
        RecordingCrashGuard.reportRecordingFailure(appContext, "start_event_timeout", null);
        recordState = 3;
        boolean restart = allowRestart && !recordingResolution.isAboveFhd();
        pendingRebind = restart;
        isPollingSize = !restart;
        if (recording != null) {
            requestStop(recording, generation, RecordingFinalizeGuard.StopIntent.RESTART, "start_event_timeout");
            return;
        }
        pendingRebind = false;
        isPollingSize = false;
        activeGeneration = 0L;
        startGuard.end(generation);
        runDeferred("start_event_timeout_no_recording", this::failRecording);
    }

    /**
     * Persists folder, session start, next part index, estimated bytes and scene so an interrupted
     * session can be resumed by restoreSession.
     */
    public final void saveSegmentSession(int nextPartIndex) {
        SegmentedRecordSessionStore.saveSession(
                appContext,
                folderName,
                elapsedBase,
                Math.max(0, nextPartIndex),
                estimateRecordedBytes(),
                sportScene
        );
    }

    /**
     * Polls every 180 ms until the output reads as playable, or 8 s after begin, then starts the
     * trimmer anyway.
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

        mainHandler.postDelayed(() -> trimWhenReadable(begin), 180L);
    }

    /**
     * Draws only when basketball AI is enabled and the canvas is landscape, and only for the back
     * camera with the scoreboard open.
     */
    public final void drawShotChart(@NonNull Canvas canvas, int width, int height) {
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
     * True when finished parts exceed 1 KB, any duration was accumulated, or the folder already
     * lists segment files.
     */
    public final boolean hasSegmentedData() {
        return completedPartBytes > 1024L
                || accumulatedDurationMs > 0L
                || (!TextUtils.isEmpty(folderName)
                && !SegmentedRecordUtil.listSegments(appContext, folderName).isEmpty());
    }

    /**
     * Saves the next part index as the resume point; skipped when segmented recording is disabled
     * or no session exists.
     */
    public void saveNextSegmentPart() {
        if (!segmentedEnabled || TextUtils.isEmpty(folderName) || elapsedBase <= 0L) {
            return;
        }
        saveSegmentSession(partIndex + 1);
    }

    /**
     * Decodes the frame closest to 0 ms and saves it as the cover. A file path is read directly;
     * otherwise the given Uri or one found by path is used. The retriever is released in every
     * case.
     */
    public final void saveVideoCover(@Nullable String outputPath, @Nullable Uri outputUriRef) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String path = TextUtils.isEmpty(outputPath) ? videoPath : outputPath;
        Uri localUri = outputUriRef != null ? outputUriRef : outputUri;
        try {
            if (!AbCameraMediaRepository.isFilePath(path)) {
                Uri discoveredUri = AbCameraMediaRepository.findVideoUri(appContext, path);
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

            Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frameAtTime != null) {
                if (!TextUtils.isEmpty(folderName)) {
                    AbCameraMediaRepository.saveCoverToCache(
                            appContext,
                            frameAtTime,
                            folderName,
                            folderName + ".jpeg"
                    );
                } else {
                    RecordCommonUtil.saveVideoCover(frameAtTime, activeSessionName);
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
     * Builds NV21 from the three YUV planes: the full Y plane followed by interleaved V and U at
     * half resolution. For 640x480, ySize is 307,200 and uvSize 153,600, giving 460,800 bytes;
     * fewer than three planes returns null.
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
        // Dividing before multiplying keeps uvSize even: two bytes for each of the width/2 ×
        // height/2 chroma samples.
        int uvSize = ySize / 4 * 2;
        byte[] nv21 = new byte[ySize + uvSize];
        int offset = 0;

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
            // Clamping keeps every read inside the buffer when the last row is shorter than the
            // full row stride.
            uRow = Math.min(uRow, Math.max(0, uBuffer.limit() - 1));
            vRow = Math.min(vRow, Math.max(0, vBuffer.limit() - 1));
            for (int col = 0; col < uvWidth; col++) {
                int uIndex = Math.min(uRow + col * uPixelStride, Math.max(0, uBuffer.limit() - 1));
                int vIndex = Math.min(vRow + col * vPixelStride, Math.max(0, vBuffer.limit() - 1));
                // V before U is the NV21 byte order.
                nv21[offset++] = vBuffer.get(vIndex);
                nv21[offset++] = uBuffer.get(uIndex);
            }
        }
        return nv21;
    }


    /**
     * Draws the shot-chart summary for the back camera. When a scoreboard or panel rect was drawn,
     * the summary anchors next to the chart's stats or label rect; otherwise it places itself
     * avoiding blockedRect.
     */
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
     * A JPEG image's plane already holds compressed data and is only decoded. Other
     * formats go through NV21 and JPEG at quality 88. The result is rotated by the normalized
     * rotation. Returns null when conversion, compression or decoding fails.
     */
    public final Bitmap imageToBitmap(@NonNull ImageProxy imageProxy) {
        int rotationDegrees = this.normalizeDegrees(imageProxy.getImageInfo().getRotationDegrees());
        if (imageProxy.getFormat() == ImageFormat.JPEG && imageProxy.getPlanes().length > 0) {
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
        // NV21 matches the layout yuv420ToNv21 builds.
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, imageProxy.getWidth(), imageProxy.getHeight(), null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The crop rect limits the JPEG to the image's visible region.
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
     * Runs on the main thread after the probe measured low fps. Stops the first part with intent
     * RESTART so its Finalize discards it and restarts without OverlayEffect; skipped when a
     * restart is pending, a part already finished or the generation moved on.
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
        if (segmented && (partIndex > 0 || accumulatedDurationMs > 0L)) {
            Log.w(TAG, "Skip high-res low-fps restart because segmented session already has completed parts. generation="
                    + generation
                    + ", part=" + partIndex
                    + ", completedMs=" + accumulatedDurationMs);
            return;
        }
        // sessionActive blocks a second restart and makes the elapsed time count from
        // segmentStartTimeMs until resetSession clears it.
        highResBurnInRestartPending = true;
        sessionActive = true;
        recordState = 3;
        rolling = false;
        finalStop = false;
        cancelRecordTimer("high_res_low_fps_restart");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("high_res_low_fps_restart");
        // Clears RecordTimeHelper entries for the old session key, since that session is about to
        // be discarded.
        long oldSessionStart = elapsedBase;
        if (oldSessionStart > 0L) {
            RecordTimeHelper.getInstance().clearExcept(oldSessionStart);
            RecordTimeHelper.getInstance().clearIfMatches(oldSessionStart);
        }
        Log.w(TAG, "Restart high-resolution recording without OverlayEffect. generation=" + generation
                + ", resolution=" + resolution
                + ", measuredFps=" + String.format(Locale.US, "%.1f", fps)
                + ", oldSessionStart=" + oldSessionStart
                + ", segmented=" + segmented);
        requestStop(recording, generation, RecordingFinalizeGuard.StopIntent.RESTART, "high_res_low_fps_restart");
    }

    /**
     * Writes scene, resolution, scoreboard style, match title, team names and target score beside
     * the session folder and the video's parent directory.
     */
    public final void updateSportScene() {
        int style = SharePreferenceUtils.getInterger(appContext, "sp_ble_scoreboard_style");
        String title = RecordTimeHelper.buildMatchTitle(appContext);
        String home = RecordTimeHelper.getHomeTeamName(appContext);
        String away = RecordTimeHelper.getAwayTeamName(appContext);
        if (!TextUtils.isEmpty(folderName)) {
            SportSceneUtil.saveRecordingResolution(appContext, folderName, recordingResolution.name());
            SportSceneUtil.saveSportSceneInfoDetailed(
                    AbCameraMediaRepository.getFolder(folderName),
                    sportScene,
                    recordingResolution.name(),
                    style,
                    title,
                    home,
                    away,
                    RecordTimeHelper.getTargetScore(appContext)
            );
            SportSceneUtil.saveFolderSportScene(appContext, folderName, sportScene);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            SportSceneUtil.saveSportSceneInfoDetailed(
                    new File(videoPath).getParentFile(),
                    sportScene,
                    recordingResolution.name(),
                    style,
                    title,
                    home,
                    away,
                    RecordTimeHelper.getTargetScore(appContext)
            );
        }
    }

    /**
     * Posts a preview restart only when a flag changed, a provider exists, nothing is recording
     * and no stop is in progress.
     */
    public final void schedulePreviewRestart(boolean shouldRestart) {
        if (shouldRestart && cameraProvider != null && activeRecording == null && recordState != 3) {
            mainHandler.post(this::restartPreview);
        }
    }

    /**
     * The renderer is created on first use and returns the rect it drew so later layers can avoid
     * it.
     */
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
     * Resumes a stored segmented session or starts a new one named by the current time. Index 0 of
     * the parsed folder becomes videoPath and index 1 the session name; finished bytes and
     * duration are re-read from segment files, taking the larger duration.
     */
    public void restoreSession() {
        SegmentedRecordSessionStore.Session session = SegmentedRecordSessionStore.loadSession(this.appContext);
        long sessionStartMs = session == null ? System.currentTimeMillis() : session.sessionStartMs;
        String recoveredFolder = session == null ? String.valueOf(sessionStartMs) : session.folderName;
        String[] result = RecordCommonUtil.parseStringArray(recoveredFolder);
        this.videoPath = result[0];
        this.activeSessionName = result[1];
        this.folderName = recoveredFolder;
        this.lastPartDuration = sessionStartMs;
        // The part index comes from SegmentedRecordUtil.nextPartIndex, seeded with the stored next
        // index, or 0 for a new session.
        this.partIndex = session == null ? 0 : SegmentedRecordUtil.nextPartIndex(this.appContext, recoveredFolder, session.nextPartIndex);
        this.finalizeCompleted = false;
        this.awaitingStartTime = false;
        this.isStoppingRecording = false;
        this.outputUri = null;
        this.currentRecordedBytes = 0L;
        this.completedPartBytes = getSegmentsTotalSize(recoveredFolder);
        this.accumulatedDurationMs = Math.max(session == null ? 0L : session.recordedDurationMs,
                getSegmentsDurationMs(recoveredFolder));
        this.elapsedBase = sessionStartMs;
        if (session != null && !TextUtils.isEmpty(session.sportScene)) {
            this.sportScene = SportSceneUtil.normalizeSportScene(session.sportScene);
        }
        updateSportScene();
        SPUtils.put(this.appContext, "current_record_time", sessionStartMs);
        // A new trimmer is created for every restored or new session, bound to its video path and
        // start time.
        this.trimmer = new TrimmerHelper(this.appContext, this.videoPath, sessionStartMs, this.recordListener);
    }

    /**
     * Recomputes probe state for a new recording. A cached low-fps result for this device, lens
     * and resolution sets burnInProbeDone, which makes drawOverlays skip all drawing; otherwise
     * high-resolution burn-in outside power saving becomes eligible.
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

    /**
     * The parameter is only a reason used in the log line; the cues are written as .srt beside
     * videoPath on a background task.
     */
    public final void saveSubtitleFile(@NonNull String path) {
        Context context = appContext == null ? null : appContext.getApplicationContext();
        String videoPath = this.videoPath;
        if (context == null || TextUtils.isEmpty(videoPath)) { return; }
        // The cues are copied now, so clearing them after this call does not affect the write.
        List<SubtitleCue> cues;
        synchronized (subtitleLock) {
            cues = new ArrayList<>(subtitleCues);
        }
        TaskExecutor.execute(() -> writeSubtitleCues(videoPath, cues, path));
    }

    /**
     * Ignored unless the subtitle switch is on. The cue starts at the current elapsed time, e.g.
     * at 12,000 ms with a 3,000 ms duration it shows until 15,000 ms; negative durations become 0.
     */
    public void addSubtitleCue(String content, int durationMs) {
        if (!SharePreferenceUtils.getBoolean(appContext, "sp_srt_open", false)) {
            return;
        }
        long startTimeMs = getElapsedRecordingMs();
        synchronized (subtitleLock) {
            subtitleCues.add(new SubtitleCue(
                    content,
                    startTimeMs,
                    startTimeMs + Math.max(0, durationMs)));
        }
    }

    /**
     * The pulse renderer is created on first use and draws relative to the scoreboard rect.
     */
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
     * 0 and negative values never match, so every callback arriving after activeGeneration was
     * cleared is treated as stale.
     */
    public final boolean isCurrentGeneration(long generation) {
        return generation > 0L && activeGeneration == generation;
    }

    public final void finalizeRecordingAsync(Recording expectedRecording, long generation, String reason) {
        stopRecordingSafely(expectedRecording, generation, reason);
    }

    /**
     * Readies counters before a start: reuses or creates the folder from lastPartDuration, finds
     * the next part index, recounts finished bytes and duration, reloads segment info and clears
     * the per-part output state.
     */
    public final void prepareSession() {
        isTorchOn = false;
        cancelRecordTimer("prepare_session");
        rolling = false;
        finalStop = false;
        finalizeInProgress = false;
        // Without a session start the current time becomes it, and also the folder name when none
        // exists.
        if (lastPartDuration <= 0L) {
            lastPartDuration = System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(folderName)) {
            folderName = String.valueOf(lastPartDuration);
        }
        partIndex = SegmentedRecordUtil.nextPartIndex(appContext, folderName, partIndex);
        completedPartBytes = getSegmentsTotalSize(folderName);
        accumulatedDurationMs = Math.max(Math.max(0L, accumulatedDurationMs), getSegmentsDurationMs(folderName));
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

    /**
     * Posting to the PreviewView queue runs the bind after the current layout pass.
     */
    public final void bindPreviewProvider(@NonNull ProcessCameraProvider cameraProvider) {
        if (previewView == null) {
            return;
        }
        previewView.post(() -> this.bindWhenPreviewReady(cameraProvider));
    }

    /**
     * ImageAnalysis is added only when buildUseCases created one.
     */
    public final void addImageAnalysisUseCase(@NonNull UseCaseGroup.Builder builder) {
        if (imageAnalysis != null) {
            builder.addUseCase(imageAnalysis);
        }
    }

    /**
     * Returns the drawn scoreboard rect so pulses, summary and subtitles can avoid it, or null
     * without entries. In DUEL style on a portrait canvas the board is shifted by 150 px.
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
        BleScoreboardRenderer.setCustomTitle(RecordTimeHelper.buildMatchTitle(appContext));
        float topMargin = BleScoreboardRenderer.computeBottomMargin(height,
                isSideways(normalizeDegrees(currentRotation)));
        float duelOffset = BleScoreboardRenderer.getActiveStyle() == BleScoreboardRenderer.Style.DUEL
                && width < height
                ? 150F : 0F;
        RectF scoreboardRect = BleScoreboardRenderer.drawScoreboardByStyle(
                canvas,
                width,
                height,
                boardEntries,
                formatDuration(getElapsedRecordingMs()),
                topMargin,
                computeFocusRect(width, height, currentRotation),
                duelOffset
        );
        int currentIndex;
        synchronized (bleLock) {
            // scoreboardIndex is read under bleLock because it is written from other threads.
            currentIndex = scoreboardIndex;
        }
        BleScoreboardRenderer.drawRoundBadge(canvas, scoreboardRect, currentIndex);
        return scoreboardRect;
    }

    /**
     * Reports the device-panel flag under overlayLock, forced false while shot recognition is
     * active; bindUseCases counts it as a burn-in request.
     */
    public final boolean isBurnInEnabled() {
        if (isSportSceneActive()) {
            return false;
        }
        synchronized (overlayLock) {
            return bleDevicePanelOpen;
        }
    }

    public final void recordPartTransition(String reason, int nextPartIndex) {
        retryFreshRecording(reason, nextPartIndex + 1);
    }

    /**
     * Gives up on a Finalize that never arrived: keeps the output, drops the generation and
     * returns to idle. A RESTART stop whose start was never confirmed deletes the output and
     * reports failure; any other stop asks the listener to recover the folder and path.
     */
    public final void recoverFromFinalizeTimeout(long generation) {
        if (released || !finalizeGuard.isTracking(generation) || !isCurrentGeneration(generation)) {
            return;
        }
        String recoveryFolderName = folderName;
        String recoveryPath = resolveOutputPath();
        RecordingFinalizeGuard.StopIntent stopIntent = finalizeGuard.getStopIntent(generation);
        boolean startedByEvent = startGuard.isStarted(generation);
        Uri recoveryUri = outputUriCache;
        if ((recoveryUri == null || Uri.EMPTY.equals(recoveryUri)) && !TextUtils.isEmpty(recoveryPath)) {
            recoveryUri = AbCameraMediaRepository.findVideoUri(appContext, recoveryPath);
        }
        outputUriCache = recoveryUri;
        outputUri = recoveryUri;
        lastOutputPath = recoveryPath;
        cancelStartWatchdog(generation, "preserve_for_recovery");
        cancelFinalizeWatchdog(generation, "preserve_for_recovery");
        // Clearing activeGeneration makes a late Finalize for this generation stale, so it cannot
        // act on the reset state.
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
        SegmentedRecordSessionStore.clear(appContext);
        RecordingCrashGuard.markRecordingStopped(appContext, "finalize_timeout_recovery_pending");
        RecordTimeHelper.getInstance().resetWithTime(elapsedBase);
        postPendingRunnable();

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
     * Replaces any pending check with one at least 250 ms away on the scheduler and records its
     * deadline for checkStatusWatchdog; scheduling errors are only logged.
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
                    () -> checkSegmentRollover(expectedGeneration, "scheduled"),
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
     * Virtual 1920x1080 or 1080x1920 canvas in which overlays are drawn; scale and offsets map it,
     * centred, onto the real frame.
     */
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
    public static final long RETRY_DELAY_MS = 3000L;
    public static final long RECOVERY_TIMEOUT_MS = 20000L;
    public ScheduledFuture<?> startWatchdogFuture;
    public ScheduledFuture<?> finalizeWatchdogFuture;
    public boolean burnInOverlayVisible;
    public long previousPartsBytes;
    public long previousPartsDurationMs;
    public volatile long lastSizePollMs;
    public boolean basketballShotChartForced;
    public boolean shotChartOverlayActive;
    public boolean previewStarted;
    public boolean highResProbed;
    public volatile long peakPartBytes;
    public volatile boolean recordSizeEstimated;
    public int rebindAttempts;
    public int unresolvedSizePolls;
    public boolean sizeSourceLogged;
    public ExecutorService mediaExecutor;
    public final Object sizeLock = new Object();
    public int lastDisplayRotation = Integer.MIN_VALUE;

    /**
     * Moves the origin so drawing in upright coordinates lands correctly in a buffer rotated by
     * 90, 180 or 270 degrees. For 90 the origin goes to the bottom-left and the canvas turns -90;
     * any other value only translates.
     */
    public final void applyBufferRotation(
            @NonNull Canvas canvas,
            @NonNull Rect bounds,
            int rotation
    ) {
        switch (rotation) {
            case 90:
                canvas.translate(bounds.left, bounds.top + bounds.height());
                canvas.rotate(-90);
                break;
            case 180:
                canvas.translate(bounds.left + bounds.width(), bounds.top + bounds.height());
                canvas.rotate(180);
                break;
            case 270:
                canvas.translate(bounds.left + bounds.width(), bounds.top);
                canvas.rotate(90);
                break;
            default:
                canvas.translate(bounds.left, bounds.top);
                break;
        }
    }

    /**
     * Runs on the overlay thread for each recorded frame. Clears the overlay, maps the canvas into
     * the virtual render space, then draws in layers: shot chart, watermark with clock, scoreboard
     * with pulses or device panel, summary and subtitle.
     */
    public final void drawOverlays(@NonNull Frame frame) {
        Canvas canvas = frame.getOverlayCanvas();
        // Clearing first means anything skipped below is absent from this frame instead of
        // lingering from the last.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (burnInProbeDone || isSportSceneActive()) {
            return;
        }

        // An empty crop rect falls back to the full frame size.
        Rect bufferSize = new Rect(frame.getCropRect());
        if (bufferSize.isEmpty()) {
            Size sourceSize = frame.getSize();
            bufferSize.set(0, 0, sourceSize.getWidth(), sourceSize.getHeight());
        }

        int bufferWidth = bufferSize.width();
        int bufferHeight = bufferSize.height();
        int rotation = getFrameRotation(frame);
        // For a sideways frame the drawing size swaps, e.g. a 1920x1080 buffer at 90 degrees is
        // drawn as 1080x1920.
        if (isSideways(rotation)) {
            bufferWidth = bufferSize.height();
            bufferHeight = bufferSize.width();
        }
        if (bufferWidth <= 0 || bufferHeight <= 0) {
            return;
        }

        logOverlayRotation(frame, bufferSize, rotation);
        // getDefaultFrameRate returns 0 for any input, so overlays are drawn without extra text
        // rotation.
        int overlayRotation = getDefaultFrameRate(rotation);
        OverlayRenderSpace renderSpace = computeOverlayRenderSpace(bufferWidth, bufferHeight);
        canvas.save();
        applyBufferRotation(canvas, bufferSize, rotation);
        canvas.translate(renderSpace.offsetX, renderSpace.offsetY);
        canvas.scale(renderSpace.scale, renderSpace.scale);
        try {
            List<BleScoreboardRenderer.Entry> styledEntries = getStyledBleEntries();
            // Scoreboard entries are drawn only while recording; copies come back so iteration
            // happens outside bleLock.
            boolean hasStyledScoreboard = recordState == 2 && !styledEntries.isEmpty();
            List<BleScoreboardRenderer.Entry> rawEntries = hasStyledScoreboard
                    ? getRawBleEntries()
                    : Collections.emptyList();
            List<BleScoreboardRenderer.Entry> visibleEntries = getVisibleBleEntries();
            boolean showDevicePanel = recordState == 2
                    && !hasStyledScoreboard
                    && !visibleEntries.isEmpty();

            drawShotChart(canvas, renderSpace.width, renderSpace.height);
            boolean watermarkEnabled = isWatermarkEnabled();
            if (burnInOverlayVisible && watermarkEnabled && ensureWatermarkBitmap()) {
                RectF watermarkRect = drawWatermark(canvas, renderSpace.width, renderSpace.height, 0, overlayRotation);
                // The clock goes beside the watermark only when no scoreboard is drawn, since
                // drawScoreboard shows its own elapsed time.
                if (!hasStyledScoreboard) {
                    drawRecordTime(canvas, renderSpace.width, renderSpace.height, watermarkRect, 0, overlayRotation);
                }
            }

            RectF scoreboardRect = null;
            if (hasStyledScoreboard) {
                scoreboardRect = drawScoreboard(canvas, renderSpace.width, renderSpace.height, styledEntries, 0);
                if (scoreboardRect != null && !rawEntries.isEmpty()) {
                    drawPulseOverlay(canvas, renderSpace.width, renderSpace.height, scoreboardRect, rawEntries);
                }
            } else if (showDevicePanel) {
                scoreboardRect = drawDevicePanel(canvas, renderSpace.width, renderSpace.height, visibleEntries);
            }
            // With a scoreboard, the shot summary is drawn only on a landscape canvas.
            if (!hasStyledScoreboard || renderSpace.width > renderSpace.height) {
                drawOverlayBurnIn(canvas, renderSpace.width, renderSpace.height, scoreboardRect);
            }
            if (isTrimming) {
                drawSubtitle(canvas, renderSpace.width, renderSpace.height, 0, overlayRotation, scoreboardRect);
            }
        } finally {
            canvas.restore();
        }
    }

    public boolean isRecordSizeEstimated() {
        return recordSizeEstimated;
    }

    /**
     * Returns to idle and rebinds only when no Recording exists; without a provider one is
     * requested.
     */
    public final void restartPreview() {
        if (activeRecording != null) {
            return;
        }
        recordState = 1;
        refreshOverlayState();
        ProcessCameraProvider provider = cameraProvider;
        if (provider != null) {
            bindUseCases(provider);
        } else {
            requestCameraProvider();
        }
    }

    // Clears the pending flag so the finished MediaStore item becomes visible to other apps.
    public final void publishMediaStoreOutput(@Nullable Uri uri) {
        // IS_PENDING exists from Android 10; DATE_MODIFIED is stored in seconds, hence the
        // division.
        if (uri != null && !Uri.EMPTY.equals(uri) && appContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
                int updated = appContext.getContentResolver().update(uri, values, null, null);
                Log.i(TAG, "publish MediaStore output: uri=" + uri + ", updated=" + updated);
            } catch (Exception e) {
                Log.w(TAG, "publish MediaStore output failed: uri=" + uri, e);
            }
        }
    }

    /**
     * Cancels any earlier finalize watchdog and schedules runFinalizeTimeout when the guard still
     * tracks the generation; delays below 1 ms become 1.
     */
    public final synchronized void armFinalizeWatchdog(long generation, long delayMs, @NonNull String reason) {
        Future<?> future = finalizeWatchdogFuture;
        if (future != null) {
            future.cancel(false);
            finalizeWatchdogFuture = null;
        }
        if (!released && generation > 0L && finalizeGuard.isTracking(generation)) {
            finalizeWatchdogFuture = getScheduler().schedule(
                    () -> runFinalizeTimeout(generation),
                    Math.max(1L, delayMs),
                    TimeUnit.MILLISECONDS
            );
            logRecordInfo("finalize_watchdog_armed reason=" + reason + " generation=" + generation
                    + " delayMs=" + delayMs + " folder=" + folderName + " part=" + partIndex);
        }
    }

    /**
     * Each use case is updated in its own try block so a failing call does not skip the others.
     */
    public final void applyTargetRotations() {
        Preview currentPreview = preview;
        if (currentPreview != null) {
            try {
                currentPreview.setTargetRotation(previewTargetRotation);
            } catch (Exception ignored) {
            }
        }
        VideoCapture<Recorder> currentVideoCapture = videoCapture;
        if (currentVideoCapture != null) {
            try {
                currentVideoCapture.setTargetRotation(captureTargetRotation);
            } catch (Exception ignored) {
            }
        }
        ImageCapture currentImageCapture = imageCapture;
        if (currentImageCapture != null) {
            try {
                currentImageCapture.setTargetRotation(captureTargetRotation);
            } catch (Exception ignored) {
            }
        }
        ImageAnalysis currentImageAnalysis = imageAnalysis;
        if (currentImageAnalysis != null) {
            try {
                currentImageAnalysis.setTargetRotation(previewTargetRotation);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Draws the HH:MM:SS clock (00:00:00 when not recording) above anchorRect, shrinking it to fit
     * the space above the anchor, and draws nothing when no room is left.
     */
    public final void drawRecordTime(
            @NonNull Canvas canvas,
            int width,
            int height,
            RectF anchorRect,
            int logoSize,
            int rotation
    ) {
        String timeText = formatDuration(recordState == 2 ? getElapsedRecordingMs() : 0L);
        float minSide = Math.max(1.0F, Math.min(width, height));
        float strokeWidth = computeOverlayMargin(minSide);
        float baseTextSize = clamp(minSide * 0.028f, 14f, 28f);
        float textSize = baseTextSize;
        if (anchorRect != null) {
            // With an anchor the size follows it, e.g. a 60 px anchor gives max(14, 20.4) = 20.4
            // px, below the 28 px cap for a 1080 short side.
            textSize = Math.min(baseTextSize, Math.max(14f, anchorRect.height() * 0.34f));
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4f, 0, 2f, Color.argb(180, 0, 0, 0));
        float textWidth = paint.measureText(timeText);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float timeScale = computeOverlayScale(width, height, textWidth, textHeight, anchorRect, strokeWidth, logoSize);
        // A scale of 0 means less than one pixel of room above the anchor.
        if (timeScale <= 0f) {
            return;
        }
        if (timeScale < 1f) {
            paint.setTextSize(Math.max(12f, textSize * timeScale));
            textWidth = paint.measureText(timeText);
            fm = paint.getFontMetrics();
            textHeight = fm.descent - fm.ascent;
        }
        RectF dst = placeOverlayAboveFocus(width, height, textWidth, textHeight, anchorRect, strokeWidth, logoSize);
        if (dst == null) {
            return;
        }
        dst = clampRectToBounds(dst, width, height, strokeWidth, logoSize);
        float centerX = dst.centerX();
        float y = dst.top - fm.ascent;
        canvas.save();
        rotateCanvasForOverlay(canvas, dst, rotation);
        canvas.drawText(timeText, centerX, y, paint);
        canvas.restore();
    }

    /**
     * Reads the user from the current auth; no auth or no user counts as not a member.
     */
    public final boolean isVipMember() {
        AuthBean authBean = AppApplication.currentAuth();
        UserInfoBean user;
        if (authBean == null) {
            user = null;
        } else {
            user = authBean.getUser();
        }
        return user != null && VipUtils.checkIsMember(user.getVip());
    }

    public final void rebindIfIdle() {
        if (cameraProvider != null && activeRecording == null && recordState != 3) {
            bindUseCases(cameraProvider);
        }
    }

    /**
     * Must run on the main thread, so it reposts itself from elsewhere. Rebinds without
     * OverlayEffect and, when a camera and VideoCapture result, starts a fresh recording 250 ms
     * later; otherwise rebinds idle and reports error 3.
     */
    public final void rebindHighResRecording(@NonNull String folder) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> rebindHighResRecording(folder));
            return;
        }
        if (!released && cameraProvider != null && TextUtils.equals(folder, folderName)) {
            camera = null;
            fallbackRebindWithoutBurnIn();
            if (camera != null && videoCapture != null) {
                Log.i(TAG, "High-res recording rebound on main thread; waiting for camera source. folder=" + folder);
                mainHandler.postDelayed(() -> startFreshRecording(folder), 250L);
                return;
            }
            Log.e(TAG, "High-res recording rebind after probe did not produce active use cases. folder=" + folder);
            postRebindRetry(3);
            return;
        }
        Log.e(TAG, "Cannot rebind high-res recording after probe. folder=" + folder
                + ", currentFolder=" + folderName
                + ", released=" + released
                + ", hasProvider=" + (cameraProvider != null));
        postRebindRetry(3);
    }

    /**
     * Cancels the previous start watchdog and schedules a 3.5 s timeout while the start of this
     * generation is still pending.
     */
    public final synchronized void armStartWatchdog(long generation, boolean allowRetry) {
        Future<?> future = startWatchdogFuture;
        if (future != null) {
            future.cancel(false);
            startWatchdogFuture = null;
        }
        if (!released && isCurrentGeneration(generation) && startGuard.isPending(generation)) {
            startWatchdogFuture = getScheduler().schedule(
                    () -> runStartTimeout(generation, allowRetry),
                    3500L,
                    TimeUnit.MILLISECONDS
            );
            logRecordInfo("start_watchdog_armed generation=" + generation + " delayMs=3500 folder=" + folderName
                    + " part=" + partIndex);
        }
    }

    /**
     * Writes CONTROL_AE_TARGET_FPS_RANGE into the analysis capture request; null leaves the
     * camera's default range.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public final void applyAnalysisFpsRange(
            @NonNull ImageAnalysis.Builder builder,
            @Nullable Range<Integer> fpsRange,
            @NonNull String source
    ) {
        if (fpsRange == null) {
            return;
        }
        new Camera2Interop.Extender<>(builder).setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                fpsRange
        );
        Log.i(TAG, "Force Camera2 AE fps range for " + source + ": " + fpsRange);
    }

    /**
     * Draws the watermark near the bottom-left at 220/255 opacity, never upscaled and at most 28%
     * of the short side or 360 px wide, and returns its rect. For a 1080 short side and a 600 px
     * bitmap the scale is 302.4/600 = 0.504.
     */
    public final RectF drawWatermark(
            @NonNull Canvas canvas,
            int width,
            int height,
            int logoSize,
            int rotation
    ) {
        RectF clickRect;
        // The lock keeps clearOverlayEffects from recycling the bitmap while it is drawn.
        synchronized (bitmapLock) {
            Bitmap bmp = overlayBitmap;
            if (bmp == null || bmp.isRecycled()) {
                return null;
            }
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            if (bmpWidth <= 0 || bmpHeight <= 0) {
                return null;
            }
            float minSide = Math.max(1.0F, Math.min(width, height));
            float strokeWidth = computeOverlayMargin(minSide);
            float targetLongEdge = Math.min(
                    Math.min(minSide * 0.28f, 360f),
                    computeOverlayScale(width, height, bmpWidth, bmpHeight, strokeWidth, logoSize)
            );
            float scale = Math.min(1f, targetLongEdge / bmpWidth);
            float drawWidth = bmpWidth * scale;
            float drawHeight = bmpHeight * scale;
            Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
            float padding = computeMinSpacing(minSide, strokeWidth);
            float availableHeight = height - computeZoomFactor(height, strokeWidth, logoSize);
            RectF dst = buildRectFromBottomLeft(width, height, drawWidth, drawHeight, padding, availableHeight, logoSize);
            dst = clampRectToBounds(dst, width, height, strokeWidth, logoSize);
            clickRect = getCenteredRect(dst, logoSize);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(220);
            canvas.save();
            rotateCanvasForOverlay(canvas, dst, rotation);
            canvas.drawBitmap(bmp, src, dst, paint);
            canvas.restore();
            // The first draw during recording stores a flag that recoverFromBurnInRecording reads
            // if the app restarts before a clean bind.
            if (recordState == 2 && !isPaused) {
                isPaused = true;
                SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", true);
            }
        }
        return clickRect;
    }

    /**
     * A PreviewView without a size counts as portrait.
     */
    public final boolean isPortraitPreview() {
        return previewView == null
                || previewView.getWidth() <= 0
                || previewView.getHeight() <= 0
                || previewView.getHeight() >= previewView.getWidth();
    }

    /**
     * Blocks the calling thread: waits 0, 0.8, 1.6, 3 and 5 s between checks until the file stops
     * changing, then inserts it into MediaStore; an interrupt ends the loop at once.
     */
    public final void ensureVideoVisibleInGallery(String path, Context context, String source) {
        for (long delayMs : SIZE_CHECKPOINTS_MS) {
            if (delayMs > 0) {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            File file = new File(path);
            if (isFileStable(file)) {
                VideoGalleryUtil.insertIntoMediaStore(context, file);
                Log.i(TAG, "Ensure recorded video visible: " + source + ", path=" + path);
                return;
            }
        }
        Log.w(TAG, "Recorded video is not ready for gallery scan: " + source + ", path=" + path);
    }

    /**
     * Posts continueRollRebind with the two ints used as part index and attempt.
     */
    public final void postRebindForRoll(@NonNull String folder, int width, int height) {
        mainHandler.post(() -> continueRollRebind(folder, width, height));
    }

    public void setShotChartEnabled(boolean enabled) {
        setShotChartState(enabled, enabled);
    }

    /**
     * Same Camera2 AE fps range override as for analysis, applied to the preview request.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public final void applyPreviewFpsRange(
            @NonNull Preview.Builder builder,
            @Nullable Range<Integer> fpsRange,
            @NonNull String source
    ) {
        if (fpsRange == null) {
            return;
        }
        new Camera2Interop.Extender<>(builder).setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                fpsRange
        );
        Log.i(TAG, "Force Camera2 AE fps range for " + source + ": " + fpsRange);
    }

    /**
     * Created on first use; callers drawing from the overlay thread hold overlayLock around it.
     */
    @NonNull
    public final BasketballShotChartRenderer getShotChartRenderer() {
        if (shotChartRenderer == null) {
            shotChartRenderer = new BasketballShotChartRenderer(appContext);
        }
        return shotChartRenderer;
    }

    public final boolean isPreviewLaidOut() {
        return previewView != null
                && previewView.getWidth() > 0
                && previewView.getHeight() > 0;
    }

    /**
     * Drops the retry when the provider was replaced or cleared by release.
     */
    public final void onPreviewLayoutRetry(ProcessCameraProvider provider) {
        if (cameraProvider == provider) {
            bindWhenPreviewReady(provider);
        }
    }

    /**
     * The folder string is passed on as the rebuild reason used in log lines.
     */
    public final void postRebuildUseCases(@NonNull String folder, @Nullable Runnable fallback) {
        mainHandler.post(() -> rebuildUseCases(folder, fallback));
    }

    /**
     * Updates open and drawing flags under overlayLock, shows or resets the renderer, and restarts
     * the idle preview when a flag changed. With the feature off or shot recognition active,
     * everything is forced closed.
     */
    public void setShotChartState(boolean open, boolean keepDrawing) {
        if (!RecordFeatureFlags.isBasketballShotChartEnabled(appContext) || isSportSceneActive()) {
            open = false;
            keepDrawing = false;
        }
        boolean changed;
        synchronized (overlayLock) {
            boolean drawing = open || basketballShotChartForced || keepDrawing;
            changed = basketballShotChartOpen != open || shotChartOverlayActive != drawing;
            basketballShotChartOpen = open;
            shotChartOverlayActive = drawing;
            BasketballShotChartRenderer renderer;
            if (!open && !basketballShotChartForced && (renderer = shotChartRenderer) != null) {
                renderer.reset();
                shotChartRenderer.setVisible(false);
            } else if (open || basketballShotChartForced) {
                getShotChartRenderer().setVisible(true);
            }
        }
        schedulePreviewRestart(changed);
    }

    /**
     * Same AE fps range override, applied to the VideoCapture request so the recorded stream uses
     * it.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public final void applyVideoFpsRange(
            @NonNull VideoCapture.Builder<Recorder> builder,
            @Nullable Range<Integer> fpsRange,
            @NonNull String source
    ) {
        if (fpsRange == null) {
            return;
        }
        new Camera2Interop.Extender<>(builder).setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                fpsRange
        );
        Log.i(TAG, "Force Camera2 AE fps range for " + source + ": " + fpsRange);
    }

    /**
     * Recreated lazily because release shuts the scheduler down; synchronized so concurrent
     * callers get the same instance.
     */
    @NonNull
    public final synchronized ScheduledExecutorService getScheduler() {
        ExecutorService current = scheduler;
        if (current == null || current.isShutdown()) {
            scheduler = newSchedulerExecutor();
        }
        return scheduler;
    }

    /**
     * True with more than one segment, a playable file over 1 KB, or an existing playable
     * MediaStore entry for the path.
     */
    public final boolean hasRecordedOutput() {
        if (collectSegmentInfos().size() > 1) {
            return true;
        }
        File file;
        if (TextUtils.isEmpty(videoPath)) {
            file = null;
        } else {
            file = new File(videoPath);
        }
        if (file != null && file.exists() && file.isFile() && file.length() > 1024L && isPathPlayable(videoPath)) {
            return true;
        }
        Uri uri = outputUri;
        if (uri == null || Uri.EMPTY.equals(uri)) {
            uri = AbCameraMediaRepository.findVideoUri(appContext, videoPath);
        }
        return uri != null && !Uri.EMPTY.equals(uri) && AbCameraMediaRepository.uriExists(appContext, uri) && isUriPlayable(uri);
    }

    /**
     * Polls every 80 ms until the PreviewView has a size, then binds; a replaced provider stops
     * the polling.
     */
    public final void bindWhenPreviewReady(ProcessCameraProvider provider) {
        if (cameraProvider != provider) {
            return;
        }
        if (!isPreviewLaidOut()) {
            mainHandler.postDelayed(() -> onPreviewLayoutRetry(provider), 80L);
            return;
        }
        bindUseCases(provider);
    }

    /**
     * Runs on the media executor once a second. Reads the size from the file, else on Android 10
     * and later from MediaStore; when both fail it estimates from elapsed time and marks the value
     * estimated.
     */
    public final void pollRecordSize() {
        if (released || recordState != 2) {
            return;
        }
        String path = resolveOutputPath();
        File file;
        long partSize;
        if (!TextUtils.isEmpty(path) && (file = new File(path)).exists() && file.isFile()) {
            partSize = Math.max(0L, file.length());
        } else {
            partSize = 0L;
        }
        String source;
        // The file may not be readable directly on scoped storage; fall back to the MediaStore entry.
        if (partSize <= 0L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(path)) {
            Uri uri = outputUriCache;
            if (uri == null || Uri.EMPTY.equals(uri)) {
                uri = AbCameraMediaRepository.findVideoUri(appContext, path);
                if (uri != null) {
                    outputUriCache = uri;
                }
            }
            partSize = resolveFileSize(uri);
            source = "mediastore";
        } else {
            source = "file";
        }
        if (partSize <= 0L) {
            unresolvedSizePolls++;
            long estimatedBytes = estimateRecordedBytes();
            if (estimatedBytes > 0L) {
                currentRecordedBytes = estimatedBytes;
                recordSizeEstimated = true;
            }
            // Logged once, exactly at the fifth consecutive miss.
            if (unresolvedSizePolls == 5) {
                Log.w(TAG, "record size unresolved after polls=" + unresolvedSizePolls + ", path=" + path
                        + ", uri=" + outputUriCache + ", estimatedBytes=" + estimatedBytes);
            }
            RecordingCrashGuard.recordHeartbeat(appContext, path, getElapsedRecordingMs(), currentRecordedBytes);
            return;
        }
        unresolvedSizePolls = 0;
        peakPartBytes = Math.max(peakPartBytes, partSize);
        long totalBytes;
        if (segmented) {
            totalBytes = previousPartsBytes + partSize;
        } else {
            totalBytes = partSize;
        }
        // A real reading never lowers an earlier real value, but it does replace an estimate even
        // when smaller.
        currentRecordedBytes = !recordSizeEstimated ? Math.max(currentRecordedBytes, totalBytes) : totalBytes;
        recordSizeEstimated = false;
        if (!sizeSourceLogged) {
            sizeSourceLogged = true;
            Log.i(TAG, "record size resolved source=" + source + ", partBytes=" + partSize + ", totalBytes="
                    + currentRecordedBytes + ", path=" + path + ", uri=" + outputUriCache);
        }
        RecordingCrashGuard.recordHeartbeat(appContext, path, getElapsedRecordingMs(), currentRecordedBytes);
    }

    public void setFrontCamera(boolean front) {
        synchronized (overlayLock) {
            isFrontCamera = front;
        }
    }

    /**
     * Binds without an effect, through a UseCaseGroup with a view port when the view has a size,
     * else by listing use cases. ImageCapture joins only when the resolution is FHD or below and
     * no ImageAnalysis exists.
     */
    public final void bindRecordingUseCases(
            @NonNull ProcessCameraProvider provider,
            @NonNull CameraSelector cameraSelector,
            @NonNull String folder
    ) {
        ViewPort viewPort = buildViewPort();
        if (viewPort != null) {
            UseCaseGroup.Builder builder = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(videoCapture)
                    .setViewPort(viewPort);
            if (isVideoOnlyMode()) {
                builder.addUseCase(imageCapture);
            }
            addImageAnalysisUseCase(builder);
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, builder.build());
        } else if (imageAnalysis != null && isVideoOnlyMode()) {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture, imageCapture, imageAnalysis);
        } else if (imageAnalysis != null) {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture, imageAnalysis);
        } else if (isVideoOnlyMode()) {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture, imageCapture);
        } else {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture);
        }
        schedulePreviewRefresh(folder);
    }

    /**
     * Recreated lazily after release; synchronized so concurrent callers share one instance.
     */
    @NonNull
    public final synchronized ExecutorService getMediaExecutor() {
        ExecutorService current = mediaExecutor;
        if (current == null || current.isShutdown()) {
            mediaExecutor = newNamedSingleThreadExecutor("CameraXRecordSize");
        }
        return mediaExecutor;
    }

    /**
     * A requested stop wins over every other signal.
     */
    public boolean isRecordingActive() {
        return !stopRequested && (activeRecording != null || sessionActive || recordState == 2);
    }

    public final void handleSchedulerTimeout(long generation) {
        onFinalizeTimeout(generation);
    }

    /**
     * Rebinds on the view's queue when a PreviewView exists, otherwise directly or after
     * requesting the provider.
     */
    public void restartCamera() {
        ensureExecutors();
        View view = previewView;
        if (view != null) {
            view.post(() -> rebindCamera());
        } else {
            refreshOverlayState();
            ProcessCameraProvider provider = cameraProvider;
            if (provider != null) {
                bindUseCases(provider);
            } else {
                requestCameraProvider();
            }
        }
    }
    public boolean trimPending;
    public boolean previewFrameEnabled;
    public volatile boolean releasing;
    public long sessionStartMs;
    public boolean scoreboardVisible;
    public int scoreboardOffset;
    public volatile long partStartElapsed;
    public boolean shotChartOpen;
    public boolean shotChartPreviewOpen;
    public boolean shotChartAutoMode;
    public boolean startRequested;
    public boolean recordingActive;
    public volatile long recordStartElapsed;
    public volatile boolean startConfirmed;
    public long lastSensorUpdateMs;
    public int deviceOrientation;
    public boolean orientationLocked;
    public final List<BleScoreboardRenderer.Entry> devicePanelEntries = new ArrayList<>();

    /**
     * Ignored while shot recognition is active; totals are set under overlayLock because the
     * overlay thread reads them.
     */
    public void updateShotChartStats(int shotMadeCount, int shotAttemptCount) {
        if (isSportSceneActive()) {
            return;
        }
        synchronized (overlayLock) {
            getShotChartRenderer().setShotTotals(shotMadeCount, shotAttemptCount);
        }
    }

    /**
     * Central bind: unbinds everything, re-resolves the resolution, decides if an OverlayEffect is
     * needed and binds. On failure it retries without AI analysis, then once with COMPATIBLE
     * preview, and finally reports openCameraError.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public final void bindUseCases(@NonNull ProcessCameraProvider provider) {
        refreshOverlayState();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        try {
            provider.unbindAll();
            camera = null;
            recordingResolution = RecordingResolution.resolve(appContext, lensFacing);
            boolean watermarkOpen = isWatermarkEnabled();
            boolean subtitleOpen = SharePreferenceUtils.getBoolean(appContext, "sp_srt_open", false);
            boolean scoreboardOverlayOpen = hasScoreboardOverlay();
            boolean scoreboardEntriesOpen = !getVisibleBleEntries().isEmpty();
            boolean shotChartOverlayOpen = isBurnInEnabled();
            boolean burnInRequested = watermarkOpen || subtitleOpen || scoreboardOverlayOpen
                    || scoreboardEntriesOpen || shotChartOverlayOpen;
            boolean aiPriorityMode = isSportSceneActive();
            // isHighResolutionAllowed is true in power saving or when this device cached low fps
            // for a high resolution; then preview overlays stay but nothing is burned in.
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
                        + recordingResolution + ", powerSaving=" + RecordFeatureFlags.isPowerSavingModeEnabled(appContext)
                        + ", basketballAiPriorityMode=" + aiPriorityMode);
            }

            // With an effect, binding waits until the PreviewView has a size and is rerun from
            // bindWhenPreviewReady.
            if (needOverlayEffect && !isPreviewLaidOut()) {
                bindPreviewProvider(provider);
                return;
            }

            // Both burn-in flags are cleared before binding; the subtitle flag is set again only
            // after a successful effect bind.
            SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", false);
            SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", false);
            clearOverlayEffects();
            buildUseCases(recordingResolution);

            if (needOverlayEffect) {
                if (watermarkOpen) {
                    ensureWatermarkBitmap();
                }
                // The watermark and subtitle switches decide what the effect draws in each frame.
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
                schedulePreviewRefresh("overlay-" + recordingResolution.name());
                SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", subtitleOpen);
            } else {
                bindRecordingUseCases(provider, cameraSelector, "plain-" + recordingResolution.name());
            }

            // The overlay view is hidden once bound; switchCamera shows it while the rebind runs.
            recordState = 1;
            overlayView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("CameraXManager", "Use case binding failed", e);
            clearOverlayEffects();
            if (fallbackFromAiBurnIn(e)) {
                // This retry cannot loop, because fallbackFromAiBurnIn returns true only while AI
                // analysis is still enabled and turns it off.
                bindUseCases(provider);
                return;
            }
            // retryWithCompatibleMode succeeds only once, since it sets burnInPending and refuses
            // when already set.
            if (retryWithCompatibleMode(provider, e)) {
                return;
            }
            recordListener.openCameraError();
        }
    }

    @NonNull
    public final synchronized ExecutorService getRecordingControlExecutor() {
        ExecutorService current = executor;
        if (current == null || current.isShutdown()) {
            executor = newNamedSingleThreadExecutor("CameraXRecordingControl");
        }
        return executor;
    }

    /**
     * The policy class decides from active, segmented, recording, stopping and released flags
     * whether a marker can be added now.
     */
    public boolean canAddMarker() {
        return RecordingMarkerSessionPolicy.shouldUseMarker(recordingActive, segmented, recordState == 2,
                releasing || finalStop || finalizing, released);
    }

    public final void runFinalizeTimeout(long generation) {
        onFinalizeTimeout(generation);
    }

    /**
     * The SensorManager is cached; callers should pair this with unregisterSensors.
     */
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

    /**
     * Centres a rect horizontally with its visual bottom on baselineY; with a sideways rotation
     * the visual height is the rect's width. A 200x40 rect at baseline 1000 and rotation 0 spans
     * 960 to 1000.
     */
    public final RectF buildRectAboveBaseline(int width, int height, float rectWidth, float rectHeight,
            float baselineY, int rotation) {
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

    // True once the watermark was drawn into the running recording (see drawWatermark).
    public boolean isPaused() {
        return isPaused;
    }

    // Preview frames are wanted (court calibration, the record screen's preview); the overlays follow.
    public void setPreviewEnabled(boolean enabled) {
        previewFrameEnabled = enabled;
        refreshOverlayState();
    }

    public final void runStartTimeout(long generation, boolean retry) {
        onStartTimeout(generation, retry);
    }

    /**
     * Stops the active Recording after saving the next part index, marks the manager released so
     * callbacks bail out, cancels timers and watchdogs, clears generation and flags, unbinds,
     * frees overlays and schedules executor shutdown. ensureExecutors clears released again for
     * reuse.
     */
    public void release() {
        releasing = true;
        Recording recording = activeRecording;
        long generation = activeGeneration;
        if (recording != null) {
            saveNextSegmentPart();
            RecordTimeHelper.getInstance().flushToStore(elapsedBase);
            stopRecordingSafely(recording, generation, "release");
        }
        released = true;
        synchronized (this) {
            pendingRunnable = null;
        }
        cancelRecordTimer("release");
        cancelRecordTimer("release");
        cancelStartWatchdog(0L, "release");
        cancelFinalizeWatchdog(0L, "release");
        activeGeneration = 0L;
        activeGenerationStart = 0L;
        startGuard.end(0L);
        startRequested = false;
        recordingActive = false;
        stopRequested = false;
        recordStartElapsed = 0L;
        startConfirmed = false;
        finalizeInProgress = false;
        activeRecording = null;
        // Subtitle cues are written before clearSubtitleCues below empties them.
        saveSubtitleFile("release");
        recordState = -1;
        RecordTimeHelper.getInstance().resetWithTime(elapsedBase);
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
                provider.unbindAll();
            } catch (Exception ignored) {
                // ignore
            }
            cameraProvider = null;
        }
        clearOverlayEffects();
        clearSubtitleCues();
        HandlerThread oldOverlayThread = overlayThread;
        ExecutorService oldAnalysisExecutor = analysisExecutor;
        ExecutorService oldExecutor = executor;
        ExecutorService oldEventExecutor = eventExecutor;
        ExecutorService oldMediaExecutor = mediaExecutor;
        ScheduledExecutorService oldScheduler = scheduler;
        // Fields are cleared now so getters recreate fresh workers, while the old ones live 1.5 s
        // longer for pending finalize work.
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
        // Removes every Runnable and message still queued on mainHandler, including posted
        // restarts and ticks.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates preview and overlay flags under overlayLock, showing or resetting the renderer;
     * forced closed while shot recognition is active.
     */
    public void setShotChartPreview(boolean previewOpen, boolean overlayRequested) {
        if (isSportSceneActive()) {
            previewOpen = false;
            overlayRequested = false;
        }
        boolean changed;
        synchronized (overlayLock) {
            boolean chartOpen = shotChartOpen;
            boolean overlayActive = chartOpen || previewOpen || overlayRequested;
            changed = shotChartPreviewOpen != previewOpen || shotChartOverlayActive != overlayActive;
            shotChartPreviewOpen = previewOpen;
            shotChartOverlayActive = overlayActive;
            BasketballShotChartRenderer renderer;
            if (!chartOpen && !previewOpen && (renderer = shotChartRenderer) != null) {
                renderer.reset();
                shotChartRenderer.setVisible(false);
            } else if (chartOpen || previewOpen) {
                getShotChartRenderer().setVisible(true);
            }
        }
        schedulePreviewRestart(changed);
    }

    /**
     * Anchors the rect's visual bottom-right at margin from the canvas corner, keeping it inside
     * the margins.
     */
    public final RectF buildBottomRightRect(int width, int height, float rectWidth, float rectHeight, float margin,
            int rotation) {
        return buildClampedRect(width, height, rectWidth, rectHeight, width - margin, height - margin, margin,
                rotation);
    }

    /**
     * Recreates whatever release tore down and clears released; returns early when nothing is
     * missing, and otherwise schedules an idle rebind check 80 ms later.
     */
    public final void ensureExecutors() {
        if (!released && analysisExecutor != null && executor != null && overlayThread != null) {
            return;
        }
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
        if (cameraProvider != null && activeRecording == null && recordState != 3) {
            bindUseCases(cameraProvider);
        }
    }

    /**
     * Detaches and closes the effect, resets burn-in flags and the rotation log cache, drops
     * subtitle cues and recycles the watermark under bitmapLock so the overlay thread never draws
     * a recycled bitmap.
     */
    public final void clearOverlayEffects() {
        OverlayEffect effect = overlayEffect;
        if (effect != null) {
            try {
                effect.clearOnDrawListener();
                overlayEffect.close();
            } catch (Exception ignored) {
                // ignore
            }
        }
        overlayEffect = null;
        burnInOverlayVisible = false;
        isTrimming = false;
        isPaused = false;
        lastEmittedProgress = Integer.MIN_VALUE;
        clearSubtitleCues();
        synchronized (bitmapLock) {
            Bitmap bitmap = overlayBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                overlayBitmap.recycle();
            }
            overlayBitmap = null;
        }
    }

    /**
     * A closed scoreboard keeps no entries, so visibility follows whether entries remain.
     */
    public void setBleScoreboardEntries(@NonNull List<BleScoreboardRenderer.Entry> entries, boolean open) {
        synchronized (bleLock) {
            bleScoreboardEntries.clear();
            if (open) {
                bleScoreboardEntries.addAll(entries);
            }
            bleScoreboardVisible = !bleScoreboardEntries.isEmpty();
        }
    }

    /**
     * Places a rect whose visual bottom-left is at (left, bottom), swapping width and height for
     * sideways rotations; e.g. 300x100 at left 20, bottom 1000 spans 20 to 320 and 900 to 1000.
     */
    public final RectF buildRectFromBottomLeft(int width, int height, float rectWidth, float rectHeight, float left,
            float bottom, int rotation) {
        boolean sideways = isSideways(normalizeDegrees(rotation));
        float centerX = left + (sideways ? rectHeight : rectWidth) / 2.0F;
        float centerY = bottom - (sideways ? rectWidth : rectHeight) / 2.0F;
        float halfWidth = rectWidth / 2.0F;
        float halfHeight = rectHeight / 2.0F;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    /**
     * Loads the asset once; returns false when it cannot be decoded, and drawOverlays then skips
     * the watermark.
     */
    public final boolean ensureWatermarkBitmap() {
        synchronized (bitmapLock) {
            Bitmap bitmap = overlayBitmap;
            if (bitmap == null || bitmap.isRecycled()) {
                Bitmap loaded = loadAssetBitmap("water3.png");
                overlayBitmap = loaded;
                return loaded != null && !loaded.isRecycled();
            }
        }
        return true;
    }

    // A file counts as stable when its size and modification time do not change over a short wait.
    public final boolean isFileStable(@NonNull File file) {
        if (file.exists() && file.isFile() && file.length() > 1024L) {
            long length = file.length();
            long lastModified = file.lastModified();
            try {
                Thread.sleep(260L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            return file.exists() && file.length() == length && file.lastModified() == lastModified
                    && length > 1024L;
        }
        return false;
    }

    /**
     * Runs on the main executor; the provider is stored before binding so later rebinds can use
     * it.
     */
    public final void onCameraProviderReady(ListenableFuture future) {
        try {
            bindUseCases(cameraProvider = (ProcessCameraProvider) future.get());
        } catch (ExecutionException | InterruptedException e) {
            Log.e("CameraXManager", "Use case binding failed", e);
        }
    }

    /**
     * Moves the restart decision to the main thread, where use cases and the Recording are
     * changed.
     */
    public final void postHudUpdate(long generation, @NonNull RecordingResolution resolution, float fps) {
        mainHandler.post(() -> restartHighResLowFps(generation, resolution, fps));
    }

    /**
     * Replaced under bleLock because the overlay thread reads these lists.
     */
    public void setDevicePanelEntries(@NonNull List<BleScoreboardRenderer.Entry> entries) {
        synchronized (bleLock) {
            devicePanelEntries.clear();
            devicePanelEntries.addAll(entries);
        }
    }

    /**
     * Lists segment files and takes each start from the file name or, failing that, from the
     * session base plus durations so far; only files with a positive start and duration are
     * returned.
     */
    @NonNull
    public final ArrayList<RecordVideoInfo> collectSegmentInfos() {
        ArrayList<RecordVideoInfo> infos = new ArrayList<>();
        if (TextUtils.isEmpty(folderName)) {
            return infos;
        }
        long baseTime = elapsedBase;
        if (baseTime <= 0L) {
            baseTime = sessionStartMs;
        }
        long accumulatedMs = 0L;
        for (File file : SegmentedRecordUtil.listSegments(appContext, folderName)) {
            if (file != null && file.exists() && file.isFile()) {
                long startTime = SegmentedRecordUtil.parseStartTimeMillis(file.getName());
                if (startTime <= 0L && baseTime > 0L) {
                    startTime = baseTime + accumulatedMs;
                }
                long durationMs = VideoDurationUtil.getDurationMillis(file.getAbsolutePath());
                accumulatedMs += Math.max(0L, durationMs);
                if (startTime > 0L && durationMs > 0L) {
                    RecordVideoInfo info = new RecordVideoInfo();
                    info.setPath(file.getAbsolutePath());
                    info.setTimestamp(startTime);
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
            return segmented ? Math.max(0L, completedPartBytes) : 0L;
        }
        // Ten seconds into a part gives 10,000 × 1,150,000 / 1,000 = 11,500,000 bytes, plus
        // finished parts when segmented.
        long bytes = Math.max(0L, SystemClock.elapsedRealtime() - startElapsed) * 1150000L / 1000L;
        return segmented ? bytes + Math.max(0L, completedPartBytes) : bytes;
    }

    public boolean isSegmented() {
        return segmented;
    }

    /**
     * Skips while a Recording exists or a stop is in progress.
     */
    public final void rebindIfNeeded() {
        if (!released && cameraProvider != null && !isRebindInProgress()) {
            bindUseCases(cameraProvider);
        }
    }

    /**
     * Starts a segment roll: marks rolling and stopping, stops timers, stores the next part index
     * and requests a stop with intent ROLL. Returns false for a stale recording or when a roll or
     * final stop is already under way.
     */
    public final boolean requestRollStop(@NonNull Recording recording, long generation, @NonNull String reason,
            long durationMs) {
        if (!isCurrentGeneration(generation) || activeRecording != recording || rolling || finalStop) {
            return false;
        }
        rolling = true;
        recordState = 3;
        cancelRecordTimer("roll_stop_requested");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("roll_stop_requested");
        saveNextSegmentPart();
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

    /**
     * Entries are kept only while a scoreboard style is active; a negative offset becomes 0.
     */
    public void setScoreboardEntries(@NonNull List<BleScoreboardRenderer.Entry> entries, boolean open, int offset) {
        synchronized (bleLock) {
            scoreboardEntries.clear();
            if (BleScoreboardRenderer.getActiveStyle() != BleScoreboardRenderer.Style.NONE) {
                scoreboardEntries.addAll(entries);
            }
            scoreboardVisible = !scoreboardEntries.isEmpty();
            scoreboardOffset = Math.max(0, offset);
        }
    }

    /**
     * Places a rect whose visual bottom-right sits at the anchor and keeps it margin away from
     * each edge; when the space is smaller than the rect, clampWithFallback centres it instead.
     */
    public final RectF buildClampedRect(int width, int height, float rectWidth, float rectHeight, float anchorX,
            float anchorY, float margin, int rotation) {
        boolean sideways = isSideways(normalizeDegrees(rotation));
        float halfExtentX = (sideways ? rectHeight : rectWidth) / 2.0F;
        float halfExtentY = (sideways ? rectWidth : rectHeight) / 2.0F;
        float targetY = anchorY - halfExtentY;
        float centerX = clampWithFallback(anchorX - halfExtentX, margin + halfExtentX, width - margin - halfExtentX);
        float centerY = clampWithFallback(targetY, margin + halfExtentY, height - margin - halfExtentY);
        float halfWidth = rectWidth / 2.0F;
        float halfHeight = rectHeight / 2.0F;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    /**
     * Clears burn-in prefs and the effect, then rebinds plain use cases; a failure is logged and
     * leaves the previous state.
     */
    public final void fallbackRebindWithoutBurnIn() {
        try {
            SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", false);
            SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", false);
            clearOverlayEffects();
            ProcessCameraProvider provider = cameraProvider;
            if (provider != null) {
                provider.unbindAll();
                refreshOverlayState();
                buildUseCases(recordingResolution);
                CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
                bindRecordingUseCases(cameraProvider, cameraSelector, "fallback-no-burnin");
                recordState = 1;
                overlayView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("CameraXManager", "Fallback rebind without burn-in failed", e);
        }
    }

    /**
     * Walks the cause chain, so a message on a wrapped exception also matches.
     */
    public final boolean isNoSurfaceCombinationError(@NonNull Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            String message = current.getMessage();
            if (!TextUtils.isEmpty(message)
                    && message.contains("No supported surface combination")) {
                return true;
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Rebinds without burn-in and starts again with file output instead of MediaStore.
     */
    public final void recoverBinding() {
        fallbackRebindWithoutBurnIn();
        startRecordInternal(prepareOutput(false, segmented), false);
    }

    /**
     * Records the stop intent, arms a 20 s finalize watchdog and calls Recording.stop on the
     * control executor so the caller never blocks.
     */
    public final void requestStop(@NonNull Recording recording, long generation,
                             @NonNull RecordingFinalizeGuard.StopIntent intent,
                             @NonNull String reason) {
        if (generation <= 0L || !isCurrentGeneration(generation)) {
            Log.w("CameraXManager", "Ignore stop request for stale recording. reason=" + reason
                    + ", generation=" + generation + ", activeGeneration=" + activeGeneration);
            return;
        }
        finalizeGuard.recordStopIntent(generation, intent);
        armFinalizeWatchdog(generation, STOP_TIMEOUT_MS, "stop_requested_" + reason);
        getRecordingControlExecutor().execute(() -> finalizeRecordingAsync(recording, generation, reason));
    }

    /**
     * Anything other than 0 or 1, or the lens already in use, is ignored.
     */
    public void switchCamera(int facing) {
        if (facing != 1 && facing != 0) {
            return;
        }
        if (lensFacing == facing) {
            return;
        }
        lensFacing = facing;
        camera = null;
        if (cameraProvider == null) {
            return;
        }
        overlayView.setVisibility(View.VISIBLE);
        bindUseCases(cameraProvider);
    }

    /**
     * Accepts only the exact target size: the filter drops every other size and the rule forbids
     * fallback.
     */
    @NonNull
    public final ResolutionSelector buildResolutionSelector(@NonNull RecordingResolution resolution) {
        Size targetSize = resolution.getSize();
        return new ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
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

    /**
     * Ends a segmented session after the final part was saved, delivers the result and starts any
     * trim the user requested while stopping.
     */
    public final void onUserStopSaved(@Nullable Uri uri) {
        RecordingCrashGuard.markRecordingStopped(appContext, "user_stop_saved");
        rolling = false;
        finalStop = false;
        segmented = false;
        SegmentedRecordSessionStore.clear(appContext);
        RecordTimeHelper.getInstance().resetWithTime(elapsedBase);
        resetRecordingState();
        onRecordOutputReady(uri);
        if (trimPending) {
            trimPending = false;
            trimWhenReadable(System.currentTimeMillis());
        }
        postPendingRunnable();
    }
    public static final long EXTENDED_DURATION_MS = 1_150_000L;
    public volatile long lastStatusMs;
    public volatile long lastFrameMs;
    public boolean previewBound;
    public boolean aiAnalysisSuppressedHighRes;
    public String thumbPath;
    @Nullable
    public RecordingResolution pendingAiResolution;
    public boolean audioEnabled = true;

    /**
     * An unknown size (negative stat) counts as usable; otherwise more than 1 KB is needed.
     */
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

    /**
     * Rebinds the idle camera and reports error 3 on the main thread.
     */
    public final void requestStopNow() {
        postRebindRetry(3);
    }

    /**
     * Clears all probe flags and counters under probeLock.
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
     * Stores the value into probeGeneration only while burn-in is eligible.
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
        if (!released && finalizeGuard.isTracking(generation) && isCurrentGeneration(generation)) {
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
                    // Remembering the generation lets the later Finalize see that VideoCapture was
                    // unbound and roll through continueRollRebind.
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
     * Non-members always get the watermark; members follow their switch, default on.
     */
    public final boolean isWatermarkEnabled() {
        if (!isVipMember()) {
            return true;
        }
        return SharePreferenceUtils.getBoolean(appContext, "sp_watermark_open", true);
    }

    /**
     * Reports error 3 and then runs the action queued by interruptRecordingThen, if any.
     */
    public final void stopAndClearSegment() {
        requestStopNow();
        postPendingRunnable();
    }

    /**
     * Cancels timers and the finalize watchdog and clears every per-session counter and output
     * reference; it does not touch the Recording itself.
     */
    public final void resetSession() {
        cancelRecordTimer("reset_session");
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

    /**
     * Prefers the orientation-aware size for the quality; rule 1 falls back to the closest higher
     * then lower size, and mode 0 prefers capture rate over higher resolution.
     */
    @NonNull
    public final ResolutionSelector buildResolutionSelector(@NonNull Quality quality) {
        return new ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                .setResolutionStrategy(new ResolutionStrategy(getTargetSize(quality), 1))
                .setAllowedResolutionMode(0)
                .build();
    }

    /**
     * ensureExecutors runs first so a restart after release has live workers.
     */
    public void scheduleOnHandler(@NonNull String reason) {
        ensureExecutors();
        mainHandler.post(() -> forceRestartPreview(reason));
    }

    /**
     * Shifts the rect, without resizing, so its visual extent stays margin away from each edge. A
     * 100 px wide rect starting at x = 2 with margin 20 moves 18 px right.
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
     * The device utility reports megabytes; the value is converted to bytes.
     */
    public final long getAvailableStorageBytes() {
        long availableMb = DeviceUtils.getSDCardAvailableSize();
        return Math.max(0L, availableMb) * 1024L * 1024L;
    }

    /**
     * Only a change between having and not having a listener triggers a rebind, posted to the main
     * thread and skipped while recording or stopping.
     */
    public void applyPreviewFrameListener(@Nullable PreviewFrameListener listener, boolean enableAnalysis) {
        boolean nextEnabled = listener != null;
        boolean enabledChanged = aiAnalysisEnabled != nextEnabled;
        previewFrameListener = listener;
        aiAnalysisEnabled = nextEnabled;
        if (!nextEnabled) {
            pendingAiResolution = null;
            aiAnalysisSuppressedHighRes = false;
        }
        if (!enabledChanged) {
            return;
        }
        if (cameraProvider != null && activeRecording == null && recordState != STATE_STOPPING) {
            mainHandler.post(this::rebindIfPending);
        }
    }

    public final Object prepareSingleOutput(boolean useMediaStore) {
        return prepareOutput(useMediaStore, false);
    }

    /**
     * Rounds to the largest fitting unit, e.g. 1,500,000 bytes gives "1M" and 1,073,741,824 gives
     * "1G".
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

    /**
     * Runs on the recording event executor. Events from older generations are dropped; Start and
     * Status confirm the start, Status updates byte counts and watchdogs, and Finalize decides
     * between probe restart, retry, error handling, segment roll and saving.
     */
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
            // startConfirmed marks that the start was confirmed. Status events check it, so
            // confirmation and the fps probe run once whether Start or Status arrives first.
            startConfirmed = true;
            confirmRecordingStart(generation, "event_start");
            startBurnInFpsProbe(generation);
        } else if (event instanceof VideoRecordEvent.Status) {
            if (!startConfirmed) {
                startConfirmed = true;
                confirmRecordingStart(generation, "event_status");
                startBurnInFpsProbe(generation);
            }
            VideoRecordEvent.Status s = (VideoRecordEvent.Status) event;
            AudioStats audioStats = s.getRecordingStats().getAudioStats();

            // Byte counts are tracked only once the recorder reports bytes; finished parts are
            // added when segmented.
            long recordedBytes = Math.max(0L, s.getRecordingStats().getNumBytesRecorded());
            boolean canCheckFps = recordedBytes > 0;
            if (canCheckFps) {
                partBytes = Math.max(partBytes, recordedBytes);
                currentRecordedBytes = segmented ? completedPartBytes + recordedBytes : recordedBytes;
                isRecordSizeChecking = false;
            }
            logPerformanceStatus(generation, recordedBytes);
            onAudioStatsChanged(generation, audioStats);
            // Each Status event gives the probe a chance to finish even when overlay frames stall.
            evaluateBurnInProbe(generation);
            checkStatusWatchdog(generation);
        } else if (event instanceof VideoRecordEvent.Finalize) {
            // All watchdogs and timers stop first, so no timeout fires while the result is
            // processed.
            cancelStartWatchdog(generation, "finalize");
            cancelFinalizeWatchdog(generation, "finalize");
            cancelRecordTimer("finalize");
            mainHandler.removeCallbacks(sizePollRunnable);
            cancelRecordTimer("finalize");

            VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
            // The generation is cleared before handling, which makes duplicate events for it
            // stale.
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
            // The event's Uri wins; the cached one fills in when the event has none.
            Uri uri = extractOutputUri(finalize);
            if (uri == null || Uri.EMPTY.equals(uri)) {
                uri = outputUriCache;
            }
            if (uri != null && !Uri.EMPTY.equals(uri)) {
                outputUriCache = uri;
            }
            outputUri = uri;
            String outputPath = resolveOutputPath();
            lastOutputPath = outputPath;
            File outputFile = new File(outputPath);
            boolean fileExists = outputFile.exists();
            // A file over 1 KB counts as playable; otherwise the Uri must open with content, or
            // the Uri or event stats must report over 1 KB.
            boolean filePlayable = fileExists && outputFile.length() > 1024L;
            long statsBytes = resolveRecordedStatsValue(finalize);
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
            // A pending low-fps restart discards this output and restarts, unless a pending stop
            // Runnable takes precedence.
            boolean canFinishProbe = highResBurnInRestartPending && !hasPendingStop();
            if (canFinishProbe) {
                finalizeHighResProbe(uri, outputPath);
            } else if (pendingRebind) {
                pendingRebind = false;
                deleteRecordingOutput(uri, outputPath, "start_event_timeout_probe");
                mainHandler.post(this::recoverBinding);
            } else {
                // A start timeout that may not retry discards the output and reports error 3.
                if (isPollingSize) {
                    isPollingSize = false;
                    deleteRecordingOutput(uri, outputPath, "start_event_timeout");
                    runDeferred("start_event_timeout_finalize", this::requestStopNow);
                } else {
                    // An interruption arriving during a pending restart cancels the restart and is
                    // handled as a normal stop.
                    if (highResBurnInRestartPending) {
                        highResBurnInRestartPending = false;
                        finalizeInProgress = segmented;
                        Log.i("CameraXManager", "Cancel high-resolution burn-in restart for interruption stop");
                    }
                    // Normal finalize path: record the output and update the byte accounting.
                    recordFinalizedOutput(uri);
                    // The file length is preferred; for segmented sessions it is added to the
                    // finished bytes.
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
                            currentRecordedBytes = Math.max(currentRecordedBytes, effectiveUriBytes);
                        }
                    }
                    // Only playable parts add duration, and only readable files with a start time
                    // are kept as segment info.
                    if (segmented && playable) {
                        accumulatedDurationMs += resolveSegmentDurationMs(outputPath, uri);
                        if (filePlayable && lastCaptureMs > 0L) {
                            RecordVideoInfo recordInfo = new RecordVideoInfo();
                            recordInfo.setPath(outputPath);
                            recordInfo.setTimestamp(lastCaptureMs);
                            synchronized (segmentLock) {
                                recordInfos.add(recordInfo);
                            }
                        }
                    }
                    // Unusable outputs are deleted before any branch below returns.
                    if (!playable) {
                        deleteRecordingOutput(uri, outputPath, "finalize_no_usable_output");
                    }

                    // Treat finalize errors and unplayable output as failed recording attempts.
                    if (finalize.hasError() && !playable) {
                        Log.e("CameraXManager", "Video recording error: " + finalize.getError());
                        boolean shouldCleanupInterruption = segmented && finalizeInProgress;
                        if (shouldCleanupInterruption) {
                            // An empty tail after already saved parts is discarded instead of reported.
                            boolean discardInterruption = finalize.getError() == 8
                                    && hasSegmentedData();
                            if (!discardInterruption) {
                                RecordingCrashGuard.reportRecordingFailure(appContext, "finalize_interruption_error_" + finalize.getError(), finalize.getCause());
                            } else {
                                Log.i("CameraXManager", "Discard empty interrupted tail after saved parts: folder=" + folderName
                                        + ", partIndex=" + partIndex);
                            }
                            RecordingCrashGuard.markRecordingStopped(appContext,
                                    discardInterruption ? "interruption_empty_tail_discarded" : "interruption_finalize_error");
                            finalizeInProgress = false;
                            segmented = false;
                            recordState = 1;
                            RecordTimeHelper.getInstance().flushToStore(elapsedBase);
                            scheduleDefaultCheck();
                            postPendingRunnable();
                            return;
                        } else if (segmented && rolling) {
                            RecordingCrashGuard.reportRecordingFailure(appContext, "finalize_roll_error_" + finalize.getError(), null);
                            RecordingCrashGuard.markRecordingStopped(appContext, "roll_finalize_error");
                            rolling = false;
                            recordState = 1;
                            runDeferred("roll_finalize_error", this::stopAndClearSegment);
                            return;
                        } else if (allowFallback && allowFullRecording && !recordingResolution.isAboveFhd() && !highResRestartStarted) {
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
                            RecordingCrashGuard.reportRecordingFailure(appContext, "interruption_output_unusable", null);
                            RecordingCrashGuard.markRecordingStopped(appContext, "interruption_output_unusable");
                            finalizeInProgress = false;
                            segmented = false;
                            recordState = 1;
                            RecordTimeHelper.getInstance().flushToStore(elapsedBase);
                            scheduleDefaultCheck();
                            postPendingRunnable();
                            return;
                        }
                        // Cleanup when a segment roll finalizes but output is still unusable.
                        if (segmented && rolling) {
                            RecordingCrashGuard.reportRecordingFailure(appContext, "roll_output_unusable", null);
                            RecordingCrashGuard.markRecordingStopped(appContext, "roll_output_unusable");
                            rolling = false;
                            recordState = 1;
                            runDeferred("roll_output_unusable", this::stopAndClearSegmentRoll);
                            return;
                        } else if (allowFallback && allowFullRecording && !recordingResolution.isAboveFhd() && !highResRestartStarted) {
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

                    // The resume point moves past this part before any branch below returns.
                    if (segmented) {
                        saveSegmentProgress(partIndex + 1);
                    }
                    // Burn-in flags count only when the recording used burn-in and the probe did
                    // not suppress it.
                    boolean saveBurnFontEnabled = allowFullRecording && !burnInProbeDone && burnInOverlayVisible;
                    boolean saveBurnFontSize = allowFullRecording && !burnInProbeDone && isTrimming;
                    saveLastBurnInFlags(saveBurnFontEnabled, saveBurnFontSize);
                    markSportSceneBurnIn(allowSportScene);
                    if (segmented) {
                        // An interrupted segmented session ends here with its parts kept.
                        if (finalizeInProgress) {
                            RecordingCrashGuard.markRecordingStopped(appContext, "lifecycle_interruption_saved");
                            finalizeInProgress = false;
                            segmented = false;
                            recordState = 1;
                            RecordTimeHelper.getInstance().flushToStore(elapsedBase);
                            scheduleDefaultCheck();
                            postPendingRunnable();
                            return;
                        }

                        // Holding the monitor makes this check and the next start atomic with
                        // requestUserStop, which is synchronized and may set finalStop.
                        synchronized (this) {
                            if (rolling && !finalStop && !stopRequested) {
                                // Automatic segment roll: start the next part.
                                rolling = false;
                                partIndex += 1;
                                lastCaptureMs = 0L;
                                lastProgressMs = 0L;
                                // After a forced shutdown the use cases must be rebound first;
                                // isTorchOn tells requestUserStop that a part switch is under way.
                                if (pollingSize) {
                                    isTorchOn = true;
                                    continueRollRebind(folderName, partIndex, 0);
                                } else {
                                    Object rollOutputOptions = prepareOutput(true, true);
                                    startRecordInternal(rollOutputOptions, true);
                                }
                                return;
                            }
                        }

                        // A user stop during a roll finishes the session here.
                        if (finalStop) {
                            onUserStopSaved(uri);
                            return;
                        }
                    }

                    // Single-file recordings, and segmented ones reaching this point, are saved
                    // and handed to the listener.
                    RecordingCrashGuard.markRecordingStopped(appContext, "recording_saved");
                    RecordTimeHelper.getInstance().flushToStore(elapsedBase);
                    scheduleDefaultCheck();
                    onRecordOutputReady(uri);
                    // A trim requested while stopping starts once the file is readable.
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
        float shortSide = Math.max(1f, Math.min(width, height));
        // For 1080x1920: width min(993.6, 777.6) = 777.6, height clamp(156.6, 56, 88) = 88, left
        // 151.2, bottom 1920 − 176 = 1744, top 1656.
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

    /**
     * Builds the output for a part or a single file and records the part path. Returns MediaStore
     * options on Android 10 and later when asked and a folder exists, otherwise file options at
     * the absolute path.
     */
    public final Object prepareOutput(boolean useMediaStore, boolean segmentedPart) {
        // Each part sets its start time once; the Finalize handler clears it before the next roll,
        // so every part gets its own time in its name.
        if (segmentedPart && lastCaptureMs <= 0L) {
            lastCaptureMs = System.currentTimeMillis();
        }
        String fileName;
        if (segmentedPart) {
            fileName = SegmentedRecordUtil.buildSegmentName(folderName, partIndex, lastCaptureMs);
        } else {
            fileName = folderName + ".mp4";
        }
        String absolutePath;
        if (segmentedPart) {
            absolutePath = new File(AbCameraMediaRepository.getFolder(folderName), fileName).getAbsolutePath();
        } else {
            absolutePath = videoPath;
        }
        currentOutputPath = segmentedPart ? absolutePath : null;
        outputUriCache = null;
        if (useMediaStore && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(folderName)) {
            return buildMediaStoreOptions(fileName);
        }
        return new FileOutputOptions.Builder(new File(absolutePath)).build();
    }

    /**
     * Whole seconds only, e.g. 3,725,000 ms formats as "01:02:05"; negatives show as 00:00:00.
     */
    @NonNull
    public final String formatDuration(long durationMs) {
        long totalSeconds = Math.max(0L, durationMs / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * OverlayEffect's draw callback: counts the frame for the fps probe, draws, and returns true
     * so the overlay is rendered.
     */
    public final Boolean onEffectFrame(Frame frame) {
        onProbeFrame();
        drawOverlays(frame);
        return Boolean.TRUE;
    }

    /**
     * Completes a user stop that arrived between parts, once the session folder still matches.
     */
    public final void onFolderReady(String folder) {
        if (!released && finalStop && TextUtils.equals(folder, folderName)) {
            onUserStopSaved(outputUri);
        }
    }

    // Maps rotation degrees to a Surface rotation index (counter-clockwise).
    public final int rotationToIndex(int rotation) {
        switch (rotation) {
            case 90:
                return Surface.ROTATION_270;
            case 180:
                return Surface.ROTATION_180;
            case 270:
                return Surface.ROTATION_90;
            case 0:
            default:
                return Surface.ROTATION_0;
        }
    }

    public void setSportScene(@Nullable String sportScene) {
        this.sportScene = SportSceneUtil.normalizeSportScene(sportScene);
    }

    /**
     * Formats the output size and free space as "used/available", e.g. "512M/12G".
     */
    @NonNull
    public final String describeStorage() {
        return formatBytes(getOutputFileSize()) + "/" + formatBytes(getAvailableStorageBytes());
    }

    @NonNull
    public final String formatSize(Size size) {
        return size == null ? "null" : size.getWidth() + "x" + size.getHeight();
    }

    /**
     * Without a listener the frame is closed here so the analyzer keeps receiving frames.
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
     * True for FHD and below without ImageAnalysis; the binding code adds ImageCapture only then.
     */
    public final boolean isVideoOnlyMode() {
        return !recordingResolution.isAboveFhd()
                && imageAnalysis == null;
    }

    /**
     * Without a focus rect the overlay goes to the top-right corner; otherwise it is centred above
     * the focus rect with a gap of at least 6 px and clamped inside the margins.
     */
    public final RectF placeOverlayAboveFocus(int width, int height, float overlayWidth, float overlayHeight,
                                              @Nullable RectF focusRect, float margin, int rotation) {
        if (focusRect == null) {
            return computeOverlayRect(width, height, overlayWidth, overlayHeight,
                    width - margin, computeAdaptiveSize(height, margin, rotation, false), rotation);
        }
        float gap = Math.max(6f, margin * 0.65f);
        int normalizedRotation = normalizeDegrees(rotation);
        boolean swapForPortrait = isSideways(normalizedRotation);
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

    /**
     * Formats as numerator:denominator with rotation and scale type, for binding logs.
     */
    @NonNull
    public final String formatViewPort(ViewPort port) {
        if (port == null) {
            return "null";
        }
        Rational rational = port.getAspectRatio();
        return rational.getNumerator() + ":" + rational.getDenominator() + "@rotation=" + port.getRotation() + "@scale="
                + port.getScaleType();
    }
    public ScheduledFuture<?> partSwitchFuture;
    public volatile boolean rollingSegment;
    public volatile long segmentStartTimeMs;
    public volatile long pendingPartSwitchMs;
    public volatile long recordTimerTargetMs;
    public String segmentFolder;
    public boolean sessionConfirmed;
    public volatile boolean burnInProbeAborted;
    public volatile boolean burnInProbeRunning;
    public TrimmerHelper trimmerHelper;
    public volatile long recordedStatsValue;
    public long probeStartRealtimeMs;
    public String sceneType = "basketball";
    public int sensorOrientation = 0;
    public int previewRotation = 0;
    public int captureRotation = 0;
    public final List<BleScoreboardRenderer.Entry> rawScoreboardEntries = new ArrayList<>();
    public volatile long finalizeDeadlineMs = Long.MAX_VALUE;
    public int lastFinalizeWarnMs = -1;

    public final void notifyAiUnsupported(RecordingCompatibilityListener listener) {
        listener.onHighResolutionAiUnsupported(recordingResolution);
    }

    /**
     * Measures videoPath only, not the running segment part.
     */
    public final long getOutputFileSize() {
        if (TextUtils.isEmpty(videoPath)) {
            return 0L;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return 0L;
        }
        return Math.max(0L, file.length());
    }

    /**
     * True when RecordTimeHelper's recorded time is at or after this part's start and within
     * computeMaxDurationMs of now; checkSegmentRollover then delays the roll.
     */
    public final boolean isRecordTimeFresh() {
        if (segmentStartTimeMs <= 0L) {
            return false;
        }
        long eventTimeMs = RecordTimeHelper.getInstance().getRecordedDuration();
        if (eventTimeMs < segmentStartTimeMs) {
            return false;
        }
        return System.currentTimeMillis() - eventTimeMs < computeMaxDurationMs();
    }

    /**
     * Returns the visual extent around the same centre, swapping width and height for sideways
     * rotations.
     */
    @NonNull
    public final RectF getCenteredRect(@NonNull RectF rectF, int rotationDegrees) {
        final boolean swapSizes = isSideways(normalizeDegrees(rotationDegrees));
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

    /**
     * Unlike drawSubtitle, returns null before the recording has a start time; among active cues
     * the last in list order wins.
     */
    public String getCurrentSubtitle() {
        if (recordStartTimeMs <= 0L) {
            return null;
        }
        String text = null;
        long elapsedMs = getElapsedRecordingMs();
        synchronized (subtitleLock) {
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

    /**
     * Skipped while recording or stopping. Shows the overlay view, unbinds and binds again, or
     * requests a provider when none exists.
     */
    public final void forceRestartPreview(String reason) {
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

    /**
     * Segment parts use their own path; single recordings use videoPath.
     */
    @NonNull
    public final String resolveOutputPath() {
        return TextUtils.isEmpty(currentOutputPath) ? videoPath : currentOutputPath;
    }

    /**
     * Power saving always answers true; otherwise only a high resolution with a cached low-fps
     * result does. bindUseCases reads true as "disable realtime burn-in".
     */
    public final boolean isHighResolutionAllowed(@NonNull RecordingResolution resolution) {
        if (RecordFeatureFlags.isPowerSavingModeEnabled(appContext)) {
            return true;
        }
        if (!resolution.isAboveFhd()) {
            return false;
        }
        return isBurnInLowFpsFlagged(appContext, resolution, lensFacing);
    }

    // The rect is anchored at its top-right corner (rightEdge, topEdge), with sizes swapped for portrait rotations.
    public final RectF computeOverlayRect(int canvasWidth, int canvasHeight, float rectWidth,
                                          float rectHeight, float rightEdge, float topEdge,
                                          int rotation) {
        final boolean swapSizes = isSideways(normalizeDegrees(rotation));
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

    /**
     * Sums the lengths of all existing segment files in the folder.
     */
    public final long getSegmentsTotalSize(@Nullable String folder) {
        if (TextUtils.isEmpty(folder)) {
            return 0L;
        }
        long totalSize = 0L;
        for (File file : SegmentedRecordUtil.listSegments(appContext, folder)) {
            if (file != null && file.exists()) {
                totalSize += Math.max(0L, file.length());
            }
        }
        return totalSize;
    }

    /**
     * True when a resolution above FHD meets an active AI frame listener; buildUseCases then drops
     * ImageAnalysis.
     */
    public final boolean isAnalysisHighResActive(@NonNull RecordingResolution resolution) {
        return resolution.isAboveFhd()
                && previewFrameListener != null && aiAnalysisEnabled;
    }

    public long getRecordedDurationMs() {
        return Math.max(0L, currentRecordedBytes);
    }

    /**
     * Logs the resolutions actually attached after binding; the view port is rebuilt only for the
     * log.
     */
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
                + ", recording=" + formatSize(captureSize)
                + ", preview=" + formatSize(previewSize)
                + ", previewInfo=" + (previewInfo == null ? "null" : formatSize(previewInfo.getResolution()))
                + ", analysis=" + formatSize(analysisSize)
                + ", analysisInfo=" + (analysisInfo == null ? "null" : formatSize(analysisInfo.getResolution()))
                + ", imageCapture=" + formatSize(imageCaptureSize)
                + ", imageCaptureBound=" + isVideoOnlyMode()
                + ", viewport=" + formatViewPort(buildViewPort())
                + ", recordingQuality=" + recordingQuality
                + ", previewQuality=" + FALLBACK_QUALITY
                + ", impl=" + previewView.getImplementationMode()
                + ", forceCompatiblePreviewMode=" + burnInPending
                + ", analysisSuppressedHighRes=" + analysisSuppressedHighRes);
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed either way.
     */
    public final Bitmap loadAssetBitmap(String assetPath) {
        try {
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
        return SegmentedRecordUtil.getTotalDuration(appContext, folder);
    }

    /**
     * Basketball with shot recognition on; this mode disables all burn-in and shot-chart overlays.
     */
    public final boolean isSportSceneActive() {
        return SportSceneUtil.isBasketball(sportScene) && SportSceneUtil.isShotRecognitionEnabled(appContext);
    }

    /**
     * A Uri counts as playable when its metadata reports a positive duration; any failure answers
     * false.
     */
    public final boolean isUriPlayable(@NonNull Uri uri) {
        if (appContext == null) {
            return false;
        }
        boolean playable = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(appContext, uri);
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

    /**
     * Outside state 2 returns only the finished-part duration. While recording, sessionActive adds
     * the time since segmentStartTimeMs, otherwise the time since recordStartTimeMs is used; a
     * start 10 s ago gives 10,000.
     */
    public long getElapsedRecordingMs() {
        if (recordState != 2) {
            return Math.max(0L, accumulatedDurationMs);
        }
        long segmentElapsedMs = segmentStartTimeMs > 0L
                ? Math.max(0L, System.currentTimeMillis() - segmentStartTimeMs) : 0L;
        return sessionActive
                ? Math.max(0L, accumulatedDurationMs + segmentElapsedMs)
                : Math.max(0L, System.currentTimeMillis() - recordStartTimeMs);
    }

    /**
     * Posted from onRecordingStarted; a generation that ended meanwhile gets no callback.
     */
    public final void notifyRecordingStarted(long generation) {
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

    /**
     * Tries the file duration, then the Uri duration, then wall time since the part started.
     */
    public final long resolveSegmentDurationMs(@Nullable String path, @Nullable Uri uri) {
        long durationMs;
        if (!TextUtils.isEmpty(path)) {
            durationMs = VideoDurationUtil.getDurationMillis(path);
        } else {
            durationMs = 0L;
        }
        if (durationMs > 0L) {
            return durationMs;
        }
        if (uri != null && !Uri.EMPTY.equals(uri)) {
            Context context = this.appContext;
            if (context != null) {
                long uriDurationMs = VideoDurationUtil.getVideoDuration(context, uri.toString());
                if (uriDurationMs > 0L) {
                    return uriDurationMs;
                }
            }
        }
        return Math.max(0L, segmentStartTimeMs > 0L ? System.currentTimeMillis() - segmentStartTimeMs : 0L);
    }

    /**
     * Returns a copy so the overlay thread can iterate outside bleLock.
     */
    @NonNull
    public final List<BleScoreboardRenderer.Entry> getVisibleBleEntries() {
        synchronized (bleLock) {
            if (!bleScoreboardVisible || bleScoreboardEntries.isEmpty()) {
                return Collections.emptyList();
            }
            return new ArrayList<>(bleScoreboardEntries);
        }
    }

    /**
     * A path counts as playable when its metadata reports a positive duration; any failure answers
     * false.
     */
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

    /**
     * lastEmittedProgress holds the last logged rotation here; clearOverlayEffects resets it so
     * the next frame logs again.
     */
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

    /**
     * Uses the larger of the stored value and the event's byte count; an exception from the stats
     * is ignored.
     */
    public final long resolveRecordedStatsValue(@NonNull VideoRecordEvent.Finalize finalize) {
        long max = Math.max(0L, recordedStatsValue);
        try {
            max = Math.max(max, finalize.getRecordingStats().getNumBytesRecorded());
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

    /**
     * While sessionActive the running part's own start is reported instead of the recording start.
     */
    public long getRecordStartTimeMs() {
        return sessionActive && segmentStartTimeMs > 0L ? segmentStartTimeMs : recordStartTimeMs;
    }

    /**
     * Runs on the main thread; outside recording it only clears the pending flag, otherwise it
     * stops like a user stop and tells the listener the free bytes.
     */
    public final void onStorageSafetyLimit(long value) {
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

    /**
     * Posts logCameraBinding to the view's queue so the attached resolutions are read after
     * binding settles.
     */
    public final void schedulePreviewRefresh(@NonNull String reason) {
        View view = previewView;
        if (view == null) {
            return;
        }
        view.post(() -> logCameraBinding(reason));
    }

    /**
     * Looks for an exact 30-30 AE range on the first camera matching the selector; returns null
     * when none exists or reading fails.
     */
    @Nullable
    public final Range<Integer> resolveFixed30FpsRange(@NonNull ProcessCameraProvider provider,
            @NonNull CameraSelector selector, @NonNull RecordingResolution resolution) {
        try {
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

    /**
     * Cancels any pending part switch and resets its deadline; only a real cancellation is logged.
     */
    public final synchronized void cancelPartSwitch(@NonNull String reason) {
        Future<?> future = partSwitchFuture;
        boolean cancelled = false;
        if (future != null) {
            cancelled = future.cancel(false);
            partSwitchFuture = null;
        }
        finalizeDeadlineMs = Long.MAX_VALUE;
        pendingPartSwitchMs = 0L;
        if (cancelled) {
            logRecordInfo("cancelled reason=" + reason + " folder=" + folderName + " part=" + partIndex);
        }
    }

    /**
     * Returns a copy taken under segmentLock.
     */
    @NonNull
    public ArrayList<RecordVideoInfo> getRecordInfos() {
        synchronized (segmentLock) {
            return new ArrayList<>(recordInfos);
        }
    }

    /**
     * Each line goes to logcat and to the model manager's log with a fixed "stage=record_part"
     * prefix.
     */
    public final void logRecordInfo(@NonNull String message) {
        String line = "stage=record_part action=" + message;
        Log.i("CameraXManager", line);
        SecureBasketballModelManager.logInfo(line);
    }

    /**
     * Chooses a 1920x1080 or 1080x1920 space and fits it centred; a 1440x1080 canvas gives scale
     * 0.75, offsetX 0 and offsetY 135.
     */
    @NonNull
    public final OverlayRenderSpace computeOverlayRenderSpace(int canvasWidth, int canvasHeight) {
        final boolean isLandscape = canvasWidth >= canvasHeight;
        final int renderWidth = isLandscape ? 1920 : 1080;
        final int renderHeight = isLandscape ? 1080 : 1920;
        final float scale = Math.min(
                canvasWidth / (float) renderWidth,
                canvasHeight / (float) renderHeight
        );
        final float safeScale = scale <= 0f ? 1f : scale;
        final float offsetX = (canvasWidth - renderWidth * safeScale) * 0.5f;
        final float offsetY = (canvasHeight - renderHeight * safeScale) * 0.5f;
        return new OverlayRenderSpace(renderWidth, renderHeight, safeScale, offsetX, offsetY);
    }

    /**
     * The listener runs on the main executor, so binding happens on the main thread.
     */
    public final void requestCameraProvider() {
        ensureExecutors();
        final ListenableFuture<ProcessCameraProvider> future =
                ProcessCameraProvider.getInstance(appContext);
        future.addListener(() -> onCameraProviderReady(future), ContextCompat.getMainExecutor(appContext));
    }

    /**
     * Removes the tick Runnable and queued time messages; the reason is only logged.
     */
    public final void cancelRecordTimer(@NonNull String reason) {
        recordTimerTargetMs = 0L;
        mainHandler.removeCallbacks(timeTickRunnable);
        mainHandler.removeMessages(3);
        Log.i("CameraXManager", "record timer cancelled: " + reason);
    }

    /**
     * Returns null when the output results cannot be read.
     */
    @Nullable
    public final Uri extractOutputUri(@NonNull VideoRecordEvent.Finalize finalize) {
        try {
            return finalize.getOutputResults().getOutputUri();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same format as logRecordInfo, at warning level.
     */
    public final void logRecordWarning(@NonNull String message) {
        String line = "stage=record_part action=" + message;
        Log.w("CameraXManager", line);
        SecureBasketballModelManager.logWarn(line);
    }

    /**
     * SD, HD and anything else map to 854x480, 1280x720 and 1920x1080, swapped for a portrait
     * preview, e.g. FHD in portrait is 1080x1920.
     */
    @NonNull
    public final Size getTargetSize(@NonNull Quality quality) {
        boolean portrait = isPortraitPreview();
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

    /**
     * Starts timing the probe only while burn-in is enabled, not done or aborted, and for the
     * matching generation.
     */
    public final void startBurnInFpsProbe(long generation) {
        synchronized (probeLock) {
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

    /**
     * Generation 0 cancels unconditionally; a positive generation the guard no longer tracks is
     * left alone.
     */
    public final synchronized void cancelFinalizeWatchdog(long generation, @NonNull String reason) {
        if (generation > 0L && !finalizeGuard.isTracking(generation)) {
            return;
        }
        Future<?> future = finalizeWatchdogFuture;
        if (future != null) {
            future.cancel(false);
            finalizeWatchdogFuture = null;
        }
        finalizeGuard.clear(generation);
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

    /**
     * Uses the display's rotation when it is a valid Surface constant, otherwise derives it from
     * the sensor orientation.
     */
    public final int getDisplayRotation() {
        View view = this.previewView;
        if (view != null && view.getDisplay() != null) {
            int rotation = this.previewView.getDisplay().getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                return rotation;
            }
        }
        return rotationToIndex(sensorOrientation);
    }

    public final void startTrimming() {
        ArrayList<RecordVideoInfo> segments = collectSegmentInfos();
        // More than one segment gets a fresh timeline trimmer over all parts, one gets a trimmer
        // over that part from its start. None falls back to the existing trimmer.
        if (segments.size() > 1) {
            Log.i("CameraXManager", "start segmented timeline trimmer. folder=" + folderName
                    + ", parts=" + segments.size());
            new TrimmerHelper(appContext, segments, recordListener, true, true).startTrimmer();
            return;
        }
        (segments.isEmpty() ? trimmer : new TrimmerHelper(appContext, segments.get(0).getPath(),
                segments.get(0).getTimestamp(), recordListener)).startTrimmer();
    }

    /**
     * Generation 0 cancels unconditionally; a positive one that is neither pending nor started is
     * ignored.
     */
    public final synchronized void cancelStartWatchdog(long generation, @NonNull String reason) {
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
    public boolean rebindScheduled;
    public boolean trimmerStarted;
    public volatile boolean storageSafetyStopped;
    public long lastPerfLogElapsed;
    public volatile boolean segmentCheckDisabled;
    public long sessionStartTimeMs;
    public volatile long pendingStartTimeMs;
    public volatile long partTimerGeneration;
    public volatile boolean highResBurnInSuppressed;
    public boolean pollingSize;
    public volatile boolean highResBurnInProbeActive;
    public volatile boolean highResBurnInProbeFinished;
    public volatile long segmentBytes;
    public volatile long burnInProbeGeneration;
    public volatile boolean recordSizeChecking;
    public long burnInProbeStartElapsed;
    public volatile long lastStorageCheckElapsed;
    public boolean outputReady;
    public long recordStartTime = 0L;
    public int viewPortRotation = 0;
    public int targetRotation = 0;
    public final List<BleScoreboardRenderer.Entry> rosterEntries = new ArrayList<>();
    public int appliedRotation = 0;
    public final AtomicBoolean storageStopRequested = new AtomicBoolean(false);
    public final AtomicLong generationCounter = new AtomicLong(0L);
    @NonNull
    public volatile String previewImpl = "unknown";
    public Context context;

    /**
     * Width allowed for an item of the given aspect: for a 1080x1920 canvas, 21.6 px padding and a
     * 600x200 bitmap the result is min(1036.8, 5630.4) = 1036.8.
     */
    public final float computeOverlayScale(int width, int height, int frameWidth, int frameHeight, float sidePadding, int rotationDegree) {
        float availableWidth = Math.max(1f, width - 2f * sidePadding);
        float availableHeight = Math.max(1f, height - 2f * sidePadding);
        float aspect = frameHeight > 0
                ? (float) frameWidth / frameHeight
                : 1f;
        if (isSideways(normalizeDegrees(rotationDegree))) {
            return Math.max(1f, Math.min(availableHeight, availableWidth * aspect));
        }
        return Math.max(1f, Math.min(availableWidth, availableHeight * aspect));
    }

    public long normalizeTimestamp(long timestampNs) {
        return timestampNs;
    }

    /**
     * Uses the larger offset and count from RecordTimeHelper, with at least 20 s; offsets of 5 and
     * counts of 10 give 17,000, raised to 20,000.
     */
    public final long computeMaxDurationMs() {
        long maxDurationMs = 20000L;
        try {
            RecordTimeHelper helper = RecordTimeHelper.getInstance();
            int headTime = Math.max(helper.getTimeOffsetSeconds(), helper.getTeamTimeOffset());
            int endTime = Math.max(helper.getSavedCount(), helper.getSavedAmount());
            maxDurationMs = Math.max(20000L, (Math.max(0, headTime) + Math.max(0, endTime)) * 1000L + 2000L);
        } catch (Throwable ignored) {
        }
        return maxDurationMs;
    }

    /**
     * Starts only when the bound resolution matches the required one; otherwise posts a rebind and
     * returns false so the caller tries again. Resets per-recording flags, prepares the session,
     * applies the capture rotation and picks segmented or single output.
     */
    public synchronized boolean startRecord() {
        RecordingResolution requiredResolution = RecordingResolution.resolve(context, lensFacing);
        if (recordingResolution != requiredResolution) {
            Log.w("CameraXManager", "startRecord waits for recording resolution rebind. "
                    + "current=" + recordingResolution
                    + ", effective=" + requiredResolution
                    + ", multiCameraForced=" + RecordingResolution.isWifiDirectConnected()
                    + ", frontCameraForced=" + RecordingResolution.isFrontCamera(lensFacing));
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
        storageStopRequested.set(false);
        storageSafetyStopped = false;
        lastStorageCheckElapsed = 0L;
        // A stop or interruption of the last recording no longer applies to this one.
        stopRequested = false;
        resultDelivered = false;
        pendingStartTimeMs = 0L;
        prepareSession();
        updateSportScene();
        // Segmenting needs the switch on and a folder name, which prepareSession always provides.
        segmented = segmentedEnabled && !TextUtils.isEmpty(folderName);
        finalizing = false;
        firstFrameSent = false;
        highResRestartStarted = false;
        highResBurnInRestartPending = false;
        sessionActive = false;
        pendingRebind = false;
        segmentBytes = segmented ? completedPartBytes : 0L;
        recordSizeChecking = false;
        outputReady = false;
        outputUri = null;
        lastOutputPath = null;
        refreshOverlayState();
        // The capture rotation is frozen at start, so turning the device mid-take does not change
        // it.
        appliedRotation = captureTargetRotation;
        videoCapture.setTargetRotation(appliedRotation);
        ImageCapture imageCapture = this.imageCapture;
        if (imageCapture != null) {
            imageCapture.setTargetRotation(appliedRotation);
        }
        if (segmented) {
            return startRecordInternal(prepareOutput(true, true), true);
        } else {
            return startRecordInternal(prepareOutput(true, false), true);
        }
    }

    /**
     * Toggles front and back, shows the overlay view and rebinds.
     */
    public void switchCamera() {
        lensFacing = lensFacing == CameraSelector.LENS_FACING_BACK ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
        camera = null;
        overlayView.setVisibility(View.VISIBLE);
        rebindCamera();
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Runs once per generation after confirmation. Pins the session start, for the first part only
     * when segmented, records crash-guard info, enters state 2, starts the size poll and clock,
     * and tells the listener once.
     */
    public final void onRecordingStarted(long generation, @NonNull String source) {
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
            recordStartTimeMs = recordStartTime;
            clearSubtitleCues();
        }
        RecordTimeHelper.getInstance().setPendingTime(recordStartTime);
        if (segmented) {
            saveSegmentProgress(partIndex);
        }
        String outputPath = resolveOutputPath();
        RecordingCrashGuard.markRecordingStarted(
                context,
                folderName,
                outputPath,
                sportScene,
                recordingResolution.name());
        recordState = 2;
        recordingActive = true;
        partRetryCount = 0;
        orientationSnapshot = false;
        recordSizeChecking = false;
        lastPerfLogElapsed = 0L;
        lastPerfBytes = 0L;
        lastAudioState = Integer.MIN_VALUE;
        mainHandler.removeCallbacks(sizePollRunnable);
        // Removing first avoids two loops when a previous one was still queued.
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
        schedulePreviewRefresh("record-start-" + generation);
        schedulePartTimer(generation);
        if (!firstFrameSent) {
            firstFrameSent = true;
            mainHandler.post(() -> notifyRecordingStarted(generation));
        }
    }

    /**
     * Adds 600 s to a finalize budget of 30 to 90 s; with the 20 s minimum from
     * computeMaxDurationMs it yields 630,000 ms.
     */
    public final long computeStopTimeoutMs() {
        long recordMs = computeMaxDurationMs();
        long finalizeBaselineMs = 30000L;
        long finalizeBudgetMs = Math.max(finalizeBaselineMs, Math.min(recordMs, 90000L));
        return finalizeBudgetMs + 600000L;
    }

    /**
     * Runs once per recording; the flag stops repeated fallback rebinds.
     */
    public final void retryStartRecord() {
        if (!highResRestartStarted) {
            highResRestartStarted = true;
            fallbackRebindWithoutBurnIn();
            startRecordInternal(prepareOutput(false, segmented), false);
        }
    }

    public final float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Upright text uses the base size or 56 to 96 px for large text; sideways text grows, e.g.
     * large at size 1000 gives 150 px.
     */
    public final float computeOverlayTextSize(int size, float baseSize, int rotationDegree, boolean large) {
        if (!isSideways(normalizeDegrees(rotationDegree))) {
            return large ? clamp(size * 0.08F, 56.0F, 96.0F) : baseSize;
        }
        if (large) {
            return clamp(size * 0.15F, 112.0F, 176.0F);
        }
        return clamp(size * 0.11F, Math.max(36.0F, baseSize * 3.0F), 132.0F);
    }

    /**
     * Measures overlay frames per second and, below 26 fps, suppresses burn-in, caches the result
     * for this device and posts a restart without OverlayEffect. 60 frames in 2,500 ms give 24 fps
     * and disable it.
     */
    public final void evaluateBurnInProbe(long generation) {
        long elapsedMs;
        int frames;
        float fps;
        boolean disabled;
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
        // The cache and cleared prefs let the next recording skip the probe and report no burn-in.
        if (disabled) {
            markBurnInLowFpsShown(context, this.recordingResolution, lensFacing);
            SharePreferenceUtils.saveBoolean(context, "sp_watermark_in_recording", false);
            SharePreferenceUtils.saveBoolean(context, "sp_srt_in_recording", false);
            postHudUpdate(generation, this.recordingResolution, fps);
            RecordingCompatibilityListener listener = this.compatibilityListener;
            if (listener != null) {
                RecordingResolution resolution = this.recordingResolution;
                float measuredFps = fps;
                mainHandler.post(() -> notifyBurnInDisabled(listener, resolution, measuredFps));
            }
        }
    }

    /**
     * Matches the view's orientation as 9:16 or 16:9 with FILL_CENTER; null before layout, and
     * callers then bind without a view port.
     */
    public final ViewPort buildViewPort() {
        View previewView = this.previewView;
        if (previewView != null && previewView.getWidth() > 0 && this.previewView.getHeight() > 0) {
            Rational rational = isPortraitPreview() ? new Rational(9, 16) : new Rational(16, 9);
            return new ViewPort.Builder(rational, viewPortRotation).setScaleType(ViewPort.FILL_CENTER).setLayoutDirection(LayoutDirection.LTR).build();
        }
        return null;
    }

    /**
     * Starts a Recording for prepared output under a new generation. Returns false when a
     * Recording exists or start throws; a failure cleans up, then either falls back once without
     * burn-in or reports error 3.
     */
    public final synchronized boolean startRecordInternal(@NonNull Object output, boolean allowHighResAndRetry) {
        if (activeRecording != null) {
            Log.w("CameraXManager", "startRecordInternal ignored while recording is still active");
            return false;
        }

        // Burn-in is used only when an effect is bound and something is drawn, and never while
        // shot recognition is active.
        boolean useBurnIn = !isSportSceneActive()
                && overlayEffect != null
                && (burnInOverlayVisible || isTrimming || hasScoreboardOverlay() || hasSrtEntries() || isBurnInEnabled());
        resolveBurnInState(useBurnIn);
        boolean useHighResCapture = useBurnIn && !highResBurnInSuppressed && hasScoreboardOverlay();
        saveLastBurnInFlags(false, false);

        // Each start gets a new, increasing generation, so events from older Recordings are
        // recognised as stale.
        long generation = generationCounter.incrementAndGet();
        activeGeneration = generation;
        startGuard.begin(generation);
        resetBurnInProbe(generation);
        activeGenerationStart = 0L;
        finalizing = false;
        startConfirmed = false;
        partBytes = 0L;
        // Part timing starts here, before the recorder confirms, for byte estimates and
        // performance logs.
        partStartElapsed = SystemClock.elapsedRealtime();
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

            // Audio is added only when the permission is granted; otherwise the video is recorded
            // silently.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                pending = pending.withAudioEnabled();
            }

            activeRecording = pending
                    .start(getEventExecutor(),
                            new VideoRecordEventListener(
                                    this,
                                    generation,
                                    allowHighResAndRetry,
                                    useBurnIn,
                                    useHighResCapture));
            // The fps probe runs only when burn-in is on and retries are allowed.
            updateRecordingFlags(generation, allowHighResAndRetry && useBurnIn);
            return true;
        } catch (Exception e) {
            cancelStartWatchdog(generation, "start_failed");
            startGuard.end(generation);
            discardPendingOutput("start_failed");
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
            // A high-resolution burn-in start gets one fallback rebind without the effect; the
            // caller is not told of this failure.
            if (allowHighResAndRetry && useBurnIn && recordingResolution.isAboveFhd() && !highResRestartStarted) {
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

    /**
     * When max is below min the midpoint is returned, e.g. min 50 and max 30 give 40.
     */
    public final float clampWithFallback(float value, float min, float max) {
        if (max < min) {
            return (min + max) / 2f;
        }
        return clamp(value, min, max);
    }

    public final int getDefaultFrameRate(int qualityIndex) {
        return 0;
    }

    /**
     * Logs only when the audio state changes; errors go to the error log with their cause.
     */
    public final void onAudioStatsChanged(long generation, @NonNull AudioStats stats) {
        int audioState = stats.getAudioState();
        if (audioState == lastAudioState) return;
        lastAudioState = audioState;
        Throwable error = stats.getErrorCause();
        String message = "audio_state_changed generation=" + generation
                + " state=" + audioState
                + " hasAudio=" + stats.hasAudio()
                + " hasError=" + stats.hasError()
                + " cause=" + (error == null ? "none" : error.getClass().getSimpleName() + ":" + error.getMessage())
                + " folder=" + folderName
                + " part=" + partIndex;
        if (stats.hasError()) {
            Log.e("CameraXManager", message, error);
        } else {
            Log.i("CameraXManager", message);
        }
        logRecordInfo(message);
    }

    /**
     * Tries the MediaStore SIZE column, then the DATA path's file length, then a file descriptor's
     * stat size; every failure falls through to 0.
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

    /**
     * Restarts the one-second clock and, for segmented sessions, schedules the first roll check
     * 590 s later.
     */
    public final void schedulePartTimer(long generation) {
        this.partTimerGeneration = generation;
        mainHandler.removeCallbacks(timeTickRunnable);
        mainHandler.removeMessages(3);
        mainHandler.postDelayed(timeTickRunnable, 1000L);
        if (segmented && !segmentCheckDisabled) {
            scheduleSegmentCheck(generation, 590000L, "part_started");
        }
    }

    /**
     * Clears every scoreboard list and resets the badge index under bleLock.
     */
    public void clearScoreboardEntries() {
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

    /**
     * Logs at most every 5 s; 5,000,000 new bytes over 5,000 ms give 8.00 Mbps.
     */
    public final void logPerformanceStatus(long generation, long partBytes) {
        long nowMs = SystemClock.elapsedRealtime();
        long elapsedMs = partStartElapsed > 0 ? Math.max(0, nowMs - partStartElapsed) : 0;
        long lastLogMs = lastPerfLogElapsed;
        if (lastLogMs > 0 && nowMs - lastLogMs < 5000) return;
        long windowMs = lastLogMs > 0
                ? Math.max(1, nowMs - lastLogMs)
                : Math.max(1, elapsedMs);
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

    /**
     * Reads the resolution from the path, falling back to the Uri; missing or negative values
     * become 0.
     */
    @NonNull
    public final Pair<Integer, Integer> resolveVideoSize(@Nullable String path, @Nullable Uri uri) {
        Pair<Integer, Integer> size = !TextUtils.isEmpty(path)
                ? VideoDurationUtil.getResolution(this.context, path)
                : null;
        // 本地路径取不到有效尺寸时改用 Uri
        if ((size == null || size.first == null || size.second == null
                || size.first.intValue() <= 0 || size.second.intValue() <= 0)
                && uri != null && !Uri.EMPTY.equals(uri)) {
            Context context = this.context;
            if (context != null) {
                size = VideoDurationUtil.getResolution(context, uri.toString());
            }
        }
        if (size == null) {
            return new Pair<>(0, 0);
        }
        return new Pair<>(size.first == null ? 0 : Math.max(0, size.first.intValue()),
                size.second == null ? 0 : Math.max(0, size.second.intValue()));
    }

    /**
     * Runs once per recording; while stopping or before a Finalize it only marks the trim pending
     * for the Finalize handler.
     */
    public void startTrimmer() {
        if (trimmer == null) return;
        if (trimmerStarted) {
            Log.w("CameraXManager", "Ignore duplicate startTrimmer request");
            return;
        }
        trimmerStarted = true;
        RecordTimeHelper.getInstance().setPendingTime(recordStartTime);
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

    /**
     * 2% of the size within 6 to 28 px, e.g. 21.6 px for 1080.
     */
    public final float computeOverlayMargin(float size) {
        return clamp(size * 0.02F, 6.0F, 28.0F);
    }

    /**
     * Checks free space at most every 3 s while recording; compareAndSet allows one stop request
     * per recording, reset in startRecord.
     */
    public final void checkStorageSafety() {
        if (released || recordState != 2 || storageStopRequested.get()) return;
        long nowMs = SystemClock.elapsedRealtime();
        if (lastStorageCheckElapsed > 0L && nowMs - lastStorageCheckElapsed < 3000L) return;
        lastStorageCheckElapsed = nowMs;
        String outputPath = resolveOutputPath();
        if (TextUtils.isEmpty(outputPath)) return;
        long availableBytes = RecordingStoragePolicy.getUsableSpace(new File(outputPath));
        if (RecordingStoragePolicy.isLowSpace(availableBytes) && storageStopRequested.compareAndSet(false, true)) {
            logRecordWarning("storage_safety_stop_requested availableBytes=" + availableBytes
                    + " thresholdBytes=1073741824 path=" + outputPath);
            mainHandler.post(() -> onStorageSafetyLimit(availableBytes));
        }
    }

    /**
     * Prefers the file length and uses the Uri size when the file is empty or missing.
     */
    public final long resolveFileLength(@Nullable String path, @Nullable Uri uri) {
        long legacyBytes = 0;
        if (!TextUtils.isEmpty(path)) {
            legacyBytes = new File(path).length();
        }
        return Math.max(0, legacyBytes <= 0 ? resolveFileSize(uri) : legacyBytes);
    }
    public String recordTag;
    public volatile boolean startPending;
    public volatile boolean restartPending;
    public volatile boolean recoveryPending;
    public volatile boolean releasePending;
    public int retryCount;
    public boolean probeActive;
    public boolean timerStarted;
    public int captureMode = 0;
    public final Object recordingLock = new Object();
    public final Object sessionLock = new Object();

    /**
     * Marks the stop, making it final for segmented sessions. Between parts (no Recording,
     * isTorchOn set) it finishes through onFolderReady; while already stopping it only upgrades
     * the intent.
     */
    public synchronized void requestUserStop() {
        stopRequested = true;
        if (segmented) {
            finalStop = true;
            finalizeInProgress = false;
            finalizeGuard.updateStopIntent(RecordingFinalizeGuard.StopIntent.FINAL);
        }
        Log.i(TAG, "user stop requested: generation=" + activeGeneration + ", state=" + recordState + ", rolling=" + rolling);
        Recording recording = activeRecording;
        if (recording == null && isTorchOn) {
            isTorchOn = false;
            String folder = folderName;
            mainHandler.post(() -> onFolderReady(folder));
            return;
        }
        if (recordState == 3) {
            if (segmented) {
                finalStop = true;
                finalizeInProgress = false;
                finalizeGuard.updateStopIntent(RecordingFinalizeGuard.StopIntent.FINAL);
            }
            return;
        }
        if (recording == null) {
            return;
        }
        recordState = 3;
        // finalStop is true only for segmented sessions, where the Finalize then ends the session
        // instead of rolling.
        finalStop = segmented;
        rolling = false;
        cancelRecordTimer("user_stop");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("user_stop");
        long current = elapsedBase;
        TaskExecutor.execute(() -> notifyRecordTimeTick(current));
        requestStop(recording, activeGeneration, RecordingFinalizeGuard.StopIntent.FINAL, "user_stop");
        if (!segmented) {
            saveSubtitleFile("stopRecord");
        }
    }

    /**
     * Takes the action under the monitor and posts it outside, so it runs once even with
     * concurrent callers.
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
     * Upright uses the given minimum or 28 to 64 px when large; sideways grows, e.g. large with
     * width 1000 gives 80 px.
     */
    public final float computeAdaptiveSize(int width, float min, int orientation, boolean large) {
        if (!isSideways(normalizeDegrees(orientation))) {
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
     * Backup for the scheduled roll check, run on Status events and size polls. Nothing happens
     * until 590 s since lastProgressMs or a 2 GiB part; then it rolls on the hard limit, the stop
     * timeout or a passed deadline.
     */
    public final void checkStatusWatchdog(long generation) {
        if (!isCurrentGeneration(generation) || !segmented || finalStop || rolling) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long progressMs = lastProgressMs;
        if (progressMs <= 0L) {
            return;
        }
        long diffMs = Math.max(0L, now - progressMs);
        boolean hardLimit = partBytes >= 2147483648L;
        if (!hardLimit && diffMs < 590000L) {
            return;
        }
        boolean deadlineReached = hardLimit || diffMs >= computeStopTimeoutMs();
        if (!deadlineReached && now < deadlineMs) {
            return;
        }
        checkSegmentRollover(generation, deadlineReached ? "hard_watchdog" : "status_watchdog");
    }

    /**
     * Polls every 250 ms, up to 32 attempts, for an open camera and streaming preview, then starts
     * through startRecord; failures rebind idle and report error 3.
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
        CameraState cameraState = currentCamera == null ? null : currentCamera.getCameraInfo().getCameraState().getValue();
        CameraState.Type cameraType = cameraState == null ? null : cameraState.getType();
        PreviewView view = previewView;
        PreviewView.StreamState previewState = view == null ? PreviewView.StreamState.STREAMING : view.getPreviewStreamState().getValue();
        if (cameraType != CameraState.Type.OPEN || previewState != PreviewView.StreamState.STREAMING) {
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
     * Always uses FILL_CENTER; PERFORMANCE until a bind failure switches to COMPATIBLE. Registers
     * the layout listener once and seeds the preview size.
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
            if (!analysisEnabled) {
                previewView.addOnLayoutChangeListener(previewLayoutChangeListener);
                analysisEnabled = true;
            }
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

    /**
     * Before Android 10 the file is inserted into MediaStore; later only plain file paths are
     * scanned. The cover is saved on the calling thread.
     */
    public final void publishVideoFile(String path, Uri uri) {
        updateSportScene();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VideoGalleryUtil.insertIntoMediaStore(appContext, new File(path));
        } else if (AbCameraMediaRepository.isFilePath(path)) {
            AbCameraMediaRepository.scanFile(appContext, new File(path), "video/mp4");
        }
        saveVideoCover(path, uri);
    }

    public final void scheduleDefaultCheck() {
        scheduleCheck(80L);
    }

    /**
     * The action runs after the stop; postPendingRunnable posts it when the session ends.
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
     * tryStart lets only the first confirmation per generation pass, from Start or Status.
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
        mainHandler.postDelayed(this::rebindIfPending, delay);
    }

    /**
     * Stops for an interruption: segmented sessions keep their parts and the Finalize ends the
     * session. While already stopping it only changes the intent; without a Recording the pending
     * action runs now.
     */
    public synchronized void interruptRecording() {
        stopRequested = true;
        Recording recording = activeRecording;
        if (recordState == 3) {
            if (segmented) {
                finalizeInProgress = true;
                finalStop = false;
                finalizeGuard.updateStopIntent(RecordingFinalizeGuard.StopIntent.INTERRUPTION);
            }
            return;
        }
        if (recording == null) {
            postPendingRunnable();
            return;
        }
        saveNextSegmentPart();
        recordState = 3;
        finalizeInProgress = segmented;
        finalStop = false;
        rolling = false;
        cancelRecordTimer("interrupted_stop");
        mainHandler.removeCallbacks(sizePollRunnable);
        cancelRecordTimer("interrupted_stop");
        long current = elapsedBase;
        TaskExecutor.execute(() -> notifyRecordTimeSync(current));
        requestStop(recording, activeGeneration, RecordingFinalizeGuard.StopIntent.INTERRUPTION, "interrupted_stop");
    }

    /**
     * Copies a plane row by row, taking every pixelStride-th byte; a short last row is read only
     * as far as it goes. Returns the next output index.
     */
    public final int copyPlaneRows(@NonNull ByteBuffer plane, int width, int height, int rowStride, int pixelStride, @NonNull byte[] out, int outputIndex, int outputStep) {
        ByteBuffer source = plane.duplicate();
        byte[] rowData = new byte[rowStride];
        int columns = width / outputStep;
        for (int row = 0; row < height; row++) {
            int remaining = Math.min(rowStride, source.remaining());
            if (remaining <= 0) {
                break;
            }
            source.get(rowData, 0, remaining);
            int limit = Math.min(columns, (remaining - 1) / Math.max(1, pixelStride) + 1);
            for (int column = 0; column < limit; column++) {
                out[outputIndex] = rowData[column * pixelStride];
                outputIndex += outputStep;
            }
        }
        return outputIndex;
    }

    /**
     * Returns 1 without an anchor, 0 without room, otherwise the factor that fits the item above
     * the anchor, at most 1.
     */
    public final float computeOverlayScale(int width, int height, float halfZoom, float fullZoom, RectF overlayBounds, float topInset, int orientation) {
        if (overlayBounds == null) {
            return 1F;
        }
        float padding = Math.max(6F, topInset * 0.65F);
        boolean portrait = isSideways(normalizeDegrees(orientation));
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
     * Retries the bind once with COMPATIBLE preview; a second failure returns false so
     * bindUseCases reports the error.
     */
    public final boolean retryWithCompatibleMode(@NonNull ProcessCameraProvider provider, @NonNull Exception exception) {
        if (burnInPending) {
            return false;
        }
        burnInPending = true;
        Log.w(TAG, "Use case binding failed with PERFORMANCE preview. Retry with COMPATIBLE preview mode.", exception);
        applyPreviewMode();
        bindUseCases(provider);
        return true;
    }

    /**
     * Runs on the control executor; a throwing stop goes straight to finalize-timeout handling
     * instead of waiting for the watchdog.
     */
    public final void stopRecordingSafely(@NonNull Recording recording, long generation, @NonNull String source) {
        long startedAt = System.currentTimeMillis();
        try {
            recording.stop();
        } catch (Throwable throwable) {
            Log.e(TAG, "Stop record failed", throwable);
            RecordingCrashGuard.reportRecordingFailure(appContext, "recording_stop_exception_" + source, throwable);
            onFinalizeTimeout(generation);
        } finally {
            Log.i(TAG, "recording.stop returned in " + (System.currentTimeMillis() - startedAt) + "ms; waiting for Finalize. reason=" + source + ", generation=" + generation);
        }
    }

    /**
     * The MediaStore row is created by the recorder with these content values.
     */
    @NonNull
    public final MediaStoreOutputOptions buildMediaStoreOptions(@NonNull String outputName) {
        ContentValues values = AbCameraMediaRepository.buildMp4Values(folderName, outputName, 0L);
        Log.i(TAG, "record output prepared for CameraX MediaStore ownership, folder=" + folderName + ", part=" + partIndex + ", name=" + outputName);
        return new MediaStoreOutputOptions.Builder(appContext.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .setContentValues(values).build();
    }

    public final float computeZoomFactor(int width, float min, int orientation) {
        return isSideways(normalizeDegrees(orientation))
                ? clamp(width * 0.11F, Math.max(36F, min * 3F), 132F)
                : min;
    }

    public final void failRecording() {
        postRebindRetry(3);
    }

    /**
     * Rolls the part on demand, with the same checks as a timed roll; rejections are logged.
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
        long durationMs = lastProgressMs > 0L
                ? Math.max(0L, SystemClock.elapsedRealtime() - lastProgressMs)
                : lastCaptureMs > 0L ? Math.max(0L, System.currentTimeMillis() - lastCaptureMs) : 0L;
        return requestRollStop(recording, generation, "sub_camera_clip", durationMs);
    }

    /**
     * Takes the preview rotation from the display and the capture rotation from the sensor
     * orientation, then applies both.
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
     * Target 2 is the VIDEO_CAPTURE effect target, so overlays go into the recording only and the
     * preview is not affected. The overlay thread is recreated when release removed it.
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
                error -> onOverlayEffectError(error));
        overlayEffect.setOnDrawListener(this::onEffectFrame);
        return overlayEffect;
    }

    public final float computeStrokeWidth(float min, float max) {
        return isSideways(normalizeDegrees(orientation))
                ? Math.max(max * 1.4F, min * 0.03F)
                : Math.max(max * 1.6F, min * 0.034F);
    }

    public final void failRecordingStart() {
        postRebindRetry(3);
    }

    /**
     * Maps any angle into 0 to 359, e.g. -90 becomes 270 and 450 becomes 90.
     */
    public final int normalizeDegrees(int rotation) {
        int value = rotation % 360;
        return value < 0 ? value + 360 : value;
    }

    /**
     * Rolls the part after ten minutes or at 2 GiB. A part 400,000 ms old is checked again in
     * 200,000 ms; fresh marker activity delays the roll in 10 s steps up to the stop timeout.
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
            scheduleSegmentCheck(generation, Math.max(500L, 600000L - durationMs), "wait_for_10_minutes");
            return;
        }
        // 未超出大小上限且未到停止超时时，若处于标记保护中则稍后再检测
        if (!overSize && durationMs < computeStopTimeoutMs() && isRecordTimeFresh()) {
            scheduleSegmentCheck(generation, 10 * 1000L, "marker_protection");
            return;
        }
        requestRollStop(recording, generation, reason, durationMs);
    }

    public void takePhotoDefault() {
        takePhoto(null);
    }

    public final void applyDefaultResolution() {
        buildUseCases(RecordingResolution.resolve(appContext, lensFacing));
    }

    public final float computeMinSpacing(float base, float factor) {
        return isSideways(normalizeDegrees(orientation))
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
     * Notifies only once per resolution and only when a listener is set.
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
     * The angle is in degrees; the source bitmap is recycled when a new one is produced.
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
     * Captures on the analysis executor and delivers on the main thread; without a callback the
     * photo goes to the record listener, and errors without a callback are only logged.
     */
    public void takePhoto(@Nullable PhotoCaptureCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (imageCapture == null) {
            if (callback != null) {
                main.post(() -> notifyPhotoCaptureNotReady(callback));
            }
            return;
        }
        refreshOverlayState();
        try {
            imageCapture.setTargetRotation(captureMode);
        } catch (Exception ignored) {
        }
        imageCapture.takePicture(analysisExecutor, new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                Bitmap bitmap = convertProxyToBitmap(CameraXManager.this, image);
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

    /** Rebinds the idle camera on the main thread and reports the error code to the listener. */
    public final void postRebindRetry(int errorCode) {
        mainHandler.post(() -> {
            rebindIfIdle();
            reportRecordError(errorCode);
        });
    }

    /**
     * Logs the reason and runs the action on the main thread.
     */
    public final void runDeferred(@NonNull String reason, @NonNull Runnable action) {
        logRecordInfo("deferred action=" + reason + " folder=" + folderName + " part=" + partIndex);
        mainHandler.post(action);
    }

    public final void clearRecordingPrefs() {
        SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", false);
        SharePreferenceUtils.saveBoolean(appContext, "sp_srt_in_recording", false);
    }

    public final void stopRecordingTimers() {
        cancelRecordTimer("timers_stopped");
        mainHandler.removeCallbacks(sizePollRunnable);
    }

    /**
     * Clears the field before stopping so no other caller stops the same Recording twice.
     */
    public final void stopActiveRecording() {
        Recording recording = activeRecording;
        activeRecording = null;
        if (recording != null) {
            try {
                recording.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop active recording failed", e);
            }
        }
    }

    public final void clearUseCases() {
        ProcessCameraProvider provider = cameraProvider;
        if (provider != null) {
            try {
                provider.unbindAll();
            } catch (Exception e) {
                Log.w(TAG, "unbind use cases failed", e);
            }
        }
        camera = null;
    }

    public final boolean isVideoReadable() {
        return isPathPlayable(resolveOutputPath());
    }

    /**
     * True only after binding produced a camera and preview.
     */
    public final boolean isPreviewBound() {
        return camera != null && preview != null;
    }

    /** A Recording exists or the manager is stopping (state 3). */
    public final boolean isRebindInProgress() {
        return activeRecording != null || recordState == 3;
    }

    public final boolean hasSrtEntries() {
        synchronized (subtitleLock) {
            return !subtitleCues.isEmpty();
        }
    }

    /** Writes the subtitle cues still held as an .srt file beside the video. */
    public final void writeSubtitleFile(@NonNull String videoPath, @NonNull Context context, @NonNull String reason) {
        List<SubtitleCue> cues;
        synchronized (subtitleLock) {
            cues = new ArrayList<>(subtitleCues);
        }
        writeSubtitleCues(videoPath, cues, reason);
    }

    /**
     * The .srt path replaces the file extension, e.g. "/a/clip.mp4" becomes "/a/clip.srt"; a dot
     * only in a directory name is ignored. Times go in as seconds.
     */
    private void writeSubtitleCues(@NonNull String videoPath, @NonNull List<SubtitleCue> cues, @NonNull String reason) {
        if (cues.isEmpty()) {
            return;
        }
        int dot = videoPath.lastIndexOf('.');
        String srtPath = (dot > videoPath.lastIndexOf('/') ? videoPath.substring(0, dot) : videoPath) + ".srt";
        try {
            for (SubtitleCue cue : cues) {
                SrtFileUtils.appendSrtEntry(cue.text, cue.startMs / 1000f, cue.endMs / 1000f, srtPath);
            }
        } catch (Exception e) {
            Log.w(TAG, "write subtitle file failed reason=" + reason + ", path=" + srtPath, e);
        }
    }

    /**
     * Keeps the previous Uri when the new one is missing.
     */
    public final void recordFinalizedOutput(@Nullable Uri uri) {
        if (uri != null && !Uri.EMPTY.equals(uri)) {
            outputUri = uri;
        }
        lastOutputPath = resolveOutputPath();
        finalizeCompleted = true;
    }

    /** Clears the burn-in fps probe for a new generation. */
    public final void resetBurnInProbe(long generation) {
        synchronized (probeLock) {
            highResBurnInProbeActive = false;
            highResBurnInProbeFinished = false;
            highResBurnInSuppressed = false;
            highResProbeActive = false;
            highResProbeFinished = false;
            burnInProbeGeneration = generation;
            probeGeneration = generation;
            burnInProbeStartElapsed = 0L;
            probeFrameCount = 0;
        }
    }

    /** Starts the burn-in fps probe for this generation when the recording burns overlays in. */
    public final void updateRecordingFlags(long generation, boolean probeBurnIn) {
        synchronized (probeLock) {
            if (!probeBurnIn) {
                return;
            }
            highResBurnInProbeActive = true;
            highResProbeActive = true;
            burnInProbeGeneration = generation;
            probeGeneration = generation;
            burnInProbeStartElapsed = SystemClock.elapsedRealtime();
            probeFrameCount = 0;
        }
    }

    /**
     * The preview follows the display rotation and capture follows the sensor rotation.
     */
    public final void applyOrientationChange() {
        previewTargetRotation = lastSensorRotation;
        captureTargetRotation = captureMode;
        applyTargetRotations();
    }

    /**
     * Maps text commands to start, stop, switch and photo; anything else is logged.
     */
    public final void handleCommand(String command) {
        if ("start".equals(command)) {
            startRecord();
        } else if ("stop".equals(command)) {
            requestUserStop();
        } else if ("switch".equals(command)) {
            switchCamera();
        } else if ("photo".equals(command)) {
            takePhotoDefault();
        } else {
            Log.w(TAG, "unknown command: " + command);
        }
    }
}
