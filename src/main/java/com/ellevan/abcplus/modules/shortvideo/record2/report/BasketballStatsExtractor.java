/*
 * Turns spoken game commentary into per-player basketball counts by matching three regular
 * expressions against each clause of transcript text and crediting the player that each match
 * names. Each list-returning entry point first builds an alias map from the roster, keyed by
 * normalized names, numbers and extra aliases, and returns an empty list when that map is empty.
 * Clauses are normalized and passed to applyTextEvents. It resolves each match's player token
 * through resolvePlayerName and updates a shared name-to-stats map through getOrCreateStats and
 * recordShot. mergeStats instead folds already computed stats into one entry per resolved roster
 * name with addStats. Results list players in the order each was first credited.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地解析篮球数据，不依赖大模型。
 * 从 ASR 转写文本推断篮球相关事件。
 */
public final class BasketballStatsExtractor {

    /**
     * Group 1 is a player token of one to eight Han, Latin, digit or · characters, and group 2 is
     * a point count from one to three. The count may be written as a Chinese or an Arabic numeral,
     * and it follows one of three verbs.
     */
    public static final Pattern scorePattern = Pattern.compile("([\\u4e00-\\u9fa5A-Za-z0-9·]{1,8})(?:加|得|拿)([一二三123])分");
    /**
     * Group 2 is one of nine event words, which applyTextEvents counts in seven categories. The
     * token ends right before the event word, so it can take in earlier words of the clause, which
     * resolvePlayerName then trims.
     */
    public static final Pattern eventPattern = Pattern.compile("([\\u4e00-\\u9fa5A-Za-z0-9·]{1,8})(篮板|助攻|抢断|盖帽|封盖|过人|突破|失误|犯规)");
    /**
     * Group 2 is the shot type and the optional group 3 is its outcome. For 7号三分命中, the greedy
     * token backtracks until it reads token 7号, type 三分 and outcome 命中.
     */
    public static final Pattern shotPattern = Pattern.compile("([\\u4e00-\\u9fa5A-Za-z0-9·]{1,8})(三分|两分|2分|3分|中投|跳投|投篮|上篮|抛投|扣篮|远投)(不中|没进|不进|打铁|偏出|进了|命中|投进|中了)?");

