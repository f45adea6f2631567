/*
 * Turns a recorded match folder into a share plan of highlight clips grouped by player, and into a
 * score and player summary. `buildPlan` and `buildSummary` both start the same way: they read the
 * folder, call `resolveMarkerStats` for a board key and match stats, and pick the sport scene. In
 * `buildPlan`, segments are filtered, sorted and deduplicated through one shared `seen` set keyed
 * by `segmentKey`, then turned into clips by `makeClip`, which names each clip with `actionLabel`.
 * `buildPlayers` and `buildScore` fill the summary part of both results.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceScoreScenePolicy
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerMatchStats
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectFragment
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionPlayerStatsStore
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import java.io.File
import kotlin.math.abs

/**
 * 构建 [MatchSharePlan]（按球员/分组整理高光片段），以及比分与球员数据摘要 [Summary]。
 */
object MatchSharePlanFactory {

    /**
     * Result of `buildSummary`: a null score becomes 0–0 with the default team names 红队 and 蓝队.
     */
    class Summary(
        val homeScore: Int, val awayScore: Int,
        val homeName: String, val awayName: String,
        val players: List<MatchSharePlan.Player>
    )

    /**
     * Uses a roster when there is one; otherwise it groups segments by their own `playerId` and
     * names the groups from marker group names or segment labels.
     */
    @JvmStatic
    fun buildPlan(
        context: Context,
        folder: String,
        title: String?,
        segments: List<LocalVideoSelectFragment.PreClipSegment>,
        roster: Map<String, PlayerScoreEventStore.RosterPlayer>,
        markerGroupNames: Map<String, String>,
        primaryPath: String?,
        startedAt: Long,
        lengthMs: Long,
        explicitGroup: String?
    ): MatchSharePlan {
        val legacy = AbCameraMediaRepository.getFolder(folder)
        /**
         * A non-null `boardKey` is later passed on as `hasLinkedBoard`, which makes the board's
         * player stats win.
         */
        val (boardKey, match) = resolveMarkerStats(context, folder, primaryPath, startedAt, explicitGroup)
        /**
         * The scene comes from the folder if it is set, then from the match stats, and is
         * "basketball" otherwise.
         */
        val sceneKey = SportSceneUtil.readSportScene(legacy)?.takeIf { it.isNotBlank() }
            ?: match?.scene ?: "basketball"

        /**
         * Undone events are dropped so that clip labels never come from a reverted score or stat.
         */
        val events = PlayerScoreEventStore.loadEvents(folder).filter { !it.undone }
        // 去重：同一段高光不因同时出现在多个球员/列表而生成重复 clip。
        val cleaned = segments
            .filter { !it.excluded && (it.sourceVideo?.path?.isNotEmpty() == true) }
            .sortedBy { it.anchorMs }
        /**
         * `LinkedHashSet.add` returns false for a key already present, so each segment goes only
         * to the first group whose filter reaches it; roster order therefore decides which player
         * claims a shared segment.
         */
        val seen = LinkedHashSet<String>()
        val groups = mutableListOf<MatchSharePlan.Group>()

        if (roster.isNotEmpty()) {
            for ((playerId, player) in roster) {
                // `cleaned` is sorted by `anchorMs`, so each player's clips stay in time order.
                val own = cleaned.filter { it.playerId == playerId && seen.add(segmentKey(it)) }
                val clips = own.mapNotNull { makeClip(events, it, player) }
                if (clips.isNotEmpty()) {
                    groups.add(MatchSharePlan.Group("player:${player.id}", player.name, groupName(player.number), clips))
                }
            }
            // Takes the segments left over: those with a null `playerId` or an id not in the
            // roster. They form one "unassigned" group.
            val rest = cleaned.filter { seen.add(segmentKey(it)) }
            val clips = rest.mapNotNull { makeClip(events, it, null) }
            if (clips.isNotEmpty()) groups.add(MatchSharePlan.Group("unassigned", null, null, clips))
        } else {
            val boardPlayers = match?.players ?: emptyList()
            // Segments with a null `playerId` share the "" group.
            cleaned.groupBy { it.playerId ?: "" }.forEach { (pid, items) ->
                val own = items.filter { seen.add(segmentKey(it)) }
                val clips = own.mapNotNull { makeClip(events, it, null) }
                if (clips.isEmpty()) return@forEach
                // The label comes from `markerGroupNames` first, then from the first segment's own
                // label.
                val label = markerGroupNames[pid]?.takeIf { it.isNotBlank() } ?: items.first().label?.takeIf { it.isNotBlank() }
                // The board player is matched by exact name, and only to get the team side for the
                // group.
                val matchedPlayer = boardPlayers.firstOrNull { p -> p.playerName == label }
                val number = matchedPlayer?.rosterGroup?.let { groupName(it) }
                groups.add(MatchSharePlan.Group(pid, label, number, clips))
            }
        }

        val players = buildPlayers(context, folder, startedAt, sceneKey, boardKey != null, match)
        val score = buildScore(legacy, match)
        /**
         * Title order: the given title, then the folder's match name, then the board match name,
         * then "".
         */
        val resolvedTitle = title?.takeIf { it.isNotBlank() }
            ?: SportSceneUtil.loadMatchName(context, legacy)?.takeIf { it.isNotBlank() }
            ?: match?.matchName.orEmpty()

        return MatchSharePlan(
            folder = folder,
            scene = sceneKey,
            startedAt = startedAt,
            endedAt = if (lengthMs > 0L) startedAt + lengthMs else null,
            defaultTitle = resolvedTitle,
            score = score,
            players = players,
            groups = groups
        )
    }

