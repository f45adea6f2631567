/*
 * Binds each question topic in a RecyclerView list to its row: the title, the feed count on a
 * rank-colored badge and, when the latest feed has a user, a two-line preview of that feed with
 * the author's avatar and a thumbnail. convert does all the binding for one row. Because rows are
 * recycled, it sets padding and visibility in every branch. The preview text is cleaned and
 * prefixed with the author name, drawn with a rounded span by setRoundSpanText, then made
 * clickable through buildLinks, whose web link goes to openWebLink. Text widths are computed once
 * in the constructor and tell the ellipsizing view how much room it has.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailActivity;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.modules.settings.aboutus.CustomWEBActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.utils.TextRoundSpan;
import com.jakewharton.rxbinding.view.RxView;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkMetadata;
import com.klinker.android.link_builder.NetUrlHandleBean;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.textview.SpanTextViewWithEllipsize;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * @Describe 问答列表adapter
 */
public class QATopicListAdapter extends CommonAdapter<QATopicListBean> {

    /**
     * Edge length in pixels of the square thumbnail request, taken from the 30dp head-picture
     * dimension.
     */
    public int iconSize;
    public Pattern newlinePattern;
    public int textWidth;
    public int textWidthWithImage;

    public QATopicListAdapter(Context context, int layoutId, List<QATopicListBean> datas) {
        super(context, layoutId, datas);
        iconSize = context.getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.headpic_for_notification_30dp);
        // Matches a single tab, carriage return or line feed; used to flatten feed text that
        // contained a web address.
        newlinePattern = Pattern.compile("\t|\r|\n");

