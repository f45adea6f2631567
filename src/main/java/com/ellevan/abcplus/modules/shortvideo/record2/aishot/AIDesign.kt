/*
 * Derives a light or dark palette once from the context's night-mode flag and builds text views,
 * buttons and rounded or gradient drawables from it. Every dp size passes through dpToPx, which
 * rounds to whole pixels first. Buttons share the single pressListener, whose scale animation
 * leaves the touch unconsumed so clicks still fire. The companion holds fixed accent colors and
 * formatters for durations, clock times and relative timestamps that need no instance.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 页面基础样式：负责颜色、间距和控件复用。
 */
class AIDesign(val context: Context) {
    /**
     * Read once at construction, and every color below is fixed from it, so a later theme change
     * needs a new instance.
     */
    val darkMode = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    val backgroundColor = if (darkMode) 0xFF0B0C10.toInt() else 0xFFF2F3F7.toInt()
    val surfaceColor = if (darkMode) 0xFF1B1C21.toInt() else 0xFFFFFFFF.toInt()
    val textColor = if (darkMode) 0xFFF2F3F5.toInt() else 0xFF111318.toInt()
    val subtextColor = if (darkMode) 0xFF8E94A3.toInt() else 0xFF7C8395.toInt()
    val lineColor = if (darkMode) 0xFF5A606C.toInt() else 0xFFB4BAC6.toInt()
    val shadowColor = if (darkMode) 0x1AFFFFFF else 0x14111318
    val translucentTint = if (darkMode) 0x14FFFFFF else 0x0D111318

    val density = context.resources.displayMetrics.density

    /**
     * Rounds to whole pixels: with density 2.75, 1.5dp gives 4.125 and becomes 4.0.
     */
    fun dpToPx(value: Float): Float = (value * density).roundToInt().toFloat()

    fun dpToPxInt(value: Int): Int = dpToPx(value.toFloat()).toInt()

    @SuppressLint("ClickableViewAccessibility")
    val pressListener = View.OnTouchListener { view, event -> animatePress(view, event) }

