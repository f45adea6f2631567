/*
 * Builds a bottom popup whose content layout holds a title, a RecyclerView and a cancel button,
 * all set up from one Builder. The caller chains Builder setters, and build() picks the layout id
 * and hands the Builder to the constructor. The constructor reads each Builder field once to
 * configure those three views and attaches the caller's adapter last. show() places the window at
 * the bottom centre of the activity's decor view, and does nothing if it is already showing.
 */
package com.evratix.baseproject.widget.popwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evratix.baseproject.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * A bottom sheet with a title over a list (or a grid of asGrid columns) of the screen's choices,
 * and an optional cancel button.
 */
public class RecyclerViewPopForLetter extends CustomPopupWindow {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Runs after the superclass constructor, which is where mContentView and mActivity come from,
     * so the ids looked up below must exist in the layout that build() chose.
     */
    public RecyclerViewPopForLetter(Builder builder) {
        super(builder);
        // A bgRes of 0 means none was set, so the layout's own background stays.
        if (builder.bgRes != 0) {
            mContentView.setBackgroundResource(builder.bgRes);
        }
        TextView title = mContentView.findViewById(R.id.tv_pop_title);
        title.setText(builder.title);
        // Both a null title and an empty title hide the title bar, so the list starts at the top.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        TextView cancel = mContentView.findViewById(R.id.tv_pop_cancel);
        cancel.setVisibility(builder.showCancle ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> hide());
        RecyclerView list = mContentView.findViewById(R.id.rv_pop_list);
        // Any gridSpan of 1 or more gives a grid of that many columns; 0, the default, or a
        // negative value gives a one-column vertical list.
        list.setLayoutManager(builder.gridSpan > 0 ? new GridLayoutManager(mActivity, builder.gridSpan)
                : new LinearLayoutManager(mActivity));
        if (builder.itemSpacing > 0) {
            int spacing = builder.itemSpacing;
            list.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each row gets half the spacing above and below it, so neighbours end up a
                    // full spacing apart. For example, 10 gives 5 + 5 between rows and 5 at each
                    // end; an odd 11 gives 5 + 5, losing one pixel.
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                }
            });
        }
        // The top padding from the layout is kept. Horizontal and bottom padding are always
        // replaced, so leaving them at their default of 0 removes any padding the layout gave
        // those sides.
        list.setPadding(builder.paddingHorizontal, list.getPaddingTop(), builder.paddingHorizontal, builder.paddingBottom);
        if (!builder.isRecyclerWrap) {
            // When wrapping is turned off, the list fills its parent's height rather than sizing
            // to its rows.
            list.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        list.setAdapter(builder.adapter);
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        // The window alpha is applied before the window shows.
        setWindowAlpha(mAlpha);
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static class Builder extends CustomPopupWindow.Builder {
        String title;
        int gridSpan;
        int itemSpacing;
        boolean showCancle = true;
        int bgRes;
        boolean isRecyclerWrap = true;
        int paddingHorizontal;
        int paddingBottom;
        RecyclerView.Adapter adapter;

        protected Builder() {
            // The superclass's isWrap is on by default for this popup.
            isWrap = true;
        }

        @Override
        public Builder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public Builder isOutsideTouch(boolean isOutsideTouch) {
            super.isOutsideTouch(isOutsideTouch);
            return this;
        }

        /**
         * Delegates to the superclass's isFocus.
         */
        public Builder iFocus(boolean isFocus) {
            super.isFocus(isFocus);
            return this;
        }

        /**
         * A grid of spanCount columns.
         */
        public Builder asGrid(int spanCount) {
            this.gridSpan = spanCount;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder itemSpacing(int itemSpacing) {
            this.itemSpacing = itemSpacing;
            return this;
        }

        public Builder showCancle(boolean showCancle) {
            this.showCancle = showCancle;
            return this;
        }

        public Builder bgRes(int bgRes) {
            this.bgRes = bgRes;
            return this;
        }

        public Builder isRecyclerWrap(boolean isRecyclerWrap) {
            this.isRecyclerWrap = isRecyclerWrap;
            return this;
        }

        public Builder recyclerPaddingHorizontal(int padding) {
            this.paddingHorizontal = padding;
            return this;
        }

        public Builder recyclerPaddingBottom(int padding) {
            this.paddingBottom = padding;
            return this;
        }

        public Builder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        @Override
        public RecyclerViewPopForLetter build() {
            // The layout id is set here, just before construction, so a value set earlier on the
            // superclass Builder is overwritten.
            contentViewId = R.layout.ppw_for_recyclerview;
            return new RecyclerViewPopForLetter(this);
        }
    }
}
