/*
 * Turns a match-share JSON object into a read-only model. Most fields are read once in the
 * constructor through opt-style lookups, so absent keys become empty strings, zeros, nulls or
 * stated defaults. The nested score, players, groups with their clips, and publisher are mapped
 * into the small holder classes below. parse is the entry point that filters out bad input.
 * displayTitle and expiresAtInt are recomputed on each read, and the top-level helpers map scene
 * keys to labels, emoji and normalized keys through SportSceneUtil.
 */
package com.ellevan.abcplus.modules.home.matchshare

import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil
import org.json.JSONObject

/**
 * 比赛分享数据：解析分享 JSON 并原样透出各字段。
 *
 * 不在这里编排文案/格式：只做解析 + 原样透出。
 *
 * 所有渲染字段都允许缺失；[parse] 对无效输入返回 null。
 */
class MatchShare(val json: JSONObject) {

    /** 分享码。 */
    val code = json.optString("code")

    /** 分享链接。 */
    val url = json.optString("url")

    /** 状态。 */
    val status = json.optString("status")

    /** 可读标题；可能为空（由 [displayTitle] 回落）。 */
    val title: String = optStringOrEmpty(json, "title")

    /** 场馆。 */
    val venueText: String = optStringOrEmpty(json, "venue")

    /** 球队。 */
    val team: String = optStringOrEmpty(json, "team")

    /** 运动场景，缺失时为 "basketball"。 */
    val sport: String = optStringOrEmpty(json, "scene").ifEmpty { "basketball" }

    /** 与 [sport] 相同。 */
    val scene: String get() = sport

    /** 赛制；可能为空。 */
    val matchType: String = optStringOrEmpty(json, "match_type")

    /** 开赛时间；可 null。 */
    val startedAt: Long? = parseIsoMillis(optStringOrEmpty(json, "started_at"))

    /** 结赛时间；可 null。 */
    val endedAt: Long? = parseIsoMillis(optStringOrEmpty(json, "ended_at"))

    /** 比分；缺失时为 null。 */
    val score: Score? = json.optJSONObject("score")?.run {
        // A score object that is present but has no keys still yields a Score, with both names
        // null because empty names are turned into null.
        Score(
            optStringOrEmpty(this, "home_name").ifEmpty { null },
            optIntOrNull(this, "home"),
            optStringOrEmpty(this, "away_name").ifEmpty { null },
            optIntOrNull(this, "away"),
        )
    }

    /** 球员列表。 */
    val players: List<Player> = json.optJSONArray("players").toJsonObjectList().map { o ->
        Player(
            name = optStringOrEmpty(o, "name"),
            team = optStringOrEmpty(o, "team").ifEmpty { null },
            points = optIntOrNull(o, "points"),
            threes = optIntOrNull(o, "threes"),
            twos = optIntOrNull(o, "twos"),
            blocks = optIntOrNull(o, "blocks"),
            isMvp = o.optBoolean("mvp"),
        )
    }

    /** 球员剪辑分组。 */
    val groups: List<Group> = json.optJSONArray("groups").toJsonObjectList().map { g ->
        val clips = g.optJSONArray("clips").toJsonObjectList().map { c ->
            Clip(
                c.optDouble("start", 0.0),
                c.optDouble("end", 0.0),
                optStringOrEmpty(c, "action").ifEmpty { null },
                optIntOrNull(c, "points"),
            )
        }
        // Empty player, team and url strings become null. bytes and duration fall back to 0 when
        // missing, so a group with no url still appears in the list.
        Group(
            player = optStringOrEmpty(g, "player").ifEmpty { null },
            team = optStringOrEmpty(g, "team").ifEmpty { null },
            url = optStringOrEmpty(g, "url").ifEmpty { null },
            bytes = g.optLong("bytes"),
            duration = g.optDouble("duration", 0.0),
            clips = clips,
        )
    }

    /** 封面地址；为空时为 null。 */
    val coverUrl: String? = optStringOrEmpty(json, "cover_url").ifEmpty { null }

    /** 是否允许保存；缺失时为 true。 */
    val isAllowSave: Boolean = json.optBoolean("allow_save", true)

    /** 总字节数。 */
    val totalBytes: Long = json.optLong("total_bytes")

    /** 总片段数。 */
    val clipCount: Int = json.optInt("clip_count")

    /** 时长（秒）。 */
    val duration: Double = json.optDouble("duration", 0.0)

