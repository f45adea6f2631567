/*
 * Keeps project cover images in app storage under names equal to the SHA-256 of their JPEG bytes,
 * so identical images share one file and saving the same bytes twice writes once. A cover comes
 * either from a picked image decoded through Glide or from a video frame rendered at a computed
 * size, with the caption at time zero burned in by FFmpeg when subtitles are visible.
 * resolveCoverFile ties these together: a chosen cover key wins, and otherwise a first-frame spec
 * is hashed with the size to name a cache file that is rendered on demand. A pin count shared by
 * acquire and deleteUnusedCovers gates pruning.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.AtomicFile
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Stores project cover images by content hash and caches generated first-frame covers.
 */
object CreatorCovers {
    /**
     * Matches sha256Hex output exactly, which also keeps a key from holding path separators or
     * dots and reaching outside the covers directory.
     */
    private val keyPattern = Regex("[a-f0-9]{64}")
    /**
     * Outstanding pins, read and changed only inside synchronized methods.
     */
    private var refCount = 0

    private fun coversDir(c: Context) = File(c.filesDir, "creator/covers")

    // Pins the cover store; deleteUnusedCovers only prunes once the last pin is released.
    @Synchronized
    fun acquire() {
        refCount++
    }

    /**
     * Null means the key is malformed or not stored.
     */
    fun getCoverFile(c: Context, key: String): File? =
        File(coversDir(c), "$key.jpg")
            .takeIf { keyPattern.matches(key) && it.isFile }

    /**
     * Each of the 32 digest bytes becomes two lowercase hex digits, giving the 64 characters
     * keyPattern accepts.
     */
    fun sha256Hex(bytes: ByteArray): String =
        java.security.MessageDigest.getInstance("SHA-256").digest(bytes)
            .joinToString("") { "%02x".format(it) }

    private fun encodeJpeg(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().use {
            // compress reports failure by returning false, which check turns into an
            // IllegalStateException.
            check(bitmap.compress(Bitmap.CompressFormat.JPEG, 88, it)) { "封面图片编码失败" }
            it.toByteArray()
        }

    @Synchronized
    fun saveCover(c: Context, jpeg: ByteArray): String {
        val key = sha256Hex(jpeg)
        // An existing file with this hash name already holds these bytes, so it is not rewritten.
        if (getCoverFile(c, key) == null) writeAtomically(File(coversDir(c), "$key.jpg"), jpeg)
        return key
    }

    fun decodeUriToJpeg(c: Context, uri: Uri): ByteArray {
        val glide = Glide.with(c.applicationContext)
        val target =
            glide.asBitmap().load(uri).centerInside().disallowHardwareConfig()
                .submit(1280, 1280)
        try {
            return encodeJpeg(target.get())
        } finally {
            // Returns the bitmap to Glide whether or not encoding succeeded.
            glide.clear(target)
        }
    }

    /**
     * Releases a pin; when the last one is released, deletes stored covers that no draft references.
     */
    @Synchronized
    fun deleteUnusedCovers(c: Context) {
        if (--refCount > 0) return
        val used = CreatorProjects.readDrafts(c).toObjectList()
            .mapNotNull { it.optJSONObject("project")?.optJSONObject("cover")?.optString("key") }
            .toSet()
        coversDir(c).listFiles()?.filter {
            // Only .jpg files are candidates, so other files in the directory are kept.
            it.extension == "jpg" && it.nameWithoutExtension !in used
        }?.forEach { it.delete() }
    }

    /**
     * Describes the first frame of the video track, plus the caption visible at time 0 when
     * subtitles are shown.
     */
    fun buildFrameSpec(project: JSONObject): JSONObject {
        val clip = project.findTrack("video").getJSONArray("clips").getJSONObject(0)
        val spec = JSONObject()
            .put("src", clip.getString("src"))
            .put("us", (clip.getDouble("start") * 1_000_000).toLong())
            .put("aspect", project.getJSONObject("source").getDouble("aspect"))
        val subtitle = project.optJSONObject("subtitle")
        if (subtitle?.optBoolean("visible") == true) {
            // The first item covering time 0 is used: start 0 with dur 2 qualifies, while start 0
            // with dur 0 does not.
            val caption = project.findTrack("voiceover").getJSONArray("items")
                .toObjectList().firstOrNull { item ->
                    item.optDouble("start", 0.0) <= 0.0 &&
                        item.optDouble("start", 0.0) + item.optDouble("dur", 0.0) > 0.0
                }
            // The whole subtitle style goes into the spec, so a style change alters the spec and
            // thus the cache name in resolveCoverFile.
            if (caption != null) spec.put("text", caption.optString("text")).put("subtitle", subtitle)
        }
        return spec
    }

    /**
     * Renders the frame letterboxed into a box whose longer edge is [side], burning in the caption
     * with FFmpeg when one is present.
     */
    fun renderFrame(c: Context, spec: JSONObject, side: Int): ByteArray {
        val media = CreatorProjects.findRow(c, spec.getString("src"))
            ?: throw IllegalArgumentException("原视频已删除")
        // Last valid microsecond: duration 2.0 gives 1999999, and duration 0 gives 0, pinning the
        // frame at the start.
        val maxUs = (media.getDouble("duration") * 1_000_000)
            .toLong().coerceAtLeast(1) - 1L
        val us = spec.getLong("us").coerceIn(0L, maxUs)
        val aspect = spec.optDouble("aspect", media.getDouble("aspect")).coerceIn(0.125, 8.0)
        // The longer edge gets side: with side 360, aspect 2.0 gives 360x180 and aspect 0.5 gives
        // 180x360.
        val width = (if (aspect >= 1.0) side.toDouble() else side * aspect)
            .roundToInt().coerceAtLeast(1)
        val height = (width / aspect).roundToInt().coerceAtLeast(1)
        val glide = Glide.with(c.applicationContext)
        val request =
            glide.asBitmap().load(Uri.parse(media.getString("uri")))
                .frame(us).set(VideoDecoder.FRAME_OPTION, 3).fitCenter().disallowHardwareConfig()
                .submit(width, height)
        val fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            val source = request.get()
            // Fits the decoded frame inside the box and centers it; any margin keeps the black
            // fill.
            val scale = minOf(
                width.toFloat() / source.width,
                height.toFloat() / source.height,
            )
            val left = (width - source.width * scale) / 2f
            val top = (height - source.height * scale) / 2f
            Canvas(fitted).apply {
                drawColor(Color.BLACK)
                drawBitmap(source, null, RectF(left, top, width - left, height - top), Paint(Paint.FILTER_BITMAP_FLAG))
            }
            val clean = spec.optJSONObject("subtitle")
            val caption = spec.optString("text")
            // The outer finally runs after encodeJpeg, so fitted is encoded before it is recycled.
            if (clean == null || caption.isBlank()) return encodeJpeg(fitted)

            // A fresh directory per call keeps concurrent renders from sharing files; check fails
            // if it cannot be created.
            val work = File(c.cacheDir, "creator-caption-${UUID.randomUUID()}").apply { check(mkdir()) }
            try {
                val framePng = File(work, "frame.png")
                check(framePng.outputStream().use {
                    fitted.compress(Bitmap.CompressFormat.PNG, 100, it)
                })
                val ass = File(work, "captions.ass")
                // One event from 0 to 1 s, laid out at the frame's size, so the single output
                // frame at time 0 shows it.
                CreatorCaptions.writeAss(
                    clean,
                    listOf(JSONObject().put("text", caption).put("start", 0).put("dur", 1)),
                    width, height, ass, 0.0,
                )
                val burned = File(work, "cover.jpg")
                val args = arrayOf(
                    "-y", "-i", framePng.path, "-vf", "subtitles=filename='${ass.absolutePath}':fontsdir=/system/fonts",
                    "-frames:v", "1", "-q:v", "2", burned.path,
                )
                check(ReturnCode.isSuccess(FFmpegKit.executeWithArguments(args).returnCode) && burned.isFile) {
                    "无法生成带字幕的封面"
                }
                return burned.readBytes()
            } finally {
                // Runs after the bytes are read, on success or failure.
                work.deleteRecursively()
            }
        } finally {
            glide.clear(request)
            fitted.recycle()
        }
    }

