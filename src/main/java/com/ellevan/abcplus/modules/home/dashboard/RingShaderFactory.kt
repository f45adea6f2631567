/*
 * Supplies a sweep gradient centred on the drawable, rebuilt for each new size.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.graphics.SweepGradient
import android.graphics.drawable.ShapeDrawable

internal class RingShaderFactory : ShapeDrawable.ShaderFactory() {
    override fun resize(width: Int, height: Int): SweepGradient {
        // First and last colours match, so the full turn closes without a seam; null positions
        // spread the colours evenly.
        return SweepGradient(
            width / 2f,
            height / 2f,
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
