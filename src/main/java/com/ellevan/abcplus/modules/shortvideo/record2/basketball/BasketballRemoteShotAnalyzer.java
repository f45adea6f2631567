package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.os.SystemClock;
import android.system.ErrnoException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 主进程侧的篮球投篮 AI 客户端。
 * <p>
 * 主进程只负责：
 * <p>
 * 1. 从 CameraX 接收 YUV 帧；
 * <p>
 * 2. 在本地缓存一帧最新的 RawFrame；
 * <p>
 * 3. 将帧写入 SharedMemory，或写入 ParcelFileDescriptor pipe；
 * <p>
 * 4. 通过 Messenger 将 SharedMemory / fd 发送给独立 AI 进程；
 * <p>
 * 5. 接收 AI 进程返回的 BasketballShotAnalysisResult；
 * <p>
 * 6. 根据单帧耗时自适应调节 processEveryN。
 */
public final class BasketballRemoteShotAnalyzer implements BasketballShotFrameAnalyzer {

    /**
     * Outcomes of dispatchViaSharedMemory: not handled means fall back to the pipe, and failed
     * means the service was already treated as lost.
     */
    private static final int DISPATCH_NOT_HANDLED = 0;

    private static final int DISPATCH_SENT = 1;

    private static final int DISPATCH_FAILED = 2;

    /**
     * Message codes exchanged with the AI process. Both sides must agree on these values.
     */
    private static final int MSG_ANALYZE_FRAME = 1;

    private static final int MSG_RESULT = 2;

    private static final int MSG_ERROR = 3;

    private static final int MSG_RESET = 4;

    private static final int MSG_RELEASE = 5;

    private static final int MSG_WARMUP = 6;

    private static final int MSG_WARMUP_RESULT = 7;

    private static final int FRAME_TRANSPORT_PIPE = 1;

    private static final int FRAME_TRANSPORT_SHARED_MEMORY = 2;

    private static final int FRAME_FORMAT_YUV_PLANES = 2;

    private static final int BASE_PROCESS_EVERY_N = 4;

    private static final int MAX_PROCESS_EVERY_N = 24;

    private static final long FRAME_WARM_MS = 120L;

    private static final long FRAME_SLOW_MS = 180L;

    private static final long FRAME_VERY_SLOW_MS = 520L;

    private static final long FRAME_PAUSE_THRESHOLD_MS = 850L;

    private static final int SLOW_FRAMES_BEFORE_THROTTLE = 3;

    private static final int PAUSE_CONSECUTIVE_SLOW_FRAMES = 2;

    private static final long BIND_RETRY_DELAY_MS = 500L;

    private static final long NORMAL_REQUEST_TIMEOUT_MS = 10_000L;

    private static final long WARMUP_REQUEST_TIMEOUT_MS = 30_000L;

    private static final long WARMUP_RETRY_STEP_MS = 2_000L;

    private static final long MAX_WARMUP_RETRY_DELAY_MS = 10_000L;

    private static final long SLOW_PIPE_WRITE_MS = 60L;

    private static final long SLOW_SHARED_MEMORY_WRITE_MS = 30L;

    private static final long SLOW_STAGE_THRESHOLD_MS = 60L;

    private static final long FAST_FRAME_MS = 110L;

    private static final long AI_DETECT_SLOW_MS = 150L;

    private static final long AI_DETECT_WARM_MS = 120L;

    private static final long SLOW_PREPARED_WAIT_MS = 60L;

    private static final long MAX_CAPTURE_LATENCY_MS = 10_000L;

    private static final int PIPE_WRITE_CHUNK_BYTES = 256 * 1024;

    private static final int MAX_BUFFER_POOL_SIZE = 3;

    private static final int WARMUP_ANALYZED_FRAMES = 8;

    private static final String AI_PROCESS_SUFFIX = ":basketball_ai";

    private final Context appContext;

    private final Handler mainHandler;

    private final Messenger replyMessenger;

