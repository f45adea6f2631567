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
import android.util.Log;
import android.util.Range;
import android.util.Size;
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

public class CameraXManager {

    /**
     * One subtitle line with its start and end times. All fields are final.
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

    public interface PhotoCaptureCallback {
        void onPhotoCaptured(@Nullable Bitmap bitmap);

        void onPhotoCaptureError(@NonNull Exception exception);
    }

    public interface PreviewFrameListener {
        void onPreviewFrame(@NonNull ImageProxy imageProxy);
    }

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

    public static final int STATE_RECORDING = 3;
    public static final long BUFFER_SIZE_BYTES = 1024L;
    public static final long MIN_RECORD_MS = 8_000L;
    public static final long LAYOUT_DEBOUNCE_MS = 180L;
    public static final long MAX_RECORD_DURATION_MS = 10 * 60_000L;
    /**
     * 9 min 50 s, that is 590,000 ms, which is 10 s under MAX_RECORD_DURATION_MS (600,000 ms).
     */
    public static final long MAX_PART_DURATION_MS = 9 * 60_000L + 50_000L;
    public static final long DEFAULT_TIMEOUT_MS = 10_000L;
    public static final long STOP_TIMEOUT_MS = 20_000L;
    public static final long POLL_INTERVAL_MS = 250L;
    public static final int MAX_BURST_COUNT = 32;

    public static final long FINALIZE_TIMEOUT_MS = 2_000L;
    /**
     * 10 min 30 s.
     */
    public static final long MAX_DURATION_MS = 630_000L;
    public static final long PART_DURATION_MS = 90_000L;
    /**
     * 2^31 bytes, which is 2 GiB.
     */
    public static final long MAX_FILE_BYTES = 2_147_483_648L;
    public static final long ONE_SECOND_MS = 1_000L;
    public static final long BURN_IN_INTERVAL_MS = 3_000L;
    /**
     * 19 min 10 s.
     */
    public static final long LONG_RECORD_THRESHOLD_MS = 1_150_000L;
    public static final long PREVIEW_TIMEOUT_MS = 5_000L;
    public static final long BIND_TIMEOUT_MS = 3_500L;
    public static final long FINALIZE_TIMEOUT_MS2 = 20_000L;
    public static final long FINALIZE_TIMEOUT_MS3 = 15_000L;
    /**
     * Prefix for the per-device low-frame-rate flags. See buildBurnInPrefKey.
     */
    public static final String BURN_IN_PREF_PREFIX = "sp_high_resolution_burn_in_low_fps_v2_";

