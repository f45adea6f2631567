/*
 * A popup filled from a caller-supplied layout with a title, an amount, a description with one
 * tappable link phrase and two buttons. The Builder stores strings, colour resource ids and
 * listeners, and build() hands it straight to the constructor. The constructor looks up each view
 * by id, hides empty title, amount and button views, and passes the link to
 * ConvertUtils.stringLinkConvert. It neither overrides show() nor sets a layout, so placement
 * comes from the base class.
 */
package com.evratix.baseproject.widget.popwindow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evratix.baseproject.R;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.widget.popwindow.CustomPopupWindow;
import com.klinker.android.link_builder.Link;

import java.util.Collections;

/**
 * A centre dialog to pay for content: a title, a description whose link text is coloured and
 * tappable, the amount, and a confirm and a cancel button. The layout is the screen's (contentView)
 * with the ids tv_pay_pop_title, tv_pay_pop_descr, tv_pay_pop_money, tv_pay_pop_item1 and
 * tv_pay_pop_item2.
 */
public class PayPopWindow extends CustomPopupWindow {

    public interface CenterPopWindowItemClickListener {
        void onClicked();
    }

    /**
     * Both callbacks fire only if the link is built, which needs non-empty link and description
     * strings.
     */
    public interface CenterPopWindowLinkClickListener {
        void onClicked();

        void onLongClick();
    }

    public static Builder builder() {
        return new Builder();
    }

    public PayPopWindow(Builder builder) {
        super(builder);
        setText(R.id.tv_pay_pop_title, builder.titleStr);
        setText(R.id.tv_pay_pop_money, builder.moneyStr);
        // The description does not go through setText's hide rule, so its view stays visible even
        // with no text.
        TextView descr = mContentView.findViewById(R.id.tv_pay_pop_descr);
        descr.setText(builder.descrStr);
        // Colours are resource ids resolved against mActivity, and 0 means unset.
        if (builder.linksColor2 != 0) {
            descr.setTextColor(ContextCompat.getColor(mActivity, builder.linksColor2));
        }
        // Link is given the phrase to match inside the description, and it is applied only when
        // both strings are non-empty.
        if (!TextUtils.isEmpty(builder.linksStr) && !TextUtils.isEmpty(builder.descrStr)) {
            Link link = new Link(builder.linksStr).setUnderlined(false);
            if (builder.linksColor1 != 0) {
                link.setTextColor(ContextCompat.getColor(mActivity, builder.linksColor1));
            }
            if (builder.linkListener != null) {
                // The casts tell the compiler which listener interface each lambda implements.
                link.setOnClickListener((Link.OnClickListener) (clickedText, metadata) -> builder.linkListener.onClicked());
                link.setOnLongClickListener((Link.OnLongClickListener) (clickedText, metadata) -> builder.linkListener.onLongClick());
            }
            ConvertUtils.stringLinkConvert(descr, Collections.singletonList(link), false);
        }
        // Buttons are hidden when their text is empty but still get a click listener. The null
        // check runs at tap time, so a missing callback does nothing.
        TextView item1 = setText(R.id.tv_pay_pop_item1, builder.item1Str);
        TextView item2 = setText(R.id.tv_pay_pop_item2, builder.item2Str);
        item1.setOnClickListener(v -> {
            if (builder.item1Listener != null) {
                builder.item1Listener.onClicked();
            }
        });
        item2.setOnClickListener(v -> {
            if (builder.item2Listener != null) {
                builder.item2Listener.onClicked();
            }
        });
    }

    /**
     * Sets text and visibility together and returns the view so the caller can attach listeners.
     * The id must exist in the supplied layout, otherwise findViewById returns null and setText
     * throws.
     */
    private TextView setText(int id, String text) {
        TextView view = mContentView.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    public static class Builder extends CustomPopupWindow.Builder {
        String titleStr;
        String descrStr;
        String linksStr;
        String moneyStr;
        String item1Str;
        String item2Str;
        /**
         * Both colours are resource ids, not colour values, and 0 leaves the default.
         */
        int linksColor1;
        int linksColor2;
        CenterPopWindowItemClickListener item1Listener;
        CenterPopWindowItemClickListener item2Listener;
        CenterPopWindowLinkClickListener linkListener;

        /**
         * No defaults are set here, so isWrap, focus and outside touch stay as the base builder
         * has them unless chained.
         */
        protected Builder() {
        }

        /**
         * These overrides only return this subtype for chaining.
         */
        @Override
        public Builder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public Builder isWrap(boolean isWrap) {
            super.isWrap(isWrap);
            return this;
        }

        @Override
        public Builder isFocus(boolean isFocus) {
            super.isFocus(isFocus);
            return this;
        }

        @Override
        public Builder isOutsideTouch(boolean isOutsideTouch) {
            super.isOutsideTouch(isOutsideTouch);
            return this;
        }

        @Override
        public Builder contentView(int contentViewId) {
            super.contentView(contentViewId);
            return this;
        }

        @Override
        public Builder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        /**
         * @param colorRes the link text's colour
         */
        public Builder buildLinksColor1(int colorRes) {
            this.linksColor1 = colorRes;
            return this;
        }

        /**
         * @param colorRes the rest of the description's colour
         */
        public Builder buildLinksColor2(int colorRes) {
            this.linksColor2 = colorRes;
            return this;
        }

        public Builder buildDescrStr(String descrStr) {
            this.descrStr = descrStr;
            return this;
        }

        public Builder buildLinksStr(String linksStr) {
            this.linksStr = linksStr;
            return this;
        }

        public Builder buildTitleStr(String titleStr) {
            this.titleStr = titleStr;
            return this;
        }

        public Builder buildItem1Str(String item1Str) {
            this.item1Str = item1Str;
            return this;
        }

        public Builder buildItem2Str(String item2Str) {
            this.item2Str = item2Str;
            return this;
        }

        public Builder buildMoneyStr(String moneyStr) {
            this.moneyStr = moneyStr;
            return this;
        }

        public Builder buildCenterPopWindowItem1ClickListener(CenterPopWindowItemClickListener listener) {
            this.item1Listener = listener;
            return this;
        }

        public Builder buildCenterPopWindowItem2ClickListener(CenterPopWindowItemClickListener listener) {
            this.item2Listener = listener;
            return this;
        }

        public Builder buildCenterPopWindowLinkClickListener(CenterPopWindowLinkClickListener listener) {
            this.linkListener = listener;
            return this;
        }

        @Override
        public PayPopWindow build() {
            // No layout id is set here, so the layout comes only from a contentView call on this
            // builder.
            return new PayPopWindow(this);
        }
    }
}
