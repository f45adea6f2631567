/*
 * Supplies a sweep gradient around the drawable's centre, recreated whenever the drawable is
 * resized.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.graphics.SweepGradient
import android.graphics.drawable.ShapeDrawable

internal class SweepShaderFactory : ShapeDrawable.ShaderFactory() {
    override fun resize(width: Int, height: Int): SweepGradient {
        // A 120×80 drawable sweeps around (60, 40).
        val centerX = width / 2f
        val centerY = height / 2f
        // Null positions space the six colours evenly; the repeated end colour closes the circle.
        return SweepGradient(
            centerX,
            centerY,
            intArrayOf(
                -53931,
                -24822,
                -13577896,
                -16087809,
                -10593050,
                -53931
            ),
            null
        )
    }
}
