/*
 * A popup shows a line of text beside an image, and marks every "+" followed by digits in the text
 * as a coloured, non-underlined link. Callers chain TBuilder setters and then call build(), which
 * fixes the layout and wrap mode before it constructs the window. The constructor copies the text
 * and image from the builder, then fills the content view. Each TBuilder override calls the parent
 * setter and returns this, so a chain keeps the TBuilder type through to build().
 */
package com.evratix.baseproject.widget.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.klinker.android.link_builder.Link;
import com.evratix.baseproject.R;
import com.evratix.baseproject.widget.imageview.ShadowDrawable;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.SkinUtils;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TaskIntegrationPopwindow extends CustomPopupWindow {

    private static final int WIDHT_DP = 165;
    private String text;
    private int image;

    public static TBuilder builder() {
        return new TBuilder();
    }

    public TaskIntegrationPopwindow(TBuilder builder) {
        super(builder);
        this.text = builder.text;
        this.image = builder.image;
        // initView() reads text and image, so it has to run after both are copied from the builder.
        initView();
    }

    /**
     * Finds the description and image views in the content view and gives the container a white
     * shadow background sized in dp, converted to pixels for the activity. It then sets the text,
     * links its "+digits" parts and shows the image resource.
     */
    private void initView() {

        TextView tv_dec = (TextView) mContentView.findViewById(R.id.tv_dec);
        ImageView imageView = (ImageView) mContentView.findViewById(R.id.iv_image);
        ShadowDrawable.setShadowDrawable(mContentView.findViewById(R.id.ll_container),
                SkinUtils.getColor(R.color.white),
                ConvertUtils.dp2px(mActivity, 10),
                Color.parseColor("#11030303"), ConvertUtils.dp2px(mActivity, 10), 0, 0);
        tv_dec.setText(text);
        // The links come from the same text that was just set, so on null or empty text the list
        // is empty and nothing is styled.
        ConvertUtils.stringLinkConvert(tv_dec, searchKeyWordLink(text),false);
        imageView.setImageResource(image);

    }


    /**
     * 定制+xx 标签
     *
     * @param content
     * @return
     */
    private List<Link> searchKeyWordLink(String content) {
        List<Link> links = new ArrayList<>();
        // Null and empty content both return the empty list, which stays safe to pass on to the
        // link conversion.
        if (TextUtils.isEmpty(content)) {

            return links;
        }
        // The pattern needs a literal plus and at least one digit. In "Done +20 pts" only "+20"
        // turns red, while a bare "+" or "+x" stays plain. A highlighted link takes the second
        // colour instead.
        links.add(new Link(Pattern.compile("\\+\\d+")).setTextColor(ContextCompat.getColor(mActivity, R.color.red_fb605a))
                .setUnderlined(false).setTextColorOfHighlightedLink(ContextCompat.getColor(mActivity, R.color.normal_for_dynamic_list_content)));

        return links;
    }


    /**
     * The builder adds text and an image resource id to the base options. Each override narrows
     * the return type so that chained calls keep the subclass setters.
     */
    public static final class TBuilder extends Builder {
        private String text;
        private int image;

        @Override
        public TBuilder with(Activity activity) {
            super.with(activity);
            return this;
        }


        public TBuilder buildStr(String text) {
            this.text = text;
            return this;
        }

        /**
         * The value is a resource id passed to setImageResource and stays 0 if this is never
         * called.
         */
        public TBuilder buildImg(int image) {
            this.image = image;
            return this;
        }

        @Override
        public TBuilder isFocus(boolean focus) {
            super.isFocus(focus);
            return this;
        }

        @Override
        public TBuilder isOutsideTouch(boolean outsideTouch) {
            super.isOutsideTouch(outsideTouch);
            return this;
        }

        @Override
        public TBuilder height(int height) {
            super.height(height);
            return this;
        }



        @Override
        public TBuilder width(int width) {
            super.width(width);
            return this;
        }

        @Override
        public TBuilder parentView(View parentView) {
            super.parentView(parentView);
            return this;
        }

        @Override
        public TBuilder contentView(int contentViewId) {
            super.contentView(contentViewId);
            return this;
        }

        @Override
        public TBuilder customListener(CustomPopupWindow.CustomPopupWindowListener listener) {
            super.customListener(listener);
            return this;
        }

        @SuppressWarnings("ResourceType")
        @Override
        public TBuilder animationStyle(int animationStyle) {
            super.animationStyle(animationStyle);
            return this;
        }

        @Override
        public TBuilder backgroundDrawable(Drawable backgroundDrawable) {
            super.backgroundDrawable(backgroundDrawable);
            return this;
        }

        @Override
        public TBuilder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        @Override
        public TBuilder isWrap(boolean isWrap) {
            super.isWrap(isWrap);
            return this;
        }

        @Override
        public TaskIntegrationPopwindow build() {
            // These assignments overwrite any contentView or isWrap values set earlier in the
            // chain, so for this popup those calls have no effect.
            contentViewId = R.layout.ppw_for_task;
            isWrap = true;
            return new TaskIntegrationPopwindow(this);
        }
    }
}
