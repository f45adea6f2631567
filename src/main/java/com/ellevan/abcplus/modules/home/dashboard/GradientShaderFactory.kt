/*
 * Builds a vertical linear gradient over the drawable's full height: the given colour stays solid
 * for the top 30%, then blends into views.bgColor at the bottom.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable

internal class GradientShaderFactory(
    private val color: Int,
    private val views: DashboardViews
) : ShapeDrawable.ShaderFactory() {
    override fun resize(width: Int, height: Int): Shader {
        // For height 200, the colour is solid down to y=60, then fades to bgColor by y=200; CLAMP
        // repeats the end colours beyond that.
        return LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            intArrayOf(color, color, views.bgColor),
            floatArrayOf(0f, 0.3f, 1f),
            Shader.TileMode.CLAMP
        )
    }
}
