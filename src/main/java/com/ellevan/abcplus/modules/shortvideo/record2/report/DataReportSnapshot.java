/*
 * Holds an immutable list of copied player stats for one match and derives the report prompt text
 * from it. That text covers the fixed opening sentence with winner and score, the stat leaders,
 * and each player's non-zero stats. buildDetails calls both buildOpening and buildHighlights.
 * cacheKey hashes buildDetails together with the serialized stats, so any change in the inputs
 * changes the key. When both preset scores are given, they replace the scores summed from players.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Defensive copy of one match's player stats, used to build report prompts.
 */
public final class DataReportSnapshot {
    public final String matchId;
    public final String sportType;
    public final String competitionName;
    public final String matchDate;
    public final String homeTeam;
    public final String awayTeam;
    public final List<BasketballPlayerStats> playerStats;
    /**
     * Optional final scores for home and away; they are applied only when both are non-null.
     */
    public final Integer presetScoreA;
    public final Integer presetScoreB;

    public DataReportSnapshot(String matchId, String sportType, String competitionName, String matchDate, String homeTeam, String awayTeam, List<BasketballPlayerStats> playerStats) {
        this(matchId, sportType, competitionName, matchDate, homeTeam, awayTeam, playerStats, null, null);
    }

    public DataReportSnapshot(String matchId, String sportType, String competitionName, String matchDate, String homeTeam, String awayTeam, List<BasketballPlayerStats> playerStats, Integer presetScoreA, Integer presetScoreB) {
        this.presetScoreA = presetScoreA;
        this.presetScoreB = presetScoreB;
        this.matchId = matchId;
        this.sportType = sportType;
        this.competitionName = competitionName;
        // A value beginning with a yyyy-MM-dd pattern keeps only its first 10 characters, dropping
        // any time part; any other value is kept as given.
        this.matchDate = matchDate != null && matchDate.matches("\\d{4}-\\d{2}-\\d{2}.*") ? matchDate.substring(0, 10) : matchDate;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        List<BasketballPlayerStats> copy = new ArrayList<>();
        Gson gson = new Gson();
        // Round-tripping each player through Gson gives the snapshot its own objects, so the
        // caller's list items are not shared. A null playerStats list throws NullPointerException
        // here.
        for (BasketballPlayerStats player : playerStats) {
            BasketballPlayerStats copied = gson.fromJson(gson.toJson(player), BasketballPlayerStats.class);
            copy.add(copied);
        }
        this.playerStats = Collections.unmodifiableList(copy);
    }

    /**
     * Hex SHA-256 of matchId, the prompt details and the stats JSON, joined with '|'.
     */
    public String cacheKey() {
        return sha256Hex(matchId + "|" + buildDetails() + "|" + new Gson().toJson(playerStats));
    }

