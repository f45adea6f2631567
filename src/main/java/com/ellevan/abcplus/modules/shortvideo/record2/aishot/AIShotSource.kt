package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.UUID

/**
 * 视频源的 java.io.File / Uri IO 辅助 + 一次性本地化（content:// 源拷贝到缓存目录）。
 * 这里全是无状态函数。
 */
object AIShotSource {

    fun toUri(source: String): Uri =
        if (isContentUri(source)) Uri.parse(source) else Uri.fromFile(File(source))

    fun isContentUri(source: String): Boolean = source.startsWith("content://")

    /** 视频时长（秒），失败返回 0。 */
    fun getDuration(context: Context, source: String): Double {
        val retriever = MediaMetadataRetriever()
        return try {
            setRetrieverSource(retriever, context, source)
            // Duration metadata is milliseconds as text, so "12345" yields 12.345 seconds, while
            // missing or non-numeric values yield 0.0.
            val ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
            ms / 1000.0
        } catch (_: Throwable) {
            0.0
        } finally {
            // Release runs on success and on failure, and runCatching keeps a release error from
            // replacing the result.
            runCatching { retriever.release() }
        }
    }

    fun setRetrieverSource(retriever: MediaMetadataRetriever, context: Context, source: String) {
        if (isContentUri(source)) retriever.setDataSource(context, Uri.parse(source))
        else retriever.setDataSource(source)
    }

    /**
     * 把视频源解析成可用的本地文件路径，失败返回 null。
     * 非 content:// 源直通；content Uri 先尝试 MediaStore `_data` 直开；
     * 否则把字节拷贝到 app 缓存目录 "aishot-source-<uuid>.mp4"（uuid 由 source 派生）再用。
     */
    fun resolveLocalPath(context: Context, source: String, isCancelled: () -> Boolean): String? {
        // Plain paths are returned without any check; isReadable is the check for them.
        if (!isContentUri(source)) return source
        val uri = Uri.parse(source)

        // 快速路径：MediaStore `_data` 本身就是可读本地视频文件的路径。
        runCatching {
            // The return p inside the inline use lambda returns from resolveLocalPath itself; a
            // query error or an unreadable path falls through to the copy.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { c ->
                    if (c.moveToFirst()) {
                        val p = c.getString(0)
                        if (p != null && File(p).let { it.isFile && it.canRead() }) return p
                    }
                }
        }

        // 慢路径：把内容拷贝到缓存目录；已有副本大小一致时直接复用。
        val cacheDir = context.cacheDir
        // nameUUIDFromBytes maps the same source string to the same UUID, so repeated calls for
        // one Uri share one cache file.
        val out = File(cacheDir, "aishot-source-${UUID.nameUUIDFromBytes(source.toByteArray()).toString()}.mp4")
        // If statSize is unknown (-1) or the descriptor fails to open, expected stays -1, no file
        // length matches it, and the copy is redone.
        val expected = runCatching { context.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } }
            .getOrNull() ?: -1L
        if (out.isFile && out.length() == expected) return out.path
        return runCatching {
            (context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(source)).use { input ->
                FileOutputStream(out).use { output ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        // Cancellation is polled before every 64 KiB read, and the thrown
                        // InterruptedException is caught by the runCatching below.
                        if (isCancelled()) throw InterruptedException()
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                    }
                }
            }
            out.path
        }.getOrElse {
            // Any failure, including cancellation, deletes the partial copy so that a later size
            // check cannot reuse it.
            out.delete()
            null
        }
    }

    /** 源是否可读（做操作的守卫）。 */
    fun isReadable(context: Context, source: String): Boolean {
        if (isContentUri(source)) {
            // A content Uri counts as readable only if its descriptor opens in "r" mode; a null
            // descriptor or an exception gives false.
            return runCatching { context.contentResolver.openFileDescriptor(Uri.parse(source), "r")?.use { true } ?: false }
                .getOrDefault(false)
        }
        val f = File(source)
        return f.isFile && f.canRead()
    }

    /** 视频宽高（已按旋转调整），失败返回 16:9。 */
    fun getVideoSize(context: Context, source: String): Pair<Int, Int> {
        val retriever = MediaMetadataRetriever()
        return try {
            setRetrieverSource(retriever, context, source)
            var w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toIntOrNull() ?: 16
            var h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toIntOrNull() ?: 9
            val rot = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                ?.toIntOrNull() ?: 0
            // A rotation of 90 or 270 swaps the axes, so 1920x1080 becomes 1080x1920; each missing
            // dimension falls back to 16 or 9 on its own.
            if (rot % 180 != 0) { val t = w; w = h; h = t }
            w to h
        } catch (_: Throwable) {
            16 to 9
        } finally {
            runCatching { retriever.release() }
        }
    }

    /**
     * 把 at（秒）吸附到第一条视频 track 上其之前的同步帧时间。
     * 失败返回原时间。
     */
    fun getSyncFrameTime(context: Context, source: String, at: Double): Double {
        val extractor = MediaExtractor()
        var out = at
        try {
            if (isContentUri(source)) extractor.setDataSource(context, Uri.parse(source), null)
            else extractor.setDataSource(source)
            // Only the first track whose MIME starts with video/ is used; with no such track the
            // input time is returned unchanged.
            val track = (0 until extractor.trackCount)
                .firstOrNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
            if (track != null) {
                extractor.selectTrack(track)
                // Seconds become microseconds, so at = 3.5 seeks to 3,500,000 µs and lands on the
                // key frame at or before that point.
                extractor.seekTo((at * 1_000_000).toLong(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                val t = extractor.sampleTime
                // sampleTime is negative when no sample follows the seek, and then at is kept.
                if (t >= 0) out = t / 1_000_000.0
            }
        } catch (_: Throwable) {
            // fall through
        }
        extractor.release()
        return out
    }
}
