/*
 * Estimates how many characters of narration fit a segment at 4.5 characters per second and
 * formats a pacing hint for the user. The other methods derive their results from durationSeconds
 * and charBudget.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import androidx.annotation.NonNull;

public final class NarrationBudget {
    /** 每秒约朗读的字数 */
    public static final float CHARS_PER_SECOND = 4.5f;
    public static final int MIN_CHARS = 6;
    /** 在理论上限上额外允许的缓冲字数 */
    public static final int EXTRA_CHARS = 30;

    /** 按片段时长估算可朗读的字数 */
    public static int charBudget(long durationMs) {
        int durationSec = durationSeconds(durationMs);
        // For example, 2400 ms rounds to 2 s and gives 9 characters, while 1000 ms gives 4.5,
        // which rounds to 5 and is then raised to the minimum of 6.
        return Math.max(MIN_CHARS, Math.round(durationSec * CHARS_PER_SECOND));
    }

    /** 允许的最大字数（含缓冲） */
    public static int maxAllowedChars(long durationMs) {
        return Math.max(20, charBudget(durationMs) + EXTRA_CHARS);
    }

    /** 用字数估算朗读大致秒数 */
    public static int secondsForChars(int chars) {
        if (chars <= 0) {
            return 0;
        }
        return Math.max(1, Math.round(chars / CHARS_PER_SECOND));
    }

    /**
     * 面向用户显示的节奏提示。
     */
    @NonNull
    public static String describeBudget(long durationMs, int usedChars) {
        int durationSec = durationSeconds(durationMs);
        int budget = charBudget(durationMs);
        int used = Math.max(0, usedChars);
        int remain = budget - used;

        // With no characters used, shows the total budget. Otherwise shows the remaining
        // characters with the estimated speaking time, or the overflow once over budget.
        if (used <= 0) {
            return "片段 " + durationSec + " 秒 · 最多约 " + budget + " 字";
        }
        if (remain >= 0) {
            return "还能写 " + remain + " 字 · 约 " + secondsForChars(used) + " 秒";
        }
        return "超出 " + (-remain) + " 字，可能念不完（片段 " + durationSec + " 秒）";
    }

    public static boolean isOverBudget(long durationMs, int usedChars) {
        return remainingChars(durationMs, usedChars) < 0;
    }

    public static int remainingChars(long durationMs, int usedChars) {
        return charBudget(durationMs) - Math.max(0, usedChars);
    }

    public static int durationSeconds(long durationMs) {
        // Rounds to the nearest second and never returns less than 1, even for zero or negative
        // durations.
        return (int) Math.max(1L, Math.round(durationMs / 1000f));
    }
}
