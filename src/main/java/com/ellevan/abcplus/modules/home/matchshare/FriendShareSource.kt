/*
 * Records where a friend-shared match came from and round-trips that record through JSON, with the
 * two nullable fields stored as JSON null.
 */
package com.ellevan.abcplus.modules.home.matchshare

import org.json.JSONObject

/**
 * 朋友分享的比赛来源信息。
 */
class FriendShareSource(
    val code: String,
    val publisherName: String,
    val publishedAt: Long?,
    val savedAt: Long,
    val player: String?
) {
    /**
     * Nulls go in as JSONObject.NULL so their keys stay present.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("code", code)
        .put("publisherName", publisherName)
        .put("publishedAt", publishedAt ?: JSONObject.NULL)
        .put("savedAt", savedAt)
        .put("player", player ?: JSONObject.NULL)

    companion object {
        // A missing or null publishedAt reads back as null, and a missing savedAt reads back as 0.
        // An empty player result becomes null.
        fun fromJson(o: JSONObject): FriendShareSource = FriendShareSource(
            code = o.optString("code"),
            publisherName = o.optString("publisherName"),
            publishedAt = if (o.isNull("publishedAt")) null else o.optLong("publishedAt"),
            savedAt = o.optLong("savedAt"),
            player = optStringOrEmpty(o, "player").ifEmpty { null }
        )
    }
}
