/*
 * Builds the Chinese prompt texts for AI match-report generation, choosing sport-specific wording
 * from the match's sport scene. Any scene other than football, badminton, volleyball, pingpong or
 * tennis, including a missing one, gets the basketball rules. A null match or an empty scene also
 * gets the basketball name.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;

public final class SportReportRules {

    @NonNull
    public static String buildSystemPrompt(@Nullable AiMatchInfo matchInfo) {
        return "你是一名专业" + sportName(matchInfo) + "赛事战报整理助手。";
    }

    @NonNull
    public static String commonRules() {
        return "过滤寒暄、设备提示、普通聊天、重复比分、无比赛含义的短句。不要每句话都生成事件。"
                + "输出战报必须使用该运动项目的专业术语，不要混用其他项目术语。"
                + "数字统计不要使用分数读法或斜杠格式，要转成中文口语化表达。";
    }

    @NonNull
    public static String buildEditPrompt(@Nullable AiMatchInfo matchInfo) {
        return "你是一名专业" + sportName(matchInfo) + "赛事编辑。";
    }

    /**
     * The scene is normalized before comparison, so matching depends on SportSceneUtil's mapping.
     * Each named branch places commonRules between its filter rules and its expression rules. The
     * fallback instead uses BasketballReportRules plus wording that writes made and attempted
     * shots without slashes.
     */
    @NonNull
    public static String sportRules(@Nullable AiMatchInfo matchInfo) {
        String scene = SportSceneUtil.normalizeSportScene(matchInfo == null ? "" : matchInfo.sportScene);
        if ("football".equals(scene)) {
            return "足球事件筛选规则：只保留进球/射门/射正或射偏/助攻/抢断/拦截/扑救/角球/任意球/点球/越位/犯规/黄牌/红牌/换人/受伤/争议判罚/明显欢呼或精彩场面。"
                    + commonRules()
                    + "足球数据表达规则：射门数据说成“5次射门2次射正”，不要说成“2/5”；点球说“点球命中/点球罚丢”；比分说“2比1”。";
        }
        if ("badminton".equals(scene)) {
            return "羽毛球事件筛选规则：只保留得分/杀球/扣杀/吊球/网前球/扑球/挑球/平抽/反手/发球得分/失误/出界/下网/局点/赛点/受伤/争议判罚/明显欢呼或精彩回合。"
                    + commonRules()
                    + "羽毛球数据表达规则：比分说“21比18”；回合数据说“连续3分”或“关键分拿下”，不要使用篮球的投篮、篮板、助攻等术语。";
        }
        if ("volleyball".equals(scene)) {
            return "排球事件筛选规则：只保留扣球/拦网/发球得分/一传/二传/救球/吊球/探头/失误/出界/下网/局点/赛点/暂停/受伤/争议判罚/明显欢呼或精彩回合。"
                    + commonRules()
                    + "排球数据表达规则：比分说“25比23”；不要使用篮球的投篮、篮板、抢断等术语。";
        }
        if ("pingpong".equals(scene)) {
            return "乒乓球事件筛选规则：只保留得分/发球抢攻/拉球/搓球/削球/反手/正手/擦边/擦网/失误/出界/下网/局点/赛点/受伤/争议判罚/明显欢呼或精彩回合。"
                    + commonRules()
                    + "乒乓球数据表达规则：比分说“11比9”；不要使用篮球的投篮、篮板、助攻等术语。";
        }
        if ("tennis".equals(scene)) {
            return "网球事件筛选规则：只保留Ace/双误/一发/二发/制胜分/破发点/保发/截击/上网/底线相持/非受迫失误/局点/盘点/赛点/受伤/争议判罚/明显欢呼或精彩回合。"
                    + commonRules()
                    + "网球数据表达规则：局分、盘分按网球习惯表达；不要使用篮球的投篮、篮板、助攻等术语。";
        }
        return BasketballReportRules.ruleDescription()
                + "篮球术语表达规则：所有命中率、投篮、两分、三分、罚球数据，都必须说成“出手数投命中数中”，例如 3/3 写成“3投3中”，1/3 写成“3投1中”，0/2 写成“2投0中”；不要把 3/3 读写成“三分之三”，不要在summary里保留 1/2、3/5 这种斜杠格式。";
    }

    /**
     * Null match info or an empty scene returns 篮球 directly. Otherwise the raw scene, not the
     * normalized one, is passed to SportSceneUtil for its label.
     */
    @NonNull
    public static String sportName(@Nullable AiMatchInfo matchInfo) {
        String scene = matchInfo == null ? "" : matchInfo.sportScene;
        if (TextUtils.isEmpty(scene)) {
            return "篮球";
        }
        return SportSceneUtil.sportSceneLabelOf(scene);
    }
}
