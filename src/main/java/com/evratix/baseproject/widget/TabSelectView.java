/*
 * Inflates a toolbar layout and drives its MagicIndicator with a navigator built here. initTabView
 * must come first: it stores the pager, installs a TabNavigator, builds the titles and binds the
 * indicator to the pager with ViewPagerHelper, so page changes reach TabNavigator.onPageSelected.
 * Each title comes from getSimplePagerTitleView, which subclasses may override. The style fields
 * are read only when titles are built, selected or the line is placed, so a setter called later
 * applies when that step next runs.
 */
package com.evratix.baseproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evratix.baseproject.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A toolbar of tabs over a ViewPager: a left button, the tab titles with a line under the chosen
 * one, a right text button and a divider. Tapping a title turns the pager to its page.
 */
public class TabSelectView extends FrameLayout {

    /**
     * The tab text size (sp) when none is set: an integer resource.
     */
    public static final int DEFAULT_TAB_TEXTSIZE = R.integer.tab_text_size_base;

    /**
     * A click on the left or right button.
     */
    public interface TabLeftRightClickListener {
        void buttonClick();
    }

    public Context mContext;
    public TextView tvToolbarLeft;
    public TextView tvToolbarRight;
    public View mDivider;
    public MagicIndicator mMagicIndicator;
    public ViewPager mViewPager;
    /**
     * The titles in use; notifyDataSetChanged replaces this with a copy, so later edits to the
     * caller's list do not show.
     */
    public List<String> mStringList = new ArrayList<>();

    /**
     * Null until initTabView; notifyDataSetChanged checks it to tell whether titles can be built
     * yet.
     */
    private TabNavigator mNavigator;
    /**
     * Holds an integer resource id, not a height; placeLine resolves it as dp, and 0 means no
     * line.
     */
    private int mDefaultTabLinehegiht = R.integer.tab_line_height_base;
    /**
     * Left and right padding of each title, in px, applied when a title is created.
     */
    private int mDefaultTabLeftMargin;
    private int mDefaultTabRightMargin;
    /**
     * Left padding of the whole row of titles, in px.
     */
    private int mTabSpacingStart;
    /**
     * Colour resource ids, resolved with ContextCompat each time a title is selected or
     * deselected.
     */
    private int mTabNormalColor = R.color.tab_normal_base;
    private int mTabSelectedColor = R.color.tab_selected_base;
    /**
     * Dimension resource ids; 0 falls back to the DEFAULT_TAB_TEXTSIZE integer, read as sp.
     */
    private int mTabChoosedTextSize;
    private int mTabNormalTextSize;
    /**
     * With true, the line spans its title's width less mIndicatorPadding on each side; otherwise
     * it is a fixed 20 dp.
     */
    private boolean mIndicatorMatchWidth;
    private int mIndicatorPadding;
    private int mIndicatorMode;
    /**
     * True by default, so the titles share the row width equally.
     */
    private boolean mAdjustMode = true;
    /**
     * Shifts of the line in px: x moves it right from its centred spot, and y lifts it up from the
     * bottom.
     */
    private int mXOffset;
    private int mYOffset;

    public TabSelectView(Context context) {
        this(context, null);
    }

