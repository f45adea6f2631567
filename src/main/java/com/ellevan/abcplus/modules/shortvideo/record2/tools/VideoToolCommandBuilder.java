/*
 * Builds ffmpeg-style argument strings for two exports: a GIF that clips, scales and palette-maps
 * a segment, and an MP4 that slows the video and, when there is audio, the audio too. Numbers pass
 * through formatNumber, and every path and filter graph passes through shellQuote.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools;

import androidx.annotation.NonNull;

import java.util.Locale;

final class VideoToolCommandBuilder {
    public VideoToolCommandBuilder() {
    }

    @NonNull
    public static String speedFilter(float speed) {
        // 0.25 is written as two chained 0.5 stages, whose product is 0.25. Any other speed goes
        // through as a single stage.
        if (speed == 0.25F) {
            return "atempo=0.5,atempo=0.5";
        }
        return "atempo=" + formatNumber(speed);
    }

    @NonNull
    public static String gifCommand(@NonNull String input, @NonNull String output, long startMs, long durationMs, int size, int fps) {
        // A negative start becomes 0 s. The duration is clamped to 0.1–6 s, so 9000 ms gives "6"
        // and 40 ms gives "0.1".
        double start = Math.max(0L, startMs) / 1000.0D;
        double duration = Math.min(6000L, Math.max(100L, durationMs)) / 1000.0D;
        // Any size other than 480 falls back to 720, and any fps other than 10 or 20 falls back to
        // 15.
        int outputSize = size == 480 ? 480 : 720;
        int outputFps = fps == 10 || fps == 20 ? fps : 15;
        String filter = "fps=" + outputFps + ",scale=" + outputSize + ":" + outputSize
                + ":force_original_aspect_ratio=decrease:flags=lanczos,setsar=1,split[s0][s1];"
                + "[s0]palettegen=max_colors=128:stats_mode=diff[p];[s1][p]paletteuse=dither=sierra2_4a";
        return "-y -ss " + formatNumber(start) + " -t " + formatNumber(duration)
                + " -i " + shellQuote(input)
                + " -lavfi " + shellQuote(filter)
                + " -loop 0 " + shellQuote(output);
    }

    @NonNull
    public static String mp4Command(@NonNull String input, @NonNull String output, long startMs, long durationMs, float speed, boolean hasAudio) {
        // Only 0.75, 0.5 and 0.25 are accepted; every other speed becomes 0.5.
        float safeSpeed = speed == 0.75F || speed == 0.5F || speed == 0.25F ? speed : 0.5F;
        // The PTS multiplier is the inverse of the speed, so 0.75 gives "1.333" and 0.25 gives
        // "4".
        String ptsFactor = formatNumber(1.0F / safeSpeed);
        StringBuilder command = new StringBuilder()
                .append("-y -ss ").append(formatNumber(Math.max(0L, startMs) / 1000.0D))
                .append(" -t ").append(formatNumber(Math.min(6000L, Math.max(1L, durationMs)) / 1000.0D))
                .append(" -i ").append(shellQuote(input))
                .append(" -map 0:v:0 -map 0:a:0?")
                .append(" -vf ").append(shellQuote("setpts=" + ptsFactor + "*(PTS-STARTPTS),scale=trunc(iw/2)*2:trunc(ih/2)*2"));
        if (hasAudio) {
            command.append(" -af ").append(shellQuote("asetpts=PTS-STARTPTS," + speedFilter(safeSpeed)))
                    .append(" -c:a aac -b:a 128k");
        } else {
            command.append(" -an");
        }
        command.append(" -c:v libx264 -preset veryfast -crf 20")
                .append(" -pix_fmt yuv420p -movflags +faststart")
                .append(" ").append(shellQuote(output));
        return command.toString();
    }

    @NonNull
    public static String formatNumber(double value) {
        // The value is formatted with three decimals, then trailing zeros and the dot are
        // stripped: 1.5 gives "1.500" and then "1.5", while 2 gives "2.000", then "2.", then "2".
        return String.format(Locale.US, "%.3f", value)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    @NonNull
    public static String shellQuote(@NonNull String value) {
        // An embedded quote closes the quoting, adds an escaped quote and reopens, so a'b becomes
        // 'a'\''b'.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
