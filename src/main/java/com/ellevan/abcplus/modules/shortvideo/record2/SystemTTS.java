/*
 * Speaks short texts through the platform text-to-speech engine, moving from engine to engine and
 * finally to a cloud synthesis service whose MP3 output is cached and played with MediaPlayer.
 * speak is the entry point: while the engine initialises, texts wait in a small queue, and once
 * init succeeds only the newest queued text is spoken. Each utterance gets a random id that keys
 * its send time, text, loudness effect, volume boost and hold record, and the end paths (done,
 * error, stop, start timeout, player completion) release those by the same id. A static hold table
 * plus a mute deadline let other code learn through isHoldActive and a change listener that speech
 * is playing or has just ended. Two counters, initGeneration for engine init and requestSeq for
 * cloud requests, let late callbacks detect that they are stale and do nothing.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.tts.TencentStandardTtsClient;
import com.ellevan.abcplus.modules.shortvideo.record2.tts.TencentTtsConfig;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class SystemTTS {
    public static final String TAG = "SystemTTS";
    /**
     * Shared object created lazily by getInstance and cleared by shutdown, so a later getInstance
     * builds a fresh one.
     */
    public static SystemTTS instance;
    public TextToSpeech tts;
    /**
     * Together with engineReady this decides in speak whether a text is spoken, queued or skipped;
     * both are set true on a successful init and false on failure, timeout or a switch to cloud.
     */
    public boolean engineSupported = true;
    public String engineName;
    public boolean engineReady = false;
    /**
     * Guards initEngine against re-entry; cleared by the init callback, the init timeout, a
     * constructor failure or switchToCloud, each before the next engine may start.
     */
    public boolean initInProgress = false;
    /**
     * Texts waiting for the engine to become ready; enqueuePending caps it at six and pollPending
     * hands out only the newest entry.
     */
    public final ArrayDeque<String> pendingTexts = new ArrayDeque<>();
    public final Object queueLock = new Object();
    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AudioManager audioManager;
    public final AudioManager.OnAudioFocusChangeListener focusListener =
            SystemTTS::onFocusChanged;
    public AudioFocusRequest focusRequest;
    /**
     * Usage of the attributes focus was last granted for; -1 means none yet, which forces a new
     * AudioFocusRequest on first use.
     */
    public int focusUsage = -1;
    public volatile boolean focusHeld = false;

    public final Object volumeLock = new Object();
    /**
     * Volume boost record: the stream raised to its maximum, its level before the boost and the
     * level set; all three are -1 when no boost is active, as resetBoost leaves them.
     */
    public int boostedStream = -1;
    public int savedVolume = -1;
    public int boostedVolume = -1;
    /**
     * Utterance id that owns the current boost; restoreVolume undoes the boost only when called
     * with this id.
     */
    @Nullable
    public String boostedId;
    /**
     * Enhancer attached to the current speech session and the utterance it belongs to;
     * clearLoudnessFor releases it only for that id, and both fields are guarded by speechLock.
     */
    @Nullable
    public LoudnessEnhancer loudnessEnhancer;
    @Nullable
    public String enhancedId;

    public final Object speechLock = new Object();
    // Utterance ids whose engine callbacks must be ignored after an amplified synthesis timeout
    public final HashSet<String> timedOutIds = new HashSet<>();
    /**
     * Per-utterance send time, text and started flag, all guarded by speechLock; the first two
     * maps are wiped together when sentAtById reaches 32 entries, so a very late callback can find
     * no text.
     */
    public final HashMap<String, Long> sentAtById = new HashMap<>();
    public final HashMap<String, String> textsById = new HashMap<>();
    public final HashSet<String> startedIds = new HashSet<>();
    /**
     * Engine packages already initialised, which findFallbackEngine skips; cleared by a re-probe
     * and by shutdown so every engine becomes eligible again.
     */
    public final HashSet<String> triedEngines = new HashSet<>();
    /**
     * Long.MIN_VALUE means no re-probe has run yet, and the explicit check lets the first probe
     * through without computing now minus MIN_VALUE, which would overflow.
     */
    public long lastProbeAt = Long.MIN_VALUE;
    /**
     * Attempts per text for scheduleRetry, guarded by queueLock; the key is the text itself, so
     * two requests with identical text share one counter.
     */
    public final HashMap<String, Integer> retryCounts = new HashMap<>();
    /**
     * Minimum gap between attempts to leave cloud mode by re-initialising the system engine.
     */
    public static final long REPROBE_INTERVAL_MS = 30_000L;
    public static final long RETRY_DELAY_MS = 400L;
    public static final int MAX_SPEAK_ATTEMPTS = 3;
    /**
     * If onStart has not arrived this long after tts.speak, the utterance is stopped and played
     * once through the cloud.
     */
    public static final long DIRECT_START_TIMEOUT_MS = 1800L;

    /**
     * An init that has not called back within this time is abandoned and the next engine is tried.
     */
    public static final long INIT_TIMEOUT_MS = 2500L;
    /**
     * SHORT_HOLD_MS keeps isHoldActive true for one second after any release; LONG_HOLD_MS is how
     * long a started utterance counts as playing if no release arrives.
     */
    public static final long SHORT_HOLD_MS = 1000L;
    public static final long LONG_HOLD_MS = 30000L;
    /**
     * Time allowed for synthesizeToFile to finish before the amplified path gives up and speaks
     * directly instead.
     */
    public static final long AMPLIFY_TIMEOUT_MS = 1500L;
    /**
     * Cloud voice passed to the synthesis client and mixed into the cache key, so changing it
     * makes earlier cached files miss.
     */
    public static final int VOICE_ID = 502005;
    /**
     * Files of this size or smaller are treated by isUsableAudio as having no audio.
     */
    public static final int MIN_AUDIO_BYTES = 128;
    /**
     * Target gain for LoudnessEnhancer, which takes millibels, so 900 is 9 dB.
     */
    public static final int GAIN_MB = 900;

    /**
     * Set by switchToCloud and cleared by a successful init; while true speak bypasses the engine.
     * Volatile because speak reads it outside the synchronized methods.
     */
    public volatile boolean cloudFallback;
    /**
     * Two daemon worker threads run cloud synthesis off the main thread; their daemon flag keeps
     * them from holding the process open.
     */
    public final ExecutorService cloudExecutor =
            Executors.newFixedThreadPool(2, SystemTTS::newWorkerThread);
    // Cloud requests carrying an older sequence number than the current one are discarded
    public final AtomicLong requestSeq = new AtomicLong();
    /**
     * Guards cloudPlayer and cloudPlayerId; players are detached under this lock and stopped or
     * released outside it.
     */
    public final Object cloudLock = new Object();
    @Nullable
    public MediaPlayer cloudPlayer;
    @Nullable
    public String cloudPlayerId;

    /**
     * Static lock for the hold table and mute deadline, shared by every instance and by the static
     * hold methods.
     */
    public static final Object LOCK = new Object();
    @Nullable
    public static volatile Runnable changeListener;
    /**
     * Maps an id to the elapsedRealtime deadline until which it counts as playing; callers in this
     * class pass utterance ids.
     */
    public static final HashMap<String, Long> holdUntilByText = new HashMap<>();
    public static long muteUntilMs;
    @Nullable
    public String outputRoute;
    @Nullable
    public AmplifiedSpeech pendingSpeech;
    @Nullable
    public MediaPlayer amplifiedPlayer;
    /**
     * Incremented by each initEngine call and by switchToCloud; init callbacks and timeouts
     * carrying an older value are ignored.
     */
    public long initGeneration;

    /**
     * Record for one synthesize-to-file-then-play pass: the file, the attributes and stream to
     * play it on, the armed timeout, and handled, which lets only the first outcome of done, error
     * or timeout act.
     */
    public static final class AmplifiedSpeech {
        public final String utteranceId;
        public final String text;
        public final File file;
        public final AudioAttributes attributes;
        public final int streamType;
        @Nullable
        public Runnable timeoutTask;
        public boolean handled;

        public AmplifiedSpeech(String utteranceId, String text, File file,
                               AudioAttributes attributes, int streamType) {
            this.utteranceId = utteranceId;
            this.text = text;
            this.file = file;
            this.attributes = attributes;
            this.streamType = streamType;
        }
    }

    /**
     * Lazily creates the shared instance; construction immediately starts init with the default
     * engine, so the first speak usually finds init in progress and queues its text.
     */
    public static SystemTTS getInstance(Context context) {
        if (instance == null) {
            instance = new SystemTTS(context);
        }
        return instance;
    }

    /**
     * A null context falls back to the application instance; the application context is stored so
     * the long-lived object does not keep an activity alive.
     */
    public SystemTTS(Context context) {
        this.appContext = context == null
                ? AppApplication.getAppInstance()
                : context.getApplicationContext();
        this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        this.engineName = null;
        initEngine(engineName);
    }

    /**
     * Shuts down the previous engine and starts init of the named one, or the system default when
     * the name is null or empty. The generation captured here ties this attempt's callback and
     * timeout together. If the constructor throws, the engine is marked unusable and
     * fallbackEngine picks the next one or switches to cloud.
     */
    public synchronized void initEngine(String engine) {
        if (initInProgress) {
            return;
        }
        initInProgress = true;
        // Bumping the generation before anything else makes a callback or timeout still due from
        // the previous engine stale.
        final long generation = ++initGeneration;
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception ignored) {
        }
        try {
            engineName = TextUtils.isEmpty(engine) ? null : engine;
            if (!TextUtils.isEmpty(engineName)) {
                // Recording the engine before init means findFallbackEngine will not offer it
                // again even if this init fails or times out.
                triedEngines.add(engineName);
            }
            Log.i(TAG, "initTextToSpeech engine=" + engineName);
            if (!TextUtils.isEmpty(engine)) {
                tts = new TextToSpeech(appContext,
                        status -> onEngineInit(generation, status),
                        engine);
            } else {
                tts = new TextToSpeech(appContext,
                        status -> onEngineInitDefault(generation, status));
            }

            // The timeout is posted on every path; onInitTimeoutFor acts only if this generation
            // is still current and no result has arrived.
            mainHandler.postDelayed(() -> onInitTimeout(generation), INIT_TIMEOUT_MS);
        } catch (Exception e) {
            Log.e(TAG, "initTextToSpeech failed: " + e.getMessage());
            // initInProgress must be cleared before fallbackEngine, otherwise its call to
            // initEngine would return at the re-entry guard.
            initInProgress = false;
            engineReady = false;
            engineSupported = false;
            fallbackEngine(null);
        }
    }

    public void onEngineInit(long generation, int status) {
        onInitResult(generation, status);
    }

    public void onEngineInitDefault(long generation, int status) {
        onInitResult(generation, status);
    }

    /**
     * Handles the result for the current generation only. Success sets media attributes, wires the
     * progress listener, language, pitch and rate, leaves cloud mode and speaks the newest queued
     * text. Failure marks the engine unusable and moves to the next engine or to the cloud.
     */
    public synchronized void onInitResult(long generation, int status) {
        if (generation != initGeneration) {
            Log.w(TAG, "ignore stale TTS init callback generation=" + generation);
            return;
        }
        initInProgress = false;
        Log.i(TAG, "onInit status=" + status + ", requestedEngine=" + engineName
                + ", actualEngine=" + (tts == null ? null : tts.getDefaultEngine()));
        if (status == TextToSpeech.SUCCESS) {
            try {
                tts.setAudioAttributes(buildAttributes(false));
            } catch (Exception ignored) {
            }
            try {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        // The hold is keyed by utteranceId; adding to startedIds is what stops
                        // onDirectStartTimeout from treating this utterance as stuck.
                        holdText(utteranceId);
                        Long sentAt;
                        String text;
                        synchronized (speechLock) {
                            startedIds.add(utteranceId);
                            sentAt = sentAtById.get(utteranceId);
                            text = textsById.get(utteranceId);
                        }
                        // A started text resets its retry counter. The logged delay is -1 when the
                        // send record was already dropped by the 32-entry cap.
                        clearRetry(text);
                        long delay = sentAt == null
                                ? -1L
                                : Math.max(0L, SystemClock.elapsedRealtime() - sentAt);
                        Log.i(TAG, "speak_started delayMs=" + delay + ", source=system");
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Ids marked by an amplified synthesis timeout belong to a request already
                        // replaced by direct speech, and handling them would tear down the
                        // replacement.
                        if (consumeTimedOut(utteranceId)) {
                            return;
                        }
                        // For the pending amplified synthesis, done means the file is written, so
                        // playback starts instead of cleanup.
                        if (promoteAmplified(utteranceId)) {
                            return;
                        }
                        // The first four cleanup steps match by utterance id, so state owned by a
                        // newer utterance is left untouched.
                        clearLoudnessFor(utteranceId);
                        forgetUtterance(utteranceId);
                        releaseHold(utteranceId);
                        restoreVolume(utteranceId);
                        abandonFocus();
                    }

                    @Override
                    @SuppressWarnings("deprecation")
                    public void onError(String utteranceId) {
                        if (consumeTimedOut(utteranceId)) {
                            return;
                        }
                        // An error during amplified synthesis falls back to speaking directly
                        // instead of going to the cloud.
                        if (onAmplifiedSynthError(utteranceId, TextToSpeech.ERROR)){
                            return;
                        }
                        // The text must be read before forgetUtterance removes it, so retryAsCloud
                        // still has something to play; a null text makes the retry a no-op.
                        String text = getTextFor(utteranceId);
                        clearLoudnessFor(utteranceId);
                        forgetUtterance(utteranceId);
                        releaseHold(utteranceId);
                        restoreVolume(utteranceId);
                        abandonFocus();
                        retryAsCloud(text, "runtime_on_error");
                    }

                    @Override
                    public void onError(String utteranceId, int errorCode) {
                        if (consumeTimedOut(utteranceId)) {
                            return;
                        }
                        if (onAmplifiedSynthError(utteranceId, errorCode)){
                            return;
                        }
                        String text = getTextFor(utteranceId);
                        clearLoudnessFor(utteranceId);
                        forgetUtterance(utteranceId);
                        releaseHold(utteranceId);
                        restoreVolume(utteranceId);
                        abandonFocus();
                        retryAsCloud(text, "runtime_on_error_" + errorCode);
                    }

                    @Override
                    public void onStop(String utteranceId, boolean interrupted) {
                        if (consumeTimedOut(utteranceId)) {
                            return;
                        }
                        // Stopping the pending amplified synthesis tears down its file, player and
                        // hold instead of running the direct-speech cleanup.
                        if (finishAmplifiedIfMatch(utteranceId)) {
                            return;
                        }
                        clearLoudnessFor(utteranceId);
                        forgetUtterance(utteranceId);
                        releaseHold(utteranceId);
                        restoreVolume(utteranceId);
                        abandonFocus();
                    }
                });
            } catch (Exception ignored) {
            }

            int langStatus = setupLanguage();
            try {
                tts.setPitch(1.0f);
                tts.setSpeechRate(1.0f);
            } catch (Exception ignored) {
            }

            // A missing or unsupported language is logged but not fatal; the engine still counts
            // as ready and speaks in its default language.
            if (langStatus == TextToSpeech.LANG_MISSING_DATA
                    || langStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.w(TAG, "language setup unsupported result=" + langStatus
                        + ", keep engine default language");
            } else {
                Log.i(TAG, "language setup ready result=" + langStatus);
            }
            engineSupported = true;
            engineReady = true;
            // Success leaves cloud mode, so later speak calls go to the engine again.
            cloudFallback = false;
            flushPending();
        } else {
            engineReady = false;
            engineSupported = false;
            fallbackEngine(null);
        }
    }

    /**
     * Returns the newest queued text and discards the rest; example: a queue of a, b, c yields c
     * and leaves the queue empty. Null when nothing is queued.
     */
    @Nullable
    public String pollPending() {
        synchronized (queueLock) {
            String text = pendingTexts.pollLast();
            pendingTexts.clear();
            return text;
        }
    }

    public void flushPending() {
        String text = pollPending();
        if (!TextUtils.isEmpty(text)) {
            speakNow(text, TextToSpeech.QUEUE_FLUSH);
        }
    }

    /**
     * Entry point for speech. In cloud mode each call may first trigger a rate-limited engine
     * re-probe and then speaks through the cloud. Otherwise a missing or unready engine queues the
     * text and starts init if none is running, and a ready engine speaks it at once with
     * QUEUE_FLUSH, cutting off anything it was saying.
     */
    public void speak(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (cloudFallback) {
            reprobeEngine();
            speakCloud(text);
            return;
        }
        if (tts == null) {
            Log.w(TAG, "speak enqueue: textToSpeech null, initInProgress=" + initInProgress
                    + ", engine=" + engineName + ", text=" + previewText(text));
            enqueuePending(text);
            if (!initInProgress) {
                // Reset so the coming init result decides support afresh.
                engineSupported = true;
                initEngine(engineName);
            }
        } else if (!engineReady) {
            Log.i(TAG, "speak enqueue: not ready, initInProgress=" + initInProgress
                    + ", support=" + engineSupported + ", text=" + previewText(text));
            enqueuePending(text);
            if (!initInProgress) {
                initEngine(engineName);
            }
        } else if (!engineSupported) {
            Log.w(TAG, "speak skip: unsupported, text=" + previewText(text));
        } else {
            speakNow(text, TextToSpeech.QUEUE_FLUSH);
        }
    }

    public void speakDirect(String text, int queueMode, String utteranceId, int streamType) {
        speakWithBundle(text, queueMode, utteranceId, streamType, false);
    }

    /**
     * Sends text to the engine at full per-utterance volume, optionally through a fresh audio
     * session carrying a LoudnessEnhancer. recordSent comes before speak so onStart can find the
     * record and the start timeout is armed. An immediate ERROR result undoes all per-utterance
     * state and moves to another engine, passing the text along.
     */
    public void speakWithBundle(String text, int queueMode, String utteranceId,
                                int streamType, boolean enhance) {
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
        int sessionId = enhance ? enableDirectLoudness(utteranceId) : -1;
        // A session id of -1 means the enhancer could not be set up; the key is then omitted and
        // the engine uses its own session at normal gain.
        if (sessionId > 0) {
            params.putInt(TextToSpeech.Engine.KEY_PARAM_SESSION_ID, sessionId);
        }
        recordSent(utteranceId, text);
        int ret = tts.speak(text, queueMode, params, utteranceId);
        Log.i(TAG, "speakDirect result=" + ret
                + ", stream=" + streamType
                + ", enhancement=" + enhance
                + ", route=" + outputRoute
                + ", text=" + previewText(text));
        if (ret == TextToSpeech.ERROR) {
            clearLoudnessFor(utteranceId);
            forgetUtterance(utteranceId);
            releaseHold(utteranceId);
            restoreVolume(utteranceId);
            abandonFocus();
            fallbackEngine(text);
        }
    }

    /**
     * Picks the output before speaking: an external media device wins, otherwise an active
     * Bluetooth communication device selects the voice-call stream, else the music stream.
     * Example: wired headphones plugged in while SCO is active gives externalOutput true and
     * commOutput false, so STREAM_MUSIC is used. Any exception undoes the per-utterance state and
     * moves to another engine.
     */
    public void speakNow(String text, int queueMode) {
        String utteranceId = null;
        try {
            boolean externalOutput = hasMediaOutput();
            boolean commOutput = !externalOutput && isScoActive();
            AudioAttributes attributes = buildAttributes(commOutput);
            tts.setAudioAttributes(attributes);
            updateRoute(commOutput, externalOutput);
            int stream = commOutput
                    ? AudioManager.STREAM_VOICE_CALL
                    : AudioManager.STREAM_MUSIC;
            // A muted or zero-volume stream is retried up to MAX_SPEAK_ATTEMPTS times,
            // RETRY_DELAY_MS apart, instead of speaking into silence.
            if (isStreamSilent(stream)) {
                Log.i(TAG, "speak skip: output stream muted, stream=" + stream
                        + ", text=" + previewText(text));
                scheduleRetry(text, "stream_muted");
                return;
            }
            // Any amplified playback in progress is cut off before the new utterance starts.
            stopAmplified(true);
            requestFocus(attributes);
            utteranceId = UUID.randomUUID().toString();
            // The boost is tied to this id so the done, error or stop callback for the same id
            // restores the volume.
            boostVolume(stream, utteranceId);

            boolean enhance = SharePreferenceUtils.getBoolean(
                    appContext,
                    "sp_voice_volume_enhancement_open",
                    false
            );
            speakWithBundle(text, queueMode, utteranceId, stream, enhance);
        } catch (Exception e) {
            Log.e(TAG, "speak failed: " + e.getMessage());
            clearLoudnessFor(utteranceId);
            forgetUtterance(utteranceId);
            releaseHold(utteranceId);
            restoreVolume(utteranceId);
            abandonFocus();
            fallbackEngine(text);
        }
    }

    /**
     * Keeps one transient, duckable focus request; it is reused while the usage stays the same and
     * rebuilt when it changes. Focus already held for the same usage is not requested again, and
     * focus held for a different usage is abandoned first.
     */
    public void requestFocus(AudioAttributes attributes) {
        if (audioManager == null) {
            return;
        }
        int usage = attributes.getUsage();
        if (focusHeld && focusUsage == usage) {
            return;
        }
        if (focusHeld) {
            abandonFocus();
        }
        try {
            if (focusRequest == null || focusUsage != usage) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
            }
            focusHeld = audioManager.requestAudioFocus(focusRequest)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (focusHeld) {
                focusUsage = usage;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * focusHeld is cleared before the system call, so the flag reads false even if abandoning
     * throws.
     */
    public void abandonFocus() {
        if (audioManager == null || !focusHeld) {
            return;
        }
        focusHeld = false;
        try {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Focus loss or gain changes nothing here; playback is left as it is.
     */
    public static void onFocusChanged(int focusChange) {
    }

    public static void setChangeListener(@Nullable Runnable listener) {
        changeListener = listener;
    }

    public static void removeChangeListener(@Nullable Runnable listener) {
        if (changeListener == listener) {
            changeListener = null;
        }
    }

    /**
     * True while any hold is unexpired or the mute deadline lies in the future; expired entries
     * are pruned on each query.
     */
    public static boolean isHoldActive() {
        synchronized (LOCK) {
            long now = SystemClock.elapsedRealtime();
            pruneExpiredHolds(now);
            return !holdUntilByText.isEmpty() || now < muteUntilMs;
        }
    }

    /**
     * Returns the time until the latest deadline. Example: mute deadline at now+800 and one hold
     * at now+30000 gives 30000; with nothing in the future it returns 0.
     */
    public static long remainingHoldMs() {
        synchronized (LOCK) {
            long now = SystemClock.elapsedRealtime();
            pruneExpiredHolds(now);
            long deadline = muteUntilMs;
            for (Long value : holdUntilByText.values()) {
                deadline = Math.max(deadline, value);
            }
            return Math.max(0L, deadline - now);
        }
    }

    /**
     * The set is capped by clearing it whole at 32 entries, so an id marked long ago can be
     * forgotten and its callbacks handled normally.
     */
    public void markTimedOut(@NonNull String utteranceId) {
        synchronized (speechLock) {
            if (timedOutIds.size() >= 32) {
                timedOutIds.clear();
            }
            timedOutIds.add(utteranceId);
        }
    }

    /**
     * The id is removed while tested, so only the first callback for a timed-out id is swallowed.
     */
    public boolean consumeTimedOut(@Nullable String utteranceId) {
        if (TextUtils.isEmpty(utteranceId)) {
            return false;
        }
        synchronized (speechLock) {
            return timedOutIds.remove(utteranceId);
        }
    }

    /**
     * Also arms a DIRECT_START_TIMEOUT_MS start check for this id. Both maps are cleared together
     * when sentAtById reaches 32 entries, so a record can vanish before its callbacks arrive.
     */
    public void recordSent(@NonNull String utteranceId, @NonNull String text) {
        synchronized (speechLock) {
            if (sentAtById.size() >= 32) {
                sentAtById.clear();
                textsById.clear();
            }
            sentAtById.put(utteranceId, SystemClock.elapsedRealtime());
            textsById.put(utteranceId, text);
        }
        mainHandler.postDelayed(() -> onDirectStartTimeout(utteranceId), DIRECT_START_TIMEOUT_MS);
    }

    @Nullable
    public String getTextFor(@Nullable String utteranceId) {
        if (TextUtils.isEmpty(utteranceId)) {
            return null;
        }
        synchronized (speechLock) {
            return textsById.get(utteranceId);
        }
    }

    /**
     * Runs for each sent utterance, but acts only if onStart never came and the text is still
     * recorded, so finished or forgotten utterances are ignored. It stops the engine and plays the
     * text once through the cloud without entering cloud mode.
     */
    public void onDirectStartTimeout(@NonNull String utteranceId) {
        String text;
        synchronized (speechLock) {
            if (startedIds.contains(utteranceId)) {
                return;
            }

            text = textsById.get(utteranceId);
            if (TextUtils.isEmpty(text)) {
                return;
            }
        }
        Log.e(TAG, "direct TTS start timeout, one-shot cloud for this utterance, text="
                + previewText(text));
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception ignored) {
        }
        clearLoudnessFor(utteranceId);
        forgetUtterance(utteranceId);
        releaseHold(utteranceId);
        restoreVolume(utteranceId);
        abandonFocus();
        retryAsCloud(text, "direct_start_timeout");
    }

    /**
     * Null or empty ids are ignored, which lets failure paths call this before an id exists.
     */
    public void forgetUtterance(@Nullable String utteranceId) {
        if (TextUtils.isEmpty(utteranceId)) {
            return;
        }
        synchronized (speechLock) {
            sentAtById.remove(utteranceId);
            textsById.remove(utteranceId);
            startedIds.remove(utteranceId);
        }
    }

    /**
     * A failed query is reported as not silent, so speech still goes ahead.
     */
    public boolean isStreamSilent(int stream) {
        if (audioManager == null) {
            return false;
        }
        try {
            if (audioManager.isStreamMute(stream)) {
                return true;
            }
            return audioManager.getStreamVolume(stream) <= 0;
        } catch (Exception e) {
            Log.w(TAG, "query output stream volume failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Example: with six texts queued, a seventh drops the oldest before being appended.
     */
    public void enqueuePending(String text) {
        synchronized (queueLock) {
            if (pendingTexts.size() >= 6) {
                pendingTexts.pollFirst();
            }
            pendingTexts.addLast(text);
        }
    }

    /**
     * Counts attempts per text under queueLock. Calls one to three post the text back through
     * speak after RETRY_DELAY_MS; the fourth call (attempt 4 exceeds 3) drops the text and removes
     * its counter, so a later failure of the same text starts counting from one again.
     */
    public void scheduleRetry(@Nullable String text, @NonNull String reason) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int attempt;
        synchronized (queueLock) {
            Integer current = retryCounts.get(text);
            attempt = (current == null ? 0 : current) + 1;
            if (attempt > MAX_SPEAK_ATTEMPTS) {
                retryCounts.remove(text);
                Log.w(TAG, "speak_dropped reason=" + reason
                        + ", attempts=" + MAX_SPEAK_ATTEMPTS
                        + ", text=" + previewText(text));
                return;
            }
            retryCounts.put(text, attempt);
        }
        Log.i(TAG, "speak_retry reason=" + reason
                + ", attempt=" + attempt + "/" + MAX_SPEAK_ATTEMPTS
                + ", text=" + previewText(text));
        mainHandler.postDelayed(() -> retrySpeak(text), RETRY_DELAY_MS);
    }

    public void clearRetry(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        synchronized (queueLock) {
            retryCounts.remove(text);
        }
    }

    public void retrySpeak(String text) {
        speak(text);
    }

    /**
     * Communication mode plus a Bluetooth-type communication device counts as active; API 31 and
     * later ask for that device directly, earlier releases rely on isBluetoothScoOn. Any failure
     * reads as inactive.
     */
    public boolean isScoActive() {
        if (audioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                return audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
                        && isBluetoothLike(audioManager.getCommunicationDevice());
            } catch (Throwable e) {
                Log.w(TAG, "query communication device failed", e);
                return false;
            }
        }
        try {
            return audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
                    && audioManager.isBluetoothScoOn();
        } catch (Throwable e) {
            Log.w(TAG, "query bluetooth SCO state failed", e);
            return false;
        }
    }

    /**
     * On API 33 and later the devices routed for media speech are checked first; if none is
     * external, all output devices are scanned, so any connected headset, USB or A2DP device
     * counts even when media is not routed to it. Failures read as false.
     */
    public boolean hasMediaOutput() {
        if (audioManager == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                List<AudioDeviceInfo> devices =
                        audioManager.getAudioDevicesForAttributes(attributes);
                if (devices != null) {
                    for (AudioDeviceInfo device : devices) {
                        if (isExternalOutput(device)) {
                            return true;
                        }
                    }
                }
            }
            AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (outputs == null) {
                return false;
            }
            for (AudioDeviceInfo output : outputs) {
                if (isExternalOutput(output)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "query media output devices failed", e);
        }
        return false;
    }

    /**
     * BLE speaker and headset types exist only from API 31, so they count only there.
     */
    public boolean isExternalOutput(@Nullable AudioDeviceInfo device) {
        if (device == null) {
            return false;
        }
        int type = device.getType();
        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || type == AudioDeviceInfo.TYPE_USB_HEADSET
                || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (type == AudioDeviceInfo.TYPE_BLE_SPEAKER
                || type == AudioDeviceInfo.TYPE_BLE_HEADSET);
    }

    public boolean isBluetoothLike(@Nullable AudioDeviceInfo device) {
        if (device == null) {
            return false;
        }
        int type = device.getType();
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (type == AudioDeviceInfo.TYPE_BLE_HEADSET
                || type == AudioDeviceInfo.TYPE_BLE_SPEAKER));
    }

    /**
     * Labels the chosen output; the device list is logged only when the label changes, keeping
     * repeated speech from flooding the log.
     */
    public void updateRoute(boolean communication, boolean externalOutput) {
        String route = communication
                ? "bluetooth_communication"
                : externalOutput
                ? "media_external"
                : "media_phone_speaker";
        if (TextUtils.equals(outputRoute, route)) {
            return;
        }
        outputRoute = route;
        Log.i(TAG, "speech output route=" + route + ", outputs=" + describeOutputs());
    }

    /**
     * Builds a summary such as [type=N,name=A;type=M,name=unknown]; empty, null or failing queries
     * give [].
     */
    public String describeOutputs() {
        if (audioManager == null) {
            return "[]";
        }
        try {
            AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (outputs == null || outputs.length == 0) {
                return "[]";
            }
            StringBuilder text = new StringBuilder("[");
            for (int i = 0; i < outputs.length; i++) {
                if (i > 0) {
                    text.append(';');
                }
                text.append(describeDevice(outputs[i]));
            }
            return text.append(']').toString();
        } catch (Throwable e) {
            Log.w(TAG, "describe output devices failed", e);
            return "[]";
        }
    }

    /**
     * The product name is optional and can throw, so a blank or failing name is shown as unknown.
     */
    public String describeDevice(@Nullable AudioDeviceInfo device) {
        if (device == null) {
            return "null";
        }
        String name = "";
        try {
            CharSequence value = device.getProductName();
            name = value == null ? "" : value.toString();
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(name)) {
            name = "unknown";
        }
        return "type=" + device.getType() + ",name=" + name;
    }

    /**
     * Releases any earlier enhancer, generates a fresh audio session and attaches an enhancer to
     * it; the returned id is given to the engine so its output runs through the enhancer. Returns
     * -1 on any failure, and the caller then speaks without a session id.
     */
    public int enableDirectLoudness(@NonNull String utteranceId) {
        if (audioManager == null) {
            return -1;
        }
        synchronized (speechLock) {
            releaseLoudness();
            int sessionId;
            try {
                sessionId = audioManager.generateAudioSessionId();
            } catch (Throwable e) {
                Log.w(TAG, "generate direct TTS audio session failed", e);
                return -1;
            }
            if (sessionId <= 0) {
                Log.w(TAG, "generate direct TTS audio session returned " + sessionId);
                return -1;
            }
            try {
                loudnessEnhancer = new LoudnessEnhancer(sessionId);
                loudnessEnhancer.setTargetGain(GAIN_MB);
                loudnessEnhancer.setEnabled(true);
                enhancedId = utteranceId;
                Log.i(TAG, "direct TTS loudness enhancer enabled, session=" + sessionId
                        + ", gainMb=" + GAIN_MB);
                return sessionId;
            } catch (Throwable e) {
                releaseLoudness();
                Log.w(TAG, "enable direct TTS loudness enhancer failed; use max stream volume", e);
                return -1;
            }
        }
    }

    /**
     * Releases the enhancer only if it belongs to the given id, so a late callback for an older
     * utterance leaves the current one in place.
     */
    public void clearLoudnessFor(@Nullable String utteranceId) {
        synchronized (speechLock) {
            if (TextUtils.equals(enhancedId, utteranceId)) {
                releaseLoudness();
            }
        }
    }

    /**
     * Each caller holds speechLock. Disable and release are tried separately so a failure in one
     * still runs the other, and both fields are cleared afterwards.
     */
    public void releaseLoudness() {
        if (loudnessEnhancer == null) {
            enhancedId = null;
            return;
        }
        try {
            loudnessEnhancer.setEnabled(false);
        } catch (Exception ignored) {
        }
        try {
            loudnessEnhancer.release();
        } catch (Exception ignored) {
        }
        loudnessEnhancer = null;
        enhancedId = null;
    }

    /**
     * Sets the stream to its maximum for the given id. A boost on another stream is undone first,
     * and fixed-volume devices are left alone. The pre-boost level is saved only when no boost is
     * active, so back-to-back utterances restore to the level from before the first one.
     */
    public void boostVolume(int stream, String utteranceId) {
        if (audioManager == null || TextUtils.isEmpty(utteranceId)) {
            return;
        }
        synchronized (volumeLock) {
            if (boostedStream >= 0 && boostedStream != stream) {
                restoreVolumeIfMatch(null, true);
            }
            try {
                if (audioManager.isVolumeFixed()) {
                    return;
                }
                int maximum = audioManager.getStreamMaxVolume(stream);
                if (maximum <= 0) {
                    return;
                }
                if (boostedStream < 0) {
                    boostedStream = stream;
                    savedVolume = audioManager.getStreamVolume(stream);
                    boostedVolume = maximum;
                }
                // Ownership moves to the newest id, so a finish callback for an earlier utterance
                // no longer restores the volume.
                boostedId = utteranceId;
                audioManager.setStreamVolume(stream, maximum, 0);
                Log.i(TAG, "speech volume boosted stream=" + stream
                        + ", from=" + savedVolume
                        + ", to=" + maximum);
            } catch (Exception e) {
                Log.w(TAG, "boost speech volume failed: " + e.getMessage());
                resetBoost();
            }
        }
    }

    public void restoreVolume(@Nullable String utteranceId) {
        synchronized (volumeLock) {
            restoreVolumeIfMatch(utteranceId, false);
        }
    }

    /**
     * Caller holds volumeLock. Without force the id must own the boost. The saved level is set
     * back only if the stream still sits at the boosted level, so a change made during speech is
     * kept. Example: saved 5, boosted 15, lowered to 10 meanwhile, so nothing is set. The record
     * is reset in every case.
     */
    public void restoreVolumeIfMatch(@Nullable String utteranceId, boolean force) {
        if (audioManager == null || boostedStream < 0) {
            resetBoost();
            return;
        }
        if (!force && !TextUtils.equals(boostedId, utteranceId)) {
            return;
        }
        try {
            int current = audioManager.getStreamVolume(boostedStream);
            if (current == boostedVolume && savedVolume >= 0) {
                audioManager.setStreamVolume(boostedStream, savedVolume, 0);
            }
            Log.i(TAG, "speech volume restored stream=" + boostedStream
                    + ", from=" + current
                    + ", to=" + savedVolume);
        } catch (Exception e) {
            Log.w(TAG, "restore speech volume failed: " + e.getMessage());
        } finally {
            resetBoost();
        }
    }

    public void resetBoost() {
        boostedStream = -1;
        savedVolume = -1;
        boostedVolume = -1;
        boostedId = null;
    }

    /**
     * Tries simplified Chinese, then China, then the device locale, first by availability check
     * and then by setting each directly; the result of the final attempt is returned even when it
     * reports unsupported.
     */
    public int setupLanguage() {
        if (tts == null) {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }

        Locale target = Locale.SIMPLIFIED_CHINESE;
        if (checkLanguage(target) >= 0) {
            return applyLanguage(target);
        }

        target = Locale.CHINA;
        if (checkLanguage(target) >= 0) {
            return applyLanguage(target);
        }

        Locale locale = Locale.getDefault();
        if (checkLanguage(locale) >= 0) {
            return applyLanguage(locale);
        }

        int ret = applyLanguage(Locale.SIMPLIFIED_CHINESE);
        if (ret != TextToSpeech.LANG_MISSING_DATA && ret != TextToSpeech.LANG_NOT_SUPPORTED) {
            return ret;
        }

        ret = applyLanguage(Locale.CHINA);
        if (ret != TextToSpeech.LANG_MISSING_DATA && ret != TextToSpeech.LANG_NOT_SUPPORTED) {
            return ret;
        }

        return applyLanguage(Locale.getDefault());
    }

    /**
     * Exceptions map to LANG_NOT_SUPPORTED, so a failing engine looks like one without the
     * language.
     */
    public int checkLanguage(Locale locale) {
        try {
            return tts.isLanguageAvailable(locale);
        } catch (Exception e) {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }
    }

    public int applyLanguage(Locale locale) {
        try {
            return tts.setLanguage(locale);
        } catch (Exception e) {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }
    }

    /**
     * Picks an untried installed engine and re-initialises with it; failedText is used only on the
     * cloud path, where it is queued before the newest text is spoken. With no engine left,
     * switches to cloud.
     */
    public synchronized void fallbackEngine(@Nullable String failedText) {
        String fallback = findFallbackEngine(appContext);
        if (!TextUtils.isEmpty(fallback)) {
            Log.w(TAG, "retry TTS with fallback engine=" + fallback
                    + ", previous=" + engineName);
            engineName = fallback;
            engineReady = false;
            engineSupported = true;
            initEngine(fallback);
        } else {
            switchToCloud(failedText, "no_system_engine");
        }
    }

    /**
     * Lists installed engine services and logs every package name. One preferred engine package is
     * returned as soon as it is reached untried; otherwise the first untried package in list order
     * is returned. Null when all have been tried, none are visible or the query fails.
     */
    @Nullable
    public String findFallbackEngine(Context context) {
        if (context == null) {
            return null;
        }
        try {
            android.content.pm.PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
            List<ResolveInfo> services =
                    packageManager.queryIntentServices(intent, 0);
            if (services == null || services.isEmpty()) {
                Log.w(TAG, "no visible TTS services");
                return null;
            }
            StringBuilder visible = new StringBuilder();
            String fallback = null;
            for (ResolveInfo info : services) {
                if (info != null
                        && info.serviceInfo != null
                        && !TextUtils.isEmpty(info.serviceInfo.packageName)) {
                    String packageName = info.serviceInfo.packageName;
                    if (visible.length() > 0) {
                        visible.append(',');
                    }
                    visible.append(packageName);
                    if (triedEngines.contains(packageName)) {
                        continue;
                    }
                    if ("com.google.android.tts".equals(packageName)) {
                        Log.i(TAG, "visible TTS engines=" + visible);
                        return packageName;
                    }
                    if (fallback == null) {
                        fallback = packageName;
                    }
                }
            }
            Log.i(TAG, "visible TTS engines=" + visible + ", next=" + fallback);
            return fallback;
        } catch (Exception e) {
            Log.w(TAG, "query TTS services failed", e);
            return null;
        }
    }

    public void onInitTimeout(long generation) {
        onInitTimeoutFor(generation);
    }

    /**
     * Acts only if this attempt is still current and unanswered. tts is nulled so speak treats the
     * engine as absent, and fallbackEngine then tries the next one.
     */
    public synchronized void onInitTimeoutFor(long generation) {
        if (generation == initGeneration && initInProgress) {
            Log.e(TAG, "TTS init timeout, engine=" + engineName);
            initInProgress = false;
            engineReady = false;
            engineSupported = false;
            try {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                }
            } catch (Exception ignored) {
            }
            tts = null;
            fallbackEngine(null);
        }
    }

    /**
     * Bumping requestSeq first makes in-flight cloud work stale; removing all main-thread
     * callbacks drops pending timeouts and retries. Clearing instance lets getInstance build a new
     * object, since this one's executor has been shut down.
     */
    public void shutdown() {
        requestSeq.incrementAndGet();
        cloudExecutor.shutdownNow();
        stopCloudPlayer(true);
        stopAmplified(true);
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (speechLock) {
            timedOutIds.clear();
            sentAtById.clear();
            textsById.clear();
            startedIds.clear();
            releaseLoudness();
        }
        triedEngines.clear();
        synchronized (volumeLock) {
            restoreVolumeIfMatch(null, true);
        }
        abandonFocus();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        instance = null;
    }

    public void openInstallTtsData() {
        try {
            Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * All three must hold; a text sent while any fails is queued, skipped or sent to the cloud by
     * speak.
     */
    public boolean isReady() {
        return engineReady && engineSupported && tts != null;
    }

    /**
     * The volatile field is read once, so a concurrent removal cannot clear it between the check
     * and the run.
     */
    public static void notifyChanged() {
        Runnable listener = changeListener;
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * Caller holds LOCK; entries whose deadline is at or before now are removed.
     */
    public static void pruneExpiredHolds(long now) {
        Iterator<Map.Entry<String, Long>> iterator =
                holdUntilByText.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() <= now) {
                iterator.remove();
            }
        }
    }

    /**
     * Trims, then keeps at most 16 characters; example: a 20-character text yields its first 16.
     */
    public static String previewText(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String value = text.trim();
        if (value.length() <= 16) {
            return value;
        }
        return value.substring(0, 16);
    }

    public void stopCloud() {
        stopCloudPlayer(true);
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so no completion callback follows.
     */
    public boolean onCloudPlayerError(String utteranceId, MediaPlayer player, int what, int extra) {
        Log.e(TAG, "cloud TTS player error what=" + what + ", extra=" + extra);
        releaseCloudPlayer(player, utteranceId);
        return true;
    }

    /**
     * Detaches the player under cloudLock and tears it down outside it; listeners are cleared
     * first so stopping cannot trigger completion handling. The hold and focus are released
     * whenever a player id was set, the boost only when release is true.
     */
    public void stopCloudPlayer(boolean release) {
        MediaPlayer player;
        String id;
        synchronized (cloudLock) {
            player = cloudPlayer;
            id = cloudPlayerId;
            cloudPlayer = null;
            cloudPlayerId = null;
        }
        if (player != null) {
            try {
                player.setOnPreparedListener(null);
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.stop();
            } catch (Exception ignored) {
            }
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(id)) {
            releaseHold(id);
            if (release) {
                restoreVolume(id);
            }
            abandonFocus();
        }
    }

    /**
     * Enters cloud mode: flags the engine unusable, invalidates any running init through
     * initGeneration, and speaks the newest of the queued texts plus the failed one through the
     * cloud.
     */
    public synchronized void switchToCloud(@Nullable String text, @NonNull String reason) {
        engineReady = false;
        engineSupported = false;
        initInProgress = false;
        cloudFallback = true;
        initGeneration++;
        if (!TextUtils.isEmpty(text)) {
            enqueuePending(text);
        }
        String next = pollPending();
        Log.e(TAG, "switch to cloud TTS fallback, reason=" + reason
                + ", attempted=" + triedEngines
                + ", pending=" + previewText(next));
        if (!TextUtils.isEmpty(next)) {
            speakCloud(next);
        }
    }

    /**
     * While in cloud mode, at most once per REPROBE_INTERVAL_MS, clears the tried list and
     * re-inits the default engine; cloud mode ends only if that init succeeds. Example: a probe at
     * 10 s, another speak at 25 s skips it, one at 41 s probes again.
     */
    public synchronized void reprobeEngine() {
        if (!cloudFallback || initInProgress) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastProbeAt != Long.MIN_VALUE && now - lastProbeAt < REPROBE_INTERVAL_MS) {
            return;
        }
        lastProbeAt = now;
        triedEngines.clear();
        engineName = null;
        Log.i(TAG, "re-probe system TTS engine after unusable latch");
        initEngine(null);
    }

    /**
     * Plays one text through the cloud without changing engine state; null or empty text does
     * nothing.
     */
    public void retryAsCloud(@Nullable String text, @NonNull String reason) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Log.w(TAG, "transient TTS miss, one-shot cloud fallback, reason=" + reason
                + ", text=" + previewText(text));
        speakCloud(text);
    }

    /**
     * Each request takes a new sequence number, making earlier requests stale, and stops current
     * cloud playback on the main thread. Missing cloud configuration goes through scheduleRetry,
     * which feeds the text back into speak up to the attempt limit.
     */
    public void speakCloud(@NonNull String text) {
        String value = text.trim();
        if (TextUtils.isEmpty(value)) {
            return;
        }
        long generation = requestSeq.incrementAndGet();
        mainHandler.post(this::stopCloud);
        TencentTtsConfig config = TencentTtsConfig.fromBuildConfig();
        if (!config.isReady()) {
            Log.e(TAG, "cloud TTS fallback unavailable: " + config.missingConfigMessage());
            scheduleRetry(text, "cloud_not_configured");
            return;
        }
        cloudExecutor.execute(() -> synthesizeCloudAsync(value, generation, config));
    }

    public void synthesizeCloudAsync(String value, long generation, TencentTtsConfig config) {
        synthesizeCloud(value, generation, config);
    }

    /**
     * Runs on a worker thread. The cache key is the SHA-256 of the text and voice, so a repeat
     * text reuses the cached MP3 and only refreshes its timestamp for pruning. A miss writes a
     * temp file, checks it holds audio, then renames it onto the cache name; if the rename fails
     * the temp file is played. The sequence is checked before and after synthesis so superseded
     * requests produce nothing.
     */
    public void synthesizeCloud(@NonNull String text, long generation,
                                @NonNull TencentTtsConfig config) {
        if (generation != requestSeq.get()) {
            return;
        }
        File temp = null;
        try {
            File directory = new File(appContext.getCacheDir(), "cloud_tts_short");
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IllegalStateException("create cloud TTS cache directory failed");
            }
            String key = sha256Hex(text + "|" + VOICE_ID);
            File cached = new File(directory, key + ".mp3");
            boolean cacheHit = isUsableAudio(cached);
            File file = cached;
            if (cacheHit) {
                cached.setLastModified(System.currentTimeMillis());
            } else {
                temp = File.createTempFile("tts_", ".mp3", directory);
                new TencentStandardTtsClient(config)
                        .synthesizeToFile(text, VOICE_ID, 0f, 1f, temp,
                                SystemTTS::ignoreSynthProgress);
                if (!isUsableAudio(temp)) {
                    throw new IllegalStateException("cloud TTS returned empty audio");
                }
                if (generation != requestSeq.get()) {
                    deleteQuietly(temp);
                    return;
                }
                if (cached.exists()) {
                    deleteQuietly(cached);
                }
                if (temp.renameTo(cached)) {
                    file = cached;
                } else {
                    file = temp;
                }
                pruneCache(directory);
            }
            File ready = file;
            if (generation != requestSeq.get()) {
                // Only an uncached temp file is deleted; a file under the cache name stays for
                // reuse.
                if (ready == temp) {
                    deleteQuietly(temp);
                }
                return;
            }
            mainHandler.post(() -> onCloudFileReady(ready, text, generation, cacheHit));
        } catch (Exception e) {
            deleteQuietly(temp);
            Log.e(TAG, "cloud TTS fallback failed, text=" + previewText(text), e);
            // A failure is reported only for the current request, so superseded ones do not
            // schedule retries.
            if (generation == requestSeq.get()) {
                mainHandler.post(() -> onCloudSynthFailed(text));
            }
        }
    }

    public static void ignoreSynthProgress(int progress, String text) {
    }

    public void onCloudSynthFailed(String text) {
        scheduleRetry(text, "cloud_synth_failed");
    }

    public void onCloudFileReady(File file, String text, long generation, boolean cacheHit) {
        playCloudFile(file, text, generation, cacheHit);
    }

    /**
     * Runs on the main thread and chooses the output the same way speakNow does. The player is
     * registered in cloudPlayer before prepareAsync, so its callbacks can check they still belong
     * to the current playback.
     */
    public void playCloudFile(@NonNull File file, @NonNull String text,
                              long generation, boolean cacheHit) {
        if (generation != requestSeq.get() || !isUsableAudio(file)) {
            return;
        }
        stopCloud();
        boolean externalOutput = hasMediaOutput();
        boolean commOutput = !externalOutput && isScoActive();
        AudioAttributes attributes = buildAttributes(commOutput);
        int stream = commOutput
                ? AudioManager.STREAM_VOICE_CALL
                : AudioManager.STREAM_MUSIC;
        if (isStreamSilent(stream)) {
            Log.i(TAG, "cloud TTS skip: output stream muted, stream=" + stream);
            scheduleRetry(text, "cloud_stream_muted");
            return;
        }
        updateRoute(commOutput, externalOutput);
        requestFocus(attributes);
        String playerId = "cloud-" + UUID.randomUUID();
        boostVolume(stream, playerId);
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(attributes);
            player.setDataSource(file.getAbsolutePath());
            player.setVolume(1f, 1f);
            player.setOnPreparedListener(p ->
                    onCloudPrepared(generation, playerId, text, cacheHit, p));
            player.setOnCompletionListener(p -> onCloudCompleted(playerId, p));
            player.setOnErrorListener((p, what, extra) ->
                    onCloudPlayerError(playerId, p, what, extra));
            synchronized (cloudLock) {
                cloudPlayer = player;
                cloudPlayerId = playerId;
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "prepare cloud TTS playback failed", e);
            synchronized (cloudLock) {
                // A registered player is left for stopCloudPlayer or releaseCloudPlayer; only one
                // that never got registered is released here.
                if (player != null && cloudPlayer != player) {
                    player.release();
                }
            }
            releaseHold(playerId);
            restoreVolume(playerId);
            abandonFocus();
        }
    }

    public void onCloudPrepared(long generation, String utteranceId, String text,
                                boolean cacheHit, @NonNull MediaPlayer player) {
        synchronized (cloudLock) {
            // A player replaced by stopCloud or by a newer request is not started.
            if (cloudPlayer != player || generation != requestSeq.get()) {
                return;
            }
        }
        try {
            holdText(utteranceId);
            player.start();
            clearRetry(text);
            Log.i(TAG, "speak_started source=cloud, cacheHit=" + cacheHit
                    + ", route=" + outputRoute
                    + ", text=" + previewText(text));
        } catch (Exception e) {
            Log.e(TAG, "start cloud TTS playback failed", e);
            releaseCloudPlayer(player, utteranceId);
        }
    }

    public void onCloudCompleted(String utteranceId, @NonNull MediaPlayer player) {
        releaseCloudPlayer(player, utteranceId);
    }

    /**
     * Only the current player is torn down; a callback from a replaced player returns early and
     * leaves the newer playback's hold and volume alone.
     */
    public void releaseCloudPlayer(@NonNull MediaPlayer player, @NonNull String utteranceId) {
        synchronized (cloudLock) {
            if (cloudPlayer != player) {
                return;
            }
            cloudPlayer = null;
            cloudPlayerId = null;
        }
        try {
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.release();
        } catch (Exception ignored) {
        }
        releaseHold(utteranceId);
        restoreVolume(utteranceId);
        abandonFocus();
    }

    /**
     * Synthesizes the text to a WAV file instead of speaking it, registering pendingSpeech before
     * calling the engine so the progress callbacks can match it. On success a timeout is armed and
     * onDone hands over to promoteAmplified. Returns false, clearing the pending record and
     * deleting the file, if the engine refuses or anything throws.
     */
    public boolean synthesizeForAmplifiedPlayback(String text, String utteranceId,
                                                  AudioAttributes attributes, int streamType) {
        File file = null;
        try {
            File directory = new File(appContext.getCacheDir(), "tts_boost");
            if (!directory.exists() && !directory.mkdirs()) {
                Log.w(TAG, "create TTS boost cache directory failed");
                return false;
            }
            file = File.createTempFile("speech_", ".wav", directory);
            AmplifiedSpeech target = new AmplifiedSpeech(utteranceId, text, file, attributes, streamType);
            synchronized (speechLock) {
                pendingSpeech = target;
            }
            Bundle params = new Bundle();
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
            int ret = tts.synthesizeToFile(text, params, file, utteranceId);
            Log.i(TAG, "synthesizeForAmplifiedPlayback result=" + ret
                    + ", stream=" + streamType
                    + ", gainMb=" + GAIN_MB
                    + ", route=" + outputRoute
                    + ", text=" + previewText(text));
            if (ret == TextToSpeech.ERROR) {
                takeAmplified(utteranceId, true);
                return false;
            }
            scheduleAmplifiedTimeout(target);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "synthesize amplified speech failed", e);
            takeAmplified(utteranceId, true);
            if (file != null) {
                deleteQuietly(file);
            }
            return false;
        }
    }

    /**
     * The runnable is stored on the target so cancelTimeout can remove exactly this callback.
     */
    public void scheduleAmplifiedTimeout(@NonNull AmplifiedSpeech target) {
        Runnable timeout = () -> onAmplifiedTimeout(target);
        target.timeoutTask = timeout;
        mainHandler.postDelayed(timeout, AMPLIFY_TIMEOUT_MS);
    }

    /**
     * Clears pendingSpeech only when it matches the id; null means nothing matched and nothing
     * changed.
     */
    @Nullable
    public AmplifiedSpeech takeAmplified(@Nullable String utteranceId, boolean deleteFile) {
        AmplifiedSpeech target;
        synchronized (speechLock) {
            target = pendingSpeech;
            if (target == null || !TextUtils.equals(target.utteranceId, utteranceId)) {
                return null;
            }
            pendingSpeech = null;
        }
        if (deleteFile) {
            deleteQuietly(target.file);
        }
        return target;
    }

    /**
     * Setting handled stops both the timeout and a later promoteAmplified from acting; the
     * fallback runs on the main thread.
     */
    public boolean onAmplifiedSynthError(@Nullable String utteranceId, int error) {
        AmplifiedSpeech target;
        synchronized (speechLock) {
            if (pendingSpeech == null
                    || !TextUtils.equals(pendingSpeech.utteranceId, utteranceId)) {
                return false;
            }
            pendingSpeech.handled = true;
            target = pendingSpeech;
        }

        cancelTimeout(target);
        Log.w(TAG, "amplified TTS synthesis failed, fallback direct; error=" + error);
        mainHandler.post(() -> fallbackOnError(target, error));
        return true;
    }

    public void fallbackOnError(AmplifiedSpeech target, int error) {
        fallbackToDirect(target, "synthesis_error_" + error);
    }

    /**
     * A file that cannot be deleted now is scheduled for deletion at exit.
     */
    public static void deleteQuietly(@Nullable File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            if (!file.delete()) {
                file.deleteOnExit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing the field first makes a second call a no-op.
     */
    public void cancelTimeout(@NonNull AmplifiedSpeech target) {
        Runnable timeout = target.timeoutTask;
        target.timeoutTask = null;
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
        }
    }

    public boolean onAmplifiedPlayerError(AmplifiedSpeech target,
                                          MediaPlayer player,
                                          int what,
                                          int extra) {
        Log.w(TAG, "amplified speech playback failed; what=" + what + ", extra=" + extra);
        fallbackToDirect(target, "player_error_" + what + "_" + extra);
        return true;
    }

    /**
     * The timeout is cancelled in any case, but teardown happens only while target is still the
     * pending speech. The enhancer is released whichever utterance owns it, and the file is
     * deleted last.
     */
    public void releaseAmplified(@NonNull AmplifiedSpeech target) {
        cancelTimeout(target);
        MediaPlayer player = null;
        synchronized (speechLock) {
            if (pendingSpeech != target) {
                return;
            }
            pendingSpeech = null;
            player = amplifiedPlayer;
            amplifiedPlayer = null;
            releaseLoudness();
        }
        if (player != null) {
            try {
                player.setOnPreparedListener(null);
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.stop();
            } catch (Exception ignored) {
            }
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
        deleteQuietly(target.file);
    }

    /**
     * Full end of amplified playback: player and file, then hold, volume and focus for the same
     * id.
     */
    public void finishAmplified(@NonNull AmplifiedSpeech target) {
        releaseAmplified(target);
        releaseHold(target.utteranceId);
        restoreVolume(target.utteranceId);
        abandonFocus();
    }

    /**
     * Used by onStop; true tells the caller the amplified path has handled the stop.
     */
    public boolean finishAmplifiedIfMatch(@Nullable String utteranceId) {
        synchronized (speechLock) {
            if (pendingSpeech == null
                    || !TextUtils.equals(pendingSpeech.utteranceId, utteranceId)) {
                return false;
            }
        }
        stopAmplified(true);
        abandonFocus();
        return true;
    }

    /**
     * With safeRelease false the volume boost is kept for whatever speech follows.
     */
    public void stopAmplified(boolean safeRelease) {
        AmplifiedSpeech target;
        synchronized (speechLock) {
            target = pendingSpeech;
        }
        if (target == null) {
            return;
        }
        releaseAmplified(target);
        releaseHold(target.utteranceId);
        if (safeRelease) {
            restoreVolume(target.utteranceId);
        }
    }

    // Synthesis of the amplified file finished: start playing it
    public boolean promoteAmplified(@Nullable String utteranceId) {
        AmplifiedSpeech target;
        synchronized (speechLock) {
            if (pendingSpeech == null
                    || !TextUtils.equals(pendingSpeech.utteranceId, utteranceId)
                    || pendingSpeech.handled) {
                return false;
            }
            // Marking handled means a timeout firing later returns without falling back.
            pendingSpeech.handled = true;
            target = pendingSpeech;
        }
        cancelTimeout(target);
        mainHandler.post(() -> playAmplified(target));
        return true;
    }

    /**
     * Acts only if the synthesis is still pending and no done or error has been handled.
     */
    public void onAmplifiedTimeout(AmplifiedSpeech target) {
        synchronized (speechLock) {
            if (pendingSpeech != target || target.handled) {
                return;
            }
            target.handled = true;
        }
        Log.w(TAG, "amplified TTS synthesis timeout, fallback direct");
        fallbackToDirect(target, "synthesis_timeout");
    }

    /**
     * After a timeout the engine may still report on the old id, so that id is marked to be
     * ignored and speech continues under a new id, with the volume boost and hold moved over.
     * Other reasons reuse the id, since its amplified record has already been cleared.
     */
    public void fallbackToDirect(@NonNull AmplifiedSpeech target, @NonNull String reason) {
        synchronized (speechLock) {
            if (pendingSpeech != target) {
                return;
            }
        }
        Log.w(TAG, "fallback to direct speech, reason=" + reason
                + ", text=" + previewText(target.text));
        String utteranceId = target.utteranceId;
        if ("synthesis_timeout".equals(reason)) {
            markTimedOut(target.utteranceId);
            utteranceId = UUID.randomUUID().toString();
            replaceBoostedId(target.utteranceId, utteranceId);
            renameHold(target.utteranceId, utteranceId);
        }
        releaseAmplified(target);
        speakDirect(target.text, TextToSpeech.QUEUE_FLUSH, utteranceId, target.streamType);
    }

    /**
     * Moves boost ownership only when the old id owns it.
     */
    public void replaceBoostedId(@NonNull String from, @NonNull String to) {
        synchronized (volumeLock) {
            if (TextUtils.equals(boostedId, from)) {
                boostedId = to;
            }
        }
    }

    /**
     * Keeps the original deadline under the new id; an id with no hold changes nothing.
     */
    public static void renameHold(@NonNull String from, @NonNull String to) {
        synchronized (LOCK) {
            Long until = holdUntilByText.remove(from);
            if (until != null) {
                holdUntilByText.put(to, until);
            }
        }
    }

    /**
     * Example: a 100-byte file is rejected and a 129-byte file accepted.
     */
    public boolean isUsableAudio(@Nullable File file) {
        return file != null && file.isFile() && file.length() > MIN_AUDIO_BYTES;
    }

    /**
     * Keeps the 128 most recently modified MP3s; example: with 131 files the 3 oldest are deleted.
     * Temp files also end in .mp3 and are counted.
     */
    public void pruneCache(@NonNull File directory) {
        File[] files = directory.listFiles(SystemTTS::isMp3Name);
        if (files == null || files.length <= 128) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int index = 0; index < files.length - 128; index++) {
            deleteQuietly(files[index]);
        }
    }

    /**
     * Produces lowercase hex, two digits per byte, 64 characters in all; if SHA-256 is unavailable
     * the string's hash in hex serves as key.
     */
    @NonNull
    public String sha256Hex(@NonNull String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder(bytes.length * 2);
            for (byte item : bytes) {
                text.append(String.format(Locale.US, "%02x", item & 0xff));
            }
            return text.toString();
        } catch (Exception ignored) {
            return Integer.toHexString(value.hashCode());
        }
    }

    public static Thread newWorkerThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "goodball-cloud-tts");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Voice-communication usage pairs with the voice-call stream, media usage with the music
     * stream, as chosen in speakNow and playCloudFile.
     */
    public AudioAttributes buildAttributes(boolean communication) {
        return new AudioAttributes.Builder()
                .setUsage(communication
                        ? AudioAttributes.USAGE_VOICE_COMMUNICATION
                        : AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
    }

    /**
     * Callers pass utterance ids; the hold lasts LONG_HOLD_MS unless released first, and the
     * listener runs outside LOCK.
     */
    public static void holdText(@NonNull String text) {
        synchronized (LOCK) {
            long until = SystemClock.elapsedRealtime() + LONG_HOLD_MS;
            holdUntilByText.put(text, until);
        }
        notifyChanged();
    }

    /**
     * Only ever extends the deadline; a shorter request never shortens one already set.
     */
    public static void holdMuteFor(long millis) {
        if (millis <= 0L) {
            return;
        }
        synchronized (LOCK) {
            muteUntilMs = Math.max(
                    muteUntilMs,
                    SystemClock.elapsedRealtime() + millis
            );
        }
        notifyChanged();
    }

    /**
     * Even for a null or unknown id, the mute deadline is pushed to at least one second from now.
     */
    public static void releaseHold(@Nullable String text) {
        synchronized (LOCK) {
            long now = SystemClock.elapsedRealtime();
            if (!TextUtils.isEmpty(text)) {
                holdUntilByText.remove(text);
            }
            muteUntilMs = Math.max(muteUntilMs, now + SHORT_HOLD_MS);
        }
        notifyChanged();
    }

    public void playAmplified(AmplifiedSpeech target) {
        playAmplifiedFile(target);
    }

    /**
     * pendingSpeech is checked again after the player is built, because another path may have
     * replaced it meanwhile; a stale target only has its file deleted. An empty file falls back to
     * direct speech.
     */
    public void playAmplifiedFile(@NonNull AmplifiedSpeech target) {
        synchronized (speechLock) {
            if (pendingSpeech != target) {
                deleteQuietly(target.file);
                return;
            }
        }
        if (!target.file.isFile() || target.file.length() <= 0L) {
            fallbackToDirect(target, "empty_synthesis_file");
            return;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(target.attributes);
            player.setDataSource(target.file.getAbsolutePath());
            player.setVolume(1f, 1f);
            player.setOnPreparedListener(p -> onAmplifiedPrepared(p));
            player.setOnCompletionListener(p -> onAmplifiedCompleted(target, p));
            player.setOnErrorListener((p, what, extra) ->
                    onAmplifiedPlayerError(target, p, what, extra));
            synchronized (speechLock) {
                if (pendingSpeech != target) {
                    player.release();
                    deleteQuietly(target.file);
                    return;
                }
                amplifiedPlayer = player;
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "prepare amplified speech playback failed", e);
            synchronized (speechLock) {
                if (player != null && amplifiedPlayer != player) {
                    player.release();
                }
            }
            fallbackToDirect(target, "player_prepare_exception");
        }
    }

    /**
     * Attaches a LoudnessEnhancer to the player's own session before start; if that fails the file
     * still plays at normal gain. A player no longer current is released without playing.
     */
    public void onAmplifiedPrepared(MediaPlayer player) {
        AmplifiedSpeech target;
        synchronized (speechLock) {
            if (amplifiedPlayer != player || pendingSpeech == null) {
                try {
                    player.release();
                } catch (Exception ignored) {
                }
                return;
            }
            target = pendingSpeech;
            releaseLoudness();
            try {
                loudnessEnhancer = new LoudnessEnhancer(
                        player.getAudioSessionId());
                loudnessEnhancer.setTargetGain(GAIN_MB);
                loudnessEnhancer.setEnabled(true);
                enhancedId = target.utteranceId;
            } catch (Throwable e) {
                releaseLoudness();
                Log.w(TAG, "enable speech loudness enhancer failed; play at normal gain", e);
            }
        }
        try {
            player.start();
            Log.i(TAG, "amplified speech playback started, gainMb=" + GAIN_MB
                    + ", stream=" + target.streamType
                    + ", text=" + previewText(target.text));
        } catch (Exception e) {
            Log.w(TAG, "start amplified speech playback failed", e);
            fallbackToDirect(target, "player_start_exception");
        }
    }

    public void onAmplifiedCompleted(AmplifiedSpeech target, MediaPlayer player) {
        finishAmplified(target);
    }

    /**
     * Filter for pruneCache, matching cached and temporary MP3 files alike.
     */
    public static boolean isMp3Name(File dir, String name) {
        return name.endsWith(".mp3");
    }
}
