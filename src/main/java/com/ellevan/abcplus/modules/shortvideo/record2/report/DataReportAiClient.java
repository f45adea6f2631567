/*
 * Sends match data to a chat-completions HTTP endpoint and checks what comes back. generateReport
 * builds a prompt from a DataReportSnapshot and retries once with a stricter instruction when the
 * answer misses a highlight. splitSubtitles cuts text into chunks, asks the model to split each
 * chunk into subtitle segments, and checks them with DataReportSubtitles. Both paths go through
 * requestCompletion, which reads the endpoint, model and key from the config store singleton. It
 * also stores the in-flight Call in activeCall so that cancel() on another thread can abort it.
 * The cancelled flag is only ever set to true, so after cancel() every later request on this
 * instance fails at once.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class DataReportAiClient {
    public final OkHttpClient httpClient;
    /**
     * requestCompletion writes this field and cancel() reads it, possibly on different threads,
     * hence volatile. It is null while no request is running.
     */
    public volatile Call activeCall;
    public volatile boolean cancelled;

    public DataReportAiClient() {
        // The read timeout gives the model up to two minutes to send its reply before the call
        // fails with an IOException.
        httpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * The flag is set first so that a request which has not yet stored its Call is still stopped
     * at its next check. The local copy keeps a concurrent reset of activeCall to null from
     * causing a NullPointerException.
     */
    public void cancel() {
        cancelled = true;
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Returns the fixed opening, a blank line, then the model's body. A reply counts only if it is
     * non-empty, has no zero-attempt shooting text, contains every highlight title and player
     * name, and the joined text is at most 4000 chars. Otherwise one more attempt is made with a
     * reminder, and after that it throws.
     */
    public String generateReport(DataReportSnapshot snapshot) throws IOException {
        String system = "你是专业体育战报编辑。请根据真实统计撰写自然流畅、重点鲜明的中文战报正文，约200至400字，数据少时简洁不凑字数。固定开头会由程序拼接，请勿在正文重复比赛日期、比赛名和比分。围绕胜方的得分支撑、关键球员表现和双方对比展开，不要按球员逐个照抄报表。必须明确写出资料给出的得分王、盖帽王、抢断王、助攻王及姓名，有并列须写并列；资料未给出的荣誉不要提。只能使用给出的真实姓名和数字，不写零次数项目、0投0中、零投零中或无数据说明；不虚构绝杀、逆转、末节、关键球等未记录的过程。按运动使用术语，足球不得混入篮球术语。比赛日期只精确到日，不编造时分。投篮写几投几中，比分写几比几，适合口播，不用斜杠或表格。不要署名、不要写统计来源或生成说明、不要Markdown。只输出JSON：{\"report\":\"战报正文\"}。";
        for (int attempt = 0; attempt < 2; attempt++) {
            JsonObject object = requestCompletion(system, snapshot.buildDetails());
            // A missing, non-primitive or non-string report field becomes an empty string, which
            // then fails validation instead of throwing.
            String text = object.has("report") && object.get("report").isJsonPrimitive() && object.get("report").getAsJsonPrimitive().isString() ? object.get("report").getAsString().trim() : "";
            // If the model echoed the program-built opening anyway, it is cut off so the opening
            // does not appear twice.
            if (text.startsWith(snapshot.buildOpening())) {
                text = text.substring(snapshot.buildOpening().length()).trim();
            }
            // (?s) lets the dot span newlines, so a forbidden pattern anywhere in a multi-line
            // body rejects the reply.
            boolean valid = !text.isEmpty() && !text.matches("(?s).*(?:0投0中|零投零中|0/0).*");
            // Example: with highlights 得分王 [A, B] and 抢断王 [C], the body must contain both titles
            // and all three names.
            for (DataReportSnapshot.Highlight highlight : snapshot.buildHighlights()) {
                valid = valid && text.contains(highlight.title);
                for (String player : highlight.players) {
                    valid = valid && text.contains(player);
                }
            }
            String full = snapshot.buildOpening() + "\n\n" + text;
            if (valid && full.length() <= 4000) return full;
            // The reminder is appended to the system prompt itself, so the second attempt sees it.
            system += "\n请重新核对：必须写出资料中所有实际有数据的个人荣誉及姓名，删除无效零数据。";
        }
        throw new IOException("战报未完整体现球员亮点，请重试");
    }

    /**
     * Throws IOException on cancellation or interrupt, a missing key, a non-2xx status, an empty
     * body, or unparseable content. A Gson RuntimeException while reading
     * choices[0].message.content is wrapped the same way.
     */
    public final JsonObject requestCompletion(String system, String user) throws IOException {
        if (cancelled || Thread.currentThread().isInterrupted()) throw new IOException("已终止");
        DeepSeekAiConfigStore store = DeepSeekAiConfigStore.getInstance();
        if (!store.hasApiKey()) throw new IOException("战报服务尚未配置");
        JsonObject body = new JsonObject();
        body.addProperty("model", store.getModel());
        body.addProperty("stream", false);
        body.addProperty("temperature", 0.2);
        JsonArray messages = new JsonArray();
        for (String[] message : new String[][]{{"system", system}, {"user", user}}) {
            JsonObject item = new JsonObject();
            item.addProperty("role", message[0]);
            item.addProperty("content", message[1]);
            messages.add(item);
        }
        body.add("messages", messages);
        Request request = new Request.Builder().url(store.getBaseUrl() + "/chat/completions").addHeader("Authorization", "Bearer " + store.getApiKey()).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        Call call = httpClient.newCall(request);
        activeCall = call;
        // Covers the race where cancel() ran after the check at the top but before activeCall was
        // set.
        if (cancelled) call.cancel();
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("战报服务请求失败（HTTP " + response.code() + "）");
            if (response.body() == null) throw new IOException("战报服务返回为空");
            try {
                JsonObject root = new JsonParser().parse(response.body().string()).getAsJsonObject();
                String content = root.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
                // Only the text from the first '{' to the last '}' is parsed, so prose around the
                // object is ignored. For example, 'Here: {"report":"x"} done' yields
                // {"report":"x"}.
                int start = content.indexOf('{');
                int end = content.lastIndexOf('}');
                if (start < 0 || end <= start) throw new IOException("战报服务返回格式无效，请重试");
                return new JsonParser().parse(content.substring(start, end + 1)).getAsJsonObject();
            } catch (RuntimeException exception) {
                throw new IOException("战报服务返回格式无效，请重试", exception);
            }
        } finally {
            // Cleared after every request, whether it succeeded or failed, so cancel() does not
            // act on a finished call.
            activeCall = null;
        }
    }

    /**
     * The text is first pre-split into chunks of up to 1000 via DataReportSubtitles, and each
     * chunk is segmented by the model. The combined list is then validated against the whole text.
     * An IllegalArgumentException from either helper is rethrown as IOException.
     */
    public List<String> splitSubtitles(String text, int maxChars, List<String> knownPlayerNames) throws IOException {
        List<String> result = new ArrayList<>();
        try {
            for (String chunk : DataReportSubtitles.splitSubtitleText(text, 1000, knownPlayerNames)) {
                result.addAll(splitSegments(chunk, maxChars, knownPlayerNames));
            }
            return DataReportSubtitles.validateSubtitleSegments(text, result, maxChars, knownPlayerNames);
        } catch (IllegalArgumentException exception) {
            throw new IOException(exception.getMessage(), exception);
        }
    }

    /**
     * The player names are appended using List.toString, e.g. [A, B]. A RuntimeException from
     * parsing or validation has its message fed back in the next system prompt, and a second
     * failure ends in IOException. IOExceptions from requestCompletion are not retried, and a
     * missing segments array is validated as an empty list.
     */
    public final List<String> splitSegments(String text, int maxChars, List<String> knownPlayerNames) throws IOException {
        String system = "你是字幕断句助手。将用户原文按语义和标点拆为有序短字幕，优先每条8至16字，单条最多" + maxChars + "个字符（含标点）。不得改写、删字、补字、调换顺序；原文的标点也必须保留。不拆开球员姓名、完整数字、比分或投篮数据。所有片段按顺序拼接应与原文完全相同（允许空白差异）。仅输出JSON：{\"segments\":[\"第一段原文\",\"第二段原文\"]}。球员姓名：" + knownPlayerNames;
        String retry = "";
        for (int attempt = 0; attempt < 2; attempt++) {
            JsonObject object = requestCompletion(system + retry, text);
            try {
                JsonArray array = object.getAsJsonArray("segments");
                List<String> result = new ArrayList<>();
                if (array != null) {
                    for (int index = 0; index < array.size(); index++) {
                        result.add(array.get(index).getAsString());
                    }
                }
                return DataReportSubtitles.validateSubtitleSegments(text, result, maxChars, knownPlayerNames);
            } catch (RuntimeException exception) {
                retry = "\n上次分段未通过校验：" + exception.getMessage() + "。请重新逐字核对原文，不要省略标点或内容。";
            }
        }
        throw new IOException("字幕智能分段未通过完整性校验，请重试");
    }

}
