/*
 * Binds each ranked topic row of a list: its rank, topic name, total, a logo fetched resized to a
 * square edge, and a click that opens that topic's detail screen. convert hands every row to
 * bindItem, which does all the binding, and bindItem wires the row's click to the static
 * onTopicClick. The logo size is read once in the constructor and reused for every row.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.circle_rank.CircleRankListBean;
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CircleRankListAdapter extends CommonAdapter<CircleRankListBean> {

    /**
     * Square edge in pixels for logo requests, read once from a dimension resource so each bind
     * reuses it.
     */
    public int logoSizePx;

    public CircleRankListAdapter(Context context, int layoutId, List<CircleRankListBean> datas) {
        super(context, layoutId, datas);
        logoSizePx = context.getResources().getDimensionPixelOffset(R.dimen.circle_rank_list_item_logo_size);
    }

    @Override
    public void convert(ViewHolder holder, CircleRankListBean rankListBean, int position) {
        bindItem(holder, rankListBean, position);
    }


    public final void bindItem(ViewHolder holder, CircleRankListBean rankListBean, final int position) {
        // Appending "" turns the numeric rank into its text form, so rank 7 shows as "7".
        holder.setText(R.id.tv_rank, rankListBean.getRank() + "");
        holder.setText(cn.goodball.cut.R.id.tv_name, rankListBean.getTopic().getName());
        holder.setText(R.id.tv_gold, rankListBean.getTotal());
        // With no logo, an empty path is passed instead, so the image view still gets a load call
        // for this row.
        if (rankListBean.getTopic().getLogo() != null) {
            GlideUrl glideUrl = ImageUtils.getImageResizeGlideUrl(rankListBean.getTopic().getLogo(), logoSizePx, logoSizePx, 100);
            ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_head), glideUrl);
        } else {
            ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_head), "");
        }
        // throttleFirst lets the first click in any one-second window through and drops the rest
        // of that window, so a fast double tap opens the detail screen once. A new click
        // subscription is made each time the row is bound.
        RxView.clicks(holder.getConvertView()).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onTopicClick(holder, rankListBean, aVoid));
    }

    public static void onTopicClick(ViewHolder holder, CircleRankListBean circleRankListBean, Void aVoid) {
        CircleDetailActivity.startDetail(holder.getConvertView().getContext(), circleRankListBean.getTopic().getId());
    }
}
