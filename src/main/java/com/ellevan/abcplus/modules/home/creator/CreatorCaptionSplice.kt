/*
 * Decides whether an AVC video can be captioned by re-encoding only the stretches that captions
 * cover, and if so builds an ffconcat manifest that joins those re-encoded parts with
 * stream-copied ones. prepare screens the format, probe data and free space, then asks buildSpans
 * for caption spans widened to key frames, which MediaExtractor seeks and isKeyFramePacket verify.
 * It then splits the stream at every span edge through the caller's encodeFile, renders captions
 * into the covered parts and checks each part against probe data. Every rejection is logged
 * through fallback and yields null. canDecode separately tests a finished file with the platform
 * retriever.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Log
import com.arthenica.ffmpegkit.FFprobeKit
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Burns captions into only the GOPs they cover and copies every other GOP losslessly, joined by an
 * ffconcat manifest. Timestamps, codec parameters, reorder depth and frame counts are checked at each
 * split; every failed check falls back by returning null.
 */
internal object CreatorCaptionSplice {
    /**
     * Microseconds per second; all internal times are microseconds, matching MediaExtractor sample
     * times.
     */
    private const val TimeUnit = 1_000_000L
    /**
     * Microseconds per hundredth of a second; caption times are truncated to hundredths and then
     * scaled by this.
     */
    private const val HundredthUnit = 10_000L
    /**
     * Largest gap, in seconds, allowed between a split part's probed duration and the distance
     * between its split times.
     */
    private const val SplitDurationTolerance = 0.020
    // Upper bound for a single sample read while checking for key frames.
    private const val MaximumInputPacketBytes = 4 shl 20

    /**
     * A stretch from a key frame at start to the next key frame, or the video end, at end; end is
     * mutable so buildSpans can widen the last span in place when captions overlap.
     */
    data class Span(val start: Long, var end: Long)

