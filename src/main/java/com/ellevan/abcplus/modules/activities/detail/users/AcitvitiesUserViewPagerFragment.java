/*
 * Shows a two-tab pager of user lists for one source id taken from the fragment arguments, with
 * tab titles and pages paired by position. initView copies the id into sourceId before handing off
 * to the base class, and initFragments then passes that id, together with a different fixed code
 * per tab, to ActivitiesUserListFragment.
 */
package com.ellevan.abcplus.modules.activities.detail.users;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.follow_fans.FollowFansListContract;
import com.evratix.baseproject.base.TSViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class AcitvitiesUserViewPagerFragment extends TSViewPagerFragment<FollowFansListContract.Presenter> {

    public static final String SOURCE_ID_KEY = "bundle_source_id";

    /**
     * Stays 0 when no arguments were set, and Bundle.getInt also yields 0 when the key is absent.
     */
    public int sourceId;

    public static AcitvitiesUserViewPagerFragment newInstance(Bundle bundle) {
        AcitvitiesUserViewPagerFragment fragment = new AcitvitiesUserViewPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getOffsetPage() {
        return 1;
    }

    @Override
    public List<String> initTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.intrest));
        titles.add(getString(R.string.want_join));
        return titles;
    }

    @Override
    public List<Fragment> initFragments() {
        // One user list per tab, in the same order as initTitles()
        List<Fragment> list = new ArrayList<>();
        // The second argument 4 goes with the first title and 3 with the second, so swapping these
        // lines would mislabel the tabs.
        list.add(ActivitiesUserListFragment.Companion.newInstance(sourceId, 4));
        list.add(ActivitiesUserListFragment.Companion.newInstance(sourceId, 3));
        return list;
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            sourceId = getArguments().getInt(SOURCE_ID_KEY);
        }
        super.initView(rootView);
    }

    @Override
    public void initData() {

    }
}
