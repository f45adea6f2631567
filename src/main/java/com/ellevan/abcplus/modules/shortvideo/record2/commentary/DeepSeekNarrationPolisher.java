/*
 * Asks the DeepSeek chat API for short Chinese basketball narration lines and returns at most
 * three of them. fetchCandidates builds a user message from the raw line, a character limit and
 * optional segment context, adding topic material from NarrationTopic when it has any. It posts
 * that message with SYSTEM_PROMPT through a blocking OkHttp call and passes the reply text to
 * parseCandidates. parseCandidates cleans each returned line, drops duplicates and picks up to
 * three: first the three fixed-style slots starting at "best", then other lines that fit, then
 * over-long lines shortened by truncateAtPunctuation. The key, model and base URL are read from
 * the DeepSeekAiConfigStore singleton on every call.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.report.DeepSeekAiConfigStore;

import java.io.IOException;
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
 * 根据片段上下文用 DeepSeek 生成篮球解说候选词（最多返回 3 条）。
 */
public final class DeepSeekNarrationPolisher {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Written into the user message, but SYSTEM_PROMPT spells out "8" itself, so changing this
     * value alone makes the two instructions disagree.
     */
    public static final int candidateCount = 8;

    public static final String BANNED_PHRASES =
        "精彩、太搞笑、青春、热爱、这就是篮球的魅力、兄弟们、燃、泪目、respect、可惜、遗憾、完美、震撼";

    public static final String BANNED_MEMES =
        "我奶奶都能进、篮筐都替他尴尬、CPU烧了、笑死、绷不住、绝了、yyds、这波啊、抽象、破防、显眼包、社死";

    /**
     * parseCandidates depends on the output contract here: a JSON object whose "candidates" list
     * starts with three fixed styles, and a "best" index limited to 0–2.
     */
    public static final String SYSTEM_PROMPT =
        "你是中文短视频里写篮球搞笑解说的顶流写手，专门给真实球场翻车片段配口播文案。\n"
            + "用户会给你：一句原始旁白、片段时长、字数上限、片段信息。\n"
            + "\n"
            + "【硬规则】\n"
            + "1. 只改表达，不改事实：人物、动作、结果、比分、数字一律不能改，也不能编造用户没提到的事实。\n"
            + "2. 每条不超过字数上限，必须是能直接念出来的口语短句。\n"
            + "3. 每条至少有一个“具体抓手”：具体数字、某个人的原话、之前发生过的事、或一个动作细节。\n"
            + "4. 每条必须有一次“预期违背”：结果反转、身份反转、时间错位、因果错位，四选一。\n"
            + "5. 禁止书面词和空泛形容：精彩、太搞笑、青春、热爱、这就是篮球的魅力、兄弟们、燃、泪目、respect、可惜、遗憾、完美、震撼。\n"
            + "6. 禁止用滥的梗：我奶奶都能进、篮筐都替他尴尬、CPU烧了、笑死、绷不住、绝了、yyds、这波啊、抽象、破防、显眼包、社死。\n"
            + "7. 不排比、不用“而这一切”、不写景、不喊口号。\n"
            + "8. 如果给了“可借用素材”，只能一句话类比或概括那个场面，绝对不能逐字复述原解说词。\n"
            + "9. 禁止出现任何时间点或时间范围：不要写“09:20”“09分20秒”“从09分20秒到09分30秒”这类内容，除了“5秒”这种片段时长可以自然使用。\n"
            + "9.1 语气可以自由组合：纯赞美、纯嘲讽、先夸后损、中性吐槽都行；嘲讽只针对技术动作和结果，不碰外貌、家人、伤病、地域。\n"
            + "10. 提到真实球员时只能做类比，不能编造他真说过的话，也不能拿他的伤病开玩笑。\n"
            + "11. 8 条必须彼此不同：\n"
            + "    - 前 3 条固定三种风格：第 1 条纯赞美、第 2 条纯嘲讽、第 3 条不提任何球员、只写具体细节；\n"
            + "    - 后 5 条自由发挥，但同一句式最多 2 条，开头不要重复，不要每条都以“这球……”开头；\n"
            + "    - 提到真实球员的最多 3 条。\n"
            + "\n"
            + "【梗结构，每条选一种，八条不要重复】\n"
            + "- 数字暴击：用次数、秒数、比分制造荒谬感。\n"
            + "- 原话打脸：引用他之前说过的话，再摆结果。\n"
            + "- 内心戏：他脑子里想的 vs 身体实际做的。\n"
            + "- 身份错位：把他当教练、解说、裁判、对手来写。\n"
            + "- 时间错位：把这球放进“三秒前”或“下一回合”的语境。\n"
            + "- 因果错位：用一个荒谬但自洽的原因解释结果。\n"
            + "- 降维吐槽：拿完全不相关的领域作比。\n"
            + "- 回扣：如果给了上一段文案，就接上一段的话头。\n"
            + "\n"
            + "【示例：平庸 vs 好】\n"
            + "原句：他上空篮没进。\n"
            + "平庸：太可惜了，这球没进。\n"
            + "好：赛前他在群里说要拿20分，现在第一节还剩4分钟，他0分，这是他第3次上空篮。\n"
            + "好：他脑子里庆祝动作已经想好了，身体还在找球。\n"
            + "原句：他被晃倒了。\n"
            + "好：这个假动作他练了一夏天，今天终于用出来了，被晃倒的是他队友。\n"
            + "原句：他投了个三不沾。\n"
            + "好：球出手那一下他就转身庆祝了，转身回来看见球还在他脚边。\n"
            + "\n"
            + "【输出】严格 JSON：{\"candidates\":[\"8条各不相同\"],\"best\":0}\n"
            + "candidates 正好 8 条；best 只能取 0、1、2 之一（从前面三种风格里挑最好笑的）。";

