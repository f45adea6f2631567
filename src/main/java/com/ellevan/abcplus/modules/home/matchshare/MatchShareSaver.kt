/*
 * Downloads the share's clip groups into the cache directory, joins them into one mp4 with ffmpeg
 * stream copy when there is more than one, publishes the result to the album and writes scene,
 * match name, timeline markers, player stats and a video link under a new session id. Work runs on
 * one background thread started by start(); listeners are only invoked through a main-looper
 * Handler. The worker and cancel() share the progress and cancelled fields, and both lock on this
 * around the 0.92 step. Listeners should be set before start(), because progress is posted as soon
 * as the downloads begin.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerMatchStats
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min

/**
 * 把分享里的片段下载并拼成一个 mp4 存进相册，
 * 并按分享里带来的比分/球员/队名打上比赛标签。
 *
 * 这里只拼接（ffmpeg concat 流复制，不重编码）。
 * 回调一律切回主线程。
 */
class MatchShareSaver(
    val share: MatchShare,
    /** 不为空就只导这个球员的集锦（"" = 没标球员的）；null = 整场 */
    val player: String?
) {
    /**
     * One entry per share code; a second start() with the same code replaces the entry. Removals
     * check identity first, so an older saver never removes a newer one.
     */
    companion object {
        // 正在保存的任务，按分享码索引
        private val activeSavers = mutableMapOf<String, MatchShareSaver>()
        // 外部只读这个容器
        val savers: Map<String, MatchShareSaver> get() = activeSavers
    }

    /**
     * A null player keeps every group; "" matches groups whose player is null or empty because of
     * orEmpty().
     */
    private val groups = share.groups.filter { player == null || it.player.orEmpty() == player }

    private val handler = Handler(Looper.getMainLooper())
    private val context = AppApplication.getAppInstance().applicationContext
    private val tempFiles = mutableListOf<File>()

    /** 0~1 的保存进度 */
    @Volatile
    var progress: Double = 0.0
        /**
         * Written from the worker thread and, at the end, from the main thread.
         */
        private set

    @Volatile
    private var cancelled = false

    /**
     * Both are called on the main thread; cancel() nulls them so nothing is delivered afterwards.
     */
    var progressListener: ((Double) -> Unit)? = null
    var resultListener: ((Result<String>) -> Unit)? = null

    /**
     * 登记到 savers，并在后台线程开始保存。
     */
    fun start() {
        // Registration happens before the thread starts, so savers shows the task at once.
        activeSavers[share.code] = this
        Thread({ exportMatch() }, "match-share-save").start()
    }

    /**
     * 进度到 0.92（开始拼接）后不再能取消。
     */
    @Synchronized
    fun cancel() {
        // This check and the 0.92 step in exportMatch both lock on this, so either the cancel
        // lands first and the export throws, or 0.92 is already set and the cancel is ignored.
        if (progress >= 0.92) return
        cancelled = true
        if (activeSavers[share.code] === this) activeSavers.remove(share.code)
        progressListener = null
        resultListener = null
    }

    private fun exportMatch() {
        val result = try {
            // Floor of 1 avoids a division by zero when every group reports 0 bytes.
            val totalBytes = groups.sumOf { it.bytes }.coerceAtLeast(1L)
            var downloadedBytes = 0L
            for (group in groups) {
                val url = group.url ?: throw MatchShareFailure.serverError("集锦地址无效")
                val temp = File(context.cacheDir, "friend-share-${System.nanoTime()}.mp4")
                // The file is tracked before downloading, so a partial file is still deleted on
                // failure or cancel.
                tempFiles.add(temp)
                // Example: total 1000, 400 already done, 300 read in this group gives
                // (400+300)/1000*0.90 = 0.63; downloads never report more than 0.90.
                downloadFile(url, temp) { downloaded ->
                    // 已完成的 + 正在下的组，折算到片段字节预算里
                    setProgress(min(0.90, (downloadedBytes + downloaded) / totalBytes.toDouble() * 0.90))
                }
                // Takes the larger of the declared and actual size, so the running total keeps up
                // when the declared size is too small.
                downloadedBytes += group.bytes.coerceAtLeast(temp.length())
                // downloadFile only checks between reads, so a cancel that arrives at the very end
                // is caught here.
                if (cancelled) throw InterruptedException()
            }
            synchronized(this) {
                if (cancelled) throw InterruptedException()
                setProgress(0.92)
            }

            // A single clip is used as is, without running ffmpeg.
            val merged = if (tempFiles.size == 1) tempFiles[0] else concatClips(tempFiles)

            setProgress(0.96)
            Result.success(saveToAlbum(merged))
        } catch (t: Throwable) {
            // Catches the InterruptedException from a cancel as well as download, ffmpeg and album
            // failures.
            Result.failure<String>(t)
        }
        // 片段缓存无论成败都清
        tempFiles.forEach { it.delete() }

        handler.post {
            // A cancelled run reports nothing, even when it failed.
            if (cancelled) return@post
            if (activeSavers[share.code] === this) activeSavers.remove(share.code)

            // 落到这里说明没被 cancel（cancel 会把监听清掉）
            val resultWithFolder = if (result.isSuccess) {
                try {
                    val path = result.getOrThrow()
                    val now = System.currentTimeMillis()
                    // Runs on the main thread; if this or sendEvent throws, a video already saved
                    // is still reported as a failure.
                    MatchShareStore.assignFolder(
                        share.code,
                        path,
                        FriendShareSource(
                            code = share.code,
                            publisherName = share.publisher.name,
                            publishedAt = share.publishedAt,
                            savedAt = now,
                            player = player
                        )
                    )
                    MatchShareApi.sendEvent(share.code, "save")
                    Result.success(path)
                } catch (t: Throwable) {
                    Result.failure<String>(t)
                }
            } else {
                result
            }

            // Set directly, so no progress callback fires for 1.0.
            progress = 1.0
            val listener = resultListener ?: return@post
            // MatchShareFailure passes through; an IOException becomes a download message with its
            // text; anything else uses its own message or a generic one.
            listener(resultWithFolder.fold(
                onSuccess = { Result.success(it) },
                onFailure = { t ->
                    Result.failure(
                        if (t is MatchShareFailure) t
                        else MatchShareFailure.serverError(
                            if (t is IOException) "下载没成功：${t.message ?: "网络不好"}" else (t.message ?: "保存失败")
                        )
                    )
                }
            ))
        }
    }

    private fun setProgress(value: Double) {
        // 降噪：只保留百分比有变化或者结束时才推给 UI
        if ((value * 100).toInt() == (progress * 100).toInt() && value < 1.0) {
            progress = value
            return
        }
        progress = value
        handler.post { progressListener?.invoke(value) }
    }

    private fun downloadFile(url: String, target: File, onProgress: (Long) -> Unit) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // Reading responseCode makes the request; a non-2xx status becomes an IOException and
            // so the download message.
            if (connection.responseCode !in 200..299) {
                throw IOException("服务器返回 ${connection.responseCode}")
            }
            connection.inputStream.use { input ->
                FileOutputStream(target).use { output ->
                    val buffer = ByteArray(128 * 1024)
                    var total = 0L
                    while (true) {
                        // Cancel is polled once per 128 KiB chunk.
                        if (cancelled) throw InterruptedException()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        total += read
                        // Reports this file's cumulative bytes; the caller adds the earlier
                        // groups.
                        onProgress(total)
                    }
                }
            }
        } finally {
            // Runs on success, error and cancel alike.
            connection.disconnect()
        }
    }

    /** ffmpeg concat demuxer：按列表顺序流复制成一个 mp4，不重编码 */
    private fun concatClips(clips: List<File>): File {
        val list = File(context.cacheDir, "friend-share-list-${System.nanoTime()}.txt").apply {
            // Each single quote becomes '\'' (close, escaped quote, reopen), so the path a'b is
            // written as 'a'\''b'.
            writeText(clips.joinToString("\n") { "file '${it.absolutePath.replace("'", "'\\''")}'" })
        }
        val output = File(context.cacheDir, "friend-share-${System.nanoTime()}.mp4")
        // Tracked so the cleanup in exportMatch deletes it after the album save.
        tempFiles.add(output)
        // -safe 0 allows absolute paths, -c copy skips re-encoding so the clips must share codec
        // settings, make_zero shifts timestamps to start at zero, and +faststart moves the index
        // to the front.
        val run = FFmpegKit.executeWithArguments(arrayOf(
            "-y",
            "-f", "concat", "-safe", "0",
            "-i", list.absolutePath,
            "-c", "copy",
            "-avoid_negative_ts", "make_zero", "-movflags", "+faststart",
            output.absolutePath
        ))
        list.delete()
        // Both a success code and an existing output file are required.
        if (!ReturnCode.isSuccess(run.returnCode) || !output.isFile) {
            throw MatchShareFailure.serverError("合并集锦失败")
        }
        return output
    }

    /**
     * 存进相册，再按分享里带来的比分/球员/队名打上比赛标签；返回会话 id
     */
    private fun saveToAlbum(merged: File): String {
        val now = System.currentTimeMillis()
        // Milliseconds as a string; the same id keys the folder, match name and video link.
        val sessionId = now.toString()
        // Example: "Final" with player "" gives "Final · 没标球员"; with a null player it is just
        // "Final".
        val title = player?.let { "${share.displayTitle} · ${it.ifEmpty { "没标球员" }}" } ?: share.displayTitle
        val imported = AbCameraMediaRepository.publishVideoWithExtension(
            context,
            merged,
            sessionId,
            "${sanitizeFileName(share.displayTitle)}.mp4",
            ".mp4",
            "video/mp4"
        ) ?: throw MatchShareFailure.serverError("保存到集锦失败")

        // 场景/比分/队名从分享里来
        val scene = toAndroidScene(share.sport)
        SportSceneUtil.saveSportSceneInfo(
            AbCameraMediaRepository.getFolder(sessionId),
            scene,
            "720p",
            0,
            title,
            share.score?.homeName ?: "红队",
            share.score?.awayName ?: "蓝队"
        )
        SportSceneUtil.saveMatchName(context, sessionId, title)

        // 按片段顺序累加时长当作全场时间线；同一球员的片段归到同一条标记线
        var cursor = 0.0
        val markers = LinkedHashMap<String, ArrayList<RecordBean>>()
        for (group in groups) {
            // Only null falls back to the label; an empty player stays empty, so its markerId ends
            // in "_".
            val roster = group.player ?: "没标球员"
            val markerId = "friend_share_${share.code}_${roster}"
            // Groups of the same player share one list; LinkedHashMap keeps the order of first
            // appearance.
            val clips = markers.getOrPut(markerId) { ArrayList() }
            for (clip in group.clips) {
                // Example: after a 30 s group, a clip spanning 5–12 s maps to now+35000 and
                // now+42000 ms.
                val longPressTime = now + ((cursor + clip.start) * 1000).toLong()
                val endTime = now + ((cursor + clip.end) * 1000).toLong()
                clips.add(
                    RecordBean(longPressTime, markerId, 0, clips.size + 1, 0, 0).apply {
                        applyFixedClip(longPressTime, endTime, longPressTime)
                        setClipRange(longPressTime, endTime)
                        groupName = roster
                        rosterGroup = when (group.team) {
                            "home" -> 1
                            "away" -> 2
                            else -> 0
                        }
                        // Only positive point values are recorded.
                        clip.points?.takeIf { it > 0 }?.let { setScoreDelta(it) }
                    }
                )
            }
            cursor += group.duration
        }
        val durationMs = (cursor * 1000).toLong()
        // The lists are copied before saving; mergeIfLoaded below gets the original map.
        val synced = MarkerRecordRepository().saveSynced(
            LinkedHashMap(markers.mapValues { ArrayList(it.value) }),
            now
        )
        // 球员技术统计
        MarkerMatchStats.save(
            context, synced, MarkerMatchStats().apply {
                matchName = title
                this.scene = scene
                homeName = share.score?.homeName ?: "红队"
                awayName = share.score?.awayName ?: "蓝队"
                homeScore = share.score?.homeScore ?: 0
                awayScore = share.score?.awayScore ?: 0
                // Filters by exact name, so player "" keeps only players whose name is empty.
                players = ArrayList(
                    share.players.filter { player == null || it.name == player }.map { p ->
                        BasketballPlayerStats(p.name).apply {
                            rosterGroup = when (p.team) { "home" -> 1; "away" -> 2; else -> 0 }
                            score = p.points ?: 0
                            pt3Made = p.threes ?: 0
                            pt2Made = p.twos ?: 0
                            blocks = p.blocks ?: 0
                        }
                    }
                )
            }
        )
        // 把完整 mp4 挂到这组标记上
        SyncedMarkerVideoLinkStore.putLink(context, synced, imported.path, sessionId, now, durationMs)
        // 同步到内存里的记录
        RecordTimeHelper.getInstance().mergeIfLoaded(markers)
        return sessionId
    }

    /** 非法文件名字符换成 _，最多 40 个字符 */
    private fun sanitizeFileName(name: String): String =
        name.replace(Regex("""[\\/:*?"<>|\s]+"""), "_").take(40).ifEmpty { "球友集锦" }
}
