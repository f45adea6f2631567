/*
 * Shows the users invited by the current user as a five-column grid inside a bottom sheet, with
 * totals and a reward tip. onCreate builds the Dagger component that injects
 * mInvitedUsersPresenter; initView wires the bottom sheet and throttled clicks, and initData asks
 * the presenter for invited users and expands the sheet. The presenter answers through
 * showInvitedUsers, which feeds the list via onNetResponseSuccess and fills the count, score and
 * unit labels. Refresh and load-more are both turned off.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.InvitedBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.modules.wallet.coins.invited.list.InvitedUserListActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.utils.ShopUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.common.utils.recycleviewdecoration.CircleGridDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * 邀请朋友5个一排的已邀请用户列表
 */
public class InvitedUsersFragment extends TSListFragment<InvitedUsersContract.Presenter, UserInfoBean> implements InvitedUsersContract.View {



    @BindView(R.id.id_comment)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.iv_cancle)
    ImageView mIvCancle;
    @BindView(R.id.tv_total_count)
    TextView mTvTotalCount;
    @BindView(R.id.tv_invited_score)
    TextView mTvInvitedScore;
    @BindView(R.id.tv_unit)
    TextView mTvUnit;
    @BindView(R.id.txt_tips)
    TextView mTvTips;
    @BindView(R.id.fl_container)
    FrameLayout mFlContainer;
    @BindView(R.id.ll_list_container)
    View ll_list_container;
    @BindView(R.id.tv_total_all)
    View mTvTotalAll;

    /**
     * Attached to mRelativeLayout in initView and null until then, so showBottomSheet and
     * hideBottomSheet must not run earlier.
     */
    public BottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
    /**
     * Handed to the bottom sheet behavior in initView; setBottomSheetCallback only reaches the
     * behavior through that path if called before initView.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    /**
     * Filled by InvitedUsersFragment_MembersInjector when the component injects this fragment;
     * showInvitedUsers reads the unit name from it while other methods use mPresenter.
     */
    @Inject
    public InvitedUsersPresenter mInvitedUsersPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens after super.onCreate, so mInvitedUsersPresenter is still null while
        // the base class's onCreate runs.
        initInjector();
    }

    public void initInjector() {
        // Each call builds a new component and a new presenter, passing this fragment as the view
        // through the presenter module.
        DaggerInvitedUsersComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new InvitedUsersPresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mRvList.setNestedScrollingEnabled(false);
        // Runs before the bottom sheet is set up and reads mPresenter, so the presenter and its
        // system config must already be available here.
        refreshTipsText();
        bottomSheetBehavior = BottomSheetBehavior.from(mRelativeLayout);
        // Passes whatever bottomSheetCallback holds at this moment; null (the list opened on its
        // own) leaves the sheet without a callback.
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        // Each click source uses throttleFirst so only the first click in a one-second window is
        // handled; two taps 300 ms apart trigger one action.
        RxView.clicks(mIvCancle).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onCancelClicked);
        RxView.clicks(mFlContainer).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onContainerClicked);
        RxView.clicks(mTvTotalAll).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onTotalAllClicked);
    }
    public static InvitedUsersFragment newInstance(Bundle data) {
        InvitedUsersFragment fragment = new InvitedUsersFragment();
        fragment.setArguments(data);
        return fragment;
    }

    private void onTotalAllClicked(Void unused) {
        // Opens the full invited user list in its own activity, with no extras.
        Intent intent = new Intent(mActivity,InvitedUserListActivity.class);
        startActivity(intent);
    }

    private void onContainerClicked(Void unused) {
        hideBottomSheet();
    }

    private void onCancelClicked(Void unused) {
            hideBottomSheet();
    }

    /**
     * update tips text
     */
    public final void refreshTipsText() {
        // The system config is stored in mSystemConfigBean and its invite section read directly; a
        // null config or null invite section fails here with a NullPointerException.
        mSystemConfigBean = mPresenter.getSystemConfigBean();
        int inviterScore = mSystemConfigBean.getInvite().getInviter_score();
        int inviteeScore = mSystemConfigBean.getInvite().getInvitee_score();
        String tipsPop;
        // The two scores pick the template: a zero inviter score fills the invited text with 0 or
        // the invitee score, a zero invitee score fills the invitee text with the inviter score,
        // equal positive scores use the same text, and unequal positive ones fill the default text
        // with both, e.g. 10 and 5 give 10, gold name, 5, gold name. Any negative score falls to
        // an empty tip.
        if (inviterScore == 0 && inviteeScore == 0) {
            tipsPop = String.format(getString(R.string.invite_pop_desc_invited), inviterScore, mPresenter.getGoldName());
        } else if (inviterScore == 0 && inviteeScore > 0) {
            tipsPop = String.format(getString(R.string.invite_pop_desc_invited), inviteeScore, mPresenter.getGoldName());
        } else if (inviterScore > 0 && inviteeScore == 0) {
            tipsPop = String.format(getString(R.string.invite_pop_desc_invitee), inviterScore, mPresenter.getGoldName());
        } else if (inviterScore > 0 && inviteeScore > 0 && inviterScore == inviteeScore) {
            tipsPop = String.format(getString(R.string.invite_pop_desc_same), inviterScore, mPresenter.getGoldName());
        } else if (inviterScore > 0 && inviteeScore > 0 && inviterScore != inviteeScore) {
            tipsPop = String.format(getString(R.string.invite_pop_desc_def), inviterScore, mPresenter.getGoldName(), inviteeScore, mPresenter.getGoldName());
        } else {
            tipsPop = "";
        }
        // The chosen tip, possibly empty, is wrapped in the invited_users_tips template before
        // display.
        mTvTips.setText(String.format(getString(R.string.invited_users_tips), tipsPop));
    }

    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback bottomSheetCallback) {
        // Stores the callback only; it reaches the behavior in initView, so set it before the view
        // is created.
        this.bottomSheetCallback = bottomSheetCallback;
    }

    public void showBottomSheet() {
        // The container is shown before the sheet expands, and hideBottomSheet likewise hides it
        // before the sheet is hidden.
        showContainer();
        // 弹出评论框
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void hideBottomSheet() {
        hideContainer();
        // 关闭评论框。
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void showContainer() {
        mFlContainer.setVisibility(View.VISIBLE);
    }

    public void hideContainer() {
        mFlContainer.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Five cells per row; with 12 users the grid has three rows, the last holding two.
        return new GridLayoutManager(getContext(),5);
    }

    public void onUserInfoClick(UserInfoBean userInfoBean) {
        PersonalCenterFragment.startToPersonalCenter(getContext(), userInfoBean);
    }

    @Override
    public int setEmptView() {
        // Reduces the base empty view to text only: the image is hidden, the message fills the
        // parent and sits top-centered, padded 20 px at the sides and by
        // invite_users_emptyview_padding_top on top.
        mEmptyView.hideImageContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyView.getTvError().getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mEmptyView.getTvError().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mEmptyView.getTvError().setPadding(20,getResources().getDimensionPixelOffset(R.dimen.invite_users_emptyview_padding_top),20,0);
        return 0;
    }

    @Override
    public String setEmptViewErrorMsg() {
        return getString(R.string.invited_empty_str,mPresenter.getGoldName());
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void showInvitedUsers(InvitedBean invitedBean) {
        // A null bean still reports an empty success to the list and shows zero score and zero
        // total; the total-all link is only made visible here when a bean is present.
        CharSequence sequence = null;
        if (invitedBean == null) {
            onNetResponseSuccess(null,false);
            mTvInvitedScore.setText("0");
            sequence = ShopUtils.getColorText(getString(R.string.invited_total_count, 0), R.color.colorW1, R.color.colorW3);
        } else {
            onNetResponseSuccess(invitedBean.getUsers(),false);
            mTvInvitedScore.setText(invitedBean.getScores_count() + "");
            sequence = ShopUtils.getColorText(getString(R.string.invited_total_count2,
                    invitedBean.getUsers_count()), R.color.colorW1, R.color.colorW3);

            mTvTotalAll.setVisibility(View.VISIBLE);
        }
        mTvTotalCount.setText(sequence);
        // Uses mInvitedUsersPresenter rather than mPresenter for the unit, so the injected field
        // must be set by now.
        mTvUnit.setText(mInvitedUsersPresenter.getGoldName());
        // Header and footer translation are switched off on the refresh layout every time data
        // arrives.
        mRefreshlayout.setEnableHeaderTranslationContent(false);
        mRefreshlayout.setEnableFooterTranslationContent(false);
    }

    @Override
    public void initData() {
        mPresenter.getInvitedUsers();
        showBottomSheet();
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_invited_userlist;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        int decoration = getResources().getDimensionPixelOffset(R.dimen.spacing_mid);
        return new CircleGridDecoration(decoration,0,decoration,0,false);
    }

    @Override
    public boolean userActivityDispatchTouchEvent() {
        return false;
    }

    @Override
    public boolean showNoMoreData() {
        return false;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public boolean setUseShadowView() {
        return true;
    }

    @Override
    public boolean isRefreshEnable() {
        return false;
    }

    @Override
    public boolean isLoadingMoreEnable() {
        return false;
    }

    @Override
    public void onShadowViewClick() {
        super.onShadowViewClick();
        showCommentView(false);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new CommonAdapter<UserInfoBean>(getContext(), R.layout.item_invited_user, mListDatas) {
            @Override
            public void convert(ViewHolder holder, final UserInfoBean userInfoBean, int position) {
                holder.getTextView(cn.goodball.cut.R.id.tv_user_name).setText(userInfoBean.getName());
                UserAvatarView avatarView = holder.getView(cn.goodball.cut.R.id.iv_user_portrait);
                ImageUtils.loadUserHead(userInfoBean, avatarView, false);
                avatarView.setVerifyVisible(View.GONE);
                // Clicks on the whole cell are throttled to one per second and open that user's
                // personal center.
                RxView.clicks(holder.getConvertView()).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> onItemClicked(userInfoBean, v));
            }

            private void onItemClicked(UserInfoBean userInfoBean, Void unused) {
                onUserInfoClick(userInfoBean);
            }
        };
    }

}
