/*
 * Turns a user's raw text into segment commentary without any remote call. sanitize normalises
 * punctuation, stripFillers removes spoken fillers and repeated words, isMeaningful rejects
 * results that are too short or contain only fillers, and trimToLength caps the length.
 * buildCommentary chains these steps on the context's sourceText and maxChars and returns an empty
 * string when nothing usable remains. generateCommentary and createCommentary delegate to it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 清洗用户文案，生成本地片段解说。
 */
public class AiSegmentCommentaryService {


    @NonNull
    public static String sanitize(@NonNull String text) {
        return text.replace("\r", "")
                .replace("\n", " ")
                .replace("：", "，")
                .replace(":", "，")
                .replace("；", "，")
                .replace("（", "")
                .replace("）", "")
                .replace("(", "")
                .replace(")", "")
                .replace("\"", "")
                .trim();
    }

    /**
     * Requires at least four characters both after trimming and after punctuation and whitespace
     * are removed. It also requires at least one Chinese character, letter or digit, and rejects
     * strings made only of the listed interjections. For example, "好好好好" has four characters but
     * is rejected.
     */
    public static boolean isMeaningful(@NonNull String text) {
        String value = text.trim();
        if (value.length() < 4) {
            return false;
        }
        if (!value.matches(".*[\\u4e00-\\u9fa5A-Za-z0-9].*")) {
            return false;
        }
        String stripped = value.replaceAll("[，。,.!！?？\\s]", "");
        if (stripped.length() < 4) {
            return false;
        }
        return !stripped.matches("(好|是|对|行|可以|漂亮|牛|进了|没有|不是|来了|走了)+");
    }

    @NonNull
    public static String trimToLength(@NonNull String text, int maxChars) {
        String value = sanitize(text);
        // The limit never drops below 8, so a context whose maxChars was left at zero still keeps
        // 8 characters. Longer text is cut at the limit whatever the word boundaries.
        int limit = Math.max(8, maxChars);
        if (value.length() <= limit) {
            return value;
        }
        return value.substring(0, limit);
    }

    @NonNull
    public static String stripFillers(@NonNull String text) {
        String value = sanitize(text);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        value = value.replaceAll("[嗯啊呃额]+[，。,.\\s]*", "");
        value = value.replaceAll("(那个|然后|就是|这个|你知道吧|对吧|是不是|然后呢|怎么说|怎么讲|我觉得|感觉|的话)[，。,.\\s]*", "");
        value = value.replaceAll("[，。,.\\s]+", "，");
        value = value.replaceAll("^，+|，+$", "");

        // 去重叠词（如 第二圈第二圈）
        while (true) {
            // Repeats until the string stops changing; each pass that changes it makes it shorter,
            // so the loop ends.
            String next = value.replaceAll("([\\u4e00-\\u9fa5]{1,4})\\1", "$1");
            if (value.equals(next)) {
                break;
            }
            value = next;
        }

        value = value.replaceAll("^[，。,.\\s]+|[，。,.\\s]+$", "").trim();
        if (value.endsWith("，")) {
            value = value.substring(0, value.length() - 1).trim();
        }
        return value;
    }

    @NonNull
    public static String getUsableCommentary(@NonNull String rawText) {
        String cleaned = stripFillers(rawText);
        if (!isMeaningful(cleaned)) {
            return "";
        }
        return cleaned;
    }

    @NonNull
    public final String buildCommentary(@NonNull AiCommentaryContext pack) {
        String base = stripFillers(pack.sourceText);
        if (!TextUtils.isEmpty(base) && isMeaningful(base)) {
            return trimToLength(base, pack.maxChars);
        }
        return "";
    }

    @NonNull
    public String generateCommentary(@NonNull AiCommentaryContext pack) {
        return buildCommentary(pack);
    }

    @NonNull
    public String createCommentary(@NonNull AiCommentaryContext pack) {
        return buildCommentary(pack);
    }
}
