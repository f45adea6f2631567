/*
 * Keeps the pager's dot indicator and the shared DashboardViews flags in step with a ViewPager:
 * each newly selected page redraws the dots, and scroll-state changes record whether the user is
 * touching the pager.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.widget.TextView

import androidx.viewpager.widget.ViewPager

internal class DotsPageListener(
    private val dots: TextView,
    private val matches: List<DashboardMatch>,
    private val views: DashboardViews
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        DashboardViews.setDotsOf(dots, matches, position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        views.isUserInteracting = state != ViewPager.SCROLL_STATE_IDLE
        // Only dragging sets the pause flag; this listener never clears isPagerPaused.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            views.isPagerPaused = true
        }
    }
}
