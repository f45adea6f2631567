/*
 * Produces a session's battle report from voice transcripts and reuses a cached result while its
 * fingerprint still matches. The work runs through buildReport, which loads the roster,
 * fingerprints the inputs with computeCacheKey and consults the repository. It then calls the
 * remote service with chunks from buildChunks when an API key is reported, and falls back to the
 * local rule generator otherwise or when that path throws. Player stats are then attached via
 * withPlayerStats, and any result with content is saved under the new fingerprint.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeepSeekBattleReportGenerator {

    /**
     * Upper bound in UTF-16 chars for one chunk sent to the remote service. A single line longer
     * than this still forms a chunk of its own.
     */
    public static final int MAX_CHUNK_CHARS = 6000;
    /** 缓存版本号，参与缓存指纹计算 */
    public static final String CACHE_VERSION = "sport_report_v8_fun_score_story";

    public final LocalBattleReportGenerator localGenerator = new LocalBattleReportGenerator();
    public final DeepSeekBattleReportService deepSeekService = new DeepSeekBattleReportService();

    /**
     * Convenience entry with no match info, no forced refresh and no score stats.
     */
    @NonNull
    public AiBattleReportResult generateBattleReport(long sessionStartedAt,
                                                     @Nullable String sessionTitle,
                                                     @Nullable String sessionFolderName,
                                                     @NonNull List<VoiceTranscriptEntity> source) {
        return generateBattleReportWithInfo(sessionStartedAt, sessionTitle, sessionFolderName, source, null, false);
    }

    @NonNull
    public AiBattleReportResult generateBattleReportWithInfo(long sessionStartedAt,
                                                             @Nullable String sessionTitle,
                                                             @Nullable String sessionFolderName,
                                                             @NonNull List<VoiceTranscriptEntity> source,
                                                             @Nullable AiMatchInfo aiMatchInfo,
                                                             boolean forceRefresh) {
        return buildReport(sessionStartedAt, sessionTitle, sessionFolderName, source, aiMatchInfo, forceRefresh, Collections.emptyList());
    }

    @NonNull
    public AiBattleReportResult buildReport(long sessionStartedAt,
                                            @Nullable String sessionTitle,
                                            @Nullable String sessionFolderName,
                                            @NonNull List<VoiceTranscriptEntity> source,
                                            @Nullable AiMatchInfo aiMatchInfo,
                                            boolean forceRefresh,
                                            @Nullable List<BasketballPlayerStats> scoreStats) {
        // An empty source returns the empty result before the cache is read or written.
        if (source.isEmpty()) {
            return AiBattleReportResult.empty();
        }
        List<BasketballPlayerStats> safeScoreStats = scoreStats == null ? Collections.emptyList() : scoreStats;

        List<PlayerManager.Player> players = PlayerManager.loadPlayers(AppApplication.getAppInstance());
        String insightJson = AiReportInsightBuilder.buildInsightJson(source, players, aiMatchInfo);
        // The fingerprint covers the roster and the score stats, so editing either makes a stored
        // report stale.
        String digest = computeCacheKey(source, players, aiMatchInfo, safeScoreStats);

        // 1. 尝试从缓存加载（除非强制刷新）
        AiBattleReportRepository.CachedAiBattleReport cached =
                AiBattleReportRepository.getInstance().loadBySessionStartAndFolder(sessionStartedAt, sessionFolderName);
        // A hit needs the same session start and folder, an identical fingerprint and a result
        // with content. forceRefresh ignores the cached entry, and the fresh result is still
        // saved.
        if (!forceRefresh && cached != null && digest.equals(cached.getDigest())
                && cached.getResult() != null && cached.getResult().hasContent()) {
            return cached.getResult();
        }

        // 2. 生成新战报（DeepSeek 或本地兜底）
        AiBattleReportResult result;
        DeepSeekAiConfigStore configStore = DeepSeekAiConfigStore.getInstance();
        if (configStore.hasApiKey()) {
            try {
                List<String> chunks = buildChunks(source);
                result = deepSeekService.generateReportWithInsights(
                        configStore, chunks, players, aiMatchInfo, safeScoreStats, insightJson);
            } catch (Exception error) {
                result = localGenerator.generate(source);
            }
        } else {
            result = localGenerator.generate(source);
        }

        // 3. 合并球员统计：优先用结果中的统计，为空时回退到传入统计或从语音中提取
        List<BasketballPlayerStats> finalStats = BasketballStatsExtractor.mergeStats(result.getPlayerStats(), players);
        if (!finalStats.isEmpty()) {
            result = withPlayerStats(result, finalStats);
        } else {
            result = withPlayerStats(result, safeScoreStats.isEmpty()
                    ? BasketballStatsExtractor.extractStatsWithPlayers(source, players)
                    : safeScoreStats);
        }

        // Empty results are not cached, so a later call tries generation again.
        if (result.hasContent()) {
            AiBattleReportRepository.getInstance().save(sessionStartedAt, sessionTitle, sessionFolderName, digest, result);
        }
        return result;
    }

    /**
     * Copies every other field of base into a new result, so the stats are replaced without
     * changing base.
     */
    @NonNull
    public final AiBattleReportResult withPlayerStats(@NonNull AiBattleReportResult base,
                                                      @NonNull List<BasketballPlayerStats> playerStats) {
        return new AiBattleReportResult(
                base.getSummaryText(),
                base.getProvider(),
                base.getModelName(),
                base.isRemote(),
                base.getUpdatedAt(),
                base.getBattleItems(),
                playerStats
        );
    }

    // ─────────────────────── 数据指纹 ───────────────────────

    /**
     * 将缓存版本、比赛信息、语音原文与球员名单、比分一起做 MD5，确保：
     * - 语音内容变化 → 指纹变化
     * - 球员名单变化（改名/改序号）→ 指纹变化
     * - 比分变化 → 指纹变化
     */
    @NonNull
    public final String computeCacheKey(@NonNull List<VoiceTranscriptEntity> source,
                                        @NonNull List<PlayerManager.Player> players,
                                        @Nullable AiMatchInfo aiMatchInfo,
                                        @NonNull List<BasketballPlayerStats> scoreStats) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The version string is hashed first, so changing CACHE_VERSION invalidates every
            // stored report.
            md5.update(CACHE_VERSION.getBytes());
            if (aiMatchInfo != null) {
                md5.update(aiMatchInfo.toJson().getBytes());
            }

            // 语音转写内容
            for (VoiceTranscriptEntity item : source) {
                if (item == null) {
                    continue;
                }
                // Each transcript contributes its uid, update time and normalized text, and null
                // entries are skipped. getBytes uses the platform default charset.
                md5.update((item.getTranscriptUid()
                        + "|"
                        + item.getUpdatedAt()
                        + "|"
                        + item.getNormalizedText()).getBytes());
            }

            // 球员名单（姓名、编号、别名）
            for (PlayerManager.Player player : players) {
                if (player == null) {
                    continue;
                }
                md5.update(("|" + player.uid + "|" + player.name + "|" + player.number
                        + "|" + (player.aliases == null ? "" : player.aliases.toString())).getBytes());
            }

            // 当前比分
            for (BasketballPlayerStats stats : scoreStats) {
                if (stats == null || TextUtils.isEmpty(stats.playerName)) {
                    continue;
                }
                md5.update(("|" + stats.playerName
                        + "|" + stats.score
                        + "|" + stats.shotMade
                        + "|" + stats.shotAttempts
                        + "|" + stats.rebounds
                        + "|" + stats.assists
                        + "|" + stats.steals
                        + "|" + stats.blocks
                        + "|" + stats.turnovers
                        + "|" + stats.fouls).getBytes());
            }

            // 构成 Hex 字符串作为 Cache key
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte give a 32-character key.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception error) {
            // On any exception the key becomes the transcript count, which changes only when the
            // number of transcripts does.
            return String.valueOf(source.size());
        }
    }

    // ─────────────────────── 文本分块 ───────────────────────

    @NonNull
    public final List<String> buildChunks(@NonNull List<VoiceTranscriptEntity> source) {
        // Each non-null transcript becomes one "time | text" line, with raw text preferred over
        // normalized text and blank entries skipped. A new chunk starts when the next line would
        // push the buffer past MAX_CHUNK_CHARS: with 5900 chars buffered and a 200-char line, the
        // buffer is flushed and the line opens the next chunk.
        List<String> chunks = new ArrayList<>();
        StringBuilder buffer = new StringBuilder();
        for (VoiceTranscriptEntity item : source) {
            if (item == null) {
                continue;
            }
            String text = TextUtils.isEmpty(item.getRawText())
                    ? item.getNormalizedText()
                    : item.getRawText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            String line = String.format(Locale.CHINA,
                    "%s | %s\n",
                    TimeLabelFormatter.formatTimeLabel(item.getTranscriptTime()),
                    text.trim());
            // The non-empty check keeps an oversized first line from producing an empty chunk.
            if (buffer.length() + line.length() > MAX_CHUNK_CHARS && buffer.length() > 0) {
                chunks.add(buffer.toString());
                buffer.setLength(0);
            }
            buffer.append(line);
        }
        if (buffer.length() > 0) {
            chunks.add(buffer.toString());
        }
        return chunks;
    }
}
