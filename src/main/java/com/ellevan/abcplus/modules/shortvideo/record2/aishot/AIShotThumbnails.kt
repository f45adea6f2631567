/*
 * Extracts one video frame off the main thread and hands it, possibly shrunk, to a callback on the
 * main thread. A single-thread executor runs requests one after another. Each request opens and
 * releases its own retriever, and any failure is reported as null.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** 视频缩略帧：后台解码，主线程回调；失败回调 null。 */
object AIShotThumbnails {
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Decodes the frame nearest [seconds], scaled so its longer side is at most [maxSize] px. */
    fun extractFrame(context: Context, source: String, seconds: Double, maxSize: Int, callback: (Bitmap?) -> Unit) {
        // Only the application context is captured, so the queued task keeps no reference to the
        // passed context.
        val appContext = context.applicationContext
        executor.execute {
            val retriever = MediaMetadataRetriever()
            val bitmap = try {
                AIShotSource.setRetrieverSource(retriever, appContext, source)
                // Seconds become microseconds, e.g. 1.5 s gives 1500000; OPTION_CLOSEST_SYNC
                // returns the nearest sync frame, not the exact one.
                retriever.getFrameAtTime((seconds * 1_000_000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?.let { scaleDown(it, maxSize) }
            } catch (_: Throwable) {
                null
            } finally {
                runCatching { retriever.release() }
            }
            mainHandler.post { callback(bitmap) }
        }
    }

    private fun scaleDown(bitmap: Bitmap, maxSize: Int): Bitmap {
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= maxSize || longer <= 0) return bitmap
        val ratio = maxSize.toFloat() / longer
        // Example: 1920x1080 with maxSize 480 gives ratio 0.25 and 480x270; maxOf(1, …) keeps a
        // very thin frame from shrinking to zero size.
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * ratio).toInt()), maxOf(1, (bitmap.height * ratio).toInt()), true)
    }
}
