/*
 * Keeps a local music library built from the `/api/v2/music` catalog. fetchCatalog downloads the
 * catalog, filters and rewrites it with normalizeCatalog, and saves that text in shared
 * preferences. loadCatalog, findTrack and resolveTrack read only that saved snapshot, so a track
 * can be found only after at least one fetch has succeeded. Each track's file lives under
 * filesDir/creator/music, named by fileNameFor. downloadTrack writes it there, and localFileFor
 * looks it up there. withLocalFlags recomputes the "local" flags on every load, so the saved
 * snapshot never carries them.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.Context
import android.content.SharedPreferences
import com.evratix.baseproject.config.ApiConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * 曲库：拉取 `/api/v2/music` 目录、本地缓存目录快照、下载并校验曲目文件。
 *  · 目录拉取失败时仍可使用上次保存的本地快照
 */
object CreatorMusicLibrary {
    /**
     * Preference key that holds the normalized catalog text; fetchCatalog writes it and
     * storedCatalog reads it.
     */
    private const val CATALOG_KEY = "catalog.v1"
    /**
     * Tracks whose license is not exactly one of these strings are dropped during normalization.
     */
    private val ALLOWED_LICENSES = setOf("CC0-1.0", "CC-BY-4.0")

    /**
     * Gives "" for both a missing key and an explicit JSON null, so later emptiness checks treat
     * the two the same way.
     */
    private fun JSONObject.textOf(key: String): String =
        if (isNull(key)) "" else optString(key)

    /**
     * Works offline: reads the saved snapshot, or an empty catalog, and adds the download flags.
     */
    fun loadCatalog(context: Context): JSONObject = withLocalFlags(context, storedCatalog(context))

    /**
     * Creates the directory if it is absent, so callers can build file paths under it right away.
     */
    fun musicDir(context: Context): File =
        File(context.filesDir, "creator/music").apply { mkdirs() }

