/*
 * Builds, validates and persists per-match scoreboard summaries (team names, scores, player rows,
 * voice keyword counts) for marker recordings. Stats are either read back as Gson JSON from one
 * SharedPreferences file or derived from time-ordered RecordBean lists in fromRecords. For local
 * sessions, build overlays box-score rows and folder metadata on the derived stats, then lets a
 * stored entry override names and scores. forVideo decides which stored key or session records to
 * use, and save, saveBoard, remove and clear write to the same prefs file.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.content.Context

import androidx.annotation.Keep

import com.ellevan.abcplus.modules.shortvideo.record2.DuelPlayerScoreboard
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordGroup
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.MarkerOnlyRecordPolicy
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Gson serializes these mutable fields by name, so json(), saved entries and parseJson all depend
 * on the field names staying as they are.
 */
@Keep
class MarkerMatchStats {
  var matchName: String = ""
  var scene: String = "basketball"
  var homeName: String = "红队"
  var awayName: String = "蓝队"
  var homeScore: Int = 0
  var awayScore: Int = 0
  var players: ArrayList<BasketballPlayerStats> = arrayListOf()
  var keywords: ArrayList<Keyword> = arrayListOf()

  /**
   * One entry per voice keyword and roster group, where count is the number of matching records
   * and rosterGroup is 0 for records whose group is outside 1..2.
   */
  @Keep
  data class Keyword(
    val name: String,
    val rosterGroup: Int,
    val count: Int
  )

  /**
   * Goes through a Gson string so callers get an org.json object with the same field names that
   * parseJson checks.
   */
  fun json(): JSONObject = JSONObject(gson.toJson(this))

