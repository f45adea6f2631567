/*
 * Turns chunks of live speech transcript into one Chinese post-game report by calling a
 * chat-completions endpoint, first once per chunk and then once more to combine the results. The
 * generateReport overloads all funnel into generateReportWithInsights, which sends each chunk
 * through buildChunkRequest, merges the returned summaries, timeline items and per-player stats,
 * and passes them to buildFinalRequest. Every request goes through callChatApi, whose reply is
 * parsed by parseChatCompletion and parseResponseContent, with cleanSummary reshaping the text
 * into short sentences. Calls are blocking and sequential, so callers must keep them off the main
 * thread. condenseTranscript reuses the same call and parse path to shorten a transcript.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeepSeekBattleReportService {
    /**
     * Character cap for the finished report; generateReportWithInsights passes the same 260 as a
     * literal to truncate, and the final prompt asks the model for at most 260 characters.
     */
    public static final int MAX_SUMMARY_LENGTH = 260;
    /**
     * Content type for every request body built in callChatApi.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public @NonNull AiBattleReportResult generateReport(@NonNull DeepSeekAiConfigStore configStore,
                                                        @NonNull List<String> chunks,
                                                        @NonNull List<PlayerManager.Player> roster) throws IOException {
        // Same as generateReportWithInfo with no match info.
        return generateReportWithInfo(configStore, chunks, roster, null);
    }

    public @NonNull AiBattleReportResult generateReportWithInfo(@NonNull DeepSeekAiConfigStore configStore,
                                                                @NonNull List<String> chunks,
                                                                @NonNull List<PlayerManager.Player> roster,
                                                                AiMatchInfo matchInfo) throws IOException {
        // Same as generateReportWithStats with no data-tab stats.
        return generateReportWithStats(configStore, chunks, roster, matchInfo, Collections.emptyList());
    }

    public @NonNull AiBattleReportResult generateReportWithStats(@NonNull DeepSeekAiConfigStore configStore,
                                                                 @NonNull List<String> chunks,
                                                                 @NonNull List<PlayerManager.Player> roster,
                                                                 AiMatchInfo matchInfo,
                                                                 @NonNull List<BasketballPlayerStats> dataTabPlayerStats) throws IOException {
        // Same as generateReportWithInsights with an empty insights string, which the final
        // request sends as an empty extraInsights value.
        return generateReportWithInsights(configStore, chunks, roster, matchInfo, dataTabPlayerStats, "");
    }

    public @NonNull AiBattleReportResult generateReportWithInsights(@NonNull DeepSeekAiConfigStore configStore,
                                                                    @NonNull List<String> chunks,
                                                                    @NonNull List<PlayerManager.Player> roster,
                                                                    AiMatchInfo matchInfo,
                                                                    @NonNull List<BasketballPlayerStats> dataTabPlayerStats,
                                                                    @Nullable String speechInsights) throws IOException {
        // No chunks means no network call at all and an empty result.
        if (chunks.isEmpty()) {
            return AiBattleReportResult.empty();
        }
        // A new client per report; the 120 s read timeout allows for slow model replies, and an
        // IOException from any single chunk aborts the whole report.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Accumulators across chunks: summaries keep only non-empty text, timelines are appended
        // in chunk order, and stats are summed per player name by mergePlayerStats.
        List<String> chunkSummaries = new ArrayList<>();
        List<BattleReportItem> chunkTimeline = new ArrayList<>();
        List<BasketballPlayerStats> partialPlayerStats = new ArrayList<>();
        for (int i = 0; i < chunks.size(); i++) {
            // Chunk numbers are 1-based in the prompt, so with three chunks they read 1/3, 2/3 and
            // 3/3.
            DeepSeekResponse response = buildChunkRequest(client, configStore, chunks.get(i), i + 1, chunks.size(), roster, matchInfo);
            if (!TextUtils.isEmpty(response.text)) {
                chunkSummaries.add(response.text);
            }
            if (response.timeline != null) {
                chunkTimeline.addAll(response.timeline);
            }
            if (response.playerStats != null) {
                mergePlayerStats(partialPlayerStats, response.playerStats);
            }
        }
        // Client-side stats and the chunk-merged stats are both passed through mergeStats against
        // the roster before being used or tested for emptiness.
        List<BasketballPlayerStats> officialPlayerStats = BasketballStatsExtractor.mergeStats(dataTabPlayerStats, roster);
        partialPlayerStats = BasketballStatsExtractor.mergeStats(partialPlayerStats, roster);
        // Skips the final request when neither the chunks nor the data tab produced anything
        // usable.
        if (chunkSummaries.isEmpty() && chunkTimeline.isEmpty() && partialPlayerStats.isEmpty() && officialPlayerStats.isEmpty()) {
            return AiBattleReportResult.empty();
        }
        DeepSeekResponse finalResponse = buildFinalRequest(
                client,
                configStore,
                chunkSummaries,
                chunkTimeline,
                partialPlayerStats,
                roster,
                matchInfo,
                officialPlayerStats,
                speechInsights
        );
        // Player stats in the result come from the final reply when it yields any; otherwise the
        // summed chunk stats are used, and the data-tab stats are never used directly as the
        // fallback.
        List<BasketballPlayerStats> finalPlayerStats = finalResponse.playerStats == null
                ? new ArrayList<>()
                : BasketballStatsExtractor.mergeStats(finalResponse.playerStats, roster);
        if (finalPlayerStats.isEmpty()) {
            finalPlayerStats = partialPlayerStats;
        }
        // If the final reply has no summary, the chunk summaries joined and cut to 120 characters
        // stand in, then the text is trimmed and capped at 260 characters.
        String finalText = truncate(TextUtils.isEmpty(finalResponse.text) ? joinSummaries(chunkSummaries) : finalResponse.text, 260);
        // The timeline in the result is always a new empty list; chunk timelines only feed the
        // final prompt, which itself asks for an empty timeline.
        return new AiBattleReportResult(
                finalText,
                "DeepSeek AI战报",
                configStore.getModel(),
                true,
                System.currentTimeMillis(),
                new ArrayList<>(),
                finalPlayerStats
        );
    }

    public final @NonNull String joinSummaries(@NonNull List<String> summaries) {
        // Joins non-empty summaries, trimmed, with a full-width semicolon and caps the result at
        // 120 characters. Example: summaries of 80 and 60 characters give 80 + 1 + 60 = 141, the
        // loop stops, and the first 120 characters are returned.
        StringBuilder builder = new StringBuilder();
        for (String summary : summaries) {
            if (TextUtils.isEmpty(summary)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("；");
            }
            builder.append(summary.trim());
            // Stops adding summaries once the cap is reached; the substring below trims any
            // overshoot from the last one appended.
            if (builder.length() >= 120) {
                break;
            }
        }
        String result = builder.toString();
        return result.length() > 120 ? result.substring(0, 120) : result;
    }

    public final @NonNull String truncate(@Nullable String text, int maxLength) {
        // Null or empty input yields "" so callers never get null.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Trimming happens before measuring, so "  abc  " with maxLength 3 returns "abc" uncut.
        String value = text.trim();
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }

    public final @NonNull DeepSeekResponse callChatApi(@NonNull OkHttpClient client,
                                                       @NonNull DeepSeekAiConfigStore configStore,
                                                       @NonNull String systemPrompt,
                                                       @NonNull String userPrompt) throws IOException {
        // Request body in the chat-completions shape: model from the config store, non-streaming,
        // low temperature 0.3, and one system plus one user message.
        JSONObject body = new JSONObject();
        try {
            JSONArray messages = new JSONArray();
            messages.put(new JSONObject().put("role", "system").put("content", systemPrompt));
            messages.put(new JSONObject().put("role", "user").put("content", userPrompt));
            body.put("model", configStore.getModel());
            body.put("stream", false);
            body.put("temperature", 0.3);
            body.put("messages", messages);
        } catch (Exception e) {
            // JSON building errors are rethrown as IOException so callers handle a single failure
            // type.
            throw new IOException("build request failed", e);
        }
        // The path is appended directly to the base URL, so getBaseUrl must not end with a slash
        // to avoid a double slash.
        Request request = new Request.Builder()
                .url(configStore.getBaseUrl() + "/chat/completions")
                .addHeader("Authorization", "Bearer " + configStore.getApiKey())
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(JSON_MEDIA_TYPE, body.toString()))
                .build();
        // Blocking call; it runs on the calling thread.
        Response response = client.newCall(request).execute();
        // The response is closed in finally whether parsing succeeds or throws.
        try {
            if (response.body() == null) {
                throw new IOException("empty deepseek response");
            }
            // The body is read before the status check so a failure message carries the server's
            // error text along with the HTTP code.
            String responseText = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("deepseek failed: " + response.code() + " " + responseText);
            }
            // A successful status with an unusable reply can still surface as IOException from
            // parseChatCompletion.
            return parseChatCompletion(responseText);
        } finally {
            response.close();
        }
    }

    public final @NonNull DeepSeekResponse buildChunkRequest(@NonNull OkHttpClient client,
                                                             @NonNull DeepSeekAiConfigStore configStore,
                                                             @NonNull String chunk,
                                                             int index,
                                                             int total,
                                                             @NonNull List<PlayerManager.Player> roster,
                                                             AiMatchInfo matchInfo) throws IOException {
        // System prompt: the sport-specific prompt and rules from SportReportRules plus
        // instructions to extract timed key events, attribute stats only to roster names (mapping
        // nicknames), return an empty playerStats array for sports without those fields, invent no
        // data, and output strict JSON only.
        String systemPrompt = SportReportRules.buildSystemPrompt(matchInfo)
                + "请从现场语音转写文本中抽取关键比赛事件，保留时间点，"
                + SportReportRules.sportRules(matchInfo)
                + "球员统计只能归属到参赛名单中的标准姓名；如果文本出现昵称，请按名单映射到标准姓名；非篮球项目如无对应统计字段，playerStats 返回空数组，核心内容写入 summary/timeline；不要编造球员数据，不要输出无关内容，只输出严格 JSON。";
        // The user prompt spells out the JSON schema the parser expects: summary, timeline items
        // with time and event, and playerStats with the same 15 counters read by parsePlayerStats.
        String userPrompt = "这是第" + index + "/" + total
                + "段现场语音转写，请提炼本段摘要和时间线。输出 JSON 格式："
                + "{\"summary\":\"100字以内摘要\",\"timeline\":[{\"time\":\"HH:mm:ss\",\"event\":\"关键事件描述\"}],"
                + "\"playerStats\":[{\"playerName\":\"标准球员名\",\"score\":0,\"shotMade\":0,\"shotAttempts\":0,\"rebounds\":0,\"assists\":0,"
                + "\"steals\":0,\"blocks\":0,\"dribbles\":0,\"pt2Made\":0,\"pt2Attempts\":0,\"pt3Made\":0,\"pt3Attempts\":0,\"pt1Made\":0,"
                + "\"turnovers\":0,\"fouls\":0}]}。";
        // Appends the empty-array rules, the sport name, the roster with aliases from
        // buildRosterJson and finally the raw chunk text.
        userPrompt += "如果没有有效事件，timeline 返回空数组；没有明确球员数据，playerStats 返回空数组。参赛名单如下：\n"
                + "运动项目：" + SportReportRules.sportName(matchInfo) + "\n"
                + buildRosterJson(roster).toString()
                + "\n转写内容如下：\n" + chunk;
        return callChatApi(client, configStore, systemPrompt, userPrompt);
    }

    public final @NonNull DeepSeekResponse buildFinalRequest(@NonNull OkHttpClient client,
                                                             @NonNull DeepSeekAiConfigStore configStore,
                                                             @NonNull List<String> chunkSummaries,
                                                             @NonNull List<BattleReportItem> chunkTimeline,
                                                             @NonNull List<BasketballPlayerStats> partialPlayerStats,
                                                             @NonNull List<PlayerManager.Player> roster,
                                                             AiMatchInfo matchInfo,
                                                             @NonNull List<BasketballPlayerStats> officialPlayerStats,
                                                             @Nullable String speechInsights) throws IOException {
        // Flattens the chunk timeline to one line per item, its id and title separated by a space;
        // null items and items without a title are left out.
        StringBuilder timelineBuilder = new StringBuilder();
        for (BattleReportItem item : chunkTimeline) {
            if (item == null || TextUtils.isEmpty(item.getTitle())) {
                continue;
            }
            timelineBuilder.append(item.getReportId()).append(" ").append(item.getTitle()).append("\n");
        }
        // All final inputs are packed into one JSON object and appended to the user prompt as
        // text.
        JSONObject body = new JSONObject();
        try {
            body.put("partialSummaries", new JSONArray(chunkSummaries));
            body.put("timelineText", timelineBuilder.toString());
            body.put("partialPlayerStats", buildStatsJson(partialPlayerStats));
            body.put("dataTabPlayerStats", buildStatsJson(officialPlayerStats));
            body.put("dataTabStatsText", buildStatsText(officialPlayerStats));
            body.put("roster", buildRosterJson(roster));
            body.put("matchInfo", matchInfo == null ? "" : matchInfo.toDisplayText());
            body.put("extraInsights", TextUtils.isEmpty(speechInsights) ? "" : speechInsights);
        } catch (Exception ignored) {
        }
        // System prompt rules: Chinese only, commentary-style summary of complete sentences of 14
        // to 32 characters, only Chinese commas and full stops, times written as hours and
        // minutes, data-tab stats taking priority, no invented facts, a 260-character limit, shots
        // phrased as attempts and makes, and optional use of extraInsights fields.
        String systemPrompt = SportReportRules.buildEditPrompt(matchInfo)
                + "请将分段摘要与关键事件整理成一个完整的全场总结，"
                + SportReportRules.sportRules(matchInfo)
                + "要求：\n"
                + "1. 必须使用纯中文输出，严禁中英夹杂（例如将basketball替换为篮球，不可出现英文单词）。\n"
                + "2. summary 要像体育短视频赛后解说词，节奏有起伏，重点写开局走势、关键回合、连续得分、明星球员、胜负悬念和情绪点，避免流水账和模板化套话。\n"
                + "3. 为方便后续生成语音播报和视频字幕，summary 必须由完整短句组成，每句话14到32个汉字；禁止把“开场手感”“连续三次进攻得分”等固定短语拆成两句。\n"
                + "4. summary 只使用中文逗号和中文句号，时间必须写成“13点30分”这种格式，不要写 13:30、13.30 或 13。30；严禁分号、括号、斜杠、换行和项目符号。\n"
                + "5. dataTabPlayerStats 是客户端数据 tab 已经统计出的球员数据，必须优先参考它，再结合语音内容补充修正，不要忽略已有数据。\n"
                + "6. 不要输出比赛时间线；summary 应优先覆盖比赛项目、开赛时间、双方队伍、胜负、关键球员、关键数据和本场MVP；缺失的信息不要硬写。\n"
                + "7. 如果用户补充了赛事/球馆/双方/球员等赛事情报，请优先融合到summary；如果用户没有补充，请基于 matchInfo 中的视频创建时间，用“北京时间4月26日10点05分”这种阿拉伯数字格式自然开场，严禁写成“四月二十六日十时五分”，再结合语音事件写出有现场感、有节奏的赛后描述。\n"
                + "8. 信息不足时可以写“暂未识别到明确队名/胜负”，但不要编造不存在的比分、球员姓名、队伍或结果。\n"
                + "9. summary 总字数必须控制在260字以内。\n"
                + "10. 语音字幕需要逐句同步，不能把多个数据点塞进一个长句；投篮数据必须说成“3投1中”，不要写“三分之一”或“1/3”；非篮球项目不要编造篮球字段，playerStats 可返回空数组；球员统计只能使用参赛名单中的标准姓名。\n"
                + "11. extraInsights.speechFunStats 来自客户端对语音转写的机械统计；如果 topCalledPlayerCount 或关键词 count 大于0，可以自然写入一两句，例如“本场被喊最多的是张三”“现场喊出5次好球和2次牛逼”，但不要写没有出现的数据。\n"
                + "12. extraInsights.scoreTrend 来自语音中明确识别到的比分；如果 summary 存在，要用于描述谁率先得分、最多落后多少分后反超、一路领先或双方交替领先；如果不存在，不要硬写比分走势。只输出严格 JSON。";
        // The user prompt repeats the output schema, requires an empty timeline, gives a sample of
        // the desired style and ends with the packed data.
        String userPrompt = "请基于下面的数据输出 JSON：{\"summary\":\"完整全场总结，包含项目/开赛时间/队伍/胜负/核心数据/各项王者/MVP\",\"timeline\":[],"
                + "\"playerStats\":[{\"playerName\":\"标准球员名\",\"score\":0,\"shotMade\":0,\"shotAttempts\":0,\"rebounds\":0,"
                + "\"assists\":0,\"steals\":0,\"blocks\":0,\"dribbles\":0,\"pt2Made\":0,\"pt2Attempts\":0,\"pt3Made\":0,"
                + "\"pt3Attempts\":0,\"pt1Made\":0,\"turnovers\":0,\"fouls\":0}]}。timeline 必须返回空数组，核心内容全部写入 summary。优先使用 dataTabPlayerStats 中的球员数据生成核心数据和各项王者。如果 extraInsights 有有效数据，要加入现场趣味整理和比分走势，但不能喧宾夺主。summary 示例风格：北京时间4月26日10点05分，好球剪辑篮球局开打。红队一上来就把节奏拉满。张三连续冲击篮下得手。现场喊出多次好球。最后两分钟双方还在互相回应。张三拿到本场得分王。每句都要是完整短句，便于语音和字幕同步。数据如下：\n" + body.toString();
        return callChatApi(client, configStore, systemPrompt, userPrompt);
    }

    public final @NonNull DeepSeekResponse parseChatCompletion(@NonNull String responseText) throws IOException {
        try {
            JSONObject root = new JSONObject(responseText);
            // A reply without choices is not an error; it yields an empty response, which the
            // caller treats as no summary.
            JSONArray choices = root.optJSONArray("choices");
            if (choices == null || choices.length() == 0) {
                return new DeepSeekResponse("", new ArrayList<BattleReportItem>(), new ArrayList<BasketballPlayerStats>());
            }
            // Only the first choice is read; a non-object first choice fails here and ends up as
            // IOException through the catch below.
            JSONObject message = choices.optJSONObject(0).optJSONObject("message");
            String content = message == null ? "" : message.optString("content");
            // Models may wrap JSON in prose or code fences, so the outermost braces are cut out
            // first.
            String payload = extractJsonObject(content);
            return parseResponseContent(payload);
        } catch (Exception e) {
            throw new IOException("parse deepseek response failed", e);
        }
    }

    public final @NonNull DeepSeekResponse parseResponseContent(@NonNull String content) {
        // Declared before the try so a failure partway through still returns the summary and
        // timeline parsed so far.
        String summary = "";
        List<BattleReportItem> timeline = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(content);
            // The summary is reshaped immediately, so every caller sees the cleaned form.
            summary = cleanSummary(root.optString("summary"));
            JSONArray timelineArray = root.optJSONArray("timeline");
            if (timelineArray != null) {
                for (int i = 0; i < timelineArray.length(); i++) {
                    JSONObject item = timelineArray.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    String time = item.optString("time");
                    String eventText = item.optString("event");
                    // Timeline items are kept only when their event text passes
                    // BasketballReportRules.isEventText, and are stored in formatted form with
                    // their time converted to milliseconds.
                    if (!TextUtils.isEmpty(eventText) && BasketballReportRules.isEventText(eventText)) {
                        timeline.add(new BattleReportItem(
                                time,
                                BasketballReportRules.formatReport(eventText),
                                "",
                                parseTimeToMillis(time)
                        ));
                    }
                }
            }
            List<BasketballPlayerStats> playerStats = parsePlayerStats(root.optJSONArray("playerStats"));
            return new DeepSeekResponse(summary, timeline, playerStats);
        } catch (Exception ignored) {
            return new DeepSeekResponse(summary, timeline, new ArrayList<BasketballPlayerStats>());
        }
    }

    public final @NonNull String normalizeText(@NonNull String text) {
        // Delegates to AiReportTextNormalizer.normalizeTimes.
        return AiReportTextNormalizer.normalizeTimes(text);
    }

    public final @NonNull String cleanSummary(@NonNull String summary) {
        // normalizeText runs before the colon replacement, so anything it rewrites still sees its
        // colons. Newlines and semicolons become full stops, colons become commas, and slashes and
        // brackets are removed. Each doubled mark collapses once, so three full stops become two;
        // the splitting below drops the resulting empty pieces.
        String normalized = normalizeText(summary)
                .replace("\r", "")
                .replace("\n", "。")
                .replace("；", "。")
                .replace("：", "，")
                .replace(":", "，")
                .replace("/", "")
                .replace("（", "")
                .replace("）", "")
                .replace("(", "")
                .replace(")", "")
                .replace("！！", "！")
                .replace("。。", "。")
                .replace("，，", "，")
                .trim();
        List<String> sentences = new ArrayList<>();
        // Full stops, exclamation marks and question marks all end a sentence, so "红队领先！张三得分？"
        // comes out as "红队领先。张三得分。".
        String[] parts = normalized.replace("。", "。\n").replace("！", "。\n").replace("？", "。\n").split("\\n");
        for (String part : parts) {
            String sentence = part.trim();
            if (TextUtils.isEmpty(sentence)) {
                continue;
            }
            // Trailing marks are stripped repeatedly because a piece can end with several, such as
            // a comma before the full stop.
            while (endsWithPunctuation(sentence)) {
                sentence = sentence.substring(0, sentence.length() - 1).trim();
            }
            if (TextUtils.isEmpty(sentence)) {
                continue;
            }
            // Sentences longer than 30 characters are cut further by splitIntoSentences.
            splitIntoSentences(sentences, sentence);
        }
        StringBuilder result = new StringBuilder();
        for (String sentence : sentences) {
            if (TextUtils.isEmpty(sentence)) {
                continue;
            }
            // Each kept sentence ends with exactly one full stop, so the result uses no other
            // sentence-ending mark.
            result.append(sentence).append("。");
        }
        return result.toString();
    }

    public final void splitIntoSentences(@NonNull List<String> sentences, @NonNull String text) {
        // Cuts text into pieces of at most 30 characters, breaking after a comma or space where
        // one exists. Example: 40 characters with a comma at index 20 give the window 0 to 30, a
        // break at 21, a first piece of 20 characters once the comma is dropped, and a second
        // piece of 19 characters.
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + 30);
            if (end < text.length()) {
                // Only a piece that is not the last one looks for a softer break; the tail is
                // taken whole.
                end = findBreakIndex(text, start, end);
            }
            String sentence = text.substring(start, end).trim();
            while (endsWithPunctuation(sentence)) {
                sentence = sentence.substring(0, sentence.length() - 1).trim();
            }
            if (!TextUtils.isEmpty(sentence)) {
                sentences.add(sentence);
            }
            // Progress is guaranteed because findBreakIndex returns at least start + 7.
            start = end;
        }
    }

    public final int findBreakIndex(@NonNull String text, int start, int maxEnd) {
        // Scans backwards from the window end for the last full-width comma, enumeration comma or
        // space, and returns the position just after it.
        int safeEnd = Math.min(text.length(), maxEnd);
        // The bound index > start + 5 stops pieces from being shorter than seven characters; with
        // no delimiter in range the hard cut at maxEnd is used.
        for (int index = safeEnd - 1; index > start + 5; index--) {
            switch (text.charAt(index)) {
                case '，':
                case '、':
                case ' ':
                    return index + 1;
                default:
                    break;
            }
        }
        return safeEnd;
    }

    public final boolean endsWithPunctuation(@NonNull String text) {
        // Empty text returns false, which lets the stripping loops stop once a string has been
        // emptied.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        char value = text.charAt(text.length() - 1);
        // Covers both full-width and ASCII marks, since model output can mix them.
        return value == '，'
                || value == '。'
                || value == '！'
                || value == '？'
                || value == '；'
                || value == '、'
                || value == ','
                || value == '.'
                || value == '!'
                || value == '?'
                || value == ';';
    }

    public final @NonNull String extractJsonObject(@NonNull String content) {
        // Takes everything from the first '{' to the last '}', so "```json {...} ```" becomes
        // "{...}". Without a usable pair the content is returned unchanged, and
        // parseResponseContent then falls back to an empty response.
        int start = content.indexOf('{');
        int end = content.lastIndexOf('}');
        if (start >= 0 && end > start) {
            return content.substring(start, end + 1);
        }
        return content;
    }

    // Keeps only items whose title (or, failing that, description) is a recognised event, and reformats it.
    public final @NonNull List<BattleReportItem> filterReportItems(@NonNull List<BattleReportItem> items) {
        // Items are changed in place: each kept item gets its title replaced by the formatted
        // text, and the same instances are returned.
        ArrayList<BattleReportItem> result = new ArrayList<>();
        for (BattleReportItem item : items) {
            if (item == null) {
                continue;
            }
            String text = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : item.getContent();
            if (!TextUtils.isEmpty(text) && BasketballReportRules.isEventText(text)) {
                item.setTitle(BasketballReportRules.formatReport(text));
                result.add(item);
            }
        }
        return result;
    }

    public final long parseTimeToMillis(String value) {
        // Long.MAX_VALUE marks a missing or unparseable time, which places such items after every
        // real time under an ascending sort.
        if (TextUtils.isEmpty(value)) {
            return Long.MAX_VALUE;
        }
        // Accepts "HH:mm:ss" or "mm:ss". Example: "01:02:03" gives 3,600,000 + 120,000 + 3,000 =
        // 3,723,000 ms, and "02:03" gives 123,000 ms.
        String[] parts = value.split(":");
        if (parts.length < 2) {
            return Long.MAX_VALUE;
        }
        try {
            int hour = parts.length > 2 ? Integer.parseInt(parts[0]) : 0;
            int minute = Integer.parseInt(parts[parts.length - 2]);
            int second = Integer.parseInt(parts[parts.length - 1]);
            // The long multipliers keep the arithmetic in long, so large hour values do not
            // overflow int.
            return hour * 3600000L + minute * 60000L + second * 1000L;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    public final void mergePlayerStats(@NonNull List<BasketballPlayerStats> target, @NonNull List<BasketballPlayerStats> source) {
        // Stats are matched by exact player name; a nameless or null entry is skipped. Duplicates
        // within source are summed as well.
        for (BasketballPlayerStats item : source) {
            if (item == null || TextUtils.isEmpty(item.playerName)) {
                continue;
            }
            BasketballPlayerStats matched = null;
            for (BasketballPlayerStats existing : target) {
                if (existing != null && item.playerName.equals(existing.playerName)) {
                    matched = existing;
                    break;
                }
            }
            if (matched == null) {
                // The first entry for a name is copied so that later summing never changes the
                // caller's objects.
                target.add(copyStats(item));
                continue;
            }
            // Every counter is added, so two chunks that each report 6 points for one player give
            // 12.
            matched.score += item.score;
            matched.shotMade += item.shotMade;
            matched.shotAttempts += item.shotAttempts;
            matched.rebounds += item.rebounds;
            matched.assists += item.assists;
            matched.steals += item.steals;
            matched.blocks += item.blocks;
            matched.dribbles += item.dribbles;
            matched.pt2Made += item.pt2Made;
            matched.pt2Attempts += item.pt2Attempts;
            matched.pt3Made += item.pt3Made;
            matched.pt3Attempts += item.pt3Attempts;
            matched.pt1Made += item.pt1Made;
            matched.turnovers += item.turnovers;
            matched.fouls += item.fouls;
        }
    }

    public final @NonNull BasketballPlayerStats copyStats(@NonNull BasketballPlayerStats source) {
        // Copies the name and all 15 counters; a counter added to BasketballPlayerStats but not
        // listed here would be lost when stats are merged.
        BasketballPlayerStats item = new BasketballPlayerStats(source.playerName);
        item.score = source.score;
        item.shotMade = source.shotMade;
        item.shotAttempts = source.shotAttempts;
        item.rebounds = source.rebounds;
        item.assists = source.assists;
        item.steals = source.steals;
        item.blocks = source.blocks;
        item.dribbles = source.dribbles;
        item.pt2Made = source.pt2Made;
        item.pt2Attempts = source.pt2Attempts;
        item.pt3Made = source.pt3Made;
        item.pt3Attempts = source.pt3Attempts;
        item.pt1Made = source.pt1Made;
        item.turnovers = source.turnovers;
        item.fouls = source.fouls;
        return item;
    }

    public final @NonNull ArrayList<BasketballPlayerStats> parsePlayerStats(JSONArray array) {
        ArrayList<BasketballPlayerStats> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            // Non-object entries and entries without playerName are dropped.
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String name = item.optString("playerName");
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            BasketballPlayerStats stats = new BasketballPlayerStats(name);
            // optInt gives 0 for a missing or non-numeric field, so a partial object still
            // produces a full record.
            stats.score = item.optInt("score");
            stats.shotMade = item.optInt("shotMade");
            stats.shotAttempts = item.optInt("shotAttempts");
            stats.rebounds = item.optInt("rebounds");
            stats.assists = item.optInt("assists");
            stats.steals = item.optInt("steals");
            stats.blocks = item.optInt("blocks");
            stats.dribbles = item.optInt("dribbles");
            stats.pt2Made = item.optInt("pt2Made");
            stats.pt2Attempts = item.optInt("pt2Attempts");
            stats.pt3Made = item.optInt("pt3Made");
            stats.pt3Attempts = item.optInt("pt3Attempts");
            stats.pt1Made = item.optInt("pt1Made");
            stats.turnovers = item.optInt("turnovers");
            stats.fouls = item.optInt("fouls");
            result.add(stats);
        }
        return result;
    }

    public final @NonNull JSONArray buildRosterJson(@NonNull List<PlayerManager.Player> roster) {
        // Each roster entry is sent with its name, number and an alias list so the model can map
        // spoken references back to the standard name.
        JSONArray array = new JSONArray();
        for (PlayerManager.Player player : roster) {
            if (player == null || TextUtils.isEmpty(player.name)) {
                continue;
            }
            JSONObject item = new JSONObject();
            try {
                item.put("name", player.name);
                // A missing number is sent as an empty string rather than being omitted.
                item.put("number", TextUtils.isEmpty(player.number) ? "" : player.number);
                JSONArray aliases = new JSONArray();
                // The alias list holds the name itself, the number, the number with the "号"
                // suffix, and any non-empty custom aliases; for number 7 it gets "7" and "7号".
                aliases.put(player.name);
                if (!TextUtils.isEmpty(player.number)) {
                    aliases.put(player.number);
                    aliases.put(player.number + "号");
                }
                if (player.aliases != null) {
                    for (String alias : player.aliases) {
                        if (!TextUtils.isEmpty(alias)) {
                            aliases.put(alias);
                        }
                    }
                }
                item.put("aliases", aliases);
                array.put(item);
            } catch (Exception ignored) {
            }
        }
        return array;
    }

    public final @NonNull JSONArray buildStatsJson(@NonNull List<BasketballPlayerStats> playerStats) {
        // Key names here match those read by parsePlayerStats and the schema in the prompts;
        // renaming one side breaks the round trip.
        JSONArray array = new JSONArray();
        for (BasketballPlayerStats stats : playerStats) {
            if (stats == null || TextUtils.isEmpty(stats.playerName)) {
                continue;
            }
            JSONObject item = new JSONObject();
            try {
                item.put("playerName", stats.playerName);
                item.put("score", stats.score);
                item.put("shotMade", stats.shotMade);
                item.put("shotAttempts", stats.shotAttempts);
                item.put("rebounds", stats.rebounds);
                item.put("assists", stats.assists);
                item.put("steals", stats.steals);
                item.put("blocks", stats.blocks);
                item.put("dribbles", stats.dribbles);
                item.put("pt2Made", stats.pt2Made);
                item.put("pt2Attempts", stats.pt2Attempts);
                item.put("pt3Made", stats.pt3Made);
                item.put("pt3Attempts", stats.pt3Attempts);
                item.put("pt1Made", stats.pt1Made);
                item.put("turnovers", stats.turnovers);
                item.put("fouls", stats.fouls);
                array.put(item);
            } catch (Exception ignored) {
            }
        }
        return array;
    }

    public final @NonNull String buildStatsText(@NonNull List<BasketballPlayerStats> playerStats) {
        // Human-readable summary of the data-tab stats, players separated by a full-width
        // semicolon. Zero counters are omitted, and shots use the attempts-and-makes wording the
        // prompt asks for: score 12 with 5 of 8 shots and 3 rebounds reads "A 12分 8投5中 3篮板".
        // Turnovers, fouls, dribbles and the point-type counters are not included.
        StringBuilder builder = new StringBuilder();
        for (BasketballPlayerStats stats : playerStats) {
            if (stats == null || TextUtils.isEmpty(stats.playerName)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("；");
            }
            builder.append(stats.playerName);
            if (stats.score > 0) {
                builder.append(" ").append(stats.score).append("分");
            }
            if (stats.shotAttempts > 0) {
                builder.append(" ").append(stats.shotAttempts).append("投").append(stats.shotMade).append("中");
            }
            if (stats.rebounds > 0) {
                builder.append(" ").append(stats.rebounds).append("篮板");
            }
            if (stats.assists > 0) {
                builder.append(" ").append(stats.assists).append("助攻");
            }
            if (stats.steals > 0) {
                builder.append(" ").append(stats.steals).append("抢断");
            }
            if (stats.blocks > 0) {
                builder.append(" ").append(stats.blocks).append("盖帽");
            }
        }
        return builder.toString();
    }

    public @NonNull String condenseTranscript(@NonNull DeepSeekAiConfigStore configStore,
                                              @NonNull String transcript,
                                              int maxChars) throws IOException {
        // Empty input returns "" without a network call.
        if (TextUtils.isEmpty(transcript)) {
            return "";
        }
        // Separate client with a shorter 60 s read timeout, since only one short reply is
        // expected.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        String systemPrompt = "你是现场比赛语音转写整理助手。请只保留比赛核心事件、球员表现、比分趋势和关键回合，删除口水词、重复句和无关内容。只输出严格 JSON。";
        String userPrompt = "请把下面的语音转写压缩成 " + maxChars + " 字以内中文摘要，保留核心信息。"
                + "输出 JSON：{\"summary\":\"摘要\"}。\n转写内容：\n" + transcript;
        DeepSeekResponse response = callChatApi(client, configStore, systemPrompt, userPrompt);
        // The reply's summary has already gone through cleanSummary, so it arrives as short
        // sentences ending in full stops; truncate can still cut it mid-sentence at maxChars.
        return truncate(response.text, maxChars);
    }

    /**
     * Plain holder for one parsed reply. The fields cannot be reassigned but the lists stay
     * mutable, and the parse paths above always fill them with non-null values.
     */
    public static final class DeepSeekResponse {
        public final String text;
        public final List<BattleReportItem> timeline;
        public final List<BasketballPlayerStats> playerStats;

        public DeepSeekResponse(String text, List<BattleReportItem> timeline, List<BasketballPlayerStats> playerStats) {
            this.text = text;
            this.timeline = timeline;
            this.playerStats = playerStats;
        }
    }
}
