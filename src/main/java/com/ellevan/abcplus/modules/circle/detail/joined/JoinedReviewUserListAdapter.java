/*
 * Binds pending circle join applications, one row per CircleApplyLogBean showing the applicant's
 * name and avatar. Tapping the row opens the applicant's personal center. Tapping the handle
 * button only forwards the row position to an external listener, which decides whether to approve
 * or reject.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CircleApplyLogBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.widget.UserAvatarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class JoinedReviewUserListAdapter extends CommonAdapter<CircleApplyLogBean> {
    /**
     * Optional; while it is null, handle-button taps are ignored.
     */
    public OnReViewHandleClickLisenler listener;

    public interface OnReViewHandleClickLisenler {
        void onReviewHandleClicked(int position);
    }

    public JoinedReviewUserListAdapter(Context context, List<CircleApplyLogBean> datas) {
        super(context, R.layout.item_circle_join_review_user_list, datas);
    }

    private void openUserProfile(Context context, UserInfoBean user) {
        PersonalCenterFragment.startToPersonalCenter(context, user);
    }

    @Override
    public void convert(ViewHolder holder, CircleApplyLogBean apply, int position) {
        bindViewHolder(holder, apply, position);
    }

    @SuppressLint("NewApi")
    public final void bindViewHolder(ViewHolder holder, final CircleApplyLogBean apply, final int position) {
        // An application with no user shows an empty name instead of throwing.
        holder.setText(cn.goodball.cut.R.id.tv_name, apply.getUser() != null ? apply.getUser().getName() : "");
        UserAvatarView uav = holder.getView(R.id.iv_headpic);
        uav.getIvAvatar().setBackgroundResource(R.drawable.user_avatar_border_circle_white);
        ImageUtils.loadUserHead(apply.getUser(), uav,false);

        // throttleFirst keeps the first click in each one-second window and drops the rest, so a
        // quick double tap opens one profile. Every bind adds another subscription to the recycled
        // view.
        RxView.clicks(holder.getConvertView())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onUserAvatarClicked(apply, aVoid));

        // The position is captured at bind time, so if rows move without being rebound, the
        // listener receives the old index.
        RxView.clicks(holder.getView(R.id.tv_handle))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(click -> onReviewButtonClicked(position, click));
    }

    public final void onUserAvatarClicked(CircleApplyLogBean apply, Void click) {
        // The user is passed on as-is, even when the application carries none.
        openUserProfile(this.getContext(), apply.getUser());
    }

    public final void onReviewButtonClicked(int position, Void click) {
        if (listener != null) {
            listener.onReviewHandleClicked(position);
        }
    }

    public void setListener(OnReViewHandleClickLisenler listener) {
        this.listener = listener;
    }
}
