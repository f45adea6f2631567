/*
 * Merges videos by writing their paths to a temporary list file and running FFmpeg's concat
 * demuxer on it with stream copy, so nothing is re-encoded; any failure comes out as an
 * IOException.
 */
package com.cydatra.videotrimmerlibrary.utils

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File
import java.io.IOException

/** Joins videos of the same format one after another into one file, copying their streams. */
object AWMp4ParserHelper {

    @JvmStatic
    @Throws(IOException::class)
    fun mergeVideos(inputPaths: List<String>, outputPath: String) {
        if (inputPaths.isEmpty()) throw IOException("nothing to merge")
        val output = File(outputPath)
        output.parentFile?.mkdirs()
        val list = File.createTempFile("merge", ".txt", output.parentFile)
        try {
            // Each path becomes a line of the form file '...', with a single quote inside it
            // closed, escaped and reopened, e.g. /v/it's.mp4 becomes file '/v/it'\''s.mp4'.
            list.writeText(inputPaths.joinToString("\n") { "file '" + File(it).absolutePath.replace("'", "'\\''") + "'" })
            val session = FFmpegKit.executeWithArguments(arrayOf(
                "-y", "-f", "concat", "-safe", "0", "-i", list.absolutePath, "-c", "copy", outputPath))
            // A successful return code alone is not enough: an empty output file also counts as a
            // failure.
            if (!ReturnCode.isSuccess(session.returnCode) || output.length() == 0L) {
                throw IOException("merge failed: " + session.getAllLogsAsString(0))
            }
        } finally {
            list.delete()
        }
    }
}
