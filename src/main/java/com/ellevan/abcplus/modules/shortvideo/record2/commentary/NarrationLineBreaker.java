/*
 * Splits narration text into subtitle lines, asking an AI chat-completions endpoint first and
 * falling back to local splitting. splitNarration trims the input and calls fetchAiLineBreaks.
 * That method builds a prompt carrying the per-line limit and posts it with the bearer key from
 * DeepSeekAiConfigStore over the shared OkHttpClient. It then passes the first choice's text to
 * parseLinesFromJson. A missing key, an HTTP or parse failure, or a rejected result all come back
 * as null, which makes splitNarration use NarrationExportOverlay.splitNarration. The request runs
 * synchronously, so the calling thread blocks for up to the client timeouts.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.report.DeepSeekAiConfigStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 旁白断行：调 AI 按语义把文本切成字幕行，并要求不能把一个词语拆到两行。
 * AI 不可用或失败时，降级到本地 {@link NarrationExportOverlay#splitNarration}。
 */
public final class NarrationLineBreaker {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Short timeouts (1.2 s connect and write, 2.5 s read) cap how long a stalled AI call can
     * delay the fallback to local splitting.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.MILLISECONDS)
            .readTimeout(2500, TimeUnit.MILLISECONDS)
            .writeTimeout(1200, TimeUnit.MILLISECONDS)
            .build();

    @NonNull
    public static List<String> splitNarration(@Nullable String text, int maxPerLine) {
        String cleaned = text == null ? "" : text.trim();
        if (cleaned.isEmpty()) {
            return new ArrayList<>();
        }
        // A null or empty AI result both lead to the local splitter, so callers get a non-empty
        // list for any non-blank text.
        List<String> aiLines = fetchAiLineBreaks(cleaned, maxPerLine);
        if (aiLines != null && aiLines.size() > 0) {
            return aiLines;
        }
        return NarrationExportOverlay.splitNarration(cleaned, maxPerLine);
    }

    @Nullable
    public static List<String> parseLinesFromJson(@Nullable String content, int maxPerLine) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // The array is cut out from the first '[' to the last ']', so text around the JSON is
        // ignored; for example, Here: ["第一行","第二行"] parses as just the two lines.
        int start = content.indexOf('[');
        int end = content.lastIndexOf(']');
        if (start < 0 || end <= start) {
            return null;
        }
        try {
            JSONArray arr = new JSONArray(content.substring(start, end + 1));
            List<String> lines = new ArrayList<>();
            int totalChars = 0;
            for (int i = 0; i < arr.length(); i++) {
                String s = arr.optString(i, "").trim();
                // Full-width and half-width punctuation is stripped because subtitles carry none,
                // and lines left empty are skipped rather than kept.
                s = s.replaceAll("[，。！？、；：,.!?;:：]", "");
                if (s.isEmpty()) {
                    continue;
                }
                // Lines may run up to 6 characters past maxPerLine; with maxPerLine 12, a
                // 19-character line rejects the whole AI answer, not just that line.
                if (s.length() > maxPerLine + 6) {
                    // AI 给了超长行，认为不可用，直接放弃走本地兜底
                    return null;
                }
                lines.add(s);
                totalChars += s.length();
            }
            // Results totalling fewer than 2 characters are treated as unusable and rejected.
            if (lines.isEmpty() || totalChars < 2) {
                return null;
            }
            return lines;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static List<String> fetchAiLineBreaks(@NonNull String text, int maxPerLine) {
        DeepSeekAiConfigStore config = DeepSeekAiConfigStore.getInstance();
        // Without an API key no request is made, and null sends the caller straight to local
        // splitting.
        if (!config.hasApiKey()) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("model", config.getModel());
            body.put("temperature", 0.2);

            JSONArray messages = new JSONArray();
            JSONObject system = new JSONObject();
            system.put("role", "system");
            // The prompt limit is raised to at least 6, so with maxPerLine 4 the AI is asked for
            // at most 6 characters per line, while parsing still accepts up to 10.
            system.put("content",
                    "你是短视频字幕排版助手。把用户给的旁白按语义切成字幕行：\n"
                            + "1. 每行不超过 " + Math.max(6, maxPerLine) + " 个字；\n"
                            + "2. 按语义切分，不能把一个词切开（例如「信任」不能被拆成「信」和「任」）；\n"
                            + "3. 不要任何标点符号；\n"
                            + "4. 行数尽量少，不要只留一两个字在最后一行；\n"
                            + "5. 只输出 JSON 数组，例如 [\"第一行\",\"第二行\"]，不要解释。"
            );
            messages.put(system);
            JSONObject user = new JSONObject();
            user.put("role", "user");
            user.put("content", text);
            messages.put(user);
            body.put("messages", messages);

            Request request = new Request.Builder()
                    .url(config.getBaseUrl() + "/chat/completions")
                    .addHeader("Authorization", "Bearer " + config.getApiKey())
                    .post(RequestBody.create(JSON_MEDIA_TYPE, body.toString()))
                    .build();
            // try-with-resources closes the response body on every return path.
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                String raw = response.body().string();
                JSONObject json = new JSONObject(raw);
                JSONArray choices = json.optJSONArray("choices");
                if (choices == null || choices.length() == 0) {
                    return null;
                }
                // If the choice has no message object, the chained call throws, and the outer
                // catch turns that into null.
                String content = choices.getJSONObject(0).optJSONObject("message").optString("content");
                return parseLinesFromJson(content, maxPerLine);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
