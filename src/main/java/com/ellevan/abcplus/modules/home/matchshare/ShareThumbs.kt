/*
 * Produces video-clip thumbnails on one background thread and reports each one on the main thread,
 * caching them by clip id. loadThumbnails walks the clips in order and answers from the cache when
 * it can. Otherwise it opens the clip's source with a MediaMetadataRetriever shared per source,
 * grabs a scaled key frame near the clip's midpoint and caches it. The cache map is shared between
 * that worker and getCachedBitmap callers, so both reach it only under its lock.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.util.LinkedHashMap
import java.util.concurrent.Executors

/**
 * 片段缩略图：在后台线程用系统 MediaMetadataRetriever 截取「片段中点」那一帧，
 * 回主线程通知。
 *
 * 同一片段多次请求会命中缓存（[bitmapCache]），避免重复解码。
 */
internal object ShareThumbs {
    /**
     * A single thread means batches run one after another and never in parallel, so a later
     * request waits for earlier ones to finish.
     */
    private val executor = Executors.newSingleThreadExecutor()

    // clipId → 缩略图 Bitmap
    private val bitmapCache = mutableMapOf<String, Bitmap>()

    /**
     * 批量给 [clips] 取缩略图，逐个回调 [done]（在主线程）。
     * 取帧时间为片段中点 start + duration/2，换算成微秒。
     */
    fun loadThumbnails(
        context: Context,
        clips: List<MatchSharePlan.Clip>,
        maxSide: Int = 320,
        done: (clipId: String, frame: Bitmap?) -> Unit,
    ) {
        // done is always posted through this handler, even for cache hits, so callers receive it
        // on the main thread after this method has returned.
        val main = Handler(Looper.getMainLooper())
        executor.execute {
            // 按视频源分组复用 retriever，同一文件只 setDataSource 一次
            val retrievers = LinkedHashMap<String, MediaMetadataRetriever?>()
            for (clip in clips) {
                // 命中缓存直接回调（仍 post 到主线程）
                val cached = synchronized(bitmapCache) { bitmapCache[clip.id] }
                if (cached != null) {
                    main.post { done(clip.id, cached) }
                    continue
                }
                val retriever = retrievers.getOrPut(clip.source) {
                    runCatching {
                        MediaMetadataRetriever().also { r ->
                            runCatching {
                                val uri = Uri.parse(clip.source)
                                // Content and file URIs need the Context overload; anything else
                                // is passed as a plain string.
                                if (uri.scheme == "content" || uri.scheme == "file") r.setDataSource(context, uri)
                                else r.setDataSource(clip.source)
                            }.onFailure { e ->
                                runCatching { r.release() }
                                // Rethrowing after release makes the outer runCatching yield null,
                                // so the clip is skipped with no callback.
                                throw e
                            }
                        }
                    }.getOrNull()
                } ?: continue

                // For example, start 4 and duration 6 give 4 + 3 = 7, so the frame is taken at
                // 7,000,000 µs.
                val midUs = ((clip.start + clip.duration / 2) * 1000000).toLong()
                val frame = runCatching {
                    // OPTION_CLOSEST_SYNC：取最近关键帧
                    retriever.getScaledFrameAtTime(
                        midUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, maxSide, maxSide,
                    )
                }.getOrNull()
                // A clip whose frame cannot be read gets no callback and nothing is cached for it.
                if (frame != null) {
                    synchronized(bitmapCache) { bitmapCache[clip.id] = frame }
                    main.post { done(clip.id, frame) }
                }
            }
            // Retrievers live only for this batch and are released here, after every clip has been
            // tried.
            retrievers.values.forEach { runCatching { it?.release() } }
        }
    }

    /** 同步读缓存 */
    fun getCachedBitmap(clipId: String): Bitmap? = synchronized(bitmapCache) { bitmapCache[clipId] }
}
