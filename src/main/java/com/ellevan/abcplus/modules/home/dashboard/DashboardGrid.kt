/*
 * Shows DashboardEntry rows in a two-column grid where "small" rows take one column and all others
 * span both. Each bind builds a fresh view from the supplied cell function. setRows swaps the list
 * and rebinds everything, while notifySmallCellsChanged rebinds only attached "small" and
 * "featured" rows.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class DashboardGrid(context: Context, private val cell: (DashboardEntry) -> View) : RecyclerView(context) {
    private var rows: List<DashboardEntry> = emptyList()

    init {
        layoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Reads rows directly, so it must see the same list the adapter counts.
                override fun getSpanSize(position: Int): Int = if (rows[position].kind == "small") 1 else 2
            }
        }
        adapter = Cells()
        itemAnimator = null
        clipToPadding = false
        // Bottom padding with clipToPadding off lets the last rows scroll up past that space.
        setPadding(0, 0, 0, context.dpToPx(110f).toInt())
    }

    fun setRows(newRows: List<DashboardEntry>) {
        rows = newRows
        adapter?.notifyDataSetChanged()
    }

    fun reset() {
    }

    fun notifySmallCellsChanged() {
        for (i in 0 until childCount) {
            val position = getChildAdapterPosition(getChildAt(i))
            // Skips children whose position is -1 (NO_POSITION), such as views still being laid
            // out.
            if (position >= 0 && rows[position].kind in listOf("small", "featured")) adapter?.notifyItemChanged(position)
        }
    }

    private inner class Cells : Adapter<Holder>() {
        override fun getItemCount(): Int = rows.size
        override fun onCreateViewHolder(p: ViewGroup, type: Int): Holder = Holder(FrameLayout(context))
        override fun onBindViewHolder(h: Holder, pos: Int) {
            // Holders are recycled, so the previous cell view is removed before the new one is
            // added.
            h.box.removeAllViews()
            val row = rows[pos]
            if (row.kind == "small") {
                // Span 0 is the left column: it gets 16 left and 5 right, and the right column
                // gets the mirror, leaving a 10-unit gap between them.
                val span = (layoutManager as GridLayoutManager).spanSizeLookup.getSpanIndex(pos, 2)
                h.box.setPadding(context.dpToPx(if (span == 0) 16f else 5f).roundToInt(), 0, context.dpToPx(if (span == 0) 5f else 16f).roundToInt(), 0)
            } else {
                h.box.setPadding(0, 0, 0, 0)
            }
            h.box.addView(cell(row))
            h.box.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    private class Holder(val box: FrameLayout) : androidx.recyclerview.widget.RecyclerView.ViewHolder(box)
}
