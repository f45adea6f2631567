/*
 * Turns a post-match report into a vlog video. The report text is normalized into deduplicated
 * sentences, narration audio is reused or synthesized through the TTS client, and the intro length
 * is derived from the narration length. An ASS script then draws a report panel with team badges
 * and a scrolling body. FFmpeg burns that script over a blurred still taken from the highlight
 * clip, appends the trimmed highlight, and mixes narration, source audio and optional background
 * music before the result is published. Other members build alternative outputs (Media3
 * compositions, caption-only ASS scripts, FFmpeg intro, cover and normalization renders) from the
 * same text and timing helpers, and every FFmpeg job goes through runFfmpeg, which blocks until
 * the job ends.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Effect;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.OverlaySettings;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.DefaultGainProvider;
import androidx.media3.common.audio.GainProcessor;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.effect.OverlayEffect;
import androidx.media3.effect.StaticOverlaySettings;
import androidx.media3.effect.TextOverlay;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.FFMpegKitUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.tts.TencentStandardTtsClient;
import com.ellevan.abcplus.modules.shortvideo.record2.tts.TencentTtsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AI赛后Vlog生成：AI解说战报画面在前，集锦原片在后，由FFmpeg合成画面、解说、原声和背景音乐。
 */
@UnstableApi
public class AiVlogGenerator {

    public static final String TAG = "AiVlogGenerator";
    /**
     * Character cap used by sentence splitting, cue splitting, cue merging, appendSentence and
     * breakLongLine. Sentences or cues longer than this are cut into several captions, so changing
     * it moves caption breaks in every writer.
     */
    public static final int MAX_LINE_CHARS = 34;
    /**
     * Matches a Beijing-time stamp written wholly in Chinese numerals, capturing month, day, hour
     * and minute as one-to-three-character groups; normalizeChineseDates rewrites each parseable
     * match with Arabic digits.
     */
    public static final Pattern CHINESE_DATE_PATTERN = Pattern.compile("北京时间([零一二三四五六七八九十两]{1,3})月([零一二三四五六七八九十两]{1,3})日([零一二三四五六七八九十两]{1,3})时([零一二三四五六七八九十两]{1,3})分");

    /**
     * Receives an overall percent and a user-facing message. generateRecordMv reports 5, then 35
     * or the TTS client's own values, then 45, 70, 68–70 while the still is extracted, 70–98 while
     * rendering, and finally 100, so the value can briefly step back.
     */
    public interface ProgressListener {
        void onProgress(int progress, @NonNull String message);
    }

    /**
     * One caption window for TimedTextOverlay; startMs and endMs are both inclusive and measured
     * in output-timeline milliseconds.
     */
    public static final class TimedSubtitle {
        public final long startMs;
        public final long endMs;
        public final String text;

