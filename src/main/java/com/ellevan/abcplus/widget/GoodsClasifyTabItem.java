/*
 * Provides a pager title view for the navigator: a horizontal layout holding one centred,
 * single-line, ellipsized TextView. The navigator reads the content bounds to place its indicator
 * and calls onSelected or onDeselected to switch the text's background drawable and colour.
 * setNormalColor and setSelectedColor must be called before those callbacks run; otherwise the
 * colour fields still hold 0. Swipe progress in onEnter and onLeave is ignored, so the look
 * changes only on selection.
 */
package com.ellevan.abcplus.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevan.abcplus.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * 继承于LinearLayout, 实现IMeasurablePagerTitleView接口
 */
public class GoodsClasifyTabItem extends LinearLayout implements IMeasurablePagerTitleView {
    private TextView mText;
    protected int mNormalColor;
    protected int mSelectedColor;

    public GoodsClasifyTabItem(Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context){
        setOrientation(HORIZONTAL);
        // Right padding on the layout leaves a gap after each tab. It also counts in getWidth(),
        // which the bound calculations use.
        setPadding(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.spacing_normal), 0);

        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(
                context.getResources().getDimensionPixelOffset(R.dimen.spacing_mid_offset_12),
                context.getResources().getDimensionPixelOffset(R.dimen.spacing_small),
                context.getResources().getDimensionPixelOffset(R.dimen.spacing_mid_offset_12),
                context.getResources().getDimensionPixelOffset(R.dimen.spacing_small)
        );
        mText.setSingleLine();
        mText.setEllipsize(TextUtils.TruncateAt.END);
        // The minimum width keeps short labels from making narrow tabs.
        mText.setMinimumWidth(getResources().getDimensionPixelOffset(R.dimen.goods_clasify_item_min_with));
        addView(mText);
    }

    @Override
    public int getContentBottom() {
        // Vertical centre plus half the font's full height (bottom minus top of the metrics),
        // measured from this view's own top, not from the parent.
        Paint.FontMetrics metrics = mText.getPaint().getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + textHeight / 2);
    }

    @Override
    public int getContentLeft() {
        Rect bound = new Rect();
        String text;
        // For multi-line text the longest line by character count is measured, not the widest by
        // pixels; ties keep the first such line.
        if (mText.getText().toString().contains("\n")) {
            String[] texts = mText.getText().toString().split("\\n");
            text = "";
            for (String s : texts) {
                if (s.length() > text.length()) {
                    text = s;
                }
            }
        } else {
            text = mText.getText().toString();
        }
        mText.getPaint().getTextBounds(text, 0, text.length(), bound);
        int textWidth = bound.width();
        // Left bound in parent coordinates: centre of the item minus half the text's pixel width,
        // e.g. left 400, width 200 and text width 80 give 460.
        return getLeft() + getWidth() / 2 - textWidth / 2;
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        String text;
        if (mText.getText().toString().contains("\n")) {
            String[] texts = mText.getText().toString().split("\\n");
            text = "";
            for (String s : texts) {
                if (s.length() > text.length()) {
                    text = s;
                }
            }
        } else {
            text = mText.getText().toString();
        }
        mText.getPaint().getTextBounds(text, 0, text.length(), bound);
        int textWidth = bound.width();
        // Mirror of getContentLeft; the same example gives 540.
        return getLeft() + getWidth() / 2 + textWidth / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = mText.getPaint().getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        // Vertical centre minus half the font height, so top and bottom together span one line of
        // text around the middle.
        return (int) (getHeight() / 2 - textHeight / 2);
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // The background is set before the colour, while onSelected does the reverse; both only
        // replace the state, so the order has no effect.
        mText.setBackgroundResource(R.drawable.shape_goods_categories_unchoose_circle);
        mText.setTextColor(mNormalColor);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // 不实现, 无需参与
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // 不实现, 无需参与
    }

    @Override
    public void onSelected(int index, int totalCount) {
        mText.setTextColor(mSelectedColor);
        mText.setBackgroundResource(R.drawable.shape_bg_circle_theme);
    }

    /**
     * Stored only; it takes effect at the next onDeselected call.
     */
    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void  setText(String text){
        mText.setText(text);
    }

    public void setTextBackgroundResource(int resId){
        mText.setBackgroundResource(resId);
    }

    public void setTextSize(int unit, float size){
        mText.setTextSize(unit, size);
    }
}
