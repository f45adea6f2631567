package com.ellevan.abcplus.widget.comment;

import android.view.View;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;

/**
 * Contracts of the comments shown under a dynamic in a list: taps on a commenter, on a comment's
 * text (short and long) and on "more comments".
 */
public final class DynamicListCommentView {

    public interface OnCommentClickListener {
        void onCommentUserInfoClick(UserInfoBean userInfoBean);

        void onCommentContentClick(DynamicDetailBean dynamicDetailBean, int position);

        void onCommentContentLongClick(DynamicDetailBean dynamicDetailBean, int position);
    }

    public interface OnMoreCommentClickListener {
        void onMoreCommentClick(View view, DynamicDetailBean dynamicDetailBean);
    }

    private DynamicListCommentView() {
    }
}
