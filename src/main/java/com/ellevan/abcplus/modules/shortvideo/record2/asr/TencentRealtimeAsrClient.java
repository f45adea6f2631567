/*
 * Streams microphone audio to a realtime speech recognition service over a WebSocket and relays
 * what it sends back to a Callback on the main thread. start checks the record permission and the
 * config, then opens a signed socket. The first error-free message without a result counts as the
 * handshake acknowledgement and starts a single-thread capture loop that sends 200 ms PCM packets.
 * An energy-based detector also checks each packet and reports speech endpoints. Text, endpoints,
 * readiness and failures are all posted through mainHandler; webSocket, started and handshakeReady
 * are shared by the caller, the socket listener thread and the capture thread, and the socket
 * reference is swapped under the instance lock.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

public class TencentRealtimeAsrClient {
    private static final String TAG = "TencentRealtimeAsr";
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Average absolute sample amplitude, on the signed 16-bit scale of 0 to 32768, at or above
     * which a packet counts as speech.
     */
    private static final int VAD_SPEECH_LEVEL = 700;
    private static final long VAD_MIN_SPEECH_MS = 280L;
    private static final long VAD_END_SILENCE_MS = 650L;
    /**
     * Minimum gap between two reported endpoints, measured from the wall-clock time the previous
     * one was reported.
     */
    private static final long VAD_ENDPOINT_COOLDOWN_MS = 1600L;

    public interface Callback {
        void onReady();

        void onText(@NonNull String text, long startMs, long endMs, boolean finalResult);

        void onSpeechEndpoint(long speechTimeMs);

        void onUnavailable(@NonNull String reason);
    }

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService audioExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Callback callback;
    @Nullable
    private BluetoothAudioInputRouter audioInputRouter;

    /**
     * Read and replaced under the instance lock, so a listener for an older socket can tell
     * through clearIfCurrent that it is stale.
     */
    private volatile WebSocket webSocket;
    private volatile AudioRecord audioRecord;
    private volatile boolean audioLoopRunning;
    private volatile boolean started;
    private volatile boolean handshakeReady;
    /**
     * Detector state, changed from the capture loop's locked send step and reset on start and
     * stop; times are wall-clock milliseconds, with 0 meaning unset.
     */
    private boolean vadSpeechActive;
    private long vadSpeechStartWallMs;
    private long vadLastSpeechWallMs;
    private long vadLastEndpointWallMs;

    @NonNull
    private String buildHotwordList() {
        return "";
    }

    public TencentRealtimeAsrClient(@NonNull Context context, @NonNull Callback callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    public void start() {
        if (started) {
            return;
        }
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            notifyUnavailable("语音识别缺少麦克风权限");
            return;
        }
        TencentAsrConfig config = TencentAsrConfig.fromBuildConfig();
        if (!config.isReady()) {
            notifyUnavailable(config.missingConfigMessage());
            return;
        }
        // started is set before connecting so a repeated start call returns early, and
        // handshakeReady stays false until the service acknowledges.
        started = true;
        handshakeReady = false;
        resetVadState();
        try {
            String url = TencentAsrSigner.buildWebSocketUrl(
                    config,
                    UUID.randomUUID().toString(),
                    System.currentTimeMillis() / 1000L,
                    new Random().nextInt(899_999_999) + 100_000_000,
                    buildHotwordList()
            );
            Request request = new Request.Builder().url(url).build();
            synchronized (this) {
                webSocket = okHttpClient.newWebSocket(request, new AsrWebSocketListener());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "start tencent asr failed", throwable);
            // Clearing started lets the caller try start again after a failed connect.
            started = false;
            notifyUnavailable("语音识别启动失败");
        }
    }

    public void stop() {
        // The flags are cleared first so the capture loop exits and its send step skips any packet
        // still in hand.
        started = false;
        handshakeReady = false;
        stopAudioLoop();
        WebSocket currentSocket;
        // With the socket taken out under the lock, the later onClosed or onFailure for it fails
        // clearIfCurrent, so a caller's stop does not lead to onUnavailable.
        synchronized (this) {
            currentSocket = webSocket;
            webSocket = null;
        }
        if (currentSocket != null) {
            try {
                // The end message is sent before the normal close code 1000, and errors from
                // either call are ignored because the socket may already be gone.
                currentSocket.send("{\"type\":\"end\"}");
            } catch (Throwable ignored) {
            }
            try {
                currentSocket.close(1000, "record stopped");
            } catch (Throwable ignored) {
            }
        }
    }

    public void release() {
        stop();
        // shutdownNow interrupts a running capture task, and the executor rejects any later task,
        // so a released client cannot capture again.
        audioExecutor.shutdownNow();
    }

    private void startAudioLoop() {
        // audioLoopRunning keeps a second capture task from being queued while one is active, and
        // the loop only starts after the handshake.
        if (audioLoopRunning || !started || !handshakeReady) {
            return;
        }
        audioLoopRunning = true;
        audioExecutor.execute(() -> {
            AudioRecord recorder = null;
            try {
                BluetoothAudioInputRouter router = new BluetoothAudioInputRouter(appContext);
                // Stored in the field so stopAudioLoop on another thread can stop the route.
                audioInputRouter = router;
                int audioSource = router.startAndResolveAudioSource();
                int minBufferSize = AudioRecord.getMinBufferSize(
                        16000,
                        CHANNEL_CONFIG,
                        AUDIO_FORMAT
                );
                // At least 12,800 bytes, which is 400 ms at 16,000 samples per second and 2 bytes
                // per sample, the size of two send packets.
                int bufferSize = Math.max(minBufferSize, 12_800);
                Log.i(
                        TAG,
                        "audio record create audioSource=" + audioSource
                                + ", route=" + router.getRouteDescription()
                                + ", minBufferSize=" + minBufferSize
                                + ", bufferSize=" + bufferSize
                );
                recorder = new AudioRecord(
                        audioSource,
                        16000,
                        CHANNEL_CONFIG,
                        AUDIO_FORMAT,
                        bufferSize
                );
                // Stored before the state check so stopAudioLoop can stop the recorder from
                // another thread, which makes a blocked read return.
                audioRecord = recorder;
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord init failed");
                }
                router.attachAudioRecord(recorder);
                recorder.startRecording();

                // 200 ms of 16 kHz mono 16-bit PCM per packet
                byte[] sendBuffer = new byte[6400];
                // onReady is reported only after recording has started without an exception.
                notifyReady();
                while (started && handshakeReady && audioLoopRunning) {
                    int count = 0;
                    // Fills the whole packet unless a read returns nothing or the loop is told to
                    // stop; a shorter packet is still sent.
                    while (count < sendBuffer.length && started && audioLoopRunning) {
                        int read = recorder.read(sendBuffer, count, sendBuffer.length - count);
                        if (read <= 0) {
                            break;
                        }
                        count += read;
                    }
                    // The lock makes this check-and-send atomic with stop taking the socket out,
                    // so no audio goes out after stop; detection only sees packets that are
                    // actually sent.
                    synchronized (TencentRealtimeAsrClient.this) {
                        WebSocket currentSocket = webSocket;
                        if (count > 0 && currentSocket != null && started && handshakeReady) {
                            processVad(sendBuffer, count);
                            currentSocket.send(ByteString.of(sendBuffer, 0, count));
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "audio loop failed", throwable);
                if (started) {
                    notifyUnavailable("tt语音识别无法采集麦克风音频");
                }
            } finally {
                // Cleanup may also run from stopAudioLoop on another thread; the route field is
                // nulled before stopping, and recorder errors are caught, so a second call with
                // the same objects is harmless.
                releaseAudioInputRoute();
                releaseAudioRecord(recorder);
                // Cleared last, so a new loop cannot start until this one has released its
                // recorder.
                audioLoopRunning = false;
            }
        });
    }

    private void stopAudioLoop() {
        audioLoopRunning = false;
        AudioRecord recorder = audioRecord;
        audioRecord = null;
        resetVadState();
        releaseAudioInputRoute();
        releaseAudioRecord(recorder);
    }

    private void handleMessage(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            int code = json.optInt("code", 0);
            String message = json.optString("message", "");
            // A nonzero code ends the session: the caller gets the message, or the code when the
            // message is empty, and the connection is stopped.
            if (code != 0) {
                Log.w(TAG, "asr error: " + code + " " + message);
                notifyUnavailable("tt语音识别异常：" + (TextUtils.isEmpty(message) ? code : message));
                stop();
                return;
            }
            boolean isFinal = json.optInt("final", 0) == 1;
            if (isFinal) {
                return;
            }
            // The first successful message without a result acknowledges the handshake
            if (!handshakeReady && !json.has("result")) {
                handshakeReady = true;
                startAudioLoop();
                return;
            }
            JSONObject result = json.optJSONObject("result");
            if (result == null) {
                return;
            }
            String value = result.optString("voice_text_str", "");
            if (TextUtils.isEmpty(value)) {
                return;
            }
            // slice_type 2 marks a finished segment; a missing value defaults to 1 and is treated
            // as partial.
            int sliceType = result.optInt("slice_type", 1);
            long startMs = Math.max(0L, result.optLong("start_time", 0L));
            // Times are clamped so startMs is at least 0 and endMs at least startMs; a start of
            // 500 with an end of 300 becomes 500 to 500.
            long endMs = Math.max(startMs, result.optLong("end_time", startMs));
            boolean segmentFinal = sliceType == 2;
            mainHandler.post(() -> callback.onText(value, startMs, endMs, segmentFinal));
        } catch (Throwable throwable) {
            Log.e(TAG, "parse asr message failed", throwable);
        }
    }

    // Energy-based endpoint detection: reports the end of a speech segment after enough silence
    private void processVad(@NonNull byte[] pcm, int length) {
        long now = System.currentTimeMillis();
        int average = calculateAverageAbsPcm16(pcm, length);
        if (average >= VAD_SPEECH_LEVEL) {
            if (!vadSpeechActive) {
                vadSpeechActive = true;
                vadSpeechStartWallMs = now;
            }
            vadLastSpeechWallMs = now;
            return;
        }
        // Quiet packets only matter while a segment is open.
        if (!vadSpeechActive || vadLastSpeechWallMs <= 0L) {
            return;
        }
        long speechDurationMs = Math.max(0, vadLastSpeechWallMs - vadSpeechStartWallMs);
        long silenceDurationMs = now - vadLastSpeechWallMs;
        // Example: speech from wall time 0 to a last loud packet at 400, then quiet packets every
        // 200 ms; at 1,100 the speech is 400 ms and the silence 700 ms, and with no earlier
        // endpoint the cooldown passes, so an endpoint is posted with time 400.
        if (speechDurationMs >= VAD_MIN_SPEECH_MS
                && silenceDurationMs >= VAD_END_SILENCE_MS
                && now - vadLastEndpointWallMs >= VAD_ENDPOINT_COOLDOWN_MS) {
            long speechTimeMs = vadLastSpeechWallMs;
            vadLastEndpointWallMs = now;
            mainHandler.post(() -> callback.onSpeechEndpoint(speechTimeMs));
        }
        // The segment closes after enough silence even when the minimum length or the cooldown
        // suppressed the endpoint, so a short loud blip does not carry over.
        if (silenceDurationMs >= VAD_END_SILENCE_MS) {
            vadSpeechActive = false;
            vadSpeechStartWallMs = 0L;
            vadLastSpeechWallMs = 0L;
        }
    }

    private int calculateAverageAbsPcm16(@NonNull byte[] pcm, int length) {
        int safeLength = Math.min(Math.max(length, 0), pcm.length);
        long total = 0L;
        int sampleCount = 0;
        // Samples are little-endian; an odd trailing byte is skipped.
        for (int index = 0; index + 1 < safeLength; index += 2) {
            int low = pcm[index] & 0xFF;
            int high = pcm[index + 1];
            // The low byte is masked to 0 to 255 and the high byte keeps its sign, so bytes 0x00
            // and 0x80 give -32768.
            short value = (short) (low | (high << 8));
            // Math.abs widens the short to int, so -32768 yields 32768 instead of overflowing.
            total += Math.abs(value);
            sampleCount++;
        }
        return sampleCount > 0 ? (int) (total / sampleCount) : 0;
    }

    private void resetVadState() {
        vadSpeechActive = false;
        vadSpeechStartWallMs = 0L;
        vadLastSpeechWallMs = 0L;
        // With the last endpoint time at 0, the first endpoint after a reset is never held back by
        // the cooldown.
        vadLastEndpointWallMs = 0L;
    }

    private void notifyReady() {
        mainHandler.post(callback::onReady);
    }

    private void notifyUnavailable(@NonNull String reason) {
        mainHandler.post(() -> callback.onUnavailable(reason));
    }

    private void releaseAudioInputRoute() {
        BluetoothAudioInputRouter router = audioInputRouter;
        audioInputRouter = null;
        if (router != null) {
            router.stop();
        }
    }

    private void releaseAudioRecord(@Nullable AudioRecord recorder) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Throwable ignored) {
        }
        try {
            recorder.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shares the instance lock with start, stop and the send step, so the compare and clear cannot
     * interleave with a socket swap.
     */
    private synchronized boolean clearIfCurrent(@NonNull WebSocket socket) {
        if (socket != webSocket) {
            return false;
        }
        webSocket = null;
        return true;
    }

    public final class AsrWebSocketListener extends WebSocketListener {
        private AsrWebSocketListener() {
        }

        @Override
        public void onOpen(@NonNull WebSocket socket, @NonNull Response response) {
            Log.d(TAG, String.format(Locale.US, "websocket opened code=%d", response.code()));
        }

        @Override
        public void onMessage(@NonNull WebSocket socket, @NonNull String text) {
            handleMessage(text);
        }

        @Override
        public void onClosing(@NonNull WebSocket socket, int code, @NonNull String reason) {
            // Echoing the close completes the closing handshake, after which onClosed follows.
            socket.close(code, reason);
        }

        @Override
        public void onClosed(@NonNull WebSocket socket, int code, @NonNull String reason) {
            // Audio stops when the current socket closes, but onUnavailable is not sent here.
            if (!clearIfCurrent(socket)) {
                return;
            }
            // A socket closed by the server stops capture and marks the session not started, so
            // start can open a new one.
            handshakeReady = false;
            stopAudioLoop();
            started = false;
        }

        @Override
        public void onFailure(@NonNull WebSocket socket, @NonNull Throwable t, @Nullable Response response) {
            Log.e(TAG, "websocket failed", t);
            if (!clearIfCurrent(socket)) {
                return;
            }
            handshakeReady = false;
            stopAudioLoop();
            // The failure is reported only while the session still counts as started.
            if (started) {
                notifyUnavailable("tt语音识别连接失败");
            }
            started = false;
        }
    }
}
