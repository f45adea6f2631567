/*
 * Turns a list of clips into one video with FFmpegKit in two passes. First, each clip is cut from
 * its source and re-encoded with the same H.264/AAC settings into a part file in a cache folder
 * named after the output. Then the concat demuxer joins the parts by stream copy, which works
 * because every part shares codec, frame rate, pixel format and audio layout. Both passes go
 * through run, which blocks the caller on a latch and polls isCancelled to stop the running
 * session. The work folder is cleared before the cut starts and after it ends, so only out is
 * left.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.Statistics
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CountDownLatch

/**
 * 把一个球员的高光片段剪成一个视频：逐段截取并统一编码，再无损拼接。
 */
object MatchShareCutter {
    /**
     * These fixed bitrates feed both the encode arguments and estimatedOutputSize, so changing one
     * also changes the size estimate.
     */
    private const val VIDEO_BITRATE = 4_000_000L
    private const val AUDIO_BITRATE = 128_000L

    /** 剪出视频的码率（比特每秒），用来预估上传大小。 */
    fun estimatedOutputSize(): Long = VIDEO_BITRATE + AUDIO_BITRATE

    /**
     * Cuts each clip of its source, re-encoded alike (H.264 up to 1280 on the long side, AAC), and
     * joins them into [out]. [progress] gets 0..1; a cancel between or during cuts throws
     * InterruptedException, and a failed cut an IOException.
     */
    fun concatClips(
        context: Context,
        clips: List<MatchSharePlan.Clip>,
        out: File,
        isCancelled: () -> Boolean,
        progress: (Double) -> Unit,
    ) {
        require(clips.isNotEmpty()) { "没有可剪的片段" }
        // Deleting the folder first clears any parts an earlier run left under the same output
        // name.
        val work = File(context.cacheDir, "match-share-cut-${out.nameWithoutExtension}").apply { deleteRecursively(); mkdirs() }
        try {
            val parts = clips.mapIndexed { index, clip ->
                if (isCancelled()) throw InterruptedException("已取消")
                val part = File(work, "part-$index.mp4")
                // Putting -ss and -t before -i seeks in the input and caps how much is read. In
                // the scale filter, -2 keeps the aspect ratio with an even size, so 1920x1080
                // becomes 1280x720 and 1080x1920 becomes 720x1280.
                val args = listOf(
                    "-y", "-ss", seconds(clip.start), "-t", seconds(clip.duration), "-i", clip.source,
                    "-vf", "scale='if(gt(iw,ih),min(1280,iw),-2)':'if(gt(iw,ih),-2,min(1280,ih))'",
                    "-c:v", "libx264", "-preset", "veryfast", "-b:v", "$VIDEO_BITRATE", "-pix_fmt", "yuv420p",
                    "-r", "30", "-c:a", "aac", "-b:a", "$AUDIO_BITRATE", "-ar", "44100", "-ac", "2",
                    "-movflags", "+faststart", part.path,
                )
                // Each clip gets an equal share of the first 95 percent. With 4 clips, index 1 at
                // 3000 ms of a 6 s clip gives ((1 + 0.5) / 4) * 0.95 ≈ 0.356. The last 5 percent
                // is left for the join.
                val ok = run(args, isCancelled) { ms ->
                    progress(((index + (ms / 1000.0 / clip.duration).coerceIn(0.0, 1.0)) / clips.size) * 0.95)
                }
                // Cancel is checked again after run because a cancelled session ends through the
                // same latch and would otherwise look like a plain failure.
                if (isCancelled()) throw InterruptedException("已取消")
                if (!ok || !part.isFile) throw IOException("第 ${index + 1} 段截取失败")
                part
            }
            val list = File(work, "list.txt")
            // Each path is single-quoted, and any ' inside it becomes '\''. The -safe 0 option
            // lets the list hold absolute paths.
            list.writeText(parts.joinToString("") { "file '${it.path.replace("'", "'\\''")}'\n" })
            val joined = run(listOf("-y", "-f", "concat", "-safe", "0", "-i", list.path, "-c", "copy",
                "-movflags", "+faststart", out.path), isCancelled) { }
            if (isCancelled()) throw InterruptedException("已取消")
            // A zero-length output counts as a failure even if ffmpeg reports success.
            if (!joined || !out.isFile || out.length() == 0L) throw IOException("拼接失败")
            progress(1.0)
        } finally {
            // This runs on success, failure and cancel alike. The out file lives outside work, so
            // it survives.
            work.deleteRecursively()
        }
    }

    /** 片段起点的一帧，长边缩到 [maxSide] 以内；读不出时为 null。 */
    fun extractThumbnail(context: Context, clip: MatchSharePlan.Clip, maxSide: Int = 720): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(clip.source)
            // getFrameAtTime takes microseconds. OPTION_CLOSEST_SYNC returns the nearest sync
            // frame, which may be a little before or after clip.start.
            val frame = retriever.getFrameAtTime((clip.start * 1_000_000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: return null
            // The scale is below 1 only for frames larger than maxSide. For example, 1920x1080
            // with 720 gives 0.375 and a 720x405 result; smaller frames are returned unchanged.
            val scale = maxSide.toFloat() / maxOf(frame.width, frame.height)
            if (scale >= 1f) frame
            else Bitmap.createScaledBitmap(frame, (frame.width * scale).toInt().coerceAtLeast(1), (frame.height * scale).toInt().coerceAtLeast(1), true)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Locale.US keeps a dot as the decimal mark even in locales that write a comma.
     */
    private fun seconds(value: Double) = String.format(Locale.US, "%.3f", value)

    /**
     * Blocks until the complete callback counts down the latch, then returns whether the return
     * code was success. The latch also makes the callback's write to success visible here.
     */
    private fun run(args: List<String>, isCancelled: () -> Boolean, report: (Double) -> Unit): Boolean {
        val done = CountDownLatch(1)
        var success = false
        val session = FFmpegKit.executeWithArgumentsAsync(
            args.toTypedArray(),
            { s -> success = ReturnCode.isSuccess(s.returnCode); done.countDown() },
            null,
            { statistics: Statistics -> report(statistics.time) },
        )
        // Polls so that a cancel stops the running ffmpeg instead of waiting for it.
        while (!done.await(200, java.util.concurrent.TimeUnit.MILLISECONDS)) {
            // cancel only asks the session to stop. The loop keeps waiting for the complete
            // callback, and a cancelled session does not report success.
            if (isCancelled()) FFmpegKit.cancel(session.sessionId)
        }
        return success
    }
}