    public static String sha256Hex(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255 so negative bytes print as two hex
                // digits; the 32 digest bytes give 64 characters.
                out.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return out.toString();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    public String buildDetails() {
        StringBuilder prompt = new StringBuilder();
        prompt.append("比赛名称：").append(competitionName).append("\n");
        prompt.append("比赛时间：").append(matchDate).append("\n");
        prompt.append("运动类型：").append(sportType).append("\n");
        prompt.append("队伍：").append(homeTeam).append(" / ").append(awayTeam).append("\n");
        prompt.append("固定开头（由程序计算，请勿改写胜负）：").append(buildOpening()).append("\n");
        prompt.append("必须写出的个人荣誉（无条目时不要提及）：\n");
        for (Highlight highlight : buildHighlights()) {
            // A highlight shared by more than one player gets a tie marker appended after its
            // value and unit.
            prompt.append(highlight.title).append('：').append(String.join("、", highlight.players)).append('，').append(highlight.value).append(highlight.unit).append(highlight.players.size() > 1 ? "（并列）" : "").append('\n');
        }
        prompt.append("以下为已记录的有效数据，未列出的零次数项目不需描述：\n");
        PlayerStatColumn[] columns = SportStatsSchema.getColumnsForSport(sportType);
        for (BasketballPlayerStats player : playerStats) {
            StringBuilder line = new StringBuilder();
            for (PlayerStatColumn column : columns) {
                String value = column.format(player);
                // Columns that format as 0, 0/0 or - are dropped, and a player with no remaining
                // columns is left out entirely.
                if (!value.equals("0") && !value.equals("0/0") && !value.equals("-")) {
                    line.append(column.label()).append('：').append(value).append('；');
                }
            }
            if (line.length() > 0) {
                // rosterGroup 1 maps to the home team and 2 to the away team; any other value gets
                // the ungrouped label.
                String team = player.rosterGroup == 1 ? homeTeam : player.rosterGroup == 2 ? awayTeam : "未分组";
                prompt.append(player.playerName).append("（").append(team).append("）").append(line).append('\n');
            }
        }
        return prompt.toString();
    }

    /**
     * Sums player scores for roster groups 1 and 2; players in other groups are ignored. With no
     * preset home score, a neutral sentence without any score is returned if either side has no
     * players or the total is zero. Example: totals 78 and 80 give the away team winning 80 to 78,
     * with the larger number first.
     */
    public String buildOpening() {
        int scoreA = 0, scoreB = 0, countA = 0, countB = 0;
        for (BasketballPlayerStats player : playerStats) {
            if (player.rosterGroup == 1) { scoreA += player.score; countA++; }
            if (player.rosterGroup == 2) { scoreB += player.score; countB++; }
        }
        // A null date or the not-recorded marker drops the date entirely. An exact yyyy-MM-dd is
        // rewritten into Chinese year-month-day form, and any other value is used verbatim,
        // followed by a comma.
        String date = matchDate == null || matchDate.equals("未记录") ? "" : matchDate.replaceFirst("^(\\d{4})-(\\d{2})-(\\d{2})$", "$1年$2月$3日") + "，";
        String league = date + competitionName + "，";
        if (presetScoreA != null && presetScoreB != null) { scoreA = presetScoreA; scoreB = presetScoreB; }
        if (presetScoreA == null && (countA <= 0 || countB <= 0 || scoreA + scoreB <= 0)) return date + competitionName + "的球员表现如下。";
        if (scoreA == scoreB) return league + homeTeam + "与" + awayTeam + "的已记录比分为" + scoreA + "比" + scoreB + "。";
        String winner = scoreA > scoreB ? homeTeam : awayTeam;
        String loser = scoreA > scoreB ? awayTeam : homeTeam;
        return league + winner + "以" + Math.max(scoreA, scoreB) + "比" + Math.min(scoreA, scoreB) + "战胜" + loser + "。";
    }

    /**
     * Builds leader titles in a fixed order: points, blocks (basketball only), steals, then
     * assists (football only). Every player tied at the maximum is listed once, and null names are
     * skipped. A stat whose maximum is 0, or whose only leaders have null names, yields no entry.
     */
    public List<Highlight> buildHighlights() {
        List<Highlight> out = new ArrayList<>();
        for (int statIndex = 0; statIndex < 4; statIndex++) {
            if ((statIndex == 1 && !"basketball".equals(sportType)) || (statIndex == 3 && !"football".equals(sportType))) continue;
            List<String> players = new ArrayList<>();
            int best = 0;
            for (BasketballPlayerStats player : playerStats) {
                int value = statIndex == 0 ? player.score : statIndex == 1 ? player.blocks : statIndex == 2 ? player.steals : player.assists;
                // A new maximum clears the earlier leaders. For example, scores 10, 15, 15 give
                // best 15 and list the last two players.
                if (value > best) { best = value; players.clear(); }
                if (value > 0 && value == best && player.playerName != null && !players.contains(player.playerName)) {
                    players.add(player.playerName);
                }
            }
            if (best > 0 && !players.isEmpty()) {
                out.add(new Highlight(new String[]{"得分王", "盖帽王", "抢断王", "助攻王"}[statIndex], players, best, statIndex == 0 ? "分" : "次"));
            }
        }
        return out;
    }

    /**
     * One leader entry: the title, tied player names in stats order, the shared value, and its
     * unit (分 for points, 次 for the other stats).
     */
    public static final class Highlight {
        public final String title;
        public final List<String> players;
        public final int value;
        public final String unit;

        public Highlight(String title, List<String> players, int value, String unit) {
            this.title = title;
            // The list is stored as passed, not copied.
            this.players = players;
            this.value = value;
            this.unit = unit;
        }
    }
}
