/*
 * Computes per-cell offsets for a grid. The other grid decorations here also call the static
 * gridOffsets, which derives each cell's column from its adapter position.
 */
package com.evratix.common.utils.recycleviewdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid, with the same gap at the outer edges when includeEdge is set.
 * Every column keeps the same width.
 */
public class TGridDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpace;
    private final int mVerticalSpace;
    private final boolean mIncludeEdge;

    public TGridDecoration(int horizontalSpace, int verticalSpace, boolean includeEdge) {
        this.mHorizontalSpace = horizontalSpace;
        this.mVerticalSpace = verticalSpace;
        this.mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        gridOffsets(outRect, view, parent, mHorizontalSpace, mVerticalSpace, mIncludeEdge);
    }

    static void gridOffsets(Rect outRect, View view, RecyclerView parent, int horizontal, int vertical, boolean includeEdge) {
        // An item being removed has no adapter position, so outRect is left as passed.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any layout manager other than a grid counts as one column.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int column = position % spanCount;
        if (includeEdge) {
            // With 3 columns and 30 px, left/right come out as 30/10, 20/20 and 10/30. Each column
            // then loses 40 px, and every inner gap is 30.
            outRect.left = horizontal - column * horizontal / spanCount;
            outRect.right = (column + 1) * horizontal / spanCount;
            outRect.top = position < spanCount ? vertical : 0;
            outRect.bottom = vertical;
        } else {
            // With the same 3 columns and 30 px this gives 0/20, 10/10 and 20/0. Because the
            // column comes from position alone, this holds only when each item takes one span.
            outRect.left = column * horizontal / spanCount;
            outRect.right = horizontal - (column + 1) * horizontal / spanCount;
            outRect.top = position >= spanCount ? vertical : 0;
        }
    }
}
