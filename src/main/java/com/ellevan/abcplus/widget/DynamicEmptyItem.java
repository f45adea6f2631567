package com.ellevan.abcplus.widget;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Row shown in place of an empty list of dynamics: the screen adds one blank bean (no id, no
 * feed mark) when the first page is empty, and this row draws it as the empty state.
 */
public class DynamicEmptyItem implements ItemViewDelegate<DynamicDetailBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_empty;
    }

    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        return item != null && item.getId() == null && item.getFeed_mark() == null;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT,
                        int position, int itemCounts) {
        holder.setText(R.id.tv_empty, R.string.dynamic_list_empty);
    }
}
