/*
 * Renders a forwarded text item, meaning the letter has type "feeds" and dynamic type
 * "dynamic_word". It shows the author's name and the text in an ellipsizing span text view. In
 * convert, the shown text is "name：content". The base buildLinks supplies links for that text, and
 * a link for the name prefix is added that reports the name to onUserInfoClickListener.
 * Ellipsizing is recalculated after layout, and a throttled tap on the text opens the letter's
 * detail page unless the letter is deleted.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.Letter;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
import com.jakewharton.rxbinding.view.RxView;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkMetadata;
import com.evratix.baseproject.widget.textview.SpanTextViewWithEllipsize;
import com.evratix.common.utils.ConvertUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 动态列表-转发/文字动态
 */
public class DynamicListItemForwardWordFeed extends DynamicListBaseItem {

    public DynamicListItemForwardWordFeed(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_forward_word_feed;
    }

    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        Letter forward_mark = item.getMLetter();
        // These are the forward-info conditions plus "dynamic_word" and "feeds", the exact
        // opposite case of the media-feed dynamic-type test.
        return item.getFeed_mark() != null
                && item.getFeed_from() != -1000
                && (item.getImages() == null || item.getImages().isEmpty())
                && item.getVideo() == null
                && forward_mark != null
                && "dynamic_word".equals(forward_mark.getDynamic_type())
                && "feeds".equals(forward_mark.getType());
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        SpanTextViewWithEllipsize tv = (SpanTextViewWithEllipsize) holder.getView(R.id.tv_forward_content);
        String name = dynamicDetailBean.getMLetter().getName();
        String originalName;
        // A full-width colon is added only to a non-empty name. For example, "Ann" becomes "Ann："
        // and the full text is "Ann：hi" for the content "hi", while an empty name gets no colon.
        name = originalName = name + (TextUtils.isEmpty(name) ? "" : "：");
        String originalContent = name + dynamicDetailBean.getMLetter().getContent();
        tv.setText(originalContent);
        // The text is set first, and ellipsizing is posted so it runs after layout, when getWidth
        // returns the measured width and not 0.
        tv.post(() -> refreshEllipsize(tv));

        List<Link> links = buildLinks(dynamicDetailBean, originalContent);
        // The name link is added after the links from buildLinks and colored separately. Its click
        // strips the colon, so "Ann：" is reported as "Ann".
        links.add(new Link(originalName)
                .setTextColor(ContextCompat.getColor(mContext, R.color.important_for_content))
                .setUnderlined(false)
                .setOnClickListener((clickedString, metadata) -> onLinkClick("：", clickedString, metadata))
                .setTextColorOfHighlightedLink(ContextCompat.getColor(mContext, R.color.normal_for_dynamic_list_content))
        );

        // The collected links are applied to the view's text. The false argument is passed as is
        // to ConvertUtils.
        ConvertUtils.stringLinkConvert(tv, links, false);

        // A new throttled click subscription is made on each bind, with no error handler.
        RxView.clicks(tv)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    onContentClick(dynamicDetailBean, aVoid);
                });

    }

    /**
     * Re-runs the view's ellipsis layout with its current text and width, which suits a recycled
     * view whose width is only known after layout.
     */
    public static void refreshEllipsize(SpanTextViewWithEllipsize textView) {
        textView.updateForRecyclerView(textView.getText(), textView.getWidth());
    }

    public final void onContentClick(DynamicDetailBean data, Void aVoid) {
        // A deleted original is not opened. Otherwise the id must parse as a long, or parseLong
        // throws.
        if (data.getMLetter().isDeleted()) {
            return;
        }
        DynamicDetailActivity.start(mContext, Long.parseLong(data.getMLetter().getId()));
    }

    public final void onLinkClick(String separator, String clickedString, LinkMetadata metadata) {
        if (onUserInfoClickListener != null) {
            // replaceAll takes a regular expression, and the full-width colon has no special
            // meaning in one, so every colon is removed.
            UserInfoBean userInfo = new UserInfoBean(clickedString.replaceAll(separator, ""));
            onUserInfoClickListener.onUserInfoClick(userInfo);
        }
    }
}
