/*
 * Burns narration into a finished video. Each usable cue is turned into a speech clip. An ASS
 * subtitle file is written for the cues that produced audio. One FFmpeg command then delays each
 * clip to its cue start, mixes the clips over the quieted original track (or a generated silent
 * track), and draws the subtitles onto the picture. exportOverlay runs these steps in order and
 * reports through Listener. An ExportTaskScope looked up by the video path is checked between
 * steps, so a cancelled export stops without reporting an error.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ExportTaskScope;
import com.ellevan.abcplus.modules.shortvideo.record2.FFMpegKitUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

/**
 * 把段落解说直接烧录进成片：
 * 1. 逐段 TTS 生成音频
 * 2. 用视频时长补静音占位，按段落起始时间偏移并混入原声
 * 3. 生成 ASS 字幕，与画面一次性烧录
 */
public final class NarrationExportOverlay {

    public static final String LOG_TAG = "NarrationOverlay";
    /**
     * Gain for the original soundtrack in the mix; 0.15 keeps it well below the narration.
     */
    public static final float BASE_VOLUME = 0.15f;
    /**
     * Gain applied to each narration clip after loudness normalization and before it is delayed
     * and mixed.
     */
    public static final float NARRATION_GAIN = 3.0f;
    /**
     * Font size as a fraction of the frame width; a 1080-wide frame gives round(59.4) = 59 px.
     */
    public static final float FONT_SIZE_RATIO = 0.055f;
    /**
     * Vertical margin as a fraction of frame height, used when captions sit at the top; the bottom
     * case uses MARGIN_RATIO_BOTTOM.
     */
    public static final float MARGIN_RATIO_TOP = 0.12f;
    public static final float MARGIN_RATIO_BOTTOM = 0.13f;

    /**
     * Progress callbacks from exportOverlay. onProgress values here run from 60 to 99. onError may
     * receive null when an exception has no message.
     */
    public interface Listener {
        default void onRenderStarted(long durationMs) { }
        default void onMediaProgress(long currentMs, long totalMs) { }
        void onProgress(int progress, @NonNull String message);
        void onSuccess(@NonNull File outputFile);
        void onError(@Nullable String message);
    }

    /**
     * One narration segment with its time range in milliseconds. When lines is set and not empty,
     * writeAssFile shows those lines in sequence instead of wrapping text itself.
     */
    public static final class Cue {
        @NonNull
        public final String text;
        public final long startMs;
        public final long endMs;
        @Nullable
        public List<String> lines;

