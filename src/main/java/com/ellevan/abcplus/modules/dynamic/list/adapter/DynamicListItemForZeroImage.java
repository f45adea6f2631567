/*
 * Selects text-only feed items and leaves all binding to the base class's layout and convert.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.Letter;

/**
 * 动态列表-无图片
 */
public class DynamicListItemForZeroImage extends DynamicListBaseItem {

    public DynamicListItemForZeroImage(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        Letter forward_mark = item.getMLetter();
        // Because && binds tighter than ||, an item matches in two ways. It matches if it has a
        // feed mark, a feed_from that is not -1000, no images, no video and no letter. It also
        // matches if it has no feed mark and an id greater than 0. For example, an item with a
        // null feed mark and id 5 matches even if it has images.
        return item.getFeed_mark() != null
                && item.getFeed_from() != -1000
                && (item.getImages() == null || item.getImages().isEmpty())
                && item.getVideo() == null
                && forward_mark == null
                || item.getFeed_mark() == null && item.getId() != null && item.getId() > 0;// 纯文字动态
    }

}
