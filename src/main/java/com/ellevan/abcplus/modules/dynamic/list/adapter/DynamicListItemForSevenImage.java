/*
 * Post row for posts with exactly seven images and no video: it binds the shared parts through the
 * base class, then fills seven one-span cells of a three-column grid.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.baseproject.widget.imageview.FilterImageView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 动态列表-七图
 */
public class DynamicListItemForSevenImage extends DynamicListBaseItem {

    public DynamicListItemForSevenImage(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        // The layout must hold image views siv_0 to siv_6.
        return R.layout.item_dynamic_list_seven_image;
    }

    @Override
    public int getSpanSize() {
        return 3;
    }

    @Override
    public int getImageCount() {
        // The base isForViewType matches only posts whose image count is exactly 7.
        return 7;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        // Shared views are bound first; each of the seven cells then asks for widthPixels*1/3, for
        // example 360 on a 1080px-wide screen.
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_0), dynamicDetailBean, 0, 1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_1), dynamicDetailBean, 1, 1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_2), dynamicDetailBean, 2, 1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_3), dynamicDetailBean, 3, 1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_4), dynamicDetailBean, 4, 1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_5), dynamicDetailBean, 5, 1);
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_6), dynamicDetailBean, 6, 1);
    }
}