        // Room left for preview text: the screen width minus two spacing_mid margins and the
        // content start and end paddings. For example, with a 1080 px screen, spacing_mid 30 and
        // paddings 40 and 20, textWidth is 1080 - 60 - 40 - 20 = 960.
        textWidth = DeviceUtils.getScreenWidth(context) - context.getResources().getDimensionPixelOffset(R.dimen.spacing_mid) * 2 - context.getResources().getDimensionPixelOffset(R.dimen.qa_topic_list_content_padding_start) - context.getResources().getDimensionPixelOffset(R.dimen.qa_topic_list_content_padding_end);
        // The same width minus the 30dp thumbnail and one more spacing_mid gap, for rows that show
        // an image; with the numbers above and a 90 px thumbnail it is 960 - 90 - 30 = 840.
        textWidthWithImage = textWidth - context.getResources().getDimensionPixelOffset(R.dimen.headpic_for_notification_30dp) - context.getResources().getDimensionPixelOffset(R.dimen.spacing_mid);
    }

    @Override
    public void convert(ViewHolder holder, QATopicListBean qaTopicListBean, int position) {
        holder.getView(R.id.v_bottom_spacing).setVisibility(position == getItemCount() ? View.VISIBLE : View.GONE);

        FrameLayout flImageContainer = holder.getView(R.id.fl_image_contaienr);
        RelativeLayout relativeLayout = holder.getView(R.id.rl_item_contaner);
        LinearLayout containerContent = holder.getView(R.id.ll_containerContent);
        TextView tvParticipatCount = holder.getView(R.id.tv_participat_count);
        TextView tvTitle = holder.getView(cn.goodball.cut.R.id.tv_title);
        SpanTextViewWithEllipsize spanTextViewWithEllipsizes = holder.getView(cn.goodball.cut.R.id.tv_content);
        ImageView ivImage = holder.getView(R.id.iv_image);
        ImageView ivVideoIcon = holder.getView(R.id.iv_video_icon);
        UserAvatarView ivHeadIcon = holder.getView(R.id.iv_head_icon);

        tvParticipatCount.setText(ConvertUtils.numberConvert((int) qaTopicListBean.getCounts().getFeeds()));

        // Ranks start after any header rows: the first three topics get red, orange and green
        // badges and all later ones grey. With getHeaderCount() returning 1, adapter position 1
        // would be rank 0 and red.
        switch (position - getHeaderCount()) {
            case 0:
                tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_red);
                break;
            case 1:
                tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_orange);
                break;
            case 2:
                tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_green);
                break;
            default:
                tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_grey);
                break;
        }
        // Replaces the rank color with grey when shouldShowCountBackground turns the colored badge
        // off.
        if (!shouldShowCountBackground()) {
            tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_grey);
        }
        tvTitle.setText(qaTopicListBean.getTitle());

        boolean hasUserInfo = qaTopicListBean.getLast_feed() != null &&
                qaTopicListBean.getLast_feed().getUserInfoBean() != null;  // 是否有最新动态
        boolean haveVideo = qaTopicListBean.getLast_feed() != null && qaTopicListBean.getLast_feed().getVideo() != null;
        // A video counts as an image, so haveImage is true for a video feed even when the image
        // list is empty; the thumbnail then comes from the video cover.
        boolean haveImage = haveVideo || qaTopicListBean.getLast_feed() != null &&
                qaTopicListBean.getLast_feed().getImages() != null &&
                !qaTopicListBean.getLast_feed().getImages().isEmpty();// 是否有图片

        // The preview is shown only when the latest feed carries a user, because the text is
        // prefixed with that user's name.
        if (hasUserInfo) {
            // Bottom padding is reset on every bind because the row may come from the other
            // branch; the max-lines listener below may change it again.
            relativeLayout.setPadding(relativeLayout.getPaddingStart(), relativeLayout.getPaddingTop(), relativeLayout.getPaddingEnd(), holder.getConvertView().getResources().getDimensionPixelOffset(R.dimen.spacing_mid));
            containerContent.setVisibility(View.VISIBLE);

            // Gives the view its width before layout, narrower when a thumbnail sits beside the
            // text.
            spanTextViewWithEllipsizes.setFutureTextViewWidth(haveImage ? textWidthWithImage : textWidth);
            spanTextViewWithEllipsizes.setExtraNums(haveImage ? 6 : 10);
            // When the view reports its line state, adjustLayoutMargins switches the content top
            // margin and the row bottom padding between the two layouts.
            spanTextViewWithEllipsizes.setHasMaxLinesListener(isColumPage -> adjustLayoutMargins(containerContent, holder, relativeLayout, isColumPage));
            spanTextViewWithEllipsizes.setVisibility(View.VISIBLE);
            // throttleFirst lets only the first tap in any one-second window open the detail
            // screen, so a double tap does not start it twice.
            RxView.clicks(spanTextViewWithEllipsizes).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> {
                openTopicDetail(spanTextViewWithEllipsizes, qaTopicListBean, v);
            });

            ivHeadIcon.setVisibility(View.VISIBLE);
            ImageUtils.loadCircleUserHeadPic(qaTopicListBean.getLast_feed().getUserInfoBean(), ivHeadIcon, false);

            String feedContent = qaTopicListBean.getLast_feed().getFeed_content();
            String suffix = "";
            // Empty text falls back to a placeholder saying the feed holds a video or images; a
            // feed with neither keeps an empty string.
            if (TextUtils.isEmpty(feedContent)) {
                if (haveVideo) {
                    suffix = spanTextViewWithEllipsizes.getResources().getString(R.string.video_list_null_content);
                } else if (haveImage) {
                    suffix = spanTextViewWithEllipsizes.getResources().getString(R.string.image_list_null_content);
                }
                feedContent = suffix;
            }
            // Each web address, with optional surrounding angle brackets, becomes the shared link
            // text Link.DEFAULT_NET_SITE. The text is then flattened to one line with runs of
            // spaces collapsed. Text without "http" is left unchanged.
            if (feedContent.contains("http") || feedContent.contains("https")) {
                // 网址替换为统一的链接文字
                feedContent = feedContent.replaceAll("<{0,1}((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[#a-zA-Z0-9\\&%_\\./-~-]*)?>{0,1}", Link.DEFAULT_NET_SITE);
                feedContent = newlinePattern.matcher(feedContent).replaceAll("").replaceAll(" +", " ");
            }
            // The author name and a full-width colon come first, so the text passed to
            // setRoundSpanText always has at least one character.
            feedContent = qaTopicListBean.getLast_feed().getUserInfoBean().getName() + "：" + feedContent;
            int horMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.headpic_for_notification_16dp);
            setRoundSpanText(spanTextViewWithEllipsizes, horMargin, horMargin, feedContent);
            // buildLinks receives both the raw feed text, kept for the web link's metadata, and
            // the rewritten text, in which it looks for the link placeholder.
            ConvertUtils.stringLinkConvert(spanTextViewWithEllipsizes,
                    buildLinks(qaTopicListBean.getLast_feed().getUserInfoBean(), qaTopicListBean.getLast_feed().getFeed_content(), feedContent),
                    false);
        } else {
            // Without a user the row takes its bottom padding from the top-padding dimension and
            // hides the preview. INVISIBLE keeps the text view and the avatar taking up their
            // space.
            relativeLayout.setPadding(relativeLayout.getPaddingStart(), relativeLayout.getPaddingTop(), relativeLayout.getPaddingEnd(), holder.getConvertView().getResources().getDimensionPixelOffset(R.dimen.qa_topic_item_padingtop));
            containerContent.setVisibility(View.GONE);
            spanTextViewWithEllipsizes.setVisibility(View.INVISIBLE);
            ivHeadIcon.setVisibility(View.INVISIBLE);
        }
        // Thumbnail and video badge visibility are set for every row, with or without a user, so a
        // recycled row never keeps a stale image.
        flImageContainer.setVisibility(haveImage ? View.VISIBLE : View.GONE);
        ivVideoIcon.setVisibility(haveVideo ? View.VISIBLE : View.GONE);

        if (haveImage) {
            ImageBean imageBean;
            if (haveVideo) {
                imageBean = qaTopicListBean.getLast_feed().getVideo().getCover();
            } else {
                imageBean = qaTopicListBean.getLast_feed().getImages().get(0);
            }
            // Requests a square thumbnail sized iconSize on each side, from the video cover or the
            // first image.
            ImageUtils.loadImageDefault(ivImage, ImageUtils.getImageResizeUrl(imageBean, iconSize, iconSize, 100));
        }
    }

    /**
     * 调整内容区上边距与 item 底部内边距
     */
    public static void adjustLayoutMargins(LinearLayout containerContent, ViewHolder holder, RelativeLayout relativeLayout, boolean isColumPage) {
        // For isColumPage the content gets the qa_list_content_margin_top margin and the row gets
        // spacing_mid bottom padding; otherwise it gets a divider-line margin and the 9dp small
        // spacing.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerContent.getLayoutParams();
        lp.setMargins(0, holder.getConvertView().getResources().getDimensionPixelOffset(isColumPage ? R.dimen.qa_list_content_margin_top : R.dimen.divider_line), 0, 0);
        relativeLayout.setPadding(relativeLayout.getPaddingLeft(), relativeLayout.getPaddingTop(), relativeLayout.getPaddingRight(), holder.getConvertView().getResources().getDimensionPixelOffset(isColumPage ? R.dimen.spacing_mid : R.dimen.spacing_mid_small_9dp));
    }

    /**
     * The click value is unused; the detail screen starts from the text view's context and
     * receives the whole topic bean.
     */
    public static void openTopicDetail(SpanTextViewWithEllipsize spanTextViewWithEllipsizes, QATopicListBean qaTopicListBean, Void v) {
        QATopicDetailActivity.startQATopicDetailActivity(spanTextViewWithEllipsizes.getContext(), qaTopicListBean);
    }

    /**
     * 设置圆角
     */
    public final void setRoundSpanText(TextView stvc, int horMargin, int verMargin, String textColor) {
        stvc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String text = textColor;
        SpannableString hello = new SpannableString(text);
        // The span runs from the first character up to, but not including, the last one, so the
        // end index is length - 1 and needs a non-empty text.
        TextRoundSpan ts = new TextRoundSpan(1, verMargin + 10);
        hello.setSpan(ts, 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stvc.setMaxLines(2);  //设置最多两行显示
        stvc.setEllipsize(TextUtils.TruncateAt.END);
        stvc.setText(hello);
    }


    /**
     * 构建用户名与网址链接
     */
    public final List<Link> buildLinks(UserInfoBean userInfoBean, String currentContent, String feedContent) {
        // The author-name link always comes first and styles the name bold in the W1 color,
        // without underline.
        List<Link> links = new ArrayList<>();
        Link userNameLink = new Link(userInfoBean.getName())
                .setTextColor(ContextCompat.getColor(mContext, R.color.colorW1))
                .setBold(true)
                .setUnderlined(false);
        links.add(userNameLink);

        // 网址
        if (feedContent.contains(Link.DEFAULT_NET_SITE)) {
            Link netSiteLink = new Link(Link.DEFAULT_NET_SITE)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                    .setLinkMetadata(
                            LinkMetadata.builder()
                                    .putSerializableObj("cydatra.common.metadata.content", new NetUrlHandleBean(currentContent))
                                    .putSerializableObj("cydatra.common.metadata.type", LinkMetadata.SpanType.NET_SITE)
                                    .build()
                    )
                    .setOnClickListener((url, metadata) -> openWebLink(url, metadata))
                    .setOnLongClickListener((url, metadata) -> onLinkLongClick(url, metadata))
                    .setUnderlined(false);
            links.add(netSiteLink);
        }
        return links;
    }

    public static void onLinkLongClick(String url, LinkMetadata metadata) {
    }

    /**
     * Opens the clicked link text in CustomWEBActivity from the adapter's context.
     */
    public final void openWebLink(String content, LinkMetadata metadata) {
        CustomWEBActivity.start(mContext, content);
    }

    /**
     * 是否展示count的彩色背景
     */
    public boolean shouldShowCountBackground() {
        // Returns true here; a subclass that returns false shows grey badges for every rank.
        return true;
    }

    public int getHeaderCount() {
        // With no header rows, ranks equal adapter positions; a subclass with headers overrides
        // this to shift them.
        return 0;
    }

    private void openPersonalCenter(UserInfoBean userInfoBean) {
        PersonalCenterFragment.startToPersonalCenter(mContext, userInfoBean);
    }
}