    /** 发布者；缺失时 id 为 0、名字为空。 */
    val publisher: Publisher = json.optJSONObject("publisher").let { p ->
        Publisher(
            id = p?.optInt("id") ?: 0,
            name = p?.let { optStringOrEmpty(it, "name") } ?: "",
            avatar = p?.let { optStringOrEmpty(it, "avatar") }?.ifEmpty { null },
        )
    }

    /** 发布时间；可 null。 */
    val publishedAt: Long? = parseIsoMillis(optStringOrEmpty(json, "published_at"))

    /** 失效时间；可 null。 */
    val expiresAt: Long? = parseIsoMillis(optStringOrEmpty(json, "expires_at"))

    /** 发布者，用于展示。 */
    class Publisher(val id: Int, val name: String, val avatar: String?)

    /** 比分。 */
    class Score(val homeName: String?, val homeScore: Int?, val awayName: String?, val awayScore: Int?)
    /**
     * name stays non-null but may be empty. team and the stat counts are nullable so a missing
     * stat can be told apart from a real zero. isMvp is false when the key is absent.
     */
    class Player(
        val name: String,
        val team: String?,
        val points: Int?,
        val threes: Int?,
        val twos: Int?,
        val blocks: Int?,
        val isMvp: Boolean,
    )
    /**
     * start and end default to 0.0 when missing, so a clip with no bounds has zero length. action
     * and points stay null when absent.
     */
    class Clip(val start: Double, val end: Double, val action: String?, val points: Int?)
    /**
     * clips is mapped inside the same groups pass, so each Group carries its own clips list, which
     * is empty when the group has no clips array.
     */
    class Group(
        val player: String?,
        val team: String?,
        val url: String?,
        val bytes: Long,
        val duration: Double,
        val clips: List<Clip>,
    )

    /** 展示标题；title 为空时由开赛日期与赛制（赛制为空时用场景名）以空格拼成。 */
    val displayTitle: String
        get() {
            // A non-empty title is returned unchanged, and the fallback below is built only when
            // it is empty.
            if (title.isNotEmpty()) return title
            // With no start time the date part is empty and is dropped by the filter below.
            val date = startedAt?.let { formatDate(it) } ?: ""
            // For example, if matchType is "3v3" it is used directly. If it is empty, the label of
            // sport is used instead, and sport itself falls back to "basketball" when scene is
            // missing.
            val type: String = if (matchType.isEmpty()) sceneName(sport) else matchType
            // Dropping empty parts avoids a stray leading or trailing space. If both parts are
            // empty, the result is an empty string.
            return listOf(date, type).filter { it.isNotEmpty() }.joinToString(" ")
        }

    /** 距失效时间还剩的天数。 */
    val expiresAtInt: Int get() = daysUntil(expiresAt)

    /**
     * Holds the parse entry point and code formatting, which need no instance.
     */
    companion object {
        /** 解析：输入为 null、解析失败或分享码为空时返回 null。 */
        fun parse(string: String?): MatchShare? {
            // runCatching is inline, so `return null` exits parse itself. Any exception from
            // JSONObject or from field parsing in the constructor is caught and turned into null.
            val parsed = runCatching { MatchShare(JSONObject(string ?: return null)) }.getOrNull()
            // Well-formed JSON is still rejected when code is empty; for example, {"code":""}
            // parses but returns null.
            return parsed?.takeIf { it.code.isNotEmpty() }
        }

        /** 分享码格式化：6 位时前后三位以空格分隔，其它原样返回。 */
        fun formatCode(code: String): String = if (code.length == 6) code.take(3) + " " + code.drop(3) else code
    }
}

/** 场景的展示名；未知场景为篮球。 */
fun sceneName(scene: String): String = SportSceneUtil.sportSceneLabelOf(scene)

/** 场景图标，与首页运动列表同序；未知场景为奖牌。 */
fun sceneEmoji(scene: String): String =
    listOf("🏀", "⚽", "🏸", "🏐", "🏓", "🎾", "🪢", "📷", "🏅")
        .getOrElse(SportSceneUtil.sportSceneKeys().indexOf(SportSceneUtil.normalizeSportScene(scene))) { "🏅" }

/** 分享里带来的场景 key 换成本机的场景 key（未知场景归为篮球）。 */
fun toAndroidScene(scene: String): String = SportSceneUtil.normalizeSportScene(scene)

/** 发给服务端的场景 key（未知场景归为篮球）。 */
fun toServerScene(scene: String): String = SportSceneUtil.normalizeSportScene(scene)
