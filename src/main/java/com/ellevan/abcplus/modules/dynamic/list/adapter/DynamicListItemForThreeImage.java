/*
 * Binds a feed item with three images into the three-image layout. The base class binds the shared
 * parts first. Then views siv_0 to siv_2 are each cast to FilterImageView and filled with images 0
 * to 2 through the base initImageView, each with a last argument of 1.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.baseproject.widget.imageview.FilterImageView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 动态列表-三图
 */
public class DynamicListItemForThreeImage extends DynamicListBaseItem {

    public DynamicListItemForThreeImage(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_three_image;
    }

    @Override
    public int getSpanSize() {
        // A span of 3 is reported, the same as the six-image item.
        return 3;
    }

    @Override
    public int getImageCount() {
        // Three images are reported, matching the three views bound below.
        return 3;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        // Image index i goes into view siv_i, so the order of the images follows the order of the
        // ids in the layout.
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_0), dynamicDetailBean, 0,1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_1), dynamicDetailBean, 1,1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_2), dynamicDetailBean, 2,1);
    }
}
