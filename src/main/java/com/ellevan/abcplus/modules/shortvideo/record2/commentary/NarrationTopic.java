/*
 * Turns the text of a basketball play into one of eight event kinds, then supplies fixed Chinese
 * hint lists for that kind: star comparisons and commentary angles. classify works by keyword
 * substring tests in a fixed priority order, so when text names several events the earliest
 * matching branch decides. Its result is the Kind to pass to getStarReferences and
 * getCommentaryAngles. No state is shared: every getter call builds and returns a new list.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * AI 解说点题用的离线数据（明星类比/解说角度）。
 *
 * 按回合/事件文本把它归到一个 kind，给出对应的明星类比和解说角度。
 */
public final class NarrationTopic {

    /** 回合所属的事件类型（用于挑选明星类比 / 解说角度）。 */
    public enum Kind {
        /**
         * The order of these constants is not the matching priority. classify tests BLOCK, ASSIST,
         * HIGHLIGHT, TURNOVER, FOUL, MISS and then SCORE, and GENERAL is the fallback.
         */
        BLOCK("盖帽"),
        ASSIST("助攻"),
        SCORE("得分"),
        TURNOVER("失误"),
        MISS("打铁/不进"),
        FOUL("犯规"),
        HIGHLIGHT("神仙球"),
        GENERAL("普通回合");

        /** 中文短标签。 */
        @NonNull public final String label;

        Kind(@NonNull String label) {
            this.label = label;
        }
    }

