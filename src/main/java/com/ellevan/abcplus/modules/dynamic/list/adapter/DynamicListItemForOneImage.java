/*
 * Post row for posts with exactly one image and no video: it binds the shared parts, then shows
 * that single image across the full width.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.baseproject.widget.imageview.FilterImageView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 动态列表-一图
 */
public class DynamicListItemForOneImage extends DynamicListBaseItem {

    public DynamicListItemForOneImage(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_one_image;
    }

    @Override
    public int getSpanSize() {
        // A span of 1 means initImageView divides the width by 1.
        return 1;
    }

    @Override
    public int getImageCount() {
        return 1;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        // Part 3 with span 1 gives a side of widthPixels*3, for example 3240 on a 1080px-wide
        // screen.
        initImageView(holder, (FilterImageView) holder.getView(R.id.siv_0), dynamicDetailBean, 0, 3);
    }
}
