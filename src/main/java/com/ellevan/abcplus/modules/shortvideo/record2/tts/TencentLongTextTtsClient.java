/*
 * Wraps a cloud text-to-speech service in three ways. The first is a chunked path: it splits text
 * into short pieces and calls TextToVoice for each one. It appends the decoded MP3 bytes into one
 * file and builds a subtitle timeline, shifting each chunk's cues by the measured duration of the
 * audio before it. A streaming path does the same over a signed WebSocket. A long-text path
 * creates an asynchronous task, polls its status and downloads the result URL. Every REST call
 * goes through one signed POST helper, and all work blocks the calling thread, reporting progress
 * through a listener within roughly 12 to 42.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tts;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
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

/**
 * 步骤说明：腾讯云语音合成封装，包含短文本快速合成、实时流式合成和长文本异步任务。
 */
public class TencentLongTextTtsClient {
    private static final String TAG = "TencentLongTextTts";

    /**
     * Content type for the body of every signed REST call made by callTencentApi.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Can be overridden with the system property tencentcloud.endpoint; every REST action posts to
     * this one URL.
     */
    private static final String ENDPOINT = System.getProperty("tencentcloud.endpoint", "https://tts.tencentcloudapi.com");
    /**
     * Host and path appear both in the signed string and in the final wss URL of
     * buildRealtimeTtsUrl, so the two must stay identical.
     */
    private static final String REALTIME_TTS_HOST = "tts.cloud.tencent.com";
    private static final String REALTIME_TTS_PATH = "/stream_ws";
    /**
     * splitForFastTts caps chunks at min(96, this), so the effective chunk size for the fast path
     * is 96 characters.
     */
    private static final int FAST_TTS_MAX_CHARS = 140;
    private static final int REALTIME_TTS_MAX_CHARS = 560;
    /**
     * Total wall-clock budget for pollResult; with a 2.5 s sleep after each status check this
     * allows at most about 36 status requests.
     */
    private static final long LONG_TTS_INTERACTIVE_TIMEOUT_MS = 90_000L;

    /**
     * Supplies credentials, AppId and the default, long and standard voice types; only
     * synthesizeToFile checks isReady up front.
     */
    private final TencentTtsConfig config;
    /**
     * One client is shared by REST calls, downloads and WebSocket sessions, so its 60 s read
     * timeout bounds each API response and download read.
     */
    private final OkHttpClient client;

    /**
     * Every onProgress call in this class is made on the thread that called the public synthesis
     * method, never from WebSocket callbacks.
     */
    public interface ProgressListener {
        void onProgress(int progress, @NonNull String message);
    }

    /**
     * 步骤说明：短文本语音合成产物，包含音频文件和与分段对齐后的字幕时间轴。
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
     * 步骤说明：字幕时间轴数据，单位毫秒。
     */
    public static class SubtitleCue {
        /**
         * When parsed from a single chunk these are relative to that chunk's audio; the segment
         * loops later add the running offset.
         */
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