    /**
     * On API 28+ the weight is clamped to 100..900, so 1000 becomes 900; older versions only tell
     * bold (600 or more) from normal. numeric picks the sans-serif family instead of the default.
     */
    fun buildTypeface(weight: Int, numeric: Boolean = false): Typeface {
        val base = if (numeric) Typeface.create("sans-serif", Typeface.NORMAL) else Typeface.DEFAULT
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(base, weight.coerceIn(100, 900), false)
        } else {
            Typeface.create(base, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    fun createTextView(
        text: CharSequence?,
        size: Float,
        color: Int,
        weight: Int = 400,
        maxLines: Int = 1,
        gravity: Int = Gravity.START,
        numeric: Boolean = false
    ): TextView {
        return TextView(context).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
            setTextColor(color)
            typeface = buildTypeface(weight, numeric)
            includeFontPadding = false
            // A maxLines of zero or less leaves the TextView's line limit as it was; 1 also forces
            // single-line mode.
            if (maxLines > 0) {
                this.maxLines = maxLines
            }
            if (maxLines == 1) {
                setSingleLine(true)
            }
            ellipsize = TextUtils.TruncateAt.END
            this.gravity = gravity
            // Tabular figures give digits equal widths, so changing numbers do not shift the
            // layout.
            if (numeric) {
                fontFeatureSettings = "tnum"
            }
        }
    }

    /**
     * radius is in dp and converted here, while strokeWidth is used as raw pixels; no stroke is
     * added when it is 0 or less.
     */
    fun createRoundedDrawable(
        fillColor: Int,
        radius: Float,
        strokeWidth: Int = 0,
        strokeColor: Int = Color.TRANSPARENT
    ): GradientDrawable {
        return GradientDrawable().apply {
            setColor(fillColor)
            cornerRadius = dpToPx(radius).toFloat()
            if (strokeWidth > 0) {
                setStroke(strokeWidth, strokeColor)
            }
        }
    }

    /**
     * Only light mode gets the 3dp elevation and tinted shadow; in dark mode the view's elevation
     * is left unchanged.
     */
    fun applyCardBackground(view: View, radius: Float) {
        view.background = createRoundedDrawable(surfaceColor, radius)
        if (!darkMode) {
            view.elevation = dpToPx(3f).toFloat()
            view.applyShadow()
        }
    }

    /**
     * Primary buttons get accentRed fill, white text and, on API 28+, a red-tinted 6dp shadow;
     * others use surfaceColor and textColor. Height is fixed at 52dp with match-parent width
     * through LinearLayout params.
     */
    fun createButton(text: String, primary: Boolean): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = buildTypeface(700)
            setTextColor(if (primary) Color.WHITE else textColor)
            background = createRoundedDrawable(if (primary) accentRed else surfaceColor, 26f)
            if (primary) {
                elevation = dpToPx(6f).toFloat()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    outlineSpotShadowColor = accentRed
                    outlineAmbientShadowColor = accentRed
                }
            }
            isClickable = true
            setOnTouchListener(pressListener)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPxInt(52)
            )
        }
    }

    /**
     * As a member extension it can only be called where an AIDesign is in scope; below API 28 it
     * does nothing.
     */
    fun View.applyShadow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = 0x22111318
            outlineSpotShadowColor = 0x22111318
        }
    }

    /**
     * Scales to 97% on press and back to full size on release or cancel; returning false leaves
     * the event unconsumed, so the view's own click handling still runs.
     */
    private fun animatePress(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(90L).start()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.animate().scaleX(1f).scaleY(1f).setDuration(140L).start()
            }
        }
        return false
    }

    fun createGradientDrawable(
        colors: IntArray,
        orientation: GradientDrawable.Orientation,
        radius: Float = 0f
    ): GradientDrawable {
        return GradientDrawable(orientation, colors).apply {
            cornerRadius = dpToPx(radius).toFloat()
        }
    }

    /**
     * Disabled views also drop to 45% opacity.
     */
    fun applyEnabledState(view: TextView, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.45f
    }

    companion object {
        const val accentRed = 0xFFFF6B1A.toInt()
        const val successGreen = 0xFF30D158.toInt()
        const val warmOrange = 0xFFFF9F0A.toInt()
        const val deepBlue = 0xFF0A84FF.toInt()
        const val coralRed = 0xFFFF453A.toInt()
        const val amber = 0xFFFFB020.toInt()
        const val cyan = 0xFF3DDCFF.toInt()
        const val yellow = 0xFFFFD60A.toInt()
        const val navy = 0xFF1C2230.toInt()

        /**
         * Minutes are split out only from 60 up: 75 gives "1 分 15 秒", and 45 gives "45 秒".
         */
        fun formatSeconds(seconds: Int): String {
            return if (seconds >= 60) "${seconds / 60} 分 ${seconds % 60} 秒" else "$seconds 秒"
        }

        /**
         * Fractions are truncated and negatives clamped to 0: 125.7 gives "02:05", and 6000 gives
         * "100:00".
         */
        fun formatClock(seconds: Double): String {
            val totalSeconds = max(0, seconds.toInt())
            return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60)
        }

        /**
         * Under a minute, including a createdAt in the future, gives the just-now text, and under
         * an hour gives minutes. Past that, calendar days decide: 90 minutes earlier on the same
         * day gives "1 小时前", any time on the previous date gives yesterday, 2 to 6 days give a
         * count, and older times give month and day.
         */
        fun formatRelativeTime(createdAt: Long, nowAt: Long = System.currentTimeMillis()): String {
            val deltaSeconds = (nowAt - createdAt) / 1000L
            return when {
                deltaSeconds < 60L -> "刚刚"
                deltaSeconds < 3600L -> "${deltaSeconds / 60L} 分钟前"
                else -> {
                    // Calendar.getInstance uses the default time zone, so day boundaries follow
                    // the device's local date.
                    val createdCalendar = Calendar.getInstance().apply { timeInMillis = createdAt }
                    val todayCalendar = Calendar.getInstance().apply { timeInMillis = nowAt }
                    val deltaDays = dayOfYear(todayCalendar) - dayOfYear(createdCalendar)
                    when {
                        deltaDays == 0 -> "${deltaSeconds / 3600L} 小时前"
                        deltaDays == 1 -> "昨天"
                        deltaDays in 2..6 -> "$deltaDays 天前"
                        else -> "${createdCalendar.get(Calendar.MONTH) + 1}月${createdCalendar.get(Calendar.DAY_OF_MONTH)}日"
                    }
                }
            }
        }

        // 按公历累计此前各年天数（含闰年）再加年内天数，得到可相减比较的天序号
        private fun dayOfYear(calendar: Calendar): Int {
            val previousYears = calendar.get(Calendar.YEAR) - 1
            return previousYears * 365 + previousYears / 4 - previousYears / 100 + previousYears / 400 +
                calendar.get(Calendar.DAY_OF_YEAR)
        }
    }
}
