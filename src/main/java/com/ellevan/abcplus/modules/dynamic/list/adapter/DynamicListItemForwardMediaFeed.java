/*
 * Renders a forwarded item whose letter has type "feeds" and whose dynamic type is not
 * "dynamic_word". It shows the source author's name followed by an image or video marker. In
 * convert, the base binds the shared parts, then the name and container get throttled click
 * handlers. Tapping the name sends a UserInfoBean built from the letter's name to
 * onUserInfoClickListener. Tapping the container opens DynamicDetailActivity for the letter's id.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.Letter;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
import com.ellevan.abcplus.widget.popwindow.LetterPopWindow;
import com.jakewharton.rxbinding.view.RxView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.concurrent.TimeUnit;

/**
 * 动态列表-转发/媒体动态
 */
public class DynamicListItemForwardMediaFeed extends DynamicListBaseItem {

    public DynamicListItemForwardMediaFeed(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_forward_media_feed;
    }

    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        Letter forward_mark = item.getMLetter();
        // These are the forward-info conditions plus two more on the letter. As a result, every
        // item this accepts also passes DynamicListItemForwardInfo's isForViewType.
        return item.getFeed_mark() != null
                && item.getFeed_from() != -1000
                && (item.getImages() == null || item.getImages().isEmpty())
                && item.getVideo() == null
                && forward_mark != null
                && !"dynamic_word".equals(forward_mark.getDynamic_type())
                && "feeds".equals(forward_mark.getType());
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        TextView name = holder.getView(R.id.tv_forward_name);
        TextView content = holder.getView(R.id.tv_forward_content);
        // A full-width colon is appended after the name for display. The click handler builds the
        // user from the letter's name, not from this label.
        name.setText(dynamicDetailBean.getMLetter().getName() +"：");
        // Both click subscriptions are created again on every bind. Each is throttled to the first
        // click per second, and no error handler is given.
        RxView.clicks(name)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    onNameClick(dynamicDetailBean, aVoid);
                });
        RxView.clicks(holder.getView(R.id.ll_forward_container))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    onContainerClick(dynamicDetailBean, aVoid);
                });
        // Only the dynamic type "dynamic_image" counts as an image. Any other type gets the video
        // icon and the VIDEO label.
        boolean isImage = "dynamic_image".equals(dynamicDetailBean.getMLetter().getDynamic_type());
        content.setCompoundDrawablesWithIntrinsicBounds(isImage ? R.mipmap.ico_pic_highlight : R.mipmap.ico_video_highlight, 0, 0, 0);
        content.setText(isImage ? LetterPopWindow.PIC : LetterPopWindow.VIDEO);
    }

    public final void onNameClick(DynamicDetailBean data, Void aVoid) {
        // If no listener is set, the tap does nothing.
        if (onUserInfoClickListener != null) {
            UserInfoBean userInfo = new UserInfoBean(data.getMLetter().getName());
            onUserInfoClickListener.onUserInfoClick(userInfo);
        }
    }

    public final void onContainerClick(DynamicDetailBean data, Void aVoid) {
        // The letter's id must be a decimal string that fits in a long, or Long.parseLong throws
        // NumberFormatException.
        DynamicDetailActivity.start(mContext, Long.parseLong(data.getMLetter().getId()));
    }
}
