/*
 * Draws an ImageSpan whose drawable is stretched into a padded box around the span's own text,
 * with that text painted centred on top of it. getSize measures the text with the configured size
 * and weight, stores the box in rect and reports line extents equal to the box height. draw then
 * reuses rect, so it needs getSize to have run first for the same span. Instances come only from
 * the companion factories, which apply a configuration lambda after construction.
 */
package com.ellevan.abcplus.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

import androidx.annotation.ColorInt
import androidx.annotation.Px

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * @Describe 为了在ImageSpan上写入居中的文字
 */
class TextImageSpan : ImageSpan {
    @Px
    var horizontalPadding = 0

    @Px
    var verticalPadding = 0

    @Px
    var leftMargin = 0

    @Px
    var rightMargin = 0

    @Px
    var textSize = 0f

    @ColorInt
    var textColor = 0

    var textIsBold = false

    private constructor(context: Context, drawableRes: Int) : super(context, drawableRes)

    private constructor(drawable: Drawable) : super(drawable)

    /**
     * Padded text box, rebuilt on every getSize call and read by draw; until the span has been
     * measured it stays empty, so nothing visible would be drawn.
     */
    private val rect = Rect()

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // With null text the plain ImageSpan drawing is used instead.
        text?.let {
            canvas.save()
            // Offset that puts the box's vertical centre on the midpoint between the line's top
            // and bottom.
            val transY = (bottom - top) / 2 + top - rect.height() / 2f
            canvas.translate(leftMargin + x, transY)
            val drawable = drawable
            drawable.bounds = rect
            drawable.draw(canvas)
            canvas.restore()
            paint.color = textColor
            paint.textSize = textSize
            paint.textAlign = Paint.Align.CENTER
            // Baseline that centres the glyphs: the midpoint of top and bottom minus the midpoint
            // of the font's top and bottom metrics.
            val textY =
                ((bottom + top) - paint.fontMetrics.bottom - paint.fontMetrics.top) / 2
            canvas.drawText(
                it.subSequence(start, end).toString(),
                x + leftMargin + rect.width() / 2f,
                textY,
                paint
            )
        } ?: super.draw(canvas, text, start, end, x, top, y, bottom, paint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        paint.textSize = textSize
        paint.typeface = if (textIsBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        val fontHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        val textWidth = paint.measureText(text, start, end)
        rect.left = 0
        rect.top = 0
        rect.right = (textWidth + horizontalPadding * 2).roundToInt()
        rect.bottom = (fontHeight + verticalPadding * 2).roundToInt()
        // The extents split the box height unevenly around the baseline: a 40 px font height with
        // 10 px vertical padding gives a 60 px box, top becomes -40 and bottom 20, so the reported
        // line is exactly as tall as the box.
        val bottom = (rect.height() / 2f - fontHeight / 4f).toInt()
        val top = (rect.height() / 2f + fontHeight / 4f).toInt()
        fm?.apply {
            this.top = -top
            this.bottom = bottom

            ascent = -top
            descent = bottom
        }
        // The margins add width only outside the drawable, and draw shifts everything right by
        // leftMargin.
        return leftMargin + rightMargin + rect.width()
    }

    companion object {
        @JvmStatic
        fun textImageSpan(
            context: Context,
            drawableRes: Int,
            fill: TextImageSpan.() -> Unit
        ): TextImageSpan {
            val span = TextImageSpan(context, drawableRes)
            span.apply(fill)
            return span
        }

        @JvmStatic
        fun textImageSpan(drawable: Drawable, fill: TextImageSpan.() -> Unit): TextImageSpan {
            val span = TextImageSpan(drawable)
            span.apply(fill)
            return span
        }
    }
}
