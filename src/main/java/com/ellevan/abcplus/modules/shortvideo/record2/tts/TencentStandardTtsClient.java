/*
 * Turns narration text into one MP3 file plus timed subtitle cues through a cloud text-to-speech
 * service. The resolved voice number picks the path: a signed HTTPS JSON request per chunk, or a
 * signed WebSocket stream per chunk. synthesizeToFile validates the text, resolves the voice and
 * splits the text into length-limited chunks. It then synthesizes the chunks in order, appends
 * their bytes to the output file, measures each chunk's duration and shifts that chunk's cues by
 * the running offset. The cancelled flag and the activeCall/activeSocket fields are shared with
 * cancel(), which can run on another thread while synthesis blocks on network I/O.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tts;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class TencentStandardTtsClient {

    private static final String TAG = "TencentStandardTts";
    /**
     * Both endpoints can be overridden with JVM system properties, which are read once at class
     * load; the defaults apply when a property is unset.
     */
    private static final String ENDPOINT = System.getProperty("tencentcloud.endpoint", "https://tts.tencentcloudapi.com");
    private static final String REALTIME_TTS_ENDPOINT = System.getProperty("tencent.tts.realtime.endpoint", "wss://tts.cloud.tencent.com");
    /**
     * Host and optional port of the stream endpoint, used in the string to sign, so it follows any
     * override of the endpoint property; a malformed override makes URI.create throw during class
     * initialization.
     */
    private static final String REALTIME_TTS_HOST = java.net.URI.create(REALTIME_TTS_ENDPOINT).getAuthority();
    private static final String REALTIME_TTS_PATH = "/stream_ws";

    /**
     * Per-request character limits, counted in Java chars: 90 for the HTTP TextToVoice path and
     * 560 for the WebSocket stream path.
     */
    private static final int TEXT_TO_VOICE_MAX_CHARS = 90;
    private static final int REALTIME_TTS_MAX_CHARS = 560;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final TencentTtsConfig config;
    private final OkHttpClient client;

    /**
     * Set only by cancel() and never reset, so once cancelled this instance fails every later
     * synthesis at its first checkCancelled call.
     */
    private volatile boolean cancelled;
    /**
     * The latest HTTP call and WebSocket, kept so cancel() can abort whichever is in flight; each
     * chunk overwrites them and they are not cleared afterwards.
     */
    private volatile Call activeCall;
    private volatile WebSocket activeSocket;

    public TencentStandardTtsClient(@NonNull TencentTtsConfig config) {
        this.config = config;
        // Each instance builds its own OkHttpClient, so the dispatcher().cancelAll() in cancel()
        // reaches only this instance's calls.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Can be called from any thread; it aborts the current call and socket, plus anything else
     * queued or running on this client's dispatcher, and the synthesis loop then stops at its next
     * cancellation check.
     */
    public void cancel() {
        cancelled = true;
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
        WebSocket socket = activeSocket;
        if (socket != null) {
            socket.cancel();
        }
        client.dispatcher().cancelAll();
    }

    /**
     * Blocking entry point; the returned cue times are relative to the start of the combined
     * audio. Throws IOException for incomplete config, blank text, any chunk failure,
     * cancellation, or an empty result; a failure midway leaves a partly written output file.
     */
    @NonNull
    public SynthesisResult synthesizeToFile(@NonNull String text,
                                            int voiceType,
                                            float speed,
                                            float volume,
                                            @NonNull File outputFile,
                                            @NonNull ProgressListener listener) throws IOException {
        if (!config.isReady()) {
            throw new IOException(config.missingConfigMessage());
        }
        String safeText = text.trim();
        if (TextUtils.isEmpty(safeText)) {
            throw new IOException("AI战报文本为空，无法生成旁白");
        }

        // The voice is resolved before the path is chosen, so a number downgraded by
        // resolveTextToVoiceType always goes through TextToVoice.
        int resolvedVoiceType = resolveTextToVoiceType(voiceType);
        boolean useRealtimeTts = isUltraNaturalVoice(resolvedVoiceType);

        List<String> chunks = useRealtimeTts
                ? splitForRealtimeTts(safeText)
                : splitForTextToVoice(safeText);
        if (chunks.isEmpty()) {
            throw new IOException("AI战报文本为空，无法生成旁白");
        }

        Log.e(TAG, (useRealtimeTts ? "RealtimeTTS" : "TextToVoice")
                + " start chunks=" + chunks.size()
                + ", requestVoiceType=" + voiceType
                + ", resolvedVoiceType=" + resolvedVoiceType
                + ", textLength=" + safeText.length()
                + ", output=" + outputFile.getAbsolutePath());

        // FileOutputStream fails when the parent directory is missing; the mkdirs result is
        // ignored, so a failure shows up as an exception when the stream is opened.
        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        listener.onProgress(12, "正在生成AI解说旁白");
        List<SubtitleCue> allCues = new ArrayList<>();
        long offsetMs = 0L;

        // Opening the stream truncates any existing file; each chunk's MP3 bytes are appended as
        // they are, so the output is a plain concatenation of MP3 streams.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            for (int i = 0; i < chunks.size(); i++) {
                // Checked before and after each chunk; the second check stops a chunk that
                // finished after cancel() from being written.
                checkCancelled();
                String chunk = chunks.get(i);
                ChunkResult chunkResult = useRealtimeTts
                        ? synthesizeRealtimeChunk(chunk, resolvedVoiceType, speed, volume, i)
                        : synthesizeTextToVoiceChunk(chunk, resolvedVoiceType, speed, volume, i);
                checkCancelled();

                // The chunk is also written to its own temporary file beside the output so
                // MediaMetadataRetriever can read its duration; it is deleted once timed.
                File chunkFile = new File(parent == null ? outputFile.getParentFile() : parent, "tts_chunk_" + i + ".mp3");
                writeBytes(chunkFile, chunkResult.audioBytes);
                outputStream.write(chunkResult.audioBytes);
                outputStream.flush();

                // When the duration can't be read (0), estimateChunkDurationMs derives it from cue
                // ends or text length.
                long duration = resolveAudioDurationMs(chunkFile);
                if (duration <= 0) {
                    duration = estimateChunkDurationMs(chunk, chunkResult.cues);
                }
                appendCues(allCues, chunkResult.cues, chunk, offsetMs, duration);
                // Running offset: with chunk durations of 3200 and 2800 ms the chunks start at 0
                // and 3200, and a third would start at 6000.
                offsetMs += duration;

                if (!chunkFile.delete()) {
                    Log.e(TAG, "delete chunk temp failed: " + chunkFile.getAbsolutePath());
                }

                // Maps chunk progress onto 12–40: with 4 chunks, the first gives 12 + (int)(28 × 1
                // / 4) = 19 and the last gives 40.
                int progress = 12 + (int) (28f * (i + 1) / Math.max(1, chunks.size()));
                listener.onProgress(Math.min(40, progress), "正在生成AI解说旁白 " + (i + 1) + "/" + chunks.size());
            }
        }

        // Guards against a run whose chunks all produced zero bytes.
        if (!outputFile.exists() || outputFile.length() <= 0L) {
            throw new IOException("语音合成未生成有效音频");
        }
        listener.onProgress(42, "AI解说旁白生成完成");
        return new SynthesisResult(outputFile, allCues);
    }

    /**
     * The same test also picks the 24000 Hz sample rate; for example 502005 is a stream voice and
     * 101001 is not.
     */
    private boolean isUltraNaturalVoice(int voiceType) {
        // 6位（5xxxxx/6xxxxx）与7位（5xxxxxx/6xxxxxx）形式的音色号都走实时合成。
        return (voiceType >= 500000 && voiceType < 700000)
                || (voiceType >= 5000000 && voiceType < 7000000);
    }

    /**
     * A non-positive argument falls back to the configured standard voice, and a non-positive
     * result becomes 502005, a stream voice. For numbers of 200000 and above that aren't stream
     * voices, 1234567 keeps 34567 and becomes 134567, while 300000 has no last five digits left
     * and stays unchanged.
     */
    private int resolveTextToVoiceType(int voiceType) {
        int requestVoiceType = voiceType > 0 ? voiceType : config.getStandardVoiceType();
        // 非实时合成的大号音色降级到 1xxxxx 形式的旧音色号，实时合成音色不降级。
        if (requestVoiceType >= 200000 && !isUltraNaturalVoice(requestVoiceType)) {
            int fallback = requestVoiceType % 100000;
            if (fallback > 0) {
                requestVoiceType = fallback + 100000; // 2710169 -> 110169
            }
        }
        return requestVoiceType > 0 ? requestVoiceType : 502005;
    }

    /**
     * The same rate is sent in the JSON body and in the signed stream query.
     */
    private int sampleRateForVoice(int voiceType) {
        return isUltraNaturalVoice(voiceType) ? 24000 : 16000;
    }

    /**
     * Newlines become full stops and the text gets a closing mark; then a newline is added after
     * each full-width 。！？；， so the split gives clause-sized pieces that keep their punctuation.
     * Pieces are packed greedily into chunks of at most 90 chars, so pieces of 50, 30 and 20 give
     * chunks of 80 and 20. Text using only ASCII punctuation stays one piece and is sliced.
     */
    @NonNull
    private List<String> splitForTextToVoice(@NonNull String text) {
        List<String> chunks = new ArrayList<>();
        String normalized = text.replace("\r", "").replace("\n", "。").trim();
        normalized = ensureSentenceEnd(normalized);

        String[] sentences = normalized
                .replace("。", "。\n")
                .replace("！", "！\n")
                .replace("？", "？\n")
                .replace("；", "；\n")
                .replace("，", "，\n")
                .split("\n");

        StringBuilder current = new StringBuilder();
        for (String sentence : sentences) {
            String item = sentence.trim();
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            // A piece longer than the limit first flushes the pending chunk, so chunk order
            // follows text order, and is then cut into fixed-size slices.
            if (item.length() > TEXT_TO_VOICE_MAX_CHARS) {
                if (current.length() > 0) {
                    chunks.add(current.toString());
                    current.setLength(0);
                }
                splitLongSentence(chunks, item);
                continue;
            }
            // Flushes only when the pending chunk is non-empty, so any piece within the limit
            // always fits into an empty chunk.
            if (current.length() + item.length() > TEXT_TO_VOICE_MAX_CHARS && current.length() > 0) {
                chunks.add(current.toString());
                current.setLength(0);
            }
            current.append(item);
        }
        if (current.length() > 0) {
            chunks.add(current.toString());
        }
        return chunks;
    }

    /**
     * The stream path allows 560 chars and splits only at sentence-level marks, not at commas.
     */
    @NonNull
    private List<String> splitForRealtimeTts(@NonNull String text) {
        return splitForTts(text, REALTIME_TTS_MAX_CHARS);
    }

    @NonNull
    private List<String> splitForTts(@NonNull String text, int maxChars) {
        List<String> chunks = new ArrayList<>();
        String normalized = text.replace("\r", "").replace("\n", "。").trim();
        normalized = ensureSentenceEnd(normalized);

        String[] sentences = normalized
                .replace("。", "。\n")
                .replace("！", "！\n")
                .replace("？", "？\n")
                .replace("；", "；\n")
                .split("\n");

        StringBuilder current = new StringBuilder();
        for (String sentence : sentences) {
            String item = sentence.trim();
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if (item.length() > maxChars) {
                if (current.length() > 0) {
                    chunks.add(current.toString());
                    current.setLength(0);
                }
                // Slices at fixed boundaries, and only the last slice can be shorter: 1200 chars
                // with a 560 limit give 560, 560 and 80.
                for (int index = 0; index < item.length(); index += maxChars) {
                    chunks.add(item.substring(index, Math.min(item.length(), index + maxChars)));
                }
                continue;
            }
            if (current.length() + item.length() > maxChars && current.length() > 0) {
                chunks.add(current.toString());
                current.setLength(0);
            }
            current.append(item);
        }
        if (current.length() > 0) {
            chunks.add(current.toString());
        }
        return chunks;
    }

    /**
     * Cuts a piece into 90-char slices that may split mid-word: 200 chars give 90, 90 and 20.
     */
    private void splitLongSentence(@NonNull List<String> chunks, @NonNull String sentence) {
        for (int index = 0; index < sentence.length(); index += TEXT_TO_VOICE_MAX_CHARS) {
            chunks.add(sentence.substring(index, Math.min(sentence.length(), index + TEXT_TO_VOICE_MAX_CHARS)));
        }
    }

    /**
     * Posts one chunk as a TextToVoice request, decodes the base64 Audio field and parses
     * Subtitles; the cue times it returns are relative to this chunk's own audio.
     */
    @NonNull
    private ChunkResult synthesizeTextToVoiceChunk(@NonNull String text,
                                                   int voiceType,
                                                   float speed,
                                                   float volume,
                                                   int chunkIndex) throws IOException {
        JSONObject payload = new JSONObject();
        try {
            // Slices cut from a long piece may lack a closing mark, so one is added per request.
            payload.put("Text", ensureSentenceEnd(text));
            // Time plus chunk index keeps session ids distinct between the chunks of one run.
            payload.put("SessionId", "goodball-vlog-" + System.currentTimeMillis() + "-" + chunkIndex);
            payload.put("Volume", volume);
            payload.put("Speed", speed);
            payload.put("ProjectId", 0);
            payload.put("ModelType", 1);
            payload.put("VoiceType", voiceType);
            payload.put("PrimaryLanguage", 1);
            payload.put("SampleRate", sampleRateForVoice(voiceType));
            payload.put("Codec", "mp3");
            payload.put("EnableSubtitle", true);
            payload.put("SegmentRate", 1);
        } catch (Exception e) {
            throw new IOException("build TextToVoice request failed", e);
        }

        JSONObject root = callTencentApi("TextToVoice", payload, voiceType);
        JSONObject response = root.optJSONObject("Response");
        // A missing Response object or Audio field both end in the IOException below, which
        // carries the whole reply.
        String audioBase64 = response == null ? "" : response.optString("Audio", "");
        if (TextUtils.isEmpty(audioBase64)) {
            throw new IOException("语音合成未返回音频数据: " + root);
        }

        try {
            // Base64 errors and subtitle parsing failures are both caught and rethrown as one
            // IOException.
            byte[] audioBytes = Base64.decode(audioBase64, Base64.DEFAULT);
            List<SubtitleCue> cues = parseSubtitleArray(response == null ? null : response.optJSONArray("Subtitles"));
            Log.e(TAG, "TextToVoice success index=" + chunkIndex + ", voiceType=" + voiceType
                    + ", audioBytes=" + audioBytes.length + ", cues=" + cues.size());
            return new ChunkResult(audioBytes, cues);
        } catch (Exception e) {
            throw new IOException("语音音频解析失败", e);
        }
    }

    /**
     * Opens a signed WebSocket, collects binary frames as MP3 parts and text frames as JSON status
     * and subtitle messages, and blocks on a one-count latch. The latch is released by a final
     * flag, a non-zero code, a parse error or a socket failure. Afterwards any recorded error is
     * rethrown; otherwise the parts are joined in arrival order.
     */
    @NonNull
    private ChunkResult synthesizeRealtimeChunk(@NonNull String text,
                                                int voiceType,
                                                float speed,
                                                float volume,
                                                int chunkIndex) throws IOException {
        // The AppId is part of the signed query, so the request can't be built without it.
        if (TextUtils.isEmpty(config.getAppId())) {
            throw new IOException("实时语音合成缺少 AppId，请在 local.properties 配置 tencent.tts.appid");
        }

        String url;
        try {
            url = buildRealtimeTtsUrl(ensureSentenceEnd(text), voiceType, speed, volume, chunkIndex);
        } catch (Exception e) {
            throw new IOException("实时语音合成签名失败", e);
        }

        // The listener fills these collections on OkHttp's reader thread; this thread reads them
        // only after latch.await, whose countDown gives the needed happens-before ordering.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Throwable> errorRef = new AtomicReference<>();
        List<byte[]> audioParts = new ArrayList<>();
        List<SubtitleCue> cues = new ArrayList<>();

        Request request = new Request.Builder()
                .url(url)
                .build();

        WebSocket socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
                // Binary frames hold audio and are kept in arrival order.
                audioParts.add(bytes.toByteArray());
            }

            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                try {
                    JSONObject payload = new JSONObject(text);
                    // Takes either a lowercase or a capitalized code key; a message with neither
                    // counts as success (0).
                    int code = payload.optInt("code", payload.optInt("Code", 0));
                    if (code != 0) {
                        String message = payload.optString("message", payload.optString("Message", "实时语音合成失败"));
                        errorRef.set(new IOException(message));
                        latch.countDown();
                        // The error is recorded before the latch is released, so the waiting
                        // thread always sees it.
                        webSocket.close(1000, "error");
                        return;
                    }
                    JSONObject result = payload.optJSONObject("result");
                    if (result != null) {
                        cues.addAll(parseSubtitleArray(result.optJSONArray("subtitles")));
                    }
                    // The key final is read first and end second; only the value 1 completes the
                    // chunk.
                    int end = payload.optInt("final", payload.optInt("end", 0));
                    if (end == 1) {
                        latch.countDown();
                        webSocket.close(1000, "done");
                    }
                } catch (Exception e) {
                    errorRef.set(e);
                    latch.countDown();
                    webSocket.close(1000, "parse error");
                }
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
                errorRef.set(t);
                latch.countDown();
            }
        });
        // Stored before the cancelled check, so a cancel() that ran just before this assignment
        // still aborts the socket.
        activeSocket = socket;
        if (cancelled) {
            socket.cancel();
        }

        try {
            // The wait is capped at 75 seconds in total; on timeout the socket is cancelled so no
            // further frames are collected.
            if (!latch.await(75, TimeUnit.SECONDS)) {
                socket.cancel();
                throw new IOException("实时语音合成等待超时");
            }
        } catch (InterruptedException e) {
            socket.cancel();
            // Restores the interrupt flag that await cleared, so callers and checkCancelled can
            // still see it.
            Thread.currentThread().interrupt();
            throw new IOException("实时语音合成已中断", e);
        }

        Throwable error = errorRef.get();
        if (error != null) {
            // IOExceptions from error messages keep their text; other throwables are wrapped.
            if (error instanceof IOException) {
                throw (IOException) error;
            }
            throw new IOException("实时语音合成失败", error);
        }

        // Two passes, summing the sizes and then copying, so only one array is allocated; null or
        // empty parts are skipped in both.
        int audioLength = 0;
        for (byte[] part : audioParts) {
            audioLength += part == null ? 0 : part.length;
        }
        if (audioLength <= 0) {
            throw new IOException("实时语音合成未返回音频数据");
        }

        byte[] audioBytes = new byte[audioLength];
        int offset = 0;
        for (byte[] part : audioParts) {
            if (part == null || part.length == 0) {
                continue;
            }
            System.arraycopy(part, 0, audioBytes, offset, part.length);
            offset += part.length;
        }

        Log.e(TAG, "RealtimeTTS success index=" + chunkIndex + ", voiceType=" + voiceType
                + ", audioBytes=" + audioBytes.length + ", cues=" + cues.size());
        return new ChunkResult(audioBytes, cues);
    }

    /**
     * Parameters sit in a TreeMap so both query strings list keys in ascending order. The string
     * to sign is GET + host + path + ? + the query with raw values; the URL carries the same query
     * with URL-encoded values, and Signature is appended last, outside the sorted set. Expired is
     * one hour after Timestamp. Locale.US fixes the decimal point, so a speed of 1.0 becomes 1.00.
     */
    @NonNull
    private String buildRealtimeTtsUrl(@NonNull String text,
                                       int voiceType,
                                       float speed,
                                       float volume,
                                       int chunkIndex) throws Exception {
        long timestamp = System.currentTimeMillis() / 1000L;
        long expired = timestamp + 3600L;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("Action", "TextToStreamAudioWS");
        params.put("AppId", config.getAppId());
        params.put("Codec", "mp3");
        params.put("EnableSubtitle", "True");
        params.put("Expired", String.valueOf(expired));
        params.put("SampleRate", String.valueOf(sampleRateForVoice(voiceType)));
        params.put("SecretId", config.getSecretId());
        params.put("SessionId", "goodball-vlog-stream-" + System.currentTimeMillis() + "-" + chunkIndex);
        params.put("Speed", String.format(Locale.US, "%.2f", speed));
        params.put("Text", text);
        params.put("Timestamp", String.valueOf(timestamp));
        params.put("VoiceType", String.valueOf(voiceType));
        params.put("Volume", String.format(Locale.US, "%.2f", volume));

        // The signature covers the unencoded values while the URL sends encoded ones; the key
        // order and the host here must match the URL built below.
        String signingText = "GET" + REALTIME_TTS_HOST + REALTIME_TTS_PATH + "?" + buildCanonicalQuery(params, false);
        String signature = signHmacSha1(signingText, config.getSecretKey());
        return REALTIME_TTS_ENDPOINT + REALTIME_TTS_PATH + "?"
                + buildCanonicalQuery(params, true)
                + "&Signature=" + urlEncode(signature);
    }

    /**
     * Keys are never encoded and values only when asked: for example {Action=A, Text=a b} gives
     * Action=A&Text=a b raw or Action=A&Text=a+b encoded.
     */
    @NonNull
    private String buildCanonicalQuery(@NonNull TreeMap<String, String> params, boolean encodeValue) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=');
            String value = entry.getValue();
            builder.append(encodeValue ? urlEncode(value) : value);
        }
        return builder.toString();
    }

    /**
     * Returns Base64 with NO_WRAP so no line break ends up inside the URL.
     */
    @NonNull
    private String signHmacSha1(@NonNull String text, @NonNull String secretKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
        mac.init(keySpec);
        byte[] raw = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(raw, Base64.NO_WRAP);
    }

    /**
     * URLEncoder turns a space into + and encodes all non-ASCII text as UTF-8 percent escapes.
     */
    @NonNull
    private String urlEncode(@NonNull String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Signs the JSON body with TencentCloudTc3Signer using the same timestamp that goes in
     * X-TC-Timestamp, then posts it and returns the whole parsed root object. An empty body, a
     * non-2xx status or a Response.Error object all raise IOException, using the friendly message
     * from translateTencentError when an error is reported.
     */
    @NonNull
    private JSONObject callTencentApi(@NonNull String action, @NonNull JSONObject payload, int voiceType) throws IOException {
        String body = payload.toString();
        long timestamp = System.currentTimeMillis() / 1000L;
        String authorization;
        try {
            authorization = TencentCloudTc3Signer.buildAuthorization(config, action, body, timestamp);
        } catch (Exception e) {
            throw new IOException("tt签名失败", e);
        }

        Request request = new Request.Builder()
                .url(ENDPOINT)
                .addHeader("Authorization", authorization)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Host", TencentCloudTc3Signer.host())
                .addHeader("X-TC-Action", action)
                .addHeader("X-TC-Version", TencentCloudTc3Signer.version())
                .addHeader("X-TC-Timestamp", String.valueOf(timestamp))
                .addHeader("X-TC-Language", "zh-CN")
                .post(RequestBody.create(JSON, body))
                .build();

        // Checked before the call starts, stored for cancel(), then checked again to cover a
        // cancel() that ran between the two steps.
        checkCancelled();
        Call call = client.newCall(request);
        activeCall = call;
        if (cancelled) {
            call.cancel();
        }
        // try-with-resources closes the response body on every path, including the error branch.
        try (Response response = call.execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            if (TextUtils.isEmpty(text)) {
                throw new IOException("tt返回为空");
            }
            JSONObject root = new JSONObject(text);
            JSONObject responseJson = root.optJSONObject("Response");
            JSONObject error = responseJson == null ? null : responseJson.optJSONObject("Error");
            // A 200 reply that still holds a Response.Error object is treated as a failure.
            if (!response.isSuccessful() || error != null) {
                String code = error == null ? "" : error.optString("Code", "");
                String rawMessage = error == null ? text : error.optString("Message", text);
                String friendlyMessage = translateTencentError(code, rawMessage, action, voiceType);
                Log.e(TAG, "TencentApi error action=" + action
                        + ", voiceType=" + voiceType
                        + ", http=" + response.code()
                        + ", code=" + code
                        + ", message=" + friendlyMessage
                        + ", raw=" + previewText(text, 500));
                throw new IOException(friendlyMessage);
            }
            return root;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("解析tt返回失败", e);
        }
    }

    /**
     * Known quota, service-not-opened and arrears codes map to fixed messages, and quota is also
     * matched by a case-insensitive resource pack phrase in the message. Anything else becomes
     * code：message, or just the message when the code is empty.
     */
    @NonNull
    private String translateTencentError(@NonNull String code,
                                         @NonNull String message,
                                         @NonNull String action,
                                         int voiceType) {
        if ("UnsupportedOperation.PkgExhausted".equals(code)
                || "UnsupportedOperation.NoFreeAccount".equals(code)
                || "UnsupportedOperation.NoBanlance".equals(code)
                || message.toLowerCase(Locale.US).contains("resource pack")) {
            return "tt普通语音合成额度不可用，当前接口=" + action + "，音色=" + voiceType
                    + "。请确认购买的是语音合成TextToVoice资源包，或已开通后付费";
        }
        if ("UnsupportedOperation.ServerNotOpen".equals(code)
                || "InvalidParameterValue.AppIdNotRegistered".equals(code)) {
            return "tt语音合成服务未开通，请先在ttTTS控制台开通服务";
        }
        if ("UnsupportedOperation.AccountArrears".equals(code)) {
            return "tt账号欠费，语音合成暂不可用";
        }
        return TextUtils.isEmpty(code) ? message : code + "：" + message;
    }

    /**
     * Overwrites the file; the parent directory is created first for the same reason as in
     * synthesizeToFile.
     */
    private void writeBytes(@NonNull File file, @NonNull byte[] bytes) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
        }
    }

    /**
     * Returns 0 for a missing or empty file, missing duration metadata or any exception, and
     * callers treat 0 as unknown; the retriever is released on every path.
     */
    private long resolveAudioDurationMs(@NonNull File audioFile) {
        if (!audioFile.exists() || audioFile.length() <= 0L) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioFile.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? 0L : Long.parseLong(duration);
        } catch (Exception e) {
            Log.e(TAG, "resolveAudioDurationMs failed file=" + audioFile.getAbsolutePath(), e);
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * With no source cues, adds one cue spanning the whole chunk. Otherwise each cue is shifted by
     * the offset, starts 280 ms early (not below 0) and ends 120 ms early, but at least 260 ms
     * after its start. A cue at 1000–1500 with offset 3000 becomes 3720–4380.
     */
    private void appendCues(@NonNull List<SubtitleCue> target,
                            @NonNull List<SubtitleCue> sourceCues,
                            @NonNull String sourceText,
                            long offsetMs,
                            long chunkDurationMs) {
        if (sourceCues.isEmpty()) {
            target.add(new SubtitleCue(offsetMs, offsetMs + chunkDurationMs, cleanSubtitleText(sourceText)));
            return;
        }
        for (SubtitleCue cue : sourceCues) {
            long startMs = Math.max(0L, cue.startMs + offsetMs - 280L);
            long endMs = Math.max(startMs + 260L, cue.endMs + offsetMs - 120L);
            target.add(new SubtitleCue(startMs, endMs, cleanSubtitleText(cue.text)));
        }
    }

    /**
     * Reads both capitalized keys (TextToVoice) and snake_case keys (stream), and skips items
     * without text. The end defaults to start + 220 ms, and an end at or before the start is
     * raised to start + 220, so 500–500 becomes 500–720.
     */
    @NonNull
    private List<SubtitleCue> parseSubtitleArray(@Nullable JSONArray subtitles) {
        List<SubtitleCue> cues = new ArrayList<>();
        if (subtitles == null || subtitles.length() == 0) {
            return cues;
        }
        for (int i = 0; i < subtitles.length(); i++) {
            JSONObject item = subtitles.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String text = item.optString("Text", item.optString("text", ""));
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            // BeginTime wins when present; otherwise begin_time, then StartTime, then 0.
            long startMs = item.has("BeginTime") ? item.optLong("BeginTime", 0L) : item.optLong("begin_time", item.optLong("StartTime", 0L));
            long endMs = item.has("EndTime") ? item.optLong("EndTime", startMs + 220L) : item.optLong("end_time", item.optLong("EndTime", startMs + 220L));
            if (endMs <= startMs) {
                endMs = startMs + 220L;
            }
            cues.add(new SubtitleCue(startMs, endMs, cleanSubtitleText(text)));
        }
        return cues;
    }

    /**
     * Removes every whitespace character, then strips trailing full-width or ASCII punctuation
     * until none is left, so Hi!? becomes Hi and text made only of punctuation becomes empty.
     */
    @NonNull
    private String cleanSubtitleText(@NonNull String text) {
        String cleaned = text.replace("\r", "").replace("\n", "").replaceAll("\\s+", "").trim();
        while (cleaned.length() > 0) {
            char last = cleaned.charAt(cleaned.length() - 1);
            if (last == '，' || last == '。' || last == '！' || last == '？'
                    || last == '；' || last == '、' || last == '：'
                    || last == ',' || last == '.' || last == '!'
                    || last == '?' || last == ';' || last == ':') {
                cleaned = cleaned.substring(0, cleaned.length() - 1).trim();
            } else {
                break;
            }
        }
        return cleaned;
    }

    /**
     * Blank input comes back empty. Any other text gains a full-width full stop unless it already
     * ends in 。！？ or .!?; a trailing comma or semicolon still gets one.
     */
    @NonNull
    private String ensureSentenceEnd(@NonNull String text) {
        String safe = text.trim();
        if (TextUtils.isEmpty(safe)) {
            return safe;
        }
        char last = safe.charAt(safe.length() - 1);
        if (last == '。' || last == '！' || last == '？' || last == '.' || last == '!' || last == '?') {
            return safe;
        }
        return safe + "。";
    }

    /**
     * Uses the latest cue end plus 180 ms when cues exist. Otherwise it allows 255 ms per char,
     * clamped to 900–12000 ms: 20 chars give 5100, 2 chars give 900 and 90 chars give 12000.
     */
    private long estimateChunkDurationMs(@NonNull String chunk, @NonNull List<SubtitleCue> cues) {
        long cueEnd = 0L;
        for (SubtitleCue cue : cues) {
            cueEnd = Math.max(cueEnd, cue.endMs);
        }
        if (cueEnd > 0L) {
            return cueEnd + 180L;
        }
        return Math.max(900L, Math.min(12000L, chunk.length() * 255L));
    }

    /**
     * Also honours a thread interrupt, so interrupting the worker thread stops synthesis like
     * cancel() does.
     */
    private void checkCancelled() throws IOException {
        if (cancelled || Thread.currentThread().isInterrupted()) {
            throw new IOException("语音合成已终止");
        }
    }

    /**
     * Flattens line breaks and caps the length so a raw error reply stays on one log line.
     */
    @NonNull
    private String previewText(@NonNull String value, int maxLength) {
        String safe = value.replace("\n", " ").replace("\r", " ");
        if (safe.length() <= maxLength) {
            return safe;
        }
        return safe.substring(0, maxLength) + "...";
    }

    /**
     * Used from outside to classify failure messages. Null or empty returns false; English markers
     * are matched case-insensitively, and they cover raw codes as well as the quota and not-opened
     * texts from translateTencentError. The full-width Chinese markers are matched exactly.
     */
    public static boolean isQuotaOrServiceError(@Nullable String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        String lower = message.toLowerCase(Locale.US);
        return lower.contains("pkgexhausted")
                || lower.contains("nofreeaccount")
                || lower.contains("nobanlance")
                || lower.contains("no balance")
                || lower.contains("resource pack")
                || lower.contains("allowance has been exhausted")
                || lower.contains("servernotopen")
                || lower.contains("appidnotregistered")
                || message.contains("资源包")
                || message.contains("余额")
                || message.contains("未开通");
    }

    /**
     * Called on the synthesizing thread with values rising from 12 to 42.
     */
    public interface ProgressListener {
        void onProgress(int progress, @NonNull String message);
    }

    /**
     * Holds the cue list that synthesizeToFile built, with times relative to the start of
     * audioFile.
     */
    public static class SynthesisResult {
        @NonNull
        public final File audioFile;
        @NonNull
        public final List<SubtitleCue> subtitleCues;

        public SynthesisResult(@NonNull File audioFile, @NonNull List<SubtitleCue> subtitleCues) {
            this.audioFile = audioFile;
            this.subtitleCues = subtitleCues;
        }
    }

    /**
     * Times are in milliseconds. They are relative to one chunk inside ChunkResult and to the
     * whole file inside SynthesisResult.
     */
    public static class SubtitleCue {
        public final long startMs;
        public final long endMs;
        @NonNull
        public final String text;

        public SubtitleCue(long startMs, long endMs, @NonNull String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    /**
     * Decoded audio of one chunk together with its cues, which are still relative to that chunk
     * until appendCues shifts them.
     */
    public static class ChunkResult {
        @NonNull
        final byte[] audioBytes;
        @NonNull
        final List<SubtitleCue> cues;

        public ChunkResult(@NonNull byte[] audioBytes, @NonNull List<SubtitleCue> cues) {
            this.audioBytes = audioBytes;
            this.cues = cues;
        }
    }
}