    public TencentLongTextTtsClient(@NonNull TencentTtsConfig config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 步骤说明：合成竖屏文本MV需要的语音，按分段调用腾讯云快速合成并拼接字幕时间轴。
     */
    @NonNull
    public SynthesisResult synthesizeTextMvToFile(@NonNull String text,
                                                  int voiceType,
                                                  float speed,
                                                  float volume,
                                                  @NonNull File outputFile,
                                                  @NonNull ProgressListener progressListener) throws IOException {
        int standardVoiceType = resolveStandardVoiceType(voiceType);
        try {
            // The error is logged and rethrown unchanged, so callers still receive the original
            // IOException message.
            return synthesizeByFastSegments(text, standardVoiceType, speed, volume, outputFile, progressListener);
        } catch (IOException e) {
            Log.e(TAG, "fast TextToVoice failed. reason=" + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * 步骤说明：长文本异步任务：提交任务、轮询结果并下载音频。
     */
    @NonNull
    public File synthesizeToFile(@NonNull String text,
                                 int voiceType,
                                 float speed,
                                 float volume,
                                 @NonNull File outputFile,
                                 @NonNull ProgressListener progressListener) throws IOException {
        // Only the long path validates the config first; the fast path fails later, when signing
        // in callTencentApi.
        if (!config.isReady()) {
            throw new IOException(config.missingConfigMessage());
        }
        // Whitespace-only input is rejected before any request is sent.
        String context = text.trim();
        if (TextUtils.isEmpty(context)) {
            throw new IOException("AI战报文本为空，无法生成旁白");
        }
        // A non-positive voiceType falls back to the default voice; createTask's own fallback to
        // the long voice type is reached only if this default is itself not positive.
        int finalVoiceType = voiceType > 0 ? voiceType : config.getDefaultVoiceType();
        Log.e(TAG, "synthesizeToFile start textLength=" + context.length()
                + ", voiceType=" + finalVoiceType
                + ", speed=" + speed
                + ", volume=" + volume
                + ", output=" + outputFile.getAbsolutePath());
        // Progress runs 14, then 18, then up to 39 while polling, then 40 on success and 42 after
        // download.
        progressListener.onProgress(14, "正在提交腾讯云长文本语音任务");
        String taskId = createTask(context, finalVoiceType, speed, volume);

        progressListener.onProgress(18, "正在等待体育解说旁白生成");
        String resultUrl = pollResult(taskId, progressListener);

        progressListener.onProgress(42, "正在下载AI解说音频");
        // The downloaded file overwrites outputFile in full.
        downloadFile(resultUrl, outputFile);
        Log.e(TAG, "synthesizeToFile long success size=" + outputFile.length());
        return outputFile;
    }

    /**
     * Synthesizes chunks one after another and appends each chunk's MP3 bytes to outputFile, so
     * the result is a plain concatenation of MP3 streams without re-encoding. Each chunk is also
     * written to a temporary file only so its duration can be read; that duration becomes the
     * offset for the next chunk's subtitles.
     */
    @NonNull
    private SynthesisResult synthesizeByFastSegments(@NonNull String text,
                                                     int voiceType,
                                                     float speed,
                                                     float volume,
                                                     @NonNull File outputFile,
                                                     @NonNull ProgressListener progressListener) throws IOException {
        // The list is empty when the text has no non-blank sentence, for example when it is all
        // whitespace.
        List<String> chunks = splitForFastTts(text);
        if (chunks.isEmpty()) {
            throw new IOException("AI战报文本为空，无法生成旁白");
        }
        Log.e(TAG, "fastTts chunks=" + chunks.size()
                + ", firstChunk=" + (chunks.isEmpty() ? "" : previewText(chunks.get(0), 80)));
        // The directory must exist before FileOutputStream opens, or opening the file fails.
        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        progressListener.onProgress(12, "正在快速生成AI解说旁白");
        List<SubtitleCue> subtitleCues = new ArrayList<>();
        long startOffsetMs = 0L;
        // Opening the stream truncates outputFile; if any chunk fails, the IOException propagates
        // and a partially written file remains.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            for (int i = 0; i < chunks.size(); i++) {
                FastChunkResult chunkResult = synthesizeFastChunk(chunks.get(i), voiceType, speed, volume, i);
                byte[] audioBytes = chunkResult.audioBytes;
                File chunkTemp = new File(parent == null ? outputFile.getParentFile() : parent, "tts_fast_" + i + ".mp3");
                writeBytes(chunkTemp, audioBytes);
                Log.e(TAG, "fastTts chunk " + (i + 1) + "/" + chunks.size()
                        + " textLength=" + chunks.get(i).length()
                        + ", audioBytes=" + audioBytes.length
                        + ", cues=" + chunkResult.cues.size());
                outputStream.write(audioBytes);
                outputStream.flush();
                // Measured duration is preferred; zero means the file was empty or the metadata
                // could not be read, so the text-based estimate is used instead.
                long duration = resolveAudioDurationMs(chunkTemp);
                if (duration <= 0L) {
                    duration = estimateChunkDurationMs(chunks.get(i), chunkResult.cues);
                }
                // Without cues from the service, one cue covers the whole chunk with its cleaned
                // text.
                if (chunkResult.cues.isEmpty()) {
                    subtitleCues.add(new SubtitleCue(startOffsetMs, startOffsetMs + duration, cleanSubtitleText(chunks.get(i))));
                } else {
                    for (SubtitleCue cue : chunkResult.cues) {
                        // Cues start 120 ms early and end 80 ms early, with a minimum length of
                        // 180 ms. Example: offset 5000, cue 300–1200 gives start 5000+300−120=5180
                        // and end max(5360, 5000+1200−80)=6120.
                        long cueStart = Math.max(0L, startOffsetMs + cue.startMs - 120L);
                        long cueEnd = Math.max(cueStart + 180L, startOffsetMs + cue.endMs - 80L);
                        subtitleCues.add(new SubtitleCue(cueStart, cueEnd, cleanSubtitleText(cue.text)));
                    }
                }
                // The offset advances by the chunk's audio length rather than by its last cue, so
                // the next chunk's cues line up with where its audio begins in the concatenated
                // file.
                startOffsetMs += duration;
                // A failed delete is only logged and does not stop synthesis.
                if (!chunkTemp.delete()) {
                    Log.e(TAG, "delete fast chunk temp failed: " + chunkTemp.getAbsolutePath());
                }
                // Maps chunk progress into 12..40. Example with 4 chunks: 12+7=19, 26, 33, then
                // 40.
                progressListener.onProgress(Math.min(40, 12 + (int) (28f * (i + 1) / Math.max(1, chunks.size()))),
                        "正在快速生成AI解说旁白 " + (i + 1) + "/" + chunks.size());
            }
        }
        // Guards against a run that wrote no bytes at all.
        if (!outputFile.exists() || outputFile.length() <= 0) {
            throw new IOException("快速语音合成未生成有效音频");
        }
        progressListener.onProgress(42, "AI解说旁白生成完成");
        return new SynthesisResult(outputFile, subtitleCues);
    }

    /**
     * Same assembly as synthesizeByFastSegments, but each chunk is fetched over the streaming
     * WebSocket with chunks of up to 560 characters.
     */
    @NonNull
    private SynthesisResult synthesizeByRealtimeSegments(@NonNull String text,
                                                         int voiceType,
                                                         float speed,
                                                         float volume,
                                                         @NonNull File outputFile,
                                                         @NonNull ProgressListener progressListener) throws IOException {
        // AppId is a required parameter of the signed WebSocket URL, so it is checked before any
        // connection is opened.
        if (TextUtils.isEmpty(config.getAppId())) {
            throw new IOException("实时语音合成缺少 AppId，请在 local.properties 配置 tencent.tts.appid");
        }
        List<String> chunks = splitForRealtimeTts(text);
        if (chunks.isEmpty()) {
            throw new IOException("AI战报文本为空，无法生成旁白");
        }
        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        progressListener.onProgress(12, "正在生成AI解说旁白");
        List<SubtitleCue> subtitleCues = new ArrayList<>();
        long startOffsetMs = 0L;
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            for (int i = 0; i < chunks.size(); i++) {
                FastChunkResult chunkResult = synthesizeRealtimeChunk(chunks.get(i), voiceType, speed, volume, i);
                File chunkTemp = new File(parent == null ? outputFile.getParentFile() : parent, "tts_realtime_" + i + ".mp3");
                writeBytes(chunkTemp, chunkResult.audioBytes);
                outputStream.write(chunkResult.audioBytes);
                outputStream.flush();
                long duration = resolveAudioDurationMs(chunkTemp);
                if (duration <= 0L) {
                    duration = estimateChunkDurationMs(chunks.get(i), chunkResult.cues);
                }
                if (chunkResult.cues.isEmpty()) {
                    subtitleCues.add(new SubtitleCue(startOffsetMs, startOffsetMs + duration, cleanSubtitleText(chunks.get(i))));
                } else {
                    for (SubtitleCue cue : chunkResult.cues) {
                        long cueStart = Math.max(0L, startOffsetMs + cue.startMs - 120L);
                        long cueEnd = Math.max(cueStart + 180L, startOffsetMs + cue.endMs - 80L);
                        subtitleCues.add(new SubtitleCue(cueStart, cueEnd, cleanSubtitleText(cue.text)));
                    }
                }
                // As in the fast path, the next chunk's cues are offset by this chunk's audio
                // duration.
                startOffsetMs += duration;
                if (!chunkTemp.delete()) {
                    Log.e(TAG, "delete realtime chunk temp failed: " + chunkTemp.getAbsolutePath());
                }
                progressListener.onProgress(Math.min(40, 12 + (int) (28f * (i + 1) / Math.max(1, chunks.size()))),
                        "正在生成AI解说旁白 " + (i + 1) + "/" + chunks.size());
            }
        }
        if (!outputFile.exists() || outputFile.length() <= 0) {
            throw new IOException("实时语音合成未生成有效音频");
        }
        progressListener.onProgress(42, "AI解说旁白生成完成");
        return new SynthesisResult(outputFile, subtitleCues);
    }

    /**
     * Builds the CreateTtsTask body and returns Response.Data.TaskId. Subtitles are disabled
     * because the long path returns only the audio file.
     */
    @NonNull
    private String createTask(@NonNull String text, int voiceType, float speed, float volume) throws IOException {
        // A non-positive voiceType falls back to the long-text voice type from the config.
        int finalVoiceType = voiceType > 0 ? voiceType : config.getLongVoiceType();
        JSONObject data = new JSONObject();
        try {
            data.put("Text", text);
            data.put("Volume", volume);
            data.put("Speed", speed);
            data.put("ProjectId", 0);
            data.put("ModelType", 1);
            data.put("VoiceType", finalVoiceType);
            data.put("PrimaryLanguage", 1);
            data.put("SampleRate", 16000);
            data.put("Codec", "mp3");
            data.put("EnableSubtitle", false);
        } catch (Exception e) {
            throw new IOException("build tts request failed", e);
        }

        JSONObject response = callTencentApi("CreateTtsTask", data);
        JSONObject body = response.optJSONObject("Response");
        // A missing Response or Data object leaves taskId empty, which is reported together with
        // the whole response.
        JSONObject dataObj = body == null ? null : body.optJSONObject("Data");
        String taskId = dataObj == null ? "" : dataObj.optString("TaskId");
        if (TextUtils.isEmpty(taskId)) {
            throw new IOException("tt长文本语音合成未返回TaskId: " + response);
        }
        Log.e(TAG, "CreateTtsTask success taskId=" + taskId
                + ", requestId=" + (body == null ? "" : body.optString("RequestId", "")));
        return taskId;
    }

    /**
     * Polls DescribeTtsTaskStatus until the task succeeds, fails or
     * LONG_TTS_INTERACTIVE_TIMEOUT_MS passes, and returns ResultUrl on success. Each API error
     * thrown by callTencentApi ends polling at once.
     */
    @NonNull
    private String pollResult(@NonNull String taskId, @NonNull ProgressListener progressListener) throws IOException {
        long startTime = System.currentTimeMillis();
        // Starts at the value already reported by synthesizeToFile, so only increasing values are
        // sent to the listener.
        int lastProgress = 18;
        while (System.currentTimeMillis() - startTime < LONG_TTS_INTERACTIVE_TIMEOUT_MS) {
            JSONObject data = new JSONObject();
            try {
                data.put("TaskId", taskId);
            } catch (Exception ignored) {}
            JSONObject response = callTencentApi("DescribeTtsTaskStatus", data);
            JSONObject body = response.optJSONObject("Response");
            JSONObject task = body == null ? null : body.optJSONObject("Data");
            // A missing Data object gives -1, which matches neither success nor failure, so
            // polling continues.
            int status = task == null ? -1 : task.optInt("Status", -1);
            String statusStr = task == null ? "" : task.optString("StatusStr", "");
            Log.e(TAG, "DescribeTtsTaskStatus taskId=" + taskId
                    + ", status=" + status
                    + ", statusStr=" + statusStr
                    + ", elapsedMs=" + (System.currentTimeMillis() - startTime));
            // Success is accepted from either the numeric status 2 or the StatusStr text,
            // whichever the response carries.
            if (status == 2 || "success".equalsIgnoreCase(statusStr)) {
                // task cannot be null here, because both success conditions need a parsed Data
                // object.
                String resultUrl = task.optString("ResultUrl");
                if (TextUtils.isEmpty(resultUrl)) {
                    throw new IOException("tt语音合成成功但未返回音频地址");
                }
                progressListener.onProgress(40, "AI解说旁白生成完成");
                return resultUrl;
            }
            if (status == 3 || "failed".equalsIgnoreCase(statusStr)) {
                String error = task == null ? "" : task.optString("ErrorMsg");
                throw new IOException(TextUtils.isEmpty(error) ? "tt语音合成失败" : error);
            }
            // Adds one point per 3 s elapsed, capped at 39. Example: after 30 s, 18+10=28; the cap
            // is reached at 63 s.
            int progress = Math.min(39, 18 + (int) ((System.currentTimeMillis() - startTime) / 3000L));
            if (progress > lastProgress) {
                progressListener.onProgress(progress, "正在生成体育解说旁白");
                lastProgress = progress;
            }
            try {
                Thread.sleep(2500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("语音合成已中断", e);
            }
        }
        // The message reports the budget in whole seconds, 90 with the current constant.
        throw new IOException(String.format(Locale.US, "tt语音合成等待超过%d秒，请稍后重试",
                LONG_TTS_INTERACTIVE_TIMEOUT_MS / 1000L));
    }

    /**
     * Downloads the result URL with a plain GET and buffers the whole body in memory before
     * writing it over outputFile. A non-2xx status throws with the HTTP code.
     */
    private void downloadFile(@NonNull String url, @NonNull File outputFile) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("下载语音文件失败: " + response.code());
            }
            File parent = outputFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                outputStream.write(response.body().bytes());
                outputStream.flush();
            }
        }
    }

    /**
     * Sends one signed POST for the given action and returns the parsed top-level JSON. An HTTP
     * failure, or a Response.Error object even on HTTP 200, becomes an IOException with a
     * translated message. A body that is not JSON becomes a parse-failure IOException.
     */
    @NonNull
    private JSONObject callTencentApi(@NonNull String action, @NonNull JSONObject data) throws IOException {
        String payload = data.toString();
        // The same seconds timestamp goes into the signature and the X-TC-Timestamp header, so
        // both must come from this one value.
        long timestamp = System.currentTimeMillis() / 1000L;
        String authorization;
        try {
            authorization = TencentCloudTc3Signer.buildAuthorization(config, action, payload, timestamp);
        } catch (Exception e) {
            throw new IOException("tt签名失败", e);
        }
        // The posted body is exactly the payload string that was signed; changing it after signing
        // would invalidate the authorization.
        Request request = new Request.Builder()
                .url(ENDPOINT)
                .addHeader("Authorization", authorization)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Host", TencentCloudTc3Signer.host())
                .addHeader("X-TC-Action", action)
                .addHeader("X-TC-Version", TencentCloudTc3Signer.version())
                .addHeader("X-TC-Timestamp", String.valueOf(timestamp))
                .addHeader("X-TC-Language", "zh-CN")
                .post(RequestBody.create(JSON, payload))
                .build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String result = body == null ? "" : body.string();
            if (TextUtils.isEmpty(result)) {
                throw new IOException("tt返回为空");
            }
            // A non-JSON body throws here, and the catch below rewraps it as a parse failure.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject responseObj = jsonObject.optJSONObject("Response");
            JSONObject error = responseObj == null ? null : responseObj.optJSONObject("Error");
            if (!response.isSuccessful() || error != null) {
                String code = error == null ? "" : error.optString("Code", "");
                // Without an Error object the raw body is used as the message, for example on an
                // HTTP error with a plain JSON body.
                String message = error == null ? result : error.optString("Message", result);
                String friendlyMessage = translateTencentError(code, message);
                Log.e(TAG, "TencentApi error action=" + action
                        + ", http=" + response.code()
                        + ", code=" + code
                        + ", message=" + friendlyMessage
                        + ", raw=" + previewText(result, 500));
                throw new IOException(friendlyMessage);
            }
            Log.e(TAG, "TencentApi success action=" + action
                    + ", response=" + previewText(result, 500));
            return jsonObject;
        } catch (Exception e) {
            // IOExceptions thrown inside the try, including the translated API error, pass through
            // unchanged.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("解析tt返回失败", e);
        }
    }

    /**
     * Builds the signed wss URL. Parameters sit in a TreeMap so keys come out sorted. The string
     * to sign is "GET" + host + path + "?" + the unencoded query, signed with HMAC-SHA1 and the
     * secret key. The returned URL carries URL-encoded values plus the encoded Signature.
     */
    @NonNull
    private String buildRealtimeTtsUrl(@NonNull String text,
                                       int voiceType,
                                       float speed,
                                       float volume,
                                       int segmentIndex) throws Exception {
        long timestamp = System.currentTimeMillis() / 1000L;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("Action", "TextToStreamAudioWS");
        params.put("AppId", config.getAppId());
        params.put("Codec", "mp3");
        params.put("EnableSubtitle", "True");
        // The URL stays valid for one hour after the signing timestamp.
        params.put("Expired", String.valueOf(timestamp + 3600L));
        params.put("SampleRate", "16000");
        params.put("SecretId", config.getSecretId());
        // Millisecond time plus the segment index makes each chunk's session id distinct within a
        // run.
        params.put("SessionId", "goodball-vlog-stream-" + System.currentTimeMillis() + "-" + segmentIndex);
        // Locale.US keeps a dot as the decimal separator on every device. Example: speed 1.0
        // becomes "1.00".
        params.put("Speed", String.format(Locale.US, "%.2f", speed));
        params.put("Text", text);
        params.put("Timestamp", String.valueOf(timestamp));
        params.put("VoiceType", String.valueOf(voiceType > 0 ? voiceType : config.getDefaultVoiceType()));
        params.put("Volume", String.format(Locale.US, "%.2f", volume));

        String signSource = "GET" + REALTIME_TTS_HOST + REALTIME_TTS_PATH + "?" + buildCanonicalQuery(params, false);
        String signature = signHmacSha1(signSource, config.getSecretKey());
        return "wss://" + REALTIME_TTS_HOST + REALTIME_TTS_PATH + "?"
                + buildCanonicalQuery(params, true)
                + "&Signature=" + urlEncode(signature);
    }

    /**
     * Opens one WebSocket per chunk. JSON text frames carry an error code, subtitles and a final
     * flag, and binary frames carry MP3 audio. The latch is released on the final frame, an error
     * frame, a parse or write error, or a connection failure, and the caller waits at most 75 s.
     */
    @NonNull
    private FastChunkResult synthesizeRealtimeChunk(@NonNull String text,
                                                    int voiceType,
                                                    float speed,
                                                    float volume,
                                                    int segmentIndex) throws IOException {
        final String wsUrl;
        try {
            wsUrl = buildRealtimeTtsUrl(ensureSentenceEnd(text), voiceType, speed, volume, segmentIndex);
        } catch (Exception e) {
            throw new IOException("实时语音合成签名失败", e);
        }
        // countDown in the listener happens-before await returning, so the audio and cues written
        // by OkHttp's thread are visible here after the wait.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Throwable> errorRef = new AtomicReference<>();
        ByteArrayOutputStream audioStream = new ByteArrayOutputStream();
        List<SubtitleCue> cues = new ArrayList<>();
        Request request = new Request.Builder().url(wsUrl).build();
        WebSocket webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                try {
                    JSONObject json = new JSONObject(text);
                    int code = json.optInt("code", 0);
                    // A non-zero code ends the session with the server's message as the error.
                    if (code != 0) {
                        String message = json.optString("message", "实时语音合成失败");
                        errorRef.set(new IOException(message));
                        latch.countDown();
                        webSocket.close(1000, "error");
                        return;
                    }
                    JSONObject result = json.optJSONObject("result");
                    if (result != null) {
                        // Streaming results use the lowercase key "subtitles", which
                        // parseSubtitleArray also accepts.
                        cues.addAll(parseSubtitleArray(result.optJSONArray("subtitles")));
                    }
                    int finalFlag = json.optInt("final", 0);
                    // Only final == 1 ends a successful session; until then audio and cues keep
                    // accumulating.
                    if (finalFlag == 1) {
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
            public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
                try {
                    // Binary frames are appended in arrival order to form the chunk's MP3.
                    audioStream.write(bytes.toByteArray());
                } catch (IOException e) {
                    errorRef.set(e);
                    latch.countDown();
                    webSocket.close(1000, "write error");
                }
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
                // A connection failure also releases the latch, so the caller does not wait the
                // full timeout.
                errorRef.set(t);
                latch.countDown();
            }
        });
        try {
            boolean done = latch.await(75, TimeUnit.SECONDS);
            if (!done) {
                // cancel stops the socket at once instead of waiting for a close handshake.
                webSocket.cancel();
                throw new IOException("实时语音合成等待超时");
            }
        } catch (InterruptedException e) {
            webSocket.cancel();
            Thread.currentThread().interrupt();
            throw new IOException("实时语音合成已中断", e);
        }
        Throwable error = errorRef.get();
        // A recorded error wins over any audio already collected.
        if (error != null) {
            if (error instanceof IOException) {
                throw (IOException) error;
            }
            throw new IOException("实时语音合成失败", error);
        }
        byte[] audioBytes = audioStream.toByteArray();
        // A session that ended normally but sent no binary frames is still treated as a failure.
        if (audioBytes.length <= 0) {
            throw new IOException("实时语音合成未返回音频数据");
        }
        Log.e(TAG, "RealtimeTTS success index=" + segmentIndex
                + ", audioBytes=" + audioBytes.length
                + ", cues=" + cues.size());
        return new FastChunkResult(audioBytes, cues);
    }

    /**
     * Calls TextToVoice for one chunk with subtitles enabled. The audio arrives base64-encoded in
     * Response.Audio and the cues in Response.Subtitles, relative to this chunk.
     */
    @NonNull
    private FastChunkResult synthesizeFastChunk(@NonNull String text,
                                                int voiceType,
                                                float speed,
                                                float volume,
                                                int index) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("Text", ensureSentenceEnd(text));
            // Millisecond time plus the chunk index gives each request a distinct session id.
            data.put("SessionId", "goodball-vlog-" + System.currentTimeMillis() + "-" + index);
            data.put("Volume", volume);
            data.put("Speed", speed);
            data.put("ProjectId", 0);
            data.put("ModelType", 1);
            // Passed through as given; synthesizeTextMvToFile has already resolved it with
            // resolveStandardVoiceType.
            data.put("VoiceType", voiceType);
            data.put("PrimaryLanguage", 1);
            data.put("SampleRate", 16000);
            data.put("Codec", "mp3");
            data.put("EnableSubtitle", true);
            data.put("SegmentRate", 1);
        } catch (Exception e) {
            throw new IOException("build fast tts request failed", e);
        }
        JSONObject response = callTencentApi("TextToVoice", data);
        JSONObject body = response.optJSONObject("Response");
        String audio = body == null ? "" : body.optString("Audio", "");
        if (TextUtils.isEmpty(audio)) {
            throw new IOException("快速语音合成未返回音频数据: " + response);
        }
        Log.e(TAG, "TextToVoice success index=" + index
                + ", audioBase64Length=" + audio.length()
                + ", requestId=" + (body == null ? "" : body.optString("RequestId", "")));
        try {
            // Invalid base64 throws IllegalArgumentException, which the catch below turns into an
            // IOException.
            byte[] audioBytes = Base64.decode(audio, Base64.DEFAULT);
            List<SubtitleCue> cues = parseSubtitleCues(body);
            return new FastChunkResult(audioBytes, cues);
        } catch (Exception e) {
            throw new IOException("快速语音音频解析失败", e);
        }
    }

    /**
     * 步骤说明：单段合成结果，包含音频和腾讯云返回的字幕时间轴。
     */
    public static class FastChunkResult {
        @NonNull
        final byte[] audioBytes;
        @NonNull
        final List<SubtitleCue> cues;

        public FastChunkResult(@NonNull byte[] audioBytes, @NonNull List<SubtitleCue> cues) {
            this.audioBytes = audioBytes;
            this.cues = cues;
        }
    }

    /**
     * 步骤说明：去掉字幕文本中的换行和空白，并去掉末尾的标点。
     */
    @NonNull
    private String cleanSubtitleText(@NonNull String text) {
        String cleaned = text.replace("\r", "").replace("\n", "").replaceAll("\\s+", "").trim();
        while (cleaned.length() > 0) {
            char tail = cleaned.charAt(cleaned.length() - 1);
            if (tail == '，' || tail == '。' || tail == '！' || tail == '？'
                    || tail == '；' || tail == '、' || tail == '：'
                    || tail == ',' || tail == '.' || tail == '!'
                    || tail == '?' || tail == ';' || tail == ':') {
                cleaned = cleaned.substring(0, cleaned.length() - 1).trim();
                continue;
            }
            break;
        }
        return cleaned;
    }

    @NonNull
    private List<SubtitleCue> parseSubtitleCues(@Nullable JSONObject body) {
        // A missing body yields an empty list, which makes the caller fall back to one cue per
        // chunk.
        if (body == null) {
            return new ArrayList<>();
        }
        return parseSubtitleArray(body.optJSONArray("Subtitles"));
    }

    /**
     * Accepts both the capitalized REST keys (Text, BeginTime, EndTime) and the lowercase
     * streaming keys (text, begin_time, end_time), plus StartTime. Entries that are not objects or
     * have no text are skipped.
     */
    @NonNull
    private List<SubtitleCue> parseSubtitleArray(@Nullable JSONArray subtitles) {
        List<SubtitleCue> cues = new ArrayList<>();
        if (subtitles == null || subtitles.length() == 0) {
            return cues;
        }
        for (int i = 0; i < subtitles.length(); i++) {
            JSONObject subtitle = subtitles.optJSONObject(i);
            if (subtitle == null) {
                continue;
            }
            String text = subtitle.optString("Text", subtitle.optString("text", ""));
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            long startMs = subtitle.has("BeginTime")
                    ? subtitle.optLong("BeginTime", 0L)
                    : subtitle.optLong("begin_time", subtitle.optLong("StartTime", 0L));
            long endMs = subtitle.has("EndTime")
                    ? subtitle.optLong("EndTime", startMs + 220L)
                    : subtitle.optLong("end_time", subtitle.optLong("EndTime", startMs + 220L));
            // Missing or non-positive lengths become 220 ms. Example: BeginTime 500 and EndTime
            // 500 give an end of 720.
            if (endMs <= startMs) {
                endMs = startMs + 220L;
            }
            cues.add(new SubtitleCue(startMs, endMs, cleanSubtitleText(text)));
        }
        return cues;
    }

    @NonNull
    private List<String> splitForFastTts(@NonNull String text) {
        // min(96, 140) is 96, so this is the effective fast-path chunk limit.
        return splitForTts(text, Math.min(96, FAST_TTS_MAX_CHARS));
    }

    @NonNull
    private List<String> splitForRealtimeTts(@NonNull String text) {
        return splitForTts(text, REALTIME_TTS_MAX_CHARS);
    }

    /**
     * Greedily packs whole sentences, split after 。！？； only, into chunks of at most maxChars. A
     * sentence longer than maxChars is flushed on its own and cut into fixed slices, possibly
     * mid-word. Example with 96: sentences of 50, 40 and 30 characters give chunks of 90 and 30.
     * Blank input returns an empty list.
     */
    @NonNull
    private List<String> splitForTts(@NonNull String text, int maxChars) {
        List<String> chunks = new ArrayList<>();
        // Line breaks become 。 so each line ends a sentence, and the text is closed with 。 if it
        // lacks terminal punctuation.
        String normalized = ensureSentenceEnd(text.replace("\r", "").replace("\n", "。").trim());
        normalized = normalized.replace("。", "。\n")
                .replace("！", "！\n")
                .replace("？", "？\n")
                .replace("；", "；\n");
        String[] sentences = normalized.split("\n");
        StringBuilder current = new StringBuilder();
        for (String sentence : sentences) {
            String clean = sentence.trim();
            if (TextUtils.isEmpty(clean)) {
                continue;
            }
            if (clean.length() > maxChars) {
                if (current.length() > 0) {
                    chunks.add(current.toString());
                    current.setLength(0);
                }
                for (int start = 0; start < clean.length(); start += maxChars) {
                    chunks.add(clean.substring(start, Math.min(clean.length(), start + maxChars)));
                }
                continue;
            }
            // Starts a new chunk only when adding this sentence would exceed the limit and the
            // current chunk is not empty.
            if (current.length() + clean.length() > maxChars && current.length() > 0) {
                chunks.add(current.toString());
                current.setLength(0);
            }
            current.append(clean);
        }
        if (current.length() > 0) {
            chunks.add(current.toString());
        }
        return chunks;
    }

    /**
     * Appends 。 unless the text already ends in 。！？.!?; other marks such as ； or ， still get one,
     * so "好；" becomes "好；。". Empty input stays empty.
     */
    @NonNull
    private String ensureSentenceEnd(@NonNull String text) {
        String clean = text.trim();
        if (TextUtils.isEmpty(clean)) {
            return clean;
        }
        char end = clean.charAt(clean.length() - 1);
        if (end != '。' && end != '！' && end != '？' && end != '.' && end != '!' && end != '?') {
            return clean + "。";
        }
        return clean;
    }

    /**
     * Used when the real duration is unknown. With cues, the estimate is the latest cue end plus
     * 180 ms. Without cues it allows 260 ms per character, clamped to 0.9–12 s. Examples: 20
     * characters give 5200 ms; 2 give 900; 60 give 12000.
     */
    private long estimateChunkDurationMs(@NonNull String text, @NonNull List<SubtitleCue> cues) {
        long maxEndMs = 0L;
        for (SubtitleCue cue : cues) {
            maxEndMs = Math.max(maxEndMs, cue.endMs);
        }
        if (maxEndMs > 0L) {
            return maxEndMs + 180L;
        }
        return Math.max(900L, Math.min(12_000L, text.length() * 260L));
    }

    /**
     * Returns the container's duration in milliseconds, or 0 if the file is missing or empty, the
     * metadata is absent, or reading fails; callers treat 0 as unknown.
     */
    private long resolveAudioDurationMs(@NonNull File audioFile) {
        if (!audioFile.exists() || audioFile.length() <= 0) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioFile.getAbsolutePath());
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(durationStr) ? 0L : Long.parseLong(durationStr);
        } catch (Exception e) {
            Log.e(TAG, "resolveAudioDurationMs failed file=" + audioFile.getAbsolutePath(), e);
            return 0L;
        } finally {
            // release runs on every path so the native retriever is freed even after a failure.
            try {
                retriever.release();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Ids above 100000 whose leading part (id / 100000) is not 1 are remapped to 100000 plus the
     * last five digits. Example: 301005 gives scene 3 and becomes 101005, while 101005 is kept.
     * Exactly 100000 is kept, and non-positive ids use the configured standard voice.
     */
    private int resolveStandardVoiceType(int voiceType) {
        if (voiceType > 100000) {
            int scene = voiceType / 100000;
            if (scene != 1) {
                return 100000 + (voiceType % 100000);
            }
        }
        return voiceType > 0 ? voiceType : config.getStandardVoiceType();
    }

    /**
     * Joins entries in the TreeMap's sorted key order; the raw form feeds the signature and the
     * encoded form goes into the URL.
     */
    @NonNull
    private String buildCanonicalQuery(@NonNull TreeMap<String, String> params, boolean urlEncoded) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey())
                    .append('=')
                    .append(urlEncoded ? urlEncode(entry.getValue()) : entry.getValue());
        }
        return builder.toString();
    }

    @NonNull
    private String signHmacSha1(@NonNull String source, @NonNull String secretKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // NO_WRAP keeps the signature free of line breaks before it is URL-encoded.
        return Base64.encodeToString(mac.doFinal(source.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @NonNull
    private String urlEncode(@NonNull String value) {
        try {
            // URLEncoder uses form encoding, so spaces become "+". UTF-8 is a standard charset, so
            // the catch returns the raw value only as a fallback.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Creates missing parent directories, then overwrites the file with the given bytes.
     */
    private void writeBytes(@NonNull File file, @NonNull byte[] bytes) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(bytes);
            outputStream.flush();
        }
    }

    /**
     * Flattens line breaks for single-line logs and truncates with "...". Example: with a limit of
     * 500, a 700-character body is logged as its first 500 characters plus "...".
     */
    @NonNull
    private String previewText(@NonNull String text, int maxLength) {
        String normalized = text.replace("\n", " ").replace("\r", " ");
        if (normalized.length() <= maxLength) {
            return normalized;
        }
        return normalized.substring(0, maxLength) + "...";
    }

    /**
     * 步骤说明：把腾讯云资源包、账号额度、服务开通等常见错误转成中文提示。
     */
    @NonNull
    private String translateTencentError(@NonNull String code, @NonNull String message) {
        if ("UnsupportedOperation.PkgExhausted".equals(code)
                || "UnsupportedOperation.NoFreeAccount".equals(code)
                || "UnsupportedOperation.NoBanlance".equals(code)
                || message.toLowerCase().contains("resource pack")) {
            return "tt语音合成资源包额度已用完，请在ttTTS控制台购买资源包或开通后付费后重试";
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
     * 判断错误信息是否属于资源包额度、余额或服务未开通类错误。
     */
    public static boolean isQuotaOrServiceError(@Nullable String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        String lower = message.toLowerCase();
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
}
