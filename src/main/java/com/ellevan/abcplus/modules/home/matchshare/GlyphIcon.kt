/*
 * Draws small line-and-fill icons as an Android Drawable. The Kind, color and stroke width are
 * fixed when the drawable is built. draw() takes the largest square centred in the bounds and
 * moves the canvas so that square starts at the origin. Each Kind then places its shapes as
 * fractions of the square's side s, so any glyph scales to any size. One shared Paint is reset at
 * the start of every draw, and single cases switch it to fill or change its color as they go.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Vector glyphs (chat bubble, WeChat, download, copy, more, scan, keyboard, photo, …).
 */
internal class GlyphIcon(
    private val kind: Kind,
    private val color: Int,
    private val strokePx: Float,
) : Drawable() {
    /**
     * Each value selects exactly one branch of the when in draw().
     */
    enum class Kind {
        CHAT,
        WECHAT,
        DOWNLOAD,
        COPY,
        MORE,
        SCAN,
        KEYBOARD,
        PHOTO,
        CLOSE,
        PLAY,
        PEOPLE,
        MORE_CIRCLE,
    }

    /**
     * Caps and joins are set once here, while color, width and style are assigned again on every
     * draw because some cases change them partway through.
     */
    private val paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Example: bounds 100×60 gives s = 60 and a translate of (50−30, 30−30) = (20, 0), so the
        // square glyph is centred horizontally.
        val s = minOf(b.width(), b.height()).toFloat()
        // The matching restore() at the end undoes the translate, so the caller's canvas matrix
        // comes back unchanged.
        canvas.save()
        canvas.translate(b.exactCenterX() - s / 2f, b.exactCenterY() - s / 2f)
        paint.color = color
        paint.strokeWidth = strokePx
        // This is the default stroke style. Because it is reset on every call, a FILL left by an
        // earlier draw cannot carry over into the next one.
        paint.style = Paint.Style.STROKE

        when (kind) {
            Kind.CHAT -> {
                // The body is a filled oval, and a closed triangle overlapping its lower left
                // forms the tail.
                paint.style = Paint.Style.FILL
                canvas.drawOval(scaledRect(s, 0.08f, 0.14f, 0.92f, 0.78f), paint)
                val tail = Path().apply {
                    moveTo(s * 0.24f, s * 0.62f)
                    lineTo(s * 0.16f, s * 0.9f)
                    lineTo(s * 0.44f, s * 0.74f)
                    close()
                }
                canvas.drawPath(tail, paint)
            }
            Kind.WECHAT -> {
                // The shapes are laid out on a 28-unit grid. The translate centres a 24-unit-tall
                // band vertically. Example: s = 56 gives unit = 2 and a shift of (56 − 48) / 2 =
                // 4.
                val unit = s / 28f
                // An offscreen layer is needed so that the CLEAR paint erases only what this glyph
                // drew, not whatever lies beneath the drawable. restoreToCount then composites the
                // layer back.
                val saved = canvas.saveLayer(0f, 0f, s, s, null)
                canvas.translate(0f, (s - 24f * unit) / 2f)
                paint.style = Paint.Style.FILL
                // Anything drawn with CLEAR becomes fully transparent inside the layer, which
                // punches holes in shapes already drawn.
                val cutout = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
                drawOvalAndTriangle(
                    canvas,
                    unit,
                    this,
                    0f,
                    0f,
                    19f,
                    16.5f,
                    floatArrayOf(3.5f, 13f, 2.5f, 18.5f, 8.5f, 15.5f),
                )
                // Clears two eye holes in the first bubble.
                for (cx in floatArrayOf(6.3f, 12.7f)) {
                    canvas.drawCircle(cx * unit, 6.6f * unit, 1.35f * unit, cutout)
                }
                // This clearing oval spans 9.4–29.6, wider than the second bubble's 11–28. That
                // leaves a transparent ring that separates the two bubbles where they overlap.
                canvas.drawOval(RectF(9.4f * unit, 7.4f * unit, 29.6f * unit, 24.6f * unit), cutout)
                // The second bubble is drawn after the ring is cleared, so it sits inside the gap.
                // Its tail points to the lower right.
                drawOvalAndTriangle(
                    canvas,
                    unit,
                    this,
                    11f,
                    9f,
                    17f,
                    14f,
                    floatArrayOf(24f, 20.5f, 26.3f, 24f, 20.5f, 22.4f),
                )
                // The eyes are cut after the second bubble is drawn; cutting them before would let
                // the bubble fill them back in.
                for (cx in floatArrayOf(16.8f, 22.2f)) {
                    canvas.drawCircle(cx * unit, 14.6f * unit, 1.15f * unit, cutout)
                }
                canvas.restoreToCount(saved)
            }
            // The tray path is left open, leaving a gap in its top edge between 0.30 and 0.70. The
            // shaft ends at 0.64, exactly where the chevron head meets.
            Kind.DOWNLOAD -> {
                val arrow = Path().apply {
                    moveTo(s * 0.30f, s * 0.34f)
                    lineTo(s * 0.18f, s * 0.34f)
                    lineTo(s * 0.18f, s * 0.88f)
                    lineTo(s * 0.82f, s * 0.88f)
                    lineTo(s * 0.82f, s * 0.34f)
                    lineTo(s * 0.70f, s * 0.34f)
                }
                canvas.drawPath(arrow, paint)
                canvas.drawLine(s * 0.5f, s * 0.1f, s * 0.5f, s * 0.64f, paint)
                val head = Path().apply {
                    moveTo(s * 0.36f, s * 0.5f)
                    lineTo(s * 0.5f, s * 0.64f)
                    lineTo(s * 0.64f, s * 0.5f)
                }
                canvas.drawPath(head, paint)
            }
            // The front sheet is a rounded rect. The back sheet is an open path tracing only its
            // left and top edges, and both ends stop short of the front sheet.
            Kind.COPY -> {
                canvas.drawRoundRect(scaledRect(s, 0.30f, 0.26f, 0.84f, 0.90f), s * 0.08f, s * 0.08f, paint)
                val back = Path().apply {
                    moveTo(s * 0.20f, s * 0.72f)
                    lineTo(s * 0.16f, s * 0.72f)
                    lineTo(s * 0.16f, s * 0.10f)
                    lineTo(s * 0.66f, s * 0.10f)
                    lineTo(s * 0.66f, s * 0.16f)
                }
                canvas.drawPath(back, paint)
            }
            Kind.MORE -> {
                paint.style = Paint.Style.FILL
                // Three filled dots with radius 0.08s, spaced evenly across the middle row.
                for (x in floatArrayOf(0.20f, 0.50f, 0.80f)) {
                    canvas.drawCircle(s * x, s * 0.5f, s * 0.08f, paint)
                }
            }
            // The ring is stroked before the style is switched to FILL, so the ring stays an
            // outline while the dots are solid.
            Kind.MORE_CIRCLE -> {
                val c = s * 0.5f
                canvas.drawCircle(c, c, s * 0.42f, paint)
                paint.style = Paint.Style.FILL
                for (x in floatArrayOf(0.30f, 0.50f, 0.70f)) {
                    canvas.drawCircle(s * x, c, s * 0.055f, paint)
                }
            }
            Kind.SCAN -> {
                val inset = 0.1f
                val corner = 0.28f
                for ((cx, cy) in listOf(
                    inset to inset,
                    (1f - inset) to inset,
                    inset to (1f - inset),
                    (1f - inset) to (1f - inset),
                )) {
                    // These signs point each bracket's arms inward. Example: the corner (0.9, 0.1)
                    // gives dx2 = −1 and dy2 = 1, so the path runs from (0.9, 0.38) to (0.9, 0.1)
                    // to (0.62, 0.1).
                    val dx2 = if (cx < 0.5f) 1 else -1
                    val dy2 = if (cy < 0.5f) 1 else -1
                    val path = Path().apply {
                        moveTo(s * cx, s * (cy + dy2 * corner))
                        lineTo(s * cx, s * cy)
                        lineTo(s * (cx + dx2 * corner), s * cy)
                    }
                    canvas.drawPath(path, paint)
                }
                canvas.drawRoundRect(scaledRect(s, 0.32f, 0.32f, 0.68f, 0.68f), s * 0.04f, s * 0.04f, paint)
            }
            Kind.KEYBOARD -> {
                canvas.drawRoundRect(scaledRect(s, 0.06f, 0.22f, 0.94f, 0.78f), s * 0.10f, s * 0.10f, paint)
                // The key dots are filled, then the style goes back to STROKE for the space-bar
                // line.
                paint.style = Paint.Style.FILL
                for (x in floatArrayOf(0.26f, 0.42f, 0.58f, 0.74f)) {
                    canvas.drawCircle(s * x, s * 0.42f, s * 0.035f, paint)
                }
                paint.style = Paint.Style.STROKE
                canvas.drawLine(s * 0.30f, s * 0.60f, s * 0.70f, s * 0.60f, paint)
            }
            Kind.PHOTO -> {
                canvas.drawRoundRect(scaledRect(s, 0.08f, 0.16f, 0.92f, 0.84f), s * 0.10f, s * 0.10f, paint)
                // The sun is a stroked circle, and the mountain ridge below it is an open
                // polyline.
                canvas.drawCircle(s * 0.34f, s * 0.38f, s * 0.07f, paint)
                val mountain = Path().apply {
                    moveTo(s * 0.12f, s * 0.76f)
                    lineTo(s * 0.40f, s * 0.52f)
                    lineTo(s * 0.58f, s * 0.66f)
                    lineTo(s * 0.70f, s * 0.56f)
                    lineTo(s * 0.90f, s * 0.74f)
                }
                canvas.drawPath(mountain, paint)
            }
            Kind.CLOSE -> {
                canvas.drawLine(s * 0.20f, s * 0.20f, s * 0.80f, s * 0.80f, paint)
                canvas.drawLine(s * 0.80f, s * 0.20f, s * 0.20f, s * 0.80f, paint)
            }
            Kind.PLAY -> {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(s * 0.5f, s * 0.5f, s * 0.5f, paint)
                // After the disc is filled, the color switches to white so the triangle shows
                // against the disc. This is why color is reset at the top of every draw.
                paint.color = Color.WHITE
                val tri = Path().apply {
                    moveTo(s * 0.40f, s * 0.30f)
                    lineTo(s * 0.72f, s * 0.50f)
                    lineTo(s * 0.40f, s * 0.70f)
                    close()
                }
                canvas.drawPath(tri, paint)
            }
            Kind.PEOPLE -> {
                paint.style = Paint.Style.FILL
                // Two filled heads and two rounded bodies. The right figure is drawn smaller and
                // after the left one, and since both use one color, the overlapping shapes merge.
                canvas.drawCircle(s * 0.36f, s * 0.34f, s * 0.14f, paint)
                canvas.drawCircle(s * 0.68f, s * 0.38f, s * 0.11f, paint)
                canvas.drawRoundRect(scaledRect(s, 0.12f, 0.56f, 0.60f, 0.86f), s * 0.15f, s * 0.15f, paint)
                canvas.drawRoundRect(scaledRect(s, 0.50f, 0.58f, 0.90f, 0.84f), s * 0.13f, s * 0.13f, paint)
            }
        }
        canvas.restore()
    }

    /**
     * Converts fractional edges to pixels in the translated space. Example: s = 40 and l = 0.08
     * give 3.2.
     */
    private fun scaledRect(s: Float, l: Float, t: Float, r: Float, b: Float) = RectF(s * l, s * t, s * r, s * b)

    companion object {
        // Reaches the private paint through the GlyphIcon it is given. It fills an oval at (ol,
        // ot) of size ow×oh grid units, plus a triangle whose three x,y vertex pairs come from
        // tri.
        private fun drawOvalAndTriangle(
            canvas: Canvas,
            unit: Float,
            paint: GlyphIcon,
            ol: Float,
            ot: Float,
            ow: Float,
            oh: Float,
            tri: FloatArray,
        ) {
            canvas.drawOval(
                RectF(ol * unit, ot * unit, (ol + ow) * unit, (ot + oh) * unit),
                paint.paint,
            )
            val path = Path().apply {
                moveTo(tri[0] * unit, tri[1] * unit)
                lineTo(tri[2] * unit, tri[3] * unit)
                lineTo(tri[4] * unit, tri[5] * unit)
                close()
            }
            canvas.drawPath(path, paint.paint)
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Reported as translucent because the glyphs cover only part of the bounds and leave the rest
     * transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
}
