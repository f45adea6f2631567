/*
 * Shows three tabs of people, in this order: nearby, followings and fans. The toolbar's right text
 * leads to the search by name. initTitles and initFragments build parallel lists, so the title at
 * each index labels the fragment at the same index. Both list tabs get the current user's id from
 * the presenter, and the nearby tab takes no id.
 */
package com.ellevan.abcplus.modules.users.container;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.findsomeone.list.nearby.FindSomeOneNearbyListFragment;
import com.ellevan.abcplus.modules.findsomeone.search.name.SearchSomeOneActivity;
import com.ellevan.abcplus.modules.follow_fans.FollowFansListFragment;
import com.evratix.baseproject.base.TSViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of UsersActivity: nearby, followings and fans of the signed-in user; the toolbar's right
 * text opens the search by name.
 */
public class UsersContainerFragment extends TSViewPagerFragment<UsersContainerContract.Presenter>
        implements UsersContainerContract.View {

    public static UsersContainerFragment newInstance() {
        return new UsersContainerFragment();
    }

    @Override
    public void initView(View rootView) {
        // super.initView runs first, and then the right text of mTsvToolbar is given its label,
        // made visible and wired to open SearchSomeOneActivity.
        super.initView(rootView);
        mTsvToolbar.getRightTextView().setText(R.string.search_someone);
        mTsvToolbar.getRightTextView().setVisibility(View.VISIBLE);
        mTsvToolbar.setRightClickListener(this, () -> startActivity(new Intent(getActivity(), SearchSomeOneActivity.class)));
    }

    @Override
    public void initData() {
    }

    @Override
    public int getOffsetPage() {
        // Returns 3, which equals the number of tabs built below.
        return 3;
    }

    @Override
    public List<String> initTitles() {
        // Order must match initFragments: index 0 is nearby, 1 is follow, 2 is fans.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.nearby_people));
        titles.add(getString(R.string.follow));
        titles.add(getString(R.string.fans));
        return titles;
    }

    @Override
    public List<Fragment> initFragments() {
        // Read once, so the follow and fans lists get the same id.
        long userId = mPresenter.getCurrentUserId();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(FindSomeOneNearbyListFragment.newInstance());
        fragments.add(FollowFansListFragment.newInstance(FollowFansListFragment.TYPE_FOLLOW, userId));
        fragments.add(FollowFansListFragment.newInstance(FollowFansListFragment.TYPE_FANS, userId));
        return fragments;
    }
}
