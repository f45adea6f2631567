/*
 * Reads one owned-share record from a JSON object into read-only fields. ISO timestamps are turned
 * into epoch millis, and a blank cover URL becomes null. isActive and daysLeft are recomputed
 * against the current clock on every read.
 */
package com.ellevan.abcplus.modules.home.matchshare

import org.json.JSONObject

class MatchShareOwned(json: JSONObject) {
    val code: String = json.optString("code")
    val status: String = json.optString("status")
    val title: String = json.optStringOrEmpty("title")
    val scene: String = json.optStringOrEmpty("scene")
    val startedAt: Long? = parseIsoMillis(json.optStringOrEmpty("started_at"))
    val coverUrl: String? = json.optStringOrEmpty("cover_url").takeIf { it.isNotEmpty() }
    val clipCount: Int = json.optInt("clip_count")
    val totalBytes: Long = json.optLong("total_bytes")
    val views: Int = json.optInt("views")
    val saves: Int = json.optInt("saves")
    val publishedAt: Long? = parseIsoMillis(json.optStringOrEmpty("published_at"))
    val expiresAt: Long? = parseIsoMillis(json.optStringOrEmpty("expires_at"))

    /**
     * A missing expiresAt counts as 0, so the share is never active, even when its status is
     * "active".
     */
    val isActive get() = status == "active" && (expiresAt ?: 0L) > System.currentTimeMillis()
    /**
     * A missing expiry passes the current time to daysUntil.
     */
    val daysLeft get() = daysUntil(expiresAt ?: System.currentTimeMillis())
}
