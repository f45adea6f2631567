/*
 * Builds the home dashboard's list of recorded matches from local session folders, and a separate
 * list of sample videos fetched from the server. loadMatches finds the session folders and loads
 * each folder's videos on a four-thread pool. It then builds one summary JSON per folder, sorts
 * the matches newest first and writes them to a file that readCache can restore without
 * rescanning. fetchSamples downloads and filters sample entries and stores them in
 * SharedPreferences, so getCachedRows can return the last list offline. stepTimings holds the
 * elapsed time of each phase of the most recent loadMatches call.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.Log
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerMatchStats
import com.ellevan.abcplus.modules.shortvideo.record2.markeronly.OnlyMarkerSessionRepository
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import com.evratix.baseproject.config.ApiConfig
import com.fenrerix.shortvideo.media.VideoInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class DashboardLibrary(private val c: Context) {
    private val recordRepository: MarkerRecordRepository = MarkerRecordRepository()

    /** 加载各阶段的累计耗时（毫秒）。 */
    val stepTimings = LongArray(5)

    /**
     * Holds only the last sample rows written by fetchSamples, under the key "rows".
     */
    private val prefs: SharedPreferences = c.getSharedPreferences("dashboard_samples", Context.MODE_PRIVATE)

    /**
     * A getter, so a new File is built on each access; saveCache and readCache both go through it.
     */
    private val cacheFile get() = File(c.filesDir, "dashboard_library.json")

    /**
     * Returns null when the file is missing or any row fails to parse, because runCatching
     * swallows the error. Rows with an empty video list are skipped, and a repeated folder name
     * keeps the later row.
     */
    fun readCache(): Map<String, DashboardMatch>? = runCatching {
        cacheFile.takeIf(File::isFile)?.let { file ->
            JSONArray(file.readText()).let { rows ->
                LinkedHashMap<String, DashboardMatch>().also { matches ->
                    for (index in 0 until rows.length()) rows.getJSONObject(index).let { row ->
                        val folder = File(row.getString("folder"))
                        val videos = row.getJSONArray("videos").let { items ->
                            (0 until items.length()).map { itemIndex ->
                                items.getJSONObject(itemIndex).let { item ->
                                    VideoInfo().apply {
                                        path = item.optString("path")
                                        name = item.optString("name")
                                        createTime = item.optString("createTime")
                                        // saveCache writes a null uri as an empty string, so an
                                        // empty string is read back as null.
                                        uri = item.optString("uri").takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
                                        size = item.optLong("size")
                                        duration = item.optInt("duration")
                                        width = item.optInt("width")
                                        height = item.optInt("height")
                                        frameRate = item.optInt("frameRate")
                                    }
                                }
                            }
                        }
                        if (videos.isNotEmpty()) matches[folder.name] = DashboardMatch(folder, videos, row.getLong("date"), row.getJSONObject("json"))
                    }
                }
            }
        }
    }.getOrNull()

    /**
     * Falls back to an empty array when the stored text cannot be parsed.
     */
    fun getCachedRows(): JSONArray = runCatching { JSONArray(prefs.getString("rows", "[]")) }.getOrDefault(JSONArray())


    /**
     * Accepts either a bare JSON array or an object whose "data" field holds the array. Network
     * and parse errors propagate to the caller.
     */
    @Throws(IOException::class, JSONException::class)
    fun fetchSamples(): JSONArray = (URL("${ApiConfig.APP_DOMAIN.trimEnd('/')}/api/v2/samples").openConnection() as HttpURLConnection).run {
        connectTimeout = 5_000
        readTimeout = 6_000
        try {
            (JSONTokener(inputStream.bufferedReader().use(BufferedReader::readText)).nextValue().let { root -> if (root is JSONArray) root else (root as JSONObject).getJSONArray("data") }).let { samples ->
                JSONArray().also { rows -> for (index in 0 until samples.length()) samples.getJSONObject(index).let { sample ->
                    val videoUrl = sample.optString("video_url")
                    // Drops samples whose video_url is not http or https, keeps the cover only
                    // when it is https (otherwise an empty string) and maps subtitle to "meta".
                    if (Uri.parse(videoUrl).scheme in listOf("https", "http")) rows.put(JSONObject().put("id", sample.optString("id")).put("scene", sample.optString("scene")).put("title", sample.optString("title")).put("meta", sample.optString("subtitle")).put("url", videoUrl).put("img", sample.optString("cover_url").takeIf { url -> url.startsWith("https://") }.orEmpty()))
                } }
            }.also { rows -> prefs.edit().putString("rows", rows.toString()).apply() }
        } finally {
            // Runs on success and on failure, so the connection is always released.
            disconnect()
        }
    }

    @Throws(JSONException::class)
    fun loadMatches(): Map<String, DashboardMatch> {
        // Clears the buckets so the timings describe only this call.
        Arrays.fill(stepTimings, 0L)
        var stepStartedAt = SystemClock.elapsedRealtime()
        // Adds the time since the previous mark to bucket step and restarts the clock. Steps 2 to
        // 4 run once per folder, so those buckets sum over all folders.
        fun markStep(step: Int) {
            val now = SystemClock.elapsedRealtime()
            stepTimings[step] += now - stepStartedAt
            stepStartedAt = now
        }

        val sessionDirs = OnlyMarkerSessionRepository.mergeSessionFiles(c, AbCameraMediaRepository.listFolders(c))
        markStep(0)
        val pool = Executors.newFixedThreadPool(4)
        val videoGroups = try {
            // Results stay in sessionDirs order, which the index pairing below depends on. A task
            // that throws yields an empty list, so that folder is later dropped.
            sessionDirs.map { session -> pool.submit(Callable { loadVideos(session) }) }.map { future -> runCatching { future.get() }.getOrDefault(emptyList()) }
        } finally {
            // In finally, so the pool threads are released even if submitting a task fails.
            pool.shutdown()
        }
        markStep(1)
        return sessionDirs.mapIndexed { index, session -> session to videoGroups[index] }.mapNotNull { (folder, videos) ->
            videos.takeIf(List<VideoInfo>::isNotEmpty)?.let {
                // Takes the first raw recording as the reference for size, rate and resolution,
                // and falls back to the first video when every file is generated.
                val source = it.firstOrNull { video -> isRawVideo(video) } ?: it.first()
                // A numeric folder name is read as epoch milliseconds; otherwise the folder's
                // modification time is used.
                val timeMs = (folder.name.toLongOrNull() ?: folder.lastModified()).let { ms -> ms to Date(ms) }
                val (folderTimeMs, date) = timeMs
                val linkedSessionId = SyncedMarkerVideoLinkStore.findUniqueKey(c, folder.name, source.path)
                // Without a linked key, records are looked up under "local_" plus the folder time,
                // e.g. "local_1700000000000".
                val resolvedSessionId = linkedSessionId ?: "local_${folderTimeMs}"
                val records = recordRepository.loadRecordsBySession(resolvedSessionId)
                // Prefers stats from MarkerMatchStats.forVideo, then stats rebuilt from the
                // session's records, and is null when neither exists.
                val s = MarkerMatchStats.forVideo(c, linkedSessionId, folder.name, source.path, folderTimeMs) ?: records.takeIf(Map<String, List<RecordBean>>::isNotEmpty)?.let { map -> MarkerMatchStats.fromRecords(map) }
                markStep(2)
                // Falls back from the saved match name to the stats' match name to a date such as
                // "03月05日 14:30".
                val title = SportSceneUtil.loadMatchName(c, folder).orEmpty().ifBlank { s?.matchName.orEmpty().ifBlank { SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date) } }
                markStep(3)
                val bytes = it.sumOf { item -> AbCameraMediaRepository.getInfoSize(c, item) }
                markStep(4)
                // Uses the scene saved in the folder, then the stats' scene, then "other".
                val scene = SportSceneUtil.readSportScene(folder) ?: s?.scene ?: "other"
                // 分辨率按短边划档，拿不到尺寸时读目录里记录的分辨率
                val resolution = minOf(source.width, source.height).let { shortSide ->
                    when {
                        // Tiers by the short side: 2160 gives "4K", 1440 gives "2K", 1080 gives
                        // "1080p", and 0 (size unknown) falls through to the resolution recorded
                        // in the folder.
                        shortSide >= 2100 -> "4K"
                        shortSide >= 1400 -> "2K"
                        shortSide > 0 -> "${shortSide}p"
                        else -> SportSceneUtil.loadRecordingResolution(c, folder).orEmpty()
                    }
                }
                // Rates of 1 or less are treated as unknown and omitted.
                val fps = source.frameRate.takeIf { rate -> rate > 1 }?.let { rate -> "${rate}fps" }
                // Blank parts are dropped, giving e.g. "4K 60fps", "1080p" or an empty string.
                val short = listOf(resolution, fps.orEmpty())
                    .filter { item -> item.isNotBlank() }
                    .joinToString(" ")
                // Counts every action across all record groups of the session.
                val tags = records.values.sumOf { actions -> actions.size }
                val teams = JSONArray().put(s?.homeName ?: "主队").put(s?.awayName ?: "客队")
                val totalDuration = it.sumOf { item -> item.duration.toLong() }
                // "gb" is bytes divided by 2^30, so 2,147,483,648 bytes gives 2.0. "score" is only
                // filled when either score is nonzero, so a 0:0 match gets no score pair.
                DashboardMatch(folder, it, folderTimeMs, JSONObject().put("id", folder.name).put("title", title).put("scene", scene).put("videos", it.size).put("clips", tags).put("gb", bytes / 1_073_741_824.0).put("duration", totalDuration).put("score", s?.takeIf { stats -> stats.homeScore != 0 || stats.awayScore != 0 }?.let { stats -> JSONArray().put(stats.homeScore).put(stats.awayScore) }).put("teams", teams).put("q", short).put("when", formatDayLabel(folderTimeMs)).put("m", date.formatMonthLabel()))
            }
        }.sortedByDescending(DashboardMatch::date).associateByTo(mutableMapOf(), { match -> match.folder.name }, { match -> match }).also {
            // A failed cache write is only logged; the freshly built matches are still returned.
            runCatching { saveCache(it) }.onFailure {
                Log.w("DashboardLibrary", "保存首页缓存", it)
            }
        }
    }

    private fun saveCache(matches: Map<String, DashboardMatch>) {
        val rows = JSONArray()
        for (match in matches.values) {
            val videos = JSONArray()
            for (video in match.videos) {
                videos.put(JSONObject().put("path", video.path.orEmpty()).put("name", video.name.orEmpty()).put("createTime", video.createTime.orEmpty()).put("uri", video.uri?.toString().orEmpty()).put("size", video.size).put("duration", video.duration).put("width", video.width).put("height", video.height).put("frameRate", video.frameRate))
            }
            // Stores the absolute folder path, which readCache turns back into a File and keys by
            // its name.
            rows.put(JSONObject().put("folder", match.folder.absolutePath).put("date", match.date).put("json", match.json).put("videos", videos))
        }
        // Writes to a temporary file first so a partial write never replaces the existing cache.
        val tmp = File(c.filesDir, "dashboard_library.json.tmp")
        tmp.writeText(rows.toString())
        // If the rename fails, the old cache is deleted and the rename is tried once more.
        if (!tmp.renameTo(cacheFile)) {
            cacheFile.delete()
            tmp.renameTo(cacheFile)
        }
    }

    private fun loadVideos(folder: File): List<VideoInfo> {
        val sessionId = folder.name
        // Tries the session's own video list first, then the folder's media listing, then the
        // local listing, taking the first that is not empty.
        return OnlyMarkerSessionRepository.buildVideoInfoForSession(c, sessionId).ifEmpty { AbCameraMediaRepository.listFolderVideos(c, sessionId).ifEmpty { AbCameraMediaRepository.listVideoInfosLocal(sessionId) } }
    }

    private fun formatDayLabel(time: Long): String {
        val today = Calendar.getInstance()
        // The offset between now and the Calendar instant is about zero, so this tests whether
        // time itself falls on today.
        if (DateUtils.isToday(time + System.currentTimeMillis() - today.timeInMillis)) return "今天"
        today.add(Calendar.DATE, -1)
        // With the Calendar moved back one day, the offset adds about a day, so this tests whether
        // time fell yesterday.
        if (DateUtils.isToday(time + System.currentTimeMillis() - today.timeInMillis)) return "昨天"
        // Dates within six days show a weekday name; older dates show month and day, e.g. "3月5日".
        return SimpleDateFormat(if (System.currentTimeMillis() - time < 6L * 24 * 60 * 60 * 1_000) "EEE" else "M月d日", Locale.CHINA).format(Date(time))
    }

    /**
     * Yields "本月" or "上月" for the current or previous month, then "M月" within this year and
     * "yyyy年M月" for earlier years.
     */
    private fun Date.formatMonthLabel(): String {
        val now = Calendar.getInstance()
        val month = SimpleDateFormat("yyyyMM", Locale.CHINA)
        // Compares year and month together, so the same month in a different year does not match.
        if (month.format(this) == month.format(now.time)) return "本月"
        now.add(Calendar.MONTH, -1)
        if (month.format(this) == month.format(now.time)) return "上月"
        return SimpleDateFormat(if (SimpleDateFormat("yyyy", Locale.CHINA).format(this) == SimpleDateFormat("yyyy", Locale.CHINA).format(Date())) "M月" else "yyyy年M月", Locale.CHINA).format(this)
    }

    companion object {
        /** 导出、剪辑、集锦、合并生成的视频不算原始素材。 */
        fun isRawVideo(v: VideoInfo): Boolean {
            // A null path gives an empty name, which passes every prefix check and counts as raw.
            val name = File(v.path.orEmpty()).nameWithoutExtension
            // The prefix checks ignore case, so "Clip_01.mp4" is also excluded.
            return !name.startsWith("export_", true) && !name.startsWith("clip_", true) && !name.startsWith("highlight_", true) && !name.startsWith("merged_", true)
        }
    }
}
