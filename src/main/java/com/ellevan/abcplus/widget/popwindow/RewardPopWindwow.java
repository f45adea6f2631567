/*
 * Lets the user pick one gift and a count, then reports the picked gift repeated count times. The
 * constructor wires the minus, plus and sure buttons, then starts loading the gift list on an io
 * thread. showGifts receives the result on the main thread, rebuilds the rows and picks the first
 * gift. picked, count, gifts and rows are shared by the rows, the count buttons and rewards(). On
 * dismiss, the window alpha goes back to 1 and the load is unsubscribed.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.GiftBean;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bottom window to reward a post with gifts: the server's gifts are listed with their price in
 * gold; the user picks one and how many. "sure" reports the picked gift once per unit, e.g. three
 * roses as a list of three.
 */
public class RewardPopWindwow extends CustomPopupWindow {
    /**
     * The upper bound for count. Together with the lower bound of 1, a non-empty reward list
     * always has between 1 and 99 entries.
     */
    public static final int MAX_COUNT = 99;

    public interface OnSureClickListener {
        void onSureClick(List<GiftBean> rewards);
    }

    /**
     * gifts and rows are kept index-aligned: row i shows gifts.get(i), and pick relies on that.
     */
    private final List<GiftBean> gifts = new ArrayList<>();
    private final List<CheckedTextView> rows = new ArrayList<>();
    private final String goldName;
    /**
     * Stays null until a list with at least one gift arrives. While it is null, rewards() is empty
     * and sure does nothing.
     */
    private GiftBean picked;
    private int count = 1;
    /**
     * Kept so that the dismiss listener can stop a request still in flight.
     */
    private Subscription loading;

    public static CBuilder builder() {
        return new CBuilder();
    }

    public RewardPopWindwow(CBuilder builder) {
        super(builder);
        // A missing unit name becomes the empty string, so the format argument is never null.
        goldName = builder.goldName == null ? "" : builder.goldName;
        TextView countView = mContentView.findViewById(R.id.tv_count);
        countView.setText(String.valueOf(count));
        // Both buttons go through add(), which clamps the value, so the text always shows the
        // clamped count.
        mContentView.findViewById(R.id.tv_minus).setOnClickListener(v -> countView.setText(String.valueOf(add(-1))));
        mContentView.findViewById(R.id.tv_plus).setOnClickListener(v -> countView.setText(String.valueOf(add(1))));
        mContentView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            List<GiftBean> rewards = rewards();
            // The tap does nothing when no gift is picked yet or when there is no listener. The
            // window stays open either way.
            if (!rewards.isEmpty() && builder.listener != null) builder.listener.onSureClick(rewards);
        });
        // The request starts in the constructor, before show(), and its result arrives on the main
        // thread. Errors are only printed, leaving gifts empty and picked null.
        loading = AppApplication.AppComponentHolder.getComponent().serviceManager().getCommonClient().getGifts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showGifts, Throwable::printStackTrace);
        // Restores full alpha and unsubscribes, so showGifts is not called after the window has
        // closed.
        setOnDismissListener(() -> {
            setWindowAlpha(1.0f);
            if (loading != null) loading.unsubscribe();
        });
    }

    /**
     * Clears both lists and the container first, so a repeated call does not duplicate rows. A
     * null list leaves everything empty.
     */
    void showGifts(List<GiftBean> data) {
        gifts.clear();
        rows.clear();
        ViewGroup container = mContentView.findViewById(R.id.ll_gifts);
        container.removeAllViews();
        if (data == null) return;
        gifts.addAll(data);
        LayoutInflater inflater = LayoutInflater.from(mContentView.getContext());
        for (GiftBean gift : gifts) {
            CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.item_choose_option, container, false);
            row.setText(mContentView.getContext().getString(R.string.reward_gift_format, gift.getName(), gift.getPrice(), goldName));
            row.setOnClickListener(v -> pick(gift));
            rows.add(row);
            container.addView(row);
        }
        // Preselects the first gift, so sure works without a tap on any row.
        if (!gifts.isEmpty()) pick(gifts.get(0));
    }

    void pick(GiftBean gift) {
        picked = gift;
        // The comparison is by identity, which works because each row's lambda passes the same
        // object that is stored in gifts at that index.
        for (int i = 0; i < rows.size(); i++) rows.get(i).setChecked(gifts.get(i) == gift);
    }

    /** Changes the count by delta, kept between 1 and MAX_COUNT. */
    int add(int delta) {
        // Example: count 99 plus 1 gives min(99, 100) = 99, and count 1 minus 1 gives max(1, 0) =
        // 1.
        count = Math.max(1, Math.min(MAX_COUNT, count + delta));
        return count;
    }

    List<GiftBean> rewards() {
        List<GiftBean> out = new ArrayList<>();
        if (picked == null) return out;
        // Adds the same object count times; for example, count 3 gives a list of three references
        // to picked.
        for (int i = 0; i < count; i++) out.add(picked);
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
        private String goldName;
        private OnSureClickListener listener;

        public CBuilder goldName(String goldName) {
            this.goldName = goldName;
            return this;
        }

        public CBuilder setOnSureClickListener(OnSureClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * These overrides only narrow the return type to CBuilder for chaining.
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
        public RewardPopWindwow build() {
            // The layout id and wrap flag are fixed just before construction, so super(builder)
            // receives them.
            contentViewId = R.layout.ppw_for_reward;
            isWrap = true;
            return new RewardPopWindwow(this);
        }
    }
}
