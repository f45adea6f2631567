/*
 * Shows one user's page: the user is taken from the "personal_center_data" argument, the posts
 * come from the inherited list under the type "users" with that user's id, and the profile is
 * loaded through PersonalCenterPresenter. Presenter results come back to the view methods here,
 * which store the newest profile and pass it on to the parent fragment when that parent implements
 * OnUserInfoChangeLisener. The Dagger injection in initView must run before the inherited setup,
 * and getCurrentUser must have a user before any profile request is made.
 */
package com.ellevan.abcplus.modules.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.ellevan.abcplus.modules.personal_center.container.OnUserInfoChangeLisener;
import com.ellevan.abcplus.modules.personal_center.container.PersonalCenterContainerFragment;
import com.evratix.baseproject.impl.share.ShareModule;

import java.util.ArrayList;

/**
 * @Describe 个人中心
 * The page of one user (the "personal_center_data" argument): the user's posts, under the header
 * the container shows. The profile is loaded here and handed to the container; the container's
 * follow buttons come back here.
 */
public class PersonalCenterFragment extends DynamicFragment implements PersonalCenterContract.View,
        PersonalCenterContainerFragment.RefreshListener {

    public static final String PERSONAL_CENTER_DATA = "personal_center_data";

    PersonalCenterPresenter mPersonalCenterPresenter;

    ImageView mIvBack;
    ImageView mIvMore;
    RelativeLayout mRlToolbarContainer;
    LinearLayout mLlToolbarContainerParent;

    public UserInfoBean mUserInfoBean;

    public static PersonalCenterFragment newInstance(Bundle bundle) {
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the user's page, unless the page on top or the one under it already shows that user
     * (PageManager then goes back to it).
     */
    public static void startToPersonalCenter(Context context, UserInfoBean userInfoBean) {
        // When PageManager reports that it handled the same user, no new activity is started.
        if (PageManager.finishIfViewingSameUser(userInfoBean)) {
            return;
        }
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        // The cast selects the Parcelable overload of putExtra, which matches getCurrentUser
        // reading the same key with getParcelable.
        intent.putExtra(PERSONAL_CENTER_DATA, (Parcelable) userInfoBean);
        // Android needs FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Delegates to startToPersonalCenter, so the same-user check applies here too.
     */
    public static void startPersonalCenter(Context context, UserInfoBean userInfoBean) {
        startToPersonalCenter(context, userInfoBean);
    }

    /**
     * Delegates to startToPersonalCenter, so the same-user check applies here too.
     */
    public static void openPersonalCenter(Context context, UserInfoBean userInfoBean) {
        startToPersonalCenter(context, userInfoBean);
    }

    /**
     * The toolbar ids the view binding looks up; the container shows the visible toolbar.
     */
    @Override
    public int getToolBarLayoutId() {
        return R.layout.toolbar_personal_center;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        // The component is built only while the presenter is null, so a view created again reuses
        // the presenter injected the first time.
        if (mPersonalCenterPresenter == null) {
            DaggerPersonalCenterPresenterComponent.builder()
                    .appComponent(AppApplication.AppComponentHolder.getComponent())
                    .presenterModule(new PersonalCenterPresenterModule(this))
                    .shareModule(new ShareModule(mActivity))
                    .build()
                    .inject(this);
        }
        // Set before super.initView so that the inherited setup already works with this presenter
        // as mPresenter.
        mPresenter = mPersonalCenterPresenter;
        super.initView(rootView);
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load passes isFirstLoad true. Without a user in the arguments no profile is
        // requested.
        if (getCurrentUser() != null) {
            mPersonalCenterPresenter.requestUserInfo(getCurrentUser().getUser_id(), true);
        }
    }

    /**
     * Only the back icon is handled, and it closes the hosting activity.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            mActivity.finish();
        }
    }

    /**
     * Loads the profile again, after it failed.
     */
    public void setLoadingViewHolderClick() {
        if (getCurrentUser() != null) {
            mPersonalCenterPresenter.requestUserInfo(getCurrentUser().getUser_id(), true);
        }
    }

    /**
     * The container calls this through RefreshListener. It reloads the first page of posts, not as
     * load-more, and the profile with isFirstLoad false, which setUserInfo then passes on as a
     * refresh.
     */
    @Override
    public void onRefresh() {
        requestNetData(DEFAULT_PAGE_MAX_ID, false);
        if (getCurrentUser() != null) {
            mPersonalCenterPresenter.requestUserInfo(getCurrentUser().getUser_id(), false);
        }
    }

    @Override
    public UserInfoBean getCurrentUser() {
        // The argument is read only while no profile is held. After setUserInfo or
        // updateUserFollowState replace mUserInfoBean, this returns the newer profile.
        if (mUserInfoBean == null && getArguments() != null) {
            mUserInfoBean = getArguments().getParcelable(PERSONAL_CENTER_DATA);
        }
        return mUserInfoBean;
    }

    @Override
    public String getDynamicType() {
        return "users";
    }

    @Override
    public long getSourceId() {
        UserInfoBean user = getCurrentUser();
        // A missing user or a null id gives 0. For example, a user with id 42 gives 42.
        return user == null || user.getUser_id() == null ? 0 : user.getUser_id();
    }

    @Override
    public boolean isRefreshEnable() {
        // Refresh is driven by the container through onRefresh rather than by this list.
        return false;
    }

    public OnUserInfoChangeLisener getUserInfoChangeLisener() {
        Fragment parent = getParentFragment();
        // Returns null when the parent is absent or does not implement the listener. In that case
        // the view callbacks below only store the profile.
        return parent instanceof OnUserInfoChangeLisener ? (OnUserInfoChangeLisener) parent : null;
    }

    @Override
    public void setUserInfo(UserInfoBean userInfo, boolean isFirstLoad) {
        mUserInfoBean = userInfo;
        OnUserInfoChangeLisener lisener = getUserInfoChangeLisener();
        if (lisener != null) {
            // isFirstLoad is passed, then its negation as the refresh flag, then an empty list,
            // false and 0 for the remaining arguments.
            lisener.onUserInfoUpdate(userInfo, isFirstLoad, !isFirstLoad, new ArrayList<>(), false, 0);
        }
    }

    @Override
    public void onUserInfoLoadError() {
        OnUserInfoChangeLisener lisener = getUserInfoChangeLisener();
        if (lisener != null) {
            lisener.onLoadError();
        }
    }

    @Override
    public void onUserFollowClick(View view, UserInfoBean userInfo) {
        // The presenter reports the server result back through updateUserFollowState.
        mPersonalCenterPresenter.handleUserFollow(userInfo);
    }

    @Override
    public void updateUserFollowState(UserInfoBean userInfo) {
        // The returned profile replaces the held one, so later getCurrentUser calls see the new
        // follow state.
        mUserInfoBean = userInfo;
        OnUserInfoChangeLisener lisener = getUserInfoChangeLisener();
        if (lisener != null) {
            lisener.upDateUserFollowState(userInfo);
        }
    }

    @Override
    public void onFollowClick(View view, CircleListBean circle) {
        // The presenter flips the circle's follow flag after the server succeeds and then calls
        // updateCircleFollowState.
        mPersonalCenterPresenter.handleCircleFollow(circle);
    }

    @Override
    public void updateCircleFollowState(CircleListBean circle) {
        OnUserInfoChangeLisener lisener = getUserInfoChangeLisener();
        if (lisener != null) {
            ArrayList<CircleListBean> circles = new ArrayList<>();
            circles.add(circle);
            // The single circle is wrapped in a list, with the followed state the presenter has
            // already set and the held profile.
            lisener.updateCircles(circles, circle.isHas_followed(), mUserInfoBean, false);
        }
    }
}
