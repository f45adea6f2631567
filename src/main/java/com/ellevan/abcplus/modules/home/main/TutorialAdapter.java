/*
 * Binds `DynamicDetailBean` items into tutorial rows, showing the feed content as the title and a
 * rounded, center-cropped cover. The cover source is picked in order: the video cover's URL, then
 * the video's local cover when that URL is empty, then the first image's URL. A bean with none of
 * these gets a plain colour.
 */
package com.ellevan.abcplus.modules.home.main;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.common.utils.ConvertUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class TutorialAdapter extends CommonAdapter<DynamicDetailBean> {

    public TutorialAdapter(Context context, int layoutId, List<DynamicDetailBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean bean, int position) {
        holder.setText(R.id.tv_tutorial_title, bean.getFeed_content());

        ImageView ivCover = holder.getView(R.id.iv_tutorial_cover);
        // A video cover takes priority over images. Both null checks are needed before
        // `getCover().getUrl()` can be called.
        if (bean.getVideo() != null && bean.getVideo().getCover() != null) {
            String coverUrl = bean.getVideo().getCover().getUrl();
            // 如果远程 URL 为空，尝试使用本地缓存封面
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = bean.getVideo().getCoverlocal();
            }

            Glide.with(mContext)
                    .load(coverUrl)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(),
                                    new RoundedCorners(ConvertUtils.dp2px(mContext, 8))))
                    .into(ivCover);
        } else if (bean.getImages() != null && !bean.getImages().isEmpty()) {
            // Only the first image is used as the cover, even when the list holds several.
            String coverUrl = bean.getImages().get(0).getImgUrl();

            Glide.with(mContext)
                    .load(coverUrl)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(),
                                    new RoundedCorners(ConvertUtils.dp2px(mContext, 8))))
                    .into(ivCover);
        } else {
            // Clearing cancels any pending load into this view. The colour then replaces whatever
            // cover a reused row was showing.
            Glide.with(mContext).clear(ivCover);
            ivCover.setImageResource(R.color.bgColor);
        }
    }
}
