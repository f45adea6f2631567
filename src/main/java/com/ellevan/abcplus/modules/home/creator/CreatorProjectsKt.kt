/*
 * JSON helpers used by draft code to list array objects and to pick a track by type.
 */
package com.ellevan.abcplus.modules.home.creator

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.toObjectList(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

/**
 * Throws NoSuchElementException when no track has that type.
 */
fun JSONObject.findTrack(type: String): JSONObject =
    getJSONArray("tracks").toObjectList().first { it.getString("type") == type }
