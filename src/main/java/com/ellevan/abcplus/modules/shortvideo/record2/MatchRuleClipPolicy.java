/*
 * Reads the stored match rule type from preferences and reports whether it is 1 or 2, the two
 * types MatchRoundPolicy can finish.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;

public final class MatchRuleClipPolicy {

    /**
     * 比赛规则类型为 1 或 2 时返回 true。
     */
    public static boolean usesClipRule(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        Object raw = SPUtils.get(context, "sp_match_rule_type", 0L);
        // A stored value that is not numeric counts as 0, which gives false.
        long type = raw instanceof Number ? ((Number) raw).longValue() : 0L;
        return type == 1L || type == 2L;
    }
}
