/*
 * Draws a round check box in one of three states: a filled circle with a white check mark, a
 * filled circle with a white dash, or an empty ring. All geometry scales from the smaller side of
 * the view and is centered, so the view can be any size. onDraw reads state on each pass, so
 * assigning state does not change the picture until the view is invalidated.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import kotlin.math.min

/** 圆形勾选框：选中、部分选中、未选中 */
class ShareCheck(
    context: Context,
    private val design: ShareDesign,
    var state: State,
    private val onImage: Boolean = false,
    private val color: Int = 0xFF0A84FF.toInt(),
) : View(context) {

    enum class State { ON, PARTIAL, OFF }

    /**
     * One Paint is reused across the branches, so each branch sets its own style, color and stroke
     * before drawing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    fun noop() {}

    override fun onDraw(canvas: Canvas) {
        // The smaller side sets the size so that the circle fits inside non-square views.
        val s = min(width, height).toFloat()
        val stroke = design.toPxFloat(2f)
        val cx = width / 2f; val cy = height / 2f
        val r = s / 2f
        when (state) {
            State.ON, State.PARTIAL -> {
                paint.style = Paint.Style.FILL
                paint.color = color
                canvas.drawCircle(cx, cy, r, paint)
                paint.style = Paint.Style.STROKE
                paint.color = Color.WHITE
                // The mark's thickness scales with size: s = 60 gives a 6.6 px stroke.
                paint.strokeWidth = s * 0.11f
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeJoin = Paint.Join.ROUND
                path.reset()
                if (state == State.ON) {
                    // For s = 60 with the center at (30, 30), the check runs from (18, 30.6) to
                    // (27, 39.6) to (43.2, 21).
                    path.moveTo(cx - s * 0.20f, cy + s * 0.01f)
                    path.lineTo(cx - s * 0.05f, cy + s * 0.16f)
                    path.lineTo(cx + s * 0.22f, cy - s * 0.15f)
                } else {
                    path.moveTo(cx - s * 0.20f, cy)
                    path.lineTo(cx + s * 0.20f, cy)
                }
                canvas.drawPath(path, paint)
            }
            State.OFF -> {
                // 图片上：半透明黑底 + 白描边；普通：透明 + 边框色描边
                if (onImage) {
                    paint.style = Paint.Style.FILL; paint.color = Color.argb(0x40, 0, 0, 0)
                    canvas.drawCircle(cx, cy, r, paint)
                }
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = stroke
                paint.color = if (onImage) Color.WHITE else design.borderColor
                // The radius is reduced by half the stroke so the whole ring stays inside the view
                // instead of being clipped at the edge.
                canvas.drawCircle(cx, cy, r - stroke / 2, paint)
            }
        }
    }
}
