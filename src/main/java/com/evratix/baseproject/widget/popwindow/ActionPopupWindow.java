/*
 * A bottom popup built from a fixed layout with a description line, five action rows and a bottom
 * row. The Builder collects text, colour and listener per row into arrays indexed like ITEM_IDS.
 * build() sets the layout, and the constructor binds every row through bind(), which hides rows
 * without text. show() applies mAlpha through setWindowAlpha and places the window at the bottom
 * centre of the parent view or the activity's decor view.
 */
package com.evratix.baseproject.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evratix.baseproject.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * A bottom menu: an optional description, up to five actions and a bottom (cancel) action. An
 * action shows when it has a text; a tap runs its listener (the window stays until the screen
 * hides it).
 */
public class ActionPopupWindow extends CustomPopupWindow {

    /**
     * A tap on an action.
     */
    public interface ItemClickListener {
        void onItemClicked();
    }

    /**
     * Row ids in display order. Their count fixes the size of the builder arrays, so an extra row
     * needs an id here and setters in Builder.
     */
    private static final int[] ITEM_IDS = {R.id.tv_pop_item1, R.id.tv_pop_item2, R.id.tv_pop_item3, R.id.tv_pop_item4, R.id.tv_pop_item5};

    public static Builder builder() {
        return new Builder();
    }

    public ActionPopupWindow(Builder builder) {
        super(builder);
        // The description has no colour or listener; passing 0 keeps the layout's text colour.
        bind((TextView) mContentView.findViewById(R.id.tv_pop_des), builder.desStr, 0, null);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // Row i takes element i of each builder array. Unset entries are null or 0, which hide
            // the row, keep its colour or leave it without a listener.
            bind((TextView) mContentView.findViewById(ITEM_IDS[i]), builder.itemStrs[i], builder.itemColors[i], builder.itemListeners[i]);
        }
        bind((TextView) mContentView.findViewById(R.id.tv_pop_bottom), builder.bottomStr, 0, builder.bottomListener);
    }

    private static void bind(TextView view, String text, int color, ItemClickListener listener) {
        // Both null and empty text hide the view with GONE, so it also takes no space.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        // 0 means no colour was chosen, so fully transparent black cannot be set through this
        // path.
        if (color != 0) {
            view.setTextColor(color);
        }
        // Without a listener, no click listener is set here, and the view keeps whatever the
        // layout gives it.
        if (listener != null) {
            view.setOnClickListener(v -> listener.onItemClicked());
        }
    }

    /**
     * Shows the menu at the bottom of the screen.
     */
    @Override
    public void show() {
        // Calling show again while the window is showing does nothing.
        if (isShowing()) {
            return;
        }
        setWindowAlpha(mAlpha);
        // Falls back to the activity's decor view when no parent view was given, which needs
        // mActivity to be set through with().
        View parent = mParentView != null ? mParentView : mActivity.getWindow().getDecorView();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static class Builder extends CustomPopupWindow.Builder {
        String desStr;
        final String[] itemStrs = new String[ITEM_IDS.length];
        final int[] itemColors = new int[ITEM_IDS.length];
        final ItemClickListener[] itemListeners = new ItemClickListener[ITEM_IDS.length];
        String bottomStr;
        ItemClickListener bottomListener;

        /**
         * Sets the base builder's isWrap flag to true before any setter runs.
         */
        protected Builder() {
            isWrap = true;
        }

        /**
         * These overrides only return this subtype, so a chain can keep using the row setters
         * after a base setter.
         */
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

        @Override
        public Builder isFocus(boolean isFocus) {
            super.isFocus(isFocus);
            return this;
        }

        @Override
        public Builder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        @Override
        public Builder backgroundDrawable(Drawable backgroundDrawable) {
            super.backgroundDrawable(backgroundDrawable);
            return this;
        }

        @Override
        public Builder parentView(View parentView) {
            super.parentView(parentView);
            return this;
        }

        public Builder desStr(String desStr) {
            this.desStr = desStr;
            return this;
        }

        public Builder item1Str(String text) {
            itemStrs[0] = text;
            return this;
        }

        public Builder item2Str(String text) {
            itemStrs[1] = text;
            return this;
        }

        public Builder item3Str(String text) {
            itemStrs[2] = text;
            return this;
        }

        public Builder item4Str(String text) {
            itemStrs[3] = text;
            return this;
        }

        public Builder item5Str(String text) {
            itemStrs[4] = text;
            return this;
        }

        /**
         * @param color a colour value
         */
        public Builder item1Color(int color) {
            itemColors[0] = color;
            return this;
        }

        /**
         * Only rows 1 and 2 have colour setters, so rows 3 to 5 keep the layout's colour.
         */
        public Builder item2Color(int color) {
            itemColors[1] = color;
            return this;
        }

        public Builder item1ClickListener(ItemClickListener listener) {
            itemListeners[0] = listener;
            return this;
        }

        public Builder item2ClickListener(ItemClickListener listener) {
            itemListeners[1] = listener;
            return this;
        }

        public Builder item3ClickListener(ItemClickListener listener) {
            itemListeners[2] = listener;
            return this;
        }

        public Builder item4ClickListener(ItemClickListener listener) {
            itemListeners[3] = listener;
            return this;
        }

        public Builder item5ClickListener(ItemClickListener listener) {
            itemListeners[4] = listener;
            return this;
        }

        public Builder bottomStr(String bottomStr) {
            this.bottomStr = bottomStr;
            return this;
        }

        public Builder bottomClickListener(ItemClickListener listener) {
            this.bottomListener = listener;
            return this;
        }

        @Override
        public ActionPopupWindow build() {
            // The layout id is set here and overwrites any contentView id set earlier on the base
            // builder.
            contentViewId = R.layout.ppw_for_action;
            return new ActionPopupWindow(this);
        }
    }
}
