/*
 * Stores the video creator's drafts and imported media sources on the device. All drafts live in
 * one JSON array in files/creator/projects.json. That file is read and replaced as a whole under
 * this object's lock. Sources are JSON rows in the creator.sources shared preferences, keyed by a
 * name-based UUID of the media Uri, and each can have a JPEG thumbnail named after the same id.
 * The import methods register rows. Draft summaries and the source list look rows up by each
 * clip's src id, and a source counts as usable only while its Uri still opens for reading.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.text.format.DateUtils
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// 草稿(JSON数组)落盘到 files/creator/projects.json；视频原文件绝不复制，只记 Uri；缩略图 files/creator/<id>.jpg
object CreatorProjects {

    /**
     * Volatile, so a draft assigned on one thread is seen by readers of currentDraft on another.
     */
    @Volatile
    var cachedDraft: JSONObject? = null
    val currentDraft: JSONObject?
        get() = cachedDraft

    @Synchronized
    fun readDrafts(c: Context): JSONArray {
        return try {
            // A missing file yields an empty array; malformed JSON is not caught and throws
            // JSONException.
            JSONArray(draftsFile(c).readFully().toString(Charsets.UTF_8))
        } catch (e: FileNotFoundException) {
            JSONArray()
        }
    }

    @Synchronized
    fun writeDrafts(c: Context, drafts: JSONArray) {
        // AtomicFile keeps the previous contents recoverable until finishWrite, and failWrite
        // rolls back a partial write before the exception is rethrown.
        val file = draftsFile(c)
        val out = file.startWrite()
        try {
            out.write(drafts.toString().toByteArray(Charsets.UTF_8))
            file.finishWrite(out)
        } catch (e: Exception) {
            file.failWrite(out); throw e
        }
    }

    fun listDraftSummaries(c: Context): JSONArray {
        // Drafts are listed in stored order, and only the first one gets its cover generated here.
        val drafts = readDrafts(c).toObjectList()
        // 为列表中第一个草稿确保生成封面，失败忽略
        drafts.firstOrNull()?.let { newest ->
            runCatching {
                CreatorCovers.resolveCoverFile(c, newest.getJSONObject("project"), generate = true)
            }
        }
        val result = ArrayList<JSONObject>()
        for (d in drafts) {
            val clips = getVideoClips(d)
            // A draft with no video clip produces no card at all.
            val first = clips.firstOrNull() ?: continue
            val id = d.getString("id")
            // 标题优先取来源行的名字，没有来源行时用草稿 source 的名字
            val title = (findRow(c, first.getString("src"))?.optString("name")
                ?: d.getJSONObject("project").getJSONObject("source").optString("name"))
            val updatedAt = d.getLong("updatedAt")
            // 缺料：片段/配乐里任一 src 的来源行已删除，或原 Uri 已无法打开，一律置丢失态
            val externalItems = clips + d.getJSONObject("project").findTrack("music")
                .getJSONArray("items").toObjectList()
            // Each clip and music item is checked, and one deleted row or unopenable Uri marks the
            // whole draft missing.
            val missing = externalItems.any { item ->
                val row = findRow(c, item.getString("src"))
                row == null || !isSourceAvailable(c, row)
            }
            result.add(
                JSONObject()
                    .put("id", id)
                    .put("title", title)
                    .put("detail", buildSummary(d, clips))
                    .put("when", DateUtils.getRelativeTimeSpanString(updatedAt).toString())
                    .put("updatedAt", updatedAt)
                    .put("img", "/draft/" + Uri.encode(id))
                    .put("missing", missing)
            )
        }
        return JSONArray(result)
    }

    private fun getVideoClips(draft: JSONObject): List<JSONObject> =
        draft.getJSONObject("project").findTrack("video").getJSONArray("clips").toObjectList()

    /** 找对应草稿并返回封面文件；没有封面时退回第一个片段的缩略图 */
    fun getCoverFile(c: Context, id: String, generate: Boolean = false): File? {
        // Returns null when no draft has this id. If the cover lookup throws or returns null, the
        // first clip's source thumbnail is used instead.
        val draft = readDrafts(c).toObjectList().firstOrNull { it.optString("id") == id } ?: return null
        return runCatching {
            CreatorCovers.resolveCoverFile(c, draft.getJSONObject("project"), generate)
        }.getOrNull()
            ?: getVideoClips(draft).firstOrNull()?.let { getThumbnailFile(c, it.getString("src")) }
    }

    /** 按来源行 id 返回缩略图文件，不存在时为 null */
    fun getThumbnailFile(c: Context, id: String): File? {
        // Only 36 characters of lowercase hex and hyphens are accepted, the form UUID.toString
        // produces, so the id cannot carry path separators into the file name.
        if (!id.matches(Regex("[0-9a-f-]{36}"))) return null
        val f = File(creatorDir(c), "$id.jpg")
        return if (f.exists()) f else null
    }

    /** 导入单个视频：提取元数据与封面，登记为来源行并返回该行 */
    fun importVideo(c: Context, uri: Uri): JSONObject {
        // Any other scheme throws IllegalArgumentException.
        require(uri.scheme == "content" || uri.scheme == "file")

        // 稳定 id：同一 Uri 永远得到同一 id；已登记且仍可打开就直接复用
        val rawId = uri.toString().toByteArray(Charsets.UTF_8).let { UUID.nameUUIDFromBytes(it).toString() }
        // A stored row whose Uri no longer opens is rebuilt and overwritten under the same id.
        findRow(c, rawId)?.let {
            if (isSourceAvailable(c, it)) return it
        }

        val retr = MediaMetadataRetriever()
        val row = try {
            retr.setDataSource(c, uri)
            // Missing or non-numeric metadata reads as 0.0, which the require below turns into a
            // failure.
            fun meta(key: Int) = retr.extractMetadata(key)?.toDoubleOrNull() ?: 0.0
            var w = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            var h = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val rot = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
            // A 90 or 270 degree rotation means the displayed frame is upright, so the sides are
            // swapped: 1920x1080 at 90 becomes 1080x1920, aspect 0.5625.
            if (rot % 180 != 0) { val t = w; w = h; h = t }
            // Milliseconds to seconds, e.g. 12500 becomes 12.5.
            val duration = meta(MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0
            require(duration > 0 && w > 0 && h > 0) { "无法读取视频" }

            val id = rawId
            var name = uri.lastPathSegment?.substringAfterLast('/') ?: ""
            if (uri.scheme == "content") {
                // 有 content 显示名就用它，否则保留文件名
                c.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) name = it.getString(0) }
            }

            // From API 27 the frame is scaled to 320 wide with height in proportion, clamped to
            // 1..640. For 1080x1920 that is 320*1920/1080 = 568. Older versions take the full-size
            // frame.
            val thumb = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                retr.getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 320,
                    (320 * h / w).toInt().coerceIn(1, 640))
            } else retr.frameAtTime
            thumb?.let {
                // Written as JPEG quality 80 to <id>.jpg, the name getThumbnailFile looks for.
                File(creatorDir(c), "$id.jpg").outputStream().use { os -> it.compress(Bitmap.CompressFormat.JPEG, 80, os) }
                it.recycle()
            }

            JSONObject()
                .put("id", id).put("name", name).put("duration", duration).put("aspect", w / h)
                .put("audio", retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes")
                .put("uri", uri.toString())
        } finally {
            // Released even when reading fails or the require throws.
            retr.release()
        }
        // commit is synchronous and returns false on failure, which check turns into
        // IllegalStateException.
        check(sourcePrefs(c).edit().putString(rawId, row.toString()).commit())
        return row
    }

    /** 导入本地音频文件作为配乐来源：读取时长，登记为来源行并返回该行 */
    fun importAudio(c: Context, file: File, name: String): JSONObject {
        val uri = Uri.fromFile(file)
        // Uses the same id scheme as importVideo, so importing the same path again reuses its row
        // while the file still opens.
        val id = uri.toString().toByteArray(Charsets.UTF_8).let { UUID.nameUUIDFromBytes(it).toString() }
        findRow(c, id)?.let { if (isSourceAvailable(c, it)) return it }
        val retr = MediaMetadataRetriever()
        val duration = try {
            retr.setDataSource(file.path)
            (retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDoubleOrNull() ?: 0.0) / 1000
        } finally {
            retr.release()
        }
        require(duration > 0) { "无法读取曲子" }
        // music marks the row as a soundtrack source; audio is always true for these rows.
        val row = JSONObject()
            .put("id", id).put("name", name).put("duration", duration)
            .put("audio", true).put("music", true).put("uri", uri.toString())
        check(sourcePrefs(c).edit().putString(id, row.toString()).commit())
        return row
    }

    fun listSources(c: Context): JSONArray {
        // 解析不了的坏数据直接丢弃
        val rows = sourcePrefs(c).all.values.mapNotNull { (it as? String)?.let {
            runCatching { JSONObject(it) }.getOrNull()
        } }
        return JSONArray(rows.map { row ->
            JSONObject(row.toString()).apply {
                // 不对外给出 uri，只给可用性标记
                remove("uri")
                // Works on a copy, so removing uri leaves the stored row untouched.
                put("missing", !isSourceAvailable(c, row))
            }
        })
    }

    // 此刻还能以 "r" 打开 Uri 才算可用
    fun isSourceAvailable(c: Context, row: JSONObject): Boolean = runCatching {
        // A null descriptor or any exception, including a missing uri field, counts as
        // unavailable; use closes the descriptor at once.
        c.contentResolver.openAssetFileDescriptor(Uri.parse(row.getString("uri")), "r")?.use { true } ?: false
    }.getOrDefault(false)

    private fun buildSummary(draft: JSONObject, videoClips: List<JSONObject>): String {
        // Each clip adds (end - start) / speed seconds, speed defaulting to 1, and the total is
        // truncated. Clips 0 to 10 at speed 2 and 5 to 20 give 5 + 15 = 20, shown as 00:20.
        val duration = videoClips.sumOf { (it.optDouble("end") - it.optDouble("start")) / it.optDouble("speed", 1.0) }.toInt()
        val vo = draft.getJSONObject("project").findTrack("voiceover").getJSONArray("items").toObjectList()
        // 有配音时显示配音句数，否则显示字幕句数
        val narrated = vo.count { it.optBoolean("voiced") }
        // Empty parts are filtered out, so with no voiceover items the result is like "01:05 · 3
        // 段".
        return listOf(
            String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60),
            "${videoClips.size} 段",
            when { narrated > 0 -> "$narrated 句配音"; vo.isNotEmpty() -> "${vo.size} 句字幕"; else -> "" },
        ).filter { it.isNotEmpty() }.joinToString(" · ")
    }

    private fun draftsFile(c: Context) = AtomicFile(File(creatorDir(c), "projects.json"))

    /**
     * Created on every call so callers can write into it without checking.
     */
    private fun creatorDir(c: Context): File = File(c.filesDir, "creator").also { it.mkdirs() }

    private fun sourcePrefs(c: Context) = c.getSharedPreferences("creator.sources", Context.MODE_PRIVATE)

    /**
     * Null when nothing is stored under id; a stored value that is not valid JSON throws.
     */
    fun findRow(c: Context, id: String): JSONObject? =
        sourcePrefs(c).getString(id, null)?.let { JSONObject(it) }
}
