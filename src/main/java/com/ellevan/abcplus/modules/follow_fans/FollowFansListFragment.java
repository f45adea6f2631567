/*
 * A list page of users for FollowFansListPresenter: it builds and injects its own presenter in
 * onCreate, reports its page type and id from the arguments, and binds each UserInfoBean into a
 * row of item_find_some_list. The presenter asks the page for type and id on each load and calls
 * upDateFollowFansState after a follow turns, which redraws that row.
 */
package com.ellevan.abcplus.modules.follow_fans;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.UserAvatarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import javax.inject.Inject;

/**
 * One tab of FollowFansViewPagerFragment: the fans (type 0) or the followings (type 1) of the user
 * in "page_data"; ActivitiesUserListFragment shows an activity's users (types 3 and 4, the activity
 * in "page_source_id"). A row opens the user's page; its button follows or unfollows.
 */
public class FollowFansListFragment extends TSListFragment<FollowFansListContract.Presenter, UserInfoBean>
        implements FollowFansListContract.View {

    public static final String PAGE_TYPE = "page_type";
    public static final String PAGE_DATA = "page_data";
    public static final String PAGE_SOURCE_ID = "page_source_id";

    public static final int TYPE_FANS = 0;
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_ACTIVITIES_INTERESTED = 3;
    public static final int TYPE_ACTIVITIES_JOIN = 4;

    @Inject
    public FollowFansListPresenter mFollowFansListPresenter;

    /**
     * Writes only the type and the user under "page_data", the keys the fan and following types
     * read.
     */
    public static FollowFansListFragment newInstance(int pageType, long userId) {
        FollowFansListFragment fragment = new FollowFansListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_TYPE, pageType);
        bundle.putLong(PAGE_DATA, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation builds a new component, so the presenter and its repositories belong to
        // this fragment instance.
        DaggerFollowFansListPresenterComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setFollowFansListPresenterModule(new FollowFansListPresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public int getPageType() {
        return getArguments().getInt(PAGE_TYPE);
    }

    @Override
    public long getPageDataId() {
        // Types at or above 3 read an int under "page_source_id", widened to long; types 0 and 1
        // read the long under "page_data". For example type 4 with source 12 gives 12.
        return getPageType() >= TYPE_ACTIVITIES_INTERESTED ? getArguments().getInt(PAGE_SOURCE_ID) : getArguments().getLong(PAGE_DATA);
    }

    @Override
    public void upDateFollowFansState(int position) {
        refreshData(position);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new CommonAdapter<UserInfoBean>(getContext(), R.layout.item_find_some_list, mListDatas) {
            @Override
            protected void convert(ViewHolder holder, UserInfoBean user, int position) {
                CheckBox follow = holder.getView(R.id.iv_user_follow);
                // Checked and labelled from isFollower: both flags give followed_eachother,
                // isFollower alone gives followed, and every other case, isFollowing alone
                // included, gives add_follow.
                follow.setChecked(user.isFollower());
                follow.setText(user.isFollower() && user.isFollowing() ? R.string.followed_eachother
                        : user.isFollower() ? R.string.followed : R.string.add_follow);
                // The current user's own row has no button, so one cannot follow oneself from the
                // list.
                follow.setVisibility(user.getUser_id() == AppApplication.getCurrentUserId() ? View.GONE : View.VISIBLE);
                // The position bound here travels to the presenter and back through
                // upDateFollowFansState to pick the row to refresh.
                follow.setOnClickListener(v -> mPresenter.handleFollow(position, user));
                holder.setText(R.id.tv_name, user.getName());
                // An empty or null intro shows the default intro text.
                holder.setText(R.id.tv_user_signature, TextUtils.isEmpty(user.getIntro()) ? getString(R.string.intro_default) : user.getIntro());
                ImageUtils.loadCircleUserHeadPic(user, (UserAvatarView) holder.getView(R.id.iv_headpic));
                holder.getConvertView().setOnClickListener(v -> PersonalCenterFragment.startToPersonalCenter(getContext(), user));
            }
        };
    }
}