    /**
     * Progress runs from 0 to 4 during the split and from 4 to 86 during caption rendering. The
     * returned manifest names its parts without a path, so it only resolves from inside the
     * caption-parts folder.
     */
    fun prepare(
        context: Context,
        videoUri: Uri,
        inputReference: () -> String,
        project: JSONObject,
        source: CreatorSourceFormat,
        workingDirectory: File,
        encodeFile: (List<String>, (Double) -> Unit) -> Boolean,
        isCancelled: () -> Boolean,
        onProgress: (Int) -> Unit,
    ): File? {
        /**
         * Only unrotated AVC at about 30 frames per second goes on to probing.
         */
        if (source.rotation != 0 || source.mime != MediaFormat.MIMETYPE_VIDEO_AVC ||
            source.fps !in 29.9..30.1) return fallback("geometry or rate")
        val probe = probeVideoStream(inputReference()) ?: return fallback("input stream information unavailable")
        /**
         * Prefers the probed stream duration and otherwise uses source.duration; a non-finite or
         * non-positive value rejects the video.
         */
        val videoDuration = probe.optDouble("duration", source.duration)
            .takeIf { it.isFinite() && it > 0 } ?: return fallback("no video duration")
        /**
         * For example, 12.5 seconds becomes 12_500_000.
         */
        val totalDuration = (videoDuration * TimeUnit).roundToLong()
        val lines = project.findTrack("voiceover").getJSONArray("items").toObjectList()
        /**
         * A null here has usually been logged already, since buildSpans returns through fallback.
         */
        val spans = buildSpans(context, videoUri, lines, totalDuration)
            ?: return null
        val captionDuration = spans.sumOf { it.end - it.start }
        // Captions must cover less than 65% of the video and leave at least 1s plus 300ms per span
        // uncovered.
        if (spans.isEmpty() || captionDuration.toDouble() >= totalDuration * .65 ||
            totalDuration - captionDuration < 1_000_000L + spans.size * 300_000L) {
            // Example: a 20 s video with two 3 s spans has 6 s covered, below 13 s, and 14 s
            // uncovered, above the 1.6 s minimum, so it passes.
            return fallback("coverage $captionDuration/$totalDuration")
        }
        /**
         * Takes the descriptor's declared length, or its stat size when no length is declared; a
         * failure or missing descriptor leaves 0, which skips the space check.
         */
        val sourceBytes = runCatching {
            context.contentResolver.openAssetFileDescriptor(videoUri, "r")?.use { descriptor ->
                descriptor.length.takeIf { it > 0 } ?: descriptor.parcelFileDescriptor.statSize
            }
        }.getOrNull() ?: 0L
        /**
         * Needs room for the source times the covered fraction plus two; a 100 MB source with 30%
         * covered needs 230 MB free.
         */
        if (sourceBytes > 0 &&
            workingDirectory.usableSpace < sourceBytes * (captionDuration.toDouble() / totalDuration + 2.0)) {
            return fallback("insufficient temporary space")
        }
        // Only progressive SDR 4:2:0 streams with square pixels are spliced.
        if (probe.optString("pix_fmt") !in setOf("yuv420p", "yuvj420p") ||
            probe.optString("sample_aspect_ratio") !in setOf("", "1:1", "N/A") ||
            probe.optString("field_order") !in setOf("", "unknown", "progressive") ||
            probe.optString("color_transfer") in setOf("smpte2084", "arib-std-b67")) {
            return fallback("pixel format, aspect or colour: " +
                "${probe.optString("pix_fmt")} / ${probe.optString("sample_aspect_ratio")} / " +
                probe.optString("field_order"))
        }
        // ffprobe may report the profile by name or by number.
        val profile = when (probe.optString("profile")) {
            "Baseline", "Constrained Baseline", "66", "578" -> "baseline"
            "Main", "77" -> "main"; "High", "100" -> "high"
            else -> return fallback("AVC profile ${probe.optString("profile")}")
        }
        /**
         * -1 marks a missing field and is rejected with any depth above 2.
         */
        val bframes = probe.optInt("has_b_frames", -1)
        if (bframes !in 0..2) return fallback("reordering $bframes")
        /**
         * The level is stored times ten, so 31 means 3.1 and is handed to x264 as "3.1".
         */
        val level = probe.optInt("level").also { if (it !in 10..62) return fallback("AVC level $it") }

        /**
         * Because merged spans do not overlap and both edges of each are split points, every gap
         * between neighbouring times lies wholly inside one span or wholly outside all spans.
         */
        val splitTimes = buildList {
            add(0L); add(totalDuration)
            spans.forEach { add(it.start); add(it.end) }
        }.distinct().sorted()
        val folder = File(workingDirectory, "caption-parts"); folder.mkdirs()
        /**
         * The segment muxer fills the number from 0, which the loop below rebuilds with the same
         * pattern.
         */
        val demuxed = File(folder, "src-%05d.mp4")
        /**
         * Drops 0 and the end, so [0, 2 s, 5 s, 10 s] gives "2.000000,5.000000".
         */
        val interiorTimes = splitTimes.subList(1, splitTimes.lastIndex).joinToString(",", transform = ::formatSeconds)
        // Split the video stream losslessly at every span boundary.
        val split = encodeFile(listOf("-y", "-i", inputReference(), "-map", "0:v:0", "-an", "-c:v", "copy",
            "-avoid_negative_ts", "disabled",
            "-f", "segment", "-segment_times", interiorTimes,
            "-segment_time_delta", "0.000003", "-reset_timestamps", "1",
            "-segment_format", "mp4", demuxed.path)) { seconds ->
            onProgress((4 * seconds / (source.duration * 1000)).toInt().coerceIn(0, 4)) }
        /**
         * The split must succeed before any part is probed.
         */
        if (!split) return fallback("stream split failed")
        /**
         * Expects one file per neighbouring pair of split times; a null listing also counts as a
         * mismatch.
         */
        if (folder.listFiles()?.count { it.extension == "mp4" } != splitTimes.size - 1)
            return fallback("unexpected segment count")

        val concat = StringBuilder("ffconcat version 1.0\n")
        var renderedDuration = 0L
        var frameCount = 0L
        for (index in 0 until splitTimes.lastIndex) {
            if (isCancelled()) return null
            val splitStart = splitTimes[index]; val splitEnd = splitTimes[index + 1]
            val expectedDuration = splitEnd - splitStart
            // Same numbering as the segment pattern, so index n reads src-0000n.mp4.
            var part = File(folder, String.format(Locale.US, "src-%05d.mp4", index))
            val demuxedProbe = probeVideoStream(part.path) ?: return fallback("segment metadata")
            val parts = demuxedProbe.optLong("nb_frames")
            // Each part must have frames, start within 1 ms of zero since timestamps were reset,
            // and last within SplitDurationTolerance of its expected length.
            if (parts <= 0 || kotlin.math.abs(demuxedProbe.optDouble("start_time", 0.0)) > .001 ||
                kotlin.math.abs(demuxedProbe.optDouble("duration", 0.0) - expectedDuration / 1_000_000.0) >
                SplitDurationTolerance) return fallback(
                "split $index expected ${formatSeconds(expectedDuration)}" +
                    " start=${demuxedProbe.optString("start_time")} duration=${demuxedProbe.optString("duration")}" +
                    " frames=$parts")
            // The summed counts are checked against the whole stream after the loop.
            frameCount += parts
            // The span containing this part; null means the part is copied unchanged.
            val span = spans.firstOrNull { it.start <= splitStart && splitEnd <= it.end }
            if (span != null) {
                val subtitle = File(folder, "sub-$index.ass")
                // Passes the part's start in seconds so the subtitle file is written for this
                // part's own timeline.
                CreatorCaptions.writeAss(project.getJSONObject("subtitle"), lines,
                    source.width, source.height, subtitle, splitStart / 1_000_000.0)
                val rendered = File(folder, "text-$index.mp4")
                val cpuThreads = Runtime.getRuntime().availableProcessors().coerceIn(2, 6)
                // Mirrors the source's pixel format, profile and level. Reorder depth 1 maps to
                // one B-frame and 2 to three, otherwise none. Closed GOPs and repeated headers
                // keep the part self-contained; CABAC is off only for baseline and 8x8 transforms
                // are on only for high.
                val arguments = mutableListOf("-y", "-threads", "3", "-i", part.path, "-map", "0:v:0", "-an",
                    "-filter_threads", "3",
                    "-vf", "subtitles=filename='${subtitle.path}':fontsdir=/system/fonts",
                    "-c:v", "libx264", "-preset", "ultrafast", "-crf", "19", "-threads:v", "$cpuThreads",
                    "-pix_fmt", probe.optString("pix_fmt"), "-profile:v", profile,
                    "-level:v", String.format(Locale.US, "%.1f", level / 10.0),
                    "-bf", if (bframes == 1) "1" else if (bframes == 2) "3" else "0",
                    "-x264-params", "open-gop=0:repeat-headers=1:cabac=${if (profile != "baseline") 1 else 0}" +
                        ":8x8dct=${if (profile == "high") 1 else 0}")
                // Copies each colour tag from the copied part when probe reports a value that is
                // neither blank nor unknown.
                listOf("color_range" to "-color_range", "color_space" to "-colorspace",
                    "color_transfer" to "-color_trc", "color_primaries" to "-color_primaries")
                    .forEach { (field, option) ->
                        demuxedProbe.optString(field).takeUnless { it.isBlank() || it == "unknown" }
                            ?.let { arguments += option; arguments += it }
                    }
                // Passthrough hands frames on with their timestamps instead of duplicating or
                // dropping them to fit a rate, which the frame-count check below relies on.
                arguments += listOf("-fps_mode", "passthrough", rendered.path)
                // Progress is 4 plus 82 times the caption time done over the total caption time,
                // so halfway through the covered time reports 45.
                val rendering = encodeFile(arguments) { seconds ->
                    onProgress((82 * (renderedDuration + (seconds * 1000).toLong().coerceIn(0, expectedDuration)) /
                        captionDuration).toInt() + 4)
                }
                if (!rendering) return fallback("caption render failed")
                val finished = probeVideoStream(rendered.path) ?: return fallback("encoded metadata")
                // The rendered part must match the copied part in frames, reorder depth and duration.
                if (finished.optLong("nb_frames") != parts ||
                    finished.optInt("has_b_frames") != bframes ||
                    kotlin.math.abs(finished.optDouble("duration", 0.0) -
                        demuxedProbe.optDouble("duration", 0.0)) > .002)
                    return fallback("encoded segment $index length or reorder depth: $bframes / " +
                        "${finished.optString("has_b_frames")} / $parts / ${finished.optString("nb_frames")}")
                // The manifest then lists the rendered file in place of the copy; renderedDuration
                // feeds later progress.
                part = rendered; renderedDuration += expectedDuration
            }
            // An explicit duration makes the concat demuxer advance by the split gap rather than
            // by each file's probed length.
            concat.append("file '").append(part.name).append("'\n")
                .append("duration ").append(formatSeconds(expectedDuration)).append('\n')
        }
        /**
         * If the whole-stream probe lacks nb_frames, the default equals frameCount and the check
         * passes.
         */
        if (probe.optLong("nb_frames", frameCount) != frameCount)
            return fallback("total frame count")
        Log.i("CreatorExport", "smart AVC groups=${splitTimes.size - 1} captionSeconds=" +
            "${formatSeconds(captionDuration)} totalSeconds=${formatSeconds(totalDuration)}")
        return File(folder, "parts.ffconcat").apply { writeText(concat.toString()) }
    }

