package com.ellevan.abcplus.modules.home.creator

import android.graphics.Color
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * 把配音字幕写成 ASS 文件，供 ffmpeg 的 subtitles 滤镜烧录。
 *
 * [subtitle] 是工程里的字幕样式：size 为字号占画面短边的比例，color / stroke 为 #RRGGBB 颜色，
 * bottom 为底边距占画面高度的比例；缺失时用白字黑边、底部居中。
 */
object CreatorCaptions {

    /** Each line is {text, start, dur} in seconds; times are shifted back by [offset] seconds. */
    fun writeAss(subtitle: JSONObject, lines: List<JSONObject>, width: Int, height: Int, file: File, offset: Double) {
        val shortSide = minOf(width, height)
        val fontSize = (shortSide * subtitle.optDouble("size", 0.06)).roundToInt().coerceAtLeast(8)
        val marginV = (height * subtitle.optDouble("bottom", 0.08)).roundToInt()
        val primary = assColor(subtitle.optString("color"), Color.WHITE)
        val outline = assColor(subtitle.optString("stroke"), Color.BLACK)
        val text = StringBuilder()
            .append("[Script Info]\nScriptType: v4.00+\nPlayResX: $width\nPlayResY: $height\nWrapStyle: 0\n\n")
            .append("[V4+ Styles]\nFormat: Name, Fontname, Fontsize, PrimaryColour, OutlineColour, BackColour, Bold, ")
            .append("BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV\n")
            .append("Style: Default,${subtitle.optString("font").ifBlank { "Noto Sans CJK SC" }},$fontSize,")
            .append("$primary,$outline,&H00000000,-1,1,${(fontSize / 12).coerceAtLeast(1)},0,2,")
            .append("${width / 20},${width / 20},$marginV\n\n")
            .append("[Events]\nFormat: Layer, Start, End, Style, Text\n")
        for (line in lines) {
            val caption = line.optString("text").trim()
            val start = line.optDouble("start", 0.0) - offset
            val end = start + line.optDouble("dur", 0.0)
            // Lines that are empty or end before the offset are left out; one that began earlier starts at 0.
            if (caption.isEmpty() || end <= 0.0) continue
            text.append("Dialogue: 0,${assTime(maxOf(start, 0.0))},${assTime(end)},Default,")
                .append(caption.replace("\r", "").replace("\n", "\\N").replace("{", "(").replace("}", ")"))
                .append('\n')
        }
        file.writeText(text.toString())
    }

    /** Seconds as H:MM:SS.cc. */
    fun assTime(seconds: Double): String {
        val centis = (seconds * 100).roundToInt()
        return String.format(Locale.US, "%d:%02d:%02d.%02d", centis / 360000, centis / 6000 % 60, centis / 100 % 60, centis % 100)
    }

    /** #RRGGBB as ASS &HAABBGGRR; unreadable text gives [fallback]. */
    private fun assColor(text: String, fallback: Int): String {
        val color = runCatching { Color.parseColor(text) }.getOrDefault(fallback)
        return String.format(Locale.US, "&H%02X%02X%02X%02X", 255 - Color.alpha(color), Color.blue(color), Color.green(color), Color.red(color))
    }
}