    public final OkHttpClient httpClient;

    public DeepSeekNarrationPolisher() {
        // One client per instance. A call can wait up to 45 seconds for the reply before the read
        // times out.
        this.httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();
    }

    /**
     * Checks only that a key exists. fetchCandidates throws IOException when this would return
     * false.
     */
    public boolean isConfigured() {
        return DeepSeekAiConfigStore.getInstance().hasApiKey();
    }

    /**
     * Blocks the calling thread until the response arrives. A blank line returns an empty list
     * without any network call. A missing key, a request-build error, a null body or a non-2xx
     * status throws IOException.
     */
    @NonNull
    public List<String> fetchCandidates(@NonNull String baseNarrationRaw,
        int maxChars,
        @Nullable String segmentContext) throws IOException {
        // Guards against null despite the annotation. The trimmed text is used for both the prompt
        // and topic classification.
        String baseRaw = baseNarrationRaw == null ? "" : baseNarrationRaw.trim();
        if (TextUtils.isEmpty(baseRaw)) {
            return new ArrayList<>();
        }
        DeepSeekAiConfigStore configStore = DeepSeekAiConfigStore.getInstance();
        if (!configStore.hasApiKey()) {
            throw new IOException("no deepseek api key");
        }

        // The limit shown to the model is at least 6, but parseCandidates filters with the raw
        // maxChars. With maxChars 4 the model is told 6, so a 5-character line counts as over-long
        // and gets truncated.
        StringBuilder userContent = new StringBuilder()
            .append("片段信息：")
            .append(TextUtils.isEmpty(segmentContext) ? "无" : segmentContext)
            .append('\n')
            .append("字数上限：")
            .append(Math.max(6, maxChars))
            .append(" 字\n")
            .append("原句：")
            .append(baseRaw)
            .append('\n');
        // The angle block is added only when its list is non-empty, and so is the star block
        // below. A topic with neither gets just the base facts and the final instruction.
        NarrationTopic.Kind topicKind = NarrationTopic.classify(baseRaw);
        List<String> angles = NarrationTopic.getCommentaryAngles(topicKind);
        userContent.append("本片段类型：").append(topicKind.label).append('\n');
        if (!angles.isEmpty()) {
            userContent.append("可借用素材（只可类比或概括，不可逐字引用原解说词）：\n");
            for (String angle : angles) {
                userContent.append("- ").append(angle).append('\n');
            }
            userContent.append("要求：").append(candidateCount)
                .append(" 条里至少 2 条用上面的素材（一条名场面类比、一条解说腔），其余用你自己的角度；不要全都写成类比。\n");
        }
        List<String> stars = NarrationTopic.getStarReferences(topicKind);
        if (!stars.isEmpty()) {
            userContent.append("可类比的球员（只做类比，贴合本动作，不编造他真说过的话）：\n");
            for (String star : stars) {
                userContent.append("- ").append(star).append('\n');
            }
            userContent.append("可选句式（自由选用，不必每种都用，也不要每条都用）：\n")
                .append("- 类比式：这个{动作}让我想起了{时期}的{球员}\n")
                .append("- 夸张建议式：建议明年参加选秀／建议直接签个双向合同\n")
                .append("- 限制条件式：限制他进NBA的原因，是他的左腿和右腿\n")
                .append("- 降维对比式：{顶级球员}来了也就这样了吧\n")
                .append("- 赞美转嘲讽：先夸到顶，再补一句让他落地的实话\n")
                .append("- 反问式：用问句把槽点抛出来，像“这球是不是走步了，是跟某某学的脚步吗”这种\n");
        }
        userContent.append("请写 ").append(candidateCount).append(" 条，自己排序后输出 JSON。");

        JSONObject body = new JSONObject();
        try {
            JSONArray messages = new JSONArray();
            messages.put(new JSONObject()
                .put("role", "system")
                .put("content", SYSTEM_PROMPT));
            messages.put(new JSONObject()
                .put("role", "user")
                .put("content", userContent.toString()));
            // stream is false, so the whole completion arrives as one JSON body, which is what
            // parseCandidates reads.
            body.put("model", configStore.getModel());
            body.put("stream", false);
            body.put("temperature", 0.9);
            body.put("messages", messages);
        } catch (Exception error) {
            throw new IOException("build request failed", error);
        }

        // The endpoint is the configured base URL with "/chat/completions" appended, and the key
        // is sent as a Bearer token.
        Request request = new Request.Builder()
            .url(configStore.getBaseUrl() + "/chat/completions")
            .addHeader("Authorization", "Bearer " + configStore.getApiKey())
            .addHeader("Content-Type", "application/json")
            .post(RequestBody.create(JSON_MEDIA_TYPE, body.toString()))
            .build();
        // try-with-resources closes the response. The body is read before the status check, and a
        // failure reports only the status code.
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.body() == null) {
                throw new IOException("empty deepseek response");
            }
            String bodyText = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("deepseek failed: " + response.code());
            }
            return parseCandidates(bodyText, maxChars);
        }
    }

    /**
     * A malformed envelope, or a first choice that is not an object, throws IOException. Any
     * failure inside the candidate payload instead returns whatever was collected up to that
     * point.
     */
    @NonNull
    public final List<String> parseCandidates(@NonNull String bodyText, int maxChars) throws IOException {
        String content;
        try {
            JSONObject root = new JSONObject(bodyText);
            JSONArray choices = root.optJSONArray("choices");
            if (choices == null || choices.length() == 0) {
                return new ArrayList<>();
            }
            JSONObject message = choices.optJSONObject(0).optJSONObject("message");
            content = message == null ? "" : message.optString("content");
        } catch (Exception error) {
            throw new IOException("parse deepseek response failed", error);
        }
        // Any text around the JSON object, such as a code fence or prose, is cut away before
        // parsing.
        String jsonText = extractJsonObject(content);
        List<String> candidates = new ArrayList<>();
        if (TextUtils.isEmpty(jsonText)) {
            return candidates;
        }
        try {
            JSONObject payload = new JSONObject(jsonText);
            JSONArray arr = payload.optJSONArray("candidates");
            if (arr == null) {
                return candidates;
            }
            List<String> parsed = new ArrayList<>();
            for (int index = 0; index < arr.length(); index += 1) {
                // Duplicates and empties are judged after quote stripping and timestamp removal,
                // so two lines differing only in a timestamp collapse into one.
                String candidate = normalizeLine(arr.optString(index));
                candidate = removeTimestamps(candidate);
                if (!TextUtils.isEmpty(candidate) && !parsed.contains(candidate)) {
                    parsed.add(candidate);
                }
            }
            List<String> withinMax = new ArrayList<>();
            List<String> overMax = new ArrayList<>();
            for (String candidate : parsed) {
                if (candidate.length() <= maxChars) {
                    withinMax.add(candidate);
                } else {
                    overMax.add(candidate);
                }
            }
            // 先按 best 起始轮转取前三种固定风格
            int bestIndex = Math.max(0, Math.min(2, payload.optInt("best", 0)));
            // With best = 1, indices 1, 2, 0 are tried in that order, and each is kept only if it
            // fits maxChars. Indices count positions in the deduplicated list, so one dropped line
            // shifts which style each slot holds.
            for (int offset = 0; offset < 3; offset += 1) {
                int index = (bestIndex + offset) % 3;
                if (index < parsed.size()) {
                    String candidate = parsed.get(index);
                    if (candidate.length() <= maxChars && !candidates.contains(candidate)) {
                        candidates.add(candidate);
                    }
                }
            }
            // The remaining slots are filled with fitting lines in model order, skipping any
            // already chosen.
            for (String candidate : withinMax) {
                if (candidates.size() >= 3) {
                    break;
                }
                if (!candidates.contains(candidate)) {
                    candidates.add(candidate);
                }
            }
            // Over-long lines come last. A shortened line can match one already chosen, and then
            // it is skipped.
            for (String candidate : overMax) {
                if (candidates.size() >= 3) {
                    break;
                }
                String truncated = truncateAtPunctuation(candidate, maxChars);
                if (!TextUtils.isEmpty(truncated) && !candidates.contains(truncated)) {
                    candidates.add(truncated);
                }
            }
        } catch (Exception ignore) {
            return candidates;
        }
        return candidates;
    }

    @NonNull
    public final String extractJsonObject(@Nullable String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String text = content.trim();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end <= start) {
            return "";
        }
        return text.substring(start, end + 1);
    }

    @NonNull
    public final String normalizeLine(@Nullable String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\r", "")
            .replace("\n", " ")
            .replaceAll("^[\"'“”]+|[\"'“”]+$", "")
            .trim();
    }

    @NonNull
    public final String removeTimestamps(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String cleaned = value
            .replaceAll("\\d{1,2}\\s*[:：]\\s*\\d{2}\\s*[-~—－到至]\\s*\\d{1,2}\\s*[:：]\\s*\\d{2}", "")
            .replaceAll("(从|第)?\\s*\\d{1,2}\\s*分\\s*\\d{1,2}\\s*秒\\s*[-~—－到至]\\s*(第)?\\s*\\d{1,2}\\s*分\\s*\\d{1,2}\\s*秒", "")
            .replaceAll("(从|在)?\\s*\\d{1,2}\\s*[:：]\\s*\\d{2}\\s*(开始|的时候)?", "");
        return cleaned
            .replaceAll("^[，。、；：\\s]+", "")
            .replaceAll("[，。、；：\\s]+$", "")
            .replaceAll("([，。])\\1+", "$1")
            .replaceAll("[，。]、+", "，")
            .trim();
    }

    @NonNull
    public final String truncateAtPunctuation(@NonNull String text, int maxChars) {
        if (text.length() <= maxChars) {
            return text;
        }
        String head = text.substring(0, Math.max(1, maxChars));
        int cut = Math.max(head.lastIndexOf('，'),
            Math.max(head.lastIndexOf('。'),
                Math.max(head.lastIndexOf('、'), head.lastIndexOf('；'))));
        if (cut >= Math.max(4, maxChars / 2)) {
            return head.substring(0, cut);
        }
        return head;
    }
}
