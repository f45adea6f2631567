/*
 * Helpers for reading JSON from the server and converting times. The org.json lookups turn a
 * missing or null value into an empty string or null. The time helpers parse and format ISO 8601
 * in UTC and produce a local date and a days-left count for display. Each call builds its own
 * SimpleDateFormat, because that class holds mutable state and cannot be shared across threads.
 */
package com.ellevan.abcplus.modules.home.matchshare

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import org.json.JSONArray
import org.json.JSONObject

/** 读字符串字段；缺失或 JSON null 时为空串。 */
fun optStringOrEmpty(o: JSONObject, key: String): String = if (o.isNull(key)) "" else o.optString(key)

/**
 * Without its own JVM name, this extension and the top-level function with the same name and
 * parameters would compile to clashing static methods.
 */
@JvmName("optStringOrEmptyOf")
fun JSONObject.optStringOrEmpty(key: String): String = optStringOrEmpty(this, key)

/** 读整数字段；缺失、null 或不是数字时为 null。 */
fun optIntOrNull(o: JSONObject, key: String): Int? =
    if (o.isNull(key)) null else (o.opt(key) as? Number)?.toInt() ?: o.optString(key).toIntOrNull()

/** 数组里的对象；null 数组为空列表，非对象元素跳过。 */
fun JSONArray?.toJsonObjectList(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

private fun isoFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** ISO 8601 时间（如 2024-05-01T12:00:00Z）转毫秒；空串或读不了时为 null。 */
fun parseIsoMillis(text: String): Long? {
    if (text.isBlank()) return null
    // The pattern with fractional seconds is tried first, then the one without. XXX accepts both Z
    // and offsets such as +08:00.
    for (pattern in arrayOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX")) {
        try {
            return isoFormat(pattern).parse(text.trim())?.time
        } catch (ignored: ParseException) {
        }
    }
    return null
}

/** 毫秒转 ISO 8601（UTC，精确到秒）。 */
fun formatIsoTime(millis: Long): String = isoFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(Date(millis))

/** 本地日期，如 2024-05-01。 */
fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

/** 距 [millis] 还剩的天数，不足一天按一天；已过或缺失为 0。 */
fun daysUntil(millis: Long?): Int {
    val left = (millis ?: return 0) - System.currentTimeMillis()
    // Partial days round up, so 1.2 days left gives 2.
    return if (left <= 0) 0 else ceil(left / 86_400_000.0).toInt()
}
