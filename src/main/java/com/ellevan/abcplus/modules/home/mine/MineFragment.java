/*
 * Builds the mine tab. initView wires each menu entry to open its screen. initData asks the
 * presenter for the stored user, the server's copy of the user, joined circles, the notice state
 * and the circle notification. The presenter answers through the View methods. Each of them looks
 * up views on the current root and returns early when getView() is null, so a reply that arrives
 * after the view is gone is dropped. Count badges go through setTip, which shows the number and
 * hides the badge when it is not positive.
 */
package com.ellevan.abcplus.modules.home.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.CircleNewJoinerTipBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.home.message.notifacationlist.NotificationActivity;
import com.ellevan.abcplus.modules.home.mine.collect.MineCircleContainerActivity;
import com.ellevan.abcplus.modules.home.mine.coupon.MyCouponsActivity;
import com.ellevan.abcplus.modules.home.mine.friends.MyFriendsListActivity;
import com.ellevan.abcplus.modules.home.mine.invite.InvitePicActivity;
import com.ellevan.abcplus.modules.home.mine.invite.filinvitecode.FillInviteCodeActivity;
import com.ellevan.abcplus.modules.home.mine.mycode.MyCodeActivity;
import com.ellevan.abcplus.modules.home.mine.publish_container.MyPublishContentContainerActivity;
import com.ellevan.abcplus.modules.home.mine.scan.ScanCodeActivity;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;
import com.ellevan.abcplus.modules.settings.SettingsActivity;
import com.evratix.baseproject.base.TSFragment;

import java.util.List;

/**
 * 我的：头像、昵称、简介、粉丝和关注数，以及进入会员、邀请、优惠券、好友、发布、收藏、系统通知、二维码、扫一扫和设置的入口。
 */
public class MineFragment extends TSFragment<MineContract.Presenter> implements MineContract.View {

    public MinePresenter mMinePresenter;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    protected void initView(View rootView) {
        // Each entry opens its screen with a plain Intent through open.
        open(rootView, R.id.tv_mine_vip, VipActivity.class);
        open(rootView, R.id.tv_mine_invite, InvitePicActivity.class);
        open(rootView, R.id.tv_mine_fill_invite_code, FillInviteCodeActivity.class);
        open(rootView, R.id.tv_mine_friends, MyFriendsListActivity.class);
        open(rootView, R.id.tv_mine_publish, MyPublishContentContainerActivity.class);
        open(rootView, R.id.tv_mine_collect, MineCircleContainerActivity.class);
        open(rootView, R.id.tv_mine_code, MyCodeActivity.class);
        open(rootView, R.id.tv_mine_scan, ScanCodeActivity.class);
        open(rootView, R.id.tv_mine_settings, SettingsActivity.class);
        open(rootView, R.id.tv_mine_notice, NotificationActivity.class);
        // Coupons open through MyCouponsActivity.start instead of open.
        rootView.findViewById(R.id.tv_mine_coupons).setOnClickListener(v -> MyCouponsActivity.start(mActivity));
    }

    private void open(View rootView, int id, Class<?> screen) {
        // mActivity is the context for the Intent, read when the click happens.
        rootView.findViewById(id).setOnClickListener(v -> startActivity(new Intent(mActivity, screen)));
    }

    @Override
    protected void initData() {
        // The stored user shows at once; the server's copy replaces it when it arrives.
        mPresenter.getUserInfoFromDB();
        mPresenter.updateUserInfo();
        // The remaining requests run independently, and each answers its own View method when it
        // completes.
        mPresenter.updateUserCircles();
        mPresenter.updateUserNewMessage();
        mPresenter.getCircleNotification();
    }

    @Override
    public void setUserInfo(UserInfoBean userInfoBean) {
        View root = getView();
        // A null user is ignored, so the last shown name, intro and avatar stay as they are.
        if (root == null || userInfoBean == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.tv_mine_name)).setText(userInfoBean.getName());
        ((TextView) root.findViewById(R.id.tv_mine_intro)).setText(userInfoBean.getIntro());
        ImageView avatar = root.findViewById(R.id.iv_mine_avatar);
        // The avatar loads only when there is a non-empty URL. Otherwise the previous image stays,
        // so a stored avatar remains when the server's copy has none.
        if (userInfoBean.getAvatar() != null && !TextUtils.isEmpty(userInfoBean.getAvatar().getUrl())) {
            // Glide.with(this) ties the load to this fragment's lifecycle, and circleCrop makes
            // the image round.
            Glide.with(this).load(userInfoBean.getAvatar().getUrl()).circleCrop().into(avatar);
        }
    }

    @Override
    public void setNewFriendsTip(int count) {
        setTip(R.id.tv_mine_friends_tip, count);
    }

    @Override
    public void setNewFollowTip(int count) {
        setTip(R.id.tv_mine_follow_tip, count);
    }

    private void setTip(int id, int count) {
        View root = getView();
        if (root == null) {
            return;
        }
        TextView tip = root.findViewById(id);
        // For example, count 3 shows "3" and makes the badge visible, while 0 or a negative count
        // hides it.
        tip.setText(String.valueOf(count));
        tip.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateQAAdoptedState(Integer count) {
        // A null count is treated as 0 and hides the badge.
        setTip(R.id.tv_mine_follow_tip, count == null ? 0 : count);
    }

    @Override
    public void updateCircleNotificaitonState(Integer num) {
        // A null count hides the circle badge.
        setTip(R.id.tv_mine_circle_tip, num == null ? 0 : num);
    }

    @Override
    public void updateUserCircles(List<CircleListBean> mineCircleBeans, CircleNewJoinerTipBean newJoinerTipBean) {
        View root = getView();
        if (root == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.tv_mine_circles)).setText(
                getString(R.string.mine_circles_format, mineCircleBeans == null ? 0 : mineCircleBeans.size()));
    }

    @Override
    public void setNewSystemInfo(boolean hasNewNotifaction) {
        View root = getView();
        if (root != null) {
            // The dot shows whether the presenter found any notice at all.
            root.findViewById(R.id.v_mine_system_tip).setVisibility(hasNewNotifaction ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showInviteCodeSubmitResult(boolean success, String message, boolean dismissDialog) {
        // On success the fixed success text is shown and the message is not used. On failure the
        // message from the presenter is shown.
        if (success) {
            showSnackSuccessMessage(getString(R.string.invite_code_submit_success));
        } else {
            showSnackErrorMessage(message);
        }
    }
}