        public Cue(@NonNull String text, long startMs, long endMs) {
            this.text = text;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    /**
     * Synthesis, subtitle writing and command building run on the calling thread. Success and
     * FFmpeg failures arrive later through the CommonCallBack below. A cancellation at any point
     * ends the export without calling the listener.
     */
    public static void exportOverlay(@NonNull Context context,
                                     @NonNull File videoFile,
                                     @Nullable List<Cue> cues,
                                     int voiceType,
                                     @NonNull Listener listener) {
        // A null scope means no cancellation checks are made anywhere in this method.
        ExportTaskScope scope = ExportTaskScope.findScopeForPath(videoFile.getAbsolutePath());
        try {
            if (scope != null) {
                scope.throwIfCancelled();
            }
            List<Cue> subtitleCues = new ArrayList<>();
            List<File> audioFiles = new ArrayList<>();
            List<Cue> renderedCues = new ArrayList<>();
            NarrationPreviewPlayer synthesizer = new NarrationPreviewPlayer(context);
            // A null list counts as empty, which ends in onError because no audio is produced.
            int total = cues == null ? 0 : cues.size();
            for (int i = 0; i < total; i++) {
                if (scope != null) {
                    scope.throwIfCancelled();
                }
                Cue cue = cues.get(i);
                // Skips null cues, cues with empty text and cues with no positive duration, the
                // same test hasRenderableCue applies.
                if (cue == null || TextUtils.isEmpty(cue.text) || cue.endMs <= cue.startMs) {
                    continue;
                }
                // Synthesis progress fills 60 to 65; with 10 cues, cue index 5 reports 60 + 30 /
                // 10 = 63.
                listener.onProgress(60 + (i * 6 / Math.max(1, total)), "正在合成旁白");
                try {
                    File audioFile = synthesizer.synthesizeWithScope(cue.text, voiceType, scope);
                    if (scope != null) {
                        scope.throwIfCancelled();
                    }
                    // All three lists grow together only when a non-empty file exists, so
                    // audioFiles.get(i) stays paired with renderedCues.get(i) for
                    // buildFfmpegCommand.
                    if (audioFile != null && audioFile.exists() && audioFile.length() > 0L) {
                        subtitleCues.add(cue);
                        audioFiles.add(audioFile);
                        renderedCues.add(cue);
                    }
                } catch (CancellationException cancellationException) {
                    throw cancellationException;
                } catch (Exception skip) {
                    // A failure caused by cancellation aborts the export; any other failure drops
                    // only this cue.
                    if (scope != null) {
                        scope.throwIfCancelled();
                    }
                    Log.w(LOG_TAG, "skip narration cue: " + skip.getMessage());
                }
            }
            if (audioFiles.isEmpty()) {
                listener.onError("旁白合成失败");
                return;
            }

            // Used for the silent track length, progress scaling and the caps on subtitle end
            // times.
            long durationMs = VideoDurationUtil.getDurationMillis(videoFile.getAbsolutePath());
            File assFile = writeAssFile(context, videoFile, subtitleCues);
            // Written beside the source video; the timestamp in the name keeps repeated exports
            // from overwriting each other.
            File outputFile = new File(videoFile.getParentFile(), "narrated_" + System.currentTimeMillis() + ".mp4");
            String command = buildFfmpegCommand(videoFile, outputFile, assFile, audioFiles, renderedCues, durationMs);
            Log.i(LOG_TAG, "narration overlay. cues=" + subtitleCues.size()
                    + ", durationMs=" + durationMs
                    + ", command=" + command);

            if (scope != null) {
                scope.throwIfCancelled();
            }
            listener.onRenderStarted(durationMs);
            listener.onProgress(90, "正在混音与烧字幕");

            FFMpegKitUtil.runWithDefaultTimeouts(command, outputFile.getAbsolutePath(), new CommonCallBack() {
                @Override
                public void onProgress(int fileDuration, long timeIs) {
                    // Clamps the reported time into 0..durationMs. With durationMs 20000 and
                    // timeIs 10000, subProgress is 90000 / 20000 = 4, so overall progress is 94.
                    long currentMs = Math.max(0L, Math.min(durationMs, timeIs));
                    listener.onMediaProgress(currentMs, durationMs);
                    int subProgress = (int) Math.min(9L, currentMs * 9L / Math.max(1L, durationMs));
                    listener.onProgress(90 + subProgress, "正在混音与烧字幕");
                }

                @Override
                public void onComplete() {
                    // The subtitle file is temporary and is deleted on every outcome.
                    assFile.delete();
                    // After cancellation no listener call is made, even though FFmpeg finished.
                    if (scope != null && scope.isCancelled()) {
                        return;
                    }
                    // A missing or zero-length output is reported as an error rather than a
                    // success.
                    if (!outputFile.exists() || outputFile.length() <= 0L) {
                        listener.onError("旁白混音输出为空");
                        return;
                    }
                    listener.onSuccess(outputFile);
                }

                @Override
                public void onCancel() {
                    // Cancellation removes both files and notifies no one; the listener is not
                    // called here.
                    assFile.delete();
                    outputFile.delete();
                }

                @Override
                public void onError(int code, @Nullable String msg) {
                    assFile.delete();
                    outputFile.delete();
                    if (scope != null && scope.isCancelled()) {
                        return;
                    }
                    listener.onError(msg == null ? "旁白混音失败" : msg);
                }
            });
        } catch (CancellationException cancellationException) {
            Log.i(LOG_TAG, "narration export cancelled");
        } catch (Exception e) {
            // Other failures, such as an IOException from writeAssFile, are reported unless the
            // scope was cancelled meanwhile.
            if (scope != null && scope.isCancelled()) {
                return;
            }
            Log.w(LOG_TAG, "narration overlay failed", e);
            listener.onError(e.getMessage());
        }
    }

    @NonNull
    public static List<String> splitNarration(@Nullable String text, int maxPerLine) {
        List<String> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return out;
        }
        // Any maxPerLine below 4 is raised to 4.
        int limit = Math.max(4, maxPerLine);
        String punctuations = "，。！？、；：,.!?;:";
        boolean hasPunc = trimmed.matches(".*[，。！？、；：,.!?;:].*");
        if (hasPunc) {
            StringBuilder current = new StringBuilder();
            for (int i = 0; i < trimmed.length(); i++) {
                char c = trimmed.charAt(i);
                if (punctuations.indexOf(c) >= 0) {
                    String chunk = current.toString().trim();
                    current.setLength(0);
                    if (!chunk.isEmpty()) {
                        splitIntoChunks(out, chunk, limit);
                    }
                } else {
                    current.append(c);
                }
            }
            // Keeps text after the last punctuation mark, or the whole text when it ends without
            // one.
            if (current.length() > 0) {
                splitIntoChunks(out, current.toString().trim(), limit);
            }
        } else {
            splitIntoChunks(out, trimmed, limit);
        }
        if (out.size() >= 2) {
            String last = out.get(out.size() - 1);
            if (last.length() < 4) {
                out.remove(out.size() - 1);
                int idx = out.size() - 1;
                out.set(idx, out.get(idx) + last);
            }
        }
        return out;
    }

