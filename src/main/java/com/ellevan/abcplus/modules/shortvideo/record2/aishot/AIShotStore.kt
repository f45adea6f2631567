/*
 * Persists results and cover images under filesDir/AIShot, naming both files of an entry by the
 * SHA-256 hex of its key, and keeps the capture window lengths in private SharedPreferences. save
 * writes JSON through a temp file and a rename. load, loadAll and getThumbnail read entries back,
 * giving null or skipping the entry when parsing fails. makeKey builds the key that jsonFile and
 * thumbnailFile hash, so one key always maps to the same pair of files.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * AIShot 缓存。
 *
 * 目录：filesDir/AIShot/。每个缓存条目存：
 *  - `<sha256(key)>.json`            — AIShotResult 载荷
 *  - `<sha256(key)>.jpg`             — 封面
 *
 * `key` 是任意稳定字符串（通常 `<origin>@<offsetMs>`）；我们对它做哈希，得到文件系统
 * 安全的名字。
 */
class AIShotStore(context: Context) {

    val dir: File = File(context.filesDir, "AIShot").apply { mkdirs() }
    private val prefs: SharedPreferences =
        context.getSharedPreferences("abc.aiShot", Context.MODE_PRIVATE)

    // 抓拍的前后偏移（秒）—— before/after 拆开保存。
    var beforeSeconds: Double
        get() = prefs.getFloat("before", 8f).toDouble()
        set(value) { prefs.edit().putFloat("before", value.toFloat()).apply() }
    /**
     * Values are stored as Float, so 2.1 reads back as about 2.0999999; the defaults are 8 s
     * before and 2 s after.
     */
    var afterSeconds: Double
        get() = prefs.getFloat("after", 2f).toDouble()
        set(value) { prefs.edit().putFloat("after", value.toFloat()).apply() }

    // —— 缓存条目 ——————

    fun loadAll(): List<AIShotResult> {
        // listFiles returns null when the directory can't be listed, which gives an empty list;
        // files that fail to parse are dropped.
        val files = dir.listFiles { f -> f.isJsonFile() } ?: return emptyList()
        return files.mapNotNull { f ->
            runCatching { AIShotResult.fromJson(JSONObject(f.readText())) }.getOrNull()
        }.sortedByDescending { it.analyzedAt }
    }

    fun load(key: String): AIShotResult? = runCatching {
        AIShotResult.fromJson(JSONObject(jsonFile(key).readText()))
    }.getOrNull()

    fun save(result: AIShotResult) {
        // The file name comes from result.key, the key that load(key) reads.
        val target = jsonFile(result.key)
        val tmp = File(target.path + ".tmp")
        tmp.writeText(result.toJson().toString())
        // If the rename over the target fails, the old file is deleted and the rename is tried
        // again.
        if (!tmp.renameTo(target)) { target.delete(); tmp.renameTo(target) }
    }

    fun getThumbnail(key: String): Bitmap? {
        val f = thumbnailFile(key)
        return if (f.isFile) BitmapFactory.decodeFile(f.path) else null
    }

    fun hasThumbnail(key: String): Boolean = thumbnailFile(key).isFile

    fun saveThumbnail(image: Bitmap, key: String) {
        runCatching {
            // Written as JPEG at quality 80; write errors are ignored.
            FileOutputStream(thumbnailFile(key)).use { image.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
    }

    fun delete(key: String) {
        jsonFile(key).delete()
        thumbnailFile(key).delete()
    }

    fun thumbnailFile(key: String): File = File(dir, "${hash(key)}.jpg")
    fun jsonFile(key: String): File = File(dir, "${hash(key)}.json")
    /**
     * Each byte becomes two lowercase hex digits, which gives a 64-character name.
     */
    private fun hash(key: String): String =
        MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        /** 由源与偏移毫秒拼出缓存 key。 */
        fun makeKey(origin: String, offsetMs: Long): String = "$origin@$offsetMs"
    }
}

private fun File.isJsonFile(): Boolean = extension == "json"
