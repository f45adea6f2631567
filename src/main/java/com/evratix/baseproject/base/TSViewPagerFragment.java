package com.evratix.baseproject.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evratix.baseproject.R;
import com.evratix.baseproject.widget.TabSelectView;
import com.evratix.common.mvp.i.IBasePresenter;

import java.util.List;

/**
 * A screen of pages under a tab toolbar: initTitles gives the tabs, initFragments the pages.
 */
public abstract class TSViewPagerFragment<P extends IBasePresenter> extends TSFragment<P> {

    public TabSelectView mTsvToolbar;
    public ViewPager mVpFragment;
    public TSViewPagerAdapter tsViewPagerAdapter;
    public List<String> mTitles;
    public List<Fragment> mFragmentList;

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_tsviewpager;
    }

    /**
     * The tab bar is the toolbar.
     */
    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        initViewPager(rootView);
    }

    public void initViewPager(View rootView) {
        mTsvToolbar = rootView.findViewById(R.id.tsv_toolbar);
        mVpFragment = rootView.findViewById(R.id.vp_fragment);
        mTsvToolbar.setLeftClickListener(this, this::setLeftClick);
        mTsvToolbar.setDefaultTabLinehegiht(setDefaultTabLineHeight());
        mTsvToolbar.setTabSpacingStart(tabSpacing());
        mTsvToolbar.setTabChoosedTextSize(getTabChoosedTextSize());
        mTsvToolbar.setTabNormalTextSize(getTabNormalTextSize());
        mTsvToolbar.setXOffset(getXOffset());
        mTsvToolbar.setYOffset(getYOffset());
        mTsvToolbar.setAdjustMode(isAdjustMode());
        mTsvToolbar.setIndicatorMode(setIndicatorMode());
        mTitles = initTitles();
        mFragmentList = initFragments();
        tsViewPagerAdapter = new TSViewPagerAdapter(getChildFragmentManager());
        tsViewPagerAdapter.bindData(mFragmentList);
        mVpFragment.setAdapter(tsViewPagerAdapter);
        mVpFragment.setOffscreenPageLimit(getOffsetPage());
        mTsvToolbar.initTabView(mVpFragment, mTitles);
    }

    /** Tab-bar hooks: the indicator's offsets, whether tabs share the width, and the indicator mode. */
    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }

    public boolean isAdjustMode() {
        return true;
    }

    public int setIndicatorMode() {
        return 0;
    }

    public abstract List<String> initTitles();

    public abstract List<Fragment> initFragments();

    /**
     * How many pages beside the shown one are kept.
     */
    public int getOffsetPage() {
        return 1;
    }

    /**
     * The tab line's height: an integer resource (dp).
     */
    public int setDefaultTabLineHeight() {
        return R.integer.tab_line_height_base;
    }

    public int tabSpacing() {
        return 0;
    }

    /**
     * Dimension resources; 0 for the default size.
     */
    public int getTabChoosedTextSize() {
        return 0;
    }

    public int getTabNormalTextSize() {
        return 0;
    }
}
