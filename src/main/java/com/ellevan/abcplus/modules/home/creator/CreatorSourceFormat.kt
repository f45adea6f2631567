/*
 * Reads a media file's first video track and first audio track through one MediaExtractor into a
 * single value. It returns null when there is no video track or when any extractor or format call
 * throws. The extractor is released in finally, after both tracks' start times have been read by
 * selecting and seeking each track in turn. The display size swaps width and height for
 * quarter-turn rotations.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri

/** Video and audio track facts read from a source file. */
data class CreatorSourceFormat(
    val mime: String,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val fps: Double,
    val duration: Double,
    val videoStartUs: Long,
    val audioMime: String?,
    val audioDuration: Double,
    val audioStartUs: Long
) {
    /**
     * Swaps only when rotation is not a multiple of 180: 1920x1080 with rotation 90 gives
     * displayWidth 1080 and displayHeight 1920.
     */
    val displayWidth: Int get() = if (rotation % 180 == 0) width else height
    val displayHeight: Int get() = if (rotation % 180 == 0) height else width

    companion object {
        fun parseFromUri(context: Context, uri: Uri): CreatorSourceFormat? {
            val extractor = MediaExtractor()
            return try {
                extractor.setDataSource(context, uri, null)
                val tracks = (0 until extractor.trackCount).map(extractor::getTrackFormat)
                // indexOfFirst yields -1 when no track matches; for the audio track that -1 flows
                // on into getOrNull and getFirstSampleTime.
                val video = tracks.indexOfFirst { it.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
                if (video < 0) return null
                val audio = tracks.indexOfFirst { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                val vf = tracks[video]
                // With no audio track, af is null, so audioMime is null, audioDuration is 0.0 and
                // audioStartUs is -1.
                val af = tracks.getOrNull(audio)
                // Rotation defaults to 0 when absent. The frame rate is tried as an integer, then
                // as a float, and falls back to 0.0.
                CreatorSourceFormat(
                    mime = vf.getString(MediaFormat.KEY_MIME).orEmpty(),
                    width = vf.getInteger(MediaFormat.KEY_WIDTH),
                    height = vf.getInteger(MediaFormat.KEY_HEIGHT),
                    rotation = if (vf.containsKey(MediaFormat.KEY_ROTATION)) vf.getInteger(MediaFormat.KEY_ROTATION) else 0,
                    fps = runCatching { vf.getInteger(MediaFormat.KEY_FRAME_RATE).toDouble() }
                        .getOrElse { runCatching { vf.getFloat(MediaFormat.KEY_FRAME_RATE).toDouble() }.getOrDefault(0.0) },
                    duration = getDurationSeconds(vf),
                    videoStartUs = getFirstSampleTime(extractor, video),
                    audioMime = af?.getString(MediaFormat.KEY_MIME),
                    audioDuration = getDurationSeconds(af),
                    audioStartUs = getFirstSampleTime(extractor, audio)
                )
            } catch (e: Exception) {
                // A missing width or height key also lands here, so the whole result becomes null
                // rather than partial.
                null
            } finally {
                // This also runs on the early null return taken when there is no video track.
                extractor.release()
            }
        }

        /**
         * Converts microseconds to seconds, for example 2_500_000 to 2.5; a null format or missing
         * key gives 0.0.
         */
        private fun getDurationSeconds(format: MediaFormat?): Double =
            if (format?.containsKey(MediaFormat.KEY_DURATION) == true) format.getLong(MediaFormat.KEY_DURATION) / 1_000_000.0 else 0.0

        private fun getFirstSampleTime(extractor: MediaExtractor, track: Int): Long {
            if (track < 0) return -1L
            // Selecting, seeking to 0 and then unselecting means that only this track's first
            // sample is read, so the next call for the other track starts clean.
            extractor.selectTrack(track)
            extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val time = extractor.sampleTime
            extractor.unselectTrack(track)
            return time
        }
    }
}
