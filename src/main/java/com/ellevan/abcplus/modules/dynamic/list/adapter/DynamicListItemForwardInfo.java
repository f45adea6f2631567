/*
 * Renders a forwarded item. This is an item with a feed mark, a feed_from that is not -1000, no
 * images, no video and a non-null letter. After the base binds the shared parts, convert fills the
 * letter's name and content. It shows the letter's image through Glide only when the image URL is
 * non-empty.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.Letter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 动态列表-转发
 */
public class DynamicListItemForwardInfo extends DynamicListBaseItem {

    public DynamicListItemForwardInfo(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_forward_info;
    }

    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        Letter forward_mark = item.getMLetter();
        // These conditions match the first branch of the zero-image test except that a letter must
        // be present, so the two tests cannot both accept an item through that branch.
        return item.getFeed_mark() != null
                && item.getFeed_from() != -1000
                && (item.getImages() == null || item.getImages().isEmpty())
                && item.getVideo() == null
                && forward_mark != null;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        // getMLetter is not null here, because isForViewType accepts only items whose letter is
        // non-null.
        holder.setText(R.id.tv_forward_name,dynamicDetailBean.getMLetter().getName());
        holder.setText(R.id.tv_forward_content,dynamicDetailBean.getMLetter().getContent());
        ImageView iv = holder.getImageViwe(R.id.iv_forward_image);
        String imageUrl = dynamicDetailBean.getMLetter().getImage();
        // Visibility is set before the early return, so a recycled view hides any image left over
        // from a previous item when this item has no image.
        iv.setVisibility(TextUtils.isEmpty(imageUrl)?View.GONE:View.VISIBLE);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        String image = imageUrl;
        Glide.with(mContext)
                .load(image)
                .placeholder(R.drawable.shape_default_image)
                .error(R.drawable.shape_default_image)
                .into(iv);
    }

}
