/*
 * Drives the screen that lists the ways to earn coins. It shows a task list, a separate "be-liked"
 * task summary, an invite section built from system config, and a daily check-in strip with its
 * button. initView binds the click handlers, builds both adapters and lays out the invite section.
 * initData then either uses cached or argument data or asks the presenter to fetch it, and the
 * presenter answers through updateDate, updateCheckInInfo, checkinSuccess and showBottomView.
 * taskItems and checkInList are the lists the adapters display, so each update clears and refills
 * them before notifying. A parent CoinsFragment is told to stop its refresh animation when task
 * data arrives with isCheckIn set or a message is shown.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CheckInBean;
import com.ellevan.abcplus.data.beans.CydatraTaskBean;
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.modules.home.mine.invite.InvitePicActivity;
import com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;
import com.ellevan.abcplus.utils.ShopUtils;
import com.ellevan.abcplus.widget.popwindow.TaskLookCountPopWindow;
import com.ellevan.abcplus.widget.popwindow.TaskLookWarnPopWindow;
import com.jakewharton.rxbinding.view.RxView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.ColorPhrase;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class CoinsObtainRuleFragment extends TSFragment<CoinsObtainRuleContract.Persenter> implements OnRefreshListener, CoinsObtainRuleContract.View, CoinsFragment.RefreshListener, TaskRuleAdapter.WarnClickListener {


    public static final int REQUEST_CODE = 100;


    /**
     * Argument key for a parcelable ArrayList of CydatraTaskBean. When it is present, the first
     * fetch is skipped.
     */
    public static final String TASK_LIST_KEY = "task_list";
    @BindView(R.id.rv_task)
    RecyclerView mRvTask;
    @BindView(R.id.tv_copy)
    TextView mTvCopy;
    @BindView(R.id.tv_copy_image)
    TextView mTvCopyImage;
    @BindView(R.id.tv_passive_like_dec)
    TextView mTvPassiveLikeDec;
    @BindView(R.id.v_line_beliked)
    View mVLineBeliked;
    @BindView(R.id.ll_be_liked_container)
    View mLlBeLikedContainer;
    @BindView(R.id.tv_look_like_count)
    TextView mTvLookLikeCount;
    @BindView(R.id.tv_look_reward_count)
    TextView mTvLookRewardCount;
    @BindView(R.id.tv_passive_reward_dec)
    TextView mTvPassiveRewardDec;
    @BindView(R.id.txt_like_title)
    TextView mTxtLikeTitle;
    @BindView(R.id.tv_invite_desc)
    TextView mTvInviteDesc;
    @BindView(cn.goodball.cut.R.id.tv_invite_code)
    TextView mTvInviteCode;
    @BindView(R.id.tv_look_invite_count)
    TextView mTvLookInviteCount;
    @BindView(R.id.txt_task_title)
    TextView mTxtTaskTitle;
    @BindView(R.id.rv_checkin_list)
    RecyclerView mRvCheckInList;
    @BindView(R.id.refreshlayout)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.v_line_top)
    View mVlineTop;
    @BindView(R.id.ll_checkin)
    View mLlCheckin;
    @BindView(R.id.v_line_checkin)
    View vLineCheckin;
    @BindView(R.id.ll_top_container)
    LinearLayout mLlTopContainer;
    @BindView(R.id.ll_tasklist_container)
    LinearLayout mLlTaskListContainer;
    @BindView(R.id.bt_checkin)
    TextView mBtCheckin;
    @BindView(cn.goodball.cut.R.id.ll_bottom_container)
    View ll_bottom_container;


    /**
     * Created in initCheckInList; updateCheckInInfo and checkinSuccess push the sign-day count
     * into it and notify it.
     */
    public CheckInListAdapter checkInAdapter;
    /**
     * Filled by the inject(this) call in onCreate; the rest of this class goes through the base
     * class's mPresenter.
     */
    @Inject
    public CoinsObtainRulePresenter mCoinsObtainRulePresenter;
    /**
     * Backing list of the task adapter: every task from the last updateDate except the be-liked
     * task, which has its own section.
     */
    public List<CydatraTaskBean> taskItems = new ArrayList<>();
    /**
     * Full task list from the arguments or from an updateDate call with isCheckIn true; while it
     * is non-null, initData skips the fetch.
     */
    public List<CydatraTaskBean> taskList;
    /**
     * Backing list of checkInAdapter, refilled from the sign list in updateCheckInInfo.
     */
    public List<CheckInBean.CheckInListBean> checkInList = new ArrayList<>();
    public RecyclerView.Adapter taskAdapter;
    /**
     * Latest check-in state; checkinSuccess edits it in place, so it must already be set by
     * updateCheckInInfo.
     */
    public CheckInBean checkInBean;
    /**
     * The first task typed "task:be-liked"; it is not reset when a later list lacks one, though
     * the section is hidden then.
     */
    public CydatraTaskBean beLikedTask;
    /**
     * onInvitedViewClick calls this without a null check, so the host must set it before the
     * invite-count view can be clicked.
     */
    public InvitedViewListener invitedViewListener;

    /**
     * Only a CoinsFragment parent is notified; under any other parent this does nothing.
     */
    private void refreshParentCoins() {
        Fragment parentFragmet = this.getParentFragment();
        if (parentFragmet instanceof CoinsFragment) {
            ((CoinsFragment) parentFragmet).stopRefreshAnimation();
        }
    }


    /**
     * Runs on every visibility change, hidden as well as shown; the presenter check covers calls
     * made before onCreate has injected it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshInviteCode();
        if (mPresenter != null) {
            mPresenter.refreshData();
        }
    }

    private void onInvitedViewClick(Void aVoid) {
        // When the presenter reports tourist control, the click stops here; the same guard opens
        // the other member actions.
        if (mPresenter.handleTouristControl()) {
            return;
        }
        invitedViewListener.showInvitedView();
    }

    /**
     * Fills the copy_content template from system config with the user's invite code and puts the
     * result on the clipboard.
     */
    private void copyInviteCode(Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            if (AppApplication.currentAuth().getUser() == null)
                return;
            // mSystemConfigBean is set by setupInviteSection; appending "" turns a null template
            // into the text "null" rather than throwing.
            String code = mSystemConfigBean.getInvite().getCopy_content() + "";
            // Every {...} placeholder is replaced and its braces are kept, so "Use {code} now"
            // with code AB12 becomes "Use {AB12} now".
            code = code.replaceAll("\\{[^}]*\\}", "{" + AppApplication.currentAuth().getUser().getInvite_code() + "}");
            ClipData clipData = ClipData.newPlainText(
                    "inviteCode"
                    , code);
            clipboardManager.setPrimaryClip(clipData);
            showSnackSuccessMessage(getString(R.string.invite_code_copy_success));
        }
    }

    public static CoinsObtainRuleFragment newInstance(Bundle bundle) {
        CoinsObtainRuleFragment fragment = new CoinsObtainRuleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }


    /**
     * Each task row gets this fragment as its warn listener, so a warn tap lands in warnClick.
     */
    private RecyclerView.Adapter getAdapter() {
        TaskRuleAdapter adapter = new TaskRuleAdapter(getContext(), R.layout.item_task_rule, taskItems, mPresenter.getGoldName());
        adapter.setWarnClickListener(this);
        return adapter;
    }

    /**
     * Parts wrapped in [ ] take the theme color and the rest takes colorW3, which is how the
     * "[+n]" figures from updateDate stand out.
     */
    public final CharSequence buildColoredText(String text) {
        int innerColor = ContextCompat.getColor(mActivity, R.color.themeColor);
        int outerColor = ContextCompat.getColor(mActivity, R.color.colorW3);
        return ColorPhrase.from(text)
                .withSeparator("[]")
                .innerColor(innerColor)
                .outerColor(outerColor)
                .format();

    }

    public final void initCheckInList() {
        mRvCheckInList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvCheckInList.setHasFixedSize(true);
        checkInAdapter = new CheckInListAdapter(getContext(), checkInList);
        mRvCheckInList.setAdapter(checkInAdapter);
    }

    /**
     * Invite section appears only when the invite config exists and is enabled, and the
     * description text depends on which of the two scores are positive.
     */
    public final void setupInviteSection() {
        mSystemConfigBean = mPresenter.getSystemConfigBean();
        if (mSystemConfigBean.getInvite() != null && mSystemConfigBean.getInvite().isEnable()) {
            mLlTopContainer.setVisibility(View.VISIBLE);
            mLlTaskListContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_layout_corner_normal_solid_big));
            int inviter_score = mSystemConfigBean.getInvite().getInviter_score();
            int invitee_score = mSystemConfigBean.getInvite().getInvitee_score();
            String inviteText = null;
            // Both zero, or only the invitee score positive, use the same string with the invitee
            // score; a negative score matches no branch and leaves inviteText null.
            if (inviter_score == 0 && invitee_score == 0) {
                inviteText = String.format(getString(R.string.invite_task_desc_invited), mPresenter.getGoldName(), invitee_score);
            } else if (inviter_score == 0 && invitee_score > 0) {
                inviteText = String.format(getString(R.string.invite_task_desc_invited), mPresenter.getGoldName(), invitee_score);
            } else if (inviter_score > 0 && invitee_score == 0) {
                inviteText = String.format(getString(R.string.invite_task_desc_invitee), mPresenter.getGoldName(), inviter_score);
            } else if (inviter_score > 0 && invitee_score > 0 && inviter_score == invitee_score) {
                inviteText = String.format(getString(R.string.invite_task_desc_same), mPresenter.getGoldName(), inviter_score);
            } else if (inviter_score > 0 && invitee_score > 0 && inviter_score != invitee_score) {
                inviteText = String.format(getString(R.string.invite_task_desc_def), mPresenter.getGoldName(), inviter_score, mPresenter.getGoldName(), invitee_score);
            }
            mTvInviteDesc.setText(ShopUtils.getColorText(inviteText, R.color.themeColor, R.color.colorW3));
            mTxtTaskTitle.setPadding(ConvertUtils.dp2px(getContext(), 10), ConvertUtils.dp2px(getContext(), 15), 0, 0);
        } else {
            mLlTopContainer.setVisibility(View.GONE);
            mVlineTop.setVisibility(View.GONE);
            mLlTaskListContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_layout_half_corner_down));
            mTxtTaskTitle.setPadding(ConvertUtils.dp2px(getContext(), 10), ConvertUtils.dp2px(getContext(), 5), 0, 0);
        }
    }

    /**
     * Must run before any updateDate call, since updateDate notifies taskAdapter without checking
     * it.
     */
    public final void initTaskList() {
        mRvTask.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvTask.addItemDecoration(new LinearDecoration(0, 0, 0, 0));
        mRvTask.setHasFixedSize(true);
        taskAdapter = getAdapter();
        mRvTask.setAdapter(taskAdapter);
    }

    /**
     * The result comes back through checkinSuccess.
     */
    public final void onCheckInClick(Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        mPresenter.checkin();
    }

    public final void onInvitePicClick(Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        Intent intent = new Intent(mActivity, InvitePicActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing until updateDate has found a be-liked task.
     */
    public final void onLikeCountClick(Void aVoid) {
        if (beLikedTask == null) return;
        TaskLookCountPopWindow.builder()
                .with(mActivity)
                .isFocus(true)
                .isOutsideTouch(true)
                .likeCount(beLikedTask.getLiked_count())
                .coinsCount((beLikedTask.getLiked_count() / beLikedTask.getHit_increment()) * beLikedTask.getHow_increment())
                .animationStyle(R.style.style_actionPopupAnimation)//可以为PopupWindow设置一个动画
                .backgroundAlpha(0.8f)
                .build()
                .show();

    }

    /**
     * Shows only a coin total, read from the current user's be_reward_count.
     */
    public final void onRewardCountClick(Void aVoid) {
        TaskLookCountPopWindow.builder()
                .with(mActivity)
                .isFocus(true)
                .isOutsideTouch(true)
                .coinsCount(mPresenter.getCurrenUserInfo().getExtra().getBe_reward_count())
                .animationStyle(R.style.style_actionPopupAnimation)//可以为PopupWindow设置一个动画
                .backgroundAlpha(0.8f)
                .build()
                .show();

    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_conis_rule;
    }

    /**
     * Toolbar only when the host is CoinsObtainRuleActivity, not when embedded in a parent
     * fragment.
     */
    @Override
    public boolean showToolbar() {
        return mActivity instanceof CoinsObtainRuleActivity;
    }

    /**
     * Loads task and check-in data, reusing what is already held, and fetches only what is
     * missing.
     */
    @Override
    public void initData() {
        super.initData();
        if (getArguments() != null) {
            ArrayList<CydatraTaskBean> tempList = getArguments().getParcelableArrayList(TASK_LIST_KEY);
            taskList = tempList;
        }
        if (taskList == null) {
            // do first time
            mPresenter.refreshData();
        } else {
            // The true flag makes updateDate store the list back into taskList and stop the
            // parent's refresh animation.
            updateDate(taskList, true);
        }
        // A cached check-in state is rendered directly and the bottom block shown; otherwise the
        // presenter fetches it.
        if (checkInBean == null) {
            mPresenter.getCheckInInfo();
        } else {
            updateCheckInInfo(checkInBean);
            showBottomView();
        }
    }

    /**
     * Wires throttled clicks and builds the lists and the invite section; adapters exist from here
     * on.
     */
    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Pull-to-refresh is off, so refreshes come only from the CoinsFragment callback
        // onRefresh() or from visibility changes.
        mSmartRefreshLayout.setEnableRefresh(false);
        // throttleFirst passes the first click in each one-second window and drops the rest, so
        // double taps cannot fire an action twice.
        RxView.clicks(mTvLookInviteCount).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onInvitedViewClick(aVoid));
        RxView.clicks(mBtCheckin).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onCheckInClick);
        RxView.clicks(mTvCopy).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::copyInviteCode);
        RxView.clicks(mTvCopyImage).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onInvitePicClick);
        RxView.clicks(mTvLookLikeCount).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onLikeCountClick);
        RxView.clicks(mTvLookRewardCount).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onRewardCountClick);
        initTaskList();

        mTvPassiveRewardDec.setText(getString(R.string.coins_rule_passive_reward, mPresenter.getGoldName()));
        // Must precede any invite-code copy, because this is where mSystemConfigBean is read from
        // the presenter.
        setupInviteSection();
        initCheckInList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter module gets this fragment as its view, and inject(this) fills the @Inject
        // field.
        DaggerCoinsObtainRuleComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .coinsObtainRulePresenterModule(new CoinsObtainRulePresenterModule(this))
                .build()
                .inject(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshInviteCode();
    }

    /**
     * Runs only once the view is bound, the presenter exists and the fragment is marked visible;
     * with no signed-in user a single space stands in for the code.
     */
    public final void refreshInviteCode() {
        if (mTvInviteCode != null && mPresenter != null && getUserVisibleHint()) {
            String inviteCodeValue = " ";
            if (AppApplication.currentAuth() != null) {
                if (AppApplication.currentAuth().getUser() != null) {
                    inviteCodeValue = AppApplication.currentAuth().getUser().getInvite_code();
                }
            }
            String inviteCodeFormat = getString(R.string.invite_code);
            mTvInviteCode.setText(String.format(inviteCodeFormat, inviteCodeValue));
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (mPresenter != null) {
            mPresenter.refreshData();
        }
    }

    /**
     * Replaces the task list, pulls the be-liked task out into its own section and builds that
     * section's colored rate text.
     */
    @Override
    public void updateDate(List<CydatraTaskBean> taskDatas, boolean isCheckIn) {
        taskItems.clear();
        boolean hasBeLiked = false;
        // Only the first be-liked task is taken; the loop stops there.
        for (CydatraTaskBean task : taskDatas) {
            if ("task:be-liked".equals(task.getType())) {
                beLikedTask = task;
                hasBeLiked = true;
                break;
            }

        }
        // An empty list hides the task block and the divider above it.
        if (!taskDatas.isEmpty()) {
            mVlineTop.setVisibility(View.VISIBLE);
            mLlTaskListContainer.setVisibility(View.VISIBLE);
        } else {
            mVlineTop.setVisibility(View.GONE);
            mLlTaskListContainer.setVisibility(View.GONE);
        }
        taskItems.addAll(taskDatas);
        if (beLikedTask != null) {
            // Removes the first equal element, so the be-liked task never appears as a normal row.
            taskItems.remove(beLikedTask);
        }
        taskAdapter.notifyDataSetChanged();
        // has be liked layout
        if (hasBeLiked) {
            mLlBeLikedContainer.setVisibility(View.VISIBLE);
            mVLineBeliked.setVisibility(View.VISIBLE);
            String rateStr;
            // With 3 hits per reward of 2 coins the rate reads "[+2]/3"; with one hit per reward
            // the count is left out, giving "[+2]/".
            if (beLikedTask.getHit_increment() > 1) {
                rateStr = "[+" + beLikedTask.getHow_increment() + "]/" + beLikedTask.getHit_increment();

            } else {
                rateStr = "[+" + beLikedTask.getHow_increment() + "]/";
            }
            // like up limit
            String marshallingCotent;
            // A positive max adds a daily cap of max times the reward, e.g. max 50 at 2 coins
            // shows "[+100]"; zero or less uses the uncapped text.
            if (beLikedTask.getMax() > 0) {
                //  集赞上限
                String upLimitSrc = getString(R.string.everday_up_limit) + "[+" + (beLikedTask.getMax() * beLikedTask.getHow_increment()) + "]";
                marshallingCotent = getString(R.string.coins_rule_passive_like, mPresenter.getGoldName(), rateStr, upLimitSrc);
            } else {
                marshallingCotent = getString(R.string.coins_rule_passive_like_no_top, mPresenter.getGoldName(), rateStr);

            }
            mTvPassiveLikeDec.setText(buildColoredText(marshallingCotent));
        } else {
            mLlBeLikedContainer.setVisibility(View.GONE);
            mVLineBeliked.setVisibility(View.GONE);
        }
        // Only the flagged path caches the list and stops the parent's refresh animation.
        if (isCheckIn) {
            taskList = taskDatas;
            refreshParentCoins();
        }
    }

    @Override
    public void updateCheckInInfo(CheckInBean checkInInfo) {
        checkInBean = checkInInfo;
        // The sign list replaces the contents of checkInList, which the adapter displays directly.
        checkInAdapter.setSignDay(checkInInfo.getSignDay());
        checkInList.clear();
        if (checkInInfo.getSignList() != null) {
            checkInList.addAll(checkInInfo.getSignList());
        }
        checkInAdapter.notifyDataSetChanged();
        // 今日是否签到
        if (checkInInfo.isIs_sign()) {
            mBtCheckin.setTextColor(ContextCompat.getColor(getContext(), R.color.colorW3));
            mBtCheckin.setText(getString(R.string.checkin_days_format, checkInInfo.getSignDay()));
            mBtCheckin.setBackgroundResource(R.drawable.shape_uncheck_in_button_bg);
            mBtCheckin.setEnabled(false);
        } else {
            //  未签到
            mBtCheckin.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mBtCheckin.setText(getString(R.string.check_in));
            mBtCheckin.setBackgroundResource(R.drawable.shape_button_corner_normal_solid_big);
            mBtCheckin.setEnabled(true);
        }
        // 连续签到任务列表
        mLlCheckin.setVisibility(checkInInfo.getSignList() != null && !checkInInfo.getSignList().isEmpty() ? View.VISIBLE : View.GONE);
        vLineCheckin.setVisibility(View.VISIBLE);
        // 顶部背景
        mLlTopContainer.setBackgroundResource(R.drawable.shape_layout_corner_normal_solid_big);
    }

    @Override
    public void showBottomView() {
        ll_bottom_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateUserBalance(IntegrationBean balance) {
        // Balance updates go only to a parent that implements the integration view, and are
        // dropped otherwise.
        if (getParentFragment() instanceof MineIntegrationContract.View) {
            ((MineIntegrationContract.View) getParentFragment()).updateBalance(balance);
        }
    }

    /**
     * Any message, error or not, also ends the parent's refresh animation so it does not spin
     * forever.
     */
    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        refreshParentCoins();
    }

    /**
     * Updates local state rather than refetching: the passed info is ignored and the cached sign
     * day goes up by one, e.g. 4 becomes 5 on the button and in the strip.
     */
    @Override
    public void checkinSuccess(CheckInBean checkInInfo) {
        checkInBean.setSignDay(checkInBean.getSignDay() + 1);
        checkInBean.setIs_sign(true);
        mBtCheckin.setTextColor(ContextCompat.getColor(getContext(), R.color.colorW3));
        mBtCheckin.setText(getString(R.string.checkin_days_format, checkInBean.getSignDay()));
        mBtCheckin.setBackgroundResource(R.drawable.shape_uncheck_in_button_bg);
        mBtCheckin.setEnabled(false);
        checkInAdapter.setSignDay(checkInBean.getSignDay());
        checkInAdapter.notifyDataSetChanged();
    }

    /**
     * Called by TaskRuleAdapter rows; shows a notice labelled with the presenter's gold name.
     */
    @Override
    public void warnClick() {
        TaskLookWarnPopWindow.builder()
                .with(mActivity)
                .isFocus(true)
                .isOutsideTouch(true)
                .integralUnit(mPresenter.getGoldName())
                .animationStyle(R.style.style_actionPopupAnimation)//可以为PopupWindow设置一个动画
                .backgroundAlpha(0.8f)
                .build()
                .show();
    }

    /**
     * Refresh trigger from the parent CoinsFragment; it reuses the layout callback, which asks the
     * presenter for fresh data.
     */
    @Override
    public void onRefresh() {
        onRefresh(mSmartRefreshLayout);
    }

    public void setInvitedViewListener(InvitedViewListener invitedViewListener) {
        this.invitedViewListener = invitedViewListener;
    }

    /**
     * Implemented by the host to show the invited-users view when the invite count is tapped.
     */
    public interface InvitedViewListener {
        void showInvitedView();
    }
}
