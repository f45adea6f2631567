/*
 * Shows the current user's activities in a three-tab pager, one ActivitiesListFragment per tab,
 * with titles and pages paired by position. Each list gets a different fixed negative first
 * argument and the id of the current user, read when the pages are built.
 */
package com.ellevan.abcplus.modules.activities.mine;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.activities.list.ActivitiesListFragment;
import com.ellevan.abcplus.modules.follow_fans.FollowFansListContract;
import com.evratix.baseproject.base.TSViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class MineAcitvitiesViewPagerFragment extends TSViewPagerFragment<FollowFansListContract.Presenter> {


    /**
     * Takes no arguments, unlike the user pager, since the user id is read from AppApplication
     * rather than from a Bundle.
     */
    public static MineAcitvitiesViewPagerFragment newInstance() {
        return new MineAcitvitiesViewPagerFragment();
    }

    @Override
    public int getOffsetPage() {
        return 2;
    }

    @Override
    public List<String> initTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.published));
        titles.add(getString(R.string.intrest));
        titles.add(getString(R.string.want_join));
        return titles;
    }

    @Override
    public List<Fragment> initFragments() {
        // One activity list per tab, in the same order as initTitles()
        List<Fragment> list = new ArrayList<>();
        // Order must match initTitles: -7 pairs with the first title, -5 with the second and -6
        // with the third.
        list.add(ActivitiesListFragment.Companion.newInstance(-7L, AppApplication.getCurrentUserId()));
        list.add(ActivitiesListFragment.Companion.newInstance(-5L, AppApplication.getCurrentUserId()));
        list.add(ActivitiesListFragment.Companion.newInstance(-6L, AppApplication.getCurrentUserId()));
        return list;
    }

    @Override
    public void initData() {

    }

}
