/*
 * Binds each NearbyBean row of the nearby-people list: name, intro, a coloured like count, an
 * avatar, and a follow checkbox whose text and checked state come from the user's isFollowing and
 * isFollower flags. Clicks on the checkbox and on the row are throttled to one per second. A
 * follow click is routed to the presenter's followUser or cancleFollowUser together with the row
 * position, and a row click opens the user's personal center. Both click paths first call the
 * presenter's handleTouristControl and stop when it returns true, so the presenter must be set
 * before any click.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.goodball.cut.R;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.NearbyBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.common.utils.ColorPhrase;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class FindSomeOneNearbyListAdapter extends CommonAdapter<NearbyBean> {
    /**
     * Shared with the click handlers; setPresenter can replace it after construction.
     */
    public FindSomeOneNearbyListContract.Presenter mPresenter;

    public FindSomeOneNearbyListAdapter(Context context, int layoutId,
                                        List<NearbyBean> datas, FindSomeOneNearbyListContract.Presenter presenter) {
        super(context, layoutId, datas);
        mPresenter = presenter;
    }

    @Override
    public void convert(ViewHolder holder, NearbyBean nearBy, final int position) {
        bindItem(holder, nearBy, position);
    }

    public void setPresenter(FindSomeOneNearbyListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Every view is set on each bind because row views are recycled and would otherwise keep the
     * previous user's values.
     */
    public final void bindItem(final ViewHolder holder, NearbyBean nearBy, final int position) {
        final UserInfoBean userInfoBean = nearBy.getUser();
        // A row without a user keeps whatever the recycled view last showed, but its click
        // handlers are cleared.
        if (userInfoBean == null) {
            holder.getView(R.id.iv_user_follow).setOnClickListener(null);
            holder.getConvertView().setOnClickListener(null);
            return;
        }
        final CheckBox holderFollow = holder.getView(R.id.iv_user_follow);
        // Resets the default padding, 10dp horizontally and 5dp vertically, before the branch,
        // because the mutual-follow branch shrinks it to 5dp on all sides and a recycled view
        // would keep that.
        holderFollow.setPadding(
                mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_10dp),
                mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_5dp),
                mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_10dp),
                mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_5dp));
        // 好友
        boolean isFollowEachother = userInfoBean.isFollowing() && userInfoBean.isFollower();
        // Mutual follow needs both flags to be true; isFollower alone shows "followed", and
        // neither or only isFollowing shows "add follow" unchecked.
        if (isFollowEachother) {
            holderFollow.setText(com.ellevan.abcplus.R.string.followed_eachother);
            holderFollow.setChecked(true);
            holderFollow.setPadding(
                    mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_5dp),
                    mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_5dp),
                    mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_5dp),
                    mContext.getResources().getDimensionPixelOffset(com.ellevan.abcplus.R.dimen.button_follow_margin_5dp));
        } else {
            // 已关注
            if (userInfoBean.isFollower()) {
                holderFollow.setText(com.ellevan.abcplus.R.string.followed);
                holderFollow.setChecked(true);
            } else {
                // 加关注
                holderFollow.setText(com.ellevan.abcplus.R.string.add_follow);
                holderFollow.setChecked(false);
            }
        }
        // throttleFirst lets through only the first click in each one-second window, so a quick
        // double tap sends one follow request.
        RxView.clicks(holder.getView(R.id.iv_user_follow))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                aVoid -> onFollowClicked(userInfoBean, position, aVoid));
        // The follow button is hidden when the row is the logged-in user, compared through the
        // current user id.
        holder.getView(R.id.iv_user_follow).setVisibility(userInfoBean.getUser_id().longValue() == AppApplication.getCurrentUserId() ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_name, userInfoBean.getName());
        holder.setText(com.ellevan.abcplus.R.id.tv_user_signature, TextUtils.isEmpty(userInfoBean.getIntro()) ? mContext.getString(com.ellevan.abcplus.R.string.intro_default) : userInfoBean.getIntro());
        // The count is turned into a string by concatenation, for example 12 becomes "12".
        String likeStr = "" + userInfoBean.getExtra().getLikes_count();
        if (TextUtils.isEmpty(likeStr)) {
            likeStr = "0";
        }
        // The count is wrapped in "<" and ">" so ColorPhrase can find it: with 12 likes the text
        // is the label followed by "<12>".
        String text = mContext.getString(com.ellevan.abcplus.R.string.like_with_empty) + "<" + likeStr + ">";
        // With the "<>" separator, the part inside the brackets gets the theme colour and the
        // surrounding label gets the assist text colour, and format removes the brackets.
        CharSequence string = ColorPhrase.from(text).withSeparator("<>")
                .innerColor(ContextCompat.getColor(mContext, com.ellevan.abcplus.R.color.themeColor))
                .outerColor(ContextCompat.getColor(mContext, com.ellevan.abcplus.R.color.normal_for_assist_text)).format();
        TextView tv = (TextView) holder.getView(com.ellevan.abcplus.R.id.tv_dig_count);
        tv.setText(string);
        ImageUtils.loadCircleUserHeadPic(userInfoBean, (UserAvatarView) holder.getView(com.ellevan.abcplus.R.id.iv_headpic));
        // The whole row is clickable; this subscription uses the same one-second throttle but sets
        // no schedulers.
        RxView.clicks(holder.getConvertView()).throttleFirst(1L, TimeUnit.SECONDS).subscribe(aVoid -> onItemClicked(userInfoBean, aVoid));
    }

    /**
     * on a follow clicked
     *
     * @param userInfoBean
     * @param aVoid
     */
    private void onFollowClicked(UserInfoBean userInfoBean, int position, Void aVoid) {
        // When the presenter's tourist check returns true the click does nothing else.
        if (mPresenter.handleTouristControl()) {
            return;
        }
        // Users marked as deleted cannot be followed or unfollowed.
        if (userInfoBean.getHas_deleted()) {
            return;
        }
        // Mutual follow and isFollower alone both lead to an unfollow, matching the checked states
        // set in bindItem; only an unchecked row sends followUser.
        if (userInfoBean.isFollowing() && userInfoBean.isFollower()) {
            mPresenter.cancleFollowUser(position, userInfoBean);
        } else if (userInfoBean.isFollower()) {
            mPresenter.cancleFollowUser(position, userInfoBean);
        } else {
            mPresenter.followUser(position, userInfoBean);
        }
    }

    /**
     * on a item clicked
     *
     * @param data
     * @param aVoid
     */
    private void onItemClicked(UserInfoBean data, Void aVoid) {
        // 进入个人中心
        openProfile(mContext, data);
    }

    /**
     * open destination profile
     *
     * @param from
     * @param userInfoBean
     */
    private void openProfile(Context from, UserInfoBean userInfoBean) {
        // Opening a profile is subject to the same tourist check as following.
        if (mPresenter.handleTouristControl()) {
            return;
        }
        PersonalCenterFragment.startToPersonalCenter(from, userInfoBean);
    }
}
