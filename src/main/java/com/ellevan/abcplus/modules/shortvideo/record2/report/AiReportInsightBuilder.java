/*
 * Scans a session's voice transcripts and builds a compact JSON insight block with cheer-keyword
 * counts, how often each known player is mentioned, and the spoken scores with a short narrative.
 * buildInsightJson is the entry point. Its keyword and player counts come from substring counts
 * over one joined text built from all records. Its score trend instead comes from a regex scan of
 * each record on its own, so every score keeps its record's relative time. All members are static
 * and hold no shared mutable state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AiReportInsightBuilder {

    /**
     * Matches two numbers of one to three digits separated by 比, a half- or full-width colon, or a
     * half- or full-width hyphen, with optional spaces. For example, "12 : 10" gives groups 12 and
     * 10, and "21比18" gives 21 and 18.
     */
    public static final Pattern SCORE_PATTERN =
            Pattern.compile(
                    "(\\d{1,3})\\s*(?:比|:|：|-|－)\\s*(\\d{1,3})"
            );

    /**
     * Matching in countOccurrences is case-sensitive, so each spelling of nice is counted on its
     * own. normalizeKeyword then writes every spelling as "nice", so the keyword array can hold
     * several "nice" entries.
     */
    public static final String[] CHEER_KEYWORDS = new String[]{
            "牛逼", "好球", "欢呼", "漂亮", "加油", "厉害", "666", "nice", "Nice", "NICE"
    };

    /**
     * Trimmed terms of one character or fewer are skipped; for example, jersey number "7" is
     * ignored while "7号" is kept. Because terms are map keys, a term repeated across the name,
     * number and aliases is counted only once.
     */
    public static void addTerm(@NonNull Map<String, Boolean> terms, @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String trimmed = value.trim();
        if (trimmed.length() <= 1) {
            return;
        }
        terms.put(trimmed, Boolean.TRUE);
    }

    @NonNull
    public static String buildInsightJson(@NonNull List<VoiceTranscriptEntity> records,
                                          @NonNull List<PlayerManager.Player> players,
                                          @Nullable AiMatchInfo matchInfo) {
        // Any JSON failure returns an empty string instead of a partial object.
        try {
            JSONObject root = new JSONObject();
            root.put("speechFunStats", buildSpeechFunStats(records, players));
            root.put("scoreTrend", buildScoreTrend(records, matchInfo));
            // usageRule is a fixed instruction text stored next to the statistics.
            root.put(
                    "usageRule",
                    "仅当统计值大于0或比分走势明确时写入战报；不要补造没有出现的球员、关键词、比分或胜负。"
            );
            return root.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    @NonNull
    public static String joinTranscripts(@NonNull List<VoiceTranscriptEntity> records) {
        StringBuilder builder = new StringBuilder();
        // Prefers raw text and falls back to normalized text, ending each record with a newline.
        // Null records and records with neither text are skipped.
        for (VoiceTranscriptEntity record : records) {
            if (record == null) {
                continue;
            }
            String text = !TextUtils.isEmpty(record.getRawText()) ? record.getRawText() : record.getNormalizedText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            builder.append(text).append('\n');
        }
        return builder.toString();
    }

    @NonNull
    public static JSONObject buildScoreTrend(@NonNull List<VoiceTranscriptEntity> records,
                                             @Nullable AiMatchInfo matchInfo) throws Exception {
        List<ScorePoint> points = extractScorePoints(records);
        JSONObject root = new JSONObject();
        // Missing match info or blank team names fall back to default home and away labels, and
        // those labels are also used in the summary.
        root.put("homeTeam", TextUtils.isEmpty(matchInfo == null ? null : matchInfo.homeTeamName) ? "主队" : matchInfo.homeTeamName);
        root.put("awayTeam", TextUtils.isEmpty(matchInfo == null ? null : matchInfo.awayTeamName) ? "客队" : matchInfo.awayTeamName);

        JSONArray trend = new JSONArray();
        // Points keep transcript order, and matches within a record keep their order in the text;
        // nothing is sorted by time.
        for (ScorePoint point : points) {
            JSONObject item = new JSONObject();
            item.put("time", TimeLabelFormatter.formatTimeLabel(point.timeMs));
            item.put("homeScore", point.homeScore);
            item.put("awayScore", point.awayScore);
            trend.put(item);
        }
        root.put("scoreMentions", trend);

        // The summary needs at least one point, because buildScoreSummary reads the first and last
        // entries.
        if (!points.isEmpty()) {
            root.put("summary", buildScoreSummary(points, root.optString("homeTeam"), root.optString("awayTeam")));
        }
        return root;
    }

    @NonNull
    public static JSONObject buildSpeechFunStats(@NonNull List<VoiceTranscriptEntity> records,
                                                 @NonNull List<PlayerManager.Player> players) throws Exception {
        String joined = joinTranscripts(records);
        JSONObject root = new JSONObject();
        JSONArray keywordArray = new JSONArray();
        // Keywords with zero hits are left out of the array.
        for (String keyword : CHEER_KEYWORDS) {
            int count = countOccurrences(joined, keyword);
            if (count <= 0) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("word", normalizeKeyword(keyword));
            item.put("count", count);
            keywordArray.put(item);
        }
        root.put("keywords", keywordArray);

        JSONArray calledPlayers = new JSONArray();
        PlayerCall top = null;
        for (PlayerManager.Player player : players) {
            if (player == null || TextUtils.isEmpty(player.name)) {
                continue;
            }
            int count = countPlayerMentions(joined, player);
            if (count <= 0) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("playerName", player.name);
            item.put("count", count);
            calledPlayers.put(item);
            // The comparison is strictly greater, so on a tie the player listed earlier stays on
            // top.
            if (top == null || count > top.count) {
                top = new PlayerCall(player.name, count);
            }
        }
        root.put("calledPlayers", calledPlayers);
        // The top-player fields are written only when at least one player was mentioned.
        if (top != null) {
            root.put("topCalledPlayerName", top.playerName);
            root.put("topCalledPlayerCount", top.count);
        }
        return root;
    }

    @NonNull
    public static ArrayList<ScorePoint> extractScorePoints(@NonNull List<VoiceTranscriptEntity> records) {
        ArrayList<ScorePoint> result = new ArrayList<>();
        for (VoiceTranscriptEntity record : records) {
            if (record == null) {
                continue;
            }
            String text = !TextUtils.isEmpty(record.getRawText()) ? record.getRawText() : record.getNormalizedText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            Matcher matcher = SCORE_PATTERN.matcher(text);
            // Every score in the text is taken, not only the first.
            while (matcher.find()) {
                int home = parseScore(matcher.group(1));
                int away = parseScore(matcher.group(2));
                // Pairs more than 80 apart are dropped, e.g. "100-5" (gap 95) is skipped while
                // "98-20" (gap 78) is kept. The negative check catches parseScore failures.
                if (home < 0 || away < 0 || Math.abs(home - away) > 80) {
                    continue;
                }
                // Every score found in one record gets that record's relative time.
                result.add(new ScorePoint(record.getRelativeTimeMs(), home, away));
            }
        }
        return result;
    }

    /**
     * Counts non-overlapping hits by jumping past each match, so "666" in "6666" counts once and
     * "nice" in "nice nice" counts twice. Null or empty input on either side gives 0.
     */
    public static int countOccurrences(@NonNull String source, @Nullable String keyword) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(keyword)) {
            return 0;
        }
        int count = 0;
        int start = 0;
        while (start >= 0 && start < source.length()) {
            int index = source.indexOf(keyword, start);
            if (index < 0) {
                break;
            }
            count++;
            start = index + Math.max(1, keyword.length());
        }
        return count;
    }

    /**
     * Adds up the hits for every distinct term, so one spoken phrase can count more than once.
     * With number "23", the text "23号" matches both "23" and "23号" and adds 2.
     */
    public static int countPlayerMentions(@NonNull String source, @NonNull PlayerManager.Player player) {
        Map<String, Boolean> terms = new LinkedHashMap<>();
        addTerm(terms, player.name);
        addTerm(terms, player.number);
        if (!TextUtils.isEmpty(player.number)) {
            addTerm(terms, player.number + "号");
        }
        if (player.aliases != null) {
            for (String alias : player.aliases) {
                addTerm(terms, alias);
            }
        }
        int total = 0;
        for (String term : terms.keySet()) {
            total += countOccurrences(source, term);
        }
        return total;
    }

    @NonNull
    public static String normalizeKeyword(@NonNull String keyword) {
        // Any casing of nice becomes lowercase, and every other keyword is returned unchanged.
        return keyword.toLowerCase(Locale.US).equals("nice") ? "nice" : keyword;
    }

    /**
     * Returns -1 for null or non-numeric text, which extractScorePoints treats as a match to skip.
     */
    public static int parseScore(@Nullable String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Builds up to three sentences: which side led first, how the final leader got there, and the
     * last recognised score. Tied points are ignored when deciding who led. Example: points 2-0,
     * 4-6, 10-8 give leads +2, -2, +2, so home led first, home leads at the end, and away's best
     * lead was 2, giving a comeback sentence with a deficit of 2. If the last point is a tie, only
     * the first-leader and last-score sentences appear.
     */
    @NonNull
    public static String buildScoreSummary(@NonNull List<ScorePoint> points,
                                           @NonNull String homeTeam,
                                           @NonNull String awayTeam) {
        // The list must not be empty.
        ScorePoint first = points.get(0);
        ScorePoint last = points.get(points.size() - 1);
        String firstLeader = "";
        String finalLeader = "";
        boolean homeAhead = false;
        boolean awayAhead = false;
        int homeMaxLead = 0;
        int awayMaxLead = 0;
        for (ScorePoint point : points) {
            int lead = point.homeScore - point.awayScore;
            if (firstLeader.isEmpty() && lead != 0) {
                firstLeader = lead > 0 ? homeTeam : awayTeam;
            }
            if (lead > 0) {
                homeAhead = true;
                homeMaxLead = Math.max(homeMaxLead, lead);
            } else if (lead < 0) {
                awayAhead = true;
                awayMaxLead = Math.max(awayMaxLead, -lead);
            }
        }
        if (last.homeScore > last.awayScore) {
            finalLeader = homeTeam;
        } else if (last.awayScore > last.homeScore) {
            finalLeader = awayTeam;
        }
        StringBuilder summary = new StringBuilder();
        if (!TextUtils.isEmpty(firstLeader)) {
            summary.append(firstLeader).append("率先取得领先。");
        }
        if (!TextUtils.isEmpty(finalLeader)) {
            if (finalLeader.equals(homeTeam)) {
                // Taken whenever the away side led at any recognised point.
                if (awayAhead && awayMaxLead > 0) {
                    summary.append(homeTeam).append("最多落后").append(awayMaxLead).append("分后完成反超。");
                } else if (homeAhead && !awayAhead) {
                    summary.append(homeTeam).append("一路领先到最后。");
                } else {
                    summary.append("双方多次回应，最后").append(homeTeam).append("保持领先。");
                }
            } else {
                if (homeAhead && homeMaxLead > 0) {
                    summary.append(awayTeam).append("最多落后").append(homeMaxLead).append("分后完成反超。");
                } else if (awayAhead && !homeAhead) {
                    summary.append(awayTeam).append("一路领先到最后。");
                } else {
                    summary.append("双方多次回应，最后").append(awayTeam).append("保持领先。");
                }
            }
        }
        summary.append("最后一次识别比分为")
                .append(last.homeScore)
                .append("比")
                .append(last.awayScore)
                .append("。");
        return summary.toString();
    }

    /**
     * Holds the most-mentioned player so far while buildSpeechFunStats walks the player list.
     */
    public static final class PlayerCall {
        public final String playerName;
        public final int count;

        public PlayerCall(String playerName, int count) {
            this.playerName = playerName;
            this.count = count;
        }
    }

    public static final class ScorePoint {
        public final long timeMs;
        public final int homeScore;
        public final int awayScore;

        public ScorePoint(long timeMs, int homeScore, int awayScore) {
            // A negative relative time is clamped to 0 before it is formatted.
            this.timeMs = Math.max(0L, timeMs);
            this.homeScore = homeScore;
            this.awayScore = awayScore;
        }
    }
}