    /**
     * Cuts at fixed character counts and trims each remainder, so "abcdefghij" with limit 4 gives
     * "abcd", "efgh", "ij". splitNarration always passes a limit of at least 4.
     */
    public static void splitIntoChunks(@NonNull List<String> out, @NonNull String text, int limit) {
        String remaining = text.trim();
        while (remaining.length() > limit) {
            out.add(remaining.substring(0, limit));
            remaining = remaining.substring(limit).trim();
        }
        if (!remaining.isEmpty()) {
            out.add(remaining);
        }
    }

    @NonNull
    public static String buildFfmpegCommand(@NonNull File videoFile,
                                            @NonNull File outputFile,
                                            @NonNull File assFile,
                                            @NonNull List<File> audioFiles,
                                            @NonNull List<Cue> cues,
                                            long durationMs) {
        boolean hasOriginalAudio = hasAudioTrack(videoFile.getAbsolutePath());
        StringBuilder command = new StringBuilder();
        command.append("-y -i ").append(quoteEscaped(videoFile.getAbsolutePath()));
        for (File audioFile : audioFiles) {
            command.append(" -i ").append(quoteEscaped(audioFile.getAbsolutePath()));
        }
        int silentInputIndex = -1;
        // Without an original audio track, a lavfi silent stereo 48 kHz source lasting the video
        // duration serves as the mix base. The length is at least 1 s, so a duration of 0 gives
        // "1.000".
        if (!hasOriginalAudio) {
            silentInputIndex = 1 + audioFiles.size();
            double durationSec = Math.max(1000L, durationMs) / 1000.0;
            command.append(" -f lavfi -t ")
                    .append(String.format(Locale.US, "%.3f", durationSec))
                    .append(" -i anullsrc=channel_layout=stereo:sample_rate=48000");
        }

        StringBuilder filter = new StringBuilder();
        // Both branches produce the [base] label that amix expects first.
        if (hasOriginalAudio) {
            filter.append("[0:a]volume=").append(String.format(Locale.US, "%.2f", BASE_VOLUME)).append("[base];");
        } else {
            filter.append("[").append(silentInputIndex).append(":a]anull[base];");
        }

        StringBuilder narrationLabels = new StringBuilder("[base]");
        for (int i = 0; i < audioFiles.size(); i++) {
            Cue cue = cues.get(i);
            // Each clip is cut to its cue length, at least 0.3 s; a cue from 1000 to 2500 ms keeps
            // 1.5 s. adelay gets one value per channel, so both stereo channels start at the cue
            // time.
            double cueLength = Math.max(0.3, (cue.endMs - cue.startMs) / 1000.0);
            long delayMs = Math.max(0L, cue.startMs);
            filter.append("[").append(i + 1).append(":a]")
                    .append("atrim=0:")
                    .append(String.format(Locale.US, "%.3f", cueLength))
                    .append(",asetpts=PTS-STARTPTS")
                    .append(",dynaudnorm=f=200:g=15:p=0.9")
                    .append(",volume=").append(String.format(Locale.US, "%.2f", NARRATION_GAIN))
                    .append(",adelay=").append(delayMs).append("|").append(delayMs)
                    .append("[n").append(i).append("];");
            narrationLabels.append("[n").append(i).append("]");
        }

        // duration=first ends the mix when [base] ends. normalize=0 keeps the gains set above
        // instead of dividing by the input count, and the limiter then caps peaks at 0.85.
        filter.append(narrationLabels)
                .append("amix=inputs=").append(1 + audioFiles.size())
                .append(":duration=first:dropout_transition=0:normalize=0")
                .append(",alimiter=limit=0.85:level=false:attack=5:release=50")
                .append("[a];");

        // Burns the ASS file into the picture, looking up fonts in the Android system font
        // directory.
        filter.append("[0:v]subtitles=filename='")
                .append(escapeSubtitlePath(assFile.getAbsolutePath()))
                .append("':fontsdir='/system/fonts'[v]");

        // The filter graph is wrapped in double quotes without escaping. -shortest ends the output
        // with its shortest mapped stream.
        command.append(" -filter_complex ").append(quote(filter.toString()))
                .append(" -map ").append(quote("[v]"))
                .append(" -map ").append(quote("[a]"))
                .append(" -c:v libx264 -preset ultrafast -crf 22 -pix_fmt yuv420p")
                .append(" -c:a aac -b:a 192k -ar 48000")
                .append(" -shortest")
                .append(" -movflags +faststart")
                .append(" ")
                .append(quoteEscaped(outputFile.getAbsolutePath()));
        return command.toString();
    }

