/*
 * Turns a RecyclerView into a paged list and translates its events into OnViewPagerListener calls.
 * Attaching to a window binds the PagerSnapHelper and adds a child-detach listener. Every scroll
 * records its delta in lastDrift, so a child that detaches can be reported as released forwards or
 * backwards. The first completed layout that has children fires onInitComplete once. Each return
 * to idle reports the snapped page, with a flag for the last item.
 */
package com.ellevan.abcplus.modules.shortvideo.list.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-video-a-page list: rows snap like pages, and the listener hears when the first page is
 * laid out, when a page is settled on, and when one leaves the screen.
 */
public class VideoListLayoutManager extends LinearLayoutManager {

    public interface OnViewPagerListener {
        void onInitComplete();

        void onPageRelease(boolean isNext, int position);

        void onPageSelected(int position, boolean isBottom);
    }

    public final PagerSnapHelper snapHelper = new PagerSnapHelper();
    public OnViewPagerListener onViewPagerListener;
    public RecyclerView recyclerView;
    /** Direction of the last scroll: positive towards the next page. */
    public int lastDrift;
    /**
     * Set once and never cleared, so a later layout or a reattach does not report init again.
     */
    public boolean initReported;
    private RecyclerView.OnChildAttachStateChangeListener childListener;

    public VideoListLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        onViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        childListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
                if (onViewPagerListener != null) {
                    // isNext is true when the last recorded delta is zero or positive: dy = 120
                    // gives true, dy = -80 gives false. Before any scroll, lastDrift is 0, so the
                    // result is also true.
                    onViewPagerListener.onPageRelease(lastDrift >= 0, getPosition(child));
                }
            }
        };
        view.addOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // This pairs with the addition in onAttachedToWindow. Without it, each reattach would add
        // another listener and every release would be reported more than once.
        view.removeOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Requiring children means a layout of an empty adapter does not use up the one-shot init
        // report.
        if (!initReported && getChildCount() > 0 && onViewPagerListener != null) {
            initReported = true;
            onViewPagerListener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || onViewPagerListener == null) {
            return;
        }
        // This is the view the snap helper aligns to, which is the page the list settled on; it is
        // null when nothing is laid out.
        View snapView = snapHelper.findSnapView(this);
        if (snapView != null) {
            int position = getPosition(snapView);
            // For example, with 10 items, settling on position 9 gives isBottom true.
            onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the sign of the requested delta is used later, not the distance that super actually
        // consumed.
        lastDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