    public TabSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_tab_select_view, this, true);
        tvToolbarLeft = findViewById(R.id.tv_tab_select_left);
        tvToolbarRight = findViewById(R.id.tv_tab_select_right);
        mDivider = findViewById(R.id.v_tab_select_divider);
        mMagicIndicator = findViewById(R.id.mg_indicator);
        // The default left action goes back when the context is an Activity; any other context
        // makes the tap do nothing, and setLeftClickListener replaces this action.
        tvToolbarLeft.setOnClickListener(v -> {
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).onBackPressed();
            }
        });
    }

    /**
     * Binds the tabs to the pager, one title a page.
     */
    public void initTabView(ViewPager viewPager, List<String> titles) {
        // The pager is stored before the navigator is built, because rebuild reads its current
        // item and every title's click turns it.
        mViewPager = viewPager;
        mNavigator = new TabNavigator(mContext);
        mMagicIndicator.setNavigator(mNavigator);
        // Builds the titles now, while mNavigator is set, so the bind below already has views to
        // select.
        notifyDataSetChanged(titles);
        ViewPagerHelper.bind(mMagicIndicator, viewPager);
    }

    public void notifyDataSetChanged(List<String> titles) {
        // A null list gives no tabs rather than an error.
        mStringList = titles == null ? new ArrayList<>() : new ArrayList<>(titles);
        // Before initTabView only the list is stored, and initTabView then overwrites it with its
        // own titles.
        if (mNavigator != null) {
            mNavigator.rebuild();
        }
    }

    /**
     * The title view of tab tabIndex; subclasses give their own.
     */
    @NonNull
    public IPagerTitleView getSimplePagerTitleView(Context context, int tabIndex) {
        // The click captures tabIndex, so tapping title 2 calls setCurrentItem(2); tabIndex must
        // be below the size of the copied list.
        TitleView title = new TitleView(context);
        title.setText(mStringList.get(tabIndex));
        title.setOnClickListener(v -> mViewPager.setCurrentItem(tabIndex));
        return title;
    }

    private float textSizePx(int dimenRes) {
        // A positive id is read as a dimension already in px. 0 converts the default integer from
        // sp: if that integer were 14 at a scale of 2, the size would be 28 px.
        return dimenRes > 0 ? getResources().getDimension(dimenRes)
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(DEFAULT_TAB_TEXTSIZE),
                getResources().getDisplayMetrics());
    }

    /**
     * A plain title: coloured and sized by the view's normal and chosen settings.
     */
    private class TitleView extends TextView implements IPagerTitleView {
        TitleView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(mDefaultTabLeftMargin, 0, mDefaultTabRightMargin, 0);
            // Starts deselected, so a title has its colour and size before the navigator first
            // selects one.
            onDeselected(0, 0);
        }

        @Override
        public void onSelected(int index, int totalCount) {
            setTextColor(ContextCompat.getColor(getContext(), mTabSelectedColor));
            // Sized in px because textSizePx has already done the conversion.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx(mTabChoosedTextSize));
        }

        @Override
        public void onDeselected(int index, int totalCount) {
            setTextColor(ContextCompat.getColor(getContext(), mTabNormalColor));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx(mTabNormalTextSize));
        }

        /**
         * Swipe progress is ignored; titles change only on selection.
         */
        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        }
    }

    /**
     * The row of titles with the line under the chosen one.
     */
    private class TabNavigator extends HorizontalScrollView implements IPagerNavigator {
        private final LinearLayout mTitles;
        private final View mLine;
        /**
         * Index of the chosen title, kept for placeLine, which runs after layout.
         */
        private int mSelected;

        TabNavigator(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            // Fill viewport lets titles in adjust mode stretch across the full width when they
            // fit.
            setFillViewport(true);
            FrameLayout frame = new FrameLayout(context);
            mTitles = new LinearLayout(context);
            mTitles.setOrientation(LinearLayout.HORIZONTAL);
            mLine = new View(context);
            frame.addView(mTitles, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The line starts at 0 by 0 at the frame's bottom, and placeLine sizes and moves it.
            // Because it shares a frame with the titles, its left margin is measured from the
            // row's left edge.
            frame.addView(mLine, new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM));
            // A WRAP_CONTENT width lets the row grow past the view and scroll when adjust mode is
            // off.
            addView(frame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void rebuild() {
            // Titles are rebuilt from scratch, so any state set on the earlier title views is
            // lost.
            mTitles.removeAllViews();
            mTitles.setPadding(mTabSpacingStart, 0, 0, 0);
            for (int i = 0; i < mStringList.size(); i++) {
                View title = (View) getSimplePagerTitleView(getContext(), i);
                // Adjust mode gives each title width 0 and weight 1, so the titles share the width
                // equally; otherwise each title is as wide as its text plus padding.
                LinearLayout.LayoutParams params = mAdjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mTitles.addView(title, params);
            }
            // Keeps the pager's current page but clamps it to the last title: page 4 with 3 titles
            // selects 2, and an empty list gives 0.
            mSelected = mViewPager == null ? 0 : Math.min(mViewPager.getCurrentItem(), Math.max(0, mStringList.size() - 1));
            mLine.setBackgroundColor(ContextCompat.getColor(getContext(), mTabSelectedColor));
            onPageSelected(mSelected);
        }

        private void placeLine() {
            // Nothing to place when that title does not exist, e.g. with an empty list.
            if (mSelected >= mTitles.getChildCount()) {
                return;
            }
            View title = mTitles.getChildAt(mSelected);
            // A screen that wants no line gives 0 instead of a resource.
            int lineHeight = mDefaultTabLinehegiht == 0 ? 0 : getResources().getInteger(mDefaultTabLinehegiht);
            // Example: a 120 px title with padding 10 gives a 100 px line; padding over half the
            // width gives 0 rather than a negative size.
            int width = mIndicatorMatchWidth ? Math.max(0, title.getWidth() - 2 * mIndicatorPadding)
                    : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLine.getLayoutParams();
            params.width = width;
            // lineHeight is taken as dp, so an integer of 2 becomes 2 dp converted to px by
            // density.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineHeight, getResources().getDisplayMetrics());
            // Centres the line under its title. With the row at 0 and a title at 200 that is 120
            // wide, a 100 px line gets 200 + 10 = 210, plus mXOffset.
            params.leftMargin = mTitles.getLeft() + title.getLeft() + (title.getWidth() - width) / 2 + mXOffset;
            params.bottomMargin = mYOffset;
            mLine.setLayoutParams(params);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mSelected = position;
            // Only the chosen index gets onSelected; a position past the last title leaves every
            // title deselected.
            for (int i = 0; i < mTitles.getChildCount(); i++) {
                IPagerTitleView title = (IPagerTitleView) mTitles.getChildAt(i);
                if (i == position) {
                    title.onSelected(i, mTitles.getChildCount());
                } else {
                    title.onDeselected(i, mTitles.getChildCount());
                }
            }
            // Placement is posted so it runs after layout, once the title lefts and widths are
            // known; fresh views read 0 before that.
            post(this::placeLine);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onAttachToMagicIndicator() {
        }

        @Override
        public void onDetachFromMagicIndicator() {
        }
    }

    // ---- settings ----

    public void setLeftImg(int resId) {
        tvToolbarLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // Hidden only when there is neither an image nor text, e.g. setLeftImg(0) on an empty
        // label.
        tvToolbarLeft.setVisibility(resId == 0 && tvToolbarLeft.getText().length() == 0 ? GONE : VISIBLE);
    }

    public void setLeftClickListener(Object owner, TabLeftRightClickListener listener) {
        // Replaces the back action installed by the constructor.
        tvToolbarLeft.setOnClickListener(v -> listener.buttonClick());
    }

    public void setRightClickListener(Object owner, TabLeftRightClickListener listener) {
        tvToolbarRight.setOnClickListener(v -> listener.buttonClick());
    }

    public TextView getRightTextView() {
        return tvToolbarRight;
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDividerBackgroundRes(int colorRes) {
        mDivider.setBackgroundResource(colorRes);
    }

    /**
     * @param lineHeight an integer resource: the line's height in dp
     */
    public void setDefaultTabLinehegiht(int lineHeight) {
        // Read on the next placeLine, that is, at the next selection or rebuild.
        mDefaultTabLinehegiht = lineHeight;
    }

    public int getDefaultTabLinehegiht() {
        return mDefaultTabLinehegiht;
    }

    public void setDefaultTabLeftMargin(int px) {
        // Takes effect only on titles created by a later rebuild.
        mDefaultTabLeftMargin = px;
    }

    public int getDefaultTabLeftMargin() {
        return mDefaultTabLeftMargin;
    }

    public void setDefaultTabRightMargin(int px) {
        mDefaultTabRightMargin = px;
    }

    public int getDefaultTabRightMargin() {
        return mDefaultTabRightMargin;
    }

    /**
     * Applied by rebuild, so it needs initTabView or notifyDataSetChanged afterwards to show.
     */
    public void setTabSpacingStart(int px) {
        mTabSpacingStart = px;
    }

    public int getTabSpacingStart() {
        return mTabSpacingStart;
    }

    public void setTabNormalColorResource(int colorRes) {
        mTabNormalColor = colorRes;
    }

    public void setTabSelectedColorResource(int colorRes) {
        mTabSelectedColor = colorRes;
    }

    /**
     * @param dimenRes the chosen tab's text size; 0 for DEFAULT_TAB_TEXTSIZE
     */
    public void setTabChoosedTextSize(int dimenRes) {
        // Resolved by textSizePx at the next select or deselect.
        mTabChoosedTextSize = dimenRes;
    }

    public int getTabChoosedTextSize() {
        return mTabChoosedTextSize;
    }

    public void setTabNormalTextSize(int dimenRes) {
        mTabNormalTextSize = dimenRes;
    }

    public void setIndicatorMatchWidth(boolean matchWidth) {
        // No padding, so the line is exactly as wide as its title.
        setIndicatorMatchWidth(matchWidth, 0);
    }

    /**
     * @param padding how much narrower than its title the line is on each side
     */
    public void setIndicatorMatchWidth(boolean matchWidth, int padding) {
        mIndicatorMatchWidth = matchWidth;
        mIndicatorPadding = padding;
    }

    public void setIndicatorMode(int mode) {
        mIndicatorMode = mode;
    }

    /**
     * True: the titles share the width; false: each as wide as its text, scrolling when needed.
     */
    public void setAdjustMode(boolean adjustMode) {
        // Read only in rebuild, so call this before initTabView or follow it with
        // notifyDataSetChanged.
        mAdjustMode = adjustMode;
    }

    public void setXOffset(int xOffset) {
        mXOffset = xOffset;
    }

    public void setYOffset(int yOffset) {
        mYOffset = yOffset;
    }
}