    /**
     * Returns true at the first track whose MIME type starts with "audio/". Any exception while
     * opening or reading yields false, which makes buildFfmpegCommand add the silent source. The
     * extractor is released in every case.
     */
    public static boolean hasAudioTrack(@NonNull String videoPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format == null ? "" : format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        } finally {
            try { extractor.release(); } catch (Exception ignored) { }
        }
        return false;
    }

    @NonNull
    public static String escapeSubtitlePath(@NonNull String path) {
        return path.replace("\\", "/")
                .replace(":", "\\\\:")
                .replace("'", "");
    }

    @NonNull
    public static File writeAssFile(@NonNull Context context,
                                    @NonNull File videoFile,
                                    @NonNull List<Cue> cues) throws IOException {
        // Reads the duration again for the end-time caps; the frame size falls back to 1080x1920
        // when it is unknown.
        long durationMs = VideoDurationUtil.getDurationMillis(videoFile.getAbsolutePath());
        Pair<Integer, Integer> resolution = VideoDurationUtil.getResolution(context, videoFile.getAbsolutePath());
        int rawWidth = resolution != null && resolution.first != null && resolution.first > 0
                ? resolution.first : 1080;
        int rawHeight = resolution != null && resolution.second != null && resolution.second > 0
                ? resolution.second : 1920;
        boolean portrait = rawHeight >= rawWidth;
        // In both branches shortSide ends up as the width and longSide as the height, so PlayRes
        // matches the frame and sizes below are in pixels. For 1080x1920 with bottom captions:
        // fontSize 59, outline round(3.69) = 4, marginV round(249.6) = 250.
        int shortSide = portrait ? Math.min(rawWidth, rawHeight) : Math.max(rawWidth, rawHeight);
        int longSide = portrait ? Math.max(rawWidth, rawHeight) : Math.min(rawWidth, rawHeight);
        int fontSize = Math.max(36, Math.round(shortSide * FONT_SIZE_RATIO));
        int outline = Math.max(3, Math.round(fontSize / 16.0f));
        // Position 0 places the caption at the top of the frame
        boolean topAlign = NarrationSubtitlePosition.getInstance().getPosition() == 0;
        // ASS numpad alignment: 8 is top centre and 2 is bottom centre.
        int assAlignment = topAlign ? 8 : 2;
        float marginRatio = topAlign ? MARGIN_RATIO_TOP : MARGIN_RATIO_BOTTOM;
        int marginV = Math.max(40, Math.round(longSide * marginRatio));
        StringBuilder sb = new StringBuilder();
        sb.append("[Script Info]\n");
        sb.append("ScriptType: v4.00+\n");
        sb.append("PlayResX: ").append(shortSide).append('\n');
        sb.append("PlayResY: ").append(longSide).append('\n');
        sb.append("ScaledBorderAndShadow: yes\n\n");
        sb.append("[V4+ Styles]\n");
        sb.append("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
        // The font size, outline width, alignment and vertical margin computed above go into the
        // single style that every dialogue line uses.
        sb.append("Style: NarrationCaption,Noto Sans CJK SC,").append(fontSize)
                .append(",&H00FFFFFF,&H000000FF,&H00000000,&H64000000,-1,0,0,0,100,100,0,0,1,")
                .append(outline).append(",0,").append(assAlignment).append(",60,60,").append(marginV).append(",1\n\n");
        sb.append("[Events]\n");
        sb.append("Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");

        for (Cue cue : cues) {
            List<String> renderLines = cue.lines;
            // Start is clamped to at least 0. End is pushed to at least 300 ms after start, then
            // capped at the video duration (minimum 300). A cue from 5000 to 5100 ms in a 60 s
            // video ends at 5300.
            long startMs = Math.max(0L, cue.startMs);
            long endMs = Math.max(startMs + 300L, cue.endMs);
            endMs = Math.min(endMs, Math.max(300L, durationMs));
            // Without pre-split lines, the text is wrapped automatically to the frame width as one
            // event.
            if (renderLines == null || renderLines.isEmpty()) {
                sb.append("Dialogue: 0,")
                        .append(formatTimestamp(startMs)).append(',')
                        .append(formatTimestamp(endMs)).append(',')
                        .append("NarrationCaption,,0,0,0,,")
                        .append(formatSubtitleText(sanitizeText(cue.text), shortSide, fontSize)).append('\n');
                continue;
            }
            // Pre-split lines are shown one after another, at most one second each
            for (int lineIndex = 0; lineIndex < renderLines.size(); lineIndex++) {
                String line = sanitizeText(renderLines.get(lineIndex));
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                long subLineEndMs;
                // The last line takes whatever time remains. With start 2000, end 4500 and three
                // lines, the events are 2000-3000, 3000-4000 and 4000-4500. With end 2500, only
                // the first line shows and the loop stops at the second.
                if (lineIndex == renderLines.size() - 1) {
                    subLineEndMs = endMs;
                } else {
                    subLineEndMs = Math.min(endMs, startMs + 1000L);
                }
                if (subLineEndMs <= startMs) {
                    break;
                }
                sb.append("Dialogue: 0,")
                        .append(formatTimestamp(startMs)).append(',')
                        .append(formatTimestamp(subLineEndMs)).append(',')
                        .append("NarrationCaption,,0,0,0,,")
                        .append(line).append('\n');
                startMs = subLineEndMs;
            }
        }

        // Created beside the video and written as UTF-8; exportOverlay's callbacks delete it.
        File assFile = File.createTempFile("narration_overlay_", ".ass", videoFile.getParentFile());
        try (FileOutputStream fos = new FileOutputStream(assFile)) {
            fos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return assFile;
    }

    @NonNull
    public static String formatSubtitleText(@NonNull String text, int videoWidth, int fontSize) {
        String safeText = text == null ? "" : text.trim();
        if (safeText.isEmpty()) {
            return "";
        }
        int maxChars = Math.max(6, (int) Math.floor((videoWidth * 0.88f) / Math.max(1, fontSize)));
        List<String> lines = new ArrayList<>();
        int start = 0;
        while (start < safeText.length() && lines.size() < 3) {
            int end = Math.min(safeText.length(), start + maxChars);
            if (end < safeText.length()) {
                int breakIndex = -1;
                // Searches backward from the window end, stopping past its midpoint, for Chinese
                // punctuation and breaks just after it. With maxChars 16 from index 0, indexes 15
                // down to 8 are checked.
                for (int cursor = end; cursor > start + maxChars / 2; cursor--) {
                    char c = safeText.charAt(cursor - 1);
                    if ("，。！？、；：".indexOf(c) >= 0) {
                        breakIndex = cursor;
                        break;
                    }
                }
                if (breakIndex > 0) {
                    end = breakIndex;
                }
            }
            lines.add(safeText.substring(start, end).trim());
            start = end;
        }
        if (start < safeText.length() && !lines.isEmpty()) {
            int lastIndex = lines.size() - 1;
            String last = lines.get(lastIndex);
            if (last.length() > 1 && !last.endsWith("…")) {
                lines.set(lastIndex, last.substring(0, last.length() - 1) + "…");
            }
        }
        return TextUtils.join("\\N", lines);
    }

    @NonNull
    public static String formatTimestamp(long ms) {
        long clamped = Math.max(0L, ms);
        long hours = clamped / 3_600_000L;
        long minutes = (clamped % 3_600_000L) / 60_000L;
        long seconds = (clamped % 60_000L) / 1000L;
        long centiseconds = (clamped % 1000L) / 10L;
        return String.format(Locale.US, "%d:%02d:%02d.%02d", hours, minutes, seconds, centiseconds);
    }

    @NonNull
    public static String quote(@NonNull String value) {
        return "\"" + value + "\"";
    }

    @NonNull
    public static String quoteEscaped(@NonNull String value) {
        return "\"" + value.replace("\"", "\\\"") + "\"";
    }

    @NonNull
    public static String sanitizeText(@NonNull String text) {
        return text.replace("\\", "")
                .replace("{", "（")
                .replace("}", "）")
                .replace("\n", " ")
                .trim();
    }

    /**
     * Applies the same per-cue test as exportOverlay's loop; it checks the cue data only, not
     * whether speech synthesis will succeed.
     */
    public static boolean hasRenderableCue(@Nullable List<Cue> cues) {
        if (cues == null || cues.isEmpty()) {
            return false;
        }
        for (Cue cue : cues) {
            if (cue != null && !TextUtils.isEmpty(cue.text) && cue.endMs > cue.startMs) {
                return true;
            }
        }
        return false;
    }
}
