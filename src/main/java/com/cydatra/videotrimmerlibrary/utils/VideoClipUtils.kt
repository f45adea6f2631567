/*
 * Cuts a time range out of one video with FFmpeg and re-encodes it; a missing input, an empty
 * range, a failed run or an empty result all raise IOException.
 */
package com.cydatra.videotrimmerlibrary.utils

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File
import java.io.IOException
import java.util.Locale

/** Cuts [startMs, endMs) of a video into a new file, re-encoded (H.264/AAC) so that the cut falls where asked. */
object VideoClipUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun clipVideo(srcPath: String, destPath: String, startMs: Long, endMs: Long) {
        if (!File(srcPath).isFile) throw IOException("no input video: $srcPath")
        if (endMs <= startMs) throw IOException("empty range: $startMs..$endMs")
        File(destPath).parentFile?.mkdirs()
        // -ss before -i seeks in the input, and -t takes the range's length, not its end: startMs
        // 1500 and endMs 4000 give -ss 1.500 -t 2.500.
        val session = FFmpegKit.executeWithArguments(arrayOf(
            "-y", "-ss", seconds(startMs), "-i", srcPath, "-t", seconds(endMs - startMs),
            "-c:v", "libx264", "-preset", "veryfast", "-c:a", "aac", destPath))
        if (!ReturnCode.isSuccess(session.returnCode) || File(destPath).length() == 0L) {
            throw IOException("clip failed: " + session.getAllLogsAsString(0))
        }
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the device's language, e.g. 2500 gives
     * "2.500".
     */
    internal fun seconds(ms: Long): String = String.format(Locale.US, "%.3f", ms / 1000.0)
}
