/*
 * Cleans final speech-recognition text: it strips spaces, maps number variants and VS to single
 * forms, rewrites separators between numbers as 比, and removes several score lead-in phrases
 * wherever they occur.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * 语音识别最终文本清洗。
 */
public final class SpeechTextNormalizer {

    /**
     * The lookarounds keep the numbers themselves unmatched, so only the separator is replaced:
     * 3:2 becomes 3比2 and 21-18 becomes 21比18. The second branch treats 八 between two Arabic
     * digits as a separator.
     */
    public static final Pattern NUMBER_SEPARATOR_PATTERN = Pattern.compile(
            "(?<=[0-9零一二三四五六七八九十百两幺〇])([比笔逼币壁闭必避鼻巴吧BbVv:：\\-－—到对])(?=[0-9零一二三四五六七八九十百两幺〇])|(?<=[0-9])八(?=[0-9])");

    @NonNull
    public static String normalize(@Nullable String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        String normalized = raw
                .replace(" ", "")
                .replace("\u3000", "")
                .replace(",", "，")
                .replace(".", "。")
                .replace("幺", "一")
                .replace("〇", "零")
                .replace("○", "零")
                .replace("两", "二")
                .replace("VS", "比")
                .replace("vs", "比")
                .replace("Vs", "比")
                .replace("vS", "比");
        // Runs after spaces are removed, so 3 : 2 also matches.
        normalized = NUMBER_SEPARATOR_PATTERN.matcher(normalized).replaceAll("比");
        normalized = normalized
                .replace("比分来到", "")
                .replace("当前比分", "")
                .replace("现在比分", "")
                .replace("比分是", "");
        return normalized.trim();
    }
}
