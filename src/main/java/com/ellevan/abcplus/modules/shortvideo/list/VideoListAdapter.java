/*
 * Binds short-video feed items to list rows and feeds Glide's list preloader. A full bind through
 * convert(holder, bean, position) fills in the text, the verification badge, the first topic
 * circle, the avatar, the looping video player with its cover thumbnail, the action counts and an
 * optional linked goods, knowledge, info or event card. A payload bind redraws only the like,
 * comment, share, follow or circle parts named in the payload list. Each click stream is
 * throttled. Like, follow, comment, share and more taps reach OnItemClickListener as integer
 * codes, and the close tap reaches OnClickEventListener. Subclasses can change behaviour by
 * overriding getSourceTag, isActionDisabled and isFollowVisible.
 */
package com.ellevan.abcplus.modules.shortvideo.list;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailActivity;
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity;
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity;
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.evratix.baseproject.base.IITSListView;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.imageview.RoundImageView;
import com.evratix.baseproject.widget.textview.SpanTextViewWithEllipsize;
import com.evratix.common.utils.ConvertUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends CommonAdapter<DynamicDetailBean>
        implements ListPreloader.PreloadModelProvider<DynamicDetailBean>, ListPreloader.PreloadSizeProvider<DynamicDetailBean> {

    /**
     * Glide request manager supplied by the caller; it loads the player thumbnail in convert and
     * builds the preload requests in getPreloadRequestBuilder.
     */
    public RequestManager requestManager;
    /**
     * Receives close taps. It may be null: the close stream filters on hasClickEventListener, so
     * taps are dropped until a listener is set.
     */
    public OnClickEventListener clickEventListener;
    /**
     * Receives action codes. Every stream that calls it is filtered by a can... check on this
     * field being non-null, so those taps do nothing until setOnItemClickListener is called.
     */
    public OnItemClickListener itemClickListener;
    /**
     * Array returned by getPreloadSize and reused for every item. It holds the cover size of the
     * last item that had a cover and stays null until such an item is seen.
     */
    public int[] coverSize;

    public VideoListAdapter(Context context, List<DynamicDetailBean> datas, RequestManager requestManager) {
        super(context, R.layout.item_video_list, datas);
        this.requestManager = requestManager;

    }

    @Override
    public void convert(ViewHolder holder, final DynamicDetailBean dynamicBean, int position) {
        ImageView iv_exit = (ImageView) holder.getView(R.id.iv_exit);
        ImageView iv_more = (ImageView) holder.getView(cn.goodball.cut.R.id.iv_more);
        TextView tv_send_name = (TextView) holder.getView(R.id.tv_send_name);
        TextView tv_content = (SpanTextViewWithEllipsize) holder.getView(cn.goodball.cut.R.id.tv_content);
        TextView tv_user_verify_name = (TextView) holder.getView(R.id.tv_user_verify_name);
        ImageView iv_user_verify_tag = (ImageView) holder.getView(R.id.iv_user_verify_tag);
        TextView tv_circle_name = (TextView) holder.getView(R.id.tv_circle_name);
        RoundImageView iv_tag_head = (RoundImageView) holder.getView(R.id.iv_tag_head);
        LinearLayout ll_circle_container = (LinearLayout) holder.getView(R.id.ll_circle_container);
        // A null payload list makes bindActionCounts redraw all four of follow, like, comment and
        // share.
        bindActionCounts(holder, dynamicBean, null);

        StandardGSYVideoPlayer videoPlayer = (StandardGSYVideoPlayer) holder.getView(cn.goodball.cut.R.id.videoplayer);

        String dynamic_feed_content = dynamicBean.getFeed_content();

        // A null or empty feed text is replaced by a placeholder string, so the content view never
        // shows a blank line.
        dynamic_feed_content = TextUtils.isEmpty(dynamic_feed_content) ? mContext.getString(R.string.video_list_null_content) : dynamic_feed_content;
        tv_send_name.setText(dynamicBean.getUserInfoBean().getName());
        tv_content.setText(dynamic_feed_content);

        // The badge shows only when the user is verified with status 1. INVISIBLE rather than GONE
        // keeps the layout space, so the rows line up whether or not a badge is shown.
        if (dynamicBean.getUserInfoBean().getVerified() == null || dynamicBean.getUserInfoBean().getVerified().getStatus() != 1) {
            tv_user_verify_name.setVisibility(View.INVISIBLE);
            iv_user_verify_tag.setVisibility(View.INVISIBLE);
        } else {
            tv_user_verify_name.setVisibility(View.VISIBLE);
            iv_user_verify_tag.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(dynamicBean.getUserInfoBean().getVerified().getSlogan())) {
                tv_user_verify_name.setText(dynamicBean.getUserInfoBean().getVerified().getSlogan());
            }
            iv_user_verify_tag.setImageResource(ImageUtils.getVerifyResourceIdForText(dynamicBean.getUserInfoBean().getVerified().getType()));
        }


        DynamicDetailBean.Video video = dynamicBean.getVideo();
        // The playback URL prefers the uploaded resource's URL and falls back to the video's own
        // URL; the thumbnail and getPreloadRequestBuilder choose the same way.
        String url = video.getResource() != null ? video.getResource().getUrl() : video.getUrl();
        // A new ImageView is built on each bind and handed to the player as its thumbnail view.
        ImageView imageView = new ImageView(mContext);
        // With no resource, the thumbnail is a frame loaded from the video URL itself. Its cache
        // signature joins the coverlocal value and the creation time, so a change in either gives
        // a new cache key instead of a stale image.
        if (video.getResource() == null) {
            requestManager.load(url)
                    .signature(new ObjectKey(video.getCoverlocal() + dynamicBean.getCreated_at()))
                    .centerCrop()
                    .placeholder(R.mipmap.img_bg_video_loading)
                    .error(R.mipmap.img_bg_video_loading)
                    .into(imageView);
        } else {
            // With a resource, the cover URL is used if one exists, otherwise the video URL. The
            // transformed result is kept in the disk cache.
            requestManager
                    .load(video.getCover() != null ? video.getCover().getUrl() : url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .placeholder(R.mipmap.img_bg_video_loading)
                    .error(R.mipmap.img_bg_video_loading)
                    .into(imageView);
        }

        // Configures the player before build(videoPlayer) applies it. Touch gestures are off, it
        // loops and starts once prepared, and its play position is the adapter position.
        holder.gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setThumbImageView(imageView)
                .setUrl(url)
                .setCacheWithPlay(true)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setLooping(true)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setStartAfterPrepared(true)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        GSYVideoManager.instance().setNeedMute(false);
                        // Sets the fullscreen title from the first callback argument, cast to
                        // String.
                        videoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // The sound is muted again when leaving fullscreen. It is unmuted on
                        // fullscreen entry, and on preparation while inline.
                        GSYVideoManager.instance().setNeedMute(true);
                    }

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        if (!videoPlayer.isIfCurrentIsFullscreen()) {
                            GSYVideoManager.instance().setNeedMute(false);
                        }
                    }

                }).build(videoPlayer);

        // The inline row hides the player's own title and back button; the title is filled in only
        // in fullscreen.
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);


        // The circle name is set only when topics exist. Otherwise bindCircleTopic hides the whole
        // container, so any stale text is not visible.
        if (dynamicBean.getTopics() != null && !dynamicBean.getTopics().isEmpty()) {
            tv_circle_name.setText(dynamicBean.getTopics().get(0).getName());
        }
        bindCircleTopic(dynamicBean, iv_tag_head, ll_circle_container);

        // Border width, border colour and avatar size come from resources and are passed to the
        // shared avatar loader.
        int borderWidth = holder.getConvertView().getResources().getDimensionPixelOffset(R.dimen.border);
        int borderColor = ContextCompat.getColor(holder.getConvertView().getContext(), R.color.white);
        int avatorSize = holder.getConvertView().getResources().getDimensionPixelOffset(R.dimen.right_tool_user_avatar);
        ImageUtils.loadCircleUserHeadPicWithBorder(dynamicBean.getUserInfoBean(),
                (UserAvatarView) holder.getView(cn.goodball.cut.R.id.iv_user_avatar),
                borderWidth,
                borderColor,
                avatorSize, false);

        // Close taps are throttled to one per second and dropped while clickEventListener is null.
        RxView.clicks(iv_exit).throttleFirst(1, TimeUnit.SECONDS).filter(aVoid ->
                hasClickEventListener(aVoid)
        ).subscribe(aVoid -> {
            notifyCloseClick(aVoid);
        }, Throwable::printStackTrace);

        // Avatar and circle taps have no listener filter because they open screens directly
        // instead of notifying a listener.
        RxView.clicks(holder.getView(cn.goodball.cut.R.id.iv_user_avatar)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    openUserCenter(dynamicBean, aVoid);
                }, Throwable::printStackTrace);

        RxView.clicks(holder.getView(R.id.ll_circle_container)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> openCircleDetail(dynamicBean, aVoid),
                        Throwable::printStackTrace);

        // Like uses a 1100 ms throttle window, slightly longer than the one-second windows of the
        // other buttons.
        RxView.clicks(holder.getView(R.id.iv_like)).throttleFirst(1100, TimeUnit.MILLISECONDS).
                filter(aVoid -> canLike(aVoid)
                ).subscribe(aVoid -> onLikeClick(holder, dynamicBean, aVoid));

        RxView.clicks(holder.getView(R.id.iv_follow)).throttleFirst(1, TimeUnit.SECONDS).
                filter(aVoid -> canFollow(aVoid))
                .subscribe(aVoid -> onFollowClick(holder, aVoid));

        RxView.clicks(holder.getView(R.id.tv_commented)).throttleFirst(1, TimeUnit.SECONDS).
                filter(aVoid -> canComment(aVoid)
                ).subscribe(aVoid -> onCommentClick2(aVoid));

        RxView.clicks(holder.getView(R.id.tv_share)).throttleFirst(1, TimeUnit.SECONDS).
                filter(aVoid -> canShare(aVoid)
                ).subscribe(aVoid -> onShareClick(aVoid));

        RxView.clicks(iv_more).throttleFirst(1, TimeUnit.SECONDS).
                filter(aVoid -> canMore(aVoid)
                ).subscribe(aVoid -> onMoreClick(aVoid));
        // A link kind counts only when the type string matches and its bean is non-null. For
        // example, type "knowledge" with a null knowledge bean sets every flag false, and the card
        // is hidden.
        boolean isGoodsPost = "mall_commodities".equals(dynamicBean.getRepostable_type()) && dynamicBean.getCommodity() != null;
        boolean isKnowledgePost = "knowledge".equals(dynamicBean.getRepostable_type()) && dynamicBean.getKnowledge() != null;
        boolean isInfoPost = "infos".equals(dynamicBean.getRepostable_type()) && dynamicBean.getInfoBean() != null;
        boolean isEventPost = "events".equals(dynamicBean.getRepostable_type()) && dynamicBean.getActivitiesBean() != null;

        // The flags are tested in the order goods, knowledge, info, event. The same container,
        // title and icon views serve all four kinds, and only the icon, title and target screen
        // differ.
        if (isGoodsPost) {
            holder.setText(R.id.tv_goods_title, dynamicBean.getCommodity().getTitle());
            holder.getImageViwe(R.id.iv_goods_icon).setImageResource(R.mipmap.ico_goods_buy_white);
            holder.setVisible(R.id.fl_goods_container, View.VISIBLE);
            RxView.clicks(holder.getView(R.id.fl_goods_container)).throttleFirst(1, TimeUnit.SECONDS)
                    .filter(aVoid -> canOpenGoods(aVoid))
                    .subscribe(aVoid -> openGoodsDetail(dynamicBean, aVoid), Throwable::printStackTrace);
        } else if (isKnowledgePost) {
            holder.setText(R.id.tv_goods_title, dynamicBean.getKnowledge().getTitle());
            holder.getImageViwe(R.id.iv_goods_icon).setImageResource(R.mipmap.ico_knowledge_white);
            holder.setVisible(R.id.fl_goods_container, View.VISIBLE);
            RxView.clicks(holder.getView(R.id.fl_goods_container)).throttleFirst(1, TimeUnit.SECONDS)
                    .filter(aVoid -> canOpenKnowledge(aVoid))
                    .subscribe(aVoid -> openKnowledgeDetail(dynamicBean, aVoid), Throwable::printStackTrace);
        } else if (isInfoPost) {
            holder.setText(R.id.tv_goods_title, dynamicBean.getInfoBean().getTitle());
            holder.getImageViwe(R.id.iv_goods_icon).setImageResource(R.mipmap.ico_news_white);
            holder.setVisible(R.id.fl_goods_container, View.VISIBLE);
            RxView.clicks(holder.getView(R.id.fl_goods_container)).throttleFirst(1, TimeUnit.SECONDS)
                    .filter(aVoid -> canOpenInfo(aVoid))
                    .subscribe(aVoid -> openInfoDetail(dynamicBean, aVoid), Throwable::printStackTrace);
        } else if (isEventPost) {
            holder.setText(R.id.tv_goods_title, dynamicBean.getActivitiesBean().getTitle());
            holder.getImageViwe(R.id.iv_goods_icon).setImageResource(R.mipmap.ico_video_activity);
            holder.setVisible(R.id.fl_goods_container, View.VISIBLE);
            RxView.clicks(holder.getView(R.id.fl_goods_container)).throttleFirst(1, TimeUnit.SECONDS)
                    .filter(aVoid -> canOpenActivity(aVoid))
                    .subscribe(aVoid -> openActivityDetail(dynamicBean, aVoid), Throwable::printStackTrace);
        } else {
            holder.setVisible(R.id.fl_goods_container, View.GONE);
        }
    }

    /**
     * Shows the first topic's logo, or the default drawable when the logo is null, and hides the
     * container when there are no topics. It loads through Glide.with(mContext) rather than the
     * shared requestManager.
     */
    public final void bindCircleTopic(DynamicDetailBean dynamicBean, RoundImageView iv_tag_head, LinearLayout ll_circle_container) {
        if (dynamicBean.getTopics() != null && !dynamicBean.getTopics().isEmpty()) {
            ll_circle_container.setVisibility(View.VISIBLE);

            CircleListBean bean = dynamicBean.getTopics().get(0);
            RequestBuilder<Drawable> drawableGlideRequest = Glide.with(mContext).load(bean.getLogo() != null ? bean.getLogo().getUrl() : Integer.valueOf(R.drawable.shape_default_image));
            drawableGlideRequest.error(R.drawable.shape_default_image)
                    .placeholder(R.drawable.shape_default_image).into(iv_tag_head);

        } else
            ll_circle_container.setVisibility(View.GONE);
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicBean, DynamicDetailBean previousT, List<Object> payloads) {
            if(payloads != null&&!payloads.isEmpty())
        {
            bindActionCounts(holder, dynamicBean, payloads);
            // The circle topic is redrawn only for REFRESH_CIRCLE_FOLLOW, a token that
            // bindActionCounts itself does not check.
            if (payloads.contains(IITSListView.REFRESH_CIRCLE_FOLLOW)) {
                bindCircleTopic(dynamicBean, (RoundImageView) holder.getView(R.id.iv_tag_head), (LinearLayout) holder.getView(R.id.ll_circle_container));
            }
        }else
        {
            convert(holder, dynamicBean, holder.getBindingAdapterPosition());
        }
    }

    /**
     * Returns empty here. A subclass returning a non-empty tag makes every link and circle tap
     * finish the host Activity instead of opening a detail screen.
     */
    public String getSourceTag() {
        return "";
    }

    /**
     * Returns zero here; subclasses may override it.
     */
    public int getExtraItemCount() {
        return 0;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(DynamicDetailBean item) {
        DynamicDetailBean.Video video = item.getVideo();
        String url = video.getResource() != null ? video.getResource().getUrl() : video.getUrl();
        return video.getResource() == null ? requestManager.load(url) : requestManager.load(video.getCover() != null ? video.getCover().getUrl() : url);
    }

    @Override
    public List<DynamicDetailBean> getPreloadItems(int position) {
        // Positions past the end are clamped to the last index. For example, with 5 items,
        // position 7 preloads item 4.
        return Collections.singletonList(getItem(position >= mDatas.size() ? mDatas.size() - 1 : position));
    }

    @Override
    public int[] getPreloadSize(DynamicDetailBean item, int adapterPosition, int perItemPosition) {
        // The size is updated only for items with a cover. An item without one reuses the previous
        // item's size, or null before any cover is seen, and Glide skips preloading when the size
        // is null. For example, a 720×1280 cover yields {720, 1280}.
        if (item.getVideo() != null && item.getVideo().getCover() != null) {
            if (coverSize == null)
                coverSize = new int[2];
            coverSize[0] = item.getVideo().getCover().getDimension().getWidth();
            coverSize[1] = item.getVideo().getCover().getDimension().getHeight();
        }
        return coverSize;
    }

    /**
     * With no payloads all four parts are redrawn. Otherwise each token is checked on its own, so
     * one payload list can refresh several parts at once.
     */
    public final void bindActionCounts(ViewHolder holder, DynamicDetailBean dynamicBean, List<Object> payloads) {
        TextView tv_like = holder.getTextView(R.id.tv_like);
        ImageView iv_like = (ImageView) holder.getView(R.id.iv_like);
        LottieAnimationView iv_follw = (LottieAnimationView) holder.getView(R.id.iv_follow);

        if (payloads == null || payloads.isEmpty()) {
            bindFollowState(dynamicBean, iv_follw);
            bindLikeState(dynamicBean, tv_like, iv_like);
            setCommentCount(holder, dynamicBean.getFeed_comment_count());
            setShareCount(holder, dynamicBean.getFeed_share_count());
        } else {
            if (payloads.contains(IITSListView.REFRESH_LIKE)) {
                bindLikeState(dynamicBean, tv_like, iv_like);
            }
            if (payloads.contains(IITSListView.REFRESH_COMMENT)) {
                setCommentCount(holder, dynamicBean.getFeed_comment_count());
            }
            if (payloads.contains(IITSListView.REFRESH_SHARE)) {
                setShareCount(holder, dynamicBean.getFeed_share_count());
            }
            if (payloads.contains(IITSListView.REFRESH_USERFOLLOW)) {
                bindFollowState(dynamicBean, iv_follw);
            }
            if (payloads.contains(IITSListView.REFRESH_BLACKLIST)) {

            }
        }
    }

    /**
     * A count of zero shows the label string instead of "0". Non-zero counts go through
     * ConvertUtils.numberConvert.
     */
    public final void bindLikeState(DynamicDetailBean dynamicBean, TextView tv_like, ImageView iv_like) {
        iv_like.setImageResource(dynamicBean.getHas_digg() ? R.mipmap.ico_momentslist_zan_on : R.mipmap.video_zan_white);
        tv_like.setText(dynamicBean.getFeed_digg_count() == 0 ? tv_like.getResources().getString(R.string.dig_str) : ConvertUtils.numberConvert(dynamicBean.getFeed_digg_count()));
    }

    /**
     * Returns false here. An override returning true makes like and follow taps return early
     * without touching the row or notifying the listener.
     */
    public boolean isActionDisabled() {
        return false;
    }

    public final void bindFollowState(DynamicDetailBean dynamicBean, LottieAnimationView iv_follw) {
        // The follow button is visible only when isFollowVisible is true, the author is not the
        // current user and the author is not already followed. Its animation plays at 2.5 times
        // normal speed.
        iv_follw.setVisibility((isFollowVisible() && dynamicBean.getUser_id().longValue() != AppApplication.getCurrentUserId()
                && !dynamicBean.getUserInfoBean().isFollower()) ? View.VISIBLE : View.GONE);
        iv_follw.setSpeed(2.5f);
    }

    public boolean isFollowVisible() {
        return true;
    }

    public final void notifyCloseClick(Void aVoid) {
        // Reached only through the close stream, which has already checked that clickEventListener
        // is non-null.
        clickEventListener.onCloseClick();
    }

    public final Boolean canShare(Void aVoid) {
        return itemClickListener != null;
    }

    public final void onShareClick(Void aVoid) {
        // Sends code 3 for share.
        itemClickListener.onItemClick(3);
    }

    public final Boolean canMore(Void aVoid) {
        return itemClickListener != null;
    }

    public final void onMoreClick(Void aVoid) {
        // Sends code 4 for the more button.
        itemClickListener.onItemClick(4);
    }

    public final Boolean canOpenGoods(Void aVoid) {
        return itemClickListener != null;
    }

    /**
     * The can... filter only requires itemClickListener to be set; this method itself opens the
     * goods screen or finishes the Activity, depending on getSourceTag.
     */
    public final void openGoodsDetail(DynamicDetailBean dynamicBean, Void aVoid) {
        if(!TextUtils.isEmpty(getSourceTag())){
            if ( getContext() instanceof Activity)
                ((Activity)getContext()).finish();
        }else{
            GoodsDetailActivity.Companion.startGoodsDetailActivity(getContext(), dynamicBean.getCommodity());
        }

    }

    public final Boolean canOpenKnowledge(Void aVoid) {
        return itemClickListener != null;
    }

    public final void openKnowledgeDetail(DynamicDetailBean dynamicBean, Void aVoid) {
        if(!TextUtils.isEmpty(getSourceTag())){
            if ( getContext() instanceof Activity)
                ((Activity)getContext()).finish();
        }else{
            KownledgeDetailActivity.Companion.start(getContext(),
                    dynamicBean.getKnowledge());
        }

    }

    public final Boolean canOpenInfo(Void aVoid) {
        return itemClickListener != null;
    }

    public final void openInfoDetail(DynamicDetailBean dynamicBean, Void aVoid) {
        if(!TextUtils.isEmpty(getSourceTag())){
            if ( getContext() instanceof Activity)
                ((Activity)getContext()).finish();
        }else{
            InfoDetailActivity.Companion.start(getContext(),
                    dynamicBean.getInfoBean());
        }

    }

    public final void openUserCenter(DynamicDetailBean dynamicBean, Void aVoid) {
        // Opens the personal center for the feed's author.
        PersonalCenterFragment.startToPersonalCenter(mContext, dynamicBean.getUserInfoBean());
    }

    public final Boolean canOpenActivity(Void aVoid) {
        return itemClickListener != null;
    }

    public final void openActivityDetail(DynamicDetailBean dynamicBean, Void aVoid) {
        if(!TextUtils.isEmpty(getSourceTag())){
            if ( getContext() instanceof Activity)
                ((Activity)getContext()).finish();
        }else{
            ActivitiesDetailActivity.Companion.startActivitiesDetailActivity(getContext(),
                    dynamicBean.getActivitiesBean());
        }
    }

    public final void openCircleDetail(DynamicDetailBean dynamicBean, Void aVoid) {
        if(!TextUtils.isEmpty(getSourceTag())){
            if ( getContext() instanceof Activity)
                ((Activity)getContext()).finish();
        }else{
            // Uses the first topic's id. The container that triggers this is visible only when
            // topics exist.
            CircleDetailActivity.startDetail(mContext, dynamicBean.getTopics().get(0).getId());
        }
    }

    public final Boolean canLike(Void aVoid) {
        return itemClickListener != null;
    }

    /**
     * 点赞
     */
    public final void onLikeClick(ViewHolder holder, DynamicDetailBean dynamicBean, Void v) {
        if (isActionDisabled()) {
            return;
        }
        TextView tv_like = holder.getTextView(R.id.tv_like);
        ((ImageView) holder.getView(R.id.iv_like)).setImageResource(dynamicBean.getHas_digg() ?
                R.mipmap.video_zan_white : R.mipmap.ico_momentslist_zan_on);
        int feed_digg_count = dynamicBean.getHas_digg() ? dynamicBean.getFeed_digg_count() - 1 : dynamicBean.getFeed_digg_count() + 1;

        tv_like.setText(feed_digg_count == 0 ? tv_like.getResources().getString(R.string.dig_str) : ConvertUtils.numberConvert(feed_digg_count));
        itemClickListener.onItemClick(0);
    }

    public final Boolean canFollow(Void aVoid) {
        return itemClickListener != null;
    }

    /**
     * 关注
     */
    public final void onFollowClick(ViewHolder holder, Void v) {
        if (isActionDisabled()) {
            return;
        }
        ((LottieAnimationView) holder.getView(R.id.iv_follow)).removeAllAnimatorListeners();
        ((LottieAnimationView) holder.getView(R.id.iv_follow)).addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemClickListener.onItemClick(5);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ((LottieAnimationView) holder.getView(R.id.iv_follow)).playAnimation();
    }

    public final Boolean canComment(Void aVoid) {
        return itemClickListener != null;
    }

    /**
     * 评论
     */
    public final void onCommentClick2(Void v) {
        // Sends code 2 for comment.
        itemClickListener.onItemClick(2);
    }

    public final void setCommentCount(ViewHolder holder, int count) {
        // A count of zero shows the comment label; larger counts are formatted by numberConvert.
        holder.setText(R.id.tv_commented
                , count == 0 ? holder.getConvertView().getResources().getString(R.string.comment) :
                        ConvertUtils.numberConvert(count));
    }

    public final void setShareCount(ViewHolder holder, int count) {
        // A count of zero shows the share label; larger counts are formatted by numberConvert.
        holder.setText(R.id.tv_share
                , count == 0 ? holder.getConvertView().getResources().getString(R.string.share) :
                        ConvertUtils.numberConvert(count));
    }


    public void setOnClickEventListener(OnClickEventListener l) {
        // Sets the listener that receives close taps.
        this.clickEventListener = l;
    }


    private Boolean hasClickEventListener(Void aVoid) {
        // Filter for the close stream; it passes a tap only while clickEventListener is set.
        return clickEventListener != null;
    }

    /**
     * Of these callbacks, the adapter itself calls onCloseClick, from the close button.
     */
    public interface OnClickEventListener {
        void onCommentClick(DynamicDetailBean bean);

        void onCatFollowClick(CircleListBean circleListBean);

        void onCloseClick();
    }

    /**
     * 点击事件监听处理
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        // Sets the listener that receives the action codes.
        this.itemClickListener = l;
    }

    /**
     * Codes sent by this adapter: 0 like, 2 comment, 3 share, 4 more, 5 follow, the last once the
     * follow animation ends.
     */
    public interface OnItemClickListener {
        void onItemClick(int type);
    }

}
