/*
 * Paints the welcome backdrop in layers using one Paint, swapping its shader for each layer: the
 * base gradient, then two glowing blobs, then a vertical shade that ends in page. Later layers
 * draw over earlier ones, so this order decides what tints what.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View
import kotlin.math.max

/**
 * 欢迎页背景：深色线性渐变 + 两团径向光斑 + 竖向遮罩渐变，底部过渡到 [page] 色。
 * 100% 代码绘制（无图片）。
 * 光斑位置与半径以 400 × 440 的基准尺寸计算，再按实际画布尺寸缩放。
 */
internal class WelcomeGlow(ctx: Context, private val page: Int) : View(ctx) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    fun reset() {}
    override fun onDraw(c: Canvas) {
        val W = width.toFloat(); val H = height.toFloat()
        // 背景渐变始终拉伸铺满
        paint.shader = LinearGradient(W * 0.40f, 0f, W * 0.60f, H,
            intArrayOf(0xFF141A33.toInt(), 0xFF1B1F3F.toInt(), 0xFF0E1120.toInt()),
            floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP)
        // 把按 400×440 基准算的尺寸缩放到实际画布尺寸
        val lsy = H / 440f
        val lsx = W / 400f
        // Radii use the larger axis scale. For example, an 800×440 canvas gives lsx 2, lsy 1 and a
        // radius of 500 for the top-right blob.
        val coreScale = max(lsx, lsy)
        c.drawRect(0f, 0f, W, H, paint)
        fun blob(cx: Float, cy: Float, r: Float, col: Int, edge: Int) {
            // Each blob fills the whole canvas. CLAMP holds the transparent edge colour beyond r,
            // so only the disc is tinted.
            paint.shader = RadialGradient(cx, cy, r, col, edge, Shader.TileMode.CLAMP)
            c.drawRect(0f, 0f, W, H, paint)
        }
        blob(340f * lsx, 80f * lsy, 250f * coreScale, 0x8CFF7A30.toInt(), 0x00FF7A30) // 右上
        blob(32f * lsx, 310f * lsy, 280f * coreScale, 0x8C5E5CE6.toInt(), 0x005E5CE6) // 左下
        // 顶部压暗，底部过渡到 page 色
        paint.shader = LinearGradient(0f, 0f, 0f, H,
            intArrayOf(0x40000000, 0x00000000, 0x00000000, 0x590A0C12, page),
            floatArrayOf(0f, 0.26f, 0.60f, 0.85f, 1f), Shader.TileMode.CLAMP)
        c.drawRect(0f, 0f, W, H, paint)
    }
}