    public static final long TICK_INTERVAL_MS = 3_000L;
    public static final long OUTPUT_TIMEOUT_MS = 2_200L;
    /**
     * Measured frame rates are compared against this threshold, which is below the 30 fps target.
     */
    public static final float FPS_THRESHOLD = 26f;
    /**
     * Lower and upper bounds are both 30, which pins the frame rate to 30 fps.
     */
    public static final Range<Integer> FPS_RANGE = new Range<Integer>(30, 30);
    public static final long[] SIZE_CHECKPOINTS_MS = new long[]{0L, 800L, 1_600L, 3_000L, 5_000L};
    public static final Quality DEFAULT_QUALITY = Quality.c;
    /**
     * Currently the same value as DEFAULT_QUALITY. Previews and still captures size themselves
     * from it.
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
    public boolean pendingResolution;
    public volatile boolean stopRequested;
    public volatile boolean finalStop;
    public volatile boolean finalizeInProgress;
    public Bitmap overlayBitmap;
    public volatile boolean rolling;
    public long accumulatedDurationMs;
    public OverlayEffect overlayEffect;
    public long lastPartDuration;
    public boolean highResEnabled;
    public boolean burnInEnabled;
    public volatile boolean sessionActive;
    public boolean burnInEligible;
    public volatile boolean captureStarting;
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
    public volatile long activeGeneration;
    public volatile long lastAckedGeneration;
    public BasketballShotChartRenderer shotChartRenderer;
    public volatile long activeGenerationStart;
    public boolean bleScoreboardOpen;
    public volatile long currentGeneration;
    public boolean bleDevicePanelOpen;
    public String currentOutputPath;
    public boolean bleScoreboardVisible;
    public Uri outputUriCache;
    public boolean burnInPending;
    public String lastOutputPath;
    public VideoCapture<Recorder> videoCapture;
    public boolean highResRestartStarted;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public Preview preview;
    public RecordingCompatibilityListener compatibilityListener;
    public boolean isPreviewReady;
    public volatile Recording activeRecording;
    public ProcessCameraProvider cameraProvider;
    public boolean awaitingStartTime;
    public String videoPath;
    public boolean analysisSuppressedHighRes;
    public String activeSessionName;
    public boolean analysisEnabled;
    public String folderName;
    public boolean pendingRebind;
    public volatile boolean isTrimming;
    public boolean firstFrameSent;
    public volatile boolean isStoppingRecording;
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
    public volatile long currentRecordedBytes;
    public int probeFrameCount;
    @Nullable
    public RecordingResolution currentResolution;
    public boolean isPollingSize;
    @Nullable
    public Runnable pendingAction;
    public Uri outputUri;
    public ExecutorService sizePollExecutor;
    public boolean isRecordSizeChecking;
    @Nullable
    public Camera camera;
    public ScheduledExecutorService partScheduler;
    public boolean finalizeCompleted;
    public boolean released;
    public int lensFacing = DEFAULT_LENS;
    public String sportScene = "basketball";
    public long elapsedBase = 0L;
    public volatile int recordState = -1;
    public int orientation = 0;
    public int previewTargetRotation = 0;
    public int captureTargetRotation = 0;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    public final Object bitmapLock = new Object();
    public final Object subtitleLock = new Object();
    public final List<SubtitleCue> subtitleCues = new ArrayList<>();
    public final Object bleLock = new Object();
    public final List<BleScoreboardRenderer.Entry> scoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> pendingScoreboardEntries = new ArrayList<>();
    public final List<BleScoreboardRenderer.Entry> bleScoreboardEntries = new ArrayList<>();
    public final Object overlayLock = new Object();
    /** 采集实际使用的最终质量（QualitySelector 输入） */
    public Quality recordingQuality = DEFAULT_QUALITY;
    public RecordingResolution recordingResolution = RecordingResolution.FHD;
    public int effectiveQualityIndex = 0;
    public final AtomicBoolean isSizePollRunning = new AtomicBoolean(false);
    public final AtomicBoolean isBindingPending = new AtomicBoolean(false);
    public boolean segmentedEnabled = true;
    public int lastAudioState = Integer.MIN_VALUE;
    public final Object segmentLock = new Object();
    public final ArrayList<RecordVideoInfo> recordInfos = new ArrayList<>();
    public volatile long deadlineMs = Long.MAX_VALUE;
    public final AtomicLong elapsedMs = new AtomicLong(0L);
    public int lastEmittedProgress = Integer.MIN_VALUE;
    public int previewWidth = -1;
    public int previewHeight = -1;
    public final Object recordStateLock = new Object();
    @NonNull
    public volatile String cameraStatus = "unknown";
    public boolean isPortrait = true;

