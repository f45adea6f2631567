/*
 * Binds a feed item with six images into the six-image layout. After the base class binds the
 * shared parts, convert loads image i into view siv_i for i from 0 to 5 through the base
 * initImageView. This delegate does not define isForViewType, so matching items is left to the
 * base class.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.baseproject.widget.imageview.FilterImageView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 动态列表-六图
 */
public class DynamicListItemForSixImage extends DynamicListBaseItem {

    public DynamicListItemForSixImage(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_six_image;
    }

    @Override
    public int getSpanSize() {
        // Reports a span of 3 for this layout, the same as the three-image item, while the
        // two-image item uses 2.
        return 3;
    }

    @Override
    public int getImageCount() {
        // Six images are reported here, matching the six siv views bound in convert.
        return 6;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        // The first slot passes 2 as the last argument of initImageView, while the other five
        // slots pass 1.
        initImageView(holder, holder.getView(R.id.siv_0), dynamicDetailBean, 0, 2);
        initImageView(holder, holder.getView(R.id.siv_1), dynamicDetailBean, 1, 1);
        initImageView(holder, holder.getView(R.id.siv_2), dynamicDetailBean, 2, 1);
        initImageView(holder, holder.getView(R.id.siv_3), dynamicDetailBean, 3, 1);
        initImageView(holder, holder.getView(R.id.siv_4), dynamicDetailBean, 4, 1);
        initImageView(holder, holder.getView(R.id.siv_5), dynamicDetailBean, 5, 1);
    }
}
