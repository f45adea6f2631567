/*
 * Converts dp to pixels and shrinks the result on screens whose smallest width is under 390dp.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.content.Context
import kotlin.math.min

fun Context.dpToPx(dp: Float): Float =
    dp * resources.displayMetrics.density * getUiScale(this)

fun getUiScale(c: Context): Float {
    val metrics = c.resources.displayMetrics
    val smallestWidthDp = min(metrics.widthPixels, metrics.heightPixels) / metrics.density
    // For example, a 312dp screen gives 0.80 and a 360dp screen gives about 0.92; 390dp or wider
    // gives 1.0.
    return (smallestWidthDp / 390f).coerceIn(0.80f, 1.0f)
}
