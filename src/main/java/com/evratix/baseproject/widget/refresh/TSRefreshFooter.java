/*
 * Draws the load-more footer of a SmartRefreshLayout list as a single grey centred TextView whose
 * text follows the loading state. setNoMoreData turns a sticky no-more mode on or off. While that
 * mode is on, state changes leave the text alone, and setTvtip's tip is what shows. All other
 * RefreshFooter callbacks are no-ops, so the footer has no drag or finish animation of its own.
 */
package com.evratix.baseproject.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.baseproject.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * The footer of a list: "上拉加载更多", "正在加载…", and a tip when no more rows follow.
 */
public class TSRefreshFooter extends LinearLayout implements RefreshFooter {

    private final TextView mTvTip;
    private String mNoMoreTip;
    /**
     * Shared by setNoMoreData, setTvtip and onStateChanged; while it is true, only the no-more tip
     * is shown.
     */
    private boolean mNoMoreData;

    public TSRefreshFooter(Context context) {
        this(context, null);
    }

    public TSRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 16dp in pixels; at a density of 2 this is 32px above and below the tip.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        mTvTip = new TextView(context);
        mTvTip.setTextColor(0xFF999999);
        // The int overload of setTextSize reads its value as sp.
        mTvTip.setTextSize(13);
        mTvTip.setText(R.string.footer_pull_base);
        addView(mTvTip);
        mNoMoreTip = context.getString(R.string.footer_no_more_base);
    }

    /**
     * The tip shown when no more rows follow.
     */
    public void setTvtip(String tip) {
        // The tip is always stored for later. It is shown at once only if the no-more state is
        // already on; otherwise it appears on the next setNoMoreData(true).
        mNoMoreTip = tip;
        if (mNoMoreData) {
            mTvTip.setText(tip);
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        // Turning the state off puts the pull prompt back, whatever the tip showed before.
        mTvTip.setText(noMoreData ? mNoMoreTip : getContext().getString(R.string.footer_pull_base));
        return true;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Keeps the no-more tip in place while the layout keeps moving through its states.
        if (mNoMoreData) {
            return;
        }
        // Only Loading and LoadReleased show the loading text; every other state, including None,
        // shows the pull prompt.
        mTvTip.setText(newState == RefreshState.Loading || newState == RefreshState.LoadReleased
                ? R.string.footer_loading_base : R.string.footer_pull_base);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move with the list content rather than stay fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }
}
