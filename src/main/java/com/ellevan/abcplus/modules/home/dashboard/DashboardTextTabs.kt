/*
 * Draws a horizontal row of text tabs, each with an optional count after its title, and a small
 * rounded bar under the selected tab that slides to a newly selected one. A click or a selectTab
 * call restyles every tab through updateTabs. After that it animates indicatorX from the bar's old
 * spot to the new tab's center and reports the index through onSelect. The animator, onLayout and
 * onDraw all share indicatorX, where a value below zero means no position is known yet.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class DashboardTextTabs(
    context: Context,
    private val titles: List<String>,
    private val inkColor: Int,
    private val subColor: Int,
    private val unit: Float,
    private var selectedIndex: Int,
    private val onSelect: (Int) -> Unit
) : LinearLayout(context) {

    private val counts = IntArray(titles.size)
    private val tabViews = titles.map { TextView(context).apply { includeFontPadding = false; gravity = Gravity.TOP } }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = inkColor }
    private var indicatorX = -1f

    val selected: Int
        get() = selectedIndex

    init {
        orientation = HORIZONTAL
        gravity = Gravity.TOP
        // ViewGroups skip onDraw by default, so without this the indicator bar is never drawn.
        setWillNotDraw(false)
        tabViews.forEachIndexed { index, view ->
            view.setOnClickListener { selectTab(index) }
            addView(
                view,
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    // The first tab has no margin, and each later tab is offset by 22 units.
                    if (index > 0) leftMargin = (22 * unit).toInt()
                }
            )
        }
        updateTabs()
    }

    fun selectTab(index: Int) {
        // Reselecting the current tab does nothing, so onSelect is not called twice for it.
        if (index == selectedIndex) return
        // This is read before updateTabs so the animation starts where the bar was last drawn.
        val startX = indicatorX
        selectedIndex = index
        updateTabs()
        post { animateIndicator(startX, index) }
    }

    fun setBadge(index: Int, count: Int) {
        if (counts[index] == count) return
        counts[index] = count
        // A new badge changes tab widths, so the old position is dropped and onLayout or onDraw
        // recomputes it.
        indicatorX = -1f
        updateTabs()
    }

    private fun updateTabs() {
        tabViews.forEachIndexed { index, view ->
            val selected = index == selectedIndex
            val color = if (selected) inkColor else subColor
            val fontSize = 17f
            val span = SpannableStringBuilder(titles[index])
            span.setSpan(AbsoluteSizeSpan((fontSize * unit).toInt()), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (counts[index] > 0) {
                val start = span.length
                span.append(" ${counts[index]}")
                span.setSpan(AbsoluteSizeSpan((13 * unit).toInt()), start, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The count keeps the tab color's RGB and forces alpha to 0xCC, so 0xFF112233
                // becomes 0xCC112233.
                span.setSpan(
                    ForegroundColorSpan((color and 0x00FFFFFF) or 0xCC000000.toInt()),
                    start,
                    span.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            view.setTextColor(color)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * unit)
            view.typeface = createTypeface(if (selected) 800 else 600)
            view.text = span
            view.isSelected = selected
        }
        requestLayout()
        invalidate()
    }

    private fun createTypeface(weight: Int): Typeface {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Typeface.create(Typeface.DEFAULT, weight, false)
        } else {
            // Before API 28 both 600 and 800 map to BOLD, so selected and unselected tabs differ
            // only by color.
            Typeface.create(Typeface.DEFAULT, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    private fun getSelectedCenter(): Float {
        val view = tabViews[selectedIndex]
        return view.left + view.width / 2f
    }

    private fun animateIndicator(startX: Float, targetIndex: Int) {
        val endX = getSelectedCenter()
        // With no earlier position, the animation starts at its end, so the bar simply appears
        // under the new tab.
        ValueAnimator.ofFloat(if (startX < 0f) endX else startX, endX).apply {
            duration = 220L
            addUpdateListener {
                indicatorX = it.animatedValue as Float
                invalidate()
            }
            start()
        }
        // onSelect runs on its own timer of the same 220 ms length, not on the animator's end.
        postDelayed({ onSelect(targetIndex) }, 220L)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val selectedView = tabViews[selectedIndex]
        // Before the first layout the tab has no width, so there is no center to draw under.
        if (selectedView.width == 0) return
        val x = if (indicatorX >= 0f) indicatorX else getSelectedCenter()
        // The bar sits 3 units below the tab and is 3 units tall and 18 wide; with unit 2 that is
        // a 36 by 6 px bar.
        val top = selectedView.bottom + 3 * unit
        val bottom = top + 3 * unit
        val width = 18 * unit
        canvas.drawRoundRect(RectF(x - width / 2, top, x + width / 2, bottom), 1.5f * unit, 1.5f * unit, indicatorPaint)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A layout with new bounds snaps the bar to the selected center, and an unknown position
        // is filled in here too.
        if (indicatorX < 0f || changed) indicatorX = getSelectedCenter()
    }
}
