/*
 * Reads a JSON number as Double, or null when the key is missing or null.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import org.json.JSONObject

internal fun JSONObject.optDoubleOrNull(key: String): Double? {
    if (!has(key) || isNull(key)) return null
    return optDouble(key)
}
