/*
 * Holds a local match that is ready to share: an optional score, per-player stats and named groups
 * of clips. Player lookup and the derived names are computed from these lists on every access.
 */
package com.ellevan.abcplus.modules.home.matchshare

import kotlin.math.max

/**
 * 待分享的本地比赛：比分、球员与分段集锦。
 */
class MatchSharePlan(
    val folder: String,
    val scene: String,
    val startedAt: Long,
    val endedAt: Long?,
    val defaultTitle: String,
    val score: Score?,
    val players: List<Player>,
    val groups: List<Group>
) {
    /**
     * A null name returns null; otherwise this returns the first player whose name matches
     * exactly.
     */
    fun findPlayer(name: String?): Player? =
        name?.let { n -> players.find { it.name == n } }

    /**
     * Players without positive points are skipped, so this is null when nobody scored; on a tie
     * maxByOrNull keeps the first player listed.
     */
    val topScorerName get() = players.filter { it.points > 0 }.maxByOrNull { it.points }?.name
    /**
     * Lists player names followed by non-null group names, keeping any duplicates.
     */
    val collectNames get() = players.map { it.name } + groups.mapNotNull { it.name }

    data class Score(val homeName: String, val home: Int, val awayName: String, val away: Int)
    class Player(val name: String, val team: String?, val points: Int, val threes: Int, val twos: Int, val blocks: Int)
    class Group(val id: String, val name: String?, val team: String?, val clips: List<Clip>)
    class Clip(val id: String, val title: String, val source: String, val start: Double, val end: Double, val points: Int?) {
        /**
         * Clamped at zero when end precedes start; start 12.5 and end 10.0 give 0.0.
         */
        val duration get() = max(0.0, end - start)
    }
}
