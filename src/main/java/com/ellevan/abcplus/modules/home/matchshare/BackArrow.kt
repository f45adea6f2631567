/*
 * Draws a left-pointing back arrow as round-capped strokes inside its bounds: a horizontal shaft
 * at mid-height and a V at the shaft's left end. Colour and stroke width come from the constructor
 * and are applied on every draw.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * 左箭头（细横线 + 指向左的 V 形），自绘。
 */
class BackArrow(private val color: Int, private val stroke: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun draw(canvas: Canvas) {
        val r = bounds
        paint.color = color
        paint.strokeWidth = stroke
        val w = r.width().toFloat()
        val h = r.height().toFloat()
        // The shaft spans the middle 76% of the width.
        val x0 = r.left + w * 0.12f
        val x1 = r.right - w * 0.12f
        val cy = r.exactCenterY()
        // 横线
        canvas.drawLine(x0, cy, x1, cy, paint)
        // 箭头：在横线左端 V 形
        val arrowSpan = h * 0.36f
        val p = Path().apply {
            moveTo(x0 + arrowSpan, cy - arrowSpan)
            lineTo(x0, cy)
            lineTo(x0 + arrowSpan, cy + arrowSpan)
        }
        canvas.drawPath(p, paint)
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
