/*
 * Adapts the base tab bar to show only its tabs, with each tab built as a GoodsClasifyTabItem.
 * Normal and selected colours are the same, so a selected tab is marked only by the item's
 * background swap.
 */
package com.ellevan.abcplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.TabSelectView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class GoodsClasifyTab extends TabSelectView {
    public GoodsClasifyTab(Context context) {
        super(context);
    }

    public GoodsClasifyTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 隐藏掉标题, 只需要tab即可
        this.tvToolbarLeft.setVisibility(View.GONE);
        // Only this two-argument constructor, the one used for XML inflation, hides the title and
        // stretches the indicator to full width. The other constructors keep the base layout.
        ViewGroup.LayoutParams layoutParams = mMagicIndicator.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public GoodsClasifyTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public IPagerTitleView getSimplePagerTitleView(Context context, int tabIndex) {
        GoodsClasifyTabItem genieIndicatorTab = new GoodsClasifyTabItem(context);
        // Both colours use the same resource, so selection never changes the text colour.
        genieIndicatorTab.setNormalColor(ContextCompat.getColor(context, R.color.important_for_content));
        genieIndicatorTab.setSelectedColor(ContextCompat.getColor(context, R.color.important_for_content));
        genieIndicatorTab.setText(mStringList.get(tabIndex));
        // A positive value is read as a dimension resource id in pixels; otherwise the default is
        // read as an integer resource in sp.
        if (0 < getTabChoosedTextSize()) {
            genieIndicatorTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(getTabChoosedTextSize()));
        } else {
            genieIndicatorTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(DEFAULT_TAB_TEXTSIZE));
        }
        // Each item captures its own index, so tapping it moves the pager to that page.
        genieIndicatorTab.setOnClickListener(v -> mViewPager.setCurrentItem(tabIndex));
        return genieIndicatorTab;
    }
}