    /**
     * Returns the chosen cover, or the cached first-frame cover, rendering it when [generate] is
     * set. Once the first-frame cache holds more than 192 files, the oldest are deleted down to 160.
     */
    fun resolveCoverFile(
        c: Context,
        project: JSONObject,
        generate: Boolean,
        side: Int = 360,
    ): File? {
        project.optJSONObject("cover")?.let { return getCoverFile(c, it.optString("key")) }
        val spec = buildFrameSpec(project)
        val dir = File(c.cacheDir, "creator-first-frames")
        // The name hashes the size and the spec's JSON text, so any change to clip, start, aspect,
        // caption, style or side yields a new file.
        val file = File(dir, sha256Hex("$side:$spec".toByteArray()) + ".jpg")
        if (!file.isFile && generate) {
            // Rendering runs outside the lock, so two threads may render the same frame; the
            // re-check below keeps the first write.
            val rendered = renderFrame(c, spec, side)
            synchronized(this) {
                if (!file.isFile) writeAtomically(file, rendered)
                val files = file.parentFile?.listFiles().orEmpty()
                if (files.size > 192) {
                    files.sortedBy { it.lastModified() }
                        .take(files.size - 160)
                        .forEach { if (it != file) it.delete() }
                }
            }
        }
        // Null when nothing is cached and generate is false.
        return file.takeIf { it.isFile }
    }

    private fun writeAtomically(file: File, bytes: ByteArray) {
        file.parentFile?.mkdirs()
        val transaction = AtomicFile(file)
        // AtomicFile writes aside and swaps the file in on finishWrite, so readers never see a
        // partial cover; failWrite discards the attempt.
        val output = transaction.startWrite()
        try {
            output.write(bytes)
            transaction.finishWrite(output)
        } catch (t: Exception) {
            transaction.failWrite(output)
            throw t
        }
    }
}
