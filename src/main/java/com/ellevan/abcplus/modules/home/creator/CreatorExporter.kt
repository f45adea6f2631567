/*
 * Turns a creator project request into an MP4 or GIF and publishes it to the system gallery.
 * export maps the timeline onto the chosen range as merged video slices and probes source formats
 * to see whether streams can be copied. It then prepares voiceover, cover and ASS captions in a
 * per-export work directory. It tries a ladder of modes until one yields a usable file, building
 * an FFmpeg argument list and filter graph for each and running it through execute, which blocks
 * until FFmpeg finishes. cancel sets a volatile flag and stops the running session, and
 * checkNotCancelled between steps turns that into an exception. A companion AtomicBoolean allows
 * one export per process at a time.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.RequiresApi
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.Statistics
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/** 把创作台工程导出成 MP4 或 GIF 并写入系统相册。 */
class CreatorExporter(
  private val context: Context
) {
  /**
   * Strategies export tries in order. DIRECT_COPY remuxes straight into a pending gallery entry.
   * COPY copies the video stream to a work file. SMART copies video through a caption splice
   * manifest. RENDER re-encodes with libx264. GIF builds a palette-based animation.
   */
  enum class Mode { DIRECT_COPY, COPY, SMART, RENDER, GIF; }

  /**
   * Id of the FFmpeg session execute is waiting on, or 0 when none; volatile because cancel runs
   * on another thread.
   */
  @Volatile
  private var sessionId = 0L
  /**
   * Set by cancel and read by checkNotCancelled, execute and the caption splice callback; nothing
   * in the shown code sets it back to false.
   */
  @Volatile
  private var cancelled = false

  fun cancel() {
    cancelled = true
    // The flag is set before this check, so a session that starts after it is still caught by the
    // check execute makes right after launching.
    if (sessionId > 0) {
      FFmpegKit.cancel(sessionId)
    }
  }

  /**
   * Cancellation surfaces as an exception that export lets propagate, so its finally block still
   * removes the work directory and releases the running flag.
   */
  fun checkNotCancelled() {
    if (cancelled) {
      throw IllegalStateException("已取消导出")
    }
  }

  /**
   * Starts an async session, then waits on the latch until the complete callback counts it down.
   * The statistics callback forwards statistics.time, which export treats as milliseconds of
   * output. Returns true only when the return code is success.
   */
  private fun execute(args: List<String>, report: (Double) -> Unit): Boolean {
    checkNotCancelled()
    val done = CountDownLatch(1)
    var success = false
    sessionId = FFmpegKit.executeWithArgumentsAsync(
      args.toTypedArray(),
      { session: FFmpegSession ->
        success = ReturnCode.isSuccess(session.returnCode)
        done.countDown()
      },
      null,
      { statistics: Statistics -> report(statistics.time) },
    ).sessionId
    // Covers a cancel that arrived between the checkNotCancelled above and sessionId being
    // assigned, when cancel saw no session to stop.
    if (cancelled) {
      FFmpegKit.cancel(sessionId)
    }
    // Also returns after a cancelled session, because FFmpegKit still calls the complete callback.
    done.await()
    // Cleared so a later cancel does not target a finished session.
    sessionId = 0L
    return success
  }

  /** 让 FFmpeg 直接写入相册里新建的待定条目；成功返回文件字节数，否则删掉条目并返回 0。 */
  @RequiresApi(29)
  private fun remuxToGallery(args: List<String>, duration: Double, artBytes: Long, report: (Double) -> Unit): Long {
    val resolver = context.contentResolver
    var pending: Uri? = null
    // FFmpeg writes only after the pending entry exists, and every failure path deletes it so no
    // empty item stays in the gallery.
    try {
      val destination = AbCameraMediaRepository.createPendingVideoUri(context, "好球创作-${System.currentTimeMillis()}.mp4", -1L)
        ?: return 0L
      pending = destination
      val outputPath = FFmpegKitConfig.getSafParameterForWrite(context, destination)
      // Reserves room for the moov index at the start of the file, since this mode skips the
      // +faststart rewrite. Example: 200,000 cover bytes and 10 s give 200,000 + 65,536 + 30,000 =
      // 295,536 bytes, capped at 64 MiB.
      val moovSize = (artBytes + 64L * 1024 + (duration * 3_000).toLong())
        .coerceAtMost(64L * 1024 * 1024)
      // The DIRECT_COPY args from export carry no output path, so format and destination are
      // appended here.
      val muxArgs = arrayOf("-moov_size", moovSize.toString(), "-f", "mp4", outputPath)
      if (!execute(args + muxArgs.toList(), report)) {
        runCatching { resolver.delete(destination, null, null) }
        return 0L
      }
      checkNotCancelled()
      // A missing descriptor or zero size means nothing usable was written.
      val bytes = resolver.openFileDescriptor(destination, "r")?.use { it.statSize } ?: 0L
      if (bytes <= 0L) {
        runCatching { resolver.delete(destination, null, null) }
        return 0L
      }
      // Clearing IS_PENDING publishes the entry; the update must touch exactly one row or the item
      // is discarded.
      val ready = ContentValues().apply {
        put(MediaStore.Video.Media.IS_PENDING, 0)
        put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
      }
      if (resolver.update(destination, ready, null, null) != 1) {
        runCatching { resolver.delete(destination, null, null) }
        return 0L
      }
      return bytes
    } catch (e: Exception) {
      try {
        // A cancellation rethrows from here, and the finally still deletes the entry. Other
        // failures are logged and reported as 0, so export moves on to the next mode.
        checkNotCancelled()
        Log.w(TAG, "Gallery destination cannot be muxed directly", e)
      } finally {
        pending?.let { uri -> runCatching { resolver.delete(uri, null, null) } }
      }
      return 0L
    } catch (e: Throwable) {
      pending?.let { uri -> runCatching { resolver.delete(uri, null, null) } }
      throw e
    }
  }

  /** 发布单调进度；阶段和百分比都没有变化时不重复发布。 */
  private fun reportProgress(lock: Any, lastPercent: Ref.IntRef, lastStage: Ref.ObjectRef<String>, projectName: String, progress: (String, Int) -> Unit, stage: String, percent: Int) {
    // Shared with the attempt loop in export, which resets both refs under the same lock. Example:
    // after ("A", 40), ("B", 40) is published because the stage changed, ("B", 40) again is
    // dropped, and ("B", 35) is dropped as a step backwards.
    synchronized(lock) {
      if (percent < lastPercent.element) return
      if (lastStage.element == stage && percent == lastPercent.element) return
      lastStage.element = stage
      lastPercent.element = percent
      // Also mirrors the latest progress into CreatorProjects.cachedDraft, which export clears in
      // its finally block.
      CreatorProjects.cachedDraft =
        JSONObject()
        .put("title", projectName)
        .put("progress", percent)
        .put("stage", stage)
      progress(stage, percent)
    }
  }

  /** 导出范围内用到的非 CC0 配乐署名，写入视频描述；没有则返回 null。 */
  private fun buildAttribution(music: List<JSONObject>, duration: Double): String? {
    // Keeps items whose start is before duration, skips CC0 tracks and keeps one credit per track
    // id, so a track used twice is credited once. A missing attribution falls back to a title and
    // author line.
    val credits = music
      .filter { it.optDouble("start", 0.0) < duration }
      .mapNotNull { it.optJSONObject("track") }
      .filter { it.optString("license") != "CC0-1.0" }
      .distinctBy { it.optString("id") }
      .map { track ->
        track.optString("attribution").takeIf { it.isNotEmpty() }?.replace("\n", " ")
          ?: "\"${track.optString("title")}\" ${track.optString("author")} Licensed under CC BY 4.0"
      }
    return credits.takeIf { it.isNotEmpty() }?.let { "Music: " + it.joinToString("; ") }
  }

  /** 按包络点生成分段线性的 volume 表达式；没有点或增益全为 1 时返回 null。 */
  private fun buildVolumeExpression(points: JSONArray?, range: Double): String? {
    // Each point is [time, gain]; times are shifted by range so t counts from the item's own
    // start. The !! holds because the length is 0 when points is null.
    val curve = (0 until (points?.length() ?: 0)).map {
      val point = points!!.getJSONArray(it)
      point.getDouble(0) - range to point.getDouble(1)
    }
    if (curve.isEmpty() || curve.all { abs(it.second - 1) < 1e-6 }) return null
    // The expression is built from the last segment backwards, so each if() wraps the remaining
    // tail and the final gain holds after the last point.
    var expression = formatNumber(curve.last().second)
    for (index in curve.lastIndex - 1 downTo 0) {
      val (startTime, startGain) = curve[index]
      val (endTime, endGain) = curve[index + 1]
      val span = endTime - startTime
      // Two points at the same time jump straight to the later gain instead of dividing by a
      // near-zero span.
      val segment = if (span < 1e-9) formatNumber(endGain)
        else "${formatNumber(startGain)}+(${formatNumber(endGain - startGain)})*(t-${formatNumber(startTime)})/${formatNumber(span)}"
      expression = "if(lt(t,${formatNumber(endTime)}),$segment,$expression)"
    }
    // Before the first point the first gain applies. Example: range 5 with points [5,1] and
    // [7,0.5] gives the curve (0,1),(2,0.5) and if(lt(t,0),1,if(lt(t,2),1+(-0.5)*(t-0)/2,0.5)).
    // eval=frame re-evaluates it per frame.
    return "volume='if(lt(t,${formatNumber(curve[0].first)}),${formatNumber(curve[0].second)},$expression)':eval=frame"
  }

  /**
   * 导出入口。抛异常即导出失败；成功则作品已写入系统相册。
   * 进度经 [progress]（阶段, 百分比）上报。
   */
  fun export(request: JSONObject, progress: (String, Int) -> Unit) {
    // running lives in the companion, so this rejects a second export from any instance. It throws
    // before the try, so the finally never clears a flag that another export holds.
    check(running.compareAndSet(false, true)) { "已有导出任务" }
    val startedAt = SystemClock.elapsedRealtime()
    // Random directory name so temporary files from separate exports never collide; the finally
    // deletes it recursively.
    val workDir = File(context.cacheDir, "creator-export-${UUID.randomUUID()}")
    try {
      check(workDir.mkdirs())
      val project = request.getJSONObject("project")
      val isGif = request.optString("kind") == "gif"
      val range = request.optJSONObject("range")
      val options = request.getJSONObject("options")
      val inPoint = range?.optDouble("start", 0.0) ?: 0.0
      val outPoint = range?.optDouble("end", Double.MAX_VALUE) ?: Double.MAX_VALUE
      // clips holds the source aspect ratio, clamped to 1:8–8:1. Example: 16/9 with shortEdge 1080
      // gives 1920×1080, 9/16 gives 1080×1920, and 2.4 gives 2592, clamped to 1920 and then 800
      // high.
      val clips = project.getJSONObject("source").getDouble("aspect").coerceIn(0.125, 8.0)
      val shortEdge = if (isGif) options.optInt("side", 480).coerceIn(240, 720).toDouble() else 1080.0
      val fitWidth = (if (clips >= 1) shortEdge * clips else shortEdge).clampEvenDimension()
      val fitHeight = (fitWidth / clips).clampEvenDimension()
      val fps = if (isGif) options.optInt("fps", 15).coerceIn(5, 30) else 30

      // 把视频轨片段映射到导出范围；相邻且首尾相接的同源同速片段合并。
      val slices = mutableListOf<CreatorVideoSlice>()
      val video = project.findTrack("video").getJSONArray("clips").toObjectList()
      // Running position on the output timeline, where each clip lasts (end − start) / speed.
      var timelineStart = 0.0
      for (clip in video) {
        val sourceStart = clip.getDouble("start")
        val sourceEnd = clip.getDouble("end")
        require(sourceStart >= 0 && sourceEnd > sourceStart && clip.optDouble("speed", 1.0) in 0.1..16.0)
        val speed = clip.optDouble("speed", 1.0)
        val windowDuration = (sourceEnd - sourceStart) / speed
        // Example: clip 0–10 s at speed 2 lasts 5 s; with range 3–8 the local window is 3–5 s,
        // which maps to source 6–10 s.
        val localIn = max(0.0, inPoint - timelineStart)
        val localOut = min(windowDuration, outPoint - timelineStart)
        timelineStart += windowDuration
        // Clips outside the range are skipped after they advance timelineStart, so later clips
        // keep correct positions.
        if (localOut <= localIn) continue
        val next = CreatorVideoSlice(
          clip.getString("src"),
          sourceStart + localIn * speed,
          sourceStart + localOut * speed,
          speed,
        )
        val previous = slices.lastOrNull()
        // Example: source A 0–4 s followed by A 4–9 s at the same speed becomes one A 0–9 s slice,
        // which saves an input and a concat segment.
        if (previous != null && previous.source == next.source &&
          previous.speed == next.speed && abs(previous.end - next.start) < 1e-6
        ) {
          slices[slices.lastIndex] = previous.copy(end = next.end)
        } else slices.add(next)
      }
      // outPoint defaults to Double.MAX_VALUE, so without a range the export runs to the end of
      // the timeline. GIFs are limited to about 10 s.
      val duration = min(timelineStart, outPoint) - inPoint
      require(slices.isNotEmpty() && duration > 0 && (!isGif || duration <= 10.01))

      val projectName = project.getJSONObject("source").optString("name", "创作台")
      // Ref holders let reportProgress update state that the attempt loop also resets under
      // progressLock.
      var lastStage = Ref.ObjectRef<String>().apply { element = "" }
      var lastPercent = Ref.IntRef()
      val progressLock = Any()
      reportProgress(progressLock, lastPercent, lastStage, projectName, progress, "正在准备", 0)
      checkNotCancelled()

      // 非 GIF 导出先读各视频素材的格式，用来判断能否直接拷贝音视频流。
      val sourceJsons = mutableMapOf<String, JSONObject>()
      for (path in slices.map { it.source }.toSet()) {
        // Each distinct source is looked up once, and a missing row fails the whole export.
        sourceJsons[path] = CreatorProjects.findRow(context, path) ?: throw IllegalArgumentException("找不到视频素材")
      }
      val sourceFormats = if (!isGif) sourceJsons.mapValues { (_, row) ->
          val sourceUri = Uri.parse(row.getString("uri"))
          CreatorSourceFormat.parseFromUri(context, sourceUri)
      } else emptyMap()
      val singleSlice = slices.singleOrNull()
      val singleFormat = singleSlice?.let { sourceFormats[it.source] }
      // 只有一个从头到尾、原速的片段时才考虑直接拷贝。
      val strictPassthrough = singleSlice != null && singleFormat != null &&
        singleSlice.speed == 1.0 && singleSlice.start == 0.0 &&
        abs(singleSlice.end - sourceJsons.getValue(singleSlice.source).getDouble("duration")) <= 1e-3 &&
        abs(singleSlice.end - singleFormat.duration) <= 0.08
      // A video start within 2 ms lets the input be used whole, and the slice loop then skips
      // -ss/-t.
      val directCopyStartupCopy = strictPassthrough && singleFormat!!.videoStartUs in 0L..2_000L

      val audioTrack = project.findTrack("music").getJSONArray("items").toObjectList()
      val voiceTrack = project.findTrack("voiceover").getJSONArray("items").toObjectList()
      val voicedLines = voiceTrack.filter { it.optBoolean("voiced") }
      val originalAudioMode = project.optString("originalAudio")
      // Ducking lowers the original sound to 0.3 only when voiced lines exist.
      val originalGain = when (originalAudioMode) {
        "mute" -> 0.0
        "duck" -> if (voicedLines.isNotEmpty()) 0.3 else 1.0
        else -> 1.0
      }

      // 导出范围内有字幕文本时才烧录字幕；GIF 还要求 range 里开启 subtitle。
      val subtitle = project.getJSONObject("subtitle")
      val subtitleFile = if (
        subtitle.optBoolean("visible") && voiceTrack.any {
          it.optString("text").isNotBlank() && it.optDouble("dur", 0.0) > 0.0 &&
            it.optDouble("start", 0.0) < inPoint + duration &&
            it.optDouble("start", 0.0) + it.optDouble("dur", 0.0) > inPoint
        } && (!isGif || range?.optBoolean("subtitle") == true)
      ) {
        File(workDir, "captions.ass").also {
          CreatorCaptions.writeAss(subtitle, voiceTrack, fitWidth, fitHeight, it, inPoint)
        }
      } else null

      // 视频流可原样拷贝：H.264、尺寸与导出一致、约 30fps。
      val passthroughAligned = directCopyStartupCopy && singleFormat != null && singleFormat.mime == MediaFormat.MIMETYPE_VIDEO_AVC &&
        singleFormat.width == fitWidth && singleFormat.height == fitHeight && singleFormat.fps in 29.9..30.1
      // 音频流可原样拷贝：原声不变、没有配音和配乐、AAC 且与视频对齐。
      val audioCopy = directCopyStartupCopy && originalGain == 1.0 && voicedLines.isEmpty() && audioTrack.isEmpty() &&
        singleFormat != null && singleFormat.audioMime == MediaFormat.MIMETYPE_AUDIO_AAC &&
        singleFormat.audioStartUs in -50_000L..50_000L && abs(singleFormat.audioDuration - duration) < 0.08

      val voiceFiles = if (!isGif) voicedLines.mapIndexed { index, line ->
        checkNotCancelled()
        // Each file gets its own stage text, so the 0 % report still passes the duplicate filter
        // in reportProgress.
        reportProgress(progressLock, lastPercent, lastStage, projectName, progress, "正在准备配音 ${index + 1} / ${voicedLines.size}", 0)
        val voice = project.getJSONObject("voice")
        CreatorCloudSpeech.getVoiceFile(context, line.getString("text"), voice.getInt("id"), voice.optDouble("speed", 1.0))
      } else emptyList()

      val coverFile = if (!isGif) {
        checkNotCancelled()
        reportProgress(progressLock, lastPercent, lastStage, projectName, progress, "正在准备封面", 0)
        // The cover is attached as a picture stream, and its size also feeds the moov reservation
        // in remuxToGallery.
        CreatorCovers.resolveCoverFile(context, project, true, 1280) ?: throw IllegalArgumentException("封面已丢失，请重新设置")
      } else null

      val resultFormat = if (isGif) "gif" else "mp4"
      val resultFile = File(workDir, "result.$resultFormat")

      fun emitProgress(stage: String, percent: Int) = reportProgress(progressLock, lastPercent, lastStage, projectName, progress, stage, percent)

      // 按顺序逐级尝试，成功即止。
      val attempts = when {
        isGif -> listOf(Mode.GIF)
        // DIRECT_COPY needs API 29 because remuxToGallery relies on IS_PENDING gallery entries.
        passthroughAligned && subtitleFile == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
          listOf(Mode.DIRECT_COPY, Mode.COPY, Mode.RENDER)
        passthroughAligned && subtitleFile == null -> listOf(Mode.COPY, Mode.RENDER)
        passthroughAligned && subtitleFile != null -> listOf(Mode.SMART, Mode.RENDER)
        else -> listOf(Mode.RENDER)
      }
      // Becomes true after the first failed attempt; it forces audio re-encoding in RENDER and
      // switches the stage text.
      var fallback = false
      for ((attemptIndex, mode) in attempts.withIndex()) {
        checkNotCancelled()
        synchronized(progressLock) {
          // Lets a new attempt start again from 0 % without monotonic filtering dropping its
          // progress.
          lastStage.element = ""
          lastPercent.element = 0
        }
        var manifest: File? = null
        if (mode == Mode.SMART) {
          emitProgress("正在合成字幕", 0)
          manifest = try {
            val single = singleSlice!!
            val uri = Uri.parse(sourceJsons.getValue(single.source).getString("uri"))
            CreatorCaptionSplice.prepare(
              context,
              uri,
              { resolveSource(single.source).first },
              project,
              requireNotNull(singleFormat),
              workDir,
              ::execute,
              { cancelled },
              { percent -> emitProgress("正在合成字幕", percent) },
            )
          } catch (e: Exception) {
            Log.w(TAG, "Cannot smart-render these AVC groups", e)
            null
          }
          checkNotCancelled()
          // A failed splice only drops its parts and skips to the next mode, RENDER.
          if (manifest == null) {
            File(workDir, "caption-parts").deleteRecursively()
            continue
          }
        }

        val copyVideo = mode == Mode.DIRECT_COPY || mode == Mode.COPY || manifest != null
        val args = mutableListOf("-y", "-filter_complex_threads", "2")
        val filters = mutableListOf<String>()
        val videoPads = mutableListOf<String>()
        val audioPads = mutableListOf<String>()
        // Example: with the ladder COPY, RENDER, the COPY attempt copies the AAC stream, but a
        // RENDER retry after COPY failed re-encodes the audio too.
        val copyAudio = audioCopy && (mode != Mode.RENDER || !fallback)
        var inputCount = 0
        for ((index, slice) in slices.withIndex()) {
          val (inputPath, source) = resolveSource(slice.source)
          val format = sourceFormats[slice.source]
          // Slices are added first, so input index equals slice index for the [index:v:0] and
          // [index:a:0] labels below.
          if (!directCopyStartupCopy || isGif) {
            args += listOf("-ss", formatNumber(slice.start), "-t", formatNumber(slice.end - slice.start))
          }
          args += listOf("-i", inputPath)
          inputCount++
          if (!copyVideo) {
            // Dividing timestamps by speed shortens or stretches the slice. Scale plus pad
            // letterboxes mismatched sources, and setsar and fps give every segment matching
            // parameters for concat.
            val chain = mutableListOf("setpts=(PTS-STARTPTS)/${formatNumber(slice.speed)}")
            if (format == null || format.width != fitWidth || format.height != fitHeight) {
              chain += listOf(
                "scale=$fitWidth:$fitHeight:force_original_aspect_ratio=decrease",
                "pad=$fitWidth:$fitHeight:(ow-iw)/2:(oh-ih)/2",
              )
            }
            chain += listOf("setsar=1", "fps=$fps")
            if (slices.size > 1 || isGif) chain += "format=yuv420p"
            filters += "[$index:v:0]${chain.joinToString(",")}[v$index]"
            videoPads += "[v$index]"
          }
          if (!isGif && !copyAudio) {
            val length = formatNumber((slice.end - slice.start) / slice.speed)
            // Every slice yields stereo 44.1 kHz float audio of exactly its output length. apad
            // then atrim fill or cut to that length, and silent sources get generated silence so
            // concat always has an audio pad per slice.
            filters += if (source.optBoolean("audio")) {
              "[$index:a:0]asetpts=PTS-STARTPTS,${buildAtempoChain(slice.speed)},volume=$originalGain" +
                ",aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo,apad,atrim=duration=$length[a$index]"
            } else {
              "anullsrc=r=44100:cl=stereo,atrim=duration=$length" +
                ",aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo[a$index]"
            }
            audioPads += "[a$index]"
          }
        }

        // 多段画面且有音频时，音画一起 concat。
        val concatBoth = videoPads.size > 1 && audioPads.isNotEmpty()
        if (concatBoth) {
          // Concat needs each segment's video and audio pads side by side, e.g. [v0][a0][v1][a1].
          val pads = videoPads.indices.joinToString("") { videoPads[it] + audioPads[it] }
          filters += pads + "concat=n=${slices.size}:v=1:a=1[videocat][base]"
        }
        var videoLabel = when {
          // A stream specifier, not a filter label, so -map uses the copied input stream directly.
          copyVideo -> "0:v:0"
          concatBoth -> "[videocat]"
          else -> concatFilter(videoPads, true, filters)
        }
        if (subtitleFile != null && manifest == null) {
          // Skipped when a splice manifest is used, because its copied video already carries the
          // captions.
          filters += "${videoLabel}subtitles=filename='${subtitleFile.absolutePath}':fontsdir=/system/fonts[captioned]"
          videoLabel = "[captioned]"
        }
        // Kept when audio is copied; -map then takes the first input's audio stream.
        var audioLabel = "0:a:0"
        if (!isGif && audioPads.isNotEmpty()) {
          // The slice audio comes first, because amix duration=first ends the mix with it;
          // normalize=0 keeps each input's gain instead of dividing it among inputs.
          val mixInputs = mutableListOf(if (concatBoth) "[base]" else concatFilter(audioPads, false, filters))
          for ((index, line) in voicedLines.withIndex()) {
            args += listOf("-i", voiceFiles[index].path)
            // Start relative to the range in milliseconds, applied to both stereo channels; the part
            // before the range is trimmed off.
            val offset = line.optDouble("start", 0.0) - inPoint
            val delay = (1000 * max(0.0, offset)).toLong()
            filters += "[$inputCount:a]atrim=start=${formatNumber(max(0.0, -offset))},asetpts=PTS-STARTPTS" +
              ",volume=2.6,adelay=$delay|$delay[n$inputCount]"
            mixInputs += "[n$inputCount]"
            inputCount++
          }
          val envelopes = request.optJSONObject("envelopes")
          for (item in audioTrack) {
            val (inputPath, source) = resolveSource(item.getString("src"))
            require(source.optBoolean("audio")) { "提取音频的素材没有音轨" }
            args += listOf(
              "-ss", formatNumber(item.getDouble("srcStart")),
              "-t", formatNumber(item.getDouble("srcEnd") - item.getDouble("srcStart")),
              "-i", inputPath,
            )
            // Example: music starting at 12 s with inPoint 10 s is delayed 2000 ms; starting at 8
            // s it gets no delay and its first 2 s are trimmed.
            val offset = item.getDouble("start") - inPoint
            val delay = (max(0.0, offset) * 1000).toLong()
            // The envelope is applied before atrim, so its times stay relative to the item's start
            // on the timeline.
            val envelope = buildVolumeExpression(envelopes?.optJSONArray(item.getString("id")), item.getDouble("start"))
              ?.let { ",$it" } ?: ""
            filters += "[$inputCount:a]asetpts=PTS-STARTPTS,volume=${formatNumber(item.optDouble("volume", 1.0))}$envelope" +
              ",atrim=start=${formatNumber(max(0.0, -offset))},asetpts=PTS-STARTPTS,adelay=$delay|$delay[m$inputCount]"
            mixInputs += "[m$inputCount]"
            inputCount++
          }
          filters += mixInputs.joinToString("") +
            "amix=inputs=${mixInputs.size}:duration=first:normalize=0,alimiter=limit=0.95[audio]"
          audioLabel = "[audio]"
        } else if (isGif) {
          // One copy of the video builds a palette and the other is mapped through it.
          filters += "${videoLabel}split[p1][p2];[p1]palettegen[pal];[p2][pal]paletteuse[animated]"
          videoLabel = "[animated]"
        }

        if (manifest != null) {
          // The manifest input comes after all slice, voice and music inputs, and its stream
          // replaces the copied video.
          videoLabel = "$inputCount:v:0"
          inputCount++
          args += listOf("-f", "concat", "-safe", "1", "-i", manifest.path)
        }
        // The cover's input index is assigned before its -i, so it follows every earlier input.
        val coverInput = inputCount
        if (coverFile != null) {
          args += listOf("-i", coverFile.absolutePath)
        }
        if (filters.isNotEmpty()) {
          args += listOf("-filter_complex", filters.joinToString(";"))
        }
        args += listOf("-map", videoLabel)
        if (!isGif) {
          args += listOf("-map", audioLabel)
          args += when (mode) {
            Mode.DIRECT_COPY, Mode.COPY, Mode.SMART -> listOf("-c:v:0", "copy")
            else -> listOf(
              "-c:v:0", "libx264",
              "-threads:v:0", Runtime.getRuntime().availableProcessors().coerceIn(2, 6).toString(),
              "-preset:v:0", "ultrafast",
              "-crf:v:0", "19",
              "-pix_fmt:v:0", "yuv420p",
            )
          }
          if (manifest != null) {
            args += listOf("-tag:v:0", "avc3")
          }
          // 封面作为附加图片流写入。
          args += listOf(
            "-c:a", if (audioPads.isEmpty()) "copy" else "aac",
            "-map", "$coverInput:v:0",
            "-c:v:1", "copy",
            "-disposition:v:1", "attached_pic",
          )
          buildAttribution(audioTrack, duration)?.let { args += listOf("-metadata", "description=$it") }
        }
        // DIRECT_COPY leaves the output off, because remuxToGallery appends its own.
        if (mode != Mode.DIRECT_COPY) {
          if (!isGif) {
            args += listOf("-movflags", "+faststart")
          }
          args += resultFile.path
        }

        var stage = when {
          fallback -> "正在使用兼容模式导出"
          isGif -> "正在生成 GIF"
          copyVideo && audioPads.isEmpty() -> "正在封装视频"
          copyVideo -> "正在混合声音"
          subtitleFile != null -> "正在合成字幕"
          else -> "正在生成视频"
        }
        // Output after splice preparation is reported from 88 %.
        val basePercent = if (manifest != null) 88 else 0
        if (manifest != null) {
          stage = if (audioPads.isEmpty()) "正在封装视频" else "正在混合声音"
        }
        emitProgress(stage, basePercent)
        val renderStartedAt = SystemClock.elapsedRealtime()
        if (mode == Mode.DIRECT_COPY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // Progress percent is time / (duration × 10). Example: 10,000 ms into a 20 s export
          // gives 50.
          val bytes = remuxToGallery(args, duration, coverFile!!.length()) { time ->
            emitProgress(stage, (time / (duration * 10)).toInt().coerceIn(0, 98))
          }
          if (bytes > 0L) {
            emitProgress("已保存到相册", 100)
            Log.i(TAG, "path=DIRECT_COPY seconds=${formatNumber(duration)} exportMs=${SystemClock.elapsedRealtime() - startedAt} bytes=$bytes")
            return
          }
          // A failed direct remux that was not cancelled falls through to the next mode without
          // touching resultFile.
          checkNotCancelled()
          continue
        }
        val ok = execute(args) { time ->
          emitProgress(stage, basePercent + ((98 - basePercent) * time / (duration * 1000)).toInt().coerceIn(0, 98 - basePercent))
        }
        checkNotCancelled()
        Log.i(
          TAG,
          "path=$mode audio=${if (isGif) "none" else if (audioPads.isEmpty()) "copy" else "mix"}" +
            " seconds=${formatNumber(duration)} renderMs=${SystemClock.elapsedRealtime() - renderStartedAt} success=$ok"
        )
        // Success also needs a non-empty file, and spliced output must pass
        // CreatorCaptionSplice.canDecode.
        if (ok && resultFile.isFile && resultFile.length() > 0L &&
          (manifest == null || CreatorCaptionSplice.canDecode(resultFile, duration))
        ) {
          break
        }
        if (manifest != null) {
          File(workDir, "caption-parts").deleteRecursively()
        }
        // Throws only after the last mode has failed.
        if (attemptIndex >= attempts.lastIndex) {
          throw IllegalStateException("视频合成失败")
        }
        // Removes a partial result so the next attempt writes a fresh file.
        if (resultFile.exists() && !resultFile.delete()) {
          throw IllegalStateException("临时文件清理失败")
        }
        fallback = true
      }

      checkNotCancelled()
      emitProgress("正在保存到相册", 99)
      val displayName = "好球创作-${System.currentTimeMillis()}.${resultFile.extension}"
      val promotedArtifact = if (isGif) {
        // GIFs and videos go through separate gallery publish calls, and a null result counts as
        // failure.
        AbCameraMediaRepository.publishGif(context, resultFile, "创作台", displayName)
      } else {
        AbCameraMediaRepository.publishVideoFile(context, resultFile, displayName)
      }
      check(promotedArtifact != null) { "保存到相册失败" }
      emitProgress("已保存到相册", 100)
      Log.i(TAG, "exportMs=${SystemClock.elapsedRealtime() - startedAt} bytes=${resultFile.length()}")
    } finally {
      // Runs on success, failure and cancellation alike.
      sessionId = 0L
      CreatorProjects.cachedDraft = null
      running.set(false)
      workDir.deleteRecursively()
    }
  }

  /**
   * Rounds, then drops to even for yuv420p sizes, in 2..1920. Example: 1081.4 → 1081 → 1080.
   */
  private fun Double.clampEvenDimension() = (roundToInt() / 2 * 2).coerceIn(2, 1920)
  /**
   * Locale.US keeps a dot as decimal separator in FFmpeg arguments whatever the device locale;
   * five decimals, e.g. 2.5 → "2.50000".
   */
  private fun formatNumber(value: Double) = String.format(Locale.US, "%.5f", value)

  /** 多于一段时追加一个 concat 滤镜并返回其输出标签，只有一段时直接返回该段。 */
  private fun concatFilter(parts: List<String>, video: Boolean, scheduledFilters: MutableList<String>): String {
    if (parts.size == 1) return parts.single()
    val output = if (video) "[videocat]" else "[base]"
    scheduledFilters += parts.joinToString("") + "concat=n=${parts.size}:${if (video) "v=1:a=0" else "v=0:a=1"}$output"
    return output
  }

  /** 返回素材可供 FFmpeg 读取的路径以及素材行。 */
  private fun resolveSource(projectPath: String): Pair<String, JSONObject> {
    // Content URIs become FFmpegKit SAF read parameters, and other URIs use their file path.
    val source = CreatorProjects.findRow(context, projectPath) ?: throw IllegalArgumentException("找不到视频素材")
    val uri = Uri.parse(source.getString("uri"))
    val inputPath = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
      FFmpegKitConfig.getSafParameterForRead(context, uri)
    } else requireNotNull(uri.path)
    return inputPath to source
  }

  /** 速度超出 0.5–2 时拆成多级 atempo。 */
  private fun buildAtempoChain(speed: Double): String {
    var remaining = speed
    val filters = mutableListOf<String>()
    // Example: 0.2 → atempo=0.5,atempo=0.5,atempo=0.80000; 16 → atempo=2 three times and then
    // atempo=2.00000.
    while (remaining < 0.5) {
      filters += "atempo=0.5"
      remaining /= 0.5
    }
    while (remaining > 2.0) {
      filters += "atempo=2"
      remaining /= 2.0
    }
    filters += "atempo=${formatNumber(remaining)}"
    return filters.joinToString(",")
  }

  companion object {
    private const val TAG = "CreatorExport"
    /**
     * Process-wide single-export flag set by export's compareAndSet and cleared in its finally
     * block.
     */
    private val running = AtomicBoolean()

    /** 把素材 [id] 在 [t] 秒处的画面存成 JPEG 写入相册。 */
    fun saveFrame(c: Context, id: String, t: Double) {
      val source = requireNotNull(CreatorProjects.findRow(c, id))
      val m = MediaMetadataRetriever()
      val tmp = File.createTempFile("creator-frame-", ".jpg", c.cacheDir)
      try {
        m.setDataSource(c, Uri.parse(source.getString("uri")))
        // t is seconds; OPTION_CLOSEST asks for the frame nearest that time, and null fails via
        // requireNotNull.
        val frame = requireNotNull(m.getFrameAtTime((t * 1000000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST))
        try {
          FileOutputStream(tmp).use { check(frame.compress(Bitmap.CompressFormat.JPEG, 95, it)) }
        } finally {
          frame.recycle()
        }
        // The temporary JPEG is deleted in finally whether or not publishing succeeds.
        if (AbCameraMediaRepository.publishImage(c, tmp, "创作台", "精彩画面-${System.currentTimeMillis()}.jpg") == null) {
          throw IllegalStateException("保存画面失败")
        }
      } finally {
        m.release()
        tmp.delete()
      }
    }

    /** 交给页面的生成文件：路径与时长（秒）。 */
    fun fileResult(f: File): JSONObject = JSONObject().put("path", f.path).put("duration", readDuration(f))

    /** 读取媒体文件时长（秒），读不到时为 0。 */
    fun readDuration(f: File): Double {
      val m = MediaMetadataRetriever()
      try {
        m.setDataSource(f.path)
        // A missing or non-numeric duration reads as 0 ms.
        val millis = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        return millis / 1000.0
      } finally {
        m.release()
      }
    }
  }
}
