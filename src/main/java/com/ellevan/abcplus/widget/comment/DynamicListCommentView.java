/*
 * Rebuilds one TextView per comment of a dynamic on each setData call. Each line's tap and long
 * press go to the listener, together with the dynamic and the comment's index.
 */
package com.ellevan.abcplus.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;

import java.util.List;

/**
 * The comments shown under a dynamic in a list, as the feed sends them, one line each ("name: text",
 * or "name 回复 other: text"); a tap on a line and a long press on it go to the OnCommentClickListener.
 */
public class DynamicListCommentView extends LinearLayout {

    public interface OnCommentClickListener {
        void onCommentUserInfoClick(UserInfoBean userInfoBean);

        void onCommentContentClick(DynamicDetailBean dynamicDetailBean, int position);

        void onCommentContentLongClick(DynamicDetailBean dynamicDetailBean, int position);
    }

    public interface OnMoreCommentClickListener {
        void onMoreCommentClick(View view, DynamicDetailBean dynamicDetailBean);
    }

    /**
     * Read when a line is tapped, not when it is built, so it may be set before or after setData.
     */
    public OnCommentClickListener mOnCommentClickListener;

    public DynamicListCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        mOnCommentClickListener = onCommentClickListener;
    }

    public void setData(DynamicDetailBean dynamic) {
        // The view is refilled for each dynamic, so the old lines are removed first; dynamic must
        // not be null.
        removeAllViews();
        List<DynamicCommentBean> comments = dynamic.getComments();
        setVisibility(comments == null || comments.isEmpty() ? GONE : VISIBLE);
        for (int i = 0; comments != null && i < comments.size(); i++) {
            DynamicCommentBean comment = comments.get(i);
            // With no commenting user, the line starts with an empty name. The reply part is added
            // only when both the reply user and its name are present.
            String name = comment.getCommentUser() == null ? "" : comment.getCommentUser().getName();
            if (comment.getReplyUser() != null && comment.getReplyUser().getName() != null) {
                name += " " + getContext().getString(R.string.reply, comment.getReplyUser().getName());
            }
            TextView line = new TextView(getContext());
            line.setTextColor(ContextCompat.getColor(getContext(), R.color.normal_for_dynamic_list_content));
            line.setText(name + "：" + comment.getComment_content());
            // Copied into a local because the lambdas need an effectively final value; the third
            // comment reports position 2.
            int position = i;
            line.setOnClickListener(v -> {
                if (mOnCommentClickListener != null) mOnCommentClickListener.onCommentContentClick(dynamic, position);
            });
            line.setOnLongClickListener(v -> {
                if (mOnCommentClickListener != null) mOnCommentClickListener.onCommentContentLongClick(dynamic, position);
                // Consumes the long press, so the release that follows does not also fire the tap.
                return true;
            });
            addView(line);
        }
    }
}
