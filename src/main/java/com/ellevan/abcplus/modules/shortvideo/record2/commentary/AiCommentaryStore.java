/*
 * Persists commentary per video segment in a private SharedPreferences file, keyed by the segment
 * path, and keeps boilerplate score and rhythm remarks out of it. saveCommentary trims its input
 * and deletes the key rather than store empty or generic text. getCommentary deletes and hides
 * generic text found already stored, so neither path lets generic commentary reach callers. The
 * static checks work without an instance, and the instance methods delegate to them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;

/**
 * 片段解说的本地存储与「泛泛解说」校验。
 */
public final class AiCommentaryStore {

    public static final String PREFS_NAME = "ai_segment_commentary";

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * store to other threads.
     */
    public static volatile AiCommentaryStore instance;

    public final SharedPreferences preferences;

    /**
     * Preset lines that the generic checks match exactly after trimming.
     */
    public static final String PRESET_COMMENT_1 = "比分在这个回合发生变化，比赛节奏继续升温";

    public static final String PRESET_COMMENT_2 = "这个回合带来比分变化，场上节奏开始被拉起来";

    public static final String PRESET_COMMENT_3 = "比分又有更新，这一段正是比赛推进的关键节点";

    public static final String PRESET_COMMENT_4 = "从这个片段能看到双方分差继续变化，回合价值很高";

    public static final String PRESET_COMMENT_5 = "这一回合影响了比分走势，值得慢下来复盘一下";

    public static final String PRESET_COMMENT_6 = "这个片段节奏变化很明显，适合回看细节";

    public static final String PRESET_COMMENT_7 = "这一段是比赛推进中的关键回合";

    public static final String PRESET_COMMENT_8 = "这个回合信息比较完整，值得单独复盘";

    public static final String PRESET_COMMENT_9 = "这一段攻防节奏清楚，适合慢下来复盘";

    public AiCommentaryStore() {
        preferences = AppApplication.getAppInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AiCommentaryStore getInstance() {
        if (instance == null) {
            synchronized (AiCommentaryStore.class) {
                if (instance == null) {
                    instance = new AiCommentaryStore();
                }
            }
        }
        return instance;
    }

    /**
     * Matches the first preset exactly, or any text containing all three of its key phrases, so
     * reworded variants also count. Null or empty text returns false.
     */
    public static boolean matchesScoreChange(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String value = text.trim();
        return PRESET_COMMENT_1.equals(value)
                || (value.contains("比分") && value.contains("发生变化")
                && value.contains("比赛节奏继续升温"));
    }

    /**
     * After the score-change check, tests exact matches against presets 2 to 9, then three keyword
     * patterns: "节奏", "适合" and "回看" together; "值得" with "复盘"; or a "现场提到" prefix with "值得单独回看".
     * Any text containing both "值得" and "复盘" is treated as generic, however specific the rest of
     * it is.
     */
    public static boolean isGenericCommentary(@Nullable String text) {
        if (matchesScoreChange(text)) {
            return true;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String value = text.trim();
        return PRESET_COMMENT_2.equals(value)
                || PRESET_COMMENT_3.equals(value)
                || PRESET_COMMENT_4.equals(value)
                || PRESET_COMMENT_5.equals(value)
                || PRESET_COMMENT_6.equals(value)
                || PRESET_COMMENT_7.equals(value)
                || PRESET_COMMENT_8.equals(value)
                || PRESET_COMMENT_9.equals(value)
                || (value.contains("节奏") && value.contains("适合") && value.contains("回看"))
                || (value.contains("值得") && value.contains("复盘"))
                || (value.startsWith("现场提到") && value.contains("值得单独回看"));
    }

    @NonNull
    public String getCommentary(@Nullable String segmentPath) {
        if (TextUtils.isEmpty(segmentPath)) {
            return "";
        }
        String saved = preferences.getString(segmentPath, "");
        // Generic text saved earlier is removed on read, so stale entries are cleaned up lazily
        // and the caller gets an empty string.
        if (isGenericCommentary(saved)) {
            preferences.edit().remove(segmentPath).apply();
            return "";
        }
        return saved != null ? saved : "";
    }

    public boolean isScoreChange(@Nullable String text) {
        return matchesScoreChange(text);
    }

    public boolean isGeneric(@Nullable String text) {
        return isGenericCommentary(text);
    }

    public void saveCommentary(@Nullable String segmentPath, @Nullable String commentary) {
        if (TextUtils.isEmpty(segmentPath)) {
            return;
        }
        String value = commentary == null ? "" : commentary.trim();
        if (TextUtils.isEmpty(value) || isGenericCommentary(value)) {
            preferences.edit().remove(segmentPath).apply();
            return;
        }
        preferences.edit().putString(segmentPath, value).apply();
    }
}
