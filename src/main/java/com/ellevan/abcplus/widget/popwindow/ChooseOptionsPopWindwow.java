/*
 * Builds one checkable row per goods option when constructed, priced as the builder's base price
 * plus the option's extra. A tap goes to toggle, which updates the picked list and then rechecks
 * every row from it. The sure button hands a copy of that list to the builder's listener, and the
 * close button dismisses the window.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean;
import com.ellevan.abcplus.utils.ShopUtils;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom window listing a goods' options (SKU) with their price: the base price plus the option's
 * extra. Options out of stock cannot be picked. One option or, with isMultipleChoose, several can
 * be picked; "sure" reports the picked ones (possibly none).
 */
public class ChooseOptionsPopWindwow extends CustomPopupWindow {

    public interface OnSureClickListener {
        void onSureClick(List<Object> chosen);
    }

    private final List<GoodsOptionBean> options;
    private final boolean multiple;
    /**
     * Options picked so far, in the order they were picked; rows holds each option's row at the
     * same index as in options.
     */
    private final List<GoodsOptionBean> chosen = new ArrayList<>();
    private final List<CheckedTextView> rows = new ArrayList<>();

    public static CBuilder builder() {
        return new CBuilder();
    }

    public ChooseOptionsPopWindwow(CBuilder builder) {
        super(builder);
        // A null option list gives a window with no rows.
        options = builder.options == null ? new ArrayList<>() : builder.options;
        multiple = builder.multiple;
        ViewGroup container = mContentView.findViewById(R.id.ll_options);
        LayoutInflater inflater = LayoutInflater.from(mContentView.getContext());
        for (int i = 0; i < options.size(); i++) {
            GoodsOptionBean option = options.get(i);
            CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.item_choose_option, container, false);
            row.setText(mContentView.getContext().getString(R.string.choose_option_format, option.getName(),
                    ShopUtils.convertPriceToStr(row.getContext(), builder.currentPrice + option.getExtra())));
            // Out-of-stock rows are disabled. toggle also refuses them, so a direct call cannot
            // pick one either.
            row.setEnabled(option.getInventory() > 0);
            final int index = i;
            row.setOnClickListener(v -> toggle(index));
            rows.add(row);
            container.addView(row);
        }
        ((TextView) mContentView.findViewById(R.id.tv_price))
                .setText(ShopUtils.convertPriceDisplay(mContentView.getContext(), builder.currentPrice));
        mContentView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // A copy is passed, so later taps do not change the list the listener received; with
            // nothing picked, the list is empty.
            if (builder.listener != null) builder.listener.onSureClick(new ArrayList<>(chosen));
        });
        mContentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    /** Picks or unpicks an option; a single choice drops the one picked before. */
    void toggle(int index) {
        GoodsOptionBean option = options.get(index);
        if (option.getInventory() <= 0) return;
        // Single choice with options A and B: picking A gives [A], picking B clears it and gives
        // [B], and tapping B again gives []. With multiple choice, A then B gives [A, B].
        if (chosen.contains(option)) {
            chosen.remove(option);
        } else {
            if (!multiple) chosen.clear();
            chosen.add(option);
        }
        // Every row is rechecked, not only the tapped one, because a single choice may have
        // unpicked another row.
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setChecked(chosen.contains(options.get(i)));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    List<GoodsOptionBean> getChosen() {
        return chosen;
    }

    /** Shows the window at the bottom of the screen. */
    @Override
    public void show() {
        // A second show while the window is visible does nothing. Without a parent view, the
        // content view is used as the anchor.
        if (isShowing()) return;
        setWindowAlpha(mAlpha);
        showAtLocation(mParentView == null ? mContentView : mParentView, Gravity.BOTTOM, 0, 0);
    }

    public static final class CBuilder extends Builder {
        private List<GoodsOptionBean> options;
        private long currentPrice;
        private boolean multiple;
        private OnSureClickListener listener;

        public CBuilder bindData(List<GoodsOptionBean> options) {
            this.options = options;
            return this;
        }

        /** Price in fen before the option's extra. */
        public CBuilder currentPrice(long currentPrice) {
            this.currentPrice = currentPrice;
            return this;
        }

        public CBuilder isMultipleChoose(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public CBuilder setOnSureClickListener(OnSureClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public CBuilder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public ChooseOptionsPopWindwow build() {
            // Set before the constructor runs, so the base window is built from this layout; the
            // constructor then looks up ll_options, tv_price, tv_sure and iv_close in it.
            contentViewId = R.layout.ppw_for_choose_options;
            isWrap = true;
            return new ChooseOptionsPopWindwow(this);
        }
    }
}