    /**
     * Nothing? lets every caller write return fallback(...) whatever its nullable return type.
     */
    private fun fallback(reason: String): Nothing? {
        Log.i("CreatorExport", "smart fallback: $reason")
        return null
    }

    /**
     * 2_500_000 becomes "2.500000"; the US locale keeps a dot separator inside ffmpeg arguments.
     */
    private fun formatSeconds(microseconds: Long) = String.format(Locale.US, "%.6f", microseconds / 1_000_000.0)

    /**
     * Returns null when there is no AVC track, the first sample is not an IDR at 0, or any
     * boundary cannot be verified; returns an empty list when no line has text and positive
     * length.
     */
    private fun buildSpans(
        context: Context,
        videoUri: Uri,
        lines: List<JSONObject>,
        duration: Long,
    ): List<Span>? {
        val parser = MediaExtractor()
        try {
            parser.setDataSource(context, videoUri, null)
            val videoTrack = (0 until parser.trackCount).firstOrNull {
                parser.getTrackFormat(it).getString(MediaFormat.KEY_MIME) == MediaFormat.MIMETYPE_VIDEO_AVC
            } ?: return null
            parser.selectTrack(videoTrack)
            // One direct 4 MiB buffer is reused for every sample read.
            val packetBuffer = ByteBuffer.allocateDirect(MaximumInputPacketBytes)
            // With before true, finds the last sync sample at or before target; with false, the
            // first at or after it. A target at or past the end maps to duration.
            fun syncTime(target: Long, before: Boolean): Long? {
                if (target >= duration) return duration
                parser.seekTo(target, if (before) MediaExtractor.SEEK_TO_PREVIOUS_SYNC
                    else MediaExtractor.SEEK_TO_NEXT_SYNC)
                val position = parser.sampleTime
                // No sync sample at or after the target: the span runs to the end.
                if (!before && (position < target || position < 0)) return duration
                // Rejects positions past the end, a backward seek that landed after the target,
                // and sync samples that contain no IDR unit.
                if (position < 0 || position > duration || before && position > target ||
                    !isKeyFramePacket(parser, packetBuffer)) return null
                return position
            }
            // The very first sample must be a verified IDR at 0, so the first part can be copied
            // as is.
            if (syncTime(0L, true) != 0L) return fallback("cannot verify first IDR")
            val spans = ArrayList<Span>()
            for (line in lines.sortedBy { it.optDouble("start", 0.0) }) {
                // A start of 1.237 s becomes 123 hundredths, then 1_230_000 µs; the end is start
                // plus dur truncated the same way.
                val start = ((line.optDouble("start", 0.0) * 100).toLong() * HundredthUnit).coerceIn(0L, duration)
                val end = (((line.optDouble("start", 0.0) + line.optDouble("dur", 0.0)) * 100).toLong() *
                    HundredthUnit).coerceIn(0L, duration)
                // Lines with no length, reversed times or blank text add nothing.
                if (start >= end || line.optString("text").isBlank()) continue
                // Use the nearest GOP that wholly contains the subtitle.
                val first = syncTime(start, true) ?: return fallback("cannot verify preceding IDR at $start")
                val last = syncTime(end, false) ?: return fallback("cannot verify next IDR at $end")
                // Extend the previous span when the two overlap.
                val previous = spans.lastOrNull()
                // Lines are visited in start order, so only the last span can overlap the new one.
                if (previous != null && previous.end >= first) previous.end = maxOf(last, previous.end)
                else spans += Span(first, last)
            }
            return spans
        } finally {
            parser.release()
        }
    }

