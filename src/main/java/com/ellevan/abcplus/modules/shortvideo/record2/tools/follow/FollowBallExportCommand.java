/*
 * Turns a planned per-frame camera track into an FFmpeg filter script and the command line that
 * runs it. `writeOverlayFilterScript` splits the clip into fixed-length segments. For each segment
 * it samples key frames with `sampleKeyFrames`/`sampleKeyFrame` and turns them into nested crop
 * x/y expressions with `buildInterpolation`. The segments are then concatenated and finished with
 * an optional watermark overlay. `buildExportCommandWithOverlay` must then be given the same
 * script file, and the overlay file exactly when the script was written with `hasOverlay`, because
 * the script reads `[1:v]` and ends in the `[v]` label the command maps.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools.follow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 跟随镜头导出命令辅助类。
 * <p>
 * 该类负责将规划好的镜头轨迹转换为 FFmpeg 导出命令。
 * <p>
 * 主要功能：
 * - 构建视频导出命令字符串；
 * - 采样关键帧并生成插值表达式；
 * - 构建 FFmpeg filter 脚本。
 */
public final class FollowBallExportCommand {
    /**
     * Length of each trimmed segment, each with its own interpolation expressions. For example, a
     * 30 s clip gives ceil(30/12)=3 segments: 0–12, 12–24 and 24–30.
     */
    public static final double SEGMENT_SECONDS = 12d;

    /**
     * Spacing between sampled key frames. A full 12 s segment yields 48 stepped keys (0 to 11.75)
     * plus the end key, 49 in total.
     */
    public static final double KEYFRAME_STEP_SECONDS = 0.25d;

    /**
     * 构建视频导出命令字符串。
     * <p>
     * 命令包括：
     * - 输入视频路径；
     * - 根据指定持续时间截取视频；
     * - 应用 filter 脚本进行裁剪和缩放；
     * - 配置视频编码参数（编码器、预设等）；
     * - 设置输出视频路径。
     * <p>
     * 命令行参数：
     * - -y: 覆盖输出文件；
     * - -i: 输入视频路径；
     * - -t: 输出时长（秒）；
     * - -filter_complex_script: filter 脚本文件；
     * - -map: 获取输出流；
     * - -c:v: 视频编码器；
     * - -pix_fmt: 像素格式；
     * - -c:a: 音频编码器；
     *
     * @param inputPath 输入视频路径。
     * @param outputPath 输出视频路径。
     * @param scriptFile Filter 脚本文件。
     * @param durationMs 输出视频时长（毫秒）。必须为正数。
     * @return 完整的 FFmpeg 命令字符串。
     * @throws IllegalArgumentException 当 durationMs 小于或等于 0 时抛出。
     */
    public static String buildExportCommand(
            String inputPath,
            String outputPath,
            File scriptFile,
            long durationMs) {
        // Passes a null overlay, so no second `-i` input is added and the script must have been
        // written without an overlay.
        return buildExportCommandWithOverlay(inputPath, outputPath, scriptFile, durationMs, null);
    }

    public static String buildExportCommandWithOverlay(
            String inputPath,
            String outputPath,
            File scriptFile,
            long durationMs,
            File overlayFile) {
        // Rejects zero or negative durations before any string is built, so `-t` is never 0 or
        // negative.
        if (durationMs <= 0L) {
            throw new IllegalArgumentException("没有可导出的视频片段");
        }
        // The overlay, when present, becomes input 1, matching `[1:v]` in the script. `-map "[v]"`
        // selects the script's final label, and `0:a:0?` maps the first audio stream only if one
        // exists, so silent inputs don't fail. `-t` takes seconds, e.g. 12500 ms becomes "12.5".
        return "-y -i "
                + quoteArgument(inputPath)
                + (overlayFile == null ? "" : " -i " + quoteArgument(overlayFile.getAbsolutePath()))
                + " -t "
                + formatSeconds(durationMs / 1000d)
                + " -filter_complex_script "
                + quoteArgument(scriptFile.getAbsolutePath())
                + " -map \"[v]\" -map 0:a:0? -c:v libx264 -preset veryfast -crf 20"
                + " -threads 2 -pix_fmt yuv420p -c:a aac -b:a 128k -movflags +faststart "
                + quoteArgument(outputPath);
    }