  companion object {
    private val gson = Gson()
    // Every entry shares this file, keyed by either a group id or "local_<start>".
    private fun prefs(c: Context) = c.getSharedPreferences("marker_match_stats_v1", Context.MODE_PRIVATE)

    private fun load(c: Context, key: String): MarkerMatchStats? {
      val raw = prefs(c).getString(key, null) ?: return null
      // Unparseable or rejected JSON yields null instead of throwing.
      return runCatching { parseJson(JSONObject(raw)) }.getOrNull()
    }

    // All four keys must be present. saveBoard entries pass this check because Gson writes their
    // empty lists as [].
    fun parseJson(json: JSONObject?): MarkerMatchStats? {
      if (json == null || !json.has("homeScore") || !json.has("awayScore") ||
          json.optJSONArray("players") == null || json.optJSONArray("keywords") == null
      ) return null
      // A negative score, a blank player name, or a blank or non-positive keyword fails a require,
      // and runCatching turns that into null.
      return runCatching {
        gson.fromJson(json.toString(), MarkerMatchStats::class.java).also {
          require(it.homeScore >= 0 && it.awayScore >= 0)
          require(it.players.all { p -> !p.playerName.isNullOrBlank() })
          require(it.keywords.all { k -> k.name.isNotBlank() && k.count > 0 })
        }
      }.getOrNull()
    }

    fun fromGroup(c: Context, group: MarkerRecordGroup) =
      build(c, group.id, group.primaryTimeMs, group.source == "local_record", group.records)

    fun build(
      c: Context,
      id: String,
      start: Long,
      local: Boolean,
      records: Map<String, List<RecordBean>>
    ): MarkerMatchStats {
      // For non-local groups a stored entry is returned unchanged and the records are ignored. So
      // in the rest of this method, stored can only be non-null for local sessions.
      val stored = load(c, id)
      if (!local && stored != null)
        return stored

      val key = start.toString()
      val folder = AbCameraMediaRepository.getFolder(key)
      val folderScene = if (local) SportSceneUtil.readSportScene(folder) else null
      // The scene comes from the stored entry first, then a non-blank folder scene, then
      // basketball.
      val scene = stored?.scene ?: folderScene?.takeUnless { it.isBlank() } ?: "basketball"
      val stats = fromRecords(records, scene)
      if (local) {
        val manual =
          SessionManualPlayerStatsStore.getInstance().loadStats(start, key)
        
        val extendedBoxScore = PlayerScoreEventStore.mergeBoxScore(key, manual, stats.scene)
        // Box score rows replace record-derived players that share the same id
        val byId = LinkedHashMap<String?, BasketballPlayerStats>()
        // Record-derived players are keyed by playerId first, so the LinkedHashMap keeps their
        // order and appends box-score players that are new.
        stats.players.associateByTo(byId) { it.playerId }
        extendedBoxScore.forEach {
          // Rows with a blank id are dropped. A row's score is added to its team only when the
          // records have no key for that player, because fromRecords already counted such players.
          // Example: a row with id 7, group 1 and score 5, and no key for player 7, adds 5 to
          // homeScore.
          if (!it.playerId.isNullOrBlank()) {
            byId[it.playerId] = it
            if (!records.containsKey(DuelPlayerScoreboard.buildPlayerKey(it.playerId))) {
              if (it.rosterGroup == 1) stats.homeScore += it.score
              if (it.rosterGroup == 2) stats.awayScore += it.score
            }
          }
        }
        stats.players = ArrayList(byId.values)
        stats.matchName = SportSceneUtil.loadMatchName(c, folder).orEmpty()
        stats.homeName = SportSceneUtil.readHomeTeamName(folder).orEmpty().ifBlank { stats.homeName }
        stats.awayName = SportSceneUtil.readAwayTeamName(folder).orEmpty().ifBlank { stats.awayName }
      }

      // The stored board wins on scores and team names even if those are blank; only matchName
      // keeps the folder value when the stored one is blank.
      stored?.let {
        if (it.matchName.isNotBlank()) stats.matchName = it.matchName
        stats.homeName = it.homeName
        stats.awayName = it.awayName
        stats.homeScore = it.homeScore
        stats.awayScore = it.awayScore
      }
      return stats
    }

    @JvmStatic
    fun forVideo(c: Context, explicitGroup: String?, folder: String?, path: String?, start: Long): MarkerMatchStats? {
      // Without an explicit or linked group, only a board saved by saveBoard for this start time
      // can be returned.
      val group = explicitGroup ?: SyncedMarkerVideoLinkStore.findUniqueKey(c, folder, path)
        ?: return load(c, "local_$start")
      // A stored entry takes priority. Otherwise the session's records are derived with the
      // default scene, and an empty session returns null.
      return load(c, group) ?: MarkerRecordRepository().loadRecordsBySession(group).takeIf { it.isNotEmpty() }
        ?.let(::fromRecords)
    }

    fun fromRecords(
      records: Map<String, List<RecordBean>>,
      scene: String = "basketball"
    ) =
      MarkerMatchStats().apply {
        this.scene = scene
        records.forEach { (key, beans) ->
          if (beans.isEmpty()) return@forEach
          // Each key's records are time-sorted, so last() and lastOrNull refer to the latest
          // record.
          val sorted = beans.sortedBy { it.time }
          // A group name that is blank or equal to the key is treated as absent.
          val name = RecordBean.firstGroupName(sorted).takeUnless { it.isNullOrBlank() || it == key }
          when {
            key.startsWith("voice_keyword_") || key.startsWith("voice_keyword:") -> {
              val keywordName = name ?: RecordTimeHelper.resolveVoiceName(key)
              sorted.groupBy { it.rosterGroup.takeIf { g -> g in 1..2 } ?: 0 }
                .forEach { (group, items) -> keywords += Keyword(keywordName, group, items.size) }
            }

            else -> {
              // Team and player totals use the score of the latest record, not a sum over the
              // records.
              val sc = MarkerOnlyRecordPolicy.scoreOf(sorted.last())
              when {
                key == "p1" || key == DuelPlayerScoreboard.groupKey(1) -> {
                  homeScore += sc
                  if (key == "p1" && name != null) homeName = name
                }

                key == "p2" || key == DuelPlayerScoreboard.groupKey(2) -> {
                  awayScore += sc
                  if (key == "p2" && name != null) awayName = name
                }

                DuelPlayerScoreboard.isPlayerKey(key) && !DuelPlayerScoreboard.isGroupKey(key) -> {
                  // Without a group name, the label uses the last six characters of the key.
                  val stats = BasketballPlayerStats(name ?: "球员 · ${key.takeLast(6)}")
                  stats.playerId = key.removePrefix("roster_score_")
                  stats.rosterGroup = sorted.lastOrNull { it.rosterGroup in 1..2 }?.rosterGroup ?: 0
                  var pre = 0
                  var index = 0
                  sorted.forEach {
                    // pointValue also receives whether an earlier record exists and that record's
                    // score, tracked in pre and index.
                    val pt = MarkerOnlyRecordPolicy.pointValue(key, it, it.isMarkerOnly, index > 0, pre)
                    stats.score += pt
                    // In football every point counts as both a shot and a shot on target.
                    if (scene == "football") {
                      stats.footballShots += pt
                      stats.footballShotsOnTarget += pt
                    } else when (pt) {
                      1 -> stats.pt1Made += 1
                      2 -> {
                        stats.pt2Attempts += 1
                        stats.pt2Made += 1
                        stats.shotAttempts += 1
                        stats.shotMade += 1
                      }

                      3 -> {
                        stats.pt3Attempts += 1
                        stats.pt3Made += 1
                        stats.shotAttempts += 1
                        stats.shotMade += 1
                      }
                    }
                    pre = MarkerOnlyRecordPolicy.scoreOf(it)
                    index++
                  }
                  players += stats
                  // A player with group 0 adds to neither team.
                  if (stats.rosterGroup == 1) homeScore += sc
                  if (stats.rosterGroup == 2) awayScore += sc
                }
              }
            }
          }
        }
      }

    @JvmStatic
    fun save(c: Context, key: String, value: MarkerMatchStats) =
      prefs(c).edit().putString(key, gson.toJson(value)).apply()

    @JvmStatic
    fun saveBoard(
      c: Context,
      start: Long,
      title: String,
      scene: String,
      home: String,
      away: String,
      homeScore: Int,
      awayScore: Int
    ) {
      // A non-positive start is ignored, so a "local_0" entry is never written.
      if (start <= 0L) return
      save(
        c, "local_$start", MarkerMatchStats().apply {
          matchName = title
          this.scene = scene
          homeName = home
          awayName = away
          this.homeScore = homeScore
          this.awayScore = awayScore
        }
      )
    }

    @JvmStatic
    fun clear(c: Context) = prefs(c).edit().clear().apply()

    @JvmStatic
    fun remove(c: Context, key: String) = prefs(c).edit().remove(key).apply()
  }
}