    /** 把曲目文件下载到本地曲库（内容哈希寻址）。 */
    fun downloadTrack(
        context: Context,
        track: JSONObject,
        progress: (Double) -> Unit
    ): File {
        // The target name comes from fileNameFor, so a later localFileFor call with the same track
        // finds this file.
        val dest = File(musicDir(context), fileNameFor(track))
        val part = File(dest.path + ".part")
        val url = URL(track.getString("url"))
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("下载失败")
            val contentLength = connection.contentLengthLong
            val digest = MessageDigest.getInstance("SHA-256")
            // Only a 64-character value is checked; with any other value the download is accepted
            // without verification.
            val expected = track.optString("sha256").takeIf { it.length == 64 }
            connection.inputStream.use { input ->
                FileOutputStream(part).use { out ->
                    val buf = ByteArray(64 * 1024)
                    var total = 0L
                    var lastStep = -1
                    // Progress is reported in steps of 1/50, and only when the step changes. For
                    // example, with a 1,000,000-byte body, 65,536 bytes read gives step 3, which
                    // is reported as 0.06. When the length is unknown (≤ 0), no progress is
                    // reported.
                    while (true) {
                        val read = input.read(buf)
                        if (read < 0) break
                        out.write(buf, 0, read)
                        digest.update(buf, 0, read)
                        total += read
                        if (contentLength > 0) {
                            val step = (total * 50 / contentLength).toInt()
                            if (step != lastStep) {
                                lastStep = step
                                progress(step / 50.0)
                            }
                        }
                    }
                }
            }
            // 与目录声明的内容哈希比对
            if (expected != null) {
                // Builds a lowercase hex string to match the lowercase form that normalizeCatalog
                // stores.
                val actual = digest.digest().joinToString("") { "%02x".format(it) }
                if (actual != expected) throw IOException("曲子校验失败，请重试")
            }
            // The final name appears only after the hash check passes, so localFileFor never sees
            // a partial file.
            if (!part.renameTo(dest)) throw IOException("无法保存曲子")
            return dest
        } finally {
            connection.disconnect()
            // After a successful rename the .part file is gone; after any exception, the leftover
            // partial file is removed.
            if (part.exists()) part.delete()
        }
    }

    /** 文件名：内容哈希前 12 位（无哈希时为 nohash）+ id。 */
    fun fileNameFor(track: JSONObject): String {
        val sha = track.optString("sha256")
        // Example: a track with no valid hash and id "rain-01" becomes "nohash-rain-01.m4a".
        val prefix = if (sha.length == 64) sha.take(12) else "nohash"
        return "$prefix-${track.getString("id")}.m4a"
    }

    fun localFileFor(context: Context, track: JSONObject): File? {
        val file = File(musicDir(context), fileNameFor(track))
        // An empty file counts as not downloaded.
        return if (file.isFile && file.length() > 0) file else null
    }

    private fun withLocalFlags(context: Context, catalog: JSONObject): JSONObject {
        // 在副本上为每首曲目标记是否已下载到本地
        val result = JSONObject(catalog.toString())
        // Flags are set on the tracks of a fresh parse of the catalog text, not on the object
        // passed in.
        val tracks = result.getJSONArray("tracks").toObjectList()
        for (track in tracks) {
            track.put("local", localFileFor(context, track) != null)
        }
        return result
    }

    /** 规范化目录：只保留有地址、许可证允许且 id 合法的曲目。 */
    private fun normalizeCatalog(body: JSONObject): JSONObject {
        // Categories are copied with only kind, key and name, each converted to text.
        val categories = body.optJSONArray("categories")?.toObjectList().orEmpty().map { c ->
            JSONObject()
                .put("kind", c.textOf("kind"))
                .put("key", c.textOf("key"))
                .put("name", c.textOf("name"))
        }
        val tracks = ArrayList<JSONObject>()
        for (track in body.optJSONArray("tracks")?.toObjectList().orEmpty()) {
            val url = track.textOf("url")
            val license = track.textOf("license")
            if (url.isEmpty() || license !in ALLOWED_LICENSES) continue
            // id 会进入下载缓存文件名，收窄到安全字符集（防路径穿越）
            val id = track.textOf("id")
            if (!Regex("[A-Za-z0-9._-]{1,80}").matches(id)) continue
            // Stored in lowercase if it is 64 hex digits; otherwise stored as JSON null.
            val sha = track.textOf("sha256").lowercase()
            // A numeric "recommended" counts as true when it is above 0. For example, 1 gives true
            // and 0 gives false.
            tracks.add(
                JSONObject()
                    .put("id", id)
                    .put("kind", track.textOf("kind"))
                    .put("category", track.textOf("category"))
                    .put("title", track.textOf("title"))
                    .put("author", track.textOf("author"))
                    .put("license", license)
                    .put("attribution", track.textOf("attribution"))
                    .put("url", url)
                    .put("duration", track.optDouble("duration", 0.0))
                    .put("sha256", if (sha.matches(Regex("[0-9a-f]{64}"))) sha else JSONObject.NULL)
                    .put("recommended", track.optBoolean("recommended") ||
                        track.optDouble("recommended", 0.0) > 0))
        }
        return JSONObject().put("categories", JSONArray(categories)).put("tracks", JSONArray(tracks))
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("creator.music", Context.MODE_PRIVATE)

    fun fetchCatalog(context: Context): JSONObject {
        val url = URL(ApiConfig.APP_DOMAIN.trimEnd('/') + "/api/v2/music")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("曲库加载失败")
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val normalized = normalizeCatalog(JSONObject(body))
            // The snapshot is saved before local flags are added. A failed request or bad JSON
            // throws before this line, so the previous snapshot stays in place.
            preferences(context).edit().putString(CATALOG_KEY, normalized.toString()).apply()
            return withLocalFlags(context, normalized)
        } finally {
            connection.disconnect()
        }
    }

    private fun storedCatalog(context: Context): JSONObject {
        // Unparseable cached text falls through to an empty catalog instead of throwing.
        preferences(context).getString(CATALOG_KEY, null)?.let { cached ->
            runCatching { JSONObject(cached) }.getOrNull()?.let { return it }
        }
        return JSONObject().put("categories", JSONArray()).put("tracks", JSONArray())
    }

    fun findTrack(context: Context, id: String): JSONObject? =
        storedCatalog(context).getJSONArray("tracks").toObjectList().firstOrNull { it.optString("id") == id }

    /**
     * 确保曲目已下载到本地，再导入并返回其描述（不含 uri）。
     */
    fun resolveTrack(
        context: Context,
        id: String,
        progress: (Double) -> Unit
    ): JSONObject {
        val track = findTrack(context, id)
            ?: throw IllegalArgumentException("曲库里没有这首曲子")
        // An existing non-empty local file is reused; otherwise the track is downloaded and
        // progress is reported during the download.
        val file = localFileFor(context, track) ?: downloadTrack(context, track, progress)
        return JSONObject(
            CreatorProjects
                .importAudio(context, file, track.optString("title"))
                .toString()
        ).apply { remove("uri") } // 去掉设备 uri
    }
}