    /**
     * 将秒数格式化为带小数的字符串。
     * <p>
     * 格式化规则：
     * - 使用美国区域设置确保数字格式的一致性；
     * - 保留最多 6 位小数；
     * - 去除尾部的零；
     * - 去除尾部的小数点。
     *
     * @param seconds 要格式化的秒数。
     * @return 格式化后的时间字符串，如 "12.345" 或 "5"。
     */
    public static String formatSeconds(double seconds) {
        // `Locale.US` forces '.' as the decimal mark. Trailing zeros are stripped, then a bare
        // trailing point: 12.5 → "12.500000" → "12.5"; 5 → "5.000000" → "5." → "5"; 0 → "0".
        // Values are rounded to 6 decimals first.
        return String.format(Locale.US, "%.6f", seconds)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    /**
     * 转义命令行参数中的特殊字符。
     * <p>
     * 转义规则：
     * - 反斜杠：替换为双反斜杠；
     * - 引号：替换为转义的引号；
     * - 然后用引号包裹整个参数。
     *
     * @param value 要转义的参数值。
     * @return 转义后的参数字符串，用引号包裹。
     */
    public static String quoteArgument(String value) {
        // Backslashes are doubled before quotes are escaped; reversing the order would double the
        // backslash added for each quote. For example, `a\b"c` becomes `"a\\b\"c"`.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * 在时间区间内采样关键帧。
     * <p>
     * 采样策略：
     * - 从起始时间开始；
     * - 每次递增 KEYFRAME_STEP_SECONDS 秒；
     * - 继续直到到达结束时间；
     * - 最后总是添加结束时间的关键帧。
     *
     * @param frames 视频帧列表。
     * @param geometry 视频几何体对象。包含裁剪和缩放参数。
     * @param startSeconds 区间起始时间（秒）。
     * @param endSeconds 区间结束时间（秒）。
     * @return 关键帧列表，按时间顺序排列。
     */
    public static List<KeyFrame> sampleKeyFrames(
            List<FollowBallCameraPlanner.Frame> frames,
            FollowBallCameraPlanner.Geometry geometry,
            double startSeconds,
            double endSeconds) {
        List<KeyFrame> keyFrames = new ArrayList<>();
        // The 1e-6 margin keeps accumulated floating-point steps from adding a stepped key almost
        // on top of the end key. If `startSeconds` is not below `endSeconds`, the loop adds
        // nothing and only the end key is returned.
        for (double second = startSeconds; second < endSeconds - 1e-6d; second += KEYFRAME_STEP_SECONDS) {
            keyFrames.add(sampleKeyFrame(frames, geometry, second));
        }
        // The end key is always added, so the list has at least one entry, which
        // `buildInterpolation` needs. For 24–30 s this gives 24 stepped keys (24 to 29.75) plus
        // 30.
        keyFrames.add(sampleKeyFrame(frames, geometry, endSeconds));
        return keyFrames;
    }

    /**
     * 在特定时间点采样一个关键帧。
     * <p>
     * 该方法按 30 帧每秒从帧列表中取帧，计算对应的裁剪 X 和 Y 坐标。
     * 该坐标表示裁剪框在原始视频帧中的左上角位置。
     *
     * @param frames 视频帧列表。
     * @param geometry 视频几何体对象。包含裁剪参数。
     * @param second 采样的时间时刻（秒）。
     * @return 包含时间、裁剪 X、裁剪 Y 的关键帧对象。
     */
    public static KeyFrame sampleKeyFrame(
            List<FollowBallCameraPlanner.Frame> frames,
            FollowBallCameraPlanner.Geometry geometry,
            double second) {
        // Treats the frame list as 30 per second from time 0 and clamps the index into range. For
        // example, 12.25 s → 367.5 → rounds to 368. Times past the end reuse the last frame, and
        // negative times use frame 0. An empty list fails here.
        int index = Math.min(
                frames.size() - 1,
                Math.max(0, (int) Math.round(second * 30d)));
        FollowBallCameraPlanner.Frame point = frames.get(index);
        // The stored time is absolute, not segment-relative; `buildInterpolation` subtracts the
        // segment start later.
        return new KeyFrame(second, geometry.cropLeft(point.center), geometry.cropTop(point.center));
    }

    /**
     * 构建分段线性插值表达式。
     * <p>
     * 该方法从关键帧列表生成 FFmpeg 表达式，用于在相邻关键帧之间进行线性插值。
     * 表达式嵌套在 FFmpeg 的 if() 函数中，逐个匹配时间段。
     * <p>
     * 表达式构建：
     * - 从最后一个关键帧开始作为默认值；
     * - 逐步向前构建嵌套 if 表达式；
     * - 每个 if 检查时间是否小于等于下一个关键帧的时间；
     * - 如果是，应用当前关键帧和下一个关键帧之间的线性插值；
     * - 否则，使用更往后的嵌套表达式。
     * <p>
     * 线性插值公式：
     * ax + (t - at) / (at_next - at) * (x_next - ax)
     * 其中 a 是起始时间和值，a_next 是结束时间和值，t 是当前时间。
     *
     * @param keyFrames 关键帧列表。必须按时间升序排列。
     * @param useX 是否计算 X 坐标。true 计算 X，false 计算 Y。
     * @param startSeconds 片段起始时间（秒），关键帧时间相对它计算。
     * @return FFmpeg 插值表达式字符串。
     */
    public static String buildInterpolation(
            List<KeyFrame> keyFrames,
            boolean useX,
            double startSeconds) {
        // The last key's value is the innermost fallback, so t beyond the final key holds that
        // position.
        KeyFrame last = keyFrames.get(keyFrames.size() - 1);
        String expr = Integer.toString(useX ? last.x : last.y);
        // Building from the end backwards wraps each earlier interval around the later ones. A
        // full segment therefore nests 48 `if` calls deep.
        for (int i = keyFrames.size() - 2; i >= 0; i--) {
            KeyFrame current = keyFrames.get(i);
            KeyFrame next = keyFrames.get(i + 1);
            // Times are made relative to the segment start because `trim` plus
            // `setpts=PTS-STARTPTS` restarts t at 0 for each segment.
            double localStart = current.time - startSeconds;
            double localEnd = next.time - startSeconds;
            // The floor of 1e-6 avoids division by zero when two keys share a time, as with a tiny
            // final interval.
            double delta = Math.max(1e-6d, localEnd - localStart);
            int a = useX ? current.x : current.y;
            int b = useX ? next.x : next.y;
            // For example, keys at 0 s (x=100) and 0.25 s (x=140) with start 0 give
            // "100+(t-0)/0.25*(40)".
            String linear = a
                    + "+(t-"
                    + formatSeconds(localStart)
                    + ")/"
                    + formatSeconds(delta)
                    + "*("
                    + (b - a)
                    + ")";
            // `\\,` in Java yields `\,`, which escapes the comma so the filter parser doesn't read
            // it as a filter separator. A single interval gives
            // `if(lte(t\,0.25)\,<linear>\,<rest>)`.
            expr = "if(lte(t\\,"
                    + formatSeconds(localEnd)
                    + ")\\,"
                    + linear
                    + "\\,"
                    + expr
                    + ")";
        }
        return expr;
    }

    /**
     * 将 FFmpeg filter 脚本写入文件。
     * <p>
     * 视频按 SEGMENT_SECONDS 秒分段，每段裁剪、缩放后再拼接，
     * 可选叠加第二路输入作为水印，最后转换像素格式。
     *
     * @param scriptFile 要创建的输出脚本文件。
     * @param frames 视频帧列表。
     * @param geometry 视频几何体对象。包含裁剪和缩放参数。
     * @param durationSeconds 视频时长（秒）。
     * @throws IOException 当文件写入操作失败时抛出。
     */
    public static void writeFilterScript(
            File scriptFile,
            List<FollowBallCameraPlanner.Frame> frames,
            FollowBallCameraPlanner.Geometry geometry,
            double durationSeconds) throws IOException {
        // No overlay, so the margin is unused.
        writeOverlayFilterScript(scriptFile, frames, geometry, durationSeconds, false, 0);
    }

    public static void writeOverlayFilterScript(
            File scriptFile,
            List<FollowBallCameraPlanner.Frame> frames,
            FollowBallCameraPlanner.Geometry geometry,
            double durationSeconds,
            boolean hasOverlay,
            int overlayMarginPx) throws IOException {
        // At least two track frames and a positive duration are required. This throws before the
        // script file is created or truncated.
        if (frames.size() < 2 || durationSeconds <= 0d) {
            throw new IllegalArgumentException("没有可导出的镜头轨迹");
        }
        // `Math.max(1, …)` guarantees at least one segment even if the division rounds to 0.
        int segmentCount = Math.max(1, (int) Math.ceil(durationSeconds / SEGMENT_SECONDS));
        try (BufferedWriter writer = Files.newBufferedWriter(scriptFile.toPath(), StandardCharsets.UTF_8)) {
            for (int segment = 0; segment < segmentCount; segment++) {
                double segmentStart = segment * SEGMENT_SECONDS;
                // Only the last segment can be shorter. For example, a 30 s clip ends its third
                // segment at 30, not 36.
                double segmentEnd = Math.min(durationSeconds, segmentStart + SEGMENT_SECONDS);
                List<KeyFrame> segmentKeys = sampleKeyFrames(frames, geometry, segmentStart, segmentEnd);
                String x = buildInterpolation(segmentKeys, true, segmentStart);
                String y = buildInterpolation(segmentKeys, false, segmentStart);
                // Each segment is trimmed, re-timed from 0, forced to 30 fps, cropped with the
                // time-varying x/y, and scaled up to cover the output size. It is then cropped to
                // exactly that size with square pixels and labelled `v<segment>`. The `%.6f` times
                // use `Locale.US` so the decimal mark stays '.'.
                writer.write(String.format(
                        Locale.US,
                        "[0:v]trim=start=%.6f:end=%.6f,setpts=PTS-STARTPTS,fps=30,crop=%d:%d:x='%s':y='%s',"
                                + "scale=%d:%d:flags=bicubic:force_original_aspect_ratio=increase:force_divisible_by=2,"
                                + "crop=%d:%d,setsar=1[v%d];\n",
                        segmentStart,
                        segmentEnd,
                        geometry.cropWidth,
                        geometry.cropHeight,
                        x,
                        y,
                        geometry.outputWidth,
                        geometry.outputHeight,
                        geometry.outputWidth,
                        geometry.outputHeight,
                        segment));
            }
            // Lists every segment label in order as the concat inputs; their count must equal `n`.
            for (int segment = 0; segment < segmentCount; segment++) {
                writer.write("[v" + segment + "]");
            }
            writer.write("concat=n=" + segmentCount + ":v=1:a=0[follow];\n");
            // The watermark sits `overlayMarginPx` in from the left and up from the bottom edge
            // (`H-h-margin`). `eof_action=repeat` keeps its last frame showing for the whole
            // video. Both branches end in `[v]`, the label the command maps.
            if (hasOverlay) {
                writer.write("[1:v]format=rgba[wm];[follow][wm]overlay=x="
                        + overlayMarginPx
                        + ":y=H-h-"
                        + overlayMarginPx
                        + ":eof_action=repeat:repeatlast=1,format=yuv420p[v]\n");
            } else {
                writer.write("[follow]format=yuv420p[v]\n");
            }
        }
    }

    /**
     * 关键帧数据类。
     * <p>
     * 该类表示时间轴上的一个关键点，包含时间点和对应的裁剪坐标位置。
     * 在插值过程中用于生成裁剪坐标的 FFmpeg 表达式。
     */
    public static final class KeyFrame {
        /**
         * Absolute time in seconds, taken from the sampled second.
         */
        public final double time;
        public final int x;
        public final int y;

        /**
         * 创建关键帧对象。
         *
         * @param time 帧的时间点（秒）。
         * @param x 裁剪 X 坐标（像素）。
         * @param y 裁剪 Y 坐标（像素）。
         */
        public KeyFrame(double time, int x, int y) {
            this.time = time;
            this.x = x;
            this.y = y;
        }
    }
}
