/*
 * Draws a circular progress ring behind a centered title and caption. On attach, an animator eases
 * progress from 0 toward targetValue over 1.1 s, invalidating on each frame. onDraw then paints a
 * faint full circle and a white arc starting at the top.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

/** 环形进度：挂到窗口后从 0 动画到 targetValue（1 对应整圈），中间显示文字和说明。 */
internal class AIShotRing(
    context: Context,
    private val design: AIDesign,
    private val targetValue: Float,
    text: String,
    caption: String,
) : FrameLayout(context) {

    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = design.dpToPx(9f)
    }

    init {
        // FrameLayout skips onDraw by default; without this the ring is never painted.
        setWillNotDraw(false)
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(design.createTextView(text, 20f, Color.WHITE, 900, gravity = Gravity.CENTER, maxLines = 1))
            addView(design.createTextView(caption, 10f, 0xd9ffffff.toInt(), 600, gravity = Gravity.CENTER))
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new animator is created on every attach, so re-attaching restarts the ring from 0.
        ValueAnimator.ofFloat(0f, targetValue).apply {
            duration = 1100L
            interpolator = PathInterpolator(0.3f, 0.9f, 0.3f, 1f)
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A 5dp inset is larger than half the 9dp stroke (4.5dp), so the rounded stroke stays
        // inside the view bounds.
        val inset = design.dpToPx(5f)
        val rect = RectF(inset, inset, width - inset, height - inset)
        paint.color = 0x40ffffff
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = Color.WHITE
        // -90 degrees starts at twelve o'clock; e.g. progress 0.75 sweeps 270 degrees clockwise.
        if (progress > 0f) canvas.drawArc(rect, -90f, 360f * progress, false, paint)
    }

    fun onProgressFinished() = Unit
}
