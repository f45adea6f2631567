/*
 * Decides whether a line of text describes a basketball game event and turns it into a short
 * report line, using keyword lists and score patterns. Both formatReport and isEventText first
 * pass the text through normalize, which strips punctuation and spaces. ruleDescription returns
 * one fixed Chinese instruction string that describes these filtering rules and the player-stat
 * counting rules.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public final class BasketballReportRules {
    public static final List<String> statKeywords = Arrays.asList(
            "得分","进球","进了","命中","投进","上篮","扣篮",
            "三分","两分","2分","3分","投篮不中","没进","不进",
            "打铁","抢断","盖帽","封盖","篮板","助攻","突破",
            "过人","快攻","反击","犯规","罚球","失误","争球",
            "出界","倒地","受伤","暂停","争议","挑战",
            "欢呼","尖叫","掌声","漂亮","好球","绝杀"
    );
    /**
     * These are compared against the whole normalized text with equals, so an ignored phrase
     * inside a longer sentence does not reject that sentence.
     */
    public static final List<String> ignoredPhrases = Arrays.asList(
            "测试","喂","你好","可以吗","听得到","开始识别","设备","网络",
            "麦克风","现在时间","准备","继续说","这个","那个","然后",
            "就是","啊","嗯"
    );

    @NonNull public static String formatReport(@NonNull String eventText) {
        String clean = normalize(eventText);
        // Returns "" when the text is empty after normalizing or is not an event.
        if (TextUtils.isEmpty(clean) || !isEventText(clean)) return "";
        // Any text that mentions a timeout is kept as it is if it also contains "比赛"; otherwise it
        // is replaced by the fixed "比赛暂停".
        if (clean.contains("暂停")) return clean.contains("比赛") ? clean : "比赛暂停";
        // Text without a score such as "12:10", "12比10" or "三比二" is cut to its first 36
        // characters. Text with a score is prefixed instead, so "湖人12比10领先" becomes
        // "现场比分播报：湖人12比10领先".
        if (!clean.matches(".*\\d+[:比]\\d+.*") && !clean.matches(".*[一二三四五六七八九十]+比[一二三四五六七八九十]+.*"))
            return clean.length() > 36 ? clean.substring(0, 36) : clean;
        return "现场比分播报：" + clean;
    }

    public static boolean isEventText(@NonNull String text) {
        String clean = normalize(text);
        // After normalizing, empty or single-character text never counts as an event.
        if (clean.length() < 2) return false;
        for (String ignore : ignoredPhrases) if (clean.equals(ignore)) return false;
        // Keywords are substring matches checked before the score patterns, so "他投进了" passes on
        // "投进" alone.
        for (String keyword : statKeywords) if (clean.contains(keyword)) return true;
        return clean.matches(".*\\d+[:比]\\d+.*")
                || clean.matches(".*[一二三四五六七八九十]+比[一二三四五六七八九十]+.*");
    }

    @NonNull public static String normalize(@NonNull String text) {
        // The full-width colon becomes ":" so that "3：2" matches the \d+[:比]\d+ score pattern. The
        // replace removes only the ASCII space inside the text.
        return text.replace("，", "").replace("。", "").replace("！", "")
                .replace("？", "").replace(",", "").replace(".", "")
                .replace("!", "").replace("?", "").replace("：", ":")
                .replace(" ", "").trim();
    }

    @NonNull public static String ruleDescription() {
        return "篮球事件筛选规则：只保留得分/投篮命中或不中/三分/两分/罚球/篮板/助攻/抢断/盖帽/突破过人/失误/犯规/暂停/受伤倒地/争议球/大声欢呼或明显精彩场面。" +
                "过滤寒暄、设备提示、普通聊天、重复比分、无比赛含义的短句。不要每句话都生成事件。" +
                "球员数据统计规则：只有文本明确出现球员名和动作才统计；张三投篮不中=张三投篮1投0中；张三加2分或两分命中=得分+2、投篮1投1中、2分1投1中；张三加3分或三分命中=得分+3、投篮1投1中、3分1投1中；三分不中=投篮1投0中、3分1投0中；抢断/盖帽/篮板/助攻/失误/犯规按明确动作+1。" +
                "战报和总结里不要使用 1/2、3/5 这种斜杠格式，也不要读成三分之五，必须写成“2投1中”“5投3中”。";
    }
}
