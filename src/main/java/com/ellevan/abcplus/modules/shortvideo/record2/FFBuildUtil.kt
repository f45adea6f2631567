package com.ellevan.abcplus.modules.shortvideo.record2

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFprobeKit
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack
import java.io.File
import java.util.Locale

/**
 * Builds the FFmpeg commands of the recording screens (cuts, fades, concatenations) and runs them
 * through FFMpegKitUtil. Progress is reported as FFMpegKitUtil gives it: the time reached in the
 * output, in milliseconds, except for trimVideo, which reports a percentage.
 */
object FFBuildUtil {
    private const val TAG = "Ffmpeg"
    private const val SOFTWARE_ENCODER = "libx264"
    private const val HARDWARE_ENCODER = "h264_mediacodec"
    /** Length of each fade in and fade out, in seconds. */
    private const val FADE_SECONDS = 0.8f
    private const val SAMPLE_RATE = 44100
    private const val CONCAT_LIST_NAME = "input.txt"
    /** Length of a bullet-time freeze, in seconds. */
    private const val FREEZE_SECONDS = 2

    @JvmField
    val instance: FFBuildUtil = this

    /** Encoder tried first when a hardware encoder is allowed; libx264 until init finds one. */
    var encoder: String = SOFTWARE_ENCODER
        private set

    /** One subtitle line of a clip, in whole seconds from the clip's start. */
    data class SubtitleInfo(val text: String, val startSec: Int, val endSec: Int) {
        /** Place of the subtitle in its clip, the second it starts at. */
        val index: Int get() = startSec
    }

    /** A point of a followed path; progress runs from 0 at the path's start to 1 at its end. */
    data class PathFollowPoint(val progress: Float, val x: Float, val y: Float)

    /** The stream form clips are re-encoded to so that they can be joined by stream copy. */
    data class FastConcatTarget(val width: Int, val height: Int, val fps: Int = 30, val sampleRate: Int = SAMPLE_RATE)

    /** Target form and encoder of a transition render. */
    data class FastConcatProfile(val target: FastConcatTarget, val encoder: String)

    /** A clip of a transition chain and its length. */
    data class BoundaryTransitionClip(val path: String, val durationMs: Long)

    /** A cross fade of durationMs between clip index and clip index + 1. */
    data class BoundaryTransitionBoundary(val index: Int, val durationMs: Long)

    /** An input path ffmpeg can read; release drops the readable copy made for a content Uri. */
    class PreparedFFmpegInput(val path: String, private val tempCopy: File?) {
        fun release() {
            tempCopy?.delete()
        }
    }

    fun init(context: Context) {
        encoder = if (hasHardwareAvcEncoder()) HARDWARE_ENCODER else SOFTWARE_ENCODER
        Log.i(TAG, "FFBuildUtil encoder=$encoder")
    }

