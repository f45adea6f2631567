/*
 * Cleans summary text by rewriting clock-style times as hour-点-minute-分 text and tidying
 * whitespace.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AiReportTextNormalizer {

    @NonNull
    public static String normalizeTimes(@Nullable String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        // After 日, the separator may also be a period or a comma, e.g. "日8，30" becomes "日8点30分".
        // Minutes must be two digits from 00 to 59.
        String normalized = raw
                .replaceAll("(?<=日)([0-2]?\\d)\\s*[:：\\.。，,]\\s*([0-5]\\d)", "$1点$2分")
                // Times like "2:14" or "2 : 14".
                .replaceAll("([0-2]?\\d)\\s*[:：\\.]\\s*([0-5]\\d)", "$1点$2分")
                // Times like "2。14" followed by punctuation, whitespace or the end.
                .replaceAll("([0-2]?\\d)\\s*。\\s*([0-5]\\d)(?=。|，|,|\\s|$)", "$1点$2分")
                .replaceAll("(\\d{1,2})点0(\\d)分", "$1点0$2分");
        return normalized;
    }

    @NonNull
    public static String normalizeText(@Nullable String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        String normalized = normalizeTimes(raw);
        // Removes carriage returns, collapses runs of spaces and tabs into one space, drops a
        // space before a full-width period or comma, then trims.
        return normalized
                .replace("\r", "")
                .replaceAll("[ \\t]+", " ")
                .replace(" 。", "。")
                .replace(" ，", "，")
                .trim();
    }
}