        public TimedSubtitle(long startMs, long endMs, @NonNull String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    /**
     * Media3 text overlay that shows, on each frame, the first TimedSubtitle whose window contains
     * the frame time. The text uses the configured colour and size and is anchored toward the
     * bottom centre. The list is scanned linearly on every frame, so its order decides which
     * caption wins when windows overlap.
     */
    public static final class TimedTextOverlay extends TextOverlay {
        public final List<TimedSubtitle> subtitles;
        public final int textColor;
        public final int textSize;
        public final StaticOverlaySettings overlaySettings;

        public TimedTextOverlay(@NonNull List<TimedSubtitle> subtitles, @NonNull AiVlogConfig config) {
            this.subtitles = subtitles;
            // An empty or unparseable config colour becomes opaque white; see parseColor.
            this.textColor = parseColor(config.subtitleColor);
            // Font size is clamped to 42–108 px, so a configured 30 renders at 42 and 120 renders
            // at 108.
            this.textSize = Math.max(42, Math.min(108, config.subtitleFontSize));
            // Anchors use Media3's normalized coordinates, where (0,0) is the frame centre and y =
            // -1 is the bottom edge. The overlay's own centre is pinned horizontally centred and
            // 72% of the way from the frame centre down to the bottom.
            this.overlaySettings = new StaticOverlaySettings.Builder()
                    .setBackgroundFrameAnchor(0.0f, -0.72f)
                    .setOverlayFrameAnchor(0.0f, 0.0f)
                    .build();
        }

        /**
         * The same static placement is returned for every frame; only the text changes over time.
         */
        @Override
        public OverlaySettings getOverlaySettings(long presentationTimeUs) {
            return overlaySettings;
        }

        /**
         * Converts the frame's microsecond timestamp to milliseconds and returns the first caption
         * whose window contains it. At a shared boundary, where one cue's end equals the next
         * cue's start, the earlier cue wins. Between or after captions an empty span is returned.
         */
        @Override
        public SpannableString getText(long presentationTimeUs) {
            // Negative presentation times are clamped to zero before the lookup.
            long timeMs = Math.max(0L, presentationTimeUs / 1000L);
            for (TimedSubtitle subtitle : subtitles) {
                if (timeMs >= subtitle.startMs && timeMs <= subtitle.endMs) {
                    return buildStyledText(subtitle.text);
                }
            }
            return new SpannableString("");
        }

        /**
         * Wraps the caption to at most two lines, then spans colour, absolute size and bold over
         * the whole string; the false flag makes the size pixels rather than dip.
         */
        @NonNull
        public final SpannableString buildStyledText(@NonNull String text) {
            String value = wrapCaption(text);
            SpannableString span = new SpannableString(value);
            span.setSpan(new ForegroundColorSpan(textColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(textSize, false), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }

        /**
         * Text of up to 18 characters, or text already holding a newline, is returned untouched.
         * Otherwise the method looks backwards from the midpoint, down to index 7, for a comma,
         * enumeration comma, semicolon or space and breaks just after it. With none found it
         * breaks at the midpoint. Example: a 20-character caption has mid 10; with '，' at index 8
         * the first line is characters 0–8 including the comma, and the second holds the remaining
         * 11.
         */
        @NonNull
        public final String wrapCaption(@NonNull String text) {
            String value = text.trim();
            if (value.length() <= 18 || value.contains("\n")) {
                return value;
            }
            int mid = value.length() / 2;
            for (int offset = mid; offset > 6; offset--) {
                char ch = value.charAt(offset);
                if (ch == '，' || ch == '、' || ch == '；' || ch == ',' || ch == ';' || ch == ' ') {
                    return value.substring(0, offset + 1).trim() + "\n" + value.substring(offset + 1).trim();
                }
            }
            return value.substring(0, mid).trim() + "\n" + value.substring(mid).trim();
        }

        /**
         * An empty value maps to white. Color.parseColor throws on a malformed string, and that is
         * turned into opaque white too.
         */
        public static int parseColor(@Nullable String color) {
            try {
                return Color.parseColor(TextUtils.isEmpty(color) ? "#FFFFFF" : color);
            } catch (Exception ignore) {
                return 0xFFFFFFFF;
            }
        }
    }

    /**
     * Main entry point, run synchronously on the caller's thread through TTS and two FFmpeg jobs.
     * Order: validate the clip, create a fresh cache work directory, build the script, obtain
     * narration, derive durations, write the report ASS, render, publish. Throws IOException when
     * the clip is missing, the directory can't be made, or synthesis or FFmpeg fails. Returns the
     * published path when publishVideo gives one, otherwise the rendered file in the work
     * directory.
     */
    @NonNull
    public File generateRecordMv(@NonNull Context context,
                                 @NonNull String folder,
                                 long matchId,
                                 @NonNull AiBattleReportResult result,
                                 @NonNull AiMatchInfo matchInfo,
                                 @NonNull AiVlogConfig config,
                                 @NonNull File selectedVideo,
                                 @NonNull ProgressListener listener) throws IOException {
        if (!selectedVideo.exists()) {
            throw new IOException("集锦视频不存在");
        }
        // Each call gets its own directory keyed by match id and current time, so repeated runs
        // don't overwrite each other's narration, subtitles or still frame.
        File workDir = new File(context.getCacheDir(), "ai_vlog_" + matchId + "_" + System.currentTimeMillis());
        if (!workDir.exists() && !workDir.mkdirs()) {
            throw new IOException("创建Vlog缓存目录失败");
        }

        listener.onProgress(5, "正在整理腾讯体育风格解说文案");
        // The script is built once and reused for TTS, the duration estimate and the ASS body, so
        // all three see the same text capped at 1,800 characters.
        String reportText = buildReportText(result, matchInfo, config);
        Log.e(TAG, "generate start folder=" + folder
                + ", targetVideo=" + selectedVideo.getAbsolutePath()
                + ", scriptLength=" + reportText.length()
                + ", scriptPreview=" + previewText(reportText, 180)
                + ", voiceType=" + config.voiceType
                + ", voiceName=" + config.voiceName
                + ", workDir=" + workDir.getAbsolutePath());

        // A non-empty narrationAudioPath from the config is reused as is. Otherwise the returned
        // path lies inside the just-created work directory, so it doesn't exist yet and control
        // enters the synthesis branch.
        File narrationFile = resolveNarrationFile(config, workDir);
        List<TencentStandardTtsClient.SubtitleCue> ttsCues = new ArrayList<>();
        if (isNonEmptyFile(narrationFile)) {
            listener.onProgress(35, "正在使用已生成的AI解说音频");
        } else {
            narrationFile = new File(workDir, "ai_narration.mp3");
            TencentStandardTtsClient ttsClient = new TencentStandardTtsClient(TencentTtsConfig.fromBuildConfig());
            try {
                // The TTS call writes the MP3 and returns word-timing cues, relaying its own
                // progress through reportProgress. The cues are only counted in the log below; the
                // ASS timing here is derived from the text instead.
                ttsCues = ttsClient.synthesizeToFile(
                        reportText,
                        config.voiceType,
                        config.speed,
                        config.volume,
                        narrationFile,
                        (progress, message) -> reportProgress(listener, progress, message)).subtitleCues;
            } catch (IOException e) {
                Log.e(TAG, "tts failed. output=" + narrationFile.getAbsolutePath(), e);
                String detail = TextUtils.isEmpty(e.getMessage()) ? "语音合成失败" : e.getMessage();
                // Any synthesis IOException is rethrown with a prefixed message, keeping the
                // original as the cause; a blank message is replaced by a generic one.
                throw new IOException("腾讯云语音合成失败：" + detail, e);
            }
        }
        // probeDurationMs returns 0 when the file can't be read, which triggers the text-length
        // estimate below.
        long narrationDuration = probeDurationMs(narrationFile.getAbsolutePath());
        Log.e(TAG, "narration result hasNarration=" + true
                + ", exists=" + narrationFile.exists()
                + ", size=" + (narrationFile.exists() ? narrationFile.length() : 0L)
                + ", durationMs=" + narrationDuration
                + ", ttsSubtitleCues=" + ttsCues.size());
        if (narrationDuration <= 0L) {
            // The estimate is 255 ms per normalized character clamped to 12–95 s; for example, a
            // 100-character script gives 25,500 ms.
            narrationDuration = estimateDurationMs(reportText);
        }
        long videoDuration = probeDurationMs(selectedVideo.getAbsolutePath());
        // The trim start is clamped so at least one second of source remains, and the highlight
        // runs from there to trimEndMs or to the clip end. When the source duration is unreadable
        // (0), the segment length falls back to the text estimate, because narration length is
        // passed as 0.
        long highlightStartMs = computeTrimStartMs(config, videoDuration);
        long highlightDurationMs = computeVideoSegmentDuration(config, videoDuration, 0L, reportText);
        if (highlightDurationMs <= 0L) {
            highlightDurationMs = Math.max(1000L, videoDuration - highlightStartMs);
        }
        // The report intro lasts until 900 ms after narration ends, and never less than 3.5 s.
        // Example: narration starting at 500 ms and lasting 20,000 ms gives 21,400 ms. The
        // highlight is appended after the intro, so the output runs 21,400 ms plus the highlight
        // length.
        long narrationStartMs = Math.max(0L, config.narrationStartMs);
        long reportDurationMs = Math.max(3500L, narrationStartMs + narrationDuration + 900L);
        long outputDuration = reportDurationMs + highlightDurationMs;
        Log.e(TAG, "videoDurationMs=" + outputDuration
                + ", sourceVideoDurationMs=" + videoDuration
                + ", trimStartMs=" + highlightStartMs
                + ", trimEndMs=" + config.trimEndMs
                + ", bgmPath=" + config.bgmPath);
        // Negative music offsets become 0, so adelay never receives a negative value.
        long bgmStartMs = Math.max(0L, config.bgmStartMs);

        listener.onProgress(45, "正在生成Vlog字幕");
        File assFile = new File(workDir, "vlog_subtitles.ass");
        // The ASS script spans only reportDurationMs, because renderVlogOnVideo burns it onto the
        // still-frame segment and not onto the highlight.
        writeBattleReportAss(reportText, reportDurationMs, narrationDuration, narrationStartMs, assFile, matchInfo, config);
        Log.e(TAG, "subtitleFile=" + assFile.getAbsolutePath() + ", exists=" + assFile.exists() + ", size=" + assFile.length());

        // The name carries Unix seconds and is also passed as the published file name.
        File output = new File(workDir, "AI_Vlog_" + System.currentTimeMillis() / 1000L + ".mp4");
        renderVlogPipeline(selectedVideo,
                narrationFile,
                assFile,
                output,
                highlightStartMs,
                highlightDurationMs,
                reportDurationMs,
                outputDuration,
                narrationStartMs,
                bgmStartMs,
                config,
                listener);
        Log.e(TAG, "generate complete output=" + describeFile(output));

        // Hands the render to publishVideo with the target folder and file name. A null result
        // makes the method return the cache file instead.
        AbCameraMediaRepository.PublishedMedia published =
                AbCameraMediaRepository.publishVideo(context, output, folder, output.getName());
        listener.onProgress(100, "AI赛后Vlog生成完成");
        return published != null ? new File(published.path) : output;
    }

    /**
     * Static adapter so the TTS progress lambda can forward to the listener unchanged.
     */
    public static void reportProgress(@NonNull ProgressListener listener, int percent, @NonNull String message) {
        listener.onProgress(percent, message);
    }

    /**
     * Flattens CR and LF to spaces so a preview fits on one log line, then truncates it to
     * maxLength characters plus "...".
     */
    @NonNull
    public final String previewText(@NonNull String text, int maxLength) {
        String normalized = text.replace("\n", " ").replace("\r", " ");
        if (normalized.length() <= maxLength) {
            return normalized;
        }
        return normalized.substring(0, maxLength) + "...";
    }

    /**
     * Builds a one-line description for logs. The duration probe opens the file with
     * MediaMetadataRetriever, so it is only attempted when the file exists.
     */
    @NonNull
    public final String describeFile(@NonNull File file) {
        StringBuilder sb = new StringBuilder();
        sb.append(file.getAbsolutePath())
                .append("{exists=").append(file.exists())
                .append(",size=").append(file.exists() ? file.length() : 0L)
                .append(",durationMs=").append(file.exists() ? probeDurationMs(file.getAbsolutePath()) : 0L)
                .append("}");
        return sb.toString();
    }

    /**
     * Clamps the configured trim start so at least one second of source remains after it. Example:
     * a 5,000 ms clip with trimStartMs 4,800 gives 4,000, and an 800 ms clip gives 0. With an
     * unknown duration (0 or less) the configured value is only floored at zero.
     */
    public final long computeTrimStartMs(@NonNull AiVlogConfig config, long videoDurationMs) {
        long trimStart = Math.max(0L, config.trimStartMs);
        if (videoDurationMs <= 0L) {
            return trimStart;
        }
        return Math.max(0L, Math.min(trimStart, Math.max(0L, videoDurationMs - 1000L)));
    }

    /**
     * Returns the highlight length after the clamped trim start. The segment ends at trimEndMs
     * when that lies beyond the start (capped at the clip length), otherwise at the clip end, and
     * is floored at 1 s but never longer than the clip. Example: a 30,000 ms clip with start 5,000
     * and end 12,000 gives 7,000; an end of 3,000 is ignored and gives 25,000; a 600 ms clip gives
     * 600. With an unknown duration the result is the larger of narration plus 1 s and the text
     * estimate.
     */
    public final long computeVideoSegmentDuration(@NonNull AiVlogConfig config,
                                                  long videoDurationMs,
                                                  long narrationDurationMs,
                                                  @NonNull String reportText) {
        if (videoDurationMs <= 0L) {
            return Math.max(narrationDurationMs + 1000L, estimateDurationMs(reportText));
        }
        long trimStart = computeTrimStartMs(config, videoDurationMs);
        long trimEnd = config.trimEndMs > trimStart ? Math.min(config.trimEndMs, videoDurationMs) : videoDurationMs;
        return Math.min(videoDurationMs, Math.max(1000L, trimEnd - trimStart));
    }

    /**
     * Prefers the config's reportText over the result summary and falls back to a fixed sentence
     * when both are empty. The text then goes through the shared normalizer and twice through
     * normalizeBattleReportText, has the English word "basketball" replaced, and is cut to 1,800
     * characters, which can end mid-sentence.
     */
    @NonNull
    public final String buildReportText(@NonNull AiBattleReportResult result,
                                        @NonNull AiMatchInfo matchInfo,
                                        @NonNull AiVlogConfig config) {
        String reportText = TextUtils.isEmpty(config.reportText) ? result.getSummaryText() : config.reportText;
        String normalized = normalizeBattleReportText(normalizeBattleReportText(
                TextUtils.isEmpty(reportText)
                        ? "本场比赛节奏紧凑，攻防转换频繁，多次出现精彩回合。"
                        : AiReportTextNormalizer.normalizeText(reportText)))
                .replace("basketball", "篮球");
        int maxLength = 1800;
        return normalized.length() > maxLength ? normalized.substring(0, maxLength) : normalized;
    }

    /**
     * Rewrites each Chinese-numeral Beijing-time stamp with digits. Example: 北京时间五月二十日十九时零五分
     * becomes 北京时间5月20日19:05, with the minute 零五 parsing to 5 and being zero-padded. A match whose
     * parts don't parse is skipped, so the next appendReplacement or appendTail copies it through
     * unchanged. The appendReplacement/appendTail pair used here writes into a StringBuffer.
     */
    @NonNull
    public final String normalizeChineseDates(@NonNull String text) {
        Matcher matcher = CHINESE_DATE_PATTERN.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            int month = parseChineseNumber(matcher.group(1), -1);
            int day = parseChineseNumber(matcher.group(2), -1);
            int hour = parseChineseNumber(matcher.group(3), -1);
            int minute = parseChineseNumber(matcher.group(4), -1);
            // Month and day must be positive, while hour and minute may be 0; for instance 零时
            // parses as 0.
            if (month > 0 && day > 0 && hour >= 0 && minute >= 0) {
                String replacement = String.format(Locale.CHINA, "北京时间%d月%d日%d:%02d", month, day, hour, minute);
                // quoteReplacement stops any '$' or '\' in the replacement from being read as a
                // group reference.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
            }
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Tries plain Arabic digits first, then Chinese numerals up to 99. 两 counts as 二 and 零 is
     * dropped, so a value made only of 零 gives 0. With 十 present, the tens digit is 1 when 十
     * leads, otherwise the first character, and the units digit is the character after 十: 十 gives
     * 10, 十五 15, 二十 20, 三十一 31. Without 十 only a single digit is accepted, so inputs such as 一二 or
     * 十十 yield fallback.
     */
    public final int parseChineseNumber(@Nullable String value, int fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
            // 继续走中文数字解析。
        }
        String text = value.replace("两", "二").replace("零", "");
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int tenIndex = text.indexOf('十');
        if (tenIndex >= 0) {
            int tens = tenIndex == 0 ? 1 : chineseDigitValue(text.charAt(0));
            String unitText = text.substring(tenIndex + 1);
            int units = TextUtils.isEmpty(unitText) ? 0 : chineseDigitValue(unitText.charAt(0));
            if (tens >= 0 && units >= 0) {
                return tens * 10 + units;
            }
            return fallback;
        }
        if (text.length() == 1) {
            int digit = chineseDigitValue(text.charAt(0));
            return digit >= 0 ? digit : fallback;
        }
        return fallback;
    }

    /**
     * Maps 一 to 九 onto 1–9. Every other character, including 零 and 十, gives -1, which
     * parseChineseNumber treats as invalid.
     */
    public final int chineseDigitValue(char value) {
        switch (value) {
            case '一':
                return 1;
            case '二':
                return 2;
            case '三':
                return 3;
            case '四':
                return 4;
            case '五':
                return 5;
            case '六':
                return 6;
            case '七':
                return 7;
            case '八':
                return 8;
            case '九':
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Produces a single line of sentences, each ending in 。, with repeats removed. Steps: dates
     * become digits, the shared normalizer runs, line breaks become 。, and one pass collapses
     * doubled ！, 。 or ， (so a run of three becomes two). The text is then split after each ！, ？ or
     * 。. A sentence is skipped when its key, with punctuation and whitespace stripped, was already
     * seen, so the first copy wins. Each kept sentence goes through appendSentence, which turns
     * the end mark into 。 and cuts over-long sentences.
     */
    @NonNull
    public final String normalizeBattleReportText(@NonNull String text) {
        String value = AiReportTextNormalizer.normalizeText(normalizeChineseDates(text))
                .replace("\r", "")
                .replace("\n", "。")
                .replace("！！", "！")
                .replace("。。", "。")
                .replace("，，", "，")
                .trim();
        value = value.replace("！", "！\n")
                .replace("？", "？\n")
                .replace("。", "。\n");
        String[] parts = value.split("\\n");
        Set<String> used = new LinkedHashSet<>();
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            String line = part.trim();
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            String key = line.replaceAll("[，。！？、\\s]", "");
            if (TextUtils.isEmpty(key) || used.contains(key)) {
                continue;
            }
            used.add(key);
            appendSentence(builder, line);
        }
        return builder.toString();
    }

    /**
     * Uses 255 ms per character of the normalized text, clamped to 12,000–95,000 ms: 20 characters
     * give 12,000, 100 give 25,500 and 500 give 95,000.
     */
    public final long estimateDurationMs(@NonNull String reportText) {
        return Math.max(12000L, Math.min(95000L, Math.max(1, normalizeBattleReportText(reportText).length()) * 255L));
    }

    /**
     * Cuts the normalized text into caption chunks after 。, ！, ？ and ；. Each chunk is stripped of
     * every listed punctuation mark and all whitespace, and chunks left empty are dropped. A chunk
     * still longer than MAX_LINE_CHARS is re-split by splitSubtitleText from its unstripped text,
     * where comma and colon break points are still present.
     */
    @NonNull
    public final List<String> splitSentences(@NonNull String reportText) {
        List<String> chunks = new ArrayList<>();
        String normalized = normalizeBattleReportText(reportText)
                .replace("。", "。\n")
                .replace("！", "！\n")
                .replace("？", "？\n")
                .replace("；", "；\n");
        String[] rawChunks = normalized.split("\\n");
        for (String raw : rawChunks) {
            String chunk = raw.trim();
            if (TextUtils.isEmpty(chunk)) {
                continue;
            }
            chunk = stripTrailingPunctuation(chunk);
            if (TextUtils.isEmpty(chunk)) {
                continue;
            }
            if (chunk.length() > MAX_LINE_CHARS) {
                splitSubtitleText(chunks, raw.trim());
            } else {
                chunks.add(chunk);
            }
        }
        return chunks;
    }

    /**
     * Packs sentences into paragraphs of about 42 characters. A sentence starts a new paragraph
     * only when adding it would pass 42 and the current paragraph is non-empty, so one long
     * sentence still forms its own paragraph. Each paragraph is then split into two ASS lines by
     * wrapLine.
     */
    @NonNull
    public final List<String> splitReportLines(@NonNull String reportText) {
        List<String> result = new ArrayList<>();
        String normalized = normalizeBattleReportText(reportText)
                .replace("。", "。\n")
                .replace("！", "！\n")
                .replace("？", "？\n");
        StringBuilder paragraph = new StringBuilder();
        for (String raw : normalized.split("\\n")) {
            String part = raw.trim();
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (paragraph.length() + raw.length() > 42 && paragraph.length() > 0) {
                result.add(wrapLine(paragraph.toString()));
                paragraph.setLength(0);
            }
            paragraph.append(part);
        }
        if (paragraph.length() > 0) {
            result.add(wrapLine(paragraph.toString()));
        }
        return result;
    }

    /**
     * Text of up to 22 characters stays on one line. Longer text gets an ASS hard break (\N) at
     * half its length, clamped to 16–24. Example: 30 characters break at 16, giving 16 + 14; 60
     * characters break at 24, leaving a 36-character second line.
     */
    @NonNull
    public final String wrapLine(@NonNull String line) {
        String value = line.trim();
        if (value.length() <= 22) {
            return value;
        }
        int target = Math.min(24, Math.max(16, value.length() / 2));
        return value.substring(0, target) + "\\N" + value.substring(target);
    }

    /**
     * The title is event name + date + sport scene + "赛战报", with the event cut to 16, the date to
     * 14 and the scene to 8 characters; sanitizeAssText raises any cap below 8 to 8, so the 6
     * passed here acts as 8. A missing scene becomes 篮球. When both event and date are empty, the
     * config's opening title is used instead, then its opening subtitle, then a fixed default.
     */
    @NonNull
    public final String buildTitle(@NonNull AiMatchInfo matchInfo, @NonNull AiVlogConfig config) {
        String eventName = sanitizeAssText(matchInfo.eventName, 16);
        String date = sanitizeAssText(matchInfo.matchDate, 14);
        String scene = TextUtils.isEmpty(matchInfo.sportScene) ? "篮球" : sanitizeAssText(matchInfo.sportScene, 6);
        if (TextUtils.isEmpty(eventName) && TextUtils.isEmpty(date)) {
            String fallback = !TextUtils.isEmpty(config.openingTitle) ? config.openingTitle : config.openingSubtitle;
            return TextUtils.isEmpty(fallback) ? "AI赛后战报" : fallback.trim();
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(eventName)) {
            builder.append(eventName);
        }
        if (!TextUtils.isEmpty(date)) {
            builder.append(date);
        }
        return builder.append(scene).append("赛战报").toString();
    }

    /**
     * Builds an ASS override block for one caption. It fades the text in and out, slides it up 18
     * px to baseY, scales it from 92% to 106% and back to 100%, thins its border from 4 to 2, and
     * alternates between white and a second colour by index parity. Example: totalMs 1,200 gives
     * enterMs 360 and settleDelay 400, so the slide and the thick border last 400 ms and the
     * border finishes thinning at 660 ms.
     */
    @NonNull
    public final String buildMoveTag(int centerX, int baseY, long totalMs, int index) {
        long enterMs = Math.min(totalMs - 80L, Math.max(360L, totalMs / 4L));
        int settleDelay = Math.min(420, (int) Math.max(180L, totalMs / 3L));
        StringBuilder tags = new StringBuilder();
        tags.append("{\\fad(140,160)")
                .append("\\move(")
                .append(centerX).append(",").append(baseY + 18).append(",")
                .append(centerX).append(",").append(baseY).append(",0,").append(Math.max(180, settleDelay))
                .append(")")
                .append("\\alpha&H18&\\fscx92\\fscy92")
                .append("\\t(0,180,\\alpha&H00&\\fscx106\\fscy106)")
                .append("\\t(180,").append(Math.max(260L, enterMs)).append(",\\fscx100\\fscy100)")
                .append("\\t(0,").append(Math.max(180, settleDelay)).append(",\\bord4)")
                .append("\\t(").append(Math.max(180, settleDelay)).append(",").append(Math.min(totalMs, settleDelay + 260L)).append(",\\bord2)");
        if (index % 2 == 0) {
            tags.append("\\c&HFFFFFF&");
        } else {
            tags.append("\\c&HFFE9C1&");
        }
        tags.append("}");
        return tags.toString();
    }

    /**
     * Counts characters that actually show, ignoring ASS \N breaks, punctuation and whitespace.
     * The writers use this count, floored at 4, as a chunk's share of speaking time.
     */
    public final int countVisibleChars(@NonNull String text) {
        String value = text.replace("\\N", "");
        value = value.replaceAll("[，。！？、；：\\s]", "");
        return value.length();
    }

    @NonNull
    public final String matchTitle(@NonNull AiMatchInfo matchInfo) {
        String home = TextUtils.isEmpty(matchInfo.homeTeamName) ? "主队" : matchInfo.homeTeamName.trim();
        String away = TextUtils.isEmpty(matchInfo.awayTeamName) ? "客队" : matchInfo.awayTeamName.trim();
        return home + "  VS  " + away;
    }

    /**
     * Writes a caption-only ASS script with one bottom caption per sentence chunk. Each chunk gets
     * a share of speaking time proportional to its visible characters, with a minimum weight of 4
     * and a minimum of 620 ms. Speaking time is the narration length clamped between 2 s and the
     * video length minus 300 ms, less 260 ms. Example: 10,000 ms of narration from 0 in a 20,000
     * ms video gives speechMs 9,740. Chunks of 10 and 30 characters then get 2,435 and 7,305 ms
     * and are shown at 80–2,615 and 2,595–9,920.
     */
    public final void writeTextMvSubtitles(@NonNull String reportText,
                                           long videoDurationMs,
                                           long narrationDurationMs,
                                           long narrationStartMs,
                                           @NonNull File output,
                                           @NonNull AiMatchInfo matchInfo,
                                           @NonNull AiVlogConfig config) throws IOException {
        List<String> chunks = splitSentences(reportText);
        if (chunks.isEmpty()) {
            // Guarantees at least one caption when the text yields no chunks.
            chunks.add("好球剪辑 AI赛后战报");
        }
        long totalHoldMs = narrationDurationMs > 0L
                ? Math.min(Math.max(2000L, narrationDurationMs), Math.max(2000L, videoDurationMs - 300L))
                : Math.max(2000L, videoDurationMs - 1200L);
        long speechMs = Math.max(2500L, totalHoldMs - 260L);
        int totalWeight = 0;
        for (String chunk : chunks) {
            totalWeight += Math.max(4, countVisibleChars(chunk));
        }

        StringBuilder ass = new StringBuilder();
        appendAssHeader(ass, config);
        long cursor = 0L;
        for (int i = 0; i < chunks.size(); i++) {
            String chunk = chunks.get(i);
            long segmentMs = Math.max(620L, Math.max(4, countVisibleChars(chunk)) * speechMs / Math.max(1, totalWeight));
            // The first chunk appears 80 ms into its slot and later chunks 160 ms in; every start
            // is offset by narrationStartMs.
            long start = narrationStartMs + cursor + (i == 0 ? 80L : 160L);
            start = Math.max(0L, start);
            long speechEnd = narrationStartMs + speechMs;
            long end = Math.min(Math.min(videoDurationMs - 250L, speechEnd + 260L), narrationStartMs + cursor + segmentMs + 180L);
            // A window of 520 ms or less is widened to 900 ms from its start, still capped at 160
            // ms after the speech end and at the video end.
            if (end <= start + 520L) {
                end = Math.min(Math.min(videoDurationMs, speechEnd + 160L), start + 900L);
            }
            String text = escapeBraces(stripTrailingPunctuation(chunks.get(i)));
            ass.append("Dialogue: 1,")
                    .append(formatAssTime(start)).append(",")
                    .append(formatAssTime(end)).append(",")
                    .append("VlogCaption,,0,0,0,,")
                    .append("{\\fad(80,120)}")
                    .append(text)
                    .append("\n");
            cursor += segmentMs;
        }
        writeUtf8File(output, ass.toString());
        Log.e(TAG, "writeTextMvAssSubtitles chunks=" + chunks.size()
                + ", durationMs=" + videoDurationMs
                + ", narrationDurationMs=" + narrationDurationMs
                + ", captionDurationMs=" + totalHoldMs
                + ", preview=" + previewText(ass.toString(), 500));
    }

    /**
     * Writes the ASS script for the report intro as a full-frame 1920x1080 panel. It holds a dark
     * backdrop, a header bar with an accent line and title, a centre panel, a badge column for
     * each team, and the whole report as one text block that scrolls upward inside a clipped
     * window for the intro's full length. Dialogue layer numbers set the stacking, from the
     * backdrop on layer 0 up to the badge text on layer 5.
     */
    public final void writeBattleReportAss(@NonNull String reportText,
                                           long durationMs,
                                           long narrationDurationMs,
                                           long narrationStartMs,
                                           @NonNull File output,
                                           @NonNull AiMatchInfo matchInfo,
                                           @NonNull AiVlogConfig config) throws IOException {
        List<String> chunks = splitSentences(reportText);
        if (chunks.isEmpty()) {
            chunks.add("好球剪辑AI赛后战报");
        }
        long speechMs = narrationDurationMs > 0L
                ? Math.min(Math.max(2600L, narrationDurationMs), Math.max(2600L, durationMs - 500L))
                : Math.max(2600L, durationMs - 900L);
        long reportMs = Math.max(2200L, speechMs - 240L);
        int totalWeight = 0;
        for (String chunk : chunks) {
            totalWeight += Math.max(4, countVisibleChars(chunk));
        }

        List<Long> starts = new ArrayList<>();
        List<Long> ends = new ArrayList<>();
        long cursor = 0L;
        for (int i = 0; i < chunks.size(); i++) {
            long segmentMs = Math.max(720L, Math.max(4, countVisibleChars(chunks.get(i))) * reportMs / Math.max(1, totalWeight));
            long start = Math.min(Math.max(0L, narrationStartMs) + Math.max(0L, cursor + (i == 0 ? 260L : 120L)), Math.max(0L, durationMs - 900L));
            long end = Math.min(durationMs - 180L, Math.max(start + 720L, Math.max(0L, narrationStartMs) + cursor + segmentMs + 120L));
            starts.add(start);
            ends.add(end);
            cursor += segmentMs;
        }

        StringBuilder ass = new StringBuilder();
        appendReportAssHeader(ass, config);
        // Title and team names pass through sanitizeAssText, so braces or line breaks from match
        // info can't alter the script structure.
        String title = buildTitle(matchInfo, config);
        String homeName = limitedOrDefault(matchInfo.homeTeamName, "主队");
        String awayName = limitedOrDefault(matchInfo.awayTeamName, "客队");
        String homeAbbr = teamInitial(homeName);
        String awayAbbr = teamInitial(awayName);
        // The body is every chunk with punctuation removed, cut into 14-character lines and joined
        // by \N. lineCount counts those lines; the split regex matches the literal backslash-N.
        String body = joinLinesWithBreak(chunks);
        int lineCount = Math.max(1, body.split("\\\\N", -1).length);
        // Scroll geometry is in script pixels: the text moves from y 798 up to reportMoveStartY,
        // while the clip shows y 234–846. By default it travels to 258. When 56 px per line
        // exceeds the 492 px window height, the end point is raised further by the excess.
        // Example: 5 lines (280 px) end at 258, while 20 lines (1,120 px) exceed the window by 628
        // and end at 170.
        int visibleHeight = 846 - 354;
        int bodyHeight = lineCount * 56;
        int reportMoveStartY = Math.min(258, 798 - Math.max(0, bodyHeight - visibleHeight));

        // Full-frame translucent rectangle drawn as an ASS vector shape (\p1); \an7 with \pos(0,0)
        // puts the shape's top-left at the frame corner.
        ass.append("Dialogue: 0,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportBg,,0,0,0,,{\\an7\\pos(0,0)\\p1\\c&H140400&\\alpha&H4E&}m 0 0 l 1920 0 l 1920 1080 l 0 1080{\\p0}\n");
        // A 118 px header bar; the accent strip below it starts at y 118, and the title is centred
        // inside the bar at y 58.
        ass.append("Dialogue: 1,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportHeader,,0,0,0,,{\\an7\\pos(0,0)\\p1\\c&H260900&\\alpha&H10&}m 0 0 l 1920 0 l 1920 118 l 0 118{\\p0}\n");
        ass.append("Dialogue: 2,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportAccent,,0,0,0,,{\\an7\\pos(0,118)\\p1\\c&HFFE25D&\\alpha&H00&}m 0 0 l 1920 0 l 1920 4 l 0 4{\\p0}\n");
        ass.append("Dialogue: 3,").append(formatAssTime(60)).append(",").append(formatAssTime(durationMs))
                .append(",ReportTitle,,0,0,0,,{\\fad(220,220)\\pos(960,58)}").append(escapeBraces(sanitizeAssText(title, 34))).append("\n");
        // A 660x760 centre panel covering x 630–1290 and y 154–914, with its own 5 px accent strip
        // on top; the scroll clip (x 676–1244) sits inside it.
        ass.append("Dialogue: 1,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportCenterPanel,,0,0,0,,{\\an7\\pos(630,154)\\p1\\c&H2A1406&\\alpha&H26&}m 0 0 l 660 0 l 660 760 l 0 760{\\p0}\n");
        ass.append("Dialogue: 2,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportAccent,,0,0,0,,{\\an7\\pos(630,154)\\p1\\c&HFFE25D&\\alpha&H18&}m 0 0 l 660 0 l 660 5 l 0 5{\\p0}\n");
        appendTeamBadges(ass, durationMs, true, homeName, homeAbbr);
        appendTeamBadges(ass, durationMs, false, awayName, awayAbbr);
        // The scroll text appears at 180 ms, fades in over 180 ms and out over 240 ms, and moves
        // from 0 ms to durationMs − 260 (at least 600 ms), so it stops just before the intro ends.
        ass.append("Dialogue: 4,").append(formatAssTime(180)).append(",").append(formatAssTime(durationMs))
                .append(",ReportScroll,,0,0,0,,{\\fad(180,240)\\an7\\clip(676,234,1244,846)")
                .append("\\move(704,798,704,").append(reportMoveStartY).append(",0,").append(Math.max(600L, durationMs - 260L)).append(")")
                .append("}")
                .append(escapeBraces(body))
                .append("\n");
        writeUtf8File(output, ass.toString());
        Log.e(TAG, "writeBattleReportAssSubtitles chunks=" + chunks.size()
                + ", reportDurationMs=" + durationMs
                + ", narrationDurationMs=" + narrationDurationMs
                + ", narrationStartMs=" + narrationStartMs
                + ", preview=" + previewText(ass.toString(), 700));
    }

    /**
     * Removes every listed punctuation mark anywhere in the string, not only at the end, along
     * with ASS \N breaks, CR, LF and all whitespace. For example, 好球，漂亮！ becomes 好球漂亮.
     */
    @NonNull
    public final String stripTrailingPunctuation(@NonNull String text) {
        String value = text.replace("\\N", "").replace("\r", "").replace("\n", "");
        value = value.replaceAll("[，。！？；、：,.!?;]", "").replaceAll("\\s+", "").trim();
        while (value.length() > 0) {
            char last = value.charAt(value.length() - 1);
            if (last == '，' || last == '。' || last == '！' || last == '？' || last == '；'
                    || last == '、' || last == '：' || last == ',' || last == '.'
                    || last == '!' || last == '?' || last == ';') {
                value = value.substring(0, value.length() - 1).trim();
            } else {
                break;
            }
        }
        return value;
    }

    /**
     * Turns sentence chunks into one ASS text block. Each chunk is stripped of punctuation and cut
     * into 14-character lines, and all lines are joined with \N. When nothing is left, a
     * placeholder line keeps the panel from being blank.
     */
    @NonNull
    public final String joinLinesWithBreak(@NonNull List<String> lines) {
        List<String> wrapped = new ArrayList<>();
        for (String line : lines) {
            splitIntoLines(wrapped, stripTrailingPunctuation(line), 14);
        }
        if (wrapped.isEmpty()) {
            wrapped.add("本场比赛战报暂无更多内容");
        }
        StringBuilder builder = new StringBuilder();
        for (String line : wrapped) {
            if (builder.length() > 0) {
                builder.append("\\N");
            }
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * Appends fixed-width slices of the trimmed text without searching for break points; widths
     * below 8 are raised to 8. Example: 30 characters at width 14 give slices of 14, 14 and 2, and
     * empty text adds nothing.
     */
    public final void splitIntoLines(@NonNull List<String> output, @NonNull String text, int maxLen) {
        String value = text.trim();
        int safeMax = Math.max(8, maxLen);
        for (int start = 0; start < value.length(); start += safeMax) {
            int end = Math.min(value.length(), start + safeMax);
            output.add(value.substring(start, end));
        }
    }

    /**
     * Returns the first character of the trimmed name, or 队 for a blank name; it is drawn large
     * inside the badge.
     */
    @NonNull
    public final String teamInitial(@NonNull String name) {
        String value = name.trim();
        if (TextUtils.isEmpty(value)) {
            return "队";
        }
        return value.substring(0, Math.min(1, value.length()));
    }

    /**
     * Appends one team's badge column. Its layers are a translucent black copy of the badge shape
     * offset 12 px right and 14 px down as a shadow, the coloured badge, and a dark ribbon across
     * it 82 px below its top. Then come the initial, the full name (up to 10 characters) and a
     * HOME/AWAY label. The home column sits at x 170 on the left and the away column at 1490 on
     * the right.
     */
    public final void appendTeamBadges(@NonNull StringBuilder ass,
                                       long durationMs,
                                       boolean homeSide,
                                       @NonNull String teamName,
                                       @NonNull String abbreviation) {
        int badgeX = homeSide ? 170 : 1490;
        // textX is badgeX + 130, the horizontal centre of the 260 px wide badge shape, so the
        // centre-aligned text styles line up with it: 170 + 130 = 300 and 1490 + 130 = 1620.
        int textX = homeSide ? 300 : 1620;
        String fillColor = homeSide ? "&H244CFF&" : "&H18D6FF&";
        String darkColor = homeSide ? "&H0C1A66&" : "&H005E78&";

        ass.append("Dialogue: 2,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportTeamBadge,,0,0,0,,")
                .append("{\\fad(260,220)")
                .append("\\an7\\pos(").append(badgeX + 12).append(",").append(344).append(")")
                .append("\\p1\\c&H000000&\\alpha&H80&")
                .append("}m 130 0 l 260 82 l 222 236 l 130 298 l 38 236 l 0 82{\\p0}\n");
        ass.append("Dialogue: 3,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportTeamBadge,,0,0,0,,")
                .append("{\\fad(260,220)")
                .append("\\an7\\pos(").append(badgeX).append(",").append(330).append(")")
                .append("\\p1\\c").append(fillColor).append("\\alpha&H00&")
                .append("}m 130 0 l 260 82 l 222 236 l 130 298 l 38 236 l 0 82{\\p0}\n");
        ass.append("Dialogue: 4,").append(formatAssTime(0)).append(",").append(formatAssTime(durationMs))
                .append(",ReportTeamBadge,,0,0,0,,")
                .append("{\\fad(260,220)")
                .append("\\an7\\pos(").append(badgeX + 38).append(",").append(412).append(")")
                .append("\\p1\\c").append(darkColor).append("\\alpha&H10&")
                .append("}m 0 0 l 184 0 l 142 30 l 104 30 l 92 44 l 80 30 l 42 30{\\p0}\n");
        // The initial is placed at y 480, about half-way down the 298 px badge that starts at y
        // 330. The name and label sit below the badge, and the three texts appear in a staggered
        // order at 120, 160 and 180 ms.
        ass.append("Dialogue: 5,").append(formatAssTime(120)).append(",").append(formatAssTime(durationMs))
                .append(",ReportTeamInitial,,0,0,0,,")
                .append("{\\fad(260,220)\\pos(").append(textX).append(",").append(480).append(")}")
                .append(escapeBraces(abbreviation))
                .append("\n");
        ass.append("Dialogue: 5,").append(formatAssTime(160)).append(",").append(formatAssTime(durationMs))
                .append(",ReportTeamName,,0,0,0,,")
                .append("{\\fad(260,220)\\pos(").append(textX).append(",").append(700).append(")}")
                .append(escapeBraces(sanitizeAssText(teamName, 10)))
                .append("\n");
        ass.append("Dialogue: 5,").append(formatAssTime(180)).append(",").append(formatAssTime(durationMs))
                .append(",ReportTeamMeta,,0,0,0,,")
                .append("{\\fad(260,220)\\pos(").append(textX).append(",").append(748).append(")}")
                .append(homeSide ? "HOME TEAM" : "AWAY TEAM")
                .append("\n");
    }

    /**
     * Returns the index just after the last comma, enumeration comma, semicolon or space before
     * hardEnd, searching no lower than start + 7. With none found it returns hardEnd capped at the
     * text length. Example: start 0, hardEnd 30 and a '，' at index 20 give 21.
     */
    public final int findBreakPoint(@NonNull String text, int start, int hardEnd) {
        int end = Math.min(text.length(), hardEnd);
        for (int i = end - 1; i > start + 6; i--) {
            char ch = text.charAt(i);
            if (ch == '，' || ch == '、' || ch == '；' || ch == ',' || ch == ';' || ch == ' ') {
                return i + 1;
            }
        }
        return end;
    }

    /**
     * Writes bottom captions timed from TTS word cues. Cues are merged into sentence-sized lines,
     * split again where too long, and re-timed. Each caption is then shown from 120 ms before its
     * start to 80 ms after its end, for at least 520 ms, and never past usableDuration. Throws
     * when merging leaves no cues, since there is then nothing to time the captions by.
     */
    public final void writeOverlayAss(@NonNull List<TencentStandardTtsClient.SubtitleCue> cues,
                                      long durationMs,
                                      long speechDurationMs,
                                      @NonNull File output) throws IOException {
        List<TencentStandardTtsClient.SubtitleCue> mergedCues = mergeSubtitleCues(cues);
        if (mergedCues.isEmpty()) {
            throw new IOException("腾讯云语音已返回，但字幕时间戳为空");
        }
        // When the speech length is known, captions stop 180 ms after it ends (or at the video end
        // if sooner); otherwise they may run to the video end.
        long usableDuration = speechDurationMs > 0L
                ? Math.min(durationMs, speechDurationMs + 180L)
                : durationMs;

        StringBuilder ass = new StringBuilder();
        appendDefaultAssHeader(ass);

        List<TencentStandardTtsClient.SubtitleCue> displayCues = splitCuesForDisplay(mergedCues, usableDuration);
        for (TencentStandardTtsClient.SubtitleCue cue : displayCues) {
            long start = Math.max(0L, cue.startMs - 120L);
            long end = Math.min(usableDuration, Math.max(cue.endMs + 80L, start + 520L));
            if (end <= start) {
                continue;
            }
            String text = stripTrailingPunctuation(cue.text);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            ass.append("Dialogue: 0,")
                    .append(formatAssTime(start)).append(",")
                    .append(formatAssTime(end)).append(",")
                    .append("VlogCaption,,0,0,0,,")
                    .append("{\\fad(80,120)}")
                    .append(escapeBraces(text))
                    .append("\n");
        }
        writeUtf8File(output, ass.toString());
        Log.e(TAG, "writeOverlayAssSubtitles rawCues=" + cues.size()
                + ", chunks=" + displayCues.size()
                + ", videoDurationMs=" + durationMs
                + ", narrationDurationMs=" + speechDurationMs
                + ", preview=" + previewText(ass.toString(), 500));
    }

    /**
     * Writes evenly spaced captions. Each paragraph from splitReportLines gets a slot of max(2,200
     * ms, duration / count) plus 400 ms of overlap. Example: 60,000 ms and 10 paragraphs give
     * 6,000 ms slots, and the fourth is shown at 18,000–24,400. Starts are capped at 800 ms before
     * the end, so surplus lines bunch up there. The style draws an opaque box (BorderStyle 3) at
     * the bottom centre.
     */
    public final void writeAssSubtitles(@NonNull String reportText, long videoDurationMs, @NonNull File output) throws IOException {
        List<String> lines = splitReportLines(reportText);
        long segmentMs = Math.max(2200L, videoDurationMs / Math.max(1, lines.size()));
        StringBuilder ass = new StringBuilder();
        ass.append("[Script Info]\n");
        ass.append("ScriptType: v4.00+\n");
        ass.append("PlayResX: 1920\n");
        ass.append("PlayResY: 1080\n");
        ass.append("ScaledBorderAndShadow: yes\n\n");
        ass.append("[V4+ Styles]\n");
        ass.append("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
        ass.append("Style: VlogCaption,Noto Sans CJK SC,62,&H00FFFFFF,&H000000FF,&H80120A00,&HB80B1020,-1,0,0,0,100,100,1,0,3,2,0,2,160,160,82,1\n\n");
        ass.append("[Events]\n");
        ass.append("Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
        for (int i = 0; i < lines.size(); i++) {
            long start = Math.min(videoDurationMs - 800L, i * segmentMs);
            long end = Math.min(videoDurationMs, start + segmentMs + 400L);
            ass.append("Dialogue: 0,")
                    .append(formatAssTime(start)).append(",")
                    .append(formatAssTime(end)).append(",")
                    .append("VlogCaption,,0,0,0,,")
                    .append(escapeBraces(lines.get(i)))
                    .append("\n");
        }
        writeUtf8File(output, ass.toString());
        Log.e(TAG, "writeAssSubtitles chunks=" + lines.size()
                + ", durationMs=" + videoDurationMs
                + ", preview=" + previewText(ass.toString(), 500));
    }

    /**
     * Writes a centred, animated caption track from TTS cues over a dimmed full frame. A thin bar
     * sweeps across at y 920 for the whole duration, and a brand tag sits at the top. Each caption
     * runs from 80 ms before its cue to at least 620 ms later, capped at 120 ms before the end.
     * buildCaptionTags animates each caption over a segment of at least 760 ms.
     */
    public final void writeTtsSubtitles(@NonNull List<TencentStandardTtsClient.SubtitleCue> cues,
                                        long videoDurationMs,
                                        @NonNull File output) throws IOException {
        List<TencentStandardTtsClient.SubtitleCue> mergedCues = mergeSubtitleCues(cues);
        if (mergedCues.isEmpty()) {
            throw new IOException("腾讯云语音已返回，但字幕时间戳为空");
        }

        StringBuilder ass = new StringBuilder();
        ass.append("[Script Info]\n");
        ass.append("ScriptType: v4.00+\n");
        ass.append("PlayResX: 1920\n");
        ass.append("PlayResY: 1080\n");
        ass.append("ScaledBorderAndShadow: yes\n\n");
        ass.append("[V4+ Styles]\n");
        ass.append("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
        ass.append("Style: Brand,Noto Sans CJK SC,28,&H66FFFFFF,&H000000FF,&H00000000,&H00000000,-1,0,0,0,105,105,4,0,1,0,0,8,120,120,78,1\n");
        ass.append("Style: VlogCaption,Noto Sans CJK SC,132,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,-1,0,0,0,100,100,0,0,1,0,0,5,80,80,0,1\n");
        ass.append("Style: PulseBar,Noto Sans CJK SC,24,&H00000000,&H000000FF,&H00000000,&HAAFFFFFF,0,0,0,0,100,100,0,0,3,0,0,5,0,0,0,1\n\n");
        ass.append("[Events]\n");
        ass.append("Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");

        ass.append("Dialogue: 0,")
                .append(formatAssTime(0L)).append(",")
                .append(formatAssTime(videoDurationMs)).append(",")
                .append("PulseBar,,0,0,0,,")
                .append("{\\an7\\pos(0,0)\\p1\\c&H111111&\\alpha&H22&}m 0 0 l 1920 0 l 1920 1080 l 0 1080{\\p0}")
                .append("\n");
        ass.append("Dialogue: 0,")
                .append(formatAssTime(0L)).append(",")
                .append(formatAssTime(videoDurationMs)).append(",")
                .append("PulseBar,,0,0,0,,")
                .append("{\\an7\\move(-260,920,2180,920)\\t(0,800,\\alpha&H30&)\\t(800,1600,\\alpha&H88&)\\p1\\c&H28D9FF&\\alpha&H66&}m 0 0 l 260 0 l 260 8 l 0 8{\\p0}")
                .append("\n");
        ass.append("Dialogue: 0,")
                .append(formatAssTime(0L)).append(",")
                .append(formatAssTime(videoDurationMs)).append(",")
                .append("Brand,,0,0,0,,")
                .append("{\\fad(350,350)\\t(0,650,\\fscx112\\fscy112)\\t(650,1200,\\fscx100\\fscy100)}好球剪辑  AI VLOG")
                .append("\n");

        List<TencentStandardTtsClient.SubtitleCue> displayCues = splitCuesForDisplay(mergedCues, videoDurationMs);
        for (int i = 0; i < displayCues.size(); i++) {
            TencentStandardTtsClient.SubtitleCue cue = displayCues.get(i);
            long start = Math.max(0L, cue.startMs - 80L);
            long end = Math.min(videoDurationMs - 120L, Math.max(cue.endMs, start + 620L));
            if (end <= start) {
                // If capping leaves no positive window, a 1 s window, capped at the video end, is
                // used instead.
                end = Math.min(videoDurationMs, start + 1000L);
            }
            long segmentMs = Math.max(760L, end - start);
            String tag = buildCaptionTags(i, segmentMs);
            ass.append("Dialogue: 1,")
                    .append(formatAssTime(start)).append(",")
                    .append(formatAssTime(end)).append(",")
                    .append("VlogCaption,,0,0,0,,")
                    .append(tag)
                    .append(escapeBraces(stripTrailingPunctuation(cue.text)))
                    .append("\n");
        }
        writeUtf8File(output, ass.toString());
        Log.e(TAG, "writeTextMvAssSubtitles fromTts rawCues=" + cues.size()
                + ", chunks=" + displayCues.size()
                + ", durationMs=" + videoDurationMs
                + ", preview=" + previewText(ass.toString(), 500));
    }

    /**
     * Thin wrapper that forwards every argument unchanged to renderVlogOnVideo.
     */
    public final void renderVlogPipeline(@NonNull File selectedVideo,
                                         @NonNull File narrationFile,
                                         @NonNull File subtitleFile,
                                         @NonNull File output,
                                         long trimStartMs,
                                         long highlightDurationMs,
                                         long reportDurationMs,
                                         long totalDurationMs,
                                         long narrationStartMs,
                                         long bgmStartMs,
                                         @NonNull AiVlogConfig config,
                                         @NonNull ProgressListener listener) throws IOException {
        renderVlogOnVideo(selectedVideo,
                narrationFile,
                subtitleFile,
                output,
                trimStartMs,
                highlightDurationMs,
                reportDurationMs,
                totalDurationMs,
                narrationStartMs,
                bgmStartMs,
                config,
                listener);
    }

    /**
     * Builds and runs the one FFmpeg job for the final video. Inputs are 0, the source clip; 1,
     * the narration; 2, the report still looped at 30 fps for the intro length; then music at 3 if
     * its file exists; then a silent stereo source if the clip has no audio (index 3 without
     * music, 4 with). The video is the blurred still with the ASS panel burned in, followed by the
     * trimmed highlight. The audio is narration, the highlight's own sound and optional music
     * mixed into one track.
     */
    public final void renderVlogOnVideo(@NonNull File selectedVideo,
                                        @NonNull File narrationFile,
                                        @NonNull File subtitleFile,
                                        @NonNull File output,
                                        long trimStartMs,
                                        long highlightDurationMs,
                                        long reportDurationMs,
                                        long totalDurationMs,
                                        long narrationStartMs,
                                        long bgmStartMs,
                                        @NonNull AiVlogConfig config,
                                        @NonNull ProgressListener listener) throws IOException {
        listener.onProgress(70, "正在生成AI战报片头和集锦视频");

        // Subtitles filter reading the ASS file, with font lookup pointed at the device's system
        // font directory; both values are escaped because ':' and ',' are filter-graph syntax.
        String legacyCaptionFilter = "subtitles=filename=" + quoteFilterValue(subtitleFile.getAbsolutePath())
                + ":fontsdir=" + quoteFilterValue("/system/fonts");

        File reportFrame = new File(output.getParentFile(), "ai_vlog_report_first_frame.jpg");
        boolean sourceHasAudio = hasAudioTrack(selectedVideo.getAbsolutePath());
        // Music is mixed in only when a path is set and the file exists; otherwise the mix has two
        // inputs.
        boolean hasBgm = !TextUtils.isEmpty(config.bgmPath) && new File(config.bgmPath).exists();
        // Seconds values for the command; the output, highlight and intro lengths are each floored
        // at 1 s.
        double outputSeconds = Math.max(1.0, totalDurationMs / 1000.0);
        double trimStartSeconds = Math.max(0L, trimStartMs) / 1000.0;
        double highlightSeconds = Math.max(1.0, highlightDurationMs / 1000.0);
        double reportSeconds = Math.max(1.0, reportDurationMs / 1000.0);
        // Grabs the frame at the trim start as the intro background; this file must exist before
        // the command references it as input 2.
        extractReportFrame(selectedVideo, reportFrame, trimStartSeconds, listener);

        // 输入：0=集锦原片，1=AI解说，2=战报停留画面，之后为背景音乐或静音轨
        StringBuilder filter = new StringBuilder();
        // Still-frame branch: the still is scaled up to cover the frame, cropped, trimmed to the
        // intro length, and given timestamps rebuilt from frame numbers. It is then lightly
        // blurred and darkened, and the ASS panel is burned in. Locale.US formatting keeps a '.'
        // decimal separator in every number FFmpeg parses, regardless of device locale.
        filter.append("[2:v]scale=1920:1080:force_original_aspect_ratio=increase")
                .append(",crop=1920:1080,fps=30")
                .append(",trim=duration=").append(String.format(Locale.US, "%.3f", reportSeconds))
                .append(",setpts=N/FRAME_RATE/TB")
                .append(",gblur=sigma=3,eq=brightness=-0.03:saturation=1.08")
                .append(",drawbox=x=0:y=0:w=iw:h=ih:color=black@0.06:t=fill")
                .append(",").append(legacyCaptionFilter)
                .append(",format=yuv420p")
                .append("[reportv];");
        // Highlight branch: cut from the trim start for the highlight length, with timestamps
        // reset to zero so it can follow the still. It is then brought to the same 30 fps,
        // 1920x1080 size and pixel format, since the concat filter needs matching parameters on
        // both parts.
        filter.append("[0:v]")
                .append("trim=start=").append(String.format(Locale.US, "%.3f", trimStartSeconds))
                .append(":duration=").append(String.format(Locale.US, "%.3f", highlightSeconds))
                .append(",setpts=PTS-STARTPTS,fps=30")
                .append(",scale=1920:1080:force_original_aspect_ratio=increase")
                .append(",crop=1920:1080,format=yuv420p")
                .append("[mainv];");
        filter.append("[reportv][mainv]concat=n=2:v=1:a=0[v];");
        // Narration is resampled to 48 kHz stereo, delayed by narrationStartMs on both channels
        // (adelay takes one value per channel, separated by '|'), trimmed to the output length and
        // raised to 118% volume.
        filter.append("[1:a]aformat=sample_rates=48000:channel_layouts=stereo,")
                .append("adelay=").append(Math.max(0L, narrationStartMs))
                .append("|").append(Math.max(0L, narrationStartMs))
                .append(",atrim=0:").append(String.format(Locale.US, "%.2f", outputSeconds))
                .append(",volume=1.18[narration];");

        StringBuilder inputs = new StringBuilder();
        // Optional inputs are numbered in append order, so music takes index 3 and pushes the
        // silent source to 4.
        int bgmInputIndex = -1;
        int baseAudioInputIndex = 3;
        if (hasBgm) {
            bgmInputIndex = 3;
            baseAudioInputIndex = 4;
            inputs.append(" -i ").append(shellQuote(config.bgmPath));
        }
        if (sourceHasAudio) {
            // Source audio is cut to the same window as the highlight video, delayed by the intro
            // length so it lines up with the highlight, and played at 38% volume. Example: a
            // 21,400 ms intro gives adelay=21400|21400.
            filter.append("[0:a]atrim=start=").append(String.format(Locale.US, "%.3f", trimStartSeconds))
                    .append(":duration=").append(String.format(Locale.US, "%.3f", highlightSeconds))
                    .append(",asetpts=PTS-STARTPTS,aformat=sample_rates=48000:channel_layouts=stereo,")
                    .append("adelay=").append(reportDurationMs).append("|").append(reportDurationMs)
                    .append(",atrim=0:").append(String.format(Locale.US, "%.2f", outputSeconds))
                    .append(",volume=0.38[base];");
        } else {
            // Without source audio, a silent stereo track of the full output length stands in as
            // [base], so the mix graph has the same shape either way.
            inputs.append(" -f lavfi -t ").append(String.format(Locale.US, "%.2f", outputSeconds))
                    .append(" -i anullsrc=channel_layout=stereo:sample_rate=48000");
            filter.append("[").append(baseAudioInputIndex).append(":a]aformat=sample_rates=48000:channel_layouts=stereo[base];");
        }

        if (hasBgm) {
            // Music volume is clamped to 0.05–0.80. The track is cut to the output length, delayed
            // by bgmStartMs, then cut again so the delay can't extend it past the end.
            float bgmVolume = Math.max(0.05f, Math.min(0.80f, config.bgmVolume));
            filter.append("[").append(bgmInputIndex).append(":a]")
                    .append("atrim=0:").append(String.format(Locale.US, "%.2f", outputSeconds))
                    .append(",asetpts=PTS-STARTPTS,aformat=sample_rates=48000:channel_layouts=stereo,")
                    .append("adelay=").append(Math.max(0L, bgmStartMs)).append("|").append(Math.max(0L, bgmStartMs))
                    .append(",atrim=0:").append(String.format(Locale.US, "%.2f", outputSeconds))
                    .append(",volume=").append(String.format(Locale.US, "%.2f", bgmVolume))
                    .append("[bgm];");
            // amix ends with its first input, [base], which spans the intro plus the highlight.
            // dropout_transition=0 makes the volume renormalization instant when narration or
            // music ends.
            filter.append("[base][bgm][narration]amix=inputs=3:duration=first:dropout_transition=0[a]");
        } else {
            filter.append("[base][narration]amix=inputs=2:duration=first:dropout_transition=0[a]");
        }

        // One command string; every path goes through shellQuote and the filter graph through
        // quoteFilterString. Encoding uses x264 at CRF 20 and 160 kbps AAC, and +faststart moves
        // the MP4 index to the front of the file.
        String command = "-y -i " + shellQuote(selectedVideo.getAbsolutePath())
                + " -i " + shellQuote(narrationFile.getAbsolutePath())
                + " -loop 1 -framerate 30 -t " + String.format(Locale.US, "%.3f", reportSeconds)
                + " -i " + shellQuote(reportFrame.getAbsolutePath())
                + inputs
                + " -filter_complex " + quoteFilterString(filter.toString())
                + " -map [v] -map [a] -c:v libx264 -preset superfast -crf 20 -pix_fmt yuv420p"
                + " -c:a aac -ar 48000 -ac 2 -b:a 160k -movflags +faststart "
                + shellQuote(output.getAbsolutePath());
        Log.e(TAG, "renderVlogOnSelectedVideo hasSourceAudio=" + sourceHasAudio
                + ", hasBgm=" + hasBgm
                + ", trimStartMs=" + trimStartMs
                + ", highlightDurationMs=" + highlightDurationMs
                + ", reportDurationMs=" + reportDurationMs
                + ", reportFrame=" + describeFile(reportFrame)
                + ", narrationStartMs=" + narrationStartMs
                + ", bgmStartMs=" + bgmStartMs
                + ", durationSec=" + outputSeconds
                + ", source=" + describeFile(selectedVideo)
                + ", narration=" + describeFile(narrationFile)
                + ", subtitle=" + subtitleFile.getAbsolutePath()
                + ", output=" + output.getAbsolutePath()
                + ", renderer=BATTLE_REPORT_PANEL_V3"
                + ", command=" + command);
        // FFmpeg progress is mapped onto 70–98 percent.
        runFfmpeg(command, output.getAbsolutePath(), 70, 28, "正在生成AI战报片头和集锦视频", listener);
    }

    /**
     * Extracts one JPEG at startSeconds; putting -ss before -i seeks the input before decoding.
     * Throws when no non-empty file is produced. Progress runs 68–70.
     */
    public final void extractReportFrame(@NonNull File selectedVideo,
                                         @NonNull File output,
                                         double startSeconds,
                                         @NonNull ProgressListener listener) throws IOException {
        String command = "-y -ss " + String.format(Locale.US, "%.3f", Math.max(0d, startSeconds))
                + " -i " + shellQuote(selectedVideo.getAbsolutePath())
                + " -frames:v 1 -q:v 2 "
                + shellQuote(output.getAbsolutePath());
        Log.e(TAG, "extractReportFirstFrame command=" + command);
        runFfmpeg(command, output.getAbsolutePath(), 68, 2, "正在抽取AI播报停留画面", listener);
        if (!output.exists() || output.length() <= 0L) {
            throw new IOException("抽取AI播报停留画面失败");
        }
    }

    /**
     * METADATA_KEY_HAS_AUDIO reports "yes" for clips with audio. Any exception from setDataSource
     * or extraction makes this return true, so the render then maps the clip's own audio stream.
     */
    public final boolean hasAudioTrack(@NonNull String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            return "yes".equalsIgnoreCase(hasAudio) || "true".equalsIgnoreCase(hasAudio);
        } catch (Exception ignore) {
            return true;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    /**
     * Renders a standalone intro clip: a black 1920x1080, 30 fps source of the given length with
     * the ASS script burned in. It is paired with either the audio file or generated silence, and
     * -shortest ends the output with the shorter stream. Progress runs 48–72.
     */
    public final void renderIntroClip(@NonNull File assFile,
                                      @NonNull File audioFile,
                                      boolean hasAudio,
                                      @NonNull File output,
                                      long durationMs,
                                      @NonNull ProgressListener listener) throws IOException {
        double seconds = durationMs / 1000.0;
        String videoFilter = "subtitles=filename=" + quoteFilterValue(assFile.getAbsolutePath())
                + ":fontsdir=" + quoteFilterValue("/system/fonts");
        String audioInput = hasAudio
                ? " -i " + shellQuote(audioFile.getAbsolutePath())
                : " -f lavfi -t " + String.format(Locale.US, "%.2f", seconds) + " -i anullsrc=channel_layout=stereo:sample_rate=48000";
        String command = "-y"
                + " -f lavfi -t " + String.format(Locale.US, "%.2f", seconds) + " -i " + shellQuote("color=c=black:s=1920x1080:r=30")
                + audioInput
                + " -filter_complex " + quoteFilterString("[0:v]format=yuv420p," + videoFilter + "[v]")
                + " -map [v] -map 1:a"
                + " -r 30"
                + " -c:v libx264 -preset ultrafast -crf 22 -pix_fmt yuv420p -c:a aac -ar 48000 -ac 2"
                + " -shortest -movflags +faststart "
                + shellQuote(output.getAbsolutePath());
        Log.e(TAG, "renderIntro hasNarration=" + hasAudio
                + ", durationSec=" + seconds
                + ", subtitle=" + assFile.getAbsolutePath()
                + ", narration=" + describeFile(audioFile)
                + ", command=" + command);
        runFfmpeg(command, output.getAbsolutePath(), 48, 24, "正在渲染AI战报字幕片头", listener);
        Log.e(TAG, "renderIntro output=" + describeFile(output));
    }

    /**
     * Caption header with the defaults appendAssHeader uses when no config is given: 76-point
     * white.
     */
    public final void appendDefaultAssHeader(@NonNull StringBuilder ass) {
        appendAssHeader(ass, null);
    }

    /**
     * Header for writeBattleReportAss: a 1920x1080 script canvas with one style per panel element,
     * and borders scaled with the render size. Shape styles use alignment 7, so \pos sets a
     * shape's top-left corner. Title and team text styles use alignment 5, so \pos is their
     * centre. ReportScroll uses 7, so the body grows downward from its move point.
     */
    public final void appendReportAssHeader(@NonNull StringBuilder ass, @NonNull AiVlogConfig config) {
        ass.append("[Script Info]\n");
        ass.append("ScriptType: v4.00+\n");
        ass.append("PlayResX: 1920\n");
        ass.append("PlayResY: 1080\n");
        ass.append("ScaledBorderAndShadow: yes\n\n");
        ass.append("[V4+ Styles]\n");
        ass.append("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
        ass.append("Style: ReportBg,Noto Sans CJK SC,24,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,0,0,7,0,0,0,1\n");
        ass.append("Style: ReportHeader,Noto Sans CJK SC,24,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,0,0,7,0,0,0,1\n");
        ass.append("Style: ReportCenterPanel,Noto Sans CJK SC,24,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,0,0,7,0,0,0,1\n");
        ass.append("Style: ReportAccent,Noto Sans CJK SC,24,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,0,0,7,0,0,0,1\n");
        ass.append("Style: ReportTitle,Noto Sans CJK SC,54,&H00FFFFFF,&H000000FF,&HAA000000,&H00000000,-1,0,0,0,100,100,1,0,1,2,0,5,0,0,0,1\n");
        ass.append("Style: ReportTeamBadge,Noto Sans CJK SC,24,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,0,0,7,0,0,0,1\n");
        ass.append("Style: ReportTeamInitial,Noto Sans CJK SC,112,&H00FFFFFF,&H000000FF,&HAA000000,&H00000000,-1,0,0,0,100,100,0,0,1,2,0,5,0,0,0,1\n");
        ass.append("Style: ReportTeamName,Noto Sans CJK SC,46,&H00FFFFFF,&H000000FF,&HAA000000,&H00000000,-1,0,0,0,100,100,0,0,1,2,0,5,0,0,0,1\n");
        ass.append("Style: ReportTeamMeta,Noto Sans CJK SC,24,&H00F3CF6D,&H000000FF,&HAA000000,&H00000000,-1,0,0,0,110,100,3,0,1,1,0,5,0,0,0,1\n");
        ass.append("Style: ReportScroll,Noto Sans CJK SC,42,&H00FFFFFF,&H000000FF,&HAA000000,&H00000000,-1,0,0,0,100,100,0,0,1,2,0,7,0,0,0,1\n\n");
        ass.append("[Events]\n");
        ass.append("Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
    }

    /**
     * Caption header whose VlogCaption style takes the configured size clamped to 48–104 and the
     * colour converted by hexColorToAss. Captions sit bottom-centre (alignment 2), 124 px above
     * the bottom edge, with a 4 px outline and a 1 px shadow.
     */
    public final void appendAssHeader(@NonNull StringBuilder ass, @Nullable AiVlogConfig config) {
        int fontSize = config == null ? 76 : Math.max(48, Math.min(104, config.subtitleFontSize));
        String color = hexColorToAss(config == null ? "#FFFFFF" : config.subtitleColor);
        ass.append("[Script Info]\n");
        ass.append("ScriptType: v4.00+\n");
        ass.append("PlayResX: 1920\n");
        ass.append("PlayResY: 1080\n");
        ass.append("ScaledBorderAndShadow: yes\n\n");
        ass.append("[V4+ Styles]\n");
        ass.append("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
        ass.append("Style: VlogCaption,Noto Sans CJK SC,")
                .append(fontSize).append(',')
                .append(color).append(",&H000000FF,&HAA000000,&H66000000,-1,0,0,0,100,100,0,0,1,4,1,2,110,110,124,1\n\n");
        ass.append("[Events]\n");
        ass.append("Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
    }

    /**
     * Appends one sentence ending in 。. Trailing marks are stripped first, so ！ and ？ endings also
     * become 。. Sentences up to MAX_LINE_CHARS go in whole. Longer ones are cut into pieces of
     * about 30 characters, each ending after a comma found by findBreakPoint where possible, with
     * trailing commas dropped and 。 appended. Example: a 50-character sentence with '，' at index
     * 20 becomes a 20-character sentence, comma removed, and a 29-character sentence.
     */
    public final void appendSentence(@NonNull StringBuilder builder, @NonNull String sentence) {
        String value = sentence.trim();
        while (value.length() > 0) {
            char last = value.charAt(value.length() - 1);
            if (last == '，' || last == '。' || last == '！' || last == '？' || last == '；' || last == '、'
                    || last == ',' || last == '.' || last == '!' || last == '?' || last == ';') {
                value = value.substring(0, value.length() - 1).trim();
            } else {
                break;
            }
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (value.length() <= MAX_LINE_CHARS) {
            builder.append(value).append("。");
            return;
        }
        int start = 0;
        int chunkSize = 30;
        while (start < value.length()) {
            int end = Math.min(value.length(), start + chunkSize);
            // Only intermediate pieces search for a break point; the last piece simply runs to the
            // end.
            if (end < value.length()) {
                int breakPoint = findBreakPoint(value, start, end);
                if (breakPoint > start) {
                    end = breakPoint;
                }
            }
            String piece = value.substring(start, end).trim();
            while (piece.length() > 0) {
                char last = piece.charAt(piece.length() - 1);
                if (last == '，' || last == '、' || last == '；' || last == ',' || last == ';') {
                    piece = piece.substring(0, piece.length() - 1).trim();
                } else {
                    break;
                }
            }
            if (!TextUtils.isEmpty(piece)) {
                builder.append(piece).append("。");
            }
            start = end;
        }
    }

    /**
     * Formats milliseconds as ASS H:MM:SS.cc, truncating to centiseconds and flooring negatives at
     * 0. Example: 3,723,456 ms gives 1:02:03.45.
     */
    @NonNull
    public final String formatAssTime(long millis) {
        long safe = Math.max(0L, millis);
        long cs = (safe % 1000L) / 10L;
        long totalSeconds = safe / 1000L;
        long seconds = totalSeconds % 60L;
        long minutes = (totalSeconds / 60L) % 60L;
        long hours = totalSeconds / 3600L;
        return String.format(Locale.US, "%d:%02d:%02d.%02d", hours, minutes, seconds, cs);
    }

    /**
     * Animation for one centred caption: even and odd captions alternate between y 518 and 558.
     * The text scales from 58% to 116% in 130 ms, settles to 100% by enterMs, pulses to 104% near
     * one third and two thirds of the segment, and wobbles ±2° in its first 230 ms. Example: a
     * 3,000 ms segment settles at 750 ms and pulses at 1,000–1,130 and 2,000–2,120 ms. Every time
     * is capped to segmentMs, so short segments merge the pulses.
     */
    @NonNull
    public final String buildCaptionTags(int index, long segmentMs) {
        int centerX = 960;
        int baseY = 540 + (index % 2 == 0 ? -22 : 18);
        long enterMs = Math.min(segmentMs - 80L, Math.max(520L, segmentMs / 4L));
        long emphasizeMs = Math.min(segmentMs - 80L, Math.max(760L, segmentMs / 3L));
        long secondEmphasisMs = Math.min(segmentMs - 80L, Math.max(1300L, segmentMs * 2L / 3L));
        long emphasizeEndMs = Math.min(segmentMs, emphasizeMs + 130L);
        long secondEmphasisEndMs = Math.min(segmentMs, secondEmphasisMs + 120L);
        StringBuilder tags = new StringBuilder();
        tags.append("{\\fad(120,220)")
                .append("\\pos(").append(centerX).append(",").append(baseY).append(")")
                .append("\\fscx58\\fscy58\\alpha&H18&")
                .append("\\t(0,130,\\fscx116\\fscy116\\alpha&H00&)")
                .append("\\t(150,").append(enterMs).append(",\\fscx100\\fscy100)")
                .append("\\t(").append(emphasizeMs).append(",").append(emphasizeEndMs).append(",\\fscx104\\fscy104)")
                .append("\\t(").append(emphasizeEndMs).append(",").append(Math.min(segmentMs, emphasizeMs + 300L)).append(",\\fscx100\\fscy100)")
                .append("\\t(").append(secondEmphasisMs).append(",").append(secondEmphasisEndMs).append(",\\fscx104\\fscy104)")
                .append("\\t(").append(secondEmphasisEndMs).append(",").append(Math.min(segmentMs, secondEmphasisMs + 280L)).append(",\\fscx100\\fscy100)")
                .append("\\t(40,90,\\frz-2)")
                .append("\\t(90,150,\\frz2)")
                .append("\\t(150,230,\\frz0)")
                .append("}");
        return tags.toString();
    }

    /**
     * Returns the container's duration in milliseconds. Any failure, including a missing key
     * (Long.parseLong(null) throws), yields 0, which callers treat as unknown.
     */
    public final long probeDurationMs(@NonNull String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ignore) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    /**
     * Returns the configured narration file when it exists and is non-empty; otherwise it returns
     * a path inside workDir for the caller to fill.
     */
    @NonNull
    public final File resolveNarrationFile(@NonNull AiVlogConfig config, @NonNull File workDir) {
        if (!TextUtils.isEmpty(config.narrationAudioPath)) {
            File selected = new File(config.narrationAudioPath);
            if (isNonEmptyFile(selected)) {
                return selected;
            }
        }
        return new File(workDir, "ai_narration.mp3");
    }

    public final boolean isNonEmptyFile(@Nullable File file) {
        return file != null && file.exists() && file.length() > 0L;
    }

    /**
     * Joins raw TTS timing cues into caption-sized cues. Empty or punctuation-only cues are
     * skipped, a long gap starts a new cue, and a cue closes once isCueComplete accepts it; any
     * remainder is flushed at the end. Example: 今天 at 0–300, 比赛 at 300–600 and 很精彩， at 600–1,100
     * become one cue from 0 to 1,100 reading 今天比赛很精彩，.
     */
    @NonNull
    public final List<TencentStandardTtsClient.SubtitleCue> mergeSubtitleCues(
            @NonNull List<TencentStandardTtsClient.SubtitleCue> cues) {
        List<TencentStandardTtsClient.SubtitleCue> merged = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        long mergedEndMs = 0L;
        long lastEndMs = 0L;
        long mergedStartMs = -1L;
        for (TencentStandardTtsClient.SubtitleCue cue : cues) {
            if (cue == null || TextUtils.isEmpty(cue.text)) {
                continue;
            }
            String text = stripTrailingPunctuation(cue.text);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (mergedStartMs < 0L) {
                mergedStartMs = cue.startMs;
            }
            // 与上一句间隔超过520ms时另起一条字幕
            if (lastEndMs > 0L && cue.startMs - lastEndMs > 520L && builder.length() > 0) {
                merged.add(new TencentStandardTtsClient.SubtitleCue(mergedStartMs, mergedEndMs, builder.toString()));
                builder.setLength(0);
                mergedStartMs = cue.startMs;
            }
            // Pending text keeps the cue's own punctuation, so isCueComplete can see its closing
            // mark.
            builder.append(cue.text.trim());
            mergedEndMs = Math.max(mergedEndMs, cue.endMs);
            lastEndMs = cue.endMs;
            if (isCueComplete(builder.toString())) {
                merged.add(new TencentStandardTtsClient.SubtitleCue(mergedStartMs, mergedEndMs, builder.toString()));
                builder.setLength(0);
                mergedStartMs = -1L;
                mergedEndMs = 0L;
            }
        }
        if (builder.length() > 0 && mergedStartMs >= 0L) {
            merged.add(new TencentStandardTtsClient.SubtitleCue(mergedStartMs, mergedEndMs, builder.toString()));
        }
        return merged;
    }

    /**
     * Makes cues ready for display. A cue over MAX_LINE_CHARS is split by splitSubtitleText, and
     * its time is divided evenly at no less than 520 ms per piece, with the last piece ending at
     * the cue end. Every piece is then re-timed to start 80 ms early, but no sooner than 20 ms
     * after the previous piece, to last at least 560 ms, and to end by durationMs − 120. Example:
     * a 1,000–4,000 cue in three pieces becomes 920–2,000, 2,020–3,000 and 3,020–4,000.
     */
    @NonNull
    public final List<TencentStandardTtsClient.SubtitleCue> splitCuesForDisplay(
            @NonNull List<TencentStandardTtsClient.SubtitleCue> cues,
            long durationMs) {
        List<TencentStandardTtsClient.SubtitleCue> pieces = new ArrayList<>();
        for (TencentStandardTtsClient.SubtitleCue cue : cues) {
            if (cue == null) {
                continue;
            }
            String text = stripTrailingPunctuation(cue.text);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (text.length() <= MAX_LINE_CHARS) {
                pieces.add(new TencentStandardTtsClient.SubtitleCue(cue.startMs, cue.endMs, text));
                continue;
            }
            List<String> chunks = new ArrayList<>();
            splitSubtitleText(chunks, cue.text);
            if (chunks.isEmpty()) {
                continue;
            }
            long segmentMs = Math.max(520L, Math.max(620L, cue.endMs - cue.startMs) / chunks.size());
            long start = cue.startMs;
            for (int i = 0; i < chunks.size(); i++) {
                long end = i == chunks.size() - 1 ? cue.endMs : Math.min(cue.endMs, start + segmentMs);
                pieces.add(new TencentStandardTtsClient.SubtitleCue(start, end, chunks.get(i)));
                start = end;
            }
        }

        List<TencentStandardTtsClient.SubtitleCue> reTimed = new ArrayList<>();
        long cursor = 0L;
        for (TencentStandardTtsClient.SubtitleCue cue : pieces) {
            long start = Math.max(0L, cue.startMs - 80L);
            start = Math.max(start, cursor + 20L);
            long end = Math.min(Math.max(0L, durationMs - 120L), Math.max(start + 560L, cue.endMs));
            if (end <= start) {
                end = Math.min(durationMs, start + 560L);
            }
            reTimed.add(new TencentStandardTtsClient.SubtitleCue(start, end, cue.text));
            cursor = end;
        }
        return reTimed;
    }

    /**
     * Cuts text into pieces of at most MAX_LINE_CHARS, preferring to end each just after a comma,
     * enumeration comma, colon or space (see findColonBreak). Punctuation and whitespace are
     * stripped from each piece, and pieces left empty are dropped.
     */
    public final void splitSubtitleText(@NonNull List<String> output, @NonNull String text) {
        String value = text.replace("\\N", "").replace("\r", "").replace("\n", "").trim();
        int start = 0;
        while (start < value.length()) {
            int hardEnd = Math.min(value.length(), start + MAX_LINE_CHARS);
            int breakPoint = findColonBreak(value, start, hardEnd);
            if (breakPoint <= start) {
                breakPoint = hardEnd;
            }
            String piece = stripTrailingPunctuation(value.substring(start, breakPoint));
            if (!TextUtils.isEmpty(piece)) {
                output.add(piece);
            }
            start = breakPoint;
        }
    }

    /**
     * Works like findBreakPoint, but accepts colons instead of semicolons and searches down to
     * start + 4.
     */
    public final int findColonBreak(@NonNull String text, int start, int hardEnd) {
        int end = Math.min(text.length(), hardEnd);
        for (int i = end - 1; i > start + 3; i--) {
            char ch = text.charAt(i);
            if (ch == '，' || ch == '、' || ch == '：' || ch == ':' || ch == ' ') {
                return i + 1;
            }
        }
        return end;
    }

    /**
     * A cue is complete at MAX_LINE_CHARS visible characters regardless of punctuation, and never
     * below 5. In between it needs a closing mark as its last raw character: ，、。！？；, or ASCII , .
     * ! ?.
     */
    public final boolean isCueComplete(@NonNull String text) {
        String value = stripTrailingPunctuation(text);
        if (value.length() >= MAX_LINE_CHARS) {
            return true;
        }
        if (value.length() < 5) {
            return false;
        }
        String trimmed = text.trim();
        char last = trimmed.charAt(trimmed.length() - 1);
        return last == '，' || last == '。' || last == '！' || last == '？' || last == '；'
                || last == '、' || last == ',' || last == '.' || last == '!' || last == '?';
    }

    /**
     * Overwrites the output with UTF-8 bytes and no byte-order mark, creating missing parent
     * directories first; UTF-8 carries the CJK text of the ASS scripts intact.
     */
    public final void writeUtf8File(@NonNull File output, @NonNull String content) throws IOException {
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * Converts a hex colour to ASS &HAABBGGRR with alpha 00, which is opaque. Eight-digit input is
     * read as AARRGGBB and its alpha dropped; any other length, or non-hex digits, gives white.
     * The variable r takes the low (blue) byte and b the high (red) byte, so printing r, g, b
     * yields ASS byte order: #FF8000 gives &H000080FF.
     */
    @NonNull
    public final String hexColorToAss(@Nullable String color) {
        String value = TextUtils.isEmpty(color) ? "#FFFFFF" : color.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        if (value.length() == 8) {
            value = value.substring(2);
        }
        if (value.length() != 6) {
            value = "FFFFFF";
        }
        try {
            int rgb = Integer.parseInt(value, 16);
            int r = rgb & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = (rgb >> 16) & 0xFF;
            return String.format(Locale.US, "&H00%02X%02X%02X", r, g, b);
        } catch (Exception ignore) {
            return "&H00FFFFFF";
        }
    }

    /**
     * Backslash-prefixes braces so caption text can't open or close an ASS override block.
     */
    @NonNull
    public final String escapeBraces(@NonNull String text) {
        return text.replace("{", "\\{").replace("}", "\\}");
    }

    /**
     * Clamps a start so that a tail of `end` milliseconds remains. end is trimEndMs capped at
     * trimDurationMs, or 500 when trimEndMs isn't positive. Example: a duration of 10,000 and a
     * start of 9,000 give 9,000 with the 500 ms default, but 7,000 when trimEndMs is 3,000.
     */
    public final long computeTrimStart(long trimStartMs, long trimDurationMs, long trimEndMs) {
        long start = Math.max(0L, trimStartMs);
        if (trimDurationMs <= 0L) {
            return start;
        }
        long end = trimEndMs > 0L ? Math.min(trimEndMs, trimDurationMs) : 500L;
        long safeStart = Math.max(0L, Math.min(start, Math.max(0L, trimDurationMs - end)));
        return safeStart;
    }

    /**
     * Builds a Media3 audio-only sequence: the file clipped to its first sourceDurationMs (at
     * least 1 ms), with video removed and gain applied. A silent gap of startDelayMs comes first;
     * addGap takes microseconds, hence the × 1000.
     */
    @NonNull
    public final EditedMediaItemSequence buildAudioSequence(@NonNull File audioFile,
                                                            long startDelayMs,
                                                            long sourceDurationMs,
                                                            float volume) {
        MediaItem.ClippingConfiguration clip = new MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(0L)
                .setEndPositionMs(Math.max(1L, sourceDurationMs))
                .build();
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.fromFile(audioFile))
                .setClippingConfiguration(clip)
                .build();
        EditedMediaItem.Builder itemBuilder = new EditedMediaItem.Builder(mediaItem)
                .setRemoveVideo(true)
                .setEffects(new Effects(gainProcessors(volume), Collections.emptyList()));
        EditedMediaItem item = itemBuilder.build();

        EditedMediaItemSequence.Builder sequenceBuilder = new EditedMediaItemSequence.Builder(new ArrayList<>());
        if (startDelayMs > 0L) {
            sequenceBuilder.addGap(Math.max(1L, startDelayMs) * 1000L);
        }
        sequenceBuilder.addItem(item);
        return sequenceBuilder.build();
    }

    @NonNull
    public final List<AudioProcessor> gainProcessors(float volume) {
        // Clamps gain to 0–2 and adds no processor when it is within 0.01 of 1, leaving the audio
        // as is; 0.38 or 1.18 each add one GainProcessor.
        float safeVolume = Math.max(0f, Math.min(2f, volume));
        if (Math.abs(safeVolume - 1f) < 0.01f) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new GainProcessor(new DefaultGainProvider.Builder(safeVolume).build()));
    }

    /**
     * Media3 counterpart of the FFmpeg render. The trimmed source plays for outputDurationMs with
     * captions overlaid and its own audio at 38%, and there is no still-frame intro. Narration
     * (118%, delayed by narrationStartMs) and optional music run as separate sequences. Their
     * lengths are capped to the time left after their delay; for example, 60,000 ms of output with
     * narration starting at 2,000 ms allows at most 58,000 ms of narration.
     */
    @NonNull
    public final Composition buildComposition(@NonNull File inputVideo,
                                              @NonNull File narrationFile,
                                              long trimStartMs,
                                              long outputDurationMs,
                                              long narrationStartMs,
                                              long bgmStartMs,
                                              @NonNull String reportText,
                                              @NonNull AiVlogConfig config) {
        List<EditedMediaItemSequence> audioSequences = new ArrayList<>();
        List<Effect> videoEffects = new ArrayList<>();
        videoEffects.add(new OverlayEffect(Collections.singletonList(
                new TimedTextOverlay(buildTimedSubtitles(reportText, outputDurationMs, config.narrationAudioDurationMs, narrationStartMs), config))));

        // The clip window starts at the trim start and lasts outputDurationMs, but no less than 1
        // s.
        MediaItem inputMediaItem = new MediaItem.Builder()
                .setUri(Uri.fromFile(inputVideo))
                .setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(Math.max(0L, trimStartMs))
                        .setEndPositionMs(Math.max(1000L + trimStartMs, trimStartMs + outputDurationMs))
                        .build())
                .build();
        EditedMediaItem videoItem = new EditedMediaItem.Builder(inputMediaItem)
                .setEffects(new Effects(gainProcessors(0.38f), videoEffects))
                .build();
        // The video item comes first in audioSequences, so the composition's first sequence
        // carries both the picture and the source audio.
        audioSequences.add(new EditedMediaItemSequence.Builder(videoItem).build());
        audioSequences.add(buildAudioSequence(
                narrationFile,
                narrationStartMs,
                config.narrationAudioDurationMs > 0L
                        ? Math.min(config.narrationAudioDurationMs, Math.max(1L, outputDurationMs - narrationStartMs))
                        : Math.max(1L, outputDurationMs - narrationStartMs),
                1.18f));

        if (!TextUtils.isEmpty(config.bgmPath) && new File(config.bgmPath).exists()) {
            File bgmFile = new File(config.bgmPath);
            long bgmDuration = config.bgmDurationMs > 0L ? config.bgmDurationMs : probeDurationMs(config.bgmPath);
            audioSequences.add(buildAudioSequence(
                    bgmFile,
                    bgmStartMs,
                    bgmDuration > 0L ? Math.min(bgmDuration, Math.max(1L, outputDurationMs - bgmStartMs)) : Math.max(1L, outputDurationMs - bgmStartMs),
                    Math.max(0.05f, Math.min(0.80f, config.bgmVolume))));
        }

        // Forces an audio track in the output and disables transmuxing, so both tracks are
        // re-encoded with the effects applied.
        return new Composition.Builder(audioSequences)
                .experimentalSetForceAudioTrack(true)
                .setTransmuxAudio(false)
                .setTransmuxVideo(false)
                .build();
    }

    /**
     * Runs the composition through a Transformer on its own HandlerThread and blocks the caller
     * until completion or error, mapping export progress onto 70–98 percent. Throws IOException
     * wrapping the export error, or when the output is missing or empty. InterruptedException from
     * the wait propagates.
     */
    public final void exportWithMedia3(@NonNull Context context,
                                       @NonNull File inputVideo,
                                       @NonNull File narrationFile,
                                       @NonNull File output,
                                       long trimStartMs,
                                       long outputDurationMs,
                                       long narrationStartMs,
                                       long bgmStartMs,
                                       @NonNull String reportText,
                                       @NonNull AiVlogConfig config,
                                       @NonNull ProgressListener listener) throws IOException, InterruptedException {
        listener.onProgress(70, "Media3正在合成AI Vlog");
        Composition composition = buildComposition(inputVideo, narrationFile, trimStartMs, outputDurationMs,
                narrationStartMs, bgmStartMs, reportText, config);
        // The Transformer is bound to this thread's looper, so it is started and polled only from
        // tasks posted to this handler.
        HandlerThread thread = new HandlerThread("AiVlogMedia3Export");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Exception> errorRef = new AtomicReference<>();
        ProgressHolder progressHolder = new ProgressHolder();
        Transformer transformer = new Transformer.Builder(context.getApplicationContext())
                .setLooper(thread.getLooper())
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setAudioMimeType(MimeTypes.AUDIO_AAC)
                .setEnsureFileStartsOnVideoFrameEnabled(true)
                .addListener(new Transformer.Listener() {
                    @Override
                    public void onCompleted(@NonNull Composition completed, @NonNull ExportResult result) {
                        Log.e(TAG, "Media3 render complete output=" + describeFile(output)
                                + ", width=" + result.width
                                + ", height=" + result.height
                                + ", durationMs=" + result.durationMs
                                + ", audioMime=" + result.audioMimeType
                                + ", videoMime=" + result.videoMimeType);
                        latch.countDown();
                    }

                    @Override
                    public void onError(@NonNull Composition failed, @NonNull ExportResult result,
                                        @NonNull ExportException exception) {
                        errorRef.set(exception);
                        latch.countDown();
                    }
                })
                .build();
        handler.post(() -> {
            try {
                transformer.start(composition, output.getAbsolutePath());
                // 每500ms轮询一次导出进度，直到导出结束
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (latch.getCount() <= 0L) {
                            return;
                        }
                        // 2：进度可用
                        if (transformer.getProgress(progressHolder) == 2) {
                            // Example: 50% export progress maps to 70 + 50 × 28 / 100 = 84.
                            int progress = Math.max(0, Math.min(100, progressHolder.progress)) * 28 / 100 + 70;
                            listener.onProgress(progress, "Media3正在合成AI字幕和音频轨道");
                        }
                        // The poller re-posts itself every 500 ms until a callback has released
                        // the latch, which is checked at the top of run.
                        handler.postDelayed(this, 500L);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown synchronously by start are reported the same way as export
                // errors, so the waiting caller is always released.
                errorRef.set(e);
                latch.countDown();
            }
        });
        latch.await();
        thread.quitSafely();
        Exception error = errorRef.get();
        if (error != null) {
            // Falls back to the exception's class name when its message is blank.
            throw new IOException("Media3合成失败："
                    + (TextUtils.isEmpty(error.getMessage()) ? error.getClass().getSimpleName() : error.getMessage()), error);
        }
        if (!output.exists() || output.length() <= 0L) {
            throw new IOException("Media3合成未生成有效视频");
        }
    }

    /**
     * Uses the same chunking and weighting as writeTextMvSubtitles but produces TimedSubtitle
     * objects for the Media3 overlay. Two things differ: speechEnd adds the whole hold time rather
     * than speechMs, and captions with empty text or a non-positive window are dropped.
     */
    @NonNull
    public final List<TimedSubtitle> buildTimedSubtitles(@NonNull String reportText,
                                                         long outputDurationMs,
                                                         long narrationDurationMs,
                                                         long narrationStartMs) {
        List<String> chunks = splitSentences(reportText);
        if (chunks.isEmpty()) {
            chunks.add("好球剪辑 AI赛后战报");
        }
        long totalHoldMs = narrationDurationMs > 0L
                ? Math.min(Math.max(2000L, narrationDurationMs), Math.max(2000L, outputDurationMs - 300L))
                : Math.max(2000L, outputDurationMs - 1200L);
        long speechMs = Math.max(2500L, totalHoldMs - 260L);
        int totalWeight = 0;
        for (String chunk : chunks) {
            totalWeight += Math.max(4, countVisibleChars(chunk));
        }

        List<TimedSubtitle> subtitles = new ArrayList<>();
        long cursor = 0L;
        for (int i = 0; i < chunks.size(); i++) {
            String chunk = chunks.get(i);
            long segmentMs = Math.max(620L, Math.max(4, countVisibleChars(chunk)) * speechMs / Math.max(1, totalWeight));
            long start = narrationStartMs + cursor + (i == 0 ? 80L : 160L);
            start = Math.max(0L, start);
            long speechEnd = narrationStartMs + totalHoldMs;
            long end = Math.min(Math.min(outputDurationMs - 250L, speechEnd + 260L), narrationStartMs + cursor + segmentMs + 180L);
            if (end <= start + 520L) {
                end = Math.min(Math.min(outputDurationMs, speechEnd + 160L), start + 900L);
            }
            String text = stripTrailingPunctuation(chunk);
            if (!TextUtils.isEmpty(text) && end > start) {
                subtitles.add(new TimedSubtitle(start, end, text));
            }
            cursor += segmentMs;
        }
        return subtitles;
    }

    /**
     * Concatenates the non-zero stats after the player name with their unit words. For example, 28
     * points and 10 rebounds give the name followed by 28分10篮板. If every stat is zero the result
     * is empty, not the bare name.
     */
    @NonNull
    public final String buildPlayerStatsText(@NonNull BasketballPlayerStats stats) {
        StringBuilder builder = new StringBuilder();
        int score = stats.score;
        if (score > 0) {
            builder.append(score).append("分");
        }
        int rebounds = stats.rebounds;
        if (rebounds > 0) {
            builder.append(rebounds).append("篮板");
        }
        int assists = stats.assists;
        if (assists > 0) {
            builder.append(assists).append("助攻");
        }
        int steals = stats.steals;
        if (steals > 0) {
            builder.append(steals).append("抢断");
        }
        int blocks = stats.blocks;
        if (blocks > 0) {
            builder.append(blocks).append("盖帽");
        }
        if (builder.length() == 0) {
            return "";
        }
        return stats.playerName + builder;
    }

    /**
     * Hard-wraps text every MAX_LINE_CHARS characters with ASS \N, without searching for break
     * points.
     */
    @NonNull
    public final String breakLongLine(@NonNull String text) {
        String value = text.trim();
        if (value.length() <= MAX_LINE_CHARS) {
            return value;
        }
        StringBuilder builder = new StringBuilder();
        for (int start = 0; start < value.length(); start += MAX_LINE_CHARS) {
            int end = Math.min(value.length(), start + MAX_LINE_CHARS);
            if (builder.length() > 0) {
                builder.append("\\N");
            }
            builder.append(value, start, end);
        }
        return builder.toString();
    }

    /**
     * Strips punctuation and whitespace as stripTrailingPunctuation does and keeps at most 28
     * characters; null gives an empty string.
     */
    @NonNull
    public final String shortCaption(@Nullable String text) {
        String value = TextUtils.isEmpty(text) ? "" : stripTrailingPunctuation(text);
        return value.length() > 28 ? value.substring(0, 28) : value;
    }

    @NonNull
    public final String sanitizeLongText(@Nullable String value) {
        return sanitizeAssText(value, 36);
    }

    @NonNull
    public final String trimmedOrDefault(@Nullable String value, @NonNull String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value.trim();
    }

    /**
     * Team names are cleaned and cut to 10 characters; a name that is blank after cleaning gets
     * the fallback.
     */
    @NonNull
    public final String limitedOrDefault(@Nullable String value, @NonNull String fallback) {
        String text = sanitizeAssText(value, 10);
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    /**
     * Prepares a value for use as literal ASS text. Null becomes empty, line breaks become spaces,
     * braces are removed and whitespace runs collapse to one space. The result is cut to maxLen
     * characters, where any maxLen below 8 counts as 8.
     */
    @NonNull
    public final String sanitizeAssText(@Nullable String value, int maxLen) {
        String text = TextUtils.isEmpty(value) ? "" : value.trim();
        text = text.replace("\r", " ").replace("\n", " ").replace("{", "").replace("}", "");
        text = text.replaceAll("\\s+", " ");
        int safeMax = Math.max(8, maxLen);
        if (text.length() > safeMax) {
            return text.substring(0, safeMax);
        }
        return text;
    }

    /**
     * POSIX-style single quoting: each ' becomes '\'', which closes the quote, adds an escaped
     * quote and reopens; for example, it's becomes 'it'\''s'.
     */
    @NonNull
    public final String shellQuote(@NonNull String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Quotes a value for a filter option: backslashes, single quotes and colons (the option
     * separator) are backslash-escaped, then the whole value is single-quoted.
     */
    @NonNull
    public final String quoteFilterPath(@NonNull String value) {
        String escaped = value
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace(":", "\\:");
        return "'" + escaped + "'";
    }

    /**
     * Works like quoteFilterPath but also escapes commas, which separate filters in a chain; it is
     * used for the subtitles filename and fontsdir inside the filter graph.
     */
    @NonNull
    public final String quoteFilterValue(@NonNull String value) {
        String escaped = value
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace(":", "\\:")
                .replace(",", "\\,");
        return "'" + escaped + "'";
    }

    /**
     * Wraps a whole filter graph in double quotes for the command string, doubling backslashes and
     * escaping double quotes; single quotes inside are left as they are.
     */
    @NonNull
    public final String quoteFilterString(@NonNull String value) {
        String escaped = value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");
        return "\"" + escaped + "\"";
    }

    /**
     * Returns the configured logo if it exists. Otherwise it decodes the app icon, falling back to
     * the launcher icon, and writes it as workDir/default_logo.png. PNG is lossless, so the
     * quality argument of 95 has no effect.
     */
    public final File resolveLogoFile(@NonNull Context context, @NonNull AiVlogConfig config, @NonNull File workDir) throws IOException {
        if (!TextUtils.isEmpty(config.logoPath)) {
            File logo = new File(config.logoPath);
            if (logo.exists()) {
                return logo;
            }
        }
        File target = new File(workDir, "default_logo.png");
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        if (bitmap == null) {
            throw new IOException("未找到默认Logo资源");
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
            out.flush();
        }
        return target;
    }

    /**
     * Letterbox normalization: the source is scaled down to fit 1920x1080, padded with centred
     * black, forced to 30 fps and square pixels, and re-encoded. Unlike the cover-and-crop scaling
     * in renderVlogOnVideo, no part of the picture is cut off. Progress runs 76–92.
     */
    public final void normalizeVideo(@NonNull File source, @NonNull File target, @NonNull ProgressListener listener) throws IOException {
        String filter = "scale=1920:1080:force_original_aspect_ratio=decrease,pad=1920:1080:(ow-iw)/2:(oh-ih)/2:color=black,fps=30,setsar=1";
        String command = "-y -i " + shellQuote(source.getAbsolutePath())
                + " -vf " + shellQuote(filter)
                + " -c:v libx264 -preset superfast -crf 23 -pix_fmt yuv420p"
                + " -c:a aac -ar 48000 -ac 2 -movflags +faststart "
                + shellQuote(target.getAbsolutePath());
        Log.e(TAG, "normalizeHighlight command=" + command);
        runFfmpeg(command, target.getAbsolutePath(), 76, 16, "正在统一集锦画面参数", listener);
        Log.e(TAG, "normalizeHighlight output=" + describeFile(target));
    }

    /**
     * Grabs one frame at the 1 s mark and discards progress through an empty listener. Throws when
     * no non-empty frame file results.
     */
    public final void extractCoverFrame(@NonNull File source, @NonNull File output) throws IOException {
        String command = "-y -ss 1 -i " + shellQuote(source.getAbsolutePath())
                + " -frames:v 1 -q:v 2 " + shellQuote(output.getAbsolutePath());
        runFfmpeg(command, output.getAbsolutePath(), 43, 2, "正在提取集锦封面", (progress, message) -> {
        });
        if (!output.exists() || output.length() <= 0L) {
            throw new IOException("生成Vlog封面背景失败");
        }
    }

    /**
     * Renders one JPEG intro background. The cover frame is cover-scaled, heavily blurred and
     * darkened, then overlaid with translucent panels, an accent line, the title, subtitle and
     * team line, and three labelled boxes. The logo is scaled to 150 px wide, keeping its
     * proportions, and placed at x 1550, y 150. Missing titles fall back to fixed strings.
     * Progress runs 45–48.
     */
    public final void renderIntroBackground(@NonNull File coverFrame,
                                            @NonNull File logoFile,
                                            @NonNull File output,
                                            @NonNull AiMatchInfo matchInfo,
                                            @NonNull AiVlogConfig config,
                                            @NonNull ProgressListener listener) throws IOException {
        String openingTitle = TextUtils.isEmpty(config.openingTitle) ? "好球剪辑 全场集锦" : config.openingTitle;
        String openingSubtitle = TextUtils.isEmpty(config.openingSubtitle) ? "AI赛后战报" : config.openingSubtitle;
        String openingSummary = matchTitle(matchInfo);
        String fontPath = "/system/fonts/NotoSansCJK-Regular.ttc";
        String filter = "[0:v]scale=1920:1080:force_original_aspect_ratio=increase,crop=1920:1080,gblur=sigma=22,eq=brightness=-0.23:saturation=1.28"
                + ",drawbox=x=0:y=0:w=iw:h=ih:color=black@0.20:t=fill"
                + ",drawbox=x=70:y=70:w=1780:h=940:color=black@0.28:t=fill"
                + ",drawbox=x=70:y=70:w=1780:h=6:color=0xF7C65A@0.92:t=fill"
                + ",drawtext=fontfile=" + fontPath + ":text='" + escapeDrawText(openingTitle) + "':x=150:y=160:fontsize=78:fontcolor=0xF7C65A:shadowcolor=black@0.55:shadowx=0:shadowy=4"
                + ",drawtext=fontfile=" + fontPath + ":text='" + escapeDrawText(openingSubtitle) + "':x=154:y=255:fontsize=34:fontcolor=white@0.86"
                + ",drawtext=fontfile=" + fontPath + ":text='" + escapeDrawText(openingSummary) + "':x=150:y=360:fontsize=50:fontcolor=white:shadowcolor=black@0.5:shadowx=0:shadowy=3"
                + ",drawbox=x=150:y=475:w=560:h=150:color=0xFFFFFF@0.10:t=fill"
                + ",drawbox=x=760:y=475:w=560:h=150:color=0xFFFFFF@0.10:t=fill"
                + ",drawbox=x=1370:y=475:w=360:h=150:color=0xF7C65A@0.18:t=fill"
                + ",drawtext=fontfile=" + fontPath + ":text='AI SUMMARY':x=180:y=510:fontsize=32:fontcolor=0xF7C65A"
                + ",drawtext=fontfile=" + fontPath + ":text='DATA BOARD':x=790:y=510:fontsize=32:fontcolor=0xF7C65A"
                + ",drawtext=fontfile=" + fontPath + ":text='HIGHLIGHT':x=1400:y=510:fontsize=32:fontcolor=0xF7C65A"
                + ",format=rgba[bg];[1:v]scale=150:-1,format=rgba[logo];[bg][logo]overlay=x=1550:y=150[v]";
        // -loop 1 turns the logo into an endless image stream, and -frames:v 1 stops after the
        // single composed frame.
        String command = "-y -i " + shellQuote(coverFrame.getAbsolutePath())
                + " -loop 1 -i " + shellQuote(logoFile.getAbsolutePath())
                + " -filter_complex " + quoteFilterString(filter)
                + " -map [v] -frames:v 1 -q:v 3 " + shellQuote(output.getAbsolutePath());
        Log.e(TAG, "renderIntroBackground command=" + command);
        runFfmpeg(command, output.getAbsolutePath(), 45, 3, "正在生成AI战报视觉背景", listener);
        Log.e(TAG, "renderIntroBackground output=" + describeFile(output));
    }

    /**
     * Escapes backslashes, single quotes, colons and commas so text can sit inside drawtext's
     * text='...' option in a filter chain; null gives an empty string.
     */
    @NonNull
    public final String escapeDrawText(@Nullable String text) {
        String value = TextUtils.isEmpty(text) ? "" : text;
        return value
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace(":", "\\:")
                .replace(",", "\\,");
    }

    /**
     * Turns FFMpegKitUtil's callbacks into a blocking call: the caller waits on a latch that
     * completion, cancellation or error releases, and any recorded error is rethrown as
     * IOException. Progress adds one percent per whole second of the reported millisecond value,
     * capped at weightSize. With base 70 and size 28, 15,500 ms reports 85, and anything from 28 s
     * on reports 98.
     */
    public final void runFfmpeg(@NonNull String command,
                                @NonNull String expectedOutput,
                                int weightBase,
                                int weightSize,
                                @NonNull String message,
                                @NonNull ProgressListener listener) throws IOException {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<IOException> errorRef = new AtomicReference<>();
        FFMpegKitUtil.executeWithTimeouts(command, expectedOutput, new CommonCallBack() {
            @Override
            public void onProgress(int millisecond, long size) {
                int progress = weightBase + Math.max(0, Math.min(weightSize, millisecond / 1000));
                listener.onProgress(progress, message);
            }

            @Override
            public void onComplete() {
                latch.countDown();
            }

            @Override
            public void onCancel() {
                errorRef.set(new IOException("FFmpeg任务已取消"));
                latch.countDown();
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMessage) {
                errorRef.set(new IOException("FFmpeg生成失败: " + errorMessage));
                latch.countDown();
            }
        }, 180000L, 40L * 60L * 1000L);
        try {
            // An interrupt restores the thread's interrupt flag and surfaces as IOException.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("FFmpeg任务被中断", e);
        }
        // Completion is taken as success without checking the file; the log below records whether
        // the expected output exists and its size and duration.
        if (errorRef.get() != null) {
            throw errorRef.get();
        }
        File outputFile = new File(expectedOutput);
        Log.e(TAG, "ffmpeg done message=" + message
                + ", output=" + expectedOutput
                + ", exists=" + outputFile.exists()
                + ", size=" + (outputFile.exists() ? outputFile.length() : 0L)
                + ", durationMs=" + (outputFile.exists() ? probeDurationMs(expectedOutput) : 0L));
    }
}