    private final ExecutorService preprocessExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BasketballAiFramePreprocess");
        thread.setDaemon(true);
        return thread;
    });

    private final ExecutorService pipeWriteExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BasketballAiFramePipe");
        thread.setDaemon(true);
        return thread;
    });

    private final Object stateLock = new Object();

    /**
     * Connection callbacks arrive on the main thread. Each new connection resets all warmup state
     * and sets the warmup timeout, since the bound process may be new.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boolean servicePermanentlyLost = false;

            synchronized (stateLock) {
                // A connection that arrives after release is unbound at once, so the service is
                // not kept alive.
                if (released) {
                    remoteMessenger = null;
                    aiProcessBound = false;
                    aiProcessBinding = false;
                    servicePermanentlyLost = true;
                } else {
                    remoteMessenger = new Messenger(service);
                    aiProcessBound = true;
                    aiProcessBinding = false;
                    awaitingWarmupReply = true;
                    warmupInFlight = false;
                    warmupCompleted = false;
                    lastWarmupOk = false;
                    warmupStartMs = 0L;
                    lastWarmupMs = 0L;
                    warmupRetryCount = 0;
                    nextWarmupRetryAtMs = 0L;
                    nextBindAtMs = 0L;
                }
            }

            if (servicePermanentlyLost) {
                try {
                    appContext.unbindService(serviceConnection);
                } catch (Throwable ignored) {
                }
                return;
            }

            SecureBasketballModelManager.logDetectionMonitor(
                    "stage=ai_process_client action=connected"
            );

            startWarmup();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handleServiceLost("disconnected");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            handleServiceLost("binding_died");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            handleServiceLost("null_binding");
        }
    };

    private boolean resetRequested;

    private boolean warmupInFlight;

    private boolean warmupCompleted;

    private boolean lastWarmupOk;

    private boolean awaitingWarmupReply = true;

    private int warmupRetryCount;

    private long warmupStartMs;

    private long lastWarmupMs;

    private long nextWarmupRetryAtMs;

    private long nextBindAtMs;

    private int warmupSkippedFrames;

    private boolean released;

    @Nullable
    private BasketballShotAnalyzer.Callback pendingCallback;

    @Nullable
    private Messenger remoteMessenger;

    private boolean aiProcessBound;

    private boolean aiProcessBinding;

    private boolean aiProcessInFlight;

    @Nullable
    private RawFrame pendingRawFrame;

    @Nullable
    private PreparedFrame pendingPreparedFrame;

    private boolean frameWorkerScheduled;

    /**
     * 独立 AI 进程内存帧相关状态：主进程预处理后写入同一块 SharedMemory，
     * 再通过 Messenger 将 SharedMemory 句柄传给 AI 进程。
     */
    @Nullable
    private SharedMemory frameSharedMemory;

    @Nullable
    private ByteBuffer frameSharedBuffer;

    private int sharedMemorySize;

    @Nullable
    private ParcelFileDescriptor pendingFrameDescriptor;

    private long pendingFrameId;

    private long nextFrameId = 1L;

    private int processedFrames;

    private int skippedFrames;

    private int frameCounter;

    private int frameWidth;

    private int frameHeight;

    private int processEveryN = BASE_PROCESS_EVERY_N;

    private int deviceTargetProcessEveryN = BASE_PROCESS_EVERY_N;

    private int rawReplacedCount;

    private int preparedReplacedCount;

    private int conversionErrorCount;

    private int sessionGeneration;

    private int consecutiveSlowFrames;

    private long lastFrameRoundTripMs;

    private long lastFrameRawCopyMs;

    private long lastFrameBitmapMs;

    private long lastFrameCopyMs;

    private long lastFrameSendMs;

    private long lastFrameQueueWaitMs;

    private long lastFramePreprocessMs;

    private long lastFramePreparedWaitMs;

    private long lastFrameAiAnalyzeMs;

    private long lastFrameAiPipeReadMs;

    private long lastFrameAiBitmapMs;

    private long lastFrameAiDetectMs;

    private long lastPipelineLogMs;

    @NonNull
    private volatile String lastFrameTransport = "none";

    private volatile long lastFramePipeWriteMs;

    private long maxFrameTotalMs;

    private long totalFrameTotalMs;

    private int sampledFrameCount;

    private boolean pausePerformanceRequested;

    private boolean activeShotWindow;

    @Nullable
    private String fatalModelMessage;

    private long requestStartMs;

    private long pendingRequestTimeoutMs;

    private final Runnable requestTimeoutTask = this::onRequestTimeout;

    private final Runnable warmupRetryTask = this::onWarmupRetry;

    private final ArrayDeque<byte[]> bufferPool = new ArrayDeque<>();

    /**
     * Binding starts at once. The reply handler uses the main looper, so replies, timeouts, warmup
     * retries and rebinds all run on the main thread.
     */
    public BasketballRemoteShotAnalyzer(@NonNull Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper(), this::handleReply);
        replyMessenger = new Messenger(mainHandler);
        bindAiProcessService();
    }

    /**
     * Raising the device target takes effect at once. Lowering it is gradual: from N = 20 to a
     * target of 8 (gap 12, step 4) gives 16. From 10 to 6 (gap 4, step 2) gives 8. The input is
     * clamped to 4..24.
     */
    @Override
    public synchronized int applyDevicePerformanceTarget(int targetProcessEveryN) {
        deviceTargetProcessEveryN = clamp(targetProcessEveryN, BASE_PROCESS_EVERY_N, MAX_PROCESS_EVERY_N);
        if (processEveryN < deviceTargetProcessEveryN) {
            processEveryN = deviceTargetProcessEveryN;
        } else if (processEveryN > deviceTargetProcessEveryN) {
            int recoveryStep = processEveryN - deviceTargetProcessEveryN < 6 ? 2 : 4;
            processEveryN = Math.max(deviceTargetProcessEveryN, processEveryN - recoveryStep);
        }
        return processEveryN;
    }

    /**
     * Every path closes the ImageProxy. The planes are copied and the image is closed before any
     * further work, which hands the camera buffer back early. Only the newest raw frame is kept. A
     * frame that arrives while another waits replaces it and counts as skipped.
     */
    @Override
    public void process(@NonNull ImageProxy image, @NonNull BasketballShotAnalyzer.Callback callback) {
        try {
            // A reset requested from another thread is applied here, at the start of the next
            // frame, so the counters touched below are reset first.
            resetFrameStats();

            // A fatal model message is delivered only once. Later frames go on to the warmup and
            // binding checks.
            String fatalMessage = takeFatalModelMessage();
            if (fatalMessage != null) {
                skippedFrames++;
                image.close();
                callback.onAnalyzerUnavailable(fatalMessage);
                return;
            }

            long startedAtMs = SystemClock.elapsedRealtime();
            // 用相机时间戳与当前时间的差值，把采集时间前推到帧实际产生的时刻。
            long callbackCaptureTimeMs = adjustCaptureTimeMs(image, startedAtMs);
            if (shouldSkipForWarmup()) {
                skippedFrames++;
                image.close();
                return;
            }

            if (shouldSkipFrameForRate()) {
                skippedFrames++;
                image.close();
                return;
            }
            Messenger messenger = getActiveMessenger();
            if (messenger == null) {
                skippedFrames++;
                image.close();
                return;
            }
            long rawCopyStartedAtMs = SystemClock.elapsedRealtime();
            RawFrame rawFrame = RawFrame.fromImageProxy(image, callbackCaptureTimeMs, startedAtMs, callback);
            long rawCopyMs = Math.max(0L, SystemClock.elapsedRealtime() - rawCopyStartedAtMs);
            image.close();

            if (rawFrame == null) {
                callback.onAnalyzerUnavailable("无法复制相机画面");
                return;
            }
            rawFrame.copyMs = rawCopyMs;
            synchronized (stateLock) {
                if (released) {
                    return;
                }
                rawFrame.generation = sessionGeneration;
                if (pendingRawFrame != null) {
                    rawReplacedCount++;
                    skippedFrames++;
                }
                pendingRawFrame = rawFrame;
            }
            scheduleFrameWorker();
        } catch (Throwable throwable) {
            try {
                image.close();
            } catch (Exception ignored) {
            }
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=send_failed",
                    throwable
            );
            callback.onAnalyzerUnavailable("篮球AI帧入队异常");
        }
    }

    @Override
    public void reset() {
        synchronized (stateLock) {
            resetRequested = true;
            pendingCallback = null;
        }
        sendSimpleMessage(MSG_RESET);
    }

    /**
     * The order matters. Marking released stops new work. Closing the write end unblocks the pipe
     * writer. MSG_RELEASE goes out while the messenger is still set, and the service is unbound
     * after that. Removing all handler callbacks also cancels a posted rebind. shutdownNow
     * interrupts both worker threads.
     */
    @Override
    public void release() {
        PreparedFrame oldFrame;
        synchronized (stateLock) {
            if (released) {
                return;
            }
            released = true;
            pendingCallback = null;
            aiProcessInFlight = false;
            pendingRequestTimeoutMs = 0L;
            closeDescriptor(pendingFrameDescriptor);
            pendingFrameDescriptor = null;
            releaseSharedMemory();
            pendingRawFrame = null;
            oldFrame = pendingPreparedFrame;
            pendingPreparedFrame = null;
            bufferPool.clear();
        }
        recycleFrameBuffer(oldFrame);

        sendSimpleMessage(MSG_RELEASE);

        try {
            appContext.unbindService(serviceConnection);
        } catch (Throwable ignored) {
        }

        synchronized (stateLock) {
            remoteMessenger = null;
            aiProcessBound = false;
            aiProcessBinding = false;
        }
        mainHandler.removeCallbacksAndMessages(null);
        preprocessExecutor.shutdownNow();
        pipeWriteExecutor.shutdownNow();
    }

    @Override
    public synchronized boolean consumePerformancePauseRequest() {
        boolean shouldPause = pausePerformanceRequested;
        pausePerformanceRequested = false;
        return shouldPause;
    }

    @NonNull
    @Override
    public synchronized BasketballShotAnalyzer.PerfSnapshot snapshotPerformance() {
        return new BasketballShotAnalyzer.PerfSnapshot(
                processEveryN,
                deviceTargetProcessEveryN,
                processedFrames,
                skippedFrames,
                lastFrameRoundTripMs,
                lastFrameBitmapMs,
                lastFrameAiAnalyzeMs,
                maxFrameTotalMs,
                sampledFrameCount <= 0 ? 0L : Math.round((float) totalFrameTotalMs / sampledFrameCount),
                sampledFrameCount,
                consecutiveSlowFrames,
                pausePerformanceRequested,
                activeShotWindow
        );
    }

    @NonNull
    @Override
    public String describeRuntime() {
        synchronized (stateLock) {
            return "analyzerType=remote_ai_process"
                    + " aiProcessName=" + appContext.getPackageName() + AI_PROCESS_SUFFIX
                    + " aiProcessBound=" + aiProcessBound
                    + " aiProcessBinding=" + aiProcessBinding
                    + " aiProcessInFlight=" + aiProcessInFlight
                    + " pendingFrameId=" + pendingFrameId
                    + " requestTimeoutMs=" + currentRequestTimeoutMs()
                    + " normalRequestTimeoutMs=" + NORMAL_REQUEST_TIMEOUT_MS
                    + " warmupRequestTimeoutMs=" + WARMUP_REQUEST_TIMEOUT_MS
                    + " pendingRequestTimeoutMs=" + pendingRequestTimeoutMs
                    + " awaitingWarmupReply=" + awaitingWarmupReply
                    + " warmupInFlight=" + warmupInFlight
                    + " warmupCompleted=" + warmupCompleted
                    + " lastWarmupOk=" + lastWarmupOk
                    + " lastWarmupMs=" + lastWarmupMs
                    + " warmupRetryCount=" + warmupRetryCount
                    + " nextWarmupRetryInMs=" + Math.max(0L, nextWarmupRetryAtMs - SystemClock.elapsedRealtime())
                    + " warmupSkippedFrames=" + warmupSkippedFrames
                    + " baseProcessEveryN=" + BASE_PROCESS_EVERY_N
                    + " maxProcessEveryN=" + MAX_PROCESS_EVERY_N
                    + " warmupAnalyzedFrames=" + WARMUP_ANALYZED_FRAMES
                    + " pendingRawFrame=" + (pendingRawFrame != null)
                    + " pendingPreparedFrame=" + (pendingPreparedFrame != null)
                    + " frameWorkerScheduled=" + frameWorkerScheduled
                    + " rawReplaced=" + rawReplacedCount
                    + " preparedReplaced=" + preparedReplacedCount
                    + " conversionErrors=" + conversionErrorCount
                    + " lastFrameRawCopyMs=" + lastFrameRawCopyMs
                    + " lastFrameQueueWaitMs=" + lastFrameQueueWaitMs
                    + " lastFramePreprocessMs=" + lastFramePreprocessMs
                    + " lastFramePreparedWaitMs=" + lastFramePreparedWaitMs
                    + " lastFrameCopyMs=" + lastFrameCopyMs
                    + " lastFrameSendMs=" + lastFrameSendMs
                    + " lastFrameTransport=" + lastFrameTransport
                    + " lastFramePipeWriteMs=" + lastFramePipeWriteMs;
        }
    }

    /**
     * The aiProcessBinding flag makes concurrent callers issue only one bindService. A failed bind
     * waits 500 ms before the next try.
     */
    private void bindAiProcessService() {
        long now = SystemClock.elapsedRealtime();
        synchronized (stateLock) {
            if (released || aiProcessBound || aiProcessBinding || now < nextBindAtMs) {
                return;
            }
            aiProcessBinding = true;
        }

        Intent intent = new Intent(appContext, BasketballAiProcessService.class);
        boolean bound;
        try {
            bound = appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=bind_failed",
                    throwable
            );
            bound = false;
        }

        synchronized (stateLock) {
            if (!bound) {
                aiProcessBinding = false;
                nextBindAtMs = SystemClock.elapsedRealtime() + BIND_RETRY_DELAY_MS;
            }
        }

        if (!bound) {
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process_client action=bind_failed"
            );
        }
    }

    /**
     * Sends one warmup request per connection. Frames are skipped until its reply arrives;
     * shouldSkipForWarmup treats 30 s without a reply as a lost service.
     */
    private void startWarmup() {
        Messenger messenger;
        synchronized (stateLock) {
            if (released || !aiProcessBound || remoteMessenger == null || warmupInFlight || warmupCompleted) {
                return;
            }
            warmupInFlight = true;
            awaitingWarmupReply = true;
            warmupStartMs = SystemClock.elapsedRealtime();
            nextWarmupRetryAtMs = 0L;
            warmupSkippedFrames = 0;
            messenger = remoteMessenger;
        }
        mainHandler.removeCallbacks(warmupRetryTask);
        try {
            Message message = Message.obtain(null, MSG_WARMUP);
            message.replyTo = replyMessenger;
            messenger.send(message);
            SecureBasketballModelManager.logDetectionMonitor(
                    "stage=ai_process_client action=warmup_start"
            );
        } catch (RemoteException exception) {
            synchronized (stateLock) {
                warmupInFlight = false;
                warmupStartMs = 0L;
            }
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=warmup_send_failed",
                    exception
            );
            handleServiceLost("warmup_send_failed");
        }
    }

    /**
     * Returns true whenever warmup is in flight, including the call that detects the 30 s timeout.
     * After a failed but non-fatal warmup, frames are also skipped until the scheduled retry time.
     * With no binding, frames pass on to getActiveMessenger, which starts a rebind.
     */
    private boolean shouldSkipForWarmup() {
        long warmupElapsedMs = 0L;
        boolean timedOut = false;
        synchronized (stateLock) {
            if (warmupInFlight) {
                warmupSkippedFrames++;
                warmupElapsedMs = warmupStartMs <= 0L ? 0L : Math.max(0L, SystemClock.elapsedRealtime() - warmupStartMs);
                timedOut = warmupElapsedMs >= WARMUP_REQUEST_TIMEOUT_MS;
            } else {
                long now = SystemClock.elapsedRealtime();
                boolean skip = !warmupCompleted
                        && !lastWarmupOk
                        && nextWarmupRetryAtMs > now
                        && aiProcessBound
                        && remoteMessenger != null;
                if (skip) {
                    warmupSkippedFrames++;
                }
                return skip;
            }
        }
        if (timedOut) {
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process_client action=warmup_timeout timeoutMs="
                            + WARMUP_REQUEST_TIMEOUT_MS
                            + " elapsedMs=" + warmupElapsedMs
                            + " skippedFrames=" + warmupSkippedFrames
            );
            handleServiceLost("warmup_timeout");
        }
        return true;
    }

    /**
     * Linear backoff capped at 10 s: retry 1 waits 2 s, retry 2 waits 4 s, and retry 5 and later
     * wait 10 s. A call while a retry is already pending is ignored, so repeated errors do not
     * shorten the wait.
     */
    private void scheduleWarmupRetry(@NonNull String reason) {
        long delayMs;
        int retryCountSnapshot;
        synchronized (stateLock) {
            if (released || warmupInFlight || warmupCompleted) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (nextWarmupRetryAtMs > now) {
                return;
            }
            warmupRetryCount++;
            retryCountSnapshot = warmupRetryCount;
            delayMs = Math.min(MAX_WARMUP_RETRY_DELAY_MS, WARMUP_RETRY_STEP_MS * Math.max(1, warmupRetryCount));
            nextWarmupRetryAtMs = now + delayMs;
        }
        mainHandler.removeCallbacks(warmupRetryTask);
        mainHandler.postDelayed(warmupRetryTask, delayMs);
        SecureBasketballModelManager.logDetectionMonitorWarn(
                "stage=ai_process_client action=warmup_retry_scheduled"
                        + " reason=" + reason
                        + " retryCount=" + retryCountSnapshot
                        + " delayMs=" + delayMs
        );
    }

    /**
     * Clears the pending mark first so a later failure can schedule again. If the service is not
     * bound yet, startWarmup does nothing here; onServiceConnected starts warmup instead.
     */
    private void onWarmupRetry() {
        synchronized (stateLock) {
            nextWarmupRetryAtMs = 0L;
            if (released || warmupInFlight || warmupCompleted) {
                return;
            }
        }
        bindAiProcessService();
        startWarmup();
    }

    /**
     * Uses the larger of the adaptive rate and the device target. Frame indexes 0, N, 2N and so on
     * are analyzed: with N = 4, one frame in four. Frames skipped for warmup return before this,
     * so they do not advance the counter.
     */
    private boolean shouldSkipFrameForRate() {
        int frameIndex = frameCounter++;
        int activeProcessEveryN = Math.max(deviceTargetProcessEveryN, processEveryN);
        return activeProcessEveryN > 1 && frameIndex % activeProcessEveryN != 0;
    }

    /**
     * Bumping sessionGeneration marks every frame prepared before the reset as stale.
     * processFrameWorker drops such frames instead of sending them.
     */
    private void resetFrameStats() {
        PreparedFrame oldFrame;
        synchronized (stateLock) {
            if (!resetRequested) {
                return;
            }
            resetRequested = false;
            sessionGeneration++;
            pendingRawFrame = null;
            oldFrame = pendingPreparedFrame;
            pendingPreparedFrame = null;
            frameWorkerScheduled = false;
            rawReplacedCount = 0;
            preparedReplacedCount = 0;
            conversionErrorCount = 0;
        }
        recycleFrameBuffer(oldFrame);
        processedFrames = 0;
        skippedFrames = 0;
        frameCounter = 0;
        frameWidth = 0;
        frameHeight = 0;
        processEveryN = BASE_PROCESS_EVERY_N;
        deviceTargetProcessEveryN = BASE_PROCESS_EVERY_N;
        consecutiveSlowFrames = 0;
        sampledFrameCount = 0;
        totalFrameTotalMs = 0L;
        maxFrameTotalMs = 0L;
        lastFrameRoundTripMs = 0L;
        lastFrameRawCopyMs = 0L;
        lastFrameBitmapMs = 0L;
        lastFrameCopyMs = 0L;
        lastFrameSendMs = 0L;
        lastFrameQueueWaitMs = 0L;
        lastFramePreprocessMs = 0L;
        lastFramePreparedWaitMs = 0L;
        lastFrameAiAnalyzeMs = 0L;
        lastFrameAiPipeReadMs = 0L;
        lastFrameAiBitmapMs = 0L;
        lastFrameAiDetectMs = 0L;
        lastFrameTransport = "none";
        lastFramePipeWriteMs = 0L;
        pausePerformanceRequested = false;
        activeShotWindow = false;
    }

    @Nullable
    private Messenger getActiveMessenger() {
        synchronized (stateLock) {
            if (released) {
                return null;
            }
            if (aiProcessBound && remoteMessenger != null) {
                return remoteMessenger;
            }
        }
        bindAiProcessService();
        return null;
    }

    /**
     * Packs the planes as Y, then U, then V into one buffer. With Y at 1,000 bytes and U and V at
     * 500 each, U starts at 1,000, V at 1,500, and the total is 2,000. The sum is taken as a long
     * so a total above Integer.MAX_VALUE is rejected instead of wrapping. An empty frame is also
     * rejected.
     */
    @Nullable
    private PreparedFrame prepareFrame(@NonNull RawFrame rawFrame) {
        long queueWaitMs = Math.max(0L, SystemClock.elapsedRealtime() - rawFrame.enqueuedAtMs);
        long preprocessStartMs = SystemClock.elapsedRealtime();
        int yBytes = rawFrame.yBytes.length;
        int uBytes = rawFrame.uBytes.length;
        int vBytes = rawFrame.vBytes.length;
        long totalBytes = (long) yBytes + uBytes + vBytes;
        if (totalBytes <= 0L || totalBytes > Integer.MAX_VALUE) {
            return null;
        }

        long copyStartedAtMs = SystemClock.elapsedRealtime();
        byte[] frameBytes = obtainBuffer((int) totalBytes);
        System.arraycopy(rawFrame.yBytes, 0, frameBytes, 0, yBytes);
        System.arraycopy(rawFrame.uBytes, 0, frameBytes, yBytes, uBytes);
        System.arraycopy(rawFrame.vBytes, 0, frameBytes, yBytes + uBytes, vBytes);
        long copyMs = Math.max(0L, SystemClock.elapsedRealtime() - copyStartedAtMs);
        long preparedAtMs = SystemClock.elapsedRealtime();
        long preprocessMs = Math.max(0L, preparedAtMs - preprocessStartMs);

        // Analysis size equals frame size, and bitmapMs is always 0 on this side.
        return new PreparedFrame(
                frameBytes,
                rawFrame.frameWidth,
                rawFrame.frameHeight,
                rawFrame.frameWidth,
                rawFrame.frameHeight,
                rawFrame.rotationDegrees,
                (int) totalBytes,
                yBytes,
                uBytes,
                vBytes,
                rawFrame.yRowStride,
                rawFrame.yPixelStride,
                rawFrame.uRowStride,
                rawFrame.uPixelStride,
                rawFrame.vRowStride,
                rawFrame.vPixelStride,
                rawFrame.captureTimeMs,
                rawFrame.startedAtMs,
                rawFrame.callback,
                rawFrame.copyMs,
                queueWaitMs,
                0L,
                copyMs,
                preprocessMs,
                preparedAtMs,
                rawFrame.generation
        );
    }

    /**
     * Pooled buffers of the wrong size are thrown away while searching. After a resolution change
     * the pool drains and refills at the new size.
     */
    @NonNull
    private byte[] obtainBuffer(int byteSize) {
        synchronized (stateLock) {
            while (!bufferPool.isEmpty()) {
                byte[] candidate = bufferPool.removeFirst();
                if (candidate.length == byteSize) {
                    return candidate;
                }
            }
        }
        return new byte[byteSize];
    }

    /**
     * Keeps at most 3 buffers. Nothing is pooled after release.
     */
    private void recycleBuffer(@Nullable byte[] buffer) {
        if (buffer == null) {
            return;
        }
        synchronized (stateLock) {
            if (!released && bufferPool.size() < MAX_BUFFER_POOL_SIZE) {
                bufferPool.addLast(buffer);
            }
        }
    }

    /**
     * Nulls the reference so the same array cannot enter the pool twice.
     */
    private void recycleFrameBuffer(@Nullable PreparedFrame frame) {
        if (frame == null || frame.bytes == null) {
            return;
        }
        recycleBuffer(frame.bytes);
        frame.bytes = null;
    }

    /**
     * At most one worker is queued, and none while a request is in flight. If the executor rejects
     * the task, which happens after shutdownNow in release, the waiting frames are dropped.
     */
    private void scheduleFrameWorker() {
        boolean shouldStart;
        synchronized (stateLock) {
            shouldStart = !released
                    && !aiProcessInFlight
                    && pendingRawFrame != null
                    && !frameWorkerScheduled;
            if (shouldStart) {
                frameWorkerScheduled = true;
            }
        }
        if (!shouldStart) {
            return;
        }
        try {
            preprocessExecutor.execute(this::processFrameWorker);
        } catch (RejectedExecutionException rejected) {
            synchronized (stateLock) {
                frameWorkerScheduled = false;
                RawFrame rawFrame = pendingRawFrame;
                pendingRawFrame = null;
                PreparedFrame oldFrame = pendingPreparedFrame;
                pendingPreparedFrame = null;
                recycleFrame(oldFrame);
                if (rawFrame != null) {
                    skippedFrames++;
                }
            }
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=schedule_frame_worker_failed",
                    rejected
            );
        }
    }

    /**
     * Loops only after a conversion failure, moving on to the newest raw frame. Every other path
     * sends at most one frame and returns. The next frame is scheduled from handleReply once the
     * slot is free.
     */
    private void processFrameWorker() {
        while (true) {
            RawFrame rawFrame;
            synchronized (stateLock) {
                if (released || aiProcessInFlight) {
                    frameWorkerScheduled = false;
                    return;
                }
                rawFrame = pendingRawFrame;
                pendingRawFrame = null;
                if (rawFrame == null) {
                    frameWorkerScheduled = false;
                    return;
                }
            }

            PreparedFrame preparedFrame = prepareFrame(rawFrame);
            if (preparedFrame == null) {
                conversionErrorCount++;
                rawFrame.callback.onAnalyzerUnavailable("无法转换篮球AI画面");
                continue;
            }

            Messenger messenger = getActiveMessenger();
            if (messenger == null) {
                synchronized (stateLock) {
                    skippedFrames++;
                    frameWorkerScheduled = false;
                }
                recycleFrameBuffer(preparedFrame);
                return;
            }

            synchronized (stateLock) {
                // These checks are repeated after preparation, because a reply, reset, release or
                // loss can happen while the frame is being copied.
                if (released || aiProcessInFlight || preparedFrame.generation != sessionGeneration) {
                    skippedFrames++;
                    recycleFrame(preparedFrame);
                    frameWorkerScheduled = false;
                    return;
                }
            }

            if (!dispatchFrame(messenger, preparedFrame)) {
                recycleFrameBuffer(preparedFrame);
                synchronized (stateLock) {
                    frameWorkerScheduled = false;
                }
                return;
            }
            synchronized (stateLock) {
                frameWorkerScheduled = false;
            }
            return;
        }
    }

    private void recycleFrame(@Nullable PreparedFrame frame) {
        recycleFrameBuffer(frame);
    }

    /**
     * Claims the single in-flight slot before sending. Setting pendingFrameId, the callback and
     * the timeout under the lock first lets handleReply match the reply on the main thread. Only
     * one frame is ever out at a time. A frame that finds the slot taken is dropped and counted as
     * replaced.
     */
    private boolean dispatchFrame(@NonNull Messenger messenger, @NonNull PreparedFrame frame) {
        byte[] bytes = frame.bytes;
        if (bytes == null) {
            return false;
        }

        long frameId;
        long timeoutMs;
        synchronized (stateLock) {
            if (released) {
                return false;
            }
            if (aiProcessInFlight) {
                preparedReplacedCount++;
                skippedFrames++;
                return false;
            }
            // Frame ids start at 1 and only grow. Zero is the "nothing pending" value that
            // clearPendingRequest and handleServiceLost store.
            frameId = nextFrameId++;
            aiProcessInFlight = true;
            pendingFrameId = frameId;
            requestStartMs = frame.startedAtMs;
            // While awaitingWarmupReply is still true, this request gets the 30 s warmup timeout
            // instead of the normal 10 s.
            timeoutMs = currentRequestTimeoutMs();
            pendingRequestTimeoutMs = timeoutMs;
            pendingCallback = frame.callback;
            lastFrameRawCopyMs = frame.rawCopyMs;
            lastFrameQueueWaitMs = frame.queueWaitMs;
            lastFrameBitmapMs = frame.bitmapMs;
            lastFrameCopyMs = frame.copyMs;
            lastFramePreprocessMs = frame.preprocessMs;
            lastFramePreparedWaitMs = Math.max(0L, SystemClock.elapsedRealtime() - frame.preparedAtMs);
            frameWidth = frame.analysisWidth;
            frameHeight = frame.analysisHeight;
        }

        // DISPATCH_NOT_HANDLED falls back to the pipe, covering an old API level or a shared
        // memory write failure. DISPATCH_FAILED means the binder send itself failed and the
        // service was already treated as lost. Sending the same frame again through a pipe would
        // only fail again.
        int sharedMemoryDispatch = dispatchViaSharedMemory(messenger, frame, bytes, frameId, timeoutMs);
        if (sharedMemoryDispatch == DISPATCH_SENT) {
            return true;
        }
        if (sharedMemoryDispatch == DISPATCH_FAILED) {
            return false;
        }

        return dispatchViaPipe(messenger, frame, bytes, frameId, timeoutMs);
    }

    private int dispatchViaSharedMemory(@NonNull Messenger messenger,
                                        @NonNull PreparedFrame frame,
                                        @NonNull byte[] bytes,
                                        long frameId,
                                        long timeoutMs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return DISPATCH_NOT_HANDLED;
        }

        SharedMemory sharedMemory = writeSharedMemoryFrame(bytes, frameId);
        if (sharedMemory == null) {
            return DISPATCH_NOT_HANDLED;
        }

        try {
            long sendStartedAtMs = SystemClock.elapsedRealtime();
            synchronized (stateLock) {
                if (sharedMemory != frameSharedMemory) {
                    clearPendingRequest();
                    recycleFrameBuffer(frame);
                    return DISPATCH_FAILED;
                }
                sendSharedMemoryFrame(messenger, sharedMemory, frameId, frame);
            }
            lastFrameSendMs = Math.max(0L, SystemClock.elapsedRealtime() - sendStartedAtMs);
            mainHandler.removeCallbacks(requestTimeoutTask);
            mainHandler.postDelayed(requestTimeoutTask, timeoutMs);
            // The bytes now sit in shared memory, so the heap buffer can go back to the pool at
            // once. The region is written again only when no request is in flight: after a reply,
            // a timeout or a service loss.
            frame.bytes = null;
            recycleBuffer(bytes);
            processedFrames++;
            return DISPATCH_SENT;
        } catch (RemoteException exception) {
            clearPendingRequest();
            recycleFrameBuffer(frame);
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=send_shared_memory_failed",
                    exception
            );
            handleServiceLost("send_shared_memory_failed");
            return DISPATCH_FAILED;
        }
    }

    private boolean dispatchViaPipe(@NonNull Messenger messenger,
                                    @NonNull PreparedFrame frame,
                                    @NonNull byte[] bytes,
                                    long frameId,
                                    long timeoutMs) {
        ParcelFileDescriptor[] pipe;
        try {
            pipe = ParcelFileDescriptor.createPipe();
        } catch (IOException exception) {
            clearPendingRequest();
            frame.callback.onAnalyzerUnavailable("无法创建篮球AI传输通道");
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=create_pipe_failed",
                    exception
            );
            return false;
        }

        // Set before the write is scheduled. A failure below still leaves "pipe" as the last
        // transport in diagnostics.
        lastFrameTransport = "pipe";
        if (!scheduleFrameWrite(pipe[1], bytes, frameId)) {
            closeDescriptorQuietly(pipe[0]);
            clearPendingRequest();
            recycleFrameBuffer(frame);
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process_client action=drop_frame"
                            + " reason=pipe_writer_unavailable"
            );
            return false;
        }

        // From here the buffer belongs to the pipe writer task, which recycles it when done. This
        // is why recycleFrameBuffer in the catch below finds null and does nothing.
        frame.bytes = null;
        try {
            long sendStartedAtMs = SystemClock.elapsedRealtime();
            sendPipeFrame(messenger, pipe[0], frameId, frame);
            lastFrameSendMs = Math.max(0L, SystemClock.elapsedRealtime() - sendStartedAtMs);
            mainHandler.removeCallbacks(requestTimeoutTask);
            mainHandler.postDelayed(requestTimeoutTask, timeoutMs);
            processedFrames++;
            return true;
        } catch (RemoteException exception) {
            // Clearing the pending request also closes the recorded write end. A writer blocked on
            // a full pipe then fails out instead of waiting forever.
            closeDescriptorQuietly(pipe[0]);
            clearPendingRequest();
            recycleFrameBuffer(frame);
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=send_failed",
                    exception
            );
            handleServiceLost("send_failed");
            return false;
        }
    }

    private void clearPendingRequest() {
        synchronized (stateLock) {
            pendingCallback = null;
            aiProcessInFlight = false;
            pendingFrameId = 0L;
            requestStartMs = 0L;
            pendingRequestTimeoutMs = 0L;
            closeDescriptor(pendingFrameDescriptor);
            pendingFrameDescriptor = null;
        }
        mainHandler.removeCallbacks(requestTimeoutTask);
    }

    /**
     * The read end is closed locally after the send, whether or not it succeeded. Parceling the
     * descriptor gives the receiver its own duplicate. The keys and codes here must stay the same
     * as in buildFrameBundle plus frame_transport, so change both lists together.
     */
    private void sendPipeFrame(@NonNull Messenger messenger,
                               @NonNull ParcelFileDescriptor fd,
                               long frameId,
                               @NonNull PreparedFrame frame) throws RemoteException {
        Message message = Message.obtain(null, MSG_ANALYZE_FRAME);
        message.replyTo = replyMessenger;

        Bundle data = new Bundle();
        data.putLong("frame_id", frameId);
        data.putLong("frame_timestamp_ms", frame.timestampMs);
        data.putInt("frame_width", frame.frameWidth);
        data.putInt("frame_height", frame.frameHeight);
        data.putInt("frame_byte_count", frame.frameByteCount);
        data.putInt("frame_transport", FRAME_TRANSPORT_PIPE);
        data.putInt("frame_format", FRAME_FORMAT_YUV_PLANES);
        data.putInt("frame_rotation_degrees", frame.rotationDegrees);
        data.putInt("y_byte_count", frame.yByteCount);
        data.putInt("u_byte_count", frame.uByteCount);
        data.putInt("v_byte_count", frame.vByteCount);
        data.putInt("y_row_stride", frame.yRowStride);
        data.putInt("y_pixel_stride", frame.yPixelStride);
        data.putInt("u_row_stride", frame.uRowStride);
        data.putInt("u_pixel_stride", frame.uPixelStride);
        data.putInt("v_row_stride", frame.vRowStride);
        data.putInt("v_pixel_stride", frame.vPixelStride);
        data.putParcelable("frame_fd", fd);
        message.setData(data);

        try {
            messenger.send(message);
        } finally {
            closeDescriptorQuietly(fd);
        }
    }

    private void sendSharedMemoryFrame(@NonNull Messenger messenger,
                                       @NonNull SharedMemory sharedMemory,
                                       long frameId,
                                       @NonNull PreparedFrame frame) throws RemoteException {
        Message message = Message.obtain(null, MSG_ANALYZE_FRAME);
        message.replyTo = replyMessenger;

        Bundle data = buildFrameBundle(frameId, frame);
        data.putInt(
                "frame_transport",
                FRAME_TRANSPORT_SHARED_MEMORY
        );
        data.putParcelable("frame_shared_memory", sharedMemory);
        message.setData(data);

        messenger.send(message);
    }

    /**
     * Geometry and plane layout shared by both transports. Each plane's row and pixel strides
     * travel with its byte count, so the receiver can index padded rows in the packed buffer.
     */
    @NonNull
    private Bundle buildFrameBundle(long frameId, @NonNull PreparedFrame frame) {
        Bundle data = new Bundle();
        data.putLong("frame_id", frameId);
        data.putLong("frame_timestamp_ms", frame.timestampMs);
        data.putInt("frame_width", frame.frameWidth);
        data.putInt("frame_height", frame.frameHeight);
        data.putInt("frame_byte_count", frame.frameByteCount);
        data.putInt("frame_format", FRAME_FORMAT_YUV_PLANES);
        data.putInt("frame_rotation_degrees", frame.rotationDegrees);
        data.putInt("y_byte_count", frame.yByteCount);
        data.putInt("u_byte_count", frame.uByteCount);
        data.putInt("v_byte_count", frame.vByteCount);
        data.putInt("y_row_stride", frame.yRowStride);
        data.putInt("y_pixel_stride", frame.yPixelStride);
        data.putInt("u_row_stride", frame.uRowStride);
        data.putInt("u_pixel_stride", frame.uPixelStride);
        data.putInt("v_row_stride", frame.vRowStride);
        data.putInt("v_pixel_stride", frame.vPixelStride);
        return data;
    }

    /**
     * Runs on the main looper. Warmup replies take their own path. Any other reply whose frame_id
     * is not the pending one is ignored: for example a late answer after a timeout, or after a
     * service loss reset the pending id.
     */
    private boolean handleReply(@NonNull Message message) {
        if (message.what == MSG_WARMUP_RESULT) {
            return handleWarmupReply(message);
        }

        Bundle data = message.getData();
        data.setClassLoader(BasketballRemoteShotAnalyzer.class.getClassLoader());
        long frameId = data.getLong("frame_id");
        long aiAnalyzeMs = data.getLong("analyze_ms");
        long aiPipeReadMs = data.getLong("ai_pipe_read_ms", -1L);
        long aiBitmapMs = data.getLong("ai_bitmap_ms", -1L);
        long aiDetectMs = data.getLong("ai_detect_ms", -1L);
        boolean windowActive = data.getBoolean("active_shot_window", false);
        BasketballShotAnalyzer.Callback callback;
        long frameStartMs;
        synchronized (stateLock) {
            if (frameId != pendingFrameId) {
                return true;
            }
            callback = pendingCallback;
            pendingCallback = null;
            aiProcessInFlight = false;
            pendingFrameId = 0L;
            frameStartMs = requestStartMs;
            requestStartMs = 0L;
            pendingRequestTimeoutMs = 0L;
            // The first matched frame reply ends the warmup phase for timeouts. Later requests use
            // the 10 s limit.
            awaitingWarmupReply = false;
        }
        mainHandler.removeCallbacks(requestTimeoutTask);

        lastFrameAiAnalyzeMs = aiAnalyzeMs;
        lastFrameAiPipeReadMs = aiPipeReadMs;
        lastFrameAiBitmapMs = aiBitmapMs;
        lastFrameAiDetectMs = aiDetectMs;
        lastFrameRoundTripMs = Math.max(0L, SystemClock.elapsedRealtime() - frameStartMs);
        activeShotWindow = windowActive;
        logFramePipeline(frameId, lastFrameRoundTripMs);

        // processedFrames counts dispatched frames, so the first 8 sends neither feed the averages
        // nor change the rate. During that phase the slow streak and pause request are held at
        // zero.
        if (processedFrames > WARMUP_ANALYZED_FRAMES) {
            sampledFrameCount++;
            totalFrameTotalMs += lastFrameRoundTripMs;
            maxFrameTotalMs = Math.max(maxFrameTotalMs, lastFrameRoundTripMs);
            adjustProcessRate(lastFrameRoundTripMs);
        } else {
            consecutiveSlowFrames = 0;
            pausePerformanceRequested = false;
        }

        // With no callback, for example after a reset, the reply still frees the slot. The worker
        // is kicked so a waiting frame is sent.
        if (callback == null) {
            scheduleFrameWorker();
            return true;
        }

        if (message.what == MSG_RESULT) {
            BasketballShotAnalysisResult result = data.getParcelable("result");
            if (result != null) {
                callback.onResult(result);
            } else {
                callback.onAnalyzerUnavailable("篮球AI进程返回结果为空");
            }
            scheduleFrameWorker();
            return true;
        }
        if (message.what == MSG_ERROR) {
            String errorMessage = data.getString("message", "篮球AI进程暂时不可用");
            boolean fatalFromRemote = data.getBoolean("fatal_unavailable", false);
            if (fatalFromRemote || SecureBasketballModelManager.isFatalModelUnavailableMessage(errorMessage)) {
                callback.onAnalyzerUnavailable(errorMessage);
                scheduleFrameWorker();
                return true;
            }

            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process_client action=remote_unavailable"
                            + " message=" + errorMessage
                            + " fatal=false"
            );
            // A non-fatal error restarts warmup only if warmup has not yet succeeded.
            // bindAiProcessService does nothing while already bound or binding.
            if (needsWarmupRetry()) {
                BasketballTfliteDetector.prefetchModelIfEnabled(appContext);
                scheduleWarmupRetry(errorMessage);
            }
            bindAiProcessService();
            scheduleFrameWorker();
            return true;
        }
        scheduleFrameWorker();
        return true;
    }

    /**
     * Records the write end as pendingFrameDescriptor before queueing the write.
     * clearPendingRequest, handleServiceLost and release can then close it and unblock a writer
     * stuck on a pipe that nobody reads. If the executor was already shut down, execute throws
     * RejectedExecutionException, a RuntimeException. The descriptor is then closed here and the
     * caller drops the frame.
     */
    private boolean scheduleFrameWrite(@NonNull ParcelFileDescriptor writeFd,
                                       @NonNull byte[] bytes,
                                       long frameId) {
        try {
            synchronized (stateLock) {
                pendingFrameDescriptor = writeFd;
            }
            pipeWriteExecutor.execute(() -> writePipeFrame(writeFd, bytes, frameId));
            return true;
        } catch (RuntimeException exception) {
            synchronized (stateLock) {
                if (pendingFrameDescriptor == writeFd) {
                    pendingFrameDescriptor = null;
                }
            }
            closeDescriptorQuietly(writeFd);
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=schedule_write_frame_failed",
                    exception
            );
            return false;
        }
    }

    /**
     * Runs on the single pipe writer thread. It writes in 256 KiB chunks: a 614,400-byte frame
     * goes out as 262,144 + 262,144 + 90,256 bytes. Each write can block until the AI process
     * reads.
     */
    private void writePipeFrame(@NonNull ParcelFileDescriptor writeFd,
                                @NonNull byte[] bytes,
                                long frameId) {
        long startedAtMs = SystemClock.elapsedRealtime();
        try (FileOutputStream outputStream = new FileOutputStream(writeFd.getFileDescriptor())) {
            int offset = 0;
            while (offset < bytes.length) {
                int chunkBytes = Math.min(PIPE_WRITE_CHUNK_BYTES, bytes.length - offset);
                outputStream.write(bytes, offset, chunkBytes);
                offset += chunkBytes;
            }
            outputStream.flush();
            long writeMs = Math.max(0L, SystemClock.elapsedRealtime() - startedAtMs);
            lastFramePipeWriteMs = writeMs;
            if (writeMs >= SLOW_PIPE_WRITE_MS) {
                SecureBasketballModelManager.logDetectionMonitorWarn(
                        "stage=ai_process_client action=slow_pipe_write"
                                + " frameId=" + frameId
                                + " bytes=" + bytes.length
                                + " writeMs=" + writeMs
                );
            }
        } catch (IOException exception) {
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=write_frame_failed",
                    exception
            );
        } finally {
            // Clears the record only if it still points at this write end. A later frame may have
            // stored its own descriptor by then.
            synchronized (stateLock) {
                if (pendingFrameDescriptor == writeFd) {
                    pendingFrameDescriptor = null;
                }
            }
            closeDescriptorQuietly(writeFd);
            // The buffer is returned to the pool only after the last write, never earlier, because
            // the pipe reads from it directly.
            recycleBuffer(bytes);
        }
    }

    /**
     * Reuses one mapped region across frames. It is recreated only when the frame size changes,
     * for example after a resolution change. On any error it returns null after releasing the
     * region, and the frame goes through the pipe instead.
     */
    @Nullable
    private SharedMemory writeSharedMemoryFrame(@NonNull byte[] bytes, long frameId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return null;
        }
        try {
            SharedMemory sharedMemory;
            ByteBuffer writeBuffer;
            long startedAtMs;
            synchronized (stateLock) {
                if (released) {
                    return null;
                }
                if (frameSharedMemory == null || frameSharedBuffer == null || sharedMemorySize != bytes.length) {
                    releaseSharedMemory();
                    frameSharedMemory = SharedMemory.create("basketball_ai_frame", bytes.length);
                    frameSharedBuffer = frameSharedMemory.mapReadWrite();
                    sharedMemorySize = bytes.length;
                }
                sharedMemory = frameSharedMemory;
                writeBuffer = frameSharedBuffer;
                startedAtMs = SystemClock.elapsedRealtime();
                // The buffer is reused, so position and limit must be reset before each put. Otherwise
                // the put would start where the last frame ended.
                writeBuffer.position(0);
                writeBuffer.limit(bytes.length);
                writeBuffer.put(bytes, 0, bytes.length);
            }
            long writeMs = Math.max(0L, SystemClock.elapsedRealtime() - startedAtMs);
            // The shared memory copy time reuses the pipe write field, so both transports show in
            // the same stage of the logs and the rate logic.
            lastFramePipeWriteMs = writeMs;
            lastFrameTransport = "shared_memory";
            if (writeMs >= SLOW_SHARED_MEMORY_WRITE_MS) {
                SecureBasketballModelManager.logDetectionMonitorWarn(
                        "stage=ai_process_client action=slow_shared_memory_write"
                                + " frameId=" + frameId
                                + " bytes=" + bytes.length
                                + " writeMs=" + writeMs
                );
            }
            return sharedMemory;
        } catch (ErrnoException | RuntimeException exception) {
            SecureBasketballModelManager.logWarn(
                    "stage=ai_process_client action=shared_memory_write_failed",
                    exception
            );
            synchronized (stateLock) {
                releaseSharedMemory();
            }
            return null;
        }
    }

    /**
     * Must be called with stateLock held; every caller here does. The mapping is unmapped before
     * the region is closed.
     */
    private void releaseSharedMemory() {
        if (frameSharedBuffer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                SharedMemory.unmap(frameSharedBuffer);
            } catch (RuntimeException ignored) {
            }
        }
        frameSharedBuffer = null;
        if (frameSharedMemory != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                frameSharedMemory.close();
            } catch (RuntimeException ignored) {
            }
        }
        frameSharedMemory = null;
        sharedMemorySize = 0;
    }

    @Nullable
    private String takeFatalModelMessage() {
        synchronized (stateLock) {
            String message = fatalModelMessage;
            fatalModelMessage = null;
            return message;
        }
    }

    /**
     * Checks again on the main thread, because a reply may have arrived first. A real timeout is
     * handled as a lost service, which forces a rebind and a new warmup.
     */
    private void onRequestTimeout() {
        synchronized (stateLock) {
            if (!aiProcessInFlight || released) {
                return;
            }
        }
        long frameId;
        long timeoutMs;
        boolean warmupWasPending;
        long elapsedMs;
        synchronized (stateLock) {
            frameId = pendingFrameId;
            timeoutMs = pendingRequestTimeoutMs > 0L ? pendingRequestTimeoutMs : currentRequestTimeoutMs();
            warmupWasPending = awaitingWarmupReply;
            elapsedMs = requestStartMs <= 0L ? timeoutMs : Math.max(0L, SystemClock.elapsedRealtime() - requestStartMs);
        }
        SecureBasketballModelManager.logDetectionMonitorWarn(
                "stage=ai_process_client action=request_timeout"
                        + " timeoutMs=" + timeoutMs
                        + " warmup=" + warmupWasPending
                        + " frameId=" + frameId
                        + " elapsedMs=" + elapsedMs
        );
        handleServiceLost("request_timeout");
    }

    private long currentRequestTimeoutMs() {
        return awaitingWarmupReply
                ? WARMUP_REQUEST_TIMEOUT_MS
                : NORMAL_REQUEST_TIMEOUT_MS;
    }

    /**
     * Treats any loss the same way: a disconnect, a dead binding, a failed send, a warmup timeout
     * or a request timeout. It frees the in-flight slot and forgets warmup, because the next
     * process must warm up again. It also unbinds and posts a rebind after 500 ms. nextBindAtMs
     * blocks earlier rebind attempts from getActiveMessenger during that gap.
     */
    private void handleServiceLost(@NonNull String reason) {
        synchronized (stateLock) {
            remoteMessenger = null;
            aiProcessBound = false;
            aiProcessBinding = false;
            nextBindAtMs = SystemClock.elapsedRealtime() + BIND_RETRY_DELAY_MS;
            pendingCallback = null;
            aiProcessInFlight = false;
            pendingFrameId = 0L;
            requestStartMs = 0L;
            pendingRequestTimeoutMs = 0L;
            awaitingWarmupReply = true;
            warmupInFlight = false;
            warmupCompleted = false;
            lastWarmupOk = false;
            warmupStartMs = 0L;
            warmupRetryCount = 0;
            nextWarmupRetryAtMs = 0L;
            // Closing the write end makes a writer that is blocked on the old pipe fail and exit.
            closeDescriptor(pendingFrameDescriptor);
            pendingFrameDescriptor = null;
            releaseSharedMemory();
        }
        mainHandler.removeCallbacks(requestTimeoutTask);
        mainHandler.removeCallbacks(warmupRetryTask);
        SecureBasketballModelManager.logDetectionMonitorWarn(
                "stage=ai_process_client action=service_lost reason=" + reason
        );
        try {
            appContext.unbindService(serviceConnection);
        } catch (Throwable ignored) {
        }
        mainHandler.postDelayed(this::bindAiProcessService, BIND_RETRY_DELAY_MS);
    }

    private void sendSimpleMessage(int what) {
        Messenger messenger;
        synchronized (stateLock) {
            messenger = remoteMessenger;
        }
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(Message.obtain(null, what));
        } catch (RemoteException exception) {
            handleServiceLost("send_simple_failed");
        }
    }

    private boolean needsWarmupRetry() {
        synchronized (stateLock) {
            return !released && !lastWarmupOk && !warmupInFlight && !warmupCompleted;
        }
    }

    /**
     * lastWarmupMs is the larger of the remote analyze time and the local round trip. A fatal
     * failure is kept in fatalModelMessage with no retry scheduled. The next process call reports
     * it once to its callback.
     */
    private boolean handleWarmupReply(@NonNull Message message) {
        Bundle data = message.getData();
        data.setClassLoader(BasketballRemoteShotAnalyzer.class.getClassLoader());
        boolean ok = data.getBoolean("warmup_ok", false);
        String detail = data.getString("message", ok ? "ok" : "failed");
        long remoteAnalyzeMs = data.getLong("analyze_ms");
        long startedAtMs;
        long endedAtMs;
        long elapsedMs;
        synchronized (stateLock) {
            warmupInFlight = false;
            warmupCompleted = ok;
            lastWarmupOk = ok;
            awaitingWarmupReply = false;
            startedAtMs = warmupStartMs;
            endedAtMs = SystemClock.elapsedRealtime();
            elapsedMs = startedAtMs <= 0L ? remoteAnalyzeMs : Math.max(0L, endedAtMs - startedAtMs);
            lastWarmupMs = Math.max(remoteAnalyzeMs, elapsedMs);
            warmupStartMs = 0L;
            if (ok) {
                warmupRetryCount = 0;
                nextWarmupRetryAtMs = 0L;
            }
        }
        if (ok) {
            mainHandler.removeCallbacks(warmupRetryTask);
        }
        SecureBasketballModelManager.logDetectionMonitor(
                "stage=ai_process_client action=warmup_finish"
                        + " ok=" + ok
                        + " elapsedMs=" + elapsedMs
                        + " analyzeMs=" + remoteAnalyzeMs
                        + " retryCount=" + warmupRetryCount
                        + " skippedFrames=" + warmupSkippedFrames
                        + " message=" + detail
        );
        if (!ok) {
            if (SecureBasketballModelManager.isFatalModelUnavailableMessage(detail)) {
                synchronized (stateLock) {
                    fatalModelMessage = detail;
                    nextWarmupRetryAtMs = 0L;
                }
                mainHandler.removeCallbacks(warmupRetryTask);
                SecureBasketballModelManager.logDetectionMonitorWarn(
                        "stage=ai_process_client action=warmup_fatal"
                                + " message=" + detail
                );
                return true;
            }
            // 非致命的预热失败：安排下一次预热重试。
            BasketballTfliteDetector.prefetchModelIfEnabled(appContext);
            scheduleWarmupRetry(detail);
            return true;
        }
        scheduleFrameWorker();
        return true;
    }

    private void logFramePipeline(long frameId, long totalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean slowFrame = totalMs >= FRAME_SLOW_MS
                || lastFrameRawCopyMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFrameQueueWaitMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFramePreprocessMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFrameBitmapMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFrameCopyMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFramePreparedWaitMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFramePipeWriteMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFrameAiPipeReadMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFrameAiBitmapMs >= SLOW_STAGE_THRESHOLD_MS
                || lastFrameAiAnalyzeMs >= FRAME_SLOW_MS;
        // Stage timings are logged at most once every 10 s, unless any stage was slow.
        if (!slowFrame && now - lastPipelineLogMs < 10_000L) {
            return;
        }
        lastPipelineLogMs = now;
        SecureBasketballModelManager.logDetectionMonitor(
                "stage=ai_process_client action=frame_pipeline"
                        + " frameId=" + frameId
                        + " size=" + frameWidth + "x" + frameHeight
                        + " totalMs=" + totalMs
                        + " rawCopyMs=" + lastFrameRawCopyMs
                        + " queueWaitMs=" + lastFrameQueueWaitMs
                        + " preprocessMs=" + lastFramePreprocessMs
                        + " bitmapMs=" + lastFrameBitmapMs
                        + " copyMs=" + lastFrameCopyMs
                        + " preparedWaitMs=" + lastFramePreparedWaitMs
                        + " sendMs=" + lastFrameSendMs
                        + " transport=" + lastFrameTransport
                        + " pipeWriteMs=" + lastFramePipeWriteMs
                        + " aiAnalyzeMs=" + lastFrameAiAnalyzeMs
                        + " aiPipeReadMs=" + lastFrameAiPipeReadMs
                        + " aiBitmapMs=" + lastFrameAiBitmapMs
                        + " aiDetectMs=" + lastFrameAiDetectMs
                        + " processedFrames=" + processedFrames
                        + " skippedFrames=" + skippedFrames
                        + " rawReplaced=" + rawReplacedCount
                        + " preparedReplaced=" + preparedReplacedCount
                        + " conversionErrors=" + conversionErrorCount
                        + " processEveryN=" + Math.max(deviceTargetProcessEveryN, processEveryN)
        );
    }

    /**
     * Adapts the frame skip rate to the last measured round trip. Tiers are checked from slowest
     * to fastest, and only the first match applies. A round trip of 850 ms or more jumps N
     * straight to 24, and a second such frame in a row sets the pause request. From 520 to 849 ms,
     * N becomes at least 12 and grows by 4: from 4 it goes to 12, from 12 to 16. From 180 to 519
     * ms, or a detect time of 150 ms or more, N becomes max(N + 2, 8). That happens on the third
     * slow frame in a row, or at once when the total is 300 ms or more or detect is 220 ms or
     * more. The warm tier waits for three in a row, then applies max(N + 1, 6). Every result is
     * capped at 24.
     */
    private synchronized void adjustProcessRate(long totalMs) {
        int before = Math.max(deviceTargetProcessEveryN, processEveryN);
        String slowReason = classifySlowReason(totalMs);
        if (totalMs >= FRAME_PAUSE_THRESHOLD_MS) {
            consecutiveSlowFrames++;
            processEveryN = MAX_PROCESS_EVERY_N;
            if (consecutiveSlowFrames >= PAUSE_CONSECUTIVE_SLOW_FRAMES) {
                pausePerformanceRequested = true;
            }
        } else if (totalMs >= FRAME_VERY_SLOW_MS) {
            consecutiveSlowFrames++;
            processEveryN = Math.min(MAX_PROCESS_EVERY_N, Math.max(processEveryN + 4, 12));
        } else if (totalMs >= FRAME_SLOW_MS
                || lastFrameAiDetectMs >= AI_DETECT_SLOW_MS) {
            consecutiveSlowFrames++;
            if (consecutiveSlowFrames >= SLOW_FRAMES_BEFORE_THROTTLE
                    || totalMs >= 300L
                    || lastFrameAiDetectMs >= 220L) {
                processEveryN = Math.min(MAX_PROCESS_EVERY_N, Math.max(processEveryN + 2, 8));
            }
        } else if (totalMs >= FRAME_WARM_MS
                || lastFrameAiDetectMs >= AI_DETECT_WARM_MS
                || lastFramePreparedWaitMs >= SLOW_PREPARED_WAIT_MS
                || lastFramePipeWriteMs >= SLOW_PIPE_WRITE_MS
                || lastFrameAiPipeReadMs >= SLOW_PIPE_WRITE_MS) {
            consecutiveSlowFrames++;
            if (consecutiveSlowFrames >= SLOW_FRAMES_BEFORE_THROTTLE) {
                processEveryN = Math.min(MAX_PROCESS_EVERY_N, Math.max(processEveryN + 1, 6));
            }
        } else {
            // Only a frame with no slow or warm signal clears the slow streak. Recovery steps down
            // by 2 only when every stage is clearly fast, and by 1 otherwise. It never drops below
            // the device target.
            consecutiveSlowFrames = 0;
            int recoveryStep = totalMs <= FAST_FRAME_MS
                    && lastFrameAiDetectMs >= 0L
                    && lastFrameAiDetectMs <= AI_DETECT_WARM_MS - 30L
                    && lastFramePreparedWaitMs < SLOW_PREPARED_WAIT_MS / 2L
                    && lastFramePipeWriteMs < SLOW_PIPE_WRITE_MS * 2 / 3
                    && lastFrameAiPipeReadMs < SLOW_PIPE_WRITE_MS * 2 / 3
                    ? 2
                    : 1;
            // N is floored at the device target, so N can only fall while the device target stays
            // below it.
            processEveryN = Math.max(deviceTargetProcessEveryN, processEveryN - recoveryStep);
        }
        int after = Math.max(deviceTargetProcessEveryN, processEveryN);
        if (after != before) {
            SecureBasketballModelManager.logDetectionMonitor(
                    "stage=ai_process_client action=adaptive_frame_skip"
                            + " reason=" + slowReason
                            + " direction=" + (after > before ? "throttle" : "recover")
                            + " previousProcessEveryN=" + before
                            + " appliedProcessEveryN=" + after
                            + " deviceTargetProcessEveryN=" + deviceTargetProcessEveryN
                            + " consecutiveSlowFrames=" + consecutiveSlowFrames
                            + " totalMs=" + totalMs
                            + " preparedWaitMs=" + lastFramePreparedWaitMs
                            + " pipeWriteMs=" + lastFramePipeWriteMs
                            + " aiPipeReadMs=" + lastFrameAiPipeReadMs
                            + " aiDetectMs=" + lastFrameAiDetectMs
            );
        }
    }

    @NonNull
    private String classifySlowReason(long totalMs) {
        if (totalMs >= FRAME_PAUSE_THRESHOLD_MS) {
            return "frame_pause_threshold";
        }
        if (totalMs >= FRAME_VERY_SLOW_MS) {
            return "frame_very_slow";
        }
        if (lastFrameAiDetectMs >= AI_DETECT_SLOW_MS) {
            return "ai_detect_slow";
        }
        if (totalMs >= FRAME_SLOW_MS) {
            return "frame_slow";
        }
        if (lastFrameAiDetectMs >= AI_DETECT_WARM_MS) {
            return "ai_detect_warm";
        }
        if (lastFramePreparedWaitMs >= SLOW_PREPARED_WAIT_MS) {
            return "prepared_wait_slow";
        }
        if (lastFramePipeWriteMs >= SLOW_PIPE_WRITE_MS) {
            return "pipe_write_slow";
        }
        if (lastFrameAiPipeReadMs >= SLOW_PIPE_WRITE_MS) {
            return "pipe_read_slow";
        }
        if (totalMs >= FRAME_WARM_MS) {
            return "frame_warm";
        }
        return "stable";
    }

    /**
     * Heap copies of the three planes plus their strides. Everything is captured before the
     * ImageProxy is closed, so later stages never touch camera memory.
     */
    private static final class RawFrame {

        private final int frameWidth;

        private final int frameHeight;

        private final int rotationDegrees;

        private final byte[] yBytes;

        private final byte[] uBytes;

        private final byte[] vBytes;

        private final int yRowStride;

        private final int yPixelStride;

        private final int uRowStride;

        private final int uPixelStride;

        private final int vRowStride;

        private final int vPixelStride;

        private final long captureTimeMs;

        private final long startedAtMs;

        private final long enqueuedAtMs;

        private final BasketballShotAnalyzer.Callback callback;

        private long copyMs;

        private int generation;

        private RawFrame(int frameWidth,
                         int frameHeight,
                         int rotationDegrees,
                         @NonNull byte[] yBytes,
                         @NonNull byte[] uBytes,
                         @NonNull byte[] vBytes,
                         int yRowStride,
                         int yPixelStride,
                         int uRowStride,
                         int uPixelStride,
                         int vRowStride,
                         int vPixelStride,
                         long captureTimeMs,
                         long startedAtMs,
                         long enqueuedAtMs,
                         @NonNull BasketballShotAnalyzer.Callback callback) {
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.rotationDegrees = rotationDegrees;
            this.yBytes = yBytes;
            this.uBytes = uBytes;
            this.vBytes = vBytes;
            this.yRowStride = yRowStride;
            this.yPixelStride = yPixelStride;
            this.uRowStride = uRowStride;
            this.uPixelStride = uPixelStride;
            this.vRowStride = vRowStride;
            this.vPixelStride = vPixelStride;
            this.captureTimeMs = captureTimeMs;
            this.startedAtMs = startedAtMs;
            this.enqueuedAtMs = enqueuedAtMs;
            this.callback = callback;
        }

        @Nullable
        private static RawFrame fromImageProxy(@NonNull ImageProxy image,
                                               long captureTimeMs,
                                               long startedAtMs,
                                               @NonNull BasketballShotAnalyzer.Callback callback) {
            Image frameImage = image.getImage();
            if (frameImage == null) {
                return null;
            }

            Image.Plane[] planes = frameImage.getPlanes();
            if (planes == null || planes.length < 3) {
                return null;
            }

            byte[] yBytes = copyPlane(planes[0]);
            byte[] uBytes = copyPlane(planes[1]);
            byte[] vBytes = copyPlane(planes[2]);
            if (yBytes == null || uBytes == null || vBytes == null) {
                return null;
            }

            return new RawFrame(
                    frameImage.getWidth(),
                    frameImage.getHeight(),
                    image.getImageInfo().getRotationDegrees(),
                    yBytes,
                    uBytes,
                    vBytes,
                    planes[0].getRowStride(),
                    planes[0].getPixelStride(),
                    planes[1].getRowStride(),
                    planes[1].getPixelStride(),
                    planes[2].getRowStride(),
                    planes[2].getPixelStride(),
                    captureTimeMs,
                    startedAtMs,
                    SystemClock.elapsedRealtime(),
                    callback
            );
        }
    }

    /**
     * bytes is the only mutable field. It becomes null once the buffer is recycled or handed to
     * the pipe writer.
     */
    private static final class PreparedFrame {

        @Nullable
        private byte[] bytes;

        private final int frameWidth;

        private final int frameHeight;

        private final int analysisWidth;

        private final int analysisHeight;

        private final int rotationDegrees;

        private final int frameByteCount;

        private final int yByteCount;

        private final int uByteCount;

        private final int vByteCount;

        private final int yRowStride;

        private final int yPixelStride;

        private final int uRowStride;

        private final int uPixelStride;

        private final int vRowStride;

        private final int vPixelStride;

        private final long timestampMs;

        private final long startedAtMs;

        private final BasketballShotAnalyzer.Callback callback;

        private final long rawCopyMs;

        private final long queueWaitMs;

        private final long bitmapMs;

        private final long copyMs;

        private final long preprocessMs;

        private final long preparedAtMs;

        private final int generation;

        private PreparedFrame(@NonNull byte[] bytes,
                              int frameWidth,
                              int frameHeight,
                              int analysisWidth,
                              int analysisHeight,
                              int rotationDegrees,
                              int frameByteCount,
                              int yByteCount,
                              int uByteCount,
                              int vByteCount,
                              int yRowStride,
                              int yPixelStride,
                              int uRowStride,
                              int uPixelStride,
                              int vRowStride,
                              int vPixelStride,
                              long timestampMs,
                              long startedAtMs,
                              @NonNull BasketballShotAnalyzer.Callback callback,
                              long rawCopyMs,
                              long queueWaitMs,
                              long bitmapMs,
                              long copyMs,
                              long preprocessMs,
                              long preparedAtMs,
                              int generation) {
            this.bytes = bytes;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.analysisWidth = analysisWidth;
            this.analysisHeight = analysisHeight;
            this.rotationDegrees = rotationDegrees;
            this.frameByteCount = frameByteCount;
            this.yByteCount = yByteCount;
            this.uByteCount = uByteCount;
            this.vByteCount = vByteCount;
            this.yRowStride = yRowStride;
            this.yPixelStride = yPixelStride;
            this.uRowStride = uRowStride;
            this.uPixelStride = uPixelStride;
            this.vRowStride = vRowStride;
            this.vPixelStride = vPixelStride;
            this.timestampMs = timestampMs;
            this.startedAtMs = startedAtMs;
            this.callback = callback;
            this.rawCopyMs = rawCopyMs;
            this.queueWaitMs = queueWaitMs;
            this.bitmapMs = bitmapMs;
            this.copyMs = copyMs;
            this.preprocessMs = preprocessMs;
            this.preparedAtMs = preparedAtMs;
            this.generation = generation;
        }
    }

    /**
     * Copies the whole plane from position 0 to its limit, row padding included. A duplicate is
     * used so the camera buffer's own position is left unchanged.
     */
    @Nullable
    private static byte[] copyPlane(@NonNull Image.Plane plane) {
        ByteBuffer buffer = plane.getBuffer();
        if (buffer == null) {
            return null;
        }

        ByteBuffer duplicate = buffer.duplicate();
        duplicate.position(0);
        byte[] bytes = new byte[duplicate.remaining()];
        duplicate.get(bytes);
        return bytes;
    }

    /**
     * Moves the capture time back by the delay since the camera timestamp, compared on the
     * elapsedRealtime clock. If now is 50,000 ms and the delay is 40 ms, the result is 49,960. A
     * missing timestamp, a negative delay or one over 10 s means another time base, and now is
     * used.
     */
    private static long adjustCaptureTimeMs(@NonNull ImageProxy image, long now) {
        long captureTimeNs = image.getImageInfo().getTimestamp();
        if (captureTimeNs <= 0L) {
            return now;
        }
        long elapsedRealtimeNs = SystemClock.elapsedRealtimeNanos();
        long delayMs = (elapsedRealtimeNs - captureTimeNs) / 1_000_000L;
        if (delayMs < 0L || delayMs > MAX_CAPTURE_LATENCY_MS) {
            return now;
        }
        return Math.max(0L, now - delayMs);
    }

    private static void closeDescriptor(@Nullable ParcelFileDescriptor descriptor) {
        closeDescriptorQuietly(descriptor);
    }

    private static void closeDescriptorQuietly(@Nullable ParcelFileDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
