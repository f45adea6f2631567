/*
 * Binds one comment with text into item_dynamic_detail_comment and turns taps on it into calls to
 * three optional listeners. isForViewType takes the items with text and leaves null or empty ones
 * to DynamicCommentEmptyItem. convert fills the head, name, text, time, reply count and resend
 * mark from the bean. On each bind it sets fresh click handlers that capture that bind's comment,
 * and a listener left null makes its tap do nothing.
 */
package com.ellevan.abcplus.modules.dynamic.detail.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.i.OnCommentTextClickListener;
import com.ellevan.abcplus.i.OnUserInfoClickListener;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.common.utils.TimeUtils;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * One comment row of a dynamic: the author's head and name, the text, its time and reply count,
 * and a resend mark while it failed to send (state 0).
 */
public class DynamicDetailCommentItem implements ItemViewDelegate<DynamicCommentBean> {

    /**
     * Told when a row's resend mark is tapped, with the bean that row was bound to.
     */
    public interface OnCommentResendListener {
        void reSendComment(DynamicCommentBean dynamicCommentBean);
    }

    /**
     * Id of the dynamic the comments belong to.
     */
    public final long mDynamicId;
    /**
     * The handlers read these fields when the tap happens, not at bind time, so a listener set or
     * replaced after binding still takes effect.
     */
    private OnUserInfoClickListener mOnUserInfoClickListener;
    private OnCommentTextClickListener mOnCommentTextClickListener;
    private OnCommentResendListener mOnCommentResendListener;

    public DynamicDetailCommentItem(long dynamicId) {
        mDynamicId = dynamicId;
    }

    public void setOnUserInfoClickListener(OnUserInfoClickListener listener) {
        mOnUserInfoClickListener = listener;
    }

    public void setCommentTextClickListener(OnCommentTextClickListener listener) {
        mOnCommentTextClickListener = listener;
    }

    public void setCommentResendListener(OnCommentResendListener listener) {
        mOnCommentResendListener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_detail_comment;
    }

    /**
     * The blank placeholder comment (no content) is drawn by DynamicCommentEmptyItem.
     */
    @Override
    public boolean isForViewType(DynamicCommentBean item, int position) {
        return item != null && !TextUtils.isEmpty(item.getComment_content());
    }

    @Override
    public void convert(ViewHolder holder, DynamicCommentBean comment, DynamicCommentBean lastT, int position, int itemCounts) {
        // getCommentUserNoDB is passed to loadUserHead as it is, even when it is null; the name
        // line below guards the same null.
        ImageUtils.loadUserHead(comment.getCommentUserNoDB(), holder.getView(R.id.iv_headpic), false);
        holder.setText(R.id.tv_name, comment.getCommentUserNoDB() == null ? "" : comment.getCommentUserNoDB().getName());
        holder.setText(R.id.tv_content, comment.getComment_content());
        // A null created_at leaves the time blank instead of calling the formatter.
        holder.setText(R.id.tv_time, comment.getCreated_at() == null ? "" : TimeUtils.getTimeFriendlyNormal(comment.getCreated_at()));
        // Zero or fewer replies write an empty string, so a recycled row never keeps another
        // comment's count. For example, 3 replies are formatted with comment_num_reply_format and
        // 3.
        holder.setText(R.id.tv_reply_count, comment.getReply_count() > 0
                ? holder.getConvertView().getContext().getString(R.string.comment_num_reply_format, comment.getReply_count()) : "");
        // Only state 0 shows the resend mark; any other state hides it.
        holder.setVisible(R.id.iv_resend, comment.getState() == 0);
        // Listeners are replaced on every bind, so a recycled view acts on the comment it now
        // shows.
        holder.getView(R.id.iv_headpic).setOnClickListener(v -> {
            if (mOnUserInfoClickListener != null) {
                mOnUserInfoClickListener.onUserInfoClick(comment.getCommentUserNoDB());
            }
        });
        holder.getView(R.id.tv_content).setOnClickListener(v -> {
            if (mOnCommentTextClickListener != null) {
                // Passes both the holder's current adapter position, which can differ after rows
                // move, and the position captured when the row was bound.
                mOnCommentTextClickListener.onCommentTextClick(comment, holder.getAdapterPosition(), position);
            }
        });
        holder.getView(R.id.tv_content).setOnLongClickListener(v -> {
            if (mOnCommentTextClickListener != null) {
                mOnCommentTextClickListener.onCommentTextLongClick(comment, holder.getAdapterPosition(), position);
            }
            // Returning true consumes the long press, so releasing it does not also fire the click
            // on the text.
            return true;
        });
        holder.getView(R.id.iv_resend).setOnClickListener((View v) -> {
            if (mOnCommentResendListener != null) {
                mOnCommentResendListener.reSendComment(comment);
            }
        });
    }
}
