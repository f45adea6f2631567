/*
 * Lets the user tick categories for a feed and reports the difference. The constructor stores the
 * ids of the already chosen categories in before and copies them into ticked. It then builds one
 * checkable row per category in the full list, and each row tap flips that row's id in ticked. The
 * sure tap compares the two sets and passes the ids to add and to remove to the listener, without
 * hiding the window. Cancel only hides the window.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.FeedTypeBean;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Bottom window for an admin to put a feed into categories: all categories are listed, those the
 * feed is in are ticked. "sure" reports the ids of the categories ticked now that were not before
 * (to add) and of those unticked that were (to remove).
 */
public class PutCategoryPopWindwow extends CustomPopupWindow {

    /**
     * addIds follow the order of ticked and deleteIds the order of before. When nothing changed,
     * both lists are empty and the listener is still called.
     */
    public interface OnSureClickListener {
        void onSureClick(List<Long> addIds, List<Long> deleteIds);
    }

    /**
     * This is the starting state and is never changed after the constructor, so added() and
     * removed() always diff against it. The set drops duplicate ids and keeps the order in which
     * they were first seen.
     */
    private final Set<Long> before = new LinkedHashSet<>();
    /**
     * The current tick state. It is shared by every row's click lambda and read by added() and
     * removed().
     */
    private final Set<Long> ticked = new LinkedHashSet<>();

    public static CBuilder builder() {
        return new CBuilder();
    }

    public PutCategoryPopWindwow(CBuilder builder) {
        super(builder);
        // With no chosen list, nothing starts ticked, so every tick made later counts as an add.
        if (builder.chosen != null) {
            for (FeedTypeBean type : builder.chosen) before.add(type.getId());
        }
        ticked.addAll(before);
        ViewGroup container = mContentView.findViewById(R.id.ll_categories);
        LayoutInflater inflater = LayoutInflater.from(mContentView.getContext());
        if (builder.all != null) {
            for (FeedTypeBean type : builder.all) {
                // Inflating with attachToRoot false returns the row itself, so it can be cast to
                // CheckedTextView and then added by hand. This relies on the item layout's root
                // being a CheckedTextView.
                CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.item_choose_option, container, false);
                row.setText(type.getName());
                // A chosen id that has no row in the full list stays in both before and ticked. It
                // can never be untoggled, so it is never reported as removed.
                row.setChecked(ticked.contains(type.getId()));
                // The row's check mark is set from what toggle returns, so the mark follows the
                // set rather than the row's own previous state.
                row.setOnClickListener(v -> row.setChecked(toggle(type.getId())));
                container.addView(row);
            }
        }
        mContentView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onSureClick(added(), removed());
        });
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> hide());
    }

    /** Ticks or unticks a category; returns whether it is ticked now. */
    boolean toggle(Long id) {
        // remove returns false when the id was absent, and only then is the id added. For example,
        // with ticked {1,2}, toggle(2) removes 2 and returns false, while toggle(3) adds 3 and
        // returns true.
        if (!ticked.remove(id)) ticked.add(id);
        return ticked.contains(id);
    }

    /**
     * Ids that are ticked now but were not in before. For example, with before {1,2} and ticked
     * {2,3}, this gives [3].
     */
    List<Long> added() {
        List<Long> out = new ArrayList<>();
        for (Long id : ticked) if (!before.contains(id)) out.add(id);
        return out;
    }

    /**
     * Ids in before that are no longer ticked. With before {1,2} and ticked {2,3}, this gives [1].
     */
    List<Long> removed() {
        List<Long> out = new ArrayList<>();
        for (Long id : before) if (!ticked.contains(id)) out.add(id);
        return out;
    }

    /** Shows the window at the bottom of the screen. */
    @Override
    public void show() {
        if (isShowing()) return;
        setWindowAlpha(mAlpha);
        showAtLocation(mParentView == null ? mContentView : mParentView, Gravity.BOTTOM, 0, 0);
    }

    public static final class CBuilder extends Builder {
        private List<FeedTypeBean> chosen;
        private List<FeedTypeBean> all;
        private OnSureClickListener listener;

        public CBuilder bindChooseFeedTypes(List<FeedTypeBean> chosen) {
            this.chosen = chosen;
            return this;
        }

        public CBuilder bindFeedTypes(List<FeedTypeBean> all) {
            this.all = all;
            return this;
        }

        public CBuilder setOnSureClickListener(OnSureClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Overridden only so a chain keeps the CBuilder type and can still reach the bind methods.
         */
        @Override
        public CBuilder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public CBuilder isFocus(boolean focus) {
            super.isFocus(focus);
            return this;
        }

        @Override
        public CBuilder isOutsideTouch(boolean outsideTouch) {
            super.isOutsideTouch(outsideTouch);
            return this;
        }

        @Override
        public CBuilder animationStyle(int animationStyle) {
            super.animationStyle(animationStyle);
            return this;
        }

        @Override
        public CBuilder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        @Override
        public PutCategoryPopWindwow build() {
            // The layout id and wrap flag are set just before construction, after every chained
            // call.
            contentViewId = R.layout.ppw_for_put_category;
            isWrap = true;
            return new PutCategoryPopWindwow(this);
        }
    }
}
