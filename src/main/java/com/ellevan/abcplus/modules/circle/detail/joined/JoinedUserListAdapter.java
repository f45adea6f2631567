/*
 * Binds circle members into avatar-and-name cells and treats a null user, or one without a user
 * id, as an invite cell. Every tap goes through onAvatarClicked. The invite cell opens the
 * invite-user list for the current circle, and a member cell opens that user's personal center.
 * When a circle is set, the creator's cell gets a gold owner prefix and a different avatar border.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.circle.invite.CircleInviteUserListActivity;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.common.utils.ColorPhrase;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class JoinedUserListAdapter extends CommonAdapter<UserInfoBean> {
    /**
     * May stay null. Then no owner highlight is drawn, and the invite cell passes a null circle to
     * the invite list.
     */
    public CircleListBean circle;

    public JoinedUserListAdapter(Context context, int layoutId, List<UserInfoBean> datas) {
        super(context, layoutId, datas);
    }

    private void openUserDetail(Context context, UserInfoBean user) {
        if (isInviteItem(user)) {
            CircleInviteUserListActivity.Companion.startActivity(context, circle);
        } else {
            PersonalCenterFragment.startToPersonalCenter(context, user);
        }
    }

    @Override
    public void convert(ViewHolder holder, UserInfoBean userInfoBean, int position) {
        bindViewHolder(holder, userInfoBean, position);
    }

    // An item without a user id is the "invite" entry
    public final boolean isInviteItem(UserInfoBean user) {
        return user == null || user.getUser_id() == null;
    }

    public final void onAvatarClicked(UserInfoBean userBean, Void click) {
        openUserDetail(this.getContext(), userBean);
    }

    public void setCircle(CircleListBean circle) {
        this.circle = circle;
    }

    @SuppressLint("NewApi")
    public final void bindViewHolder(ViewHolder holder, UserInfoBean userBean, int position) {
        UserAvatarView uav = holder.getView(R.id.iv_headpic);
        // The white border is reset on every bind because a recycled view may still carry the
        // owner border applied further down.
        uav.getIvAvatar().setBackgroundResource(R.drawable.user_avatar_border_circle_white);
        
        // The one-second throttle stops a double tap from opening two screens. A new subscription
        // is added on each bind.
        RxView.clicks(holder.getConvertView())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onAvatarClicked(userBean, aVoid));

        // Returns early: the invite cell skips the name and avatar loading, and hides the member
        // and verify badges.
        if (isInviteItem(userBean)) {
            uav.getIvAvatar().setImageResource(R.mipmap.ico_cirle_invite);
            uav.setMemberVisible(View.GONE);
            uav.setVerifyVisible(View.GONE);
            holder.setText(cn.goodball.cut.R.id.tv_name, mContext.getString(R.string.invite));
            return;
        }

        if (circle != null) {
            // For the creator, the name becomes the owner label followed by the user's name, and
            // only the label is coloured.
            if (circle.getCreator_user_id().equals(userBean.getUser_id())) {
                setOwnerHighlightText(holder.getTextView(cn.goodball.cut.R.id.tv_name),
                        mContext.getString(R.string.circle_owner_spec),
                        mContext.getString(R.string.circle_owner_spec) + userBean.getName());
                uav.getIvAvatar().setBackgroundResource(R.drawable.user_avatar_border_circle);
            } else {
                holder.setText(cn.goodball.cut.R.id.tv_name, userBean.getName());
            }
        } else {
            holder.setText(cn.goodball.cut.R.id.tv_name, userBean.getName());
        }

        // The avatar loads for members only, because invite cells return before this point.
        ImageUtils.loadUserHead(userBean, uav, false);
    }

    /**
     * Example: spec "Owner" and text "OwnerAnn" give "<Owner>Ann". ColorPhrase then colours
     * "Owner" with circle_gold_color and "Ann" with colorW2. String.replace wraps every
     * occurrence, so a name that also contains the label is highlighted there too.
     */
    public final void setOwnerHighlightText(TextView textView, String spec, String text) {
        int color1 = ContextCompat.getColor(mContext, R.color.circle_gold_color);
        int color2 = ContextCompat.getColor(mContext, R.color.colorW2);
        String regex = text.replace(spec, "<" + spec + ">");
        textView.setText(ColorPhrase.from(regex)
                .withSeparator("<>")
                .innerColor(color1)
                .outerColor(color2)
                .format());
    }
}
