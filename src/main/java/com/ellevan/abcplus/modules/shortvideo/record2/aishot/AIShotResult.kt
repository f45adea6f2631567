/*
 * Holds one analysis result and converts it to and from JSON, where fromJson reads the keys that
 * toJson writes and falls back when the range or the optional fields are missing. The companion
 * offers two independent list steps for building the shot list. filterAttempts drops unmade
 * attempts based on the ball track before each shot. assignMadeShots then marks attempts as made
 * or adds new made shots, and returns the list sorted by time.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.graphics.PointF
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtGeometry
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.math.abs

/** 一次分析的完整结果。 */
data class AIShotResult(
    val key: String,
    var name: String,
    var duration: Double,
    var analyzedAt: Long,
    var elapsed: Double,
    /** 已分析到的视频时长。 */
    var analyzedUntil: Double,
    var shots: List<AIShot>,
    var threePointLine: FloatArray?,
    /** 分析有效区间 [rangeStart, rangeEnd]。 */
    var rangeStart: Double,
    var rangeEnd: Double,
    /** 结果来源。 */
    var origin: String?,
    /** hoop 中心 X。 */
    var hoopX: Double?,
    /** court 单应矩阵，供 projectFoot 投影用。 */
    var court: DoubleArray? = null,
    /** 机位方向。 */
    var cameraSide: String? = null,
) {
    fun threePointShots(): List<AIShot> = shots.filter { it.points == 3 }
    fun madeCount(): Int = shots.count { it.made }

    /** 落地脚点投影到 court 坐标；无 court 时返回 null。 */
    fun projectFoot(foot: PointF): DoubleArray? {
        val h = court ?: return null
        return BasketballCourtGeometry.projectHomography(
            h,
            foot.x.toDouble(),
            foot.y.toDouble(),
        )
    }

    /**
     * Counts as done once analysis is within one second of rangeEnd; e.g. rangeEnd 60.0 and
     * analyzedUntil 59.2 gives true.
     */
    fun isFullyAnalyzed(): Boolean = analyzedUntil >= rangeEnd - 1

    /**
     * Missing optional values are written as JSONObject.NULL so fromJson's isNull checks read them
     * back as null; threePointLine floats are stored as doubles.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("key", key)
        .put("name", name)
        .put("duration", duration)
        .put("analyzedAt", analyzedAt)
        .put("elapsed", elapsed)
        .put("analyzedUntil", analyzedUntil)
        .put("shots", JSONArray(shots.map { it.toJson() }))
        .put("threePointLine", threePointLine?.let { a -> JSONArray().apply { a.forEach { put(it.toDouble()) } } }
            ?: JSONObject.NULL)
        .put("rangeStart", rangeStart)
        .put("rangeEnd", rangeEnd)
        .put("origin", origin ?: JSONObject.NULL)
        .put("hoopX", hoopX ?: JSONObject.NULL)
        .put("court", court?.let { a -> JSONArray().apply { a.forEach { put(it) } } } ?: JSONObject.NULL)
        .put("cameraSide", cameraSide ?: JSONObject.NULL)

    companion object {
        /** 过滤未进的出手：出手前 2 秒内球轨迹连续、且从未进入篮筐框附近区域的视为误检并丢弃；已进的全部保留。 */
        fun filterAttempts(shots: List<AIShot>, track: List<BallPoint>): List<AIShot> =
            shots.filter { shot ->
                if (shot.made) return@filter true
                // Takes track points from 2 s before the shot up to the shot time, keeping only
                // those with confidence of at least 0.25.
                val ts = track.filter { it.time >= shot.time - 2 && it.time <= shot.time && it.confidence >= 0.25f }
                // Thin evidence keeps the shot: fewer than 10 points, a first point later than 1.5
                // s before, or a last point earlier than 0.25 s before. E.g. a shot at 10.0 whose
                // first point is at 8.7 is kept.
                if (ts.size < 10 || ts.first().time > shot.time - 1.5 || ts.last().time < shot.time - 0.25) return@filter true
                // A gap of more than 0.25 s between neighbouring points keeps the shot, unless
                // both points lie more than two box heights below their box's bottom.
                val hasExit = ts.zipWithNext().any { (a, b) -> b.time - a.time > 0.25 && !(isDeepBelow(a) && isDeepBelow(b)) }
                if (hasExit) return@filter true
                // A point passes only if it has a non-empty box, is not more than half a box
                // height above the top, and is either below the bottom or more than 1.5 box widths
                // from the box center. The shot is dropped only when every point passes.
                val allContinue = ts.all { p ->
                    val r = p.bounds ?: return@all false
                    if (r.width() <= 0 || r.height() <= 0) return@all false
                    if (p.y < r.top - r.height() * 0.5f) return@all false
                    p.y > r.bottom || abs(p.x - r.centerX()) > r.width() * 1.5f
                }
                !allContinue
            }

        private fun isDeepBelow(p: BallPoint): Boolean {
            val r = p.bounds ?: return false
            return p.y > r.bottom + r.height() * 2
        }

        // key, name, duration, analyzedAt, elapsed, analyzedUntil and shots are required, and
        // their getters throw JSONException when absent; cameraSide becomes null whether it is
        // missing or explicitly null.
        fun fromJson(json: JSONObject): AIShotResult {
            val shotsArr = json.getJSONArray("shots")
            val lineArr = json.optJSONArray("threePointLine")
            return AIShotResult(
                key = json.getString("key"),
                name = json.getString("name"),
                duration = json.getDouble("duration"),
                analyzedAt = json.getLong("analyzedAt"),
                elapsed = json.getDouble("elapsed"),
                analyzedUntil = json.getDouble("analyzedUntil"),
                shots = (0 until shotsArr.length()).map { AIShot.fromJson(shotsArr.getJSONObject(it)) },
                threePointLine = lineArr?.let { FloatArray(it.length()) { i -> it.getDouble(i).toFloat() } },
                // 缺分析区间时回退整段视频
                rangeStart = json.optDouble("rangeStart", 0.0),
                rangeEnd = json.optDouble("rangeEnd", json.getDouble("duration")),
                // 缺 origin/hoopX/court 时为 null
                origin = if (json.isNull("origin")) null else json.optString("origin"),
                hoopX = json.optDoubleOrNull("hoopX"),
                court = json.optJSONArray("court")?.let { DoubleArray(it.length()) { i -> it.getDouble(i) } },
                cameraSide = if (json.isNull("cameraSide") || !json.has("cameraSide")) null else json.optString("cameraSide"),
            )
        }

        /** 把进球时刻合并到出手列表：每个进球时刻配给 10 秒内最近的未进出手并标为已进；
         *  找不到时按该时刻补一个已进出手。结果按时间排序。 */
        fun assignMadeShots(attempts: List<AIShot>, madeTimes: List<Double>): List<AIShot> {
            // Works on copies, so marking a shot as made does not change the caller's objects.
            val result = attempts.map { it.copy() }.toMutableList()
            for (made in madeTimes) {
                // Each made time claims at most one still-unmade attempt; on a tie, minByOrNull
                // picks the lower index. E.g. with attempts at 3 and 20 and a made time of 12, the
                // distances are 9 and 8, so the attempt at 20 is marked.
                val candidates = result.indices.filter { !result[it].made && abs(result[it].time - made) <= 10.0 }
                val bestIdx = candidates.minByOrNull { abs(result[it].time - made) }
                if (bestIdx != null) result[bestIdx].made = true
                else result.add(AIShot(id = UUID.randomUUID().toString(), time = made, made = true))
            }
            // sortBy is stable, so shots with equal times keep their order.
            if (result.size > 1) result.sortBy { it.time }
            return result
        }
    }
}
