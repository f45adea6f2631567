/*
 * Binds a feed item with two images into the two-image layout. After the base convert runs, views
 * siv_0 and siv_1 are cast to FilterImageView and filled with images 0 and 1 through
 * initImageView, each with a last argument of 1.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.baseproject.widget.imageview.FilterImageView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 动态列表-两图
 */
public class DynamicListItemForTwoImage extends DynamicListBaseItem {

    public DynamicListItemForTwoImage(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_two_image;
    }

    @Override
    public int getSpanSize() {
        // A span of 2 is reported here, compared with 3 for the three-image and six-image items.
        return 2;
    }

    @Override
    public int getImageCount() {
        // Two images are reported, matching the views siv_0 and siv_1.
        return 2;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        // Each call's index argument selects which image of the item goes into the view.
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_0), dynamicDetailBean, 0, 1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_1), dynamicDetailBean, 1, 1);
    }
}
