/*
 * Maps spoken phrases to stat feature keys for basketball or football, and checks whether a
 * recognised query is a player name followed by one of those phrases. It also formats a player's
 * stat as a reply string for a feature key. getCommandsForScene picks the phrase table, and
 * matchesSportCommand compares queries against it. formatStatForCommand turns the matched key into
 * text, using toChineseNumber for shot counts. The phrase tables are built anew on every call.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BasketballPlayerVoiceCommands {

    public static Map<String, String> getBasketballCommands() {
        // Several phrases share one key, so different spoken phrases produce the same report.
        // Insertion order is kept, but matching compares whole strings, so order does not change
        // results.
        Map<String, String> commands = new LinkedHashMap<>();
        commands.put("三分投篮", "three_miss");
        commands.put("三分不中", "three_miss");
        commands.put("三分不进", "three_miss");
        commands.put("三分打铁", "three_miss");
        commands.put("投篮", "miss");
        commands.put("不中", "miss");
        commands.put("不进", "miss");
        commands.put("打铁", "miss");
        commands.put("篮板", "rebound");
        commands.put("盖帽", "block");
        commands.put("抢断", "steal");
        commands.put("犯规", "foul");
        commands.put("失误", "turnover");
        return commands;
    }

    public static Map<String, String> getCommandsForScene(String sportScene) {
        if (VoiceScoreScenePolicy.isBasketball(sportScene)) {
            return getBasketballCommands();
        }
        // A scene that is neither basketball nor football gets an empty map, so no query matches
        // it.
        Map<String, String> commands = new LinkedHashMap<>();
        if ("football".equals(SportSceneUtil.normalizeSportScene(sportScene))) {
            commands.put("射门", "football_shot");
            commands.put("助攻", "assist");
            commands.put("抢断", "steal");
            commands.put("犯规", "foul");
            commands.put("失误", "turnover");
            commands.put("射正", "football_shot_on_target");
            commands.put("点球", "penalty");
            commands.put("角球", "corner");
            commands.put("过人", "dribble");
            commands.put("红牌", "red_card");
            commands.put("黄牌", "yellow_card");
            commands.put("任意球", "free_kick");
        }
        return commands;
    }

    public static String formatStatForCommand(BasketballPlayerStats stat, String feature) {
        int count;
        String action;
        // A null feature throws NullPointerException from the string switch; an unknown feature
        // returns an empty string.
        switch (feature) {
            // Both three_miss and miss report overall attempts and makes: the name, the attempts
            // in Chinese numerals, 中, then the makes.
            case "three_miss": {
                String made = toChineseNumber(stat.shotMade);
                String attempts = toChineseNumber(stat.shotAttempts);
                return stat.playerName + attempts + "中" + made;
            }
            case "miss":
                return stat.playerName + toChineseNumber(stat.shotAttempts) + "中" + toChineseNumber(stat.shotMade);
            case "rebound":
                count = stat.rebounds;
                action = "篮板";
                break;
            case "block":
                count = stat.blocks;
                action = "盖帽";
                break;
            case "steal":
                count = stat.steals;
                action = "抢断";
                break;
            case "foul":
                count = stat.fouls;
                action = "犯规";
                break;
            case "turnover":
                count = stat.turnovers;
                action = "失误";
                break;
            case "football_shot":
                count = stat.footballShots;
                action = "射门";
                break;
            case "football_shot_on_target":
                count = stat.footballShotsOnTarget;
                action = "射正";
                break;
            case "assist":
                count = stat.assists;
                action = "助攻";
                break;
            case "penalty":
                count = stat.penalties;
                action = "点球";
                break;
            case "corner":
                count = stat.corners;
                action = "角球";
                break;
            case "dribble":
                count = stat.dribbles;
                action = "过人";
                break;
            case "free_kick":
                count = stat.freeKicks;
                action = "任意球";
                break;
            case "red_card":
                count = stat.redCards;
                action = "红牌";
                break;
            case "yellow_card":
                count = stat.yellowCards;
                action = "黄牌";
                break;
            default:
                return "";
        }
        // Other stats use Arabic digits clamped at 0, followed by 次 and the action word, such as
        // 3次篮板 after the name.
        return stat.playerName + Math.max(0, count) + "次" + action;
    }

    public static boolean matchesBasketballCommand(String query, List<String> names) {
        return matchesSportCommand(query, names, "basketball");
    }

    public static boolean matchesSportCommand(String query, List<String> names, String sportScene) {
        if (query == null) {
            return false;
        }
        // Whitespace is removed from the query and each name, so spoken spacing does not matter. A
        // match needs the query to be exactly a name followed by a phrase: name "7 号" and query
        // "7号 篮板" both compact to give "7号篮板".
        String compactQuery = query.replaceAll("\\s+", "");
        for (String name : names) {
            String compactName = name.replaceAll("\\s+", "");
            // The phrase table is rebuilt for each name, and a null name throws.
            for (String command : getCommandsForScene(sportScene).keySet()) {
                if (compactQuery.equals(compactName + command)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts 1..9999 to Chinese numerals. Negatives become 零, and values of 10000 and above fall
     * back to Arabic digits.
     */
    public static String toChineseNumber(int value) {
        int safeValue = Math.max(0, value);
        if (safeValue == 0) {
            return "零";
        }
        if (safeValue >= 10000) {
            return String.valueOf(safeValue);
        }
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] units = {"", "十", "百", "千"};
        StringBuilder builder = new StringBuilder();
        boolean needZero = false;
        // Walks from thousands down to units. A zero after a written digit sets needZero, and the
        // next nonzero digit writes a single 零, so 1005 gives 一千零五 while the trailing zeros of
        // 1200 give just 一千二百.
        for (int unitIndex = 3; unitIndex >= 0; unitIndex--) {
            int unitValue = (int) Math.pow(10, unitIndex);
            int digit = (safeValue / unitValue) % 10;
            if (digit == 0) {
                if (builder.length() > 0) {
                    needZero = true;
                }
            } else {
                if (needZero) {
                    builder.append("零");
                    needZero = false;
                }
                // A leading one in the tens place is dropped, so 15 is 十五, while 115 keeps it as
                // 一百一十五.
                if (!(unitIndex == 1 && digit == 1 && builder.length() == 0)) {
                    builder.append(digits[digit]);
                }
                builder.append(units[unitIndex]);
            }
        }
        return builder.toString();
    }
}