    private fun hasHardwareAvcEncoder(): Boolean = try {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true) } &&
                    !info.name.lowercase(Locale.ROOT).let { it.startsWith("omx.google.") || it.startsWith("c2.android.") }
        }
    } catch (e: RuntimeException) {
        false
    }

    // region Cuts

    /** Cuts [startMs, endMs) of the source and re-encodes it, so the cut is frame exact. */
    fun cutVideo(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long, callback: IFFmpegCallBack) {
        val input = prepareInput(context, inputPath)
        val command = "-ss ${seconds(startMs)} -i ${quote(input.path)} -t ${seconds(endMs - startMs)} " +
                "${videoCodecArgs(SOFTWARE_ENCODER)} -c:a aac -b:a 128k -movflags +faststart ${quote(outputPath)}"
        run(command, outputPath, PreparedFFmpegInputWrapCallback(callback, input))
    }

    /** Cuts [startMs, endMs) by stream copy: fast, and the cut snaps to the key frame before startMs. */
    fun cutSegment(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long, callback: IFFmpegCallBack) {
        val input = prepareInput(context, inputPath)
        val command = "-ss ${seconds(startMs)} -i ${quote(input.path)} -t ${seconds(endMs - startMs)} " +
                "-c copy -avoid_negative_ts make_zero -movflags +faststart ${quote(outputPath)}"
        run(command, outputPath, PreparedFFmpegInputWrapCallback(callback, input))
    }

    /** Re-encodes the window [startMs, endMs); progress is a percentage of the window. */
    fun trimVideo(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long, callback: IFFmpegCallBack) {
        val durationMs = (endMs - startMs).coerceAtLeast(1L)
        cutVideo(context, inputPath, outputPath, startMs, endMs, object : IFFmpegCallBack by callback {
            override fun onProgress(progress: Int, pts: Long) {
                callback.onProgress((pts * 100L / durationMs).toInt().coerceIn(0, 100), pts)
            }
        })
    }

    // endregion

    // region Fades

    /** Fades the clip in from black over its first 0.8 s and out from fadeOutStart seconds on. */
    fun fadeInOut(inputPath: String, outputPath: String, fadeOutStart: Float, callback: IFFmpegCallBack) {
        val start = fadeOutStart.coerceAtLeast(0f)
        val command = "-i ${quote(inputPath)} -vf ${quote(videoFades(start))} -af ${quote(audioFades(start))} " +
                "${videoCodecArgs(SOFTWARE_ENCODER)} -c:a aac -b:a 128k -movflags +faststart ${quote(outputPath)}"
        run(command, outputPath, callback)
    }

    /**
     * Joins the clips with transitions. transitionType 1 joins them plainly, 2 fades each clip in
     * and out through black (fadeOutStarts gives, per clip, the second its fade out starts), and 3
     * or more cross fades each clip into the next. The clips take the size of the first one.
     */
    fun fadeMulInOut(inputs: List<String>, outputPath: String, fadeOutStarts: List<Float>, callback: IFFmpegCallBack, transitionType: Int) {
        if (inputs.isEmpty()) {
            callback.onError(-1, "no input")
            return
        }
        val first = probe(inputs[0])
        val width = even(first?.width ?: 1080)
        val height = even(first?.height ?: 1920)
        if (transitionType >= 3 && inputs.size > 1) {
            crossFadeClips(inputs, outputPath, width, height, callback)
            return
        }
        val fade = transitionType == 2
        val args = StringBuilder()
        val graph = StringBuilder()
        inputs.forEachIndexed { i, path ->
            args.append("-i ").append(quote(path)).append(' ')
            val info = probe(path)
            graph.append("[$i:v]").append(fitFilter(width, height, 30))
            if (fade) graph.append(',').append(videoFades(fadeOutStarts.getOrElse(i) { 0f }.coerceAtLeast(0f)))
            graph.append("[v$i];")
            if (info?.hasAudio == false) {
                graph.append("anullsrc=channel_layout=stereo:sample_rate=$SAMPLE_RATE,atrim=duration=${seconds(info.durationMs)}")
            } else {
                graph.append("[$i:a]aformat=sample_rates=$SAMPLE_RATE:channel_layouts=stereo")
            }
            if (fade) graph.append(',').append(audioFades(fadeOutStarts.getOrElse(i) { 0f }.coerceAtLeast(0f)))
            graph.append("[a$i];")
        }
        inputs.indices.forEach { i -> graph.append("[v$i][a$i]") }
        graph.append("concat=n=${inputs.size}:v=1:a=1[v][a]")
        val command = "${args}-filter_complex ${quote(graph.toString())} -map [v] -map [a] " +
                "${videoCodecArgs(SOFTWARE_ENCODER)} -c:a aac -b:a 128k -movflags +faststart ${quote(outputPath)}"
        run(command, outputPath, callback)
    }

    // endregion

    // region Concatenation

    /** Joins the files by stream copy through the concat demuxer; they must share their stream form. */
    fun concatVideoFast(inputs: Array<String>, outputPath: String, callback: IFFmpegCallBack) {
        if (inputs.isEmpty()) {
            callback.onError(-1, "no input")
            return
        }
        val list = File(File(outputPath).absoluteFile.parentFile, CONCAT_LIST_NAME)
        list.parentFile?.mkdirs()
        list.writeText(inputs.joinToString("\n", postfix = "\n") { "file '" + it.replace("'", "'\\''") + "'" })
        val command = "-f concat -safe 0 -i ${quote(list.absolutePath)} -c copy -movflags +faststart ${quote(outputPath)}"
        run(command, outputPath, object : IFFmpegCallBack by callback {
            override fun onCancel() {
                list.delete()
                callback.onCancel()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                list.delete()
                callback.onError(errorCode, errorMsg)
            }

            override fun onComplete() {
                list.delete()
                callback.onComplete()
            }
        })
    }

    fun concatFiles(inputs: Array<String>, outputPath: String, callback: IFFmpegCallBack) =
        concatVideoFast(inputs, outputPath, callback)

    fun concatVideos(inputs: Array<String>, outputPath: String, callback: IFFmpegCallBack) =
        concatVideoFast(inputs, outputPath, callback)

    /**
     * True when every file exists and all share video codec, size, pixel format and audio form,
     * so that concatVideoFast can join them.
     */
    fun canConcatFast(inputs: Array<String>): Boolean {
        if (inputs.isEmpty()) return false
        val forms = inputs.map { path -> if (File(path).isFile) probe(path)?.form() else null }
        return forms.all { it != null && it == forms[0] }
    }

    /**
     * Joins clips of any form: unless forceNormalizeAll, clips that already share one form are
     * copied; otherwise each clip is re-encoded to width x height (even), 30 fps, AAC stereo, and
     * the results are copied together.
     */
    fun concatVideoSmart(inputs: Array<String>, outputPath: String, width: Int, height: Int, forceNormalizeAll: Boolean, callback: IFFmpegCallBack) {
        if (inputs.isEmpty()) {
            callback.onError(-1, "no input")
            return
        }
        if (!forceNormalizeAll && canConcatFast(inputs)) {
            concatVideoFast(inputs, outputPath, callback)
            return
        }
        val target = FastConcatTarget(even(width), even(height))
        normalizeAll(inputs.toList(), outputPath, target, callback) { temps, doneCallback ->
            concatVideoFast(temps.map { it.absolutePath }.toTypedArray(), outputPath, doneCallback)
        }
    }

    fun concatSmart(inputs: Array<String>, outputPath: String, width: Int, height: Int, forceNormalizeAll: Boolean, callback: IFFmpegCallBack) =
        concatVideoSmart(inputs, outputPath, width, height, forceNormalizeAll, callback)

    fun concatVideosNormalized(inputs: Array<String>, outputPath: String, width: Int, height: Int, forceNormalizeAll: Boolean, callback: IFFmpegCallBack) =
        concatVideoSmart(inputs, outputPath, width, height, forceNormalizeAll, callback)

    fun concatVideos(inputs: Array<String>, outputPath: String, width: Int, height: Int, forceNormalizeAll: Boolean, callback: IFFmpegCallBack) =
        concatVideoSmart(inputs, outputPath, width, height, forceNormalizeAll, callback)

    /** Merges the parts of one export, re-encoding only when they do not share one form. */
    fun mergeVideos(inputs: Array<String>, outputPath: String, width: Int, height: Int, callback: IFFmpegCallBack) =
        concatVideoSmart(inputs, outputPath, width, height, false, callback)

    /**
     * Re-encodes one clip to the target form, adding a silent track when it has no audio. With
     * useHardwareEncoder and a hardware ffmpegCmdEncoder, a failure is retried once in software.
     */
    fun normalizeVideoForFastConcat(
        ffmpegCmdEncoder: String,
        inputPath: String,
        outputPath: String,
        target: FastConcatTarget,
        useHardwareEncoder: Boolean,
        callback: IFFmpegCallBack
    ) {
        val hardware = useHardwareEncoder && ffmpegCmdEncoder != SOFTWARE_ENCODER
        val hasAudio = probe(inputPath)?.hasAudio ?: true
        val audioInput = if (hasAudio) "" else "-f lavfi -i anullsrc=channel_layout=stereo:sample_rate=${target.sampleRate} "
        val audioMap = if (hasAudio) "-map 0:v:0 -map 0:a:0" else "-map 0:v:0 -map 1:a:0 -shortest"
        val command = "-i ${quote(inputPath)} $audioInput$audioMap -vf ${quote(fitFilter(target.width, target.height, target.fps))} " +
                "${videoCodecArgs(if (hardware) ffmpegCmdEncoder else SOFTWARE_ENCODER)} -c:a aac -b:a 128k " +
                "-ar ${target.sampleRate} -ac 2 -movflags +faststart ${quote(outputPath)}"
        run(command, outputPath, if (hardware) NormalizeVideoFastConcatCallback(callback, inputPath, outputPath, target) else callback)
    }

    /**
     * Normalizes the inputs one after another into temporary files beside the output, then runs
     * join on them; the temporary files are deleted once join ends. Progress counts on across the
     * clips.
     */
    private fun normalizeAll(
        inputs: List<String>,
        outputPath: String,
        target: FastConcatTarget,
        callback: IFFmpegCallBack,
        join: (List<File>, IFFmpegCallBack) -> Unit
    ) {
        val dir = File(outputPath).absoluteFile.parentFile ?: File(".")
        dir.mkdirs()
        val temps = inputs.indices.map { File(dir, "${File(outputPath).nameWithoutExtension}_norm_$it.mp4") }
        var doneMs = 0L
        fun step(i: Int) {
            if (i >= inputs.size) {
                join(temps, object : IFFmpegCallBack by callback {
                    override fun onStart() {}
                    override fun onCancel() {
                        cleanupFiles(emptyList(), temps)
                        callback.onCancel()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        cleanupFiles(emptyList(), temps)
                        callback.onError(errorCode, errorMsg)
                    }

                    override fun onComplete() {
                        cleanupFiles(emptyList(), temps)
                        callback.onComplete()
                    }
                })
                return
            }
            normalizeVideoForFastConcat(encoder, inputs[i], temps[i].absolutePath, target, true, object : IFFmpegCallBack {
                override fun onStart() {
                    if (i == 0) callback.onStart()
                }

                override fun onProgress(progress: Int, pts: Long) {
                    callback.onProgress((doneMs + pts).toInt(), doneMs + pts)
                }

                override fun onCancel() {
                    cleanupFiles(emptyList(), temps)
                    callback.onCancel()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    cleanupFiles(emptyList(), temps)
                    callback.onError(errorCode, errorMsg)
                }

                override fun onComplete() {
                    doneMs += probe(temps[i].absolutePath)?.durationMs ?: 0L
                    step(i + 1)
                }
            })
        }
        step(0)
    }

    // endregion

    // region Cross fade chain

    private fun crossFadeClips(inputs: List<String>, outputPath: String, width: Int, height: Int, callback: IFFmpegCallBack) {
        val target = FastConcatTarget(width, height)
        normalizeAll(inputs, outputPath, target, callback) { temps, doneCallback ->
            val clips = temps.map { BoundaryTransitionClip(it.absolutePath, probe(it.absolutePath)?.durationMs ?: 0L) }
            val boundaries = (0 until clips.size - 1).map { i ->
                val shorter = minOf(clips[i].durationMs, clips[i + 1].durationMs)
                BoundaryTransitionBoundary(i, minOf((FADE_SECONDS * 1000).toLong(), shorter / 2).coerceAtLeast(1L))
            }
            val total = clips.sumOf { it.durationMs } - boundaries.sumOf { it.durationMs }
            renderBoundaryAt(
                boundaries = boundaries,
                clips = temps,
                profile = FastConcatProfile(target, SOFTWARE_ENCODER),
                outputFile = File(outputPath),
                totalDurationMs = total,
                tag = null,
                width = width,
                height = height,
                renderedFiles = ArrayList(),
                label = File(outputPath).nameWithoutExtension,
                sourceClips = clips,
                outputs = HashMap(),
                callback = doneCallback,
                index = 0
            )
        }
    }

    /**
     * Renders boundary index: the running result (clip 0 before the first boundary) cross faded
     * into clip index + 1. Each step's input is deleted once the step succeeds; after the last
     * boundary the running result becomes outputFile.
     */
    fun renderBoundaryAt(
        boundaries: List<BoundaryTransitionBoundary>,
        clips: List<File>,
        profile: FastConcatProfile,
        outputFile: File,
        totalDurationMs: Long,
        tag: String?,
        width: Int,
        height: Int,
        renderedFiles: MutableList<File>,
        label: String,
        sourceClips: List<BoundaryTransitionClip>,
        outputs: MutableMap<Int, File>,
        callback: IFFmpegCallBack,
        index: Int
    ) {
        val running = if (index == 0) clips[0] else outputs.getValue(index - 1)
        if (index >= boundaries.size) {
            outputFile.delete()
            if (!running.renameTo(outputFile)) {
                running.copyTo(outputFile, true)
                running.delete()
            }
            cleanupFiles(emptyList(), clips)
            callback.onComplete()
            return
        }
        val boundary = boundaries[index]
        val next = clips[boundary.index + 1]
        var runningMs = sourceClips[0].durationMs
        for (i in 0 until index) runningMs += sourceClips[i + 1].durationMs - boundaries[i].durationMs
        val offsetMs = (runningMs - boundary.durationMs).coerceAtLeast(0L)
        val out = File(outputFile.absoluteFile.parentFile, "${label}_boundary_$index.mp4")
        renderedFiles += out
        outputs[index] = out
        Log.i(TAG, "render boundary ${tag ?: label} $index/${boundaries.size} offset=$offsetMs total=$totalDurationMs")
        val graph = "[0:v][1:v]xfade=transition=fade:duration=${seconds(boundary.durationMs)}:offset=${seconds(offsetMs)}," +
                "scale=$width:$height,format=yuv420p[v];[0:a][1:a]acrossfade=d=${seconds(boundary.durationMs)}[a]"
        val command = "-i ${quote(running.absolutePath)} -i ${quote(next.absolutePath)} -filter_complex ${quote(graph)} " +
                "-map [v] -map [a] ${videoCodecArgs(profile.encoder)} -r ${profile.target.fps} -c:a aac -b:a 128k " +
                "-ar ${profile.target.sampleRate} -ac 2 -movflags +faststart ${quote(out.absolutePath)}"
        run(command, out.absolutePath, ConcatBoundaryRenderCallback(
            callback, running, index, renderedFiles, clips, boundaries, profile, outputFile, totalDurationMs, tag,
            width, height, label, sourceClips, outputs
        ))
    }

    fun cleanupFiles(renderedFiles: List<File>, tempFiles: List<File>) {
        renderedFiles.forEach { it.delete() }
        tempFiles.forEach { it.delete() }
    }

    fun reportBoundaryError(callback: IFFmpegCallBack, renderedFiles: List<File>, tempFiles: List<File>, errorCode: Int, errorMsg: String?) {
        Log.e(TAG, "boundary render failed. code=$errorCode, msg=$errorMsg")
        cleanupFiles(renderedFiles, tempFiles)
        callback.onError(errorCode, errorMsg)
    }

    // endregion

    // region Helpers

    private class Probe(
        val width: Int, val height: Int, val videoCodec: String, val pixFmt: String,
        val hasAudio: Boolean, val audioCodec: String, val sampleRate: String, val channels: Int, val durationMs: Long
    ) {
        fun form() = listOf(videoCodec, width, height, pixFmt, hasAudio, audioCodec, sampleRate, channels)
    }

    private fun probe(path: String): Probe? {
        val info = FFprobeKit.getMediaInformation(path).mediaInformation ?: return null
        val json = info.allProperties ?: return null
        val streams = json.optJSONArray("streams") ?: return null
        var video: org.json.JSONObject? = null
        var audio: org.json.JSONObject? = null
        for (i in 0 until streams.length()) {
            val stream = streams.optJSONObject(i) ?: continue
            when (stream.optString("codec_type")) {
                "video" -> if (video == null) video = stream
                "audio" -> if (audio == null) audio = stream
            }
        }
        val v = video ?: return null
        val seconds = json.optJSONObject("format")?.optString("duration")?.toDoubleOrNull() ?: 0.0
        return Probe(
            v.optInt("width"), v.optInt("height"), v.optString("codec_name"), v.optString("pix_fmt"),
            audio != null, audio?.optString("codec_name") ?: "", audio?.optString("sample_rate") ?: "",
            audio?.optInt("channels") ?: 0, (seconds * 1000).toLong()
        )
    }

    // region Fine clip effects

    /** Cuts [startMs, endMs) and fits it into width x height. */
    fun cutAndScaleVideo(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long,
                         width: Int, height: Int, callback: IFFmpegCallBack) {
        renderWindow(context, inputPath, outputPath, startMs, endMs, fitFilter(even(width), even(height), 30), callback)
    }

    /**
     * Zooms zoom times into (focusX, focusY) (subjectX when focusX is unset) for the whole segment
     * and plays [bulletStartMs, bulletEndMs) at quarter speed; a bullet start below 0 means none.
     */
    fun renderZoomBulletSegment(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long,
                                bulletStartMs: Long, bulletEndMs: Long, subjectX: Float, focusX: Float, focusY: Float,
                                zoom: Float, width: Int, height: Int, callback: IFFmpegCallBack) {
        val cx = if (focusX in 0f..1f) focusX else subjectX.coerceIn(0f, 1f)
        val post = zoomCrop(cx, focusY, zoom) + "," + fitFilter(even(width), even(height), 30)
        if (bulletStartMs < 0 || bulletEndMs <= bulletStartMs) {
            renderWindow(context, inputPath, outputPath, startMs, endMs, post, callback)
        } else {
            renderSpeedWindow(context, inputPath, outputPath, startMs, endMs, bulletStartMs, bulletEndMs, 0.25f, null, post, callback)
        }
    }

    /** Zooms into (focusX, focusY) over [effectStartMs, effectEndMs) of the cut [startMs, endMs). */
    fun renderCloseupVideo(inputPath: String, outputPath: String, startMs: Long, endMs: Long, effectStartMs: Long,
                           effectEndMs: Long, focusX: Float, focusY: Float, zoom: Float, width: Int, height: Int,
                           callback: IFFmpegCallBack) {
        val fit = fitFilter(even(width), even(height), 30)
        val window = "between(t,${seconds(effectStartMs - startMs)},${seconds(effectEndMs - startMs)})"
        // The zoomed window is overlaid on the full frame only while t lies in the window.
        val graph = "[0:v]split=2[base][z];[base]$fit[b];[z]${zoomCrop(focusX, focusY, zoom)},$fit[zz];" +
                "[b][zz]overlay=0:0:enable='$window'[v]"
        run("-ss ${seconds(startMs)} -t ${seconds(endMs - startMs)} -i ${quote(inputPath)} -filter_complex ${quote(graph)} " +
                "-map [v] -map 0:a? ${videoCodecArgs(SOFTWARE_ENCODER)} -c:a aac -b:a 128k -movflags +faststart ${quote(outputPath)}",
            outputPath, callback)
    }

    /**
     * Over [effectStartMs, effectEndMs) the frame is zoomed into the sketched path, given as
     * "progress,x,y;..." points, and the zoom centre follows it; the rest plays full frame.
     */
    fun renderPathFollowSegment(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long,
                                effectStartMs: Long, effectEndMs: Long, sketchPath: String, zoom: Float,
                                width: Int, height: Int, callback: IFFmpegCallBack) {
        val points = sketchPath.split(';').mapNotNull { part ->
            val v = part.split(',').mapNotNull { it.trim().toFloatOrNull() }
            if (v.size == 3) PathFollowPoint(v[0], v[1], v[2]) else null
        }.sortedWith(ParsePathFollowPointsOrder)
        val fit = fitFilter(even(width), even(height), 30)
        if (points.isEmpty() || effectEndMs <= effectStartMs) {
            renderWindow(context, inputPath, outputPath, startMs, endMs, fit, callback)
            return
        }
        val from = (effectStartMs - startMs) / 1000.0
        val span = (effectEndMs - effectStartMs) / 1000.0
        val times = points.map { from + it.progress * span }
        val z = zoom.coerceAtLeast(1f)
        fun follow(values: List<Float>, size: String): String {
            var expr = values.last().toString()
            for (i in values.size - 2 downTo 0) {
                val dt = (times[i + 1] - times[i]).coerceAtLeast(0.001)
                expr = "if(lt(t,${times[i + 1]}),${values[i]}+(${values[i + 1]}-${values[i]})*(t-${times[i]})/$dt,$expr)"
            }
            return "min(max(($expr)*$size-$size/${z}/2,0),$size-$size/$z)"
        }
        val crop = "crop=iw/$z:ih/$z:'${follow(points.map { it.x }, "iw")}':'${follow(points.map { it.y }, "ih")}'"
        val graph = "[0:v]split=2[base][z];[base]$fit[b];[z]$crop,$fit[zz];" +
                "[b][zz]overlay=0:0:enable='between(t,${"%.3f".format(Locale.US, from)},${"%.3f".format(Locale.US, from + span)})'[v]"
        val input = prepareInput(context, inputPath)
        run("-ss ${seconds(startMs)} -t ${seconds(endMs - startMs)} -i ${quote(input.path)} -filter_complex ${quote(graph)} " +
                "-map [v] -map 0:a? ${videoCodecArgs(SOFTWARE_ENCODER)} -c:a aac -b:a 128k -movflags +faststart ${quote(outputPath)}",
            outputPath, PreparedFFmpegInputWrapCallback(callback, input))
    }

    /**
     * Freezes the frame at freezeFrameMs for two seconds, zoomed into the rect (x, y, w, h as
     * fractions of the frame), between the part before it and the part after it.
     */
    fun renderBulletTimeSegment(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long,
                                freezeFrameMs: Long, x: Float, y: Float, w: Float, h: Float, width: Int, height: Int,
                                callback: IFFmpegCallBack) {
        val fit = fitFilter(even(width), even(height), 30)
        val f = seconds(freezeFrameMs - startMs)
        val graph = "[0:v]split=3[p0][p1][p2];[p0]trim=end=$f,setpts=PTS-STARTPTS,$fit[s0];" +
                "[p1]trim=start=$f,setpts=PTS-STARTPTS,trim=end_frame=1,${rectCrop(x, y, w, h)},$fit," +
                "tpad=stop_mode=clone:stop_duration=$FREEZE_SECONDS[s1];" +
                "[p2]trim=start=$f,setpts=PTS-STARTPTS,$fit[s2];[s0][s1][s2]concat=n=3:v=1:a=0[v]"
        val input = prepareInput(context, inputPath)
        run("-ss ${seconds(startMs)} -t ${seconds(endMs - startMs)} -i ${quote(input.path)} -filter_complex ${quote(graph)} " +
                "-map [v] ${videoCodecArgs(SOFTWARE_ENCODER)} -an -movflags +faststart ${quote(outputPath)}",
            outputPath, PreparedFFmpegInputWrapCallback(callback, input))
    }

    /** Plays [effectStartMs, effectEndMs) zoomed into the rect at speed times; the rest as it is. */
    fun renderCloseupSpeedSegment(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long,
                                  effectStartMs: Long, effectEndMs: Long, speed: Float, x: Float, y: Float, w: Float,
                                  h: Float, width: Int, height: Int, callback: IFFmpegCallBack) {
        renderSpeedWindow(context, inputPath, outputPath, startMs, endMs, effectStartMs, effectEndMs, speed,
            rectCrop(x, y, w, h), fitFilter(even(width), even(height), 30), callback)
    }

    /** Bullet time of the crop editor: the rect (left, top, right, bottom fractions) frozen at frameTimeMs. */
    fun buildBulletTimeVideo(context: Context, inputPath: String, outputPath: String, rangeStartMs: Long, rangeEndMs: Long,
                             frameTimeMs: Long, left: Float, top: Float, right: Float, bottom: Float, width: Int,
                             height: Int, callback: IFFmpegCallBack) {
        renderBulletTimeSegment(context, inputPath, outputPath, rangeStartMs, rangeEndMs, frameTimeMs, left, top,
            right - left, bottom - top, width, height, callback)
    }

    /** The crop editor's effect: the window zoomed into the rect and played at playbackScale times. */
    fun buildEffectVideo(context: Context, inputPath: String, outputPath: String, rangeStartMs: Long, rangeEndMs: Long,
                         windowStartMs: Long, windowEndMs: Long, playbackScale: Float, left: Float, top: Float,
                         right: Float, bottom: Float, width: Int, height: Int, callback: IFFmpegCallBack) {
        renderCloseupSpeedSegment(context, inputPath, outputPath, rangeStartMs, rangeEndMs, windowStartMs, windowEndMs,
            playbackScale, left, top, right - left, bottom - top, width, height, callback)
    }

    /** A short preview of buildEffectVideo: the window alone, zoomed and at playbackScale times. */
    fun buildEffectPreview(context: Context, inputPath: String, outputPath: String, rangeStartMs: Long, rangeEndMs: Long,
                           windowStartMs: Long, windowEndMs: Long, playbackScale: Float, left: Float, top: Float,
                           right: Float, bottom: Float, width: Int, height: Int, callback: IFFmpegCallBack) {
        val start = windowStartMs.coerceIn(rangeStartMs, rangeEndMs)
        val end = windowEndMs.coerceIn(start, rangeEndMs)
        val speed = playbackScale.coerceIn(0.1f, 4f)
        renderWindow(context, inputPath, outputPath, start, end,
            "${rectCrop(left, top, right - left, bottom - top)},setpts=PTS/$speed,${fitFilter(even(width), even(height), 30)}",
            callback, audio = false)
    }

    /** A GIF of [startMs, endMs), cropped to the rect; focus GIFs run at 12 fps, others at 10. */
    fun buildGif(inputPath: String, outputPath: String, startMs: Long, endMs: Long, left: Float, top: Float,
                 right: Float, bottom: Float, width: Int, height: Int, isFocus: Boolean, callback: IFFmpegCallBack) {
        val fps = if (isFocus) 12 else 10
        val graph = "[0:v]${rectCrop(left, top, right - left, bottom - top)},fps=$fps," +
                "scale=${even(width)}:-2:flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse[v]"
        run("-ss ${seconds(startMs)} -t ${seconds(endMs - startMs)} -i ${quote(inputPath)} -filter_complex ${quote(graph)} " +
                "-map [v] -loop 0 ${quote(outputPath)}", outputPath, callback)
    }

    /** The edit screen's circled zoom: [startMs, endMs) zoomed into the focus from effectStartMs to effectEndMs. */
    fun buildZoomEffectClip(inputPath: String, outputPath: String, startMs: Long, endMs: Long, effectStartMs: Long,
                            effectEndMs: Long, focusX: Float, focusY: Float, zoom: Float, width: Int, height: Int,
                            callback: IFFmpegCallBack) {
        renderCloseupVideo(inputPath, outputPath, startMs, endMs, effectStartMs, effectEndMs, focusX, focusY, zoom,
            width, height, callback)
    }

    /** Cuts [startMs, endMs) and runs the video through filter. */
    private fun renderWindow(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long,
                             filter: String, callback: IFFmpegCallBack, audio: Boolean = true) {
        val input = prepareInput(context, inputPath)
        val audioArgs = if (audio) "-c:a aac -b:a 128k" else "-an"
        run("-ss ${seconds(startMs)} -t ${seconds(endMs - startMs)} -i ${quote(input.path)} -vf ${quote(filter)} " +
                "${videoCodecArgs(SOFTWARE_ENCODER)} $audioArgs -movflags +faststart ${quote(outputPath)}",
            outputPath, PreparedFFmpegInputWrapCallback(callback, input))
    }

    /**
     * Cuts [startMs, endMs) and plays [windowStartMs, windowEndMs) of it at speed times (0.25 is
     * quarter speed), through windowFilter when given; post runs on every part.
     */
    private fun renderSpeedWindow(context: Context, inputPath: String, outputPath: String, startMs: Long, endMs: Long,
                                  windowStartMs: Long, windowEndMs: Long, speed: Float, windowFilter: String?,
                                  post: String, callback: IFFmpegCallBack) {
        val total = endMs - startMs
        val a = (windowStartMs - startMs).coerceIn(0L, total)
        val b = (windowEndMs - startMs).coerceIn(a, total)
        val parts = mutableListOf<String>()
        val graph = StringBuilder()
        if (a > 0) parts += "trim=end=${seconds(a)},setpts=PTS-STARTPTS,$post"
        parts += "trim=start=${seconds(a)}:end=${seconds(b)},setpts=(PTS-STARTPTS)/${speed.coerceIn(0.1f, 4f)}," +
                (windowFilter?.let { "$it," } ?: "") + post
        if (b < total) parts += "trim=start=${seconds(b)},setpts=PTS-STARTPTS,$post"
        graph.append("[0:v]split=${parts.size}").append(parts.indices.joinToString("") { "[p$it]" }).append(';')
        parts.forEachIndexed { i, part -> graph.append("[p$i]$part[s$i];") }
        graph.append(parts.indices.joinToString("") { "[s$it]" }).append("concat=n=${parts.size}:v=1:a=0[v]")
        val input = prepareInput(context, inputPath)
        run("-ss ${seconds(startMs)} -t ${seconds(total)} -i ${quote(input.path)} -filter_complex ${quote(graph.toString())} " +
                "-map [v] ${videoCodecArgs(SOFTWARE_ENCODER)} -an -movflags +faststart ${quote(outputPath)}",
            outputPath, PreparedFFmpegInputWrapCallback(callback, input))
    }

    /** Crops zoom times into the point (cx, cy), given as fractions of the frame, kept inside it. */
    private fun zoomCrop(cx: Float, cy: Float, zoom: Float): String {
        val z = zoom.coerceAtLeast(1f)
        return "crop=iw/$z:ih/$z:'min(max(${fmt(cx.coerceIn(0f, 1f))}*iw-iw/$z/2,0),iw-iw/$z)'" +
                ":'min(max(${fmt(cy.coerceIn(0f, 1f))}*ih-ih/$z/2,0),ih-ih/$z)'"
    }

    /** Crops to the rect (x, y, w, h as fractions of the frame). */
    private fun rectCrop(x: Float, y: Float, w: Float, h: Float): String {
        val cw = w.coerceIn(0.05f, 1f)
        val ch = h.coerceIn(0.05f, 1f)
        return "crop=iw*${fmt(cw)}:ih*${fmt(ch)}:iw*${fmt(x.coerceIn(0f, 1f - cw))}:ih*${fmt(y.coerceIn(0f, 1f - ch))}"
    }

    // endregion

    fun prepareInput(context: Context, path: String): PreparedFFmpegInput {
        if (!path.startsWith("content://")) return PreparedFFmpegInput(path, null)
        val readable = FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(path))
        val copy = File(readable)
        return PreparedFFmpegInput(readable, if (copy.isFile && copy.absolutePath.startsWith(context.cacheDir.absolutePath)) copy else null)
    }

    private fun run(command: String, outputPath: String, callback: IFFmpegCallBack) {
        Log.i(TAG, "ffmpeg $command")
        FFMpegKitUtil.runWithDefaultTimeouts(command, outputPath, callback)
    }

    private fun videoCodecArgs(videoEncoder: String): String =
        if (videoEncoder == SOFTWARE_ENCODER) "-c:v libx264 -preset veryfast -crf 23 -pix_fmt yuv420p"
        else "-c:v $videoEncoder -b:v 8M -pix_fmt yuv420p"

    /** Scales into width x height keeping the aspect, pads the rest black, fixes fps and pixel format. */
    private fun fitFilter(width: Int, height: Int, fps: Int) =
        "scale=$width:$height:force_original_aspect_ratio=decrease,pad=$width:$height:(ow-iw)/2:(oh-ih)/2," +
                "setsar=1,fps=$fps,format=yuv420p"

    private fun videoFades(fadeOutStart: Float) =
        "fade=t=in:st=0:d=$FADE_SECONDS,fade=t=out:st=${fmt(fadeOutStart)}:d=$FADE_SECONDS"

    private fun audioFades(fadeOutStart: Float) =
        "afade=t=in:st=0:d=$FADE_SECONDS,afade=t=out:st=${fmt(fadeOutStart)}:d=$FADE_SECONDS"

    private fun seconds(ms: Long) = String.format(Locale.US, "%.3f", ms.coerceAtLeast(0L) / 1000.0)

    private fun fmt(value: Float) = String.format(Locale.US, "%.3f", value)

    private fun even(value: Int) = (value.coerceAtLeast(2) / 2) * 2

    private fun quote(value: String) = "\"" + value + "\""

    // endregion
}
