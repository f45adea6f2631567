/*
 * Builds a narrated data-report video from a match snapshot. It sizes the output from the source
 * footage, then renders or reuses a cached poster image. It asks the AI client to split the
 * opening transcript into subtitle sentences and synthesizes one narration clip per sentence.
 * FFmpeg then loops the poster under burned-in ASS subtitles and the concatenated audio. Work
 * files live in the scope's directory, and cancellation is checked between steps. Progress runs
 * through fixed bands: 2–5% poster, 10–50% narration, 50–95% encoding and 97% album save; the
 * final outcome and scope.finish() come from the FFmpeg callbacks.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.ExportTaskScope;
import com.ellevan.abcplus.modules.shortvideo.record2.FFMpegKitUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationPreviewPlayer;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationVoiceStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DataReportAiClient;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DataReportSnapshot;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DataReportSubtitles;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

final class DataReportVideoRenderer {
    /**
     * Listener calls come from exportReport's own thread, from the FFmpeg progress and error
     * callbacks, and from the executor task started in onComplete.
     */
    public interface Listener {
        void mediaStarted(long durationMs);

        void mediaProgress(long processedMs, long durationMs);

        void posterReady(File poster);

        void progress(int percent, String message);

        void complete(AbCameraMediaRepository.PublishedMedia media);

        void failed(String message);
    }

    public DataReportVideoRenderer() {
    }

    /**
     * Blocks through the poster render, the AI split and speech synthesis, then returns after
     * handing the command to FFmpegKitUtil. A cancellation during that synchronous part returns
     * silently. Any other exception or OutOfMemoryError finishes the scope and reports failed,
     * unless the scope is already cancelled.
     */
    public static void exportReport(
            Context context,
            ExportTaskScope scope,
            DataReportSnapshot snapshot,
            String openingTranscript,
            String mediaPath,
            String albumSubPath,
            DataReportAiClient aiClient,
            Listener listener
    ) {
        try {
            scope.throwIfCancelled();
            int[] size = probeVideoSize(context, mediaPath, albumSubPath);
            // Square footage counts as landscape. Orientation picks the length argument passed to
            // splitSubtitles (30 landscape, 22 portrait) and the font scale used in
            // buildSubtitles.
            boolean landscape = size[0] >= size[1];
            listener.progress(2, "正在生成本场数据海报");
            File poster = renderPoster(context, scope, snapshot, size);
            scope.throwIfCancelled();
            listener.posterReady(poster);

            listener.progress(5, "正在智能拆分字幕");
            List<String> names = new ArrayList<>();
            for (BasketballPlayerStats player : snapshot.playerStats) names.add(player.playerName);
            // A null operation is treated as a cancelled scope. Attaching aiClient::cancel ties
            // the in-flight split to the scope, and operation.cancel() in the finally ends the
            // operation whether the split returns or throws.
            ExportTaskScope.Operation operation = scope.newOperation();
            if (operation == null) throw new CancellationException();
            List<String> sentences;
            try {
                operation.attach(aiClient::cancel);
                sentences = aiClient.splitSubtitles(openingTranscript, landscape ? 30 : 22, names);
            } finally {
                operation.cancel();
            }
            scope.throwIfCancelled();

            List<File> audioFiles = new ArrayList<>();
            List<Long> durations = new ArrayList<>();
            NarrationPreviewPlayer narration = new NarrationPreviewPlayer(context);
            int voiceType = NarrationVoiceStore.getInstance().getVoiceType();
            long audioDuration = 0L;
            for (int index = 0; index < sentences.size(); index++) {
                scope.throwIfCancelled();
                // Narration fills 10–50%; with 4 sentences, indexes 0..3 report 10, 20, 30 and 40.
                int progress = 10 + index * 40 / sentences.size();
                listener.progress(progress, "正在生成解说 " + (index + 1) + "/" + sentences.size());
                File audioFile = narration.synthesizeWithScope(sentences.get(index), voiceType, scope);
                long duration = VideoDurationUtil.getDurationMillis(audioFile.getAbsolutePath());
                // One clip without a measurable duration aborts the export, because each duration
                // drives both its concat entry and its subtitle timing.
                if (duration <= 0L) throw new IOException("解说音频无效，请重试");
                audioFiles.add(audioFile);
                durations.add(duration);
                audioDuration += duration;
            }
            File concat = new File(scope.getDirectory(), "narration.ffconcat");
            // Each clip gets an explicit duration line, so the audio timeline lines up with
            // subtitle timestamps built from the same durations list.
            StringBuilder concatBody = new StringBuilder("ffconcat version 1.0\n");
            for (int index = 0; index < audioFiles.size(); index++) {
                // Single quotes inside a path become '\'' (close, escaped quote, reopen), which
                // keeps the quoted file entry intact.
                concatBody.append("file '")
                        .append(audioFiles.get(index).getAbsolutePath().replace("'", "'\\''"))
                        .append("'\n");
                concatBody.append("duration ").append(formatSeconds(durations.get(index))).append('\n');
            }
            writeText(concat, concatBody.toString());

            File ass = new File(scope.getDirectory(), "report.ass");
            writeText(ass, buildSubtitles(sentences, durations, size));
            // The timestamped "AI战报_" prefix is the same one probeVideoSize skips when it searches
            // the album for source footage.
            File output = new File(scope.getDirectory(), "AI战报_" + System.currentTimeMillis() + ".mp4");
            // Adds a 300 ms tail that matches apad=pad_dur=0.3; for example, clips of 2000 and
            // 3500 ms give total 5800 and -t 5.800.
            long total = audioDuration + 300L;
            // Inside the filter argument, backslashes become forward slashes and colons are
            // escaped so the path is not split as filter options. fontsdir points the subtitle
            // renderer at the device's system fonts.
            String video = "subtitles=filename='" + ass.getAbsolutePath()
                    .replace("\\", "/").replace(":", "\\:") + "':fontsdir='/system/fonts'";
            // The poster is looped at 15 fps as the video stream, so -t is what ends the output.
            // faststart moves the MP4 index to the front.
            String command = "-y -loop 1 -framerate 15 -i " + quote(poster.getAbsolutePath())
                    + " -f concat -safe 0 -i " + quote(concat.getAbsolutePath())
                    + " -map 0:v:0 -map 1:a:0 -vf " + quote(video)
                    + " -af aresample=async=1:first_pts=0,apad=pad_dur=0.3"
                    + " -c:v libx264 -preset ultrafast -tune stillimage -crf 22"
                    + " -pix_fmt yuv420p -c:a aac -b:a 160k -ar 48000"
                    + " -t " + formatSeconds(total)
                    + " -movflags +faststart " + quote(output.getAbsolutePath());
            scope.throwIfCancelled();
            listener.mediaStarted(total);
            listener.progress(50, "正在合成海报、字幕和解说");
            FFMpegKitUtil.runWithDefaultTimeouts(command, output.getAbsolutePath(), new CommonCallBack() {
                @Override
                public void onProgress(int scriptProgress, long currentPositionMs) {
                    listener.mediaProgress(Math.min(total, Math.max(0L, currentPositionMs)), total);
                    long position = Math.max(0L, currentPositionMs);
                    // Encoding fills 50–95%; at 2900 of 5800 ms this gives 50 + 2900*45/5800 = 72.
                    // total is never zero because of the 300 ms tail.
                    int progress = 50 + (int) Math.min(45L, position * 45L / total);
                    listener.progress(progress, "正在合成海报、字幕和解说");
                }

                @Override
                public void onComplete() {
                    // Post-processing runs as a scope-wrapped TaskExecutor task off the FFmpeg
                    // callback. It checks the output by probing for a positive duration before
                    // publishing.
                    TaskExecutor.execute(scope.wrapTask(() -> {
                        try {
                            scope.throwIfCancelled();
                            if (!output.exists() || VideoDurationUtil.getDurationMillis(output.getAbsolutePath()) <= 0L) {
                                throw new IOException("视频合成结果无效");
                            }
                            // When tryClose returns false, the export ends with neither complete
                            // nor failed; finish still runs in the finally.
                            if (!scope.tryClose()) return;
                            listener.progress(97, "正在保存到相册");
                            AbCameraMediaRepository.PublishedMedia media = AbCameraMediaRepository.publishVideo(
                                    context, output, albumSubPath, output.getName()
                            );
                            if (media == null) throw new IOException("视频保存失败，请重试");
                            listener.complete(media);
                        } catch (CancellationException ignored) {
                        } catch (Exception exportError) {
                            listener.failed(exportError.getMessage());
                        } finally {
                            scope.finish();
                        }
                    }));
                }

                @Override
                public void onError(int code, String message) {
                    // FFmpeg's own code and message are not passed on; the listener always gets
                    // the same fixed text.
                    scope.finish();
                    listener.failed("视频合成失败，请重试");
                }
            });
        } catch (CancellationException ignored) {
        } catch (Exception error) {
            // Once the scope is cancelled, errors are neither reported nor followed by finish
            // here.
            if (!scope.isCancelled()) {
                scope.finish();
                listener.failed(error.getMessage());
            }
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError, for example from allocating the poster bitmap, is handled the same
            // way as ordinary exceptions.
            if (!scope.isCancelled()) {
                scope.finish();
                listener.failed(error.getMessage());
            }
        }
    }

    /**
     * Posters are cached under files/data_report_assets/<sha256 of matchId>/ with a name hashed
     * from the snapshot's cacheKey plus the pixel size, so an unchanged snapshot at the same size
     * reuses the file. A new poster is first compressed into the scope directory and then renamed
     * into place, so the cache name only ever receives a fully written file.
     */
    public static File renderPoster(
            Context context,
            ExportTaskScope scope,
            DataReportSnapshot snapshot,
            int[] size
    ) throws IOException {
        File dir = new File(context.getFilesDir(), "data_report_assets/" + DataReportSnapshot.sha256Hex(snapshot.matchId));
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("无法保存本地海报");
        String name = DataReportSnapshot.sha256Hex("poster_full_frame_v2|" + snapshot.cacheKey())
                + "_" + size[0] + "x" + size[1] + ".jpg";
        File target = new File(dir, name);
        // A zero-length file at the cache name counts as missing and is rendered again.
        if (target.exists() && target.length() > 0L) return target;
        Bitmap poster = null;
        try {
            poster = BasketballStatsPoster.renderSnapshotPoster(context, snapshot, size[0], size[1]);
            File temp = new File(scope.getDirectory(), "poster.jpg");
            try (FileOutputStream output = new FileOutputStream(temp)) {
                if (!poster.compress(Bitmap.CompressFormat.JPEG, 95, output)) {
                    throw new IOException("海报保存失败");
                }
            }
            scope.throwIfCancelled();
            if (!temp.renameTo(target)) throw new IOException("海报保存失败");
            return target;
        } finally {
            // The bitmap is recycled on every path, including compress failure and cancellation.
            if (poster != null) poster.recycle();
        }
    }

    /**
     * Returns computeScaledSize for the first readable resolution. mediaPath is tried first, then
     * .mp4 files in the album folder in name order, skipping files with the report prefix that
     * exportReport writes. Throws if no candidate yields a positive width and height.
     */
    public static int[] probeVideoSize(Context context, String mediaPath, String albumSubPath) throws IOException {
        if (mediaPath != null && !mediaPath.isEmpty()) {
            Pair<Integer, Integer> resolution = VideoDurationUtil.getResolution(context, mediaPath);
            if (resolution != null && resolution.first > 0 && resolution.second > 0) {
                return DataReportSubtitles.computeScaledSize(resolution.first, resolution.second);
            }
        }
        if (albumSubPath != null && !albumSubPath.isEmpty()) {
            File[] files = AbCameraMediaRepository.getFolder(albumSubPath).listFiles();
            if (files != null) {
                Arrays.sort(files, DataReportVideoRenderer::compareByName);
                for (File file : files) {
                    // The extension check ignores case, but the report-prefix check is
                    // case-sensitive.
                    if (!file.getName().toLowerCase(Locale.US).endsWith(".mp4")
                            || file.getName().startsWith("AI战报_")) continue;
                    Pair<Integer, Integer> resolution =
                            VideoDurationUtil.getResolution(context, file.getAbsolutePath());
                    if (resolution != null && resolution.first > 0 && resolution.second > 0) {
                        return DataReportSubtitles.computeScaledSize(resolution.first, resolution.second);
                    }
                }
            }
        }
        throw new IOException("无法读取比赛视频方向，请从原视频打开数据页");
    }

    /**
     * Plain case-sensitive String order, so "B.mp4" sorts before "a.mp4".
     */
    public static int compareByName(File left, File right) {
        return left.getName().compareTo(right.getName());
    }

    /**
     * Overwrites any existing file, and encodes as UTF-8 because the subtitle text and paths may
     * be non-ASCII.
     */
    public static void writeText(File file, String text) throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Produces an ASS script whose Dialogue lines run back to back, each lasting its sentence's
     * narration duration. durations needs at least as many entries as sentences. PlayRes equals
     * the output size, so margins and font size are in output pixels.
     */
    public static String buildSubtitles(List<String> sentences, List<Long> durations, int[] size) {
        boolean landscape = size[0] >= size[1];
        // The font is 2.8% of width in landscape and 4.2% in portrait, with a floor of 28. A
        // 1280-wide landscape frame gives round(35.84) = 36, and a 720-wide portrait frame gives
        // round(30.24) = 30.
        int fontSize = Math.max(28, Math.round(size[0] * (landscape ? 0.028f : 0.042f)));
        StringBuilder output = new StringBuilder();
        output.append("[Script Info]\nScriptType: v4.00+\nPlayResX: ")
                .append(size[0]).append("\nPlayResY: ").append(size[1]).append("\n")
                .append("ScaledBorderAndShadow: yes\n\n[V4+ Styles]\n")
                .append("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, ")
                .append("OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ")
                .append("ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, ")
                .append("Alignment, MarginL, MarginR, MarginV, Encoding\n")
                .append("Style: Report,Noto Sans CJK SC,").append(fontSize)
                .append(",&H00FFFFFF,&H000000FF,&H00101B2E,&H64000000,-1,0,0,0,")
                .append("100,100,0,0,1,3,0,2,40,40,").append(Math.round(size[1] * 0.04f))
                .append(",1\n\n[Events]\n")
                .append("Format: Layer, Start, End, Style, Name, MarginL, MarginR, ")
                .append("MarginV, Effect, Text\n");
        long cursor = 0L;
        for (int index = 0; index < sentences.size(); index++) {
            // Sentence i starts where i-1 ended; durations 2000 and 3500 give
            // 0:00:00.00–0:00:02.00 and 0:00:02.00–0:00:05.50.
            long end = cursor + durations.get(index);
            // ASS reads braces as override blocks and backslash as an escape, so these become
            // full-width lookalikes. Newlines are flattened so each sentence stays one Dialogue
            // line.
            String line = sentences.get(index)
                    .replace("\\", "＼")
                    .replace("{", "｛")
                    .replace("}", "｝")
                    .replace('\n', ' ');
            output.append("Dialogue: 0,").append(formatTimecode(cursor))
                    .append(',').append(formatTimecode(end)).append(",Report,,0,0,0,,")
                    .append(line).append('\n');
            cursor = end;
        }
        return output.toString();
    }

    /**
     * Milliseconds are truncated to centiseconds in H:MM:SS.cc form; 3723456 ms becomes 372345 cs,
     * which prints as 1:02:03.45.
     */
    public static String formatTimecode(long positionMs) {
        long totalCentiseconds = positionMs / 10L;
        long centiseconds = totalCentiseconds % 100L;
        long totalSeconds = totalCentiseconds / 100L;
        return String.format(Locale.US, "%d:%02d:%02d.%02d",
                totalSeconds / 3600L, totalSeconds / 60L % 60L, totalSeconds % 60L, centiseconds);
    }

    /**
     * Locale.US keeps '.' as the decimal separator in FFmpeg arguments; 5800 prints as 5.800.
     */
    public static String formatSeconds(long millis) {
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    /**
     * Double-quotes a value for the command string, escaping backslashes and double quotes inside
     * it so paths with spaces stay one argument.
     */
    public static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
