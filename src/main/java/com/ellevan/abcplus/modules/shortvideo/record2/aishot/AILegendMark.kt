/*
 * Draws one circular legend dot whose style depends on kind: 0 is a filled accentRed dot, 1 a
 * solid gray ring, and any other value a dashed accentRed ring.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.view.View

/**
 * 点位图例小点。
 */
class AILegendMark(
    context: Context,
    private val design: AIDesign,
    private val kind: Int
) : View(context) {

    fun prepare() = Unit

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        // Radius comes from width alone, inset by 1.5dp so strokes stay inside the view; width
        // 24px at density 2 gives 12 - 3 = 9px.
        val radius = width / 2f - design.dpToPx(1.5f)
        // The paint is reused across draws, so the dash effect from the last case has to be
        // cleared first.
        paint.pathEffect = null
        when (kind) {
            0 -> {
                paint.style = Paint.Style.FILL
                paint.color = AIDesign.accentRed
            }

            1 -> {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = design.dpToPx(2f).toFloat()
                paint.color = 0xFF8E95A3.toInt()
            }

            else -> {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = design.dpToPx(1.2f).toFloat()
                paint.color = AIDesign.accentRed
                paint.pathEffect = DashPathEffect(
                    floatArrayOf(design.dpToPx(2f).toFloat(), design.dpToPx(1.6f).toFloat()),
                    0f
                )
            }
        }
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