    // Reads the current sync sample and looks for an IDR NAL unit, in Annex B or length-prefixed form.
    private fun isKeyFramePacket(extractor: MediaExtractor, source: ByteBuffer): Boolean {
        // A sample without the sync flag is never treated as a key frame.
        if ((extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) == 0) return false
        source.clear(); val size = extractor.readSampleData(source, 0)
        fun byte(index: Int) = source[index].toInt()
        // readSampleData returns a negative size when no sample is left, which fails here along
        // with samples under 5 bytes.
        if (size < 5 || size > source.capacity()) return false
        // Annex B data starts with 00 00 01 or 00 00 00 01; every later 00 00 01 is followed by a
        // NAL header whose low five bits give its type, and type 5 is an IDR slice.
        if (byte(0) == 0 && byte(1) == 0 && (byte(2) == 1 || byte(2) == 0 && byte(3) == 1)) {
            var index = 2; while (index + 1 < size) {
                if (byte(index) == 1 && byte(index - 1) == 0 && byte(index - 2) == 0 &&
                    (byte(index + 1) and 0x1f) == 5) return true
                index++
            }
            return false
        }
        // Otherwise units carry 4-byte big-endian lengths, the ByteBuffer default; a first length
        // of 20 puts the next prefix at offset 24. A length that is zero, negative or past the
        // sample ends the walk.
        var lengthOffset = 0
        while (lengthOffset + 4 < size) {
            val nalBytes = source.getInt(lengthOffset)
            if (nalBytes <= 0 || nalBytes > size - lengthOffset - 4) return false
            if ((byte(lengthOffset + 4) and 0x1f) == 5) return true
            lengthOffset += 4 + nalBytes
        }
        return false
    }