    fun makeClip(
        events: List<PlayerScoreEventStore.Event>,
        segment: LocalVideoSelectFragment.PreClipSegment,
        player: PlayerScoreEventStore.RosterPlayer?
    ): MatchSharePlan.Clip? {
        // Milliseconds become seconds, e.g. 12500 → 12.5.
        val start = segment.startMs / 1000.0
        val end = segment.endMs / 1000.0
        // Clips of 0.3 s or less are dropped, e.g. start 1000 ms and end 1300 ms gives 0.3 → null.
        if (end - start <= 0.3) return null
        // Points are kept only when the record carries a nonzero score delta.
        val points = segment.record?.takeIf { it.hasScoreDelta() }?.scoreDelta?.takeIf { it != 0 }
        return MatchSharePlan.Clip(
            id = segmentKey(segment),
            title = actionLabel(segment, player, events, points),
            source = segment.sourceVideo.path,
            start = start,
            end = end,
            points = points
        )
    }

    /**
     * With a player, it looks for that player's event nearest the anchor within 3 s. For example,
     * with the anchor at 10000 and events at 8000 and 12500, the distances are 2000 and 2500, so
     * the first event wins. A non-score event whose type is in `statLabels` names the clip;
     * otherwise the clip is named from the segment's points, or else the event's points. An
     * unknown type falls through the same way. Without a player, the order is points, then the
     * segment label, then "高光".
     */
    fun actionLabel(
        segment: LocalVideoSelectFragment.PreClipSegment,
        player: PlayerScoreEventStore.RosterPlayer?,
        events: List<PlayerScoreEventStore.Event>,
        points: Int?
    ): String {
        if (player != null) {
            val event = events
                .filter { it.playerId == player.id && abs(it.timestamp - segment.anchorMs) <= 3_000L }
                .minByOrNull { abs(it.timestamp - segment.anchorMs) }
            if (event != null && event.type != "score") {
                statLabels[event.type]?.let { return it }
            }
            return pointsLabel(points ?: event?.points) ?: "高光"
        }
        return pointsLabel(points) ?: segment.label?.takeIf { it.isNotBlank() } ?: "高光"
    }

    /**
     * Keys are event `type` values; "score" is not here because scoring events are named from
     * their points.
     */
    val statLabels = mapOf(
        "rebound" to "篮板", "block" to "盖帽", "steal" to "抢断", "foul" to "犯规",
        "turnover" to "失误", "miss" to "投篮未进", "three_miss" to "三分未进",
        "assist" to "助攻"
    )
    /**
     * Only deltas 1 to 3 have a label; any other value gives null so that callers use their
     * fallbacks.
     */
    fun pointsLabel(delta: Int?): String? = when (delta) { 3 -> "三分"; 2 -> "两分"; 1 -> "罚球"; else -> null }

    /**
     * Two segments with the same file and range share a key even if their player ids differ, so
     * only one clip is made.
     */
    fun segmentKey(segment: LocalVideoSelectFragment.PreClipSegment): String =
        "${segment.sourceVideo?.path}#${segment.startMs}-${segment.endMs}"

