/*
 * Draws the circular agreement checkbox used on the login screen. When agreed is false it draws a
 * ring in the border color; when true it draws a filled primary-colored circle with a check glyph
 * centered inside. The agreed setter updates the accessibility description and redraws, so callers
 * only need to flip the property.
 */
package com.ellevan.abcplus.modules.login

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign

/**
 * 登录用的用户协议勾选圆圈：未选中为空心圆环，选中为实心圆 + 对勾。
 */
@SuppressLint("ViewConstructor")
class AgreeCheck(context: Context, private val design: ShareDesign) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val glyph = LoginGlyph(
        LoginGlyph.Kind.CHECK,
        inverseInkColor(design),
        design.toPxFloat(1.8f)
    )

    var agreed = false
        set(value) {
            field = value
            // Screen readers hear the checked state, because the visual state alone is not
            // announced.
            contentDescription = if (value) "同意用户协议和隐私政策，已勾选" else "同意用户协议和隐私政策，未勾选"
            invalidate()
        }

    init {
        // Assigning here runs the setter, so contentDescription is set from the start; the default
        // field value alone would not set it.
        agreed = false
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = design.toPxFloat(8f)
        if (agreed) {
            // 同意：实心圆 + 对勾
            paint.style = Paint.Style.FILL
            paint.color = design.textPrimaryColor
            canvas.drawCircle(cx, cy, radius, paint)
            // The check glyph fills a 10dp square centered on the circle, inside the 8dp-radius
            // disc.
            val glyphSize = design.toPxInt(10)
            val half = glyphSize / 2f
            glyph.setBounds(
                (cx - half).toInt(), (cy - half).toInt(),
                (cx + half).toInt(), (cy + half).toInt()
            )
            glyph.draw(canvas)
        } else {
            // 未同意：空心圆环
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = design.toPxFloat(1.5f)
            paint.color = design.borderColor
            // A stroke is centered on its path, so the radius shrinks by half the width. At 1.5dp,
            // the path sits at 7.25dp and the ring's outer edge lands at 8dp, the same as the
            // filled circle.
            canvas.drawCircle(cx, cy, radius - paint.strokeWidth / 2, paint)
        }
    }
}
