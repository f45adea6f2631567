/*
 * Tabbed container that shows two FollowFansListFragment pages for one user and takes its settings
 * from the arguments Bundle. newInstance stores the bundle. initFragments reads the user id stored
 * under "page_data", and initTitles supplies the matching tab labels. initView calls the base
 * initView and then selects the starting tab from "page_type".
 */
package com.ellevan.abcplus.modules.follow_fans;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class FollowFansViewPagerFragment extends TSViewPagerFragment<FollowFansListContract.Presenter> {


    public static FollowFansViewPagerFragment newInstance(Bundle bundle) {
        FollowFansViewPagerFragment fragment = new FollowFansViewPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getOffsetPage() {
        return 2;
    }

    @Override
    public void initData() {

    }

    @Override
    public List<Fragment> initFragments() {
        // getArguments() must be non-null here, so the fragment has to be created with a bundle. A
        // missing "page_data" key reads as 0.
        long mUserId = getArguments().getLong("page_data");
        List<Fragment> fragments = new ArrayList<>();

        // Type 0 sits under the fans title and type 1 under follow, because initTitles lists the
        // titles in that same order. The two lists must stay aligned.
        fragments.add(FollowFansListFragment.newInstance(0, mUserId));
        fragments.add(FollowFansListFragment.newInstance(1, mUserId));

        return fragments;
    }

    @Override
    public List<String> initTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.fans));
        titles.add(getString(R.string.follow));
        return titles;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        selectPageFromArguments();
    }

    /***
     * 选择需要选择的页卡
     */
    public final void selectPageFromArguments() {
        // A missing "page_type" reads as 0 and opens the fans tab; a value of 1 opens the follow
        // tab.
        int currentIndex = getArguments().getInt("page_type");
        mVpFragment.setCurrentItem(currentIndex);
    }
}