    // 摘要：比分与球员数据
    fun buildSummary(
        context: Context,
        folder: String,
        primaryPath: String?,
        startedAt: Long,
        explicitGroup: String?
    ): Summary {
        val legacy = AbCameraMediaRepository.getFolder(folder)
        val (boardKey, match) = resolveMarkerStats(context, folder, primaryPath, startedAt, explicitGroup)
        val sceneKey = SportSceneUtil.readSportScene(legacy)?.takeIf { it.isNotBlank() }
            ?: match?.scene ?: "basketball"
        val score = buildScore(legacy, match)
        val players = buildPlayers(context, folder, startedAt, sceneKey, boardKey != null, match)
        return Summary(score?.home ?: 0, score?.away ?: 0, score?.homeName ?: "红队", score?.awayName ?: "蓝队", players)
    }

    /**
     * An explicit board key wins over the uniquely linked one. Records load under the board key,
     * or under "local_" plus the start time when there is none, e.g. start 5000 → "local_5000".
     * Stats come from `forVideo` first and are built from the records only if that returns null.
     */
    fun resolveMarkerStats(
        context: Context,
        folder: String,
        singleVideoPath: String?,
        videoStartMillis: Long,
        preferredBoardKey: String?
    ): Pair<String?, MarkerMatchStats?> {
        val boardKey = preferredBoardKey
            ?: SyncedMarkerVideoLinkStore.findUniqueKey(context, folder, singleVideoPath)
        val records = MarkerRecordRepository().loadRecordsBySession(boardKey ?: "local_$videoStartMillis")
        val match = MarkerMatchStats.forVideo(context, boardKey, folder, singleVideoPath, videoStartMillis)
            ?: if (records.isNotEmpty()) MarkerMatchStats.fromRecords(records) else null
        return boardKey to match
    }

    fun loadPlayerStats(
        context: Context,
        folder: String,
        videoStartMillis: Long,
        sceneKey: String,
        hasLinkedBoard: Boolean,
        match: MarkerMatchStats?
    ): List<BasketballPlayerStats> {
        // A linked board with stats overrides all local stores.
        if (hasLinkedBoard && match != null) return match.players
        if (!VoiceScoreScenePolicy.isBallSport(sceneKey)) return emptyList()
        // Football stats are built from an empty starting list.
        if (FOOTBALL == sceneKey) {
            return PlayerScoreEventStore.mergeBoxScore(folder, ArrayList(), sceneKey)
        }
        val manual = SessionManualPlayerStatsStore.getInstance().loadStats(videoStartMillis, folder)
        val list = ArrayList(manual)
        // Per-session stats are added only when the folder has neither a roster nor events, so
        // they do not mix with event-derived stats.
        if (PlayerScoreEventStore.loadRoster(folder).isEmpty() && PlayerScoreEventStore.loadEvents(folder).isEmpty()) {
            list.addAll(SessionPlayerStatsStore.getInstance().loadStats(videoStartMillis, folder))
        }
        return PlayerScoreEventStore.getBasketballStats(folder, list)
    }

    private const val FOOTBALL = "football"

    /**
     * Players with a blank or null name are left out.
     */
    fun buildPlayers(
        context: Context,
        folder: String,
        videoStartMillis: Long,
        sceneKey: String,
        hasLinkedBoard: Boolean,
        match: MarkerMatchStats?
    ): List<MatchSharePlan.Player> =
        loadPlayerStats(context, folder, videoStartMillis, sceneKey, hasLinkedBoard, match)
            .filter { !it.playerName.isNullOrBlank() }
            .map { MatchSharePlan.Player(it.playerName, groupName(it.rosterGroup), it.score, it.pt3Made, it.pt2Made, it.blocks) }

    /**
     * Team names equal to the placeholders 主队 or 客队 count as unset. The score is null when there
     * are no match stats or the total is 0, so a 0–0 board gives no score.
     */
    fun buildScore(legacy: File, match: MarkerMatchStats?): MatchSharePlan.Score? {
        val home = SportSceneUtil.readHomeTeamName(legacy)?.takeIf { it.isNotBlank() && it != "主队" }
        val away = SportSceneUtil.readAwayTeamName(legacy)?.takeIf { it.isNotBlank() && it != "客队" }
        return if (match != null && match.homeScore + match.awayScore > 0)
            MatchSharePlan.Score(match.homeName.ifBlank { home ?: "红队" }, match.homeScore, match.awayName.ifBlank { away ?: "蓝队" }, match.awayScore)
        else null
    }

    /**
     * Group 1 is home and 2 is away; any other value has no side.
     */
    fun groupName(group: Int): String? = when (group) { 1 -> "home"; 2 -> "away"; else -> null }

}