    /** 文本是否包含任一关键词。 */
    public static boolean containsAny(@NonNull String text, @NonNull String... keywords) {
        // Plain case-sensitive substring search that stops at the first hit. With no keywords
        // given, the loop never runs and the method returns false.
        for (String keyword : keywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据回合文本判断事件类型。顺序重要：先匹配更具体的事件
     * （盖帽/助攻），再回退宽泛类型，避免“盖帽”被“得分”等宽词吞掉。
     *
     * @param matchText 用于匹配关键词的文本，空时按普通回合处理。
     */
    @NonNull
    public static Kind classify(String matchText) {
        // Null or empty input becomes an empty string, which contains none of the keywords, so it
        // falls through to GENERAL.
        final String text = TextUtils.isEmpty(matchText) ? "" : matchText;
        // The single character "帽" is itself a keyword, so any text containing it is BLOCK before
        // any other test. For example, "压哨大帽" gives BLOCK, not HIGHLIGHT.
        if (containsAny(text, "帽", "封盖", "盖下来", "大帽", "扇飞", "帽掉")) {
            return Kind.BLOCK;
        }
        // Tested before TURNOVER, but text that also names a turnover ("传球失误") is left to TURNOVER.
        if (containsAny(text, "助攻", "妙传", "喂饼", "空接", "传球", "不看人")
                && !containsAny(text, "失误", "走步", "出界", "被断", "丢球", "黄油手", "违例")) {
            return Kind.ASSIST;
        }
        // HIGHLIGHT is checked ahead of the miss and score words. So "压哨三分" gives HIGHLIGHT even
        // though it contains "三分".
        if (containsAny(text, "绝杀", "压哨", "神仙球", "超远", "半场")) {
            return Kind.HIGHLIGHT;
        }
        // Text with an assist word plus a turnover word lands here, because the ASSIST guard
        // rejected it. For example, "传球失误" gives TURNOVER.
        if (containsAny(text, "失误", "走步", "出界", "被断", "丢球", "黄油手", "违例")) {
            return Kind.TURNOVER;
        }
        if (containsAny(text, "犯规", "拉人", "打手", "推人", "撞人")) {
            return Kind.FOUL;
        }
        // MISS comes before SCORE because miss phrases often contain score words. For example,
        // "三分不进" gives MISS rather than SCORE.
        if (containsAny(text, "没进", "不进", "打铁", "三不沾", "空篮", "偏出", "弹框", "滚出")) {
            return Kind.MISS;
        }
        // Only reached when no earlier group matched. For example, "上篮得分" gives SCORE, and a
        // literal "2+1" also counts.
        if (containsAny(text, "得分", "进球", "三分", "上篮", "扣篮", "命中", "打板", "2+1", "补篮")) {
            return Kind.SCORE;
        }
        // Text matching no keyword group, such as an ordinary dribble description, is GENERAL.
        return Kind.GENERAL;
    }

    /**
     * 该事件类型对应的“明星 / 传奇类比”，作为 AI 解说须点题的具体人。
     */
    @NonNull
    public static List<String> getStarReferences(@NonNull Kind kind) {
        // A new list is built on every call, so a caller may sort or trim it without changing what
        // later calls return.
        List<String> result = new ArrayList<>();
        switch (kind) {
            case BLOCK:
                result.add("韦德（热火时期）——后卫里最爱送排球大帽");
                result.add("詹姆斯（骑士2.0）——追身大帽，从后面飞过来");
                result.add("穆托姆博——盖完摇手指");
                result.add("霍华德（魔术时期）——魔兽式护框");
                break;
            case ASSIST:
                result.add("白巧克力（国王时期）——不看人传球");
                result.add("纳什（太阳时期）——跑轰发动机");
                result.add("约基奇——中锋策应，球比人先到");
                break;
            case SCORE:
                result.add("库里——超远三分，出手就转身");
                result.add("雷阿伦——教科书式出手");
                result.add("科比——美如画后仰");
                result.add("罗斯（公牛时期）——不减速变向");
                result.add("艾弗森——crossover 晃倒一片");
                break;
            case TURNOVER:
                result.add("西蒙斯——投篮包丢了，传球也敢丢");
                result.add("威少——上头式失误，越急越丢");
                result.add("麦基——五大囧常客");
                break;
            case MISS:
                result.add("西蒙斯——三分线外不敢出手");
                result.add("奥尼尔——罚球线的手感");
                result.add("麦基——五大囧常客");
                break;
            case FOUL:
                result.add("追梦格林——技术犯规收集者");
                result.add("罗德曼——专门搞对手心态");
                break;
            case HIGHLIGHT:
                result.add("麦迪——35秒13分");
                result.add("雷阿伦——2013年总决赛底角三分");
                result.add("乔丹——最后一投");
                result.add("科比——绝杀");
                break;
            // default shares GENERAL's two entries, so any kind without its own case still gets a
            // non-empty list.
            case GENERAL:
            default:
                result.add("巴克利——解说席上的嘴");
                result.add("奥尼尔——五大囧的常驻嘉宾");
                break;
        }
        return result;
    }

    /**
     * 该事件类型对应的“解说角度”——解说词应包含的钩子（数字角度 / 解说腔 / 球场梗 /
     * 身份错位 / 因果错位）。
     */
    @NonNull
    public static List<String> getCommentaryAngles(@NonNull Kind kind) {
        // A fresh list is built on each call here too. Each kind yields three or four angle
        // strings.
        List<String> result = new ArrayList<>();
        switch (kind) {
            case BLOCK:
                result.add("名场面类比：2016 年总决赛詹姆斯追身封盖伊戈达拉——一句话点出那个画面，再把这球塞进去当平行版本");
                result.add("解说腔：压低声音只报三个字，比如“他来了”，然后停顿");
                result.add("球场梗：盖帽的人像在发福利，被帽的人像在领福利");
                result.add("数字角度：这是他今天第几次把别人的上篮按在板上");
                break;
            case ASSIST:
                result.add("名场面类比：白巧克力那种不看人传球——重点写“他自己也不知道球会到哪”");
                result.add("解说腔：把这次传球说成一次“提前三秒的预判”");
                result.add("球场梗：接球的人愣一下才反应过来这是给他的");
                result.add("身份错位：把他写成发牌的人，队友是等着被发牌的人");
                break;
            case SCORE:
                result.add("名场面类比：乔丹最后一投的定格感——但把这球写成它的反面或廉价版");
                result.add("解说腔：用“观众朋友们”开场，一本正经地吹一个普通进球");
                result.add("数字角度：本场第几分、命中率多少、距离篮筐多远");
                result.add("球场梗：进球之后全场的反应，和他自己的反应，形成落差");
                break;
            case TURNOVER:
                result.add("名场面类比：像赛后发布会那样，把失误硬解释成“战术选择”");
                result.add("解说腔：用“这是一个有想法的失误”这种一本正经的说法");
                result.add("因果错位：因为他想得太多，所以球丢了");
                result.add("球场梗：失误之后第一个回头找队友的人，一定是在找背锅的");
                break;
            case MISS:
                result.add("名场面类比：把打铁写成“他在和篮筐谈判，谈崩了”");
                result.add("数字角度：第几次出手、几中几、球在框上转了几圈");
                result.add("内心戏：他出手时已经想好庆祝动作，球还在框上");
                result.add("解说腔：把一次普通打铁说成“双方仍在僵持”");
                break;
            case FOUL:
                result.add("名场面类比：像裁判报告一样复盘这次犯规，越正式越好笑");
                result.add("解说腔：用“这个动作在规则里叫……”的科普口吻");
                result.add("球场梗：犯规的人先举手，比裁判还快");
                break;
            case HIGHLIGHT:
                result.add("名场面类比：麦迪 35 秒 13 分、雷阿伦底角三分那种级别——但要写出“这一球什么都不是”的反差");
                result.add("解说腔：把声音压到最低，只说一句，然后留白");
                result.add("数字角度：时间、分差、距离，三个数字叠在一起");
                break;
            case GENERAL:
            // Falls back to the GENERAL angles, so the result is never empty for any kind value.
            default:
                result.add("数字角度：把这一回合里的具体数字拎出来");
                result.add("解说腔：一本正经地解说一个很普通的回合");
                result.add("球场梗：场上所有人的反应，比这个回合本身更有戏");
                break;
        }
        return result;
    }
}
