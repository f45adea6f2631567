/*
 * Runs on-device keyword spotting over live microphone audio with the sherpa-onnx KeywordSpotter
 * and reports results to a Callback on the main thread. Callers use prepare() to build the native
 * recognizer ahead of time, start() to run a recognition loop on a single background executor, and
 * stop() or release() to end it. setKeywordConfig() swaps the keyword set by detaching the cached
 * recognizer, so the next prepare or start rebuilds it. The loop reads 16 kHz PCM, gates it with a
 * simple loudness VAD, feeds a main stream and an optional marker stream, and posts detected
 * keywords and speech endpoints. A generation counter, bumped by every start, stop and watchdog
 * teardown, lets stale loops and already-posted callbacks see that they are obsolete, while a
 * main-thread watchdog and a short audio-failure retry schedule restart the loop when audio stalls
 * or the recorder fails.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.modules.shortvideo.record2.BasketballPlayerVoiceCommands;
import com.ellevan.abcplus.modules.shortvideo.record2.SystemTTS;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceAdCommandUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.k2fsa.sherpa.onnx.FeatureConfig;
import com.k2fsa.sherpa.onnx.KeywordSpotter;
import com.k2fsa.sherpa.onnx.KeywordSpotterConfig;
import com.k2fsa.sherpa.onnx.OnlineModelConfig;
import com.k2fsa.sherpa.onnx.OnlineStream;
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalKwsRealtimeClient {
    private static final String TAG = "LocalKwsRealtime";
    private static final String TRACE_TAG = "LocalKwsTrace";
    /**
     * Used for the AudioRecord, the feature config and every acceptWaveform call, so all three
     * must agree.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int FEATURE_DIM = 80;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final float KEYWORDS_THRESHOLD = 0.4f;
    /**
     * Samples per read; at 16000 Hz one full read covers 100 ms of audio (1600 / 16000).
     */
    private static final int BUFFER_SAMPLES = 1600;
    private static final int MAX_ACTIVE_PATHS = 8;
    /**
     * Timing rules for processVad: speech must span at least 280 ms and then be followed by 650 ms
     * of quiet before an endpoint is posted, and posted endpoints are at least 1600 ms apart.
     */
    private static final long VAD_MIN_SPEECH_MS = 280L;
    private static final long VAD_END_SILENCE_MS = 650L;
    private static final long VAD_ENDPOINT_COOLDOWN_MS = 1600L;
    /**
     * Mean absolute 16-bit sample value at or above which a read counts as speech; on a full scale
     * of 32768 this is roughly 2% (700 / 32768).
     */
    private static final int VAD_SPEECH_LEVEL = 700;
    /**
     * Recovery delays grow linearly: attempts 1, 2 and 3 wait 500, 1000 and 1500 ms, and a fourth
     * consecutive failure gives up.
     */
    private static final int MAX_AUDIO_FAILURE_RETRIES = 3;
    private static final long AUDIO_FAILURE_RETRY_DELAY_MS = 500L;
    /**
     * Static, so one block applies to every instance; the loop compares it with
     * SystemClock.elapsedRealtime(), and a value in the past means no block.
     */
    private static volatile long remoteAudioBlockedUntilElapsedMs;
    private static final long REMOTE_AUDIO_BLOCK_MAX_MS = 35_000L;

    private final Context appContext;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards keywordConfig and the prepared native objects (spotter, streams, marker labels,
     * unsupported-keyword list); the native decode calls themselves run outside it.
     */
    private final Object recognizerLock = new Object();
    private final Object audioRouteLock = new Object();
    /**
     * Bumped by start(), stop() and watchdog teardown; a loop or posted callback whose captured
     * value no longer matches treats its session as over.
     */
    private final AtomicInteger recognitionGeneration = new AtomicInteger();
    /**
     * One thread runs prepare tasks, recognition loops and recognizer frees in submission order,
     * so a queued free never overlaps a running loop's use of the native objects.
     */
    private final ExecutorService audioExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "local-kws-audio");
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });
    @Nullable
    private KeywordSpotter keywordSpotter;
    @Nullable
    private OnlineStream stream;
    /**
     * Kept as fields so cancelWatchdog can remove exactly these posted callbacks from the handler.
     */
    private final Runnable watchdogRunnable = this::runWatchdog;
    private final Runnable pendingWatchdogRestart = this::startAfterWatchdogRestart;
    private int watchdogRestartCount;
    private boolean watchdogScheduled;
    /**
     * Written by the audio loop and read by the watchdog; a zero time means the loop has not
     * started recording yet.
     */
    private volatile boolean readyNotified;
    private volatile long loopStartedAtElapsedMs;
    private volatile long lastPcmProgressAtElapsedMs;
    /**
     * Set by prepare() and start() and cleared only by release(); when false, a finished loop
     * frees the recognizer instead of keeping it cached.
     */
    private volatile boolean keepPrepared;
    /**
     * Stops duplicate prepare() calls while one build task is queued or running; cleared in that
     * task's finally block or when scheduling fails.
     */
    private volatile boolean prepareQueued;
    @Nullable
    private LocalKwsKeywordConfig keywordConfig;
    /**
     * Keywords the builder skipped for the current recognizer; they are reported to the callback
     * each time a loop starts.
     */
    @NonNull
    private List<String> preparedUnsupportedKeywords = Collections.emptyList();
    @Nullable
    private OnlineStream fallbackMarkerStream;
    /**
     * Labels parsed from the marker keyword text; a marker detection can only be delivered if its
     * keyword is in this set.
     */
    @NonNull
    private Set<String> fallbackMarkerLabels = Collections.emptySet();

    private volatile AudioRecord audioRecord;
    private volatile boolean started;
    private volatile boolean released;
    /**
     * Set by start() and cleared by stop(), release() and an exhausted recovery budget; both the
     * audio recovery path and the watchdog restart require it.
     */
    private volatile boolean autoRestartRequested;
    /**
     * VAD state uses wall-clock time, so endpoint times posted from it line up with the
     * System.currentTimeMillis() keyword times.
     */
    private boolean vadSpeechActive;
    private long vadSpeechStartWallMs;
    private long vadLastSpeechWallMs;
    private long vadLastEndpointWallMs;
    @Nullable
    private BluetoothAudioInputRouter audioInputRouter;
    /**
     * Counts consecutive recoverable audio failures; reset by stop() and after 50 successful reads
     * within one loop.
     */
    private int audioFailureRetryCount;

    /**
     * Only the application context is kept, so the client does not hold an Activity.
     */
    public LocalKwsRealtimeClient(@NonNull Context context, @NonNull Callback callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Does nothing when already started or released. The generation is bumped before started is
     * set, so any older loop stops matching; ready and progress times are cleared so the watchdog
     * judges the new loop from scratch. The watchdog is scheduled before the loop is queued, and
     * if a previous loop is still on the executor, the new one waits behind it.
     */
    public void start() {
        Log.i(TRACE_TAG, "stage=realtime action=start_requested started=" + started + " released=" + released);
        if (started || released) {
            Log.i(TRACE_TAG, "stage=realtime action=start_skip reason=" + (released ? "released" : "already_started"));
            return;
        }
        // Without the permission no loop is queued and the callback gets an unavailable message
        // instead.
        if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TRACE_TAG, "stage=realtime action=start_failed reason=missing_record_audio_permission");
            notifyUnavailable("语音识别缺少麦克风权限");
            return;
        }
        keepPrepared = true;
        autoRestartRequested = true;
        int generation = recognitionGeneration.incrementAndGet();
        started = true;
        readyNotified = false;
        loopStartedAtElapsedMs = 0L;
        lastPcmProgressAtElapsedMs = 0L;
        resetVadState();
        scheduleWatchdog();
        logVoiceEvent("action=start restartAttempt=" + watchdogRestartCount);
        try {
            // Execution is rejected once release() has shut the executor down, which lands in the
            // catch below.
            audioExecutor.execute(() -> runRecognitionLoop(generation));
        } catch (Throwable e) {
            started = false;
            Log.e(TRACE_TAG, "stage=realtime action=start_schedule_failed", e);
            notifyUnavailable("本地语音识别启动失败");
        }
    }

    /**
     * Safe to call when not started; it also clears the audio retry budget and the watchdog
     * restart count, so a later start() begins with full budgets.
     */
    public void stop() {
        Log.i(TRACE_TAG, "stage=realtime action=stop started=" + started);
        started = false;
        autoRestartRequested = false;
        audioFailureRetryCount = 0;
        // Invalidates the running loop and every callback already posted for the old generation.
        recognitionGeneration.incrementAndGet();
        // Route and recorder are torn down here without waiting for the loop; the loop releases
        // its own references again in its finally block, and errors there are swallowed.
        releaseAudioInputRoute();
        stopAudioRecord();
        resetVadState();
        cancelWatchdog();
        watchdogRestartCount = 0;
        readyNotified = false;
        loopStartedAtElapsedMs = 0L;
        lastPcmProgressAtElapsedMs = 0L;
        logVoiceEvent("action=stop");
    }

    /**
     * Idempotent. Setting released first makes every isRecognitionActive check fail at once,
     * before stop() runs.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        keepPrepared = false;
        autoRestartRequested = false;
        stop();
        // Drops pending callbacks, watchdog checks and scheduled restarts in one call.
        mainHandler.removeCallbacksAndMessages(null);
        try {
            // Queued so the free runs after the current loop has exited; shutdown() still lets
            // already-queued tasks finish, and if queuing is refused the free runs here.
            audioExecutor.execute(this::releaseRecognizer);
        } catch (Throwable ignored) {
            releaseRecognizer();
        }
        audioExecutor.shutdown();
    }

    /**
     * Builds and caches the recognizer without starting audio. If it is already prepared, only
     * onPrepared is posted; otherwise a single build task is queued on the audio executor.
     */
    public void prepare() {
        Log.i(TRACE_TAG, "stage=realtime action=prepare_requested prepared="
                + isRecognizerPrepared()
                + " queued=" + prepareQueued
                + " released=" + released);
        if (released) {
            return;
        }
        keepPrepared = true;
        if (isRecognizerPrepared()) {
            notifyPrepared();
            return;
        }
        if (prepareQueued) {
            return;
        }
        prepareQueued = true;
        try {
            audioExecutor.execute(() -> {
                // This thread is shared with recognition loops that lower it to background
                // priority, so the build first restores the default priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                long startAt = SystemClock.elapsedRealtime();
                try {
                    // Checked before and after the slow build, so a release() during loading
                    // produces no onPrepared callback.
                    if (released || !keepPrepared) {
                        return;
                    }
                    ensureRecognizerPrepared();
                    if (released || !keepPrepared) {
                        return;
                    }
                    Log.i(TRACE_TAG, "stage=realtime action=prepare_ready elapsedMs="
                            + Math.max(0L, SystemClock.elapsedRealtime() - startAt)
                            + buildProcessMemoryLog());
                    notifyPrepared();
                } catch (Throwable e) {
                    Log.e(TRACE_TAG, "stage=realtime action=prepare_failed message="
                            + e.getMessage()
                            + buildProcessMemoryLog(), e);
                    // Frees whatever part of the recognizer was published, so the next prepare or
                    // start rebuilds from scratch.
                    releaseRecognizer();
                    notifyUnavailable(resolveErrorMessage(e));
                } finally {
                    prepareQueued = false;
                }
            });
        } catch (Throwable e) {
            prepareQueued = false;
            Log.w(TRACE_TAG, "stage=realtime action=prepare_schedule_failed", e);
        }
    }

    /**
     * Compares configs with equals; an identical config keeps the current recognizer and does
     * nothing else.
     */
    public void setKeywordConfig(@NonNull LocalKwsKeywordConfig config) {
        boolean changed;
        synchronized (recognizerLock) {
            LocalKwsKeywordConfig current = keywordConfig;
            changed = current == null || !current.equals(config);
            keywordConfig = config;
        }
        if (!changed) {
            Log.i(TRACE_TAG, "stage=realtime action=keyword_config_same config=" + config.toDebugString());
            return;
        }
        Log.i(TRACE_TAG, "stage=realtime action=keyword_config_changed prepared="
                + isRecognizerPrepared()
                + " config=" + config.toDebugString());
        // Detached at once, so the next prepare or start builds the new keywords; freed on the
        // single audio thread so a running loop is not decoding with the native objects meanwhile.
        Runnable freeOld = detachRecognizer();
        try {
            audioExecutor.execute(freeOld);
        } catch (Throwable ignored) {
            freeOld.run();
        }
    }

    /**
     * Runs one recording session on the audio executor until its generation stops being active. It
     * builds or reuses the recognizer, opens the input route and AudioRecord, then loops: read
     * PCM, apply the audio block and VAD, feed the streams, and drain ready frames for keywords.
     * Recoverable audio errors schedule a retry, and other errors report unavailable.
     */
    private void runRecognitionLoop(int generation) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        AudioRecord record = null;
        BluetoothAudioInputRouter router = null;
        try {
            Log.i(TRACE_TAG, "stage=realtime action=loop_start sampleRate=" + SAMPLE_RATE
                    + " featureDim=" + FEATURE_DIM
                    + " generation=" + generation);
            // The generation is rechecked after each slow step (model build, route setup, recorder
            // start), so a stop during any of them ends the loop early and the finally block
            // cleans up what was made.
            if (!isRecognitionActive(generation)) {
                Log.i(TRACE_TAG, "stage=realtime action=loop_abort reason=stopped_before_model_prepare");
                return;
            }
            ensureRecognizerPrepared();
            if (!isRecognitionActive(generation)) {
                Log.i(TRACE_TAG, "stage=realtime action=loop_abort reason=stopped_after_model_prepare");
                return;
            }

            KeywordSpotter activeKeywordSpotter;
            OnlineStream onlineStream;
            OnlineStream markerStream;
            Set<String> markerLabels;
            List<String> unsupportedKeywords;
            // References are copied under the lock. A later detach by setKeywordConfig does not
            // touch this loop's objects, because their free is queued behind the loop on this same
            // thread.
            synchronized (recognizerLock) {
                activeKeywordSpotter = keywordSpotter;
                onlineStream = stream;
                markerStream = fallbackMarkerStream;
                markerLabels = fallbackMarkerLabels;
                unsupportedKeywords = new ArrayList<>(preparedUnsupportedKeywords);
            }
            // Should the recognizer be detached between the build and this read, the loop fails
            // with a non-recoverable error.
            if (activeKeywordSpotter == null || onlineStream == null) {
                throw new IllegalStateException("本地语音关键词初始化失败");
            }
            if (!unsupportedKeywords.isEmpty()) {
                notifyUnsupportedKeywords(unsupportedKeywords);
            }
            // Clears decoder state left on the cached recognizer by a previous session.
            activeKeywordSpotter.reset(onlineStream);
            if (markerStream != null) {
                activeKeywordSpotter.reset(markerStream);
            }

            // The router is published before it is started, so stop() on another thread can tear
            // it down while it is starting.
            router = new BluetoothAudioInputRouter(appContext);
            setAudioInputRoute(router);
            if (!isRecognitionActive(generation)) {
                Log.i(TRACE_TAG, "stage=realtime action=loop_abort reason=stopped_before_audio_route");
                return;
            }
            int audioSource = router.startAndResolveAudioSource();
            if (!isRecognitionActive(generation)) {
                Log.i(TRACE_TAG, "stage=realtime action=loop_abort reason=stopped_after_audio_route");
                return;
            }
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
            // Example: if the platform minimum is 3840 bytes, the buffer becomes 6400 bytes (1600
            // × 4), which holds 3200 mono 16-bit samples, about 200 ms or two reads.
            int bufferSize = Math.max(minBufferSize, BUFFER_SAMPLES * 4);
            Log.i(TRACE_TAG, "stage=realtime action=audio_record_create minBufferSize="
                    + minBufferSize
                    + " bufferSize=" + bufferSize
                    + " audioSource=" + audioSource
                    + " route=" + router.getRouteDescription());
            record = new AudioRecord(
                    audioSource,
                    SAMPLE_RATE,
                    CHANNEL_CONFIG,
                    AUDIO_FORMAT,
                    bufferSize
            );
            // Published before the state check so stop() can release it even when init failed; the
            // finally block also releases it.
            audioRecord = record;
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.w(TRACE_TAG, "stage=realtime action=audio_record_failed state=" + record.getState());
                throw new IllegalStateException("AudioRecord init failed");
            }
            router.attachAudioRecord(record);
            record.startRecording();
            // Both times start at the moment recording begins, giving the watchdog a baseline for
            // how long PCM has been missing.
            loopStartedAtElapsedMs = SystemClock.elapsedRealtime();
            lastPcmProgressAtElapsedMs = loopStartedAtElapsedMs;
            AudioInputDiagnostics diagnostics = new AudioInputDiagnostics(appContext);
            diagnostics.snapshot(record, "record_started");
            if (!isRecognitionActive(generation)) {
                Log.i(TRACE_TAG, "stage=realtime action=loop_abort reason=stopped_after_audio_record_start");
                return;
            }
            Log.i(TRACE_TAG, "stage=realtime action=ready recordingState="
                    + record.getRecordingState()
                    + buildProcessMemoryLog());

            notifyReady();

            short[] shortBuffer = new short[BUFFER_SAMPLES];
            float[] samples = new float[BUFFER_SAMPLES];
            // Created for each loop, so its record of recent player commands does not carry across
            // restarts.
            PlayerStatKeywordFallback playerStatFallback = new PlayerStatKeywordFallback();
            int successfulReadCount = 0;
            int emptyReadCount = 0;
            boolean audioBlockLogged = false;
            while (isRecognitionActive(generation)) {
                // Blocking read of up to 1600 samples. A positive result counts as progress for
                // the watchdog even while the audio block below discards the data.
                int read = record.read(shortBuffer, 0, shortBuffer.length);
                if (read > 0) {
                    lastPcmProgressAtElapsedMs = SystemClock.elapsedRealtime();
                }
                if (read <= 0) {
                    AudioInputDiagnostics.log("event=read_error result=" + read);
                }
                // These error codes end the loop with AudioInputFailure, which schedules a retry
                // instead of reporting unavailable straight away.
                if (read == AudioRecord.ERROR_DEAD_OBJECT
                        || read == AudioRecord.ERROR_INVALID_OPERATION
                        || read == AudioRecord.ERROR_BAD_VALUE) {
                    throw new AudioInputFailure("AudioRecord read failed: " + read);
                }
                // Ten empty reads in a row, with a 20 ms sleep after each, also count as a
                // recoverable failure; any data resets the run.
                if (read == 0) {
                    emptyReadCount++;
                    if (emptyReadCount >= 10) {
                        throw new AudioInputFailure("AudioRecord returned empty data repeatedly");
                    }
                    SystemClock.sleep(20);
                    continue;
                }
                emptyReadCount = 0;
                // successfulReadCount never resets within a loop; at 1600 samples per read, 50
                // full reads is about 5 seconds of audio.
                successfulReadCount++;
                // The retry budget is only restored after the input has delivered data for a while.
                if (successfulReadCount >= 50) {
                    audioFailureRetryCount = 0;
                }
                // While TTS holds the mic, an ad cooldown runs or a remote block is in force, the
                // recorder is still read, so its buffer is drained and the watchdog sees progress,
                // but nothing reaches the spotter or the VAD.
                if (SystemTTS.isHoldActive()
                        || VoiceAdCommandUtil.isAdCooldownActive()
                        || SystemClock.elapsedRealtime() < remoteAudioBlockedUntilElapsedMs) {
                    diagnostics.onPcm(record, shortBuffer, read, true, false);
                    // Streams and VAD are reset once on entering the block and once on leaving it,
                    // so audio on either side of the block is never decoded as one utterance.
                    if (!audioBlockLogged) {
                        activeKeywordSpotter.reset(onlineStream);
                        if (markerStream != null) {
                            activeKeywordSpotter.reset(markerStream);
                        }
                        resetVadState();
                        Log.i(TRACE_TAG, "stage=realtime action=recognition_audio_block_start");
                    }
                    audioBlockLogged = true;
                    continue;
                }
                if (audioBlockLogged) {
                    activeKeywordSpotter.reset(onlineStream);
                    if (markerStream != null) {
                        activeKeywordSpotter.reset(markerStream);
                    }
                    resetVadState();
                    Log.i(TRACE_TAG, "stage=realtime action=recognition_audio_block_finish");
                    audioBlockLogged = false;
                }

                // Comparing the VAD state before and after this read tells whether the read
                // starts, continues or ends speech.
                boolean wasSpeechActive = vadSpeechActive;
                processVad(shortBuffer, read);
                diagnostics.onPcm(record, shortBuffer, read, false, vadSpeechActive);
                // Whether this read is fed to the streams is left to the gate, which sees the
                // state before and after the read.
                boolean decodeAllowed = LocalKwsVoiceActivityGate.shouldFeedAudio(wasSpeechActive, vadSpeechActive);
                // On a speech onset both streams restart, so the utterance is decoded from a clean
                // state.
                if (!wasSpeechActive && vadSpeechActive) {
                    activeKeywordSpotter.reset(onlineStream);
                    if (markerStream != null) {
                        activeKeywordSpotter.reset(markerStream);
                    }
                }
                // Scales 16-bit samples into [-1, 1): for example -32768 becomes -1.0 and 16384
                // becomes 0.5.
                for (int i = 0; i < read; i++) {
                    samples[i] = shortBuffer[i] / 32768f;
                }

                // A short read gets its own array so acceptWaveform sees exactly read samples; a
                // full read passes the reused buffer.
                float[] chunk = read == samples.length ? samples : new float[read];
                if (chunk != samples) {
                    System.arraycopy(samples, 0, chunk, 0, read);
                }
                if (decodeAllowed) {
                    onlineStream.acceptWaveform(chunk, SAMPLE_RATE);
                    if (markerStream != null) {
                        markerStream.acceptWaveform(chunk, SAMPLE_RATE);
                    }
                }

                // Decoding waits until canDecode accepts the current speech span, given the 280 ms
                // minimum; audio fed meanwhile stays in the streams until then.
                boolean decodeWindowReady = LocalKwsVoiceActivityGate.canDecode(
                        vadSpeechStartWallMs,
                        vadLastSpeechWallMs,
                        VAD_MIN_SPEECH_MS
                );
                // Drains every frame the main stream has ready; the generation check lets stop()
                // cut a long drain short.
                while (decodeWindowReady && isRecognitionActive(generation) && activeKeywordSpotter.isReady(onlineStream)) {
                    activeKeywordSpotter.decode(onlineStream);
                    String keyword = activeKeywordSpotter.getResult(onlineStream).getKeyword();
                    if (!TextUtils.isEmpty(keyword)) {
                        // Resetting after a hit keeps the same frames from reporting the keyword
                        // again.
                        activeKeywordSpotter.reset(onlineStream);
                        LocalKwsKeywordConfig currentConfig;
                        synchronized (recognizerLock) {
                            currentConfig = keywordConfig;
                        }
                        // A sport command is passed to the fallback tracker before the keyword is
                        // posted, so later marker hits can be judged against it.
                        if (currentConfig != null
                                && BasketballPlayerVoiceCommands.matchesSportCommand(
                                keyword,
                                currentConfig.getPlayerNames(),
                                currentConfig.getSportScene()
                        )) {
                            playerStatFallback.onPlayerCommand(System.currentTimeMillis());
                        }
                        Log.i(TRACE_TAG, "stage=realtime action=keyword_detected keyword=" + keyword);
                        AudioInputDiagnostics.log("event=keyword_detected keyword=" + keyword);
                        notifyKeyword(keyword, System.currentTimeMillis());
                    }
                }
                // The marker stream shares the spotter and the decode window, but a hit is
                // delivered only if its label is in markerLabels and the fallback tracker allows
                // it at that time.
                if (markerStream != null && decodeWindowReady) {
                    while (isRecognitionActive(generation) && activeKeywordSpotter.isReady(markerStream)) {
                        activeKeywordSpotter.decode(markerStream);
                        String keyword = activeKeywordSpotter.getResult(markerStream).getKeyword();
                        if (!TextUtils.isEmpty(keyword)) {
                            activeKeywordSpotter.reset(markerStream);
                            if (markerLabels.contains(keyword)) {
                                long eventTime = System.currentTimeMillis();
                                boolean deliver = playerStatFallback.shouldDeliverMarker(eventTime);
                                AudioInputDiagnostics.log("event=marker_stream_detected keyword="
                                        + keyword
                                        + " delivered=" + deliver);
                                if (deliver) {
                                    Log.i(TRACE_TAG, "stage=realtime action=player_stat_marker_fallback keyword=" + keyword);
                                    notifyKeyword(keyword, eventTime);
                                }
                            }
                        }
                    }
                }
                // When speech ends, both streams are reset so the next utterance starts clean.
                if (wasSpeechActive && !vadSpeechActive) {
                    if (markerStream != null) {
                        activeKeywordSpotter.reset(markerStream);
                    }
                    activeKeywordSpotter.reset(onlineStream);
                }
            }
        } catch (Throwable e) {
            AudioInputDiagnostics.log("event=recognition_failed error="
                    + e.getClass().getSimpleName()
                    + " message=" + e.getMessage());
            // Only AudioInputFailure gets automatic retries; any other error ends recognition with
            // a message. Neither path reports anything if the session was already stopped.
            boolean recoverableAudioFailure = e instanceof AudioInputFailure;
            Log.e(TAG, "local kws failed", e);
            Log.e(TRACE_TAG, "stage=realtime action=failed message="
                    + e.getMessage()
                    + " recoverableAudioFailure=" + recoverableAudioFailure
                    + buildProcessMemoryLog(), e);
            if (recoverableAudioFailure && isRecognitionActive(generation)) {
                scheduleAudioRecovery(generation);
            } else if (isRecognitionActive(generation)) {
                notifyUnavailable(resolveErrorMessage(e));
            }
        } finally {
            // Releases only what this loop created; the route field is cleared only if it still
            // points at this loop's router.
            releaseAudioInputRoute(router);
            releaseAudioRecord(record);
            audioRecord = null;
            // The recognizer stays cached across loops unless the client was released or
            // keepPrepared is false.
            if (!keepPrepared || released) {
                releaseRecognizer();
            }
            // Only the current generation clears started, so a loop ending after a newer start()
            // does not mark the newer session stopped.
            if (recognitionGeneration.get() == generation) {
                started = false;
            }
            Log.i(TRACE_TAG, "stage=realtime action=loop_end released=" + released
                    + " keepPrepared=" + keepPrepared
                    + " prepared=" + isRecognizerPrepared()
                    + " generation=" + generation);
        }
    }

    /**
     * Ignored unless auto-restart is on, the client is alive and the failing loop is still the
     * current generation. Each call uses up one unit of the retry budget.
     */
    private void scheduleAudioRecovery(int generation) {
        if (!autoRestartRequested || released || recognitionGeneration.get() != generation) {
            return;
        }
        audioFailureRetryCount++;
        if (audioFailureRetryCount > MAX_AUDIO_FAILURE_RETRIES) {
            autoRestartRequested = false;
            notifyUnavailable("语音识别音频输入已中断");
            return;
        }
        // Example: the second consecutive failure waits 500 × 2 = 1000 ms.
        long delayMs = AUDIO_FAILURE_RETRY_DELAY_MS * audioFailureRetryCount;
        Log.w(TRACE_TAG, "stage=realtime action=audio_recovery_scheduled attempt="
                + audioFailureRetryCount
                + " delayMs=" + delayMs);
        // Rechecked on the main thread when it runs, since stop(), release() or another start may
        // have happened during the delay.
        mainHandler.postDelayed(() -> {
            if (!autoRestartRequested || released || started || recognitionGeneration.get() != generation) {
                return;
            }
            Log.i(TRACE_TAG, "stage=realtime action=audio_recovery_start attempt="
                    + audioFailureRetryCount);
            // start() bumps the generation and queues a fresh loop; the retry count is kept and is
            // cleared only after 50 successful reads or by stop().
            start();
        }, delayMs);
    }

    /**
     * Builds a log suffix of PSS, native heap and Java runtime figures in kilobytes; it is called
     * at lifecycle points, not on every read.
     */
    @NonNull
    private String buildProcessMemoryLog() {
        Runtime runtime = Runtime.getRuntime();
        long javaUsedKb = Math.max(0L, (runtime.totalMemory() - runtime.freeMemory()) / 1024L);
        long javaTotalKb = runtime.totalMemory() / 1024L;
        long javaMaxKb = runtime.maxMemory() / 1024L;
        long nativeAllocatedKb = Debug.getNativeHeapAllocatedSize() / 1024L;
        long nativeHeapKb = Debug.getNativeHeapSize() / 1024L;
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return " totalPssKb=" + memoryInfo.getTotalPss()
                + " nativePssKb=" + memoryInfo.nativePss
                + " dalvikPssKb=" + memoryInfo.dalvikPss
                + " nativeHeapAllocatedKb=" + nativeAllocatedKb
                + " nativeHeapSizeKb=" + nativeHeapKb
                + " runtimeUsedKb=" + javaUsedKb
                + " runtimeTotalKb=" + javaTotalKb
                + " runtimeMaxKb=" + javaMaxKb;
    }

    /**
     * The shared field is cleared before release, so no other caller picks up the released
     * recorder.
     */
    private void stopAudioRecord() {
        AudioRecord record = audioRecord;
        audioRecord = null;
        releaseAudioRecord(record);
    }

    /**
     * Stop and release are tried separately and their errors swallowed, so release still runs if
     * stop throws.
     */
    private void releaseAudioRecord(@Nullable AudioRecord record) {
        if (record == null) {
            return;
        }
        try {
            record.stop();
        } catch (Throwable ignored) {
        }
        try {
            record.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the recognizer only when none is cached: model files, then the keyword file from the
     * current or fallback config, then the spotter, the main stream and an optional marker stream.
     * Each failure path frees the native objects already made before rethrowing, and nothing is
     * published until every piece exists. Only tasks on the audio executor call this, so two
     * builds never run at once.
     */
    private void ensureRecognizerPrepared() throws Exception {
        if (isRecognizerPrepared()) {
            Log.i(TRACE_TAG, "stage=realtime action=recognizer_cache_hit" + buildProcessMemoryLog());
            return;
        }
        LocalKwsModelManager.ModelFiles modelFiles = LocalKwsModelManager.prepare(appContext);
        Log.i(TRACE_TAG, "stage=realtime action=model_ready dir=" + modelFiles.modelDir.getAbsolutePath());
        LocalKwsKeywordConfig currentConfig;
        synchronized (recognizerLock) {
            currentConfig = keywordConfig;
        }
        if (currentConfig == null) {
            currentConfig = LocalKwsKeywordConfig.fallback(appContext);
        }
        Log.i(TRACE_TAG, "stage=realtime action=keyword_config_use config=" + currentConfig.toDebugString());
        LocalKwsKeywordBuilder.PreparedKeywordFile keywordAsset = LocalKwsKeywordBuilder.prepareKeywordFile(
                appContext,
                modelFiles.modelDir,
                modelFiles.tokens,
                currentConfig
        );
        File keywordFile = keywordAsset.file;
        KeywordSpotter newKeywordSpotter;
        Log.i(TRACE_TAG, "stage=realtime action=kws_create_start provider=cpu threads=1 keywordFile="
                + keywordFile.getAbsolutePath()
                + " keywordBytes=" + keywordFile.length()
                + buildProcessMemoryLog());
        long kwsCreateStartAt = SystemClock.elapsedRealtime();
        newKeywordSpotter = createKeywordSpotter(modelFiles, keywordFile);
        Log.i(TRACE_TAG, "stage=realtime action=kws_create_finish elapsedMs="
                + Math.max(0L, SystemClock.elapsedRealtime() - kwsCreateStartAt)
                + buildProcessMemoryLog());

        Log.i(TRACE_TAG, "stage=realtime action=stream_create_start source=config_keywords_file"
                + buildProcessMemoryLog());
        long streamCreateStartAt = SystemClock.elapsedRealtime();
        OnlineStream newStream;
        try {
            // With an empty keyword string, the stream uses the keywords file set in the spotter
            // config.
            newStream = newKeywordSpotter.createStream("");
        } catch (RuntimeException | Error e) {
            try {
                newKeywordSpotter.release();
            } catch (Throwable ignored) {
            }
            throw e;
        }
        // A zero native pointer is treated as a failure, the same as null.
        if (newStream == null || newStream.getPtr() == 0L) {
            releaseOnlineStream(newStream);
            try {
                newKeywordSpotter.release();
            } catch (Throwable ignored) {
            }
            Log.w(TRACE_TAG, "stage=realtime action=kws_create_failed reason=stream_null keywordFile="
                    + keywordFile.getAbsolutePath()
                    + " keywordBytes=" + keywordFile.length()
                    + buildProcessMemoryLog());
            throw new IllegalStateException("本地语音关键词初始化失败");
        }
        Log.i(TRACE_TAG, "stage=realtime action=stream_create_ok ptr=" + newStream.getPtr()
                + " elapsedMs=" + Math.max(0L, SystemClock.elapsedRealtime() - streamCreateStartAt)
                + buildProcessMemoryLog());

        OnlineStream newMarkerStream = null;
        // The marker stream gets its own keyword text, so it listens for a separate set from the
        // main stream.
        if (!TextUtils.isEmpty(keywordAsset.fallbackMarkerKeywords)) {
            try {
                newMarkerStream = newKeywordSpotter.createStream(keywordAsset.fallbackMarkerKeywords);
            } catch (RuntimeException | Error e) {
                releaseOnlineStream(newStream);
                try {
                    newKeywordSpotter.release();
                } catch (Throwable ignored) {
                }
                throw e;
            }
            if (newMarkerStream == null || newMarkerStream.getPtr() == 0L) {
                releaseOnlineStream(newMarkerStream);
                releaseOnlineStream(newStream);
                try {
                    newKeywordSpotter.release();
                } catch (Throwable ignored) {
                }
                throw new IllegalStateException("本地统计回退关键词初始化失败");
            }
            Log.i(TRACE_TAG, "stage=realtime action=fallback_marker_stream_create_ok ptr="
                    + newMarkerStream.getPtr());
        }

        // A release() during the build discards the new objects instead of publishing them after
        // the client is gone.
        if (released || !keepPrepared) {
            releaseOnlineStream(newMarkerStream);
            releaseOnlineStream(newStream);
            try {
                newKeywordSpotter.release();
            } catch (Throwable ignored) {
            }
            throw new IllegalStateException("本地语音识别已释放");
        }
        synchronized (recognizerLock) {
            keywordSpotter = newKeywordSpotter;
            stream = newStream;
            fallbackMarkerStream = newMarkerStream;
            fallbackMarkerLabels = parseKeywordLabels(keywordAsset.fallbackMarkerKeywords);
            preparedUnsupportedKeywords = new ArrayList<>(keywordAsset.skippedWords);
        }
    }

    /**
     * Configures a single-threaded CPU transducer model from the prepared file paths, with 16 kHz
     * 80-dim features, 8 active search paths, keyword score 1.5, threshold 0.4 and 2 trailing
     * blanks. All paths are absolute files, and no asset manager is passed.
     */
    @NonNull
    private KeywordSpotter createKeywordSpotter(@NonNull LocalKwsModelManager.ModelFiles modelFiles,
                                                @NonNull File keywordFile) {
        OnlineModelConfig onlineModelConfig = new OnlineModelConfig();
        onlineModelConfig.setTransducer(new OnlineTransducerModelConfig(
                modelFiles.encoder.getAbsolutePath(),
                modelFiles.decoder.getAbsolutePath(),
                modelFiles.joiner.getAbsolutePath()
        ));
        onlineModelConfig.setTokens(modelFiles.tokens.getAbsolutePath());
        onlineModelConfig.setNumThreads(1);
        onlineModelConfig.setProvider("cpu");
        onlineModelConfig.setDebug(false);

        KeywordSpotterConfig keywordSpotterConfig = new KeywordSpotterConfig();
        keywordSpotterConfig.setFeatConfig(new FeatureConfig(SAMPLE_RATE, FEATURE_DIM, 0.0f));
        keywordSpotterConfig.setModelConfig(onlineModelConfig);
        keywordSpotterConfig.setKeywordsFile(keywordFile.getAbsolutePath());
        keywordSpotterConfig.setMaxActivePaths(MAX_ACTIVE_PATHS);
        keywordSpotterConfig.setKeywordsScore(1.5f);
        keywordSpotterConfig.setKeywordsThreshold(KEYWORDS_THRESHOLD);
        keywordSpotterConfig.setNumTrailingBlanks(2);
        return new KeywordSpotter(null, keywordSpotterConfig);
    }

    /**
     * Detaches and frees on the calling thread in one step.
     */
    private void releaseRecognizer() {
        detachRecognizer().run();
    }

    /**
     * Clears every prepared field under the lock and returns a task that frees the old native
     * objects later; streams are freed before the spotter that created them.
     */
    @NonNull
    private Runnable detachRecognizer() {
        OnlineStream oldStream;
        OnlineStream oldMarkerStream;
        KeywordSpotter oldKeywordSpotter;
        synchronized (recognizerLock) {
            oldStream = stream;
            stream = null;
            oldMarkerStream = fallbackMarkerStream;
            fallbackMarkerStream = null;
            fallbackMarkerLabels = Collections.emptySet();
            oldKeywordSpotter = keywordSpotter;
            keywordSpotter = null;
            preparedUnsupportedKeywords = Collections.emptyList();
        }
        return () -> {
            releaseOnlineStream(oldMarkerStream);
            releaseOnlineStream(oldStream);
            if (oldKeywordSpotter != null) {
                try {
                    oldKeywordSpotter.release();
                } catch (Throwable ignored) {
                }
            }
        };
    }

    /**
     * Prepared means both the spotter and the main stream exist; the marker stream is optional.
     */
    private boolean isRecognizerPrepared() {
        synchronized (recognizerLock) {
            return keywordSpotter != null && stream != null;
        }
    }

    /**
     * readyNotified is set right away for the watchdog, while the callback is posted and dropped
     * if the session has moved on by then.
     */
    private void notifyReady() {
        readyNotified = true;
        int generation = recognitionGeneration.get();
        logVoiceEvent("action=ready started=" + started);
        mainHandler.post(() -> {
            if (isRecognitionActive(generation)) {
                callback.onReady();
            }
        });
    }

    /**
     * Gated on released and keepPrepared rather than the generation, since preparing is not tied
     * to a recording session.
     */
    private void notifyPrepared() {
        mainHandler.post(() -> {
            if (!released && keepPrepared) {
                callback.onPrepared();
            }
        });
    }

    private void notifyUnsupportedKeywords(@NonNull List<String> keywords) {
        int generation = recognitionGeneration.get();
        mainHandler.post(() -> {
            if (isRecognitionActive(generation)) {
                callback.onUnsupportedKeywords(keywords);
            }
        });
    }

    private void notifyKeyword(@NonNull String keyword, long matchedAtMs) {
        int generation = recognitionGeneration.get();
        mainHandler.post(() -> {
            if (isRecognitionActive(generation)) {
                callback.onKeyword(keyword, matchedAtMs);
            }
        });
    }

    /**
     * Clears started at once so the watchdog and restart paths see the session as over. The
     * message is dropped if the client was released or a later start or stop changed the
     * generation.
     */
    private void notifyUnavailable(@NonNull String message) {
        int generation = recognitionGeneration.get();
        started = false;
        logVoiceEvent("action=unavailable message=" + message);
        mainHandler.post(() -> {
            if (!released && recognitionGeneration.get() == generation) {
                callback.onUnavailable(message);
            }
        });
    }

    /**
     * Active only while started, not released and still the current generation; loop steps and
     * posted callbacks all test this.
     */
    private boolean isRecognitionActive(int generation) {
        return started && !released && recognitionGeneration.get() == generation;
    }

    /**
     * Errors from the second log sink are swallowed so logging cannot break recognition.
     */
    private void logVoiceEvent(@NonNull String message) {
        Log.i(TRACE_TAG, "stage=voice " + message);
        try {
            SecureBasketballModelManager.logInfo("stage=voice process=local_kws " + message);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Messages containing one of three specific phrases are passed through to the callback; any
     * other error, including a null or empty message, maps to the generic start-failure text.
     */
    @NonNull
    private String resolveErrorMessage(@Nullable Throwable error) {
        String message = error == null ? null : error.getMessage();
        if (!TextUtils.isEmpty(message)
                && (message.contains("未配置")
                || message.contains("下载失败")
                || message.contains("不完整"))) {
            return message;
        }
        return "本地语音识别启动失败";
    }

    private static void releaseOnlineStream(@Nullable OnlineStream value) {
        if (value == null) {
            return;
        }
        try {
            value.release();
        } catch (Throwable ignored) {
        }
    }

    @NonNull
    private static String compactKeyword(@Nullable String keyword) {
        return keyword != null ? keyword.replaceAll("\\s+", "").trim() : "";
    }

    private boolean isCompleteTeamScoreKeyword(@Nullable String keyword) {
        String compact = compactKeyword(keyword);
        if (TextUtils.isEmpty(compact)) {
            return false;
        }
        LocalKwsKeywordConfig currentConfig;
        synchronized (recognizerLock) {
            currentConfig = keywordConfig;
        }
        return currentConfig != null
                && (matchesTeamScorePrefix(compact, currentConfig.getTeamScorePrefixes(true))
                || matchesTeamScorePrefix(compact, currentConfig.getTeamScorePrefixes(false))
                || matchesTeamScorePrefix(compact, currentConfig.getConnectedScoreDevicePrefixes()));
    }

    private boolean isConfiguredTeamMarkerKeyword(@Nullable String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        LocalKwsKeywordConfig currentConfig;
        synchronized (recognizerLock) {
            currentConfig = keywordConfig;
        }
        return currentConfig != null
                && (currentConfig.matchesTeamMarkerAlias(keyword, true)
                || currentConfig.matchesTeamMarkerAlias(keyword, false));
    }

    private static boolean matchesTeamScorePrefix(@NonNull String keyword, @NonNull List<String> prefixes) {
        String[] scoreSuffixes = {"加一", "加二", "加三", "减一", "减二", "减三",
                "加1", "加2", "加3", "减1", "减2", "减3", "一分", "1分",
                "两分", "二分", "2分", "三分", "3分"};
        for (String prefix : prefixes) {
            String compactPrefix = compactKeyword(prefix);
            if (TextUtils.isEmpty(compactPrefix)) {
                continue;
            }
            for (String suffix : scoreSuffixes) {
                if (TextUtils.equals(keyword, compactPrefix + suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    private static Set<String> parseKeywordLabels(@Nullable String keywords) {
        Set<String> labels = new HashSet<>();
        if (TextUtils.isEmpty(keywords)) {
            return labels;
        }
        for (String line : keywords.split("\n")) {
            int at = line.lastIndexOf('@');
            if (at >= 0 && at + 1 < line.length()) {
                labels.add(line.substring(at + 1).trim());
            }
        }
        return labels;
    }

    /**
     * Length is clamped to [0, samples.length]. Example: samples 1000, -500, 0, 1400 give (1000 +
     * 500 + 0 + 1400) / 4 = 725, which is at or above VAD_SPEECH_LEVEL.
     */
    private int calculateAverageAbsPcm16(@NonNull short[] samples, int length) {
        int count = Math.min(Math.max(length, 0), samples.length);
        long absSum = 0L;
        for (int i = 0; i < count; i++) {
            absSum += Math.abs(samples[i]);
        }
        return count > 0 ? (int) (absSum / count) : 0;
    }

    /**
     * Example: loud reads from 1000 to 1400 ms give 400 ms of speech. A quiet read at 2100 ms sees
     * 700 ms of silence, so with no endpoint in the last 1600 ms one is posted with time 1400.
     * Once silence reaches 650 ms the speech state clears whether or not an endpoint was posted,
     * so speech shorter than 280 ms ends without one.
     */
    private void processVad(@NonNull short[] samples, int length) {
        long nowMs = System.currentTimeMillis();
        if (calculateAverageAbsPcm16(samples, length) >= VAD_SPEECH_LEVEL) {
            if (!vadSpeechActive) {
                vadSpeechActive = true;
                vadSpeechStartWallMs = nowMs;
            }
            vadLastSpeechWallMs = nowMs;
            return;
        }
        if (!vadSpeechActive || vadLastSpeechWallMs <= 0L) {
            return;
        }
        long speechDurationMs = Math.max(0L, vadLastSpeechWallMs - vadSpeechStartWallMs);
        long silenceMs = nowMs - vadLastSpeechWallMs;
        if (speechDurationMs >= VAD_MIN_SPEECH_MS
                && silenceMs >= VAD_END_SILENCE_MS
                && nowMs - vadLastEndpointWallMs >= VAD_ENDPOINT_COOLDOWN_MS) {
            vadLastEndpointWallMs = nowMs;
            long realtimeLastSpeechMs = vadLastSpeechWallMs;
            int generation = recognitionGeneration.get();
            // The posted value is the wall-clock time of the last loud read, not the moment the
            // endpoint was detected.
            mainHandler.post(() -> {
                if (isRecognitionActive(generation)) {
                    callback.onSpeechEndpoint(realtimeLastSpeechMs);
                }
            });
        }
        if (silenceMs >= VAD_END_SILENCE_MS) {
            vadSpeechActive = false;
            vadSpeechStartWallMs = 0L;
            vadLastSpeechWallMs = 0L;
        }
    }

    /**
     * Also clears the last endpoint time, so the first endpoint after a reset is never held back
     * by the cooldown.
     */
    private void resetVadState() {
        vadSpeechActive = false;
        vadSpeechStartWallMs = 0L;
        vadLastSpeechWallMs = 0L;
        vadLastEndpointWallMs = 0L;
    }

    /**
     * The flag stops repeated start() calls from stacking several 2-second checks before the
     * pending one fires.
     */
    private void scheduleWatchdog() {
        if (watchdogScheduled || released) {
            return;
        }
        watchdogScheduled = true;
        mainHandler.postDelayed(watchdogRunnable, 2000L);
    }

    private void cancelWatchdog() {
        watchdogScheduled = false;
        mainHandler.removeCallbacks(watchdogRunnable);
        mainHandler.removeCallbacks(pendingWatchdogRestart);
    }

    /**
     * Every 2 seconds while started, asks KwsWatchdogPolicy what to do from readiness, loop start
     * time, last PCM time and restart count. RESTART tears the session down and posts a delayed
     * start, GIVE_UP reports unavailable without rescheduling, and any other result schedules the
     * next check.
     */
    private void runWatchdog() {
        watchdogScheduled = false;
        if (released || !started) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The restart count is cleared when the policy reports the session healthy, so a later
        // stall starts with the full restart budget.
        if (KwsWatchdogPolicy.shouldResetCounters(readyNotified, now, loopStartedAtElapsedMs, lastPcmProgressAtElapsedMs)
                && watchdogRestartCount > 0) {
            logVoiceEvent("action=watchdog_healthy uptimeMs=" + (now - loopStartedAtElapsedMs)
                    + " clearedRestarts=" + watchdogRestartCount);
            watchdogRestartCount = 0;
        }
        KwsWatchdogPolicy.Action action = KwsWatchdogPolicy.decide(
                started,
                readyNotified,
                now,
                loopStartedAtElapsedMs,
                lastPcmProgressAtElapsedMs,
                watchdogRestartCount
        );
        if (action == KwsWatchdogPolicy.Action.RESTART) {
            watchdogRestartCount++;
            long delayMs = KwsWatchdogPolicy.restartDelayMs(watchdogRestartCount);
            long pcmIdleMs = lastPcmProgressAtElapsedMs <= 0L
                    ? -1L
                    : Math.max(0L, now - lastPcmProgressAtElapsedMs);
            logVoiceEvent("action=watchdog_restart attempt=" + watchdogRestartCount
                    + " delayMs=" + delayMs
                    + " ready=" + readyNotified
                    + " pcmIdleMs=" + pcmIdleMs
                    + " route=" + describeCurrentRoute());
            // Teardown clears started, which ends the loop, but leaves autoRestartRequested set so
            // startAfterWatchdogRestart can run.
            teardownForWatchdogRestart();
            mainHandler.postDelayed(pendingWatchdogRestart, delayMs);
        } else if (action == KwsWatchdogPolicy.Action.GIVE_UP) {
            logVoiceEvent("action=watchdog_give_up attempts=" + watchdogRestartCount
                    + " ready=" + readyNotified
                    + " route=" + describeCurrentRoute());
            // notifyUnavailable clears started, and the watchdog is not rescheduled, so no further
            // checks run for this session.
            notifyUnavailable("语音识别音频输入已中断");
        } else {
            scheduleWatchdog();
        }
    }

    /**
     * Skipped if the client was released or stopped by the caller during the delay, or if another
     * path already restarted it.
     */
    private void startAfterWatchdogRestart() {
        if (released || !autoRestartRequested || started) {
            return;
        }
        logVoiceEvent("action=watchdog_restart_start attempt=" + watchdogRestartCount);
        start();
    }

    /**
     * Like stop(), but it keeps autoRestartRequested, the restart count and the audio retry count,
     * and leaves watchdog scheduling to the caller.
     */
    private void teardownForWatchdogRestart() {
        started = false;
        recognitionGeneration.incrementAndGet();
        releaseAudioInputRoute();
        stopAudioRecord();
        resetVadState();
        readyNotified = false;
        loopStartedAtElapsedMs = 0L;
        lastPcmProgressAtElapsedMs = 0L;
    }

    /**
     * Returns "none" with no active router and "unknown" if the router throws; it is used only in
     * log text.
     */
    private String describeCurrentRoute() {
        try {
            BluetoothAudioInputRouter router = audioInputRouter;
            return router == null ? "none" : router.getRouteDescription();
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private void setAudioInputRoute(@NonNull BluetoothAudioInputRouter router) {
        synchronized (audioRouteLock) {
            audioInputRouter = router;
        }
    }

    /**
     * Takes the router out under the lock, then stops it outside the lock.
     */
    private void releaseAudioInputRoute() {
        BluetoothAudioInputRouter router;
        synchronized (audioRouteLock) {
            router = audioInputRouter;
            audioInputRouter = null;
        }
        if (router != null) {
            router.stop();
        }
    }

    /**
     * Stops the given router in every case, but clears the shared field only if it still holds
     * that router, so a newer one is not dropped.
     */
    private void releaseAudioInputRoute(@Nullable BluetoothAudioInputRouter expectedRouter) {
        if (expectedRouter == null) {
            return;
        }
        synchronized (audioRouteLock) {
            if (audioInputRouter == expectedRouter) {
                audioInputRouter = null;
            }
        }
        expectedRouter.stop();
    }

    /**
     * Every method is invoked on the main thread through mainHandler; keyword and endpoint times
     * are wall-clock milliseconds.
     */
    public interface Callback {
        void onReady();

        /**
         * Optional; posted after a prepare() build succeeds or when the recognizer was already
         * cached.
         */
        default void onPrepared() {
        }

        void onKeyword(@NonNull String keyword, long matchedAtMs);

        void onSpeechEndpoint(long endpointAtMs);

        void onUnsupportedKeywords(@NonNull List<String> keywords);

        void onUnavailable(@NonNull String message);
    }

    /**
     * Example: called at elapsed time 100000 with 200000, the block ends at 135000 because of the
     * 35-second cap. A value in the past lifts any block at once.
     */
    public static void setRemoteAudioBlockedUntil(long elapsedRealtimeMs) {
        long now = SystemClock.elapsedRealtime();
        long maxAllowed = now + REMOTE_AUDIO_BLOCK_MAX_MS;
        remoteAudioBlockedUntilElapsedMs = Math.min(elapsedRealtimeMs, maxAllowed);
    }

    /**
     * Marks audio input failures that runRecognitionLoop retries through scheduleAudioRecovery
     * instead of reporting them at once.
     */
    public static final class AudioInputFailure extends IllegalStateException {
        public AudioInputFailure(@NonNull String message) {
            super(message);
        }
    }
}
