package com.evratix.common.utils.recycleviewdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of a picture grid: between columns and between rows, or given per side (left, top, right,
 * bottom); with includeEdge the outer edges get the gap too.
 */
public class CircleGridDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpace;
    private final int mVerticalSpace;
    private final boolean mIncludeEdge;

    public CircleGridDecoration(int horizontalSpace, int verticalSpace, boolean includeEdge) {
        this.mHorizontalSpace = horizontalSpace;
        this.mVerticalSpace = verticalSpace;
        this.mIncludeEdge = includeEdge;
    }

    public CircleGridDecoration(int left, int top, int right, int bottom, boolean includeEdge) {
        this(left + right, top + bottom, includeEdge);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        TGridDecoration.gridOffsets(outRect, view, parent, mHorizontalSpace, mVerticalSpace, mIncludeEdge);
    }
}
