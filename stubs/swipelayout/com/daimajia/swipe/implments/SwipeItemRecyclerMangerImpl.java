// Stand-in for AndroidSwipeLayout's SwipeItemRecyclerMangerImpl (not served): the swipe manager of a RecyclerView adapter.
package com.daimajia.swipe.implments;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

public class SwipeItemRecyclerMangerImpl extends SwipeItemMangerImpl {
    private final RecyclerView.Adapter<?> mAdapter;

    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter<?> adapter) {
        super((SwipeAdapterInterface) adapter);
        mAdapter = adapter;
    }

    @Override
    protected void notifyItemChangedAt(int position) {
        mAdapter.notifyItemChanged(position);
    }
}
