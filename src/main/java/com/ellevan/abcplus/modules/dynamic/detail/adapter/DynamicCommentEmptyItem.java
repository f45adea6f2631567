/*
 * Draws the placeholder row of a comment list: it takes the items that are null or have empty
 * comment content and shows the fixed empty-comment string in tv_empty.
 */
package com.ellevan.abcplus.modules.dynamic.detail.adapter;

import android.text.TextUtils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Row drawn for the blank comment a list holds while it has no comments.
 */
public class DynamicCommentEmptyItem implements ItemViewDelegate<DynamicCommentBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_comment_empty;
    }

    @Override
    public boolean isForViewType(DynamicCommentBean item, int position) {
        // This is the exact negation of DynamicDetailCommentItem.isForViewType. With both
        // delegates registered, each item matches one of them, and null items stay away from the
        // other's convert.
        return item == null || TextUtils.isEmpty(item.getComment_content());
    }

    @Override
    public void convert(ViewHolder holder, DynamicCommentBean comment, DynamicCommentBean lastT, int position, int itemCounts) {
        holder.setText(R.id.tv_empty, R.string.dynamic_comment_empty);
    }
}