    /**
     * Returns the first stream whose codec_type is video from FFprobeKit's properties, or null
     * when there is no media information or no video stream.
     */
    private fun probeVideoStream(input: String): JSONObject? =
        FFprobeKit.getMediaInformation(input).mediaInformation?.allProperties?.optJSONArray("streams")
            ?.let { it.toObjectList().firstOrNull { stream -> stream.optString("codec_type") == "video" } }

    // Checks that the platform retriever can decode a frame of the spliced output.
    fun canDecode(file: File, duration: Double): Boolean {
        // Reads a frame at half a second, or at half the duration when shorter, so 0.6 s reads at
        // 0.3 s; from API 27 it asks for a 160x90 scaled frame. Any exception counts as
        // undecodable and the retriever is always released.
        val retriever = MediaMetadataRetriever()
        try {
            FileInputStream(file).use { stream -> retriever.setDataSource(stream.fd, 0L, file.length()) }
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != "yes") return false
            val time = (minOf(0.5, duration / 2) * 1_000_000).toLong()
            val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                retriever.getScaledFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST, 160, 90)
            } else {
                retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST)
            }
            frame?.recycle()
            return frame != null
        } catch (e: Exception) {
            Log.w("CreatorExport", "System decoder cannot read spliced AVC", e)
            return false
        } finally {
            retriever.release()
        }
    }

}
