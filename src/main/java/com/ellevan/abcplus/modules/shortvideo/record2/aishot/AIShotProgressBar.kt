/*
 * Draws a rounded progress track whose orange gradient fill animates toward the latest progress
 * value, with an optional white shimmer band sweeping over the filled part. Setting progress
 * starts a 300 ms tween of fillFraction, which onDraw reads. Setting animating starts or cancels a
 * looping 1.4 s animator that drives shimmerPhase. Detaching from the window cancels that loop.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.view.View
import android.view.animation.LinearInterpolator

class AIShotProgressBar(context: Context, private val d: AIDesign) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var progress = 0f
        set(value) {
            // Clamped to 0..1, so 1.5 becomes 1; setting the current value again returns before
            // any animator starts.
            val target = value.coerceIn(0f, 1f)
            if (target == field) return
            // Tweens from the drawn fillFraction rather than the old progress, so the fill moves
            // on from where it is on screen.
            ValueAnimator.ofFloat(fillFraction, target).apply {
                duration = 300
                addUpdateListener { fillFraction = it.animatedValue as Float; invalidate() }
                start()
            }
            field = target
        }

    private var fillFraction = 0f
    private var shimmerPhase = 0f
    var animating = false
        set(value) {
            field = value
            if (value) {
                // The isStarted check keeps a repeated true from restarting the sweep at phase 0.
                if (!animator.isStarted) animator.start()
            } else {
                animator.cancel()
            }
        }

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1_400
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { shimmerPhase = it.animatedValue as Float; invalidate() }
    }
    private val path = Path()

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        // Clears the gradient left from the previous frame so the track draws in the plain tint.
        paint.shader = null
        paint.color = d.translucentTint
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)

        val fillWidth = width * fillFraction
        if (fillWidth <= 0f) return
        path.reset()
        path.addRoundRect(0f, 0f, fillWidth, height.toFloat(), radius, radius, Path.Direction.CW)
        canvas.save()
        // Clipping to the rounded fill keeps both the gradient and the shimmer inside the fill's
        // rounded ends.
        canvas.clipPath(path)
        // The gradient spans the full width, so the colour at a given x stays the same as progress
        // grows.
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, 0xFFFF8A3D.toInt(), 0xFFFF5A1F.toInt(), Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, fillWidth, height.toFloat(), paint)
        if (animating) {
            // Shimmer band sweeping across the filled part
            val shimmerWidth = d.dpToPx(60f)
            // Phase 0 puts the band fully left of the view and phase 1 fully past its right edge;
            // with width 300 and a 60 px band, left runs from -60 to 300.
            val left = -shimmerWidth + shimmerPhase * (width + shimmerWidth)
            paint.shader = LinearGradient(
                left,
                0f,
                left + shimmerWidth,
                0f,
                intArrayOf(0x00FFFFFF, 0x8CFFFFFF.toInt(), 0x00FFFFFF),
                null,
                Shader.TileMode.CLAMP
            )
            canvas.drawRect(left, 0f, left + shimmerWidth, height.toFloat(), paint)
        }
        canvas.restore()
    }
}
