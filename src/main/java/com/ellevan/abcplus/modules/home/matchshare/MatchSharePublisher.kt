/*
 * Publishes a match share in the background: each clip group is cut into one video in a private
 * cache folder, a cover frame is taken, the videos and cover are uploaded, and a JSON payload
 * built from the plan, the draft and the uploaded URLs creates the share, which is then recorded
 * in MatchShareStore. start runs this on a worker thread, and progress and the final result are
 * posted to the main looper through the handler. clipFiles, uploadedUrls and coverUrl persist on
 * the instance, so restart after a failure skips groups already cut or uploaded. cancel sets a
 * volatile flag that the cutter and uploader poll.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.ellevan.abcplus.base.AppApplication
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** 发布流程：剪辑 → 上传 → 创建分享，在后台线程里跑。 */
internal class MatchSharePublisher(
    val plan: MatchSharePlan,
    val draft: MatchShareDraft,
) {
    enum class Phase { CUTTING, UPLOADING, SUBMITTING }
    data class Progress(val phase: Phase, val index: Int, val fraction: Double, val retry: Int, val bytes: List<Long>)

    /** 总进度：剪辑占 35%，上传占 65%，提交时为 100%。 */
    val progressFraction: Double
        get() {
            // The whole run is split evenly across groups; with 4 groups, uploading index 1 at
            // fraction 0.5 gives 0.35 + 0.65 × 1.5/4 = 0.59375, and cutting index 2 at 0.5 gives
            // 0.35 × 2.5/4 = 0.21875.
            val n = maxOf(1, groups.size).toDouble()
            val current = progress
            return when (current.phase) {
                Phase.CUTTING -> 0.35 * ((current.index + current.fraction) / n)
                Phase.UPLOADING -> 0.35 + 0.65 * ((current.index + current.fraction) / n)
                Phase.SUBMITTING -> 1.0
            }
        }

    val groups = draft.getGroupClipPairs(plan)

    private val handler = Handler(Looper.getMainLooper())
    private val context: Context = AppApplication.getAppInstance().applicationContext
    private val cacheDir = File(context.cacheDir, "match-share-${UUID.randomUUID()}")
    @Volatile private var cancelled = false
    private val clipFiles = mutableListOf<File>()
    private val uploadedUrls = mutableListOf<String>()
    private var coverUrl: String? = null

    var onProgress: ((Progress) -> Unit)? = null
    var onResult: ((Result<MatchShare>) -> Unit)? = null

    var isPublishing = false
        private set
    var result: Result<MatchShare>? = null
        private set
    @Volatile
    var progress: Progress = Progress(Phase.CUTTING, 0, 0.0, 0, emptyList())
        private set
    private var lastProgressTime = 0L

    fun start() {
        if (isPublishing) return
        isPublishing = true
        result = null
        // Publishes this task through the companion field; cancel clears it only while it still
        // points here.
        instance = this
        Thread({
            try {
                cacheDir.mkdirs()
                cutAll()
                uploadAll()
                // The cover upload runs only if no earlier run has stored a URL. A failure is
                // swallowed, leaving coverUrl null so the payload has no cover.
                coverUrl ?: run {
                    val cover = File(cacheDir, "cover.jpg")
                    if (cover.isFile) {
                        coverUrl = runCatching {
                            MatchShareUploader.upload(
                                cover, "cover.jpg", "image/jpeg",
                                { cancelled }, { _ -> },
                            )
                        }.getOrNull()
                    }
                }
                // A last cancellation check before anything is sent to the share API.
                if (cancelled) return@Thread
                updateProgress(force = true) { it.copy(phase = Phase.SUBMITTING, fraction = 0.0) }
                val share = MatchShareApi.createShare(buildPayload())
                MatchShareStore.publish(plan.folder, share, groups.map { it.first.id })
                postResult(Result.success(share))
                handler.post { cacheDir.deleteRecursively() }
            } catch (_: InterruptedException) {
            } catch (e: Exception) {
                // Errors that come after cancel are not reported as failures.
                if (!cancelled) postResult(Result.failure(e))
            } finally {
                if (cancelled) handler.post { isPublishing = false }
            }
        }, "match-share-publish").start()
    }

    /** 取消：中断上传并删除缓存目录。 */
    fun cancel() {
        cancelled = true
        MatchShareUploader.cancelUpload()
        handler.post { cacheDir.deleteRecursively() }
        if (instance === this) instance = null
    }

    fun restart() {
        cancelled = false
        start()
    }

    private fun cutAll() {
        groups.forEachIndexed { i, (player, clips) ->
            if (i < clipFiles.size) return@forEachIndexed // 重试不重剪
            updateProgress(force = true) { it.copy(phase = Phase.CUTTING, index = i, fraction = 0.0) }
            val out = File(cacheDir, "group-$i.mp4")
            try {
                MatchShareCutter.concatClips(
                    context, clips, out,
                    { cancelled },
                    { frac -> updateProgress { it.copy(fraction = frac) } },
                )
            } catch (e: InterruptedException) {
                // Interrupts are rethrown unchanged so that start can tell cancellation apart from
                // a cutting error.
                throw e
            } catch (e: Exception) {
                // Any other cutter error is wrapped with the player's name, using a fallback label
                // when the name is null.
                throw MatchShareFailure.serverError("剪辑「${player.name ?: "没标球员的高光"}」失败：${e.message ?: "未知错误"}")
            }
            clipFiles += out
            updateProgress(force = true) { it.copy(fraction = 1.0, bytes = it.bytes + out.length()) }
        }
        // 封面抽帧：取第一组首条片段一帧。
        val cover = File(cacheDir, "cover.jpg")
        if (!cover.isFile) {
            val firstClip = groups.firstOrNull()?.second?.firstOrNull()
            // The thumbnail may be null, in which case no cover file is written and no cover is
            // uploaded.
            val frame = firstClip?.let { MatchShareCutter.extractThumbnail(context, it) }
            if (frame != null) {
                cover.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 82, it) }
            }
        }
    }

    /** 每个文件最多尝试 3 次；MatchShareFailure 直接抛出。 */
    private fun uploadAll() {
        clipFiles.forEachIndexed { i, file ->
            if (i < uploadedUrls.size) return@forEachIndexed // 重试不重传
            var attempt = 1
            while (true) {
                // Checked on every attempt, so a cancel during the retry wait stops the loop
                // before the next upload.
                if (cancelled) throw InterruptedException()
                updateProgress(force = true) {
                    it.copy(phase = Phase.UPLOADING, index = i, fraction = 0.0, retry = if (attempt > 1) attempt - 1 else 0)
                }
                try {
                    val url = MatchShareUploader.upload(
                        file, "highlight-$i.mp4", "video/mp4",
                        { cancelled },
                        { frac -> updateProgress { it.copy(fraction = frac) } },
                    )
                    uploadedUrls += url
                    break
                } catch (e: InterruptedException) {
                    throw e
                } catch (e: MatchShareFailure) {
                    throw e
                } catch (e: Exception) {
                    if (cancelled) throw InterruptedException()
                    // Attempt 1 fails and waits 2 s, attempt 2 fails and waits 4 s, and a failure
                    // on attempt 3 throws. Progress shows retry as attempt − 1.
                    if (attempt >= 3) {
                        throw MatchShareFailure.serverError("网络不太好，上传没成功。已剪好的成片还在，点「重试」接着传")
                    }
                    updateProgress(force = true) { it.copy(retry = attempt) }
                    Thread.sleep(2000L * attempt)
                    attempt++
                }
            }
        }
    }

    @Throws(JSONException::class)
    private fun buildPayload(): JSONObject {
        val root = JSONObject()
            .put("title", draft.title)
            .put("venue", draft.description)
            .put("team", draft.summary)
            .put("scene", toServerScene(plan.scene))
            .put("match_type", draft.matchType)
            .put("started_at", formatIsoTime(plan.startedAt))
            .put("allow_save", draft.enabled)
        plan.endedAt?.let { root.put("ended_at", formatIsoTime(it)) }
        draft.score?.let {
            root.put(
                "score", JSONObject()
                    .put("home_name", it.homeName).put("home", it.home)
                    .put("away_name", it.awayName).put("away", it.away),
            )
        }
        // A player is marked mvp by exact name match with draft.mvp, and the scoring stats are
        // included only when draft.visible is true.
        val statFields = draft.getPlayersExcludingGroups(plan).map { s ->
            JSONObject().put("name", s.name).put("mvp", s.name == draft.mvp).apply {
                if (draft.visible) put("points", s.points).put("threes", s.threes)
                    .put("twos", s.twos).put("blocks", s.blocks)
                s.team?.let { put("team", it) }
            }
        }
        root.put("players", JSONArray(statFields))
        coverUrl?.let { root.put("cover", it) }
        // zip pairs each group with its uploaded URL by index and stops at the shorter list.
        val payloadGroups = groups.zip(uploadedUrls).map { (group, file) ->
            val sub = JSONArray()
            // Clip times are made relative to the cut video. Durations 3.0 and 4.5 give ranges 0–3
            // and 3–7.5 and a group duration of 7.5, while an empty group reports 0.1.
            var offset = 0.0
            group.second.forEach { clip ->
                sub.put(
                    JSONObject()
                        .put("start", offset).put("end", offset + clip.duration)
                        .put("action", clip.title.take(16))
                        .apply { clip.points?.let { put("points", it) } },
                )
                offset += clip.duration
            }
            JSONObject().put("file", file).put("duration", maxOf(0.1, offset)).put("clips", sub)
                .apply {
                    group.first.name?.let { put("player", it) }
                    group.first.team?.let { put("team", it) }
                }
        }
        return root.put("groups", JSONArray(payloadGroups))
    }

    /** 非强制的进度回主线程时做 100ms 节流。 */
    private fun updateProgress(force: Boolean = false, transform: (Progress) -> Progress) {
        // The stored progress is always updated; only the post to the main thread is throttled.
        progress = transform(progress)
        val now = System.currentTimeMillis()
        // A non-forced update within 100 ms of the last post is not posted. Forced updates always
        // post and restart the window.
        if (!force && now - lastProgressTime < 100) return
        lastProgressTime = now
        // The value is captured so the posted callback sees the progress at this moment, not a
        // later one.
        val snapshot = progress
        handler.post { onProgress?.invoke(snapshot) }
    }

    private fun postResult(result: Result<MatchShare>) {
        // State changes and the callback run together on the main thread, so UI code reads
        // isPublishing and result consistently.
        handler.post {
            isPublishing = false
            this.result = result
            onResult?.invoke(result)
        }
    }

    companion object {
        /** 当前发布任务；start 时设置，cancel 时清除。 */
        @Volatile
        var instance: MatchSharePublisher? = null
    }
}
