/*
 * Snaps a horizontal list so that the child whose left edge is nearest the inset ends up exactly
 * inset pixels from the start. findSnapView picks that child, and calculateDistanceToFinalSnap
 * returns the scroll needed to place it.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 让吸附停在子项左边缘距离 [inset] 处，而不是停到子项中心。
 */
internal class StartSnap(private val inset: Int) : LinearSnapHelper() {
    /**
     * The distance is positive when the child sits right of the inset. For example, left 120 with
     * inset 16 scrolls 104px.
     */
    override fun calculateDistanceToFinalSnap(
        lm: androidx.recyclerview.widget.RecyclerView.LayoutManager,
        target: View
    ): IntArray = intArrayOf(target.left - inset, 0)

    override fun findSnapView(
        lm: androidx.recyclerview.widget.RecyclerView.LayoutManager
    ): View? {
        var best: View? = null
        var bestDist = Int.MAX_VALUE
        val count = lm.childCount
        var i = 0
        while (i < count) {
            val v = lm.getChildAt(i)
            if (v != null) {
                // On a tie the earlier child wins, because only a strictly smaller distance
                // replaces best.
                val d = kotlin.math.abs(v.left - inset)
                if (d < bestDist) {
                    bestDist = d
                    best = v
                }
            }
            i++
        }
        return best
    }
}
