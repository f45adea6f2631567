/*
 * Holds one detected shot with its time, outcome and optional overrides, turns it into a clip
 * range, and round-trips it through JSON with toJson and fromJson.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.graphics.PointF
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

data class AIShot(
    val id: String,
    var time: Double,
    var made: Boolean,
    var start: Double? = null,
    var end: Double? = null,
    var points: Int? = null,
    var foot: PointF? = null
) {
    /**
     * A missing start or end falls back to time minus defaultPre or time plus defaultPost. Start
     * is floored at 0, and end is kept at least 1s after start, then capped at duration. Time 2,
     * pre 3, post 2 and duration 10 give (0, 4).
     */
    fun computeRange(defaultPre: Double, defaultPost: Double, duration: Double): Pair<Double, Double> {
        val finalStart = max(0.0, start ?: (time - defaultPre))
        val finalEnd = min(duration, max(end ?: (time + defaultPost), finalStart + 1.0))
        return finalStart to finalEnd
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // Null fields are written as JSON null so every key is present, and foot becomes a
        // two-element [x, y] array.
        return JSONObject()
            .put("id", id)
            .put("time", time)
            .put("made", made)
            .put("start", start ?: JSONObject.NULL)
            .put("end", end ?: JSONObject.NULL)
            .put("points", points ?: JSONObject.NULL)
            .put("foot", foot?.let { JSONArray().put(it.x.toDouble()).put(it.y.toDouble()) } ?: JSONObject.NULL)
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): AIShot {
            val foot = json.optJSONArray("foot")
            return AIShot(
                id = json.getString("id"),
                time = json.getDouble("time"),
                made = json.getBoolean("made"),
                start = json.optDoubleOrNull("start"),
                end = json.optDoubleOrNull("end"),
                points = if (json.isNull("points")) null else json.optInt("points"),
                foot = foot?.let { PointF(it.getDouble(0).toFloat(), it.getDouble(1).toFloat()) }
            )
        }
    }
}
