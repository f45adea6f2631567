/*
 * Renders a refresh row inside the feed list. An item is claimed only when its feed_from equals
 * REFRESH_FEED_FROM.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Unlike the other feed delegates, this implements ItemViewDelegate directly, so none of the base
 * class's binding applies.
 */
public class DynamicListRefreshItem implements ItemViewDelegate<DynamicDetailBean> {
    /**
     * 刷新条目的 feed_from 标记
     */
    public static final int REFRESH_FEED_FROM = -2000;


    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_refresh;
    }

    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        // The match uses only feed_from, with no null checks on the other fields of the item.
        return item.getFeed_from() == REFRESH_FEED_FROM;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {

    }

}