    /**
     * Runs on the main thread after the layout debounce. Rebinding is skipped while a Recording
     * exists or the state is STATE_RECORDING, so a rotation mid-take does not tear down the
     * capture. It is also skipped until the camera provider exists and the preview is bound.
     */
    public final Runnable layoutChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // 仅在未录制时应用方向变化，避免录制过程中重绑定
            if (getActiveRecording(CameraXManager.this) == null && getState(CameraXManager.this) != STATE_RECORDING
                    && getProcessProvider(CameraXManager.this) != null && shouldRebindCamera(CameraXManager.this)) {
                restartRebind(CameraXManager.this);
                Log.i(TAG, "Preview layout direction changed, rebind use cases once: "
                        + getPreviewWidth(CameraXManager.this) + "x" + getPreviewHeight(CameraXManager.this));
                CameraXManager manager = CameraXManager.this;
                rebindWithProvider(manager, getProcessProvider(manager));
            }
        }
    };

    /**
     * Tracks the PreviewView size. A zero width or height is ignored, and so is an unchanged size.
     * A square view counts as portrait because the test is height >= width.
     */
    public final View.OnLayoutChangeListener previewLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            int height = bottom - top;
            int oldWidth = oldRight - oldLeft;
            int oldHeight = oldBottom - oldTop;
            if (width > 0 && height > 0) {
                if (width == getPreviewWidth(CameraXManager.this) && height == getPreviewHeight(CameraXManager.this)) {
                    return;
                }
                boolean portrait = false;
                boolean wasPortrait = oldHeight >= oldWidth;
                if (height >= width) {
                    portrait = true;
                }
                setPreviewWidth(CameraXManager.this, width);
                setPreviewHeight(CameraXManager.this, height);
                setPortrait(CameraXManager.this, portrait);
                // 横竖方向切换时防抖后重绑
                if (oldWidth > 0 && oldHeight > 0 && wasPortrait != portrait) {
                    getMainHandler(CameraXManager.this).removeCallbacks(getLayoutChangeRunnable(CameraXManager.this));
                    getMainHandler(CameraXManager.this).postDelayed(getLayoutChangeRunnable(CameraXManager.this), LAYOUT_DEBOUNCE_MS);
                }
            }
        }
    };

    /**
     * Repeats once a second on the main handler while recording state is 2, and hands the size
     * check to the poll executor. The isSizePollRunning flag keeps at most one check queued or
     * running at a time.
     */
    public final Runnable sizePollRunnable = new Runnable() {

        // The finally block clears the guard even when the state refresh or storage check throws.
        // Without it the poll would stay locked for the rest of the session.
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

            // The loop ends here by not reposting: after release, or once the state is no longer
            // 2.
            if (isPipelineStopped(CameraXManager.this) || getState(CameraXManager.this) != 2) return;

            long generation = getSizePollBaseline(CameraXManager.this);

            dispatchSizeUpdate(CameraXManager.this, generation);

            // Guard 防重入，禁止重复 submit
            if (getSizePollGuard(CameraXManager.this).compareAndSet(false, true)) {
                try {
                    ExecutorService sizePollExecutor = getControlExecutor(CameraXManager.this);
                    // The executor may already be shut down after release. Submitting to it would
                    // throw, so bail out and clear the flag first.
                    if (isPipelineStopped(CameraXManager.this) || sizePollExecutor.isShutdown()) {
                        getSizePollGuard(CameraXManager.this).set(false);
                        return;
                    }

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
     * Per-second time tick. It stops itself when the manager is released, when no generation has
     * been started (value 0 or less), when the generation read here is no longer current, or when
     * the state leaves 2.
     */
    public final Runnable timeTickRunnable = new Runnable() {
        @Override
        public void run() {
            long generation = getPendingRecordSize(CameraXManager.this);
            if (isPipelineStopped(CameraXManager.this) || generation <= 0L) return;
            if (!checkRecordSizeChanged(CameraXManager.this, generation)) return;

            if (getState(CameraXManager.this) != 2) return;

            long currentElapsed = CameraXManager.this.getElapsedMs();
            // Sends message 3 with the elapsed time to mainHandler, which passes it on to
            // updataRecordTime on the main thread.
            getMainHandler(CameraXManager.this).sendMessage(
                getMainHandler(CameraXManager.this).obtainMessage(3, Long.valueOf(currentElapsed)));

            // 秒级回调：确保 UI 跳动
            getMainHandler(CameraXManager.this).postDelayed(this, ONE_SECOND_MS);
        }
    };

    /**
     * Main-thread dispatcher for listener callbacks. Message 1 carries the finished video's info
     * in its data bundle, and message 3 carries the elapsed time as a Long. recordListener must be
     * non-null for both.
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
                        // If the bundle has no path, the current videoPath field is used instead.
                        String srcPath = bundle.getString("BUNDLE_KEY_VIDEO_PATH", videoPath);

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

    public SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Only accelerometer events are used, and only their first two axes. The field is written
        // before applyOrientation and the listener callback read it back.
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            float[] values = event.values;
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
     * The overlay HandlerThread must be started before its looper is read for overlayHandler.
     * applyPreviewMode runs before the provider request is made.
     */
    public CameraXManager(Context context,
                          IRecordListener listener,
                          PreviewView previewView,
                          View overlayView) {
        this.appContext = context;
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

    public static boolean shouldRebindCamera(CameraXManager manager) {
        return manager.isPreviewBound();
    }

    public static void restartRebind(CameraXManager manager) {
        manager.refreshOverlayState();
    }

    /**
     * Null or empty input gives "unknown". Every character outside ASCII letters, digits, '_' and
     * '-' becomes '_', so "M 1.0" becomes "M_1_0".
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
     * Always false for a null context or for resolutions not above FHD. A key that was never
     * written also reads as false.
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
     * Each argument may be null. The scheduler uses shutdownNow, so its pending part-rollover or
     * timeout tasks are dropped. The other executors use shutdown and still run the tasks already
     * queued. quitSafely still delivers overlay messages that are already due.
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

    public static void notifyRecordTimeUpdate(long timeMs) {
        RecordTimeHelper.getInstance().flushToStore(timeMs);
    }

    /**
     * Builds a per-device, per-lens, per-resolution preference key. For example, manufacturer "X
     * Y", model "M 1", device "d", SDK 34, lens 1 and QHD give the prefix followed by
     * "X_Y_M_1_d_sdk34_lens1_QHD". Changing the prefix or the format orphans every flag stored so
     * far.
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
     * Does nothing under the same conditions that make isBurnInLowFpsFlagged false. Once saved,
     * the flag stays true for this device, lens and resolution.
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

    public static void runWithBackgroundPriority(Runnable task) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }

    public static void dispatchSizeUpdate(CameraXManager manager, long generation) {
        manager.checkStatusWatchdog(generation);
    }

    /**
     * Worker threads apply their priority inside the thread itself, before running the task. The
     * control and size threads use background priority, the analysis thread uses a more favorable
     * priority, and the scheduler and event threads use the default.
     */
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

    public static ExecutorService getControlExecutor(CameraXManager manager) {
        return manager.getSizePollExecutor();
    }

    public static Thread newAnalysisThread(Runnable task) {
        return new Thread(() -> runWithHighPriority(task), "CameraXAnalysis");
    }

    public static void refreshRecordingState(CameraXManager manager) {
        manager.refreshRecordingState();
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

    public static void forwardRecordEvent(CameraXManager manager, long i, boolean firstPage, boolean reachedEnd, boolean hasNext, VideoRecordEvent event) {
        manager.handleRecordEvent(i, firstPage, reachedEnd, hasNext, event);
    }

    public static String getVideoPath(CameraXManager manager) {
        return manager.videoPath;
    }

    public static String getVideoName(CameraXManager manager) {
        return manager.activeSessionName;
    }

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
        manager.updateRotationState(orientation);
    }

    public static Bitmap convertProxyToBitmap(CameraXManager manager, ImageProxy image) {
        return manager.imageToBitmap(image);
    }

    /**
     * Rebuilds the preview, video, still and (optionally) analysis use cases for one resolution.
     * It does not bind them. It updates recordingResolution and recordingQuality before anything
     * reads them.
     */
    public final void buildUseCases(@NonNull RecordingResolution resolution) {
        // The analysis executor is recreated if an earlier release shut it down. Otherwise the
        // analyzer set below would be given an executor that rejects work.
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
        CameraSelector cameraSelector = new CameraSelector.Builder().d(lensFacing).b();
        ProcessCameraProvider provider = this.cameraProvider;
        Range<Integer> targetRange;
        // Before the camera provider is available, no frame-rate range is resolved, and the
        // builders get a null range.
        if (provider == null) {
            targetRange = null;
        } else {
            targetRange = resolveFixed30FpsRange(provider, cameraSelector, resolution);
        }
        Preview.Builder previewBuilder = new Preview.Builder().e(previewTargetRotation)
                .l(previewResolutionSelector);
        configurePreviewBuilder(previewBuilder, targetRange, "preview");
        preview = previewBuilder.build();

        preview.H0(previewView.getSurfaceProvider());

        // 2. 视频采集
        Recorder recorder = new Recorder.Builder().r(1).o(QualitySelector.d(recordingQuality)).e();
        VideoCapture.Builder<Recorder> captureBuilder = new VideoCapture.Builder<>(recorder)
                .e(captureTargetRotation);
        // Only QHD gets an explicit resolution selector on the video capture. Other resolutions
        // rely on the quality selector alone.
        if (resolution == RecordingResolution.QHD) {
            captureBuilder.l(buildResolutionSelector(resolution));
        }
        configureRecorderBuilder(captureBuilder, targetRange, "video");
        videoCapture = captureBuilder.build();

        imageCapture = new ImageCapture.Builder().D(1).e(captureTargetRotation).p(getResolutionSize(fallbackQuality)).build();

        // At high resolution, analysis is dropped completely and currentResolution is recorded, so
        // no preview frames reach previewFrameListener for that session.
        analysisSuppressedHighRes = isAnalysisHighResActive(resolution);
        if (analysisSuppressedHighRes) {
            imageAnalysis = null;
            setCurrentResolution(resolution);
            Log.w(TAG, "ImageAnalysis suppressed for high-resolution recording. resolution=" + resolution.getLabel() + ", recordingQuality=" + recordingQuality);
        } else if (previewFrameListener != null && aiAnalysisEnabled) {
            boolean basketball = SportSceneUtil.isBasketball(sportScene);
            // Both sport scenes ask for 640x480. Only the fallback rule passed to
            // ResolutionStrategy differs.
            Size targetSize = basketball ? new Size(640, 480) : new Size(640, 480);
            int fallbackRule = basketball ? 3 : 1;

            ResolutionSelector analysisResolutionSelector = new ResolutionSelector.Builder().f(new ResolutionStrategy(targetSize, fallbackRule)).a();

            ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder().D(0).R(1).e(previewTargetRotation).l(analysisResolutionSelector);
            configureAnalysisBuilder(analysisBuilder, targetRange, "analysis");
            imageAnalysis = analysisBuilder.build();

            imageAnalysis.H0(this.analysisExecutor, this::dispatchPreviewFrame);
        } else {
            imageAnalysis = null;
        }
    }
}