    /**
     * Keys are normalized so that they agree with lookups through normalizeKey. An alias that
     * normalizes to empty is ignored, and so is an empty name. A repeated key is overwritten by
     * the latest name.
     */
    public static void addAlias(@NonNull Map<String, String> aliasMap, String alias, String name) {
        String key = normalizeKey(alias);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name)) {
            return;
        }
        aliasMap.put(key, name.trim());
    }

    @NonNull
    public static Map<String, String> buildAliasMap(@NonNull List<PlayerManager.Player> players) {
        // Insertion order matters here, because findLongestAlias keeps the first key it meets at a
        // given length.
        Map<String, String> aliasMap = new LinkedHashMap<>();
        for (PlayerManager.Player player : players) {
            if (player == null || TextUtils.isEmpty(player.name)) {
                continue;
            }
            addAlias(aliasMap, player.name, player.name);
            if (!TextUtils.isEmpty(player.number)) {
                // A number is stored both bare and with the 号 suffix. When two players share an
                // alias or number, the later player in the list takes the key.
                addAlias(aliasMap, player.number, player.name);
                addAlias(aliasMap, player.number + "号", player.name);
            }
            if (player.aliases != null) {
                for (String alias : player.aliases) {
                    addAlias(aliasMap, alias, player.name);
                }
            }
        }
        return aliasMap;
    }

    /**
     * Removes eight fixed filler words and keeps at most the last five characters, because the
     * greedy regex token ends with the name, just before the matched action. For example, an
     * eight-character token keeps characters four to eight.
     */
    public static String stripFillers(String span) {
        if (TextUtils.isEmpty(span)) {
            return "";
        }
        String cleaned = span.replace("这个", "")
                .replace("那个", "")
                .replace("球员", "")
                .replace("队员", "")
                .replace("刚才", "")
                .replace("现在", "")
                .replace("又是", "")
                .replace("来自", "")
                .trim();
        if (cleaned.length() > 5) {
            cleaned = cleaned.substring(cleaned.length() - 5);
        }
        return cleaned;
    }

    @NonNull
    public static List<BasketballPlayerStats> extractStats(@NonNull List<VoiceTranscriptEntity> items) {
        return extractStatsWithPlayers(items, new ArrayList<PlayerManager.Player>());
    }

    @NonNull
    public static List<BasketballPlayerStats> extractStatsWithPlayers(@NonNull List<VoiceTranscriptEntity> items,
                                                                      @NonNull List<PlayerManager.Player> players) {
        Map<String, BasketballPlayerStats> statsMap = new LinkedHashMap<>();
        Map<String, String> aliasMap = buildAliasMap(players);
        // No token can be resolved without a roster, so an empty roster yields an empty list
        // rather than guessed names.
        if (aliasMap.isEmpty()) {
            return new ArrayList<>();
        }
        for (VoiceTranscriptEntity item : items) {
            if (item == null) {
                continue;
            }
            // Each transcript, and each clause of it, is parsed on its own, so a match never spans
            // two items or two clauses. The text as spoken is preferred over the normalized text,
            // in which 两分 has become 二分, which the shot pattern does not read.
            String text = !TextUtils.isEmpty(item.getRawText()) ? item.getRawText()
                    : item.getNormalizedText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            // The split accepts both full-width and ASCII punctuation. All clauses write into the
            // one statsMap, so a player's events add up across every transcript.
            for (String clause : text.split("[，。！？,.!?]")) {
                applyTextEvents(BasketballReportRules.normalize(clause), statsMap, aliasMap);
            }
        }
        return new ArrayList<>(statsMap.values());
    }

    @NonNull
    public static List<BasketballPlayerStats> extractStatsFromText(@NonNull String text,
                                                                   @NonNull List<PlayerManager.Player> players) {
        Map<String, BasketballPlayerStats> statsMap = new LinkedHashMap<>();
        Map<String, String> aliasMap = buildAliasMap(players);
        if (aliasMap.isEmpty() || TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        // Normalizing drops the punctuation between clauses, so each clause is read on its own:
        // a player token never reaches into the clause before, where another player is named.
        for (String clause : text.split("[，。！？,.!?]")) {
            applyTextEvents(BasketballReportRules.normalize(clause), statsMap, aliasMap);
        }
        return new ArrayList<>(statsMap.values());
    }

    @NonNull
    public static List<BasketballPlayerStats> mergeStats(@NonNull List<BasketballPlayerStats> base,
                                                         @NonNull List<PlayerManager.Player> players) {
        // Entries in base are only read, and each resolved name gets a new stats object. Entries
        // that resolve to the same roster name, such as one given by number and one by name, are
        // summed into that object.
        Map<String, BasketballPlayerStats> statsMap = new LinkedHashMap<>();
        Map<String, String> aliasMap = buildAliasMap(players);
        if (aliasMap.isEmpty()) {
            return new ArrayList<>();
        }
        for (BasketballPlayerStats item : base) {
            if (item == null || TextUtils.isEmpty(item.playerName)) {
                continue;
            }
            // An entry whose name matches no alias is dropped, so players outside the roster do
            // not survive the merge.
            String name = resolvePlayerName(item.playerName, aliasMap);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            BasketballPlayerStats target = statsMap.get(name);
            if (target == null) {
                target = new BasketballPlayerStats(name);
                statsMap.put(name, target);
            }
            addStats(target, item);
        }
        return new ArrayList<>(statsMap.values());
    }

    public static String findLongestAlias(@NonNull String compact,
                                          @NonNull String normalizedText,
                                          @NonNull Map<String, String> aliasMap) {
        String matched = "";
        int maxLength = 0;
        for (Map.Entry<String, String> entry : aliasMap.entrySet()) {
            String key = entry.getKey();
            // Keys shorter than two characters, or with no letter, are skipped, so a bare number
            // such as 7 is never found inside a longer token. Numbers still match exactly, or as a
            // suffix, in resolvePlayerName.
            if (!containsLetterOrHan(key)) {
                continue;
            }
            // The strict > keeps the first key found at a given length, in roster insertion order.
            if (key.length() > maxLength && (compact.contains(key) || normalizedText.contains(key))) {
                matched = entry.getValue();
                maxLength = key.length();
            }
        }
        return matched;
    }

    /**
     * An entry is created only when an event is credited, so a player with no matched events never
     * appears in the result.
     */
    @NonNull
    public static BasketballPlayerStats getOrCreateStats(@NonNull Map<String, BasketballPlayerStats> statsMap,
                                                         @NonNull String name) {
        BasketballPlayerStats stats = statsMap.get(name);
        if (stats != null) {
            return stats;
        }
        stats = new BasketballPlayerStats(name);
        statsMap.put(name, stats);
        return stats;
    }

    public static boolean containsLetterOrHan(String raw) {
        if (TextUtils.isEmpty(raw) || raw.length() < 2) {
            return false;
        }
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            // && binds tighter than ||, so a character passes if it is a letter or falls in the
            // CJK block U+4E00 to U+9FA5.
            if (Character.isLetter(ch) || ch >= 0x4E00 && ch <= 0x9FA5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums fifteen counters. A counter of BasketballPlayerStats that is not listed here is not
     * carried over by mergeStats.
     */
    public static void addStats(@NonNull BasketballPlayerStats target,
                                @NonNull BasketballPlayerStats source) {
        target.score += source.score;
        target.shotMade += source.shotMade;
        target.shotAttempts += source.shotAttempts;
        target.rebounds += source.rebounds;
        target.assists += source.assists;
        target.steals += source.steals;
        target.blocks += source.blocks;
        target.dribbles += source.dribbles;
        target.pt2Made += source.pt2Made;
        target.pt2Attempts += source.pt2Attempts;
        target.pt3Made += source.pt3Made;
        target.pt3Attempts += source.pt3Attempts;
        target.pt1Made += source.pt1Made;
        target.turnovers += source.turnovers;
        target.fouls += source.fouls;
    }

    public static String normalizeKey(String text) {
        // Null or empty input gives "". This is the same form in which addAlias stores its keys.
        return TextUtils.isEmpty(text) ? "" : BasketballReportRules.normalize(text).trim();
    }

    /**
     * Runs three passes over the same clause: shots, then explicit point counts, then other
     * events. A match whose token resolves to no player is skipped, and the loop goes on.
     */
    public static void applyTextEvents(@NonNull String text,
                                       @NonNull Map<String, BasketballPlayerStats> statsMap,
                                       @NonNull Map<String, String> aliasMap) {
        Matcher shot = shotPattern.matcher(text);
        while (shot.find()) {
            String player = resolvePlayerName(shot.group(1), aliasMap);
            if (TextUtils.isEmpty(player)) {
                continue;
            }
            String action = shot.group(2);
            String hit = shot.group(3);
            boolean made = !TextUtils.isEmpty(hit)
                    && (hit.contains("进") || hit.contains("命中") || hit.contains("中了") || hit.contains("投进"));
            boolean missed = !TextUtils.isEmpty(hit)
                    && (hit.contains("不中") || hit.contains("没进") || hit.contains("不进") || hit.contains("打铁") || hit.contains("偏出"));
            // "没进"/"不进" also contain "进"; a miss wins over a make
            if (missed) {
                made = false;
            }
            // A layup or dunk with no outcome word counts as made only if 进, 得分 or 命中 appears
            // anywhere in the clause.
            if (!made && !missed && (action.contains("上篮") || action.contains("扣篮"))) {
                made = text.contains("进") || text.contains("得分") || text.contains("命中");
            }
            // A shot with no decided outcome is not recorded at all, not even as an attempt.
            if (!made && !missed) {
                continue;
            }
            BasketballPlayerStats stats = getOrCreateStats(statsMap, player);
            // A shot type containing 三, 3 or 远投 is worth 3. Every other type, such as 中投 or 上篮, is
            // worth 2.
            int shotValue = action.contains("三") || action.contains("3") || action.contains("远投") ? 3 : 2;
            recordShot(stats, made, shotValue);
        }

        Matcher score = scorePattern.matcher(text);
        while (score.find()) {
            String player = resolvePlayerName(score.group(1), aliasMap);
            if (TextUtils.isEmpty(player)) {
                continue;
            }
            int value = parseShotValue(score.group(2));
            if (value <= 0) {
                continue;
            }
            BasketballPlayerStats stats = getOrCreateStats(statsMap, player);
            // A count of 2 or 3 goes through recordShot as a made shot. A count of 1 adds only to
            // pt1Made and score, with no shot attempt.
            if (value == 2 || value == 3) {
                recordShot(stats, true, value);
            } else {
                stats.pt1Made += 1;
                stats.score += 1;
            }
        }

        Matcher event = eventPattern.matcher(text);
        while (event.find()) {
            String player = resolvePlayerName(event.group(1), aliasMap);
            if (TextUtils.isEmpty(player)) {
                continue;
            }
            String type = event.group(2);
            BasketballPlayerStats stats = getOrCreateStats(statsMap, player);
            // Group 2 holds exactly one alternative, so only one branch runs per match. 盖帽 and 封盖
            // both count as blocks, and 过人 and 突破 both count as dribbles.
            if (type.contains("篮板")) {
                stats.rebounds += 1;
            } else if (type.contains("助攻")) {
                stats.assists += 1;
            } else if (type.contains("抢断")) {
                stats.steals += 1;
            } else if (type.contains("盖帽") || type.contains("封盖")) {
                stats.blocks += 1;
            } else if (type.contains("过人") || type.contains("突破")) {
                stats.dribbles += 1;
            } else if (type.contains("失误")) {
                stats.turnovers += 1;
            } else if (type.contains("犯规")) {
                stats.fouls += 1;
            }
        }
    }

    /**
     * Returns 0 for null, empty or any unlisted text, and applyTextEvents skips the match when it
     * gets 0.
     */
    public static int parseShotValue(String valueText) {
        if (TextUtils.isEmpty(valueText)) {
            return 0;
        }
        if ("1".equals(valueText) || "一".equals(valueText)) {
            return 1;
        }
        if ("2".equals(valueText) || "二".equals(valueText) || "两".equals(valueText)) {
            return 2;
        }
        if ("3".equals(valueText) || "三".equals(valueText)) {
            return 3;
        }
        return 0;
    }

    /**
     * Every call counts one attempt. A value of 3 goes to the three-point counters and any other
     * value to the two-point ones. For example, a made 3 raises shotAttempts, shotMade,
     * pt3Attempts and pt3Made by 1 each, and raises score by 3.
     */
    public static void recordShot(@NonNull BasketballPlayerStats stats, boolean made, int value) {
        stats.shotAttempts += 1;
        if (made) {
            stats.shotMade += 1;
            stats.score += value;
        }
        if (value == 3) {
            stats.pt3Attempts += 1;
            if (made) {
                stats.pt3Made += 1;
            }
        } else {
            stats.pt2Attempts += 1;
            if (made) {
                stats.pt2Made += 1;
            }
        }
    }

    /**
     * Names are tried in this order: exact key, stripped key, longest contained alias, then the
     * longest alias the stripped token ends with. Returns "" when nothing matches, and callers then
     * skip the match.
     */
    public static String resolvePlayerName(String playerToken, @NonNull Map<String, String> aliasMap) {
        String key = normalizeKey(playerToken);
        String hit = aliasMap.get(key);
        if (!TextUtils.isEmpty(hit)) {
            return hit;
        }
        String strip = stripFillers(playerToken);
        if (TextUtils.isEmpty(strip)) {
            return "";
        }
        // With an empty map, the stripped token itself becomes the name. The list-returning
        // methods above return before calling this with an empty map.
        if (aliasMap.isEmpty()) {
            return strip;
        }
        hit = aliasMap.get(normalizeKey(strip));
        if (!TextUtils.isEmpty(hit)) {
            return hit;
        }
        // Passes both the full normalized token and the stripped one, so an alias can match inside
        // either.
        hit = findLongestAlias(key, normalizeKey(strip), aliasMap);
        if (!TextUtils.isEmpty(hit)) {
            return hit;
        }
        // This last step considers every key, digits included, and takes the longest one that the
        // stripped token ends with. For example, a token ending in 23 resolves through key 23
        // rather than key 3.
        String suffixHit = "";
        int suffixLength = 0;
        for (Map.Entry<String, String> entry : aliasMap.entrySet()) {
            String alias = entry.getKey();
            if (TextUtils.isEmpty(alias)) {
                continue;
            }
            if (alias.length() > suffixLength && normalizeKey(strip).endsWith(alias)) {
                suffixHit = entry.getValue();
                suffixLength = alias.length();
            }
        }
        return suffixHit;
    }

}
