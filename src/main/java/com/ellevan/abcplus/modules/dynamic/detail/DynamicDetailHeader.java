/*
 * Builds and fills the header of a feed-detail screen. The constructor inflates one layout and
 * caches its child views in public fields. bind then fills them from a DynamicDetailBean by
 * calling bindCircle, bindGoods, bindForward, bindLinkedText and bindPhotos in turn. Clicks are
 * wired through RxView, throttled to one per second, and either start another screen or go to the
 * OnClickLisenter given to setClickListener. The feature flags must be set before bind to take
 * effect, and goodsBlockShown is only ever set to true.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.RewardsCountBean;
import com.ellevan.abcplus.data.beans.RewardsListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.image_list.ImageListPopBean;
import com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailActivity;
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity;
import com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailActivity;
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity;
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity;
import com.ellevan.abcplus.modules.settings.aboutus.CustomWEBActivity;
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity;
import com.ellevan.abcplus.modules.shortvideo.list.VideoListActivity;
import com.ellevan.abcplus.modules.wallet.reward.RewardType;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.utils.LocationUtils;
import com.ellevan.abcplus.widget.ReWardView;
import com.ellevan.abcplus.widget.popwindow.LetterPopWindow;
import com.ellevan.abcplus.widget.popwindow.TSShowImageListPop;
import com.jakewharton.rxbinding.view.RxView;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkMetadata;
import com.klinker.android.link_builder.NetUrlHandleBean;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.imageview.FilterImageView;
import com.evratix.baseproject.widget.textview.SpanTextViewWithEllipsize;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.SkinUtils;
import com.evratix.common.utils.TextViewUtils;
import com.evratix.common.utils.TimeUtils;
import com.evratix.common.utils.UIUtils;
import com.evratix.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the inflated header and every view reference, so one instance belongs to one header
 * layout. The constructor must run before any bind method, because all of them read the fields it
 * fills.
 */
public class DynamicDetailHeader {
  /**
   * Source tag passed to VideoListActivity.start when the video card in bind is tapped.
   */
  public static final String sourceTag = "dynamicdetail";
  /**
   * Created lazily in bindPhotos from the context passed there, then reused for later photo
   * layouts.
   */
  public LayoutInflater layoutInflater;
  /**
   * Null until setClickListener is called; onSortClick2 checks for null before calling it.
   */
  public OnClickLisenter clickListener;

  public boolean goodsVisible = false;
  /**
   * Read by bindGoods, so it must be set before bind; when false, a commodity on the bean is not
   * shown.
   */
  public boolean commodityEnabled = true;
  /**
   * Gates both the knowledge and the information branches of bindGoods.
   */
  public boolean knowledgeEnabled = true;
  /**
   * Gates the activities branch of bindGoods; no setter exists in this class, so it is changed
   * through the public field.
   */
  public boolean activitiesEnabled = true;
  /**
   * Set to true by any bindGoods branch that shows the block; only the false case makes bindGoods
   * hide the goods views.
   */
  public boolean goodsBlockShown = false;
  /**
   * These three are final because the constructor assigns them once from headerView.
   */
  public final View goodsContainer;
  public final ImageView goodsIconView;
  public final TextView goodsTitleView;
  public UserAvatarView userAvatar;
  public TextView userNameView;
  public View qaUserContainer;
  public View commentCountContainer;
  public Context context;
  public FrameLayout rewardContainer;
  public FrameLayout followContainer;
  public TextView followView;
  public TextView titleView;
  public TextView contentView;
  public TextView sendTimeView;
  public ImageView circleTagIcon;
  public TextView circleNameView;
  public View headerView;
  public ReWardView rewardView;
  public LinearLayout photosContainer;
  public FrameLayout forwardContainer;
  public LottieAnimationView circleFollowAnim;
  /**
   * Cached by getBackgroundBitmap; kept from an earlier call when no cover view is found on a
   * later one.
   */
  public Bitmap blurBitmap;
  /**
   * Computed once in the constructor from the window height; see the worked example there.
   */
  public int maxHeight;
  public TextView switchSortView;
  /**
   * Its drawable is cast to AnimationDrawable in setSortLoading.
   */
  public ImageView refreshSortIcon;
  // 点击部分 Span 后的回调
  public TextViewUtils.OnSpanTextClickListener spanClickListener;

  /**
   * advert must be non-null, because initAdvertHeader calls isEmpty on it. The layout is inflated
   * with a null parent, so its XML layout params are dropped and full-width, wrap-content params
   * are set explicitly on the next line.
   */
  public DynamicDetailHeader(Context context, List<RealAdvertListBean> advert) {
    this.context = context;
    headerView = LayoutInflater.from(context).inflate(R.layout.view_header_dynamic_detial, null);
    headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    titleView = headerView.findViewById(R.id.tv_dynamic_title);
    contentView = headerView.findViewById(R.id.tv_dynamic_content);
    // Runs before the remaining lookups; it only needs headerView, which is already inflated here.
    initAdvertHeader(context, advert);
    commentCountContainer = headerView.findViewById(R.id.fl_comment_count_container);
    refreshSortIcon = headerView.findViewById(R.id.iv_refresh_comment_sort);
    switchSortView = headerView.findViewById(R.id.tv_switch_list_sort);
    forwardContainer = headerView.findViewById(R.id.fl_forward_container);
    photosContainer = headerView.findViewById(R.id.ll_dynamic_photos_container);
    rewardView = headerView.findViewById(R.id.v_reward);
    qaUserContainer = headerView.findViewById(R.id.ll_qa_dynamic_user_container);
    userAvatar = headerView.findViewById(R.id.iv_header_user_portrait);
    userNameView = headerView.findViewById(R.id.tv_header_user_name);
    followView = headerView.findViewById(R.id.tv_header_user_follow);
    circleTagIcon = headerView.findViewById(R.id.iv_tag_head);
    circleNameView = headerView.findViewById(R.id.tv_circle_name);
    rewardContainer = headerView.findViewById(R.id.fl_reward);
    followContainer = headerView.findViewById(R.id.fl_follow);
    circleFollowAnim = headerView.findViewById(R.id.iv_circle_follow);
    sendTimeView = headerView.findViewById(R.id.tv_send_time);
    goodsContainer = headerView.findViewById(R.id.fl_goods_container);
    goodsTitleView = headerView.findViewById(R.id.tv_goods_title);
    goodsIconView = headerView.findViewById(R.id.tv_goods_icon);

    // 最大高度为屏幕高度 - 状态栏高度 - 工具栏高度 - 分割线高度
    maxHeight = UIUtils.getWindowHeight(
        context) - DeviceUtils.getStatuBarHeight(
        this.context) - this.context.getResources().getDimensionPixelOffset(R.dimen.toolbar_height) - contentView.getResources().getDimensionPixelOffset(
        R.dimen.divider_line);

    // throttleFirst drops any further taps within one second of the first, and errors are only
    // printed. The tap is forwarded to onSortClick2.
    RxView.clicks(switchSortView)
          .throttleFirst(1, TimeUnit.SECONDS)
          .subscribe(this::onSortClick2, Throwable::printStackTrace);
  }

  /**
   * Static accessor used by the anonymous click listener in bind to reach the outer instance's
   * context.
   */
  public static Context getContext(DynamicDetailHeader header) {
    return header.context;
  }

  /**
   * 获取大图背景
   */
  public Bitmap getBackgroundBitmap(DynamicDetailBean dynamicDetailBean) {
    try {
      ImageView ivCover;
      if (dynamicDetailBean != null && dynamicDetailBean.getVideo() != null) {
        ivCover = photosContainer.findViewById(R.id.thumb);
      } else {
        ivCover = photosContainer.findViewById(R.id.siv_0);
      }
      // The view is absent when no photos or video were bound yet, and then the earlier cached
      // bitmap, if any, stays.
      if (ivCover != null) {
        blurBitmap = ConvertUtils.drawable2BitmapWithWhiteBg(context, ivCover.getDrawable(), R.mipmap.icon);
      }
    } catch (Exception e) {
      // 取不到封面时使用下面的默认图标
    }
    if (blurBitmap == null) {
      Bitmap overlayBmp = BitmapFactory.decodeResource(contentView.getResources(), R.mipmap.icon);
      // copy gives a mutable RGB_565 bitmap, because the decoded resource is not guaranteed to be
      // mutable.
      overlayBmp  = overlayBmp.copy(Bitmap.Config.RGB_565, true);
      blurBitmap = ConvertUtils.drawBg4Bitmap(ContextCompat.getColor(context, R.color.white), overlayBmp);
    }
    return blurBitmap;
  }

  /**
   * Wraps the ll_advert view in a DynamicDetailAdvertHeader. An empty list hides it. Otherwise it
   * sets the title, the adverts and a click listener that looks up the tapped advert by position
   * in the same list.
   */
  public final void initAdvertHeader(Context context, List<RealAdvertListBean> advert) {
    DynamicDetailAdvertHeader advertHeader =
        new DynamicDetailAdvertHeader(context, headerView.findViewById(R.id.ll_advert));
    if (advert.isEmpty()) {
      advertHeader.hide();
    } else {
      advertHeader.setTitle(context.getString(R.string.advert));
      advertHeader.setAdverts(advert);
      advertHeader.setOnItemClickListener((view, position, data) -> onAdvertClick(advert, view, position, data));
    }
  }

  /**
   * 添加图片
   */
  public final void bindImage(
      View viewRoot,
      FilterImageView imageView,
      List<ImageBean> mImages,
      int position
                        ) {

    if (mImages != null && mImages.size() > 0) {
      ImageBean imageBean = mImages.get(position);
      RequestBuilder builder;
      // Integer.MIN_VALUE 表示按原图尺寸加载
      if (TextUtils.isEmpty(imageBean.getImgUrl())) {
        imageView.setIshowGifTag(ImageUtils.imageIsGif(imageBean.getMime()));
        imageView.showLongImageTag(imageBean.isLongImage());
        boolean isBigImage = ImageUtils.isBigLargeImage(imageBean.getDimension().getWidth(), imageBean.getDimension().getHeight());
          builder = Glide.with(imageView.getContext())
                         .load(imageBean.getGlideUrl())
                         .override(isBigImage ? -1 : Integer.MIN_VALUE)
                         .placeholder(R.drawable.shape_default_image)
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                         .error(R.drawable.shape_default_image);
      } else {
        boolean isBigImage = ImageUtils.isBigLargeImage(imageBean.getDimension().getWidth(), imageBean.getDimension().getHeight());
        imageView.setIshowGifTag(ImageUtils.imageIsGif(imageBean.getMime()));
        imageView.showLongImageTag(ImageUtils.isLongImage(imageBean.getDimension().getHeight(),imageBean.getDimension().getWidth()));
        builder = Glide.with(imageView.getContext())
                       .load(imageBean.getImgUrl())
                       .override(isBigImage ? -1 : Integer.MIN_VALUE)
                       .placeholder(R.drawable.shape_default_image)
                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                       .error(R.drawable.shape_default_image);
      }
      // A lone image takes its width and height from the bean's computed view size; multi-image
      // layouts keep their XML sizes.
      if (mImages.size()==1){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageBean.getImageViewWidth(),imageBean.getImageViewHeight());
        imageView.setLayoutParams(layoutParams);
      }
      builder.into(imageView);

      // The viewer gets the whole list, this view as the source, and viewRoot so it can find the
      // sibling thumbnails when paging.
      RxView.clicks(imageView)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> showLargeImages(
                mImages,
                imageView,
                position,
                viewRoot,
                aVoid
                                               ));
    }
  }

  public boolean isGoodsVisible() {
    return goodsVisible;
  }

  /**
   * The data string and view are unused; the advert's image link and title are taken from the list
   * by position.
   */
  public final void onAdvertClick(List<RealAdvertListBean> advert, View view, int position, String data) {
    handleAdClick(advert.get(position).getAdvertFormat().getImage().getLink(),
        advert.get(position).getTitle());
  }

  /**
   * Receives the Void emitted by RxView and forwards the sort view to the listener, if one is set.
   */
  public final void onSortClick2(Void ignore) {
    if (clickListener != null) {
      clickListener.onSortClick(switchSortView);
    }
  }

  /**
   * Opens the QA topic screen; bind only wires it when the topic has a non-empty title.
   */
  public final void onQATopicClick(DynamicDetailBean dynamicDetailBean, Void ignore) {
    QATopicDetailActivity.startQATopicDetailActivity(titleView.getContext(), dynamicDetailBean.getQATopicListBean());
  }


  /**
   * Routes the tap to the forward card's own click handling, so text, name and card all lead to
   * onForwardClick.
   */
  public final void onForwardTextClick(Void ignore) {
    forwardContainer.performClick();
  }

  public final void onForwardNameClick(Void ignore) {
    forwardContainer.performClick();
  }

  /**
   * Returns early when the reposted item is marked deleted. Only a repostable type of "feeds"
   * opens another detail screen, and every other type is ignored. The String switch requires a
   * non-null type.
   */
  public final void onForwardClick(DynamicDetailBean dynamicDetailBean, Void ignore) {
    // 目前只处理转发动态的跳转
    if (dynamicDetailBean.getMLetter().isDeleted()) {
      return;
    }
    Long id = dynamicDetailBean.getRepostable_id();
    String type = dynamicDetailBean.getRepostable_type();
    switch (type) {
      case "feeds":
        DynamicDetailActivity.start(context, id);
        break;
      default:
        break;
    }
  }

  /**
   * Opens the tapped text in the in-app web screen; for bindLinkedText spans this is the
   * placeholder text, while the original content travels in the link metadata.
   */
  public final void onLinkClick(String clickedText, LinkMetadata metadata) {
    // 处理链接点击事件
    CustomWEBActivity.start(context, clickedText);
  }

  public static void onLinkLongClick(String clickedText, LinkMetadata metadata) {
    // 长按链接不做处理
  }

  /**
   * Each of these handlers receives the bean captured when bindGoods subscribed, so they open the
   * item bound at that time.
   */
  public final void onGoodsClick(DynamicDetailBean dynamicDetailBean, Void ignore) {
    GoodsDetailActivity.Companion.startGoodsDetailActivity(context, dynamicDetailBean.getCommodity());
  }

  public final void onKnowledgeClick(DynamicDetailBean dynamicDetailBean, Void ignore) {
    KownledgeDetailActivity.Companion.start(context, dynamicDetailBean.getKnowledge());
  }

  public final void onInfoClick(DynamicDetailBean dynamicDetailBean, Void aVoid) {
    InfoDetailActivity.Companion.start(context, dynamicDetailBean.getInfoBean());
  }

  public final void onActivitiesClick(DynamicDetailBean dynamicDetailBean, Void aVoid) {
    ActivitiesDetailActivity.Companion.startActivitiesDetailActivity(context, dynamicDetailBean.getActivitiesBean());
  }

  /**
   * The icon and name taps both open the same circle by id.
   */
  public final void onCircleClick(CircleListBean circleListBean, Void ignore) {
    CircleDetailActivity.startDetail(context, circleListBean.getId());
  }

  public final void onCircleNameClick(CircleListBean circleListBean, Void ignore) {
    CircleDetailActivity.startDetail(context, circleListBean.getId());
  }

  /**
   * Returns the comment-count block's top relative to its parent, which is 0 until layout has run.
   */
  public int getContainerTop() {
    return commentCountContainer.getTop();
  }

  /**
   * 需要进行的 UI 更新都在这里
   */
  public void bind(DynamicDetailBean dynamicDetailBean, int dynamicType) {
    CircleListBean bean = (dynamicDetailBean.getTopics() != null && !dynamicDetailBean.getTopics()
                                                                                      .isEmpty()) ? dynamicDetailBean.getTopics().get(0) : null;
    bindCircle(bean);
    bindGoods(dynamicDetailBean);
    // Worked example: the view count goes through numberConvert, the creation time through
    // getTimeFriendlyForDetail and the city through getIPCityName, and all three fill the
    // dynamic_publish_time format string.
    String time = context.getString(R.string.dynamic_publish_time,
        ConvertUtils.numberConvert(dynamicDetailBean.getFeed_view_count()),
        TimeUtils.getTimeFriendlyForDetail(dynamicDetailBean.getCreated_at()),
        LocationUtils.getIPCityName(context, dynamicDetailBean.getCity())
    );
    sendTimeView.setText(time);
    bindForward(dynamicDetailBean);

    // 标题
    String title = "";
    // 仅展示问答话题的标题
    if (dynamicDetailBean.getQATopicListBean() != null && !TextUtils.isEmpty(dynamicDetailBean.getQATopicListBean().getTitle())){
      title = dynamicDetailBean.getQATopicListBean().getTitle();
    }

    // The title row shows only for a QA topic with a title; otherwise it is hidden.
    if (TextUtils.isEmpty(title)) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
      RxView.clicks(titleView)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> onQATopicClick(dynamicDetailBean, aVoid));
    }

    // 正文
    String content = dynamicDetailBean.getFeed_content();
    if (TextUtils.isEmpty(content)) {
      contentView.setVisibility(View.GONE);
    } else {
      contentView.setVisibility(View.VISIBLE);
      bindLinkedText(dynamicDetailBean, content, contentView);
    }

    // 动态图
    Context mContext = titleView.getContext();
    boolean hasImages = dynamicDetailBean.getImages() != null && !dynamicDetailBean.getImages()
        .isEmpty()
        ;
    boolean hasVideo =  dynamicDetailBean.getVideo() != null;
    // With neither images nor video, the container is emptied and hidden, so no stale photos
    // remain.
    if (!hasImages && !hasVideo) {
      photosContainer.removeAllViews();
      photosContainer.setVisibility(View.GONE);
    } else {
      photosContainer.setVisibility(View.VISIBLE);
      DynamicDetailBean.Video video = dynamicDetailBean.getVideo();
      // A video with a negative dynamicType matches neither branch, so the container is made
      // visible but its existing children are left unchanged.
      if (hasVideo && dynamicType >= 0) {
        // 视频展示 单独展示
        photosContainer.removeAllViews();
        // Inflated without a parent, so the next steps set the size on the params object it
        // carries.
        View root = LayoutInflater.from(context).inflate(R.layout.item_detail_one_video, null, false
        );
        root.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ArrayList<DynamicDetailBean> listbean = new ArrayList<>();
                listbean.add(dynamicDetailBean);
                // Opens the video list with this single bean at start index 0 and zero for the
                // other numeric arguments.
                VideoListActivity.start(getContext(DynamicDetailHeader.this), listbean, sourceTag, 0L, 0L, 0L, 0);
              }
            }
        );
        photosContainer.addView(root);

        // 调整视频容器高度
        int width = DeviceUtils.getScreenWidth(context) - context.getResources()
                                                                 .getDimensionPixelOffset(R.dimen.dynamic_detail_margin_spacing) * 2;
        int realHeight = video.getHeight() * width / video.getWidth();
        if (realHeight > width) {
          realHeight = width;
        }
        root.getLayoutParams().height = realHeight;
        root.getLayoutParams().width = width;

        // A second size from the re-parsed dimensions is used only to request a resized cover URL.
        int videoWidth = video.getWidthRePrase();
        int videoHeight = video.getHeightRePrase();
        width = DeviceUtils.getScreenWidth(context) - context.getResources()
                                                             .getDimensionPixelOffset(R.dimen.dynamic_detail_margin_spacing) * 2;
        int height = videoHeight * width / videoWidth;
        // The resized URL is stored on the bean, so later binds of the same bean reuse it instead
        // of rebuilding it.
        if (video.getGlideUrl() == null && video.getCover() != null) {
          video.setGlideUrl(ImageUtils.getImageResizeGlideUrl(video.getCover(), width, height, 100)
          );
        }


        Glide.with(context)
             .load(video.getGlideUrl())
             .centerCrop()
             .placeholder(R.drawable.shape_default_image)
             .diskCacheStrategy(DiskCacheStrategy.ALL)
             .error(R.drawable.shape_default_image)
             .into((ImageView) root.findViewById(R.id.thumb));
      } else if(!hasVideo){
        photosContainer.removeAllViews();
        bindPhotos(mContext, dynamicDetailBean, photosContainer);
      }
    }

  }

  /**
   * 添加转发内容
   */
  public final void bindForward(DynamicDetailBean dynamicDetailBean) {
    boolean isForwardForCircle = false;
    boolean enableWidth = false;
    int layoutId = R.layout.detail_forward_for_word_feed;
    if (dynamicDetailBean.getRepostable_id() != null && dynamicDetailBean.getMLetter() != null) {
      String name = dynamicDetailBean.getMLetter().getName();
      String content = dynamicDetailBean.getMLetter().getContent();
      String image = dynamicDetailBean.getMLetter().getImage();
      boolean isImageFeed = "dynamic_image".equals(dynamicDetailBean.getMLetter()
                                                                    .getDynamic_type());
      boolean isWordFeed = "dynamic_word".equals(dynamicDetailBean.getMLetter()
                                                                   .getDynamic_type());
      // Switching on the type requires it to be non-null; an unlisted type keeps the default
      // layout.
      switch (dynamicDetailBean.getMLetter().getType()) {
        case "groups":
          isForwardForCircle = true;
          layoutId = R.layout.forward_for_circle;
          break;
        case "questions":
          layoutId = R.layout.forward_for_question;
          break;
        case "group-posts":
          enableWidth = true;
          layoutId = R.layout.detail_forward_for_post;
          break;
        case "question-answers":
          layoutId = R.layout.forward_for_answer;
          break;
        case "feeds":
          name = dynamicDetailBean.getMLetter().getName();
          // Worked example: a name "x" becomes "x：", and a word feed with content "hi" then shows
          // "x：hi". An empty name gets no separator.
          name = (name) + (TextUtils.isEmpty(name) ? "" : "：");
          // 兼容客户端动态转视频或者图片动态的类型
          if (isWordFeed) {
            content = name + dynamicDetailBean.getMLetter().getContent();
          } else {
            content = dynamicDetailBean.getMLetter().getContent();
            layoutId = R.layout.detail_forward_for_media_feed;
          }

          break;
      }
      forwardContainer.setVisibility(View.VISIBLE);
      // Removing the old child first keeps a rebind from stacking two forward cards.
      forwardContainer.removeAllViews();
      forwardContainer.addView(LayoutInflater.from(context).inflate(layoutId, null));
      try {
        if (isForwardForCircle) {
          // The cast requires the container's parent to be a LinearLayout; any other params type
          // throws and lands in the catch.
          ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) forwardContainer
              .getLayoutParams();
          int magin = context.getResources().getDimensionPixelOffset(R.dimen.spacing_normal);
          layoutParams.setMargins(magin, magin, magin, magin);
          forwardContainer.setBackgroundResource(R.color.general_for_bg_light_f7);
          forwardContainer.setPadding(0, 0, 0, 0);
          contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
              contentView.getPaddingRight(), magin);
          forwardContainer.findViewById(R.id.rl_forward_circle)
                          .setBackgroundResource(R.color.white);
        }
        if (enableWidth) {
          forwardContainer.findViewById(R.id.ll_forward_container)
                          .setPadding(
                              ConvertUtils.dp2px(context, 15),
                              ConvertUtils.dp2px(context, 10),
                              ConvertUtils.dp2px(context, 15),
                              ConvertUtils.dp2px(context, 15)
                                     );
        }
        // RxView sets the container's click listener, which the text and name taps reach through
        // performClick.
        RxView.clicks(forwardContainer)
              .throttleFirst(1, TimeUnit.SECONDS)
              .subscribe(aVoid -> onForwardClick(dynamicDetailBean, aVoid));
        TextView forwardContentTextView = forwardContainer.findViewById(R.id.tv_forward_content);
        RxView.clicks(forwardContentTextView)
              .throttleFirst(1, TimeUnit.SECONDS)
              .subscribe(this::onForwardTextClick);
        if (forwardContentTextView instanceof SpanTextViewWithEllipsize) {
          // Posted so the ellipsis is computed after layout, when getWidth returns the real width.
          forwardContentTextView.post(() -> updateSpanEllipsize(forwardContentTextView));
        }
        // 兼容客户端动态转视频或者图片动态
        if (!isWordFeed && "feeds".equals(dynamicDetailBean.getRepostable_type())) {
          forwardContentTextView.setCompoundDrawablesWithIntrinsicBounds(
              isImageFeed ? R.mipmap.ico_pic_highlight : R.mipmap.ico_video_highlight,
              0,
              0,
              0
                                                                        );
          content = isImageFeed ? LetterPopWindow.PIC : LetterPopWindow.VIDEO;
        }
        // Runs after the label swap, so media feeds show the PIC or VIDEO label rather than their
        // content.
        bindLinkedText(dynamicDetailBean, content, forwardContentTextView);

        TextView forwardNameTextView = forwardContainer.findViewById(R.id.tv_forward_name);
        RxView.clicks(forwardNameTextView)
              .throttleFirst(1, TimeUnit.SECONDS)
              .subscribe(this::onForwardNameClick);
        forwardNameTextView.setText(name);
        ImageView forwardImageView = forwardContainer.findViewById(R.id.iv_forward_image);
        // Posts use a fixed image size from dimensions and drop the left margin, which applies
        // only when the params are LinearLayout params.
        if ("group-posts".equals(dynamicDetailBean.getRepostable_type())) {
          if (forwardImageView
              .getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) forwardImageView
                .getLayoutParams()).leftMargin = 0;
          }
          forwardImageView
              .getLayoutParams().width = contentView.getResources().getDimensionPixelOffset(
              R.dimen.detail_forward_post_image_width);
          forwardImageView
              .getLayoutParams().height = contentView.getResources().getDimensionPixelOffset(
              R.dimen.detail_forward_post_image_height);
        }
        // An empty image URL hides the view, so no placeholder is shown for text-only items.
        forwardImageView.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(image)) {
          Glide.with(context)
               .load(image)
               .placeholder(R.drawable.shape_default_image)
               .error(R.drawable.shape_default_image)
               .into(forwardImageView);
        }
      } catch (Exception e) {
        LogUtils.d(e);
      }
    }
  }

  /**
   * Replaces any earlier listener. The sort subscription reads this field at tap time, so it may
   * be set before or after construction.
   */
  public void setClickListener(OnClickLisenter clickListener) {
    this.clickListener = clickListener;
  }

  public void setRewardVisibility(int visibility) {
    rewardView.setVisibility(visibility);
  }

  /**
   * Takes effect only on the next bind.
   */
  public void setCommodityEnabled(boolean commodityEnabled) {
    this.commodityEnabled = commodityEnabled;
  }

  public void setKnowledgeEnabled(boolean knowledgeEnabled) {
    this.knowledgeEnabled = knowledgeEnabled;
  }

  /**
   * 显示或隐藏排序加载动画
   *
   * @param loading 是否正在加载
   */
  public void setSortLoading(boolean loading) {
    try {
      refreshSortIcon.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
      AnimationDrawable loadingAnimation = (AnimationDrawable) refreshSortIcon.getDrawable();
      if (loading) {
        loadingAnimation.start();
      } else {
        loadingAnimation.stop();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 修改排序文字和图片
   *
   * @param isDesc true 降序 false 升序
   */
  public void setSortOrder(boolean isDesc) {
    switchSortView.setText(isDesc ? R.string.dynamic_comment_desc_title : R.string.dynamic_comment_asc_title);
    switchSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isDesc ? R.mipmap.ico_dynamic_comment_desc :
        R.mipmap.ico_dynamic_comment_asc, 0
                                                          );
  }

  /**
   * Inflates the layout named after the image count into the container and binds each image view
   * by its siv_ id. With no images it returns without touching the container.
   */
  public final void bindPhotos(
      Context context, DynamicDetailBean dynamicDetailBean, LinearLayout
      ll_dynamic_photos_container
                         ) {
    // 设置图片展示
    if (dynamicDetailBean.getImages() == null || dynamicDetailBean.getImages().isEmpty()) {
      return;
    }
    // More than three images gives a vertical container, except exactly seven, which stays
    // horizontal. For example, 2 and 7 are horizontal and 5 is vertical.
    ll_dynamic_photos_container.setOrientation(
        dynamicDetailBean.getImages().size() > 3 ? dynamicDetailBean.getImages().size() == 7 ?
            LinearLayout.HORIZONTAL :
            LinearLayout.VERTICAL : LinearLayout.HORIZONTAL
                                              );
    // The layout name carries the count, for example image_4_view for four images.
    int images = UIUtils.getResourceByName(
        "image_" + dynamicDetailBean.getImages().size() + "_view",
        "layout",
        this.context
                                          );
    if (layoutInflater == null) {
      layoutInflater = LayoutInflater.from(context);
    }
    // With attachToRoot true, inflate returns the container itself, so viewRoot is the photos
    // container and the id lookups search all of it.
    View viewRoot = layoutInflater.inflate(images, ll_dynamic_photos_container, true);
    for (int i = 0; i < dynamicDetailBean.getImages().size(); i++) {
      // Ids run siv_0 to siv_(n-1), matching the image index passed to bindImage.
      int resourceByName = UIUtils.getResourceByName("siv_" + i, "id", context);
      FilterImageView imageView = viewRoot.findViewById(resourceByName);
      bindImage(viewRoot, imageView, dynamicDetailBean.getImages(), i);
    }

  }

  /**
   * While the viewer pages, this points it at the thumbnail siv_position inside viewRoot, so its
   * source view follows the shown image.
   */
  public static void updateImageViewerSrc(FilterImageView imageView,
                                           View viewRoot,
                                           ImageViewerPopupView imageViewerPopupView,
                                           int position) {
    imageViewerPopupView.updateSrcView(viewRoot.findViewById(UIUtils.getResourceByName("siv_" +
                                                                                       "" + position, "id", imageView.getContext())));
  }

  /**
   * 查看大图
   */
  public static void showLargeImages(
      List<ImageBean> mImages,
      FilterImageView imageView,
      int position,
      View viewRoot,
      Void aVoid
                                     ) {
    List<ImageListPopBean> imageListPopBeans = new ArrayList<>();
    for (int i = 0; i < mImages.size(); i++) {
      if (i < 9) {
        ImageBean imageBean = mImages.get(i);
        ImageListPopBean imageListPopBean = new ImageListPopBean(TextUtils.isEmpty(imageBean.getUrl()) ? imageBean.getImgUrl() : imageBean.getUrl(),
            imageBean.getUri(),
            imageBean.getGlideUrl(),
            ImageUtils.isLongImage(imageBean.getDimension().getHeight(),
                imageBean.getDimension().getWidth()) || ImageUtils.isWithOrHeightOutOfBounds(
                    imageBean.getDimension().getWidth(),imageBean.getDimension().getHeight()),
            ImageUtils.imageIsGif(imageBean.getMime()),
            ImageUtils.isBigLargeImage(imageBean.getDimension().getWidth(),
                imageBean.getDimension().getHeight())
        );
        imageListPopBeans.add(imageListPopBean);
      }
    }
    TSShowImageListPop.Companion.showLargeImageList(imageView.getContext(),
        imageListPopBeans,
        imageView,
        position,
        (imageViewerPopupView, index) -> {
          updateImageViewerSrc(imageView, viewRoot, imageViewerPopupView, index);
        }
    );
  }

  /**
   * 处理广告的点击事件
   *
   * @param link 广告的点击链接
   * @param name 广告的名称
   */
  public final void handleAdClick(String link, String name) {
    RealAdvertListBean.handleAdervtClick(context, link, name);
  }

  /**
   * 绑定圈子相关的数据
   *
   * @param circleBean 圈子数据
   */

  public void bindCircle(CircleListBean circleBean) {
    if (circleBean == null) {
      circleTagIcon.setVisibility(View.GONE);
      circleNameView.setVisibility(View.GONE);
    } else {
      circleTagIcon.setVisibility(View.VISIBLE);
      circleNameView.setVisibility(View.VISIBLE);
      if (circleBean.getCreator_user_id() != AppApplication.getCurrentUserId()) {
        circleBean.isHas_followed();
      }
      // 加载圈子图标
      ImageUtils.loadImageDefault(
          circleTagIcon,
          circleBean.getLogoFormatUrl());
      circleNameView.setText(circleBean.getName());
      RxView.clicks(circleTagIcon)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> onCircleClick(circleBean, aVoid));
      RxView.clicks(circleNameView)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> onCircleNameClick(circleBean, aVoid));
    }
  }

  /**
   * Four independent checks share one block. Each shown item hides the circle, reward and follow
   * views and sets the text, icon and click. When several are present, the later branch overwrites
   * the earlier one, so activities wins over information, which wins over knowledge, which wins
   * over a commodity. The commodity branch leaves the text size and color as they were.
   */
  public final void bindGoods(DynamicDetailBean dynamicDetailBean) {
    if (dynamicDetailBean.getCommodity() != null && commodityEnabled) {
      goodsBlockShown = true;
      goodsContainer.setVisibility(View.VISIBLE);
      goodsTitleView.setVisibility(View.VISIBLE);
      goodsIconView.setVisibility(View.VISIBLE);
      circleTagIcon.setVisibility(View.GONE);
      circleNameView.setVisibility(View.GONE);
      rewardContainer.setVisibility(View.GONE);
      followContainer.setVisibility(View.GONE);
      goodsTitleView.setText(dynamicDetailBean.getCommodity().getTitle());
      goodsIconView.setImageResource(R.mipmap.ico_goods_buy);
      // Each later subscription on goodsContainer replaces the click listener, so the tap follows
      // the last branch shown.
      RxView.clicks(goodsContainer)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> onGoodsClick(dynamicDetailBean, aVoid));
    }
    if (dynamicDetailBean.getKnowledge() != null && knowledgeEnabled) {
      goodsBlockShown = true;
      goodsContainer.setVisibility(View.VISIBLE);
      goodsTitleView.setVisibility(View.VISIBLE);
      goodsIconView.setVisibility(View.VISIBLE);
      circleTagIcon.setVisibility(View.GONE);
      circleNameView.setVisibility(View.GONE);
      rewardContainer.setVisibility(View.GONE);
      followContainer.setVisibility(View.GONE);
      goodsTitleView.setTextSize(11.0F);
      goodsTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorW2));
      goodsTitleView.setText(dynamicDetailBean.getKnowledge().getTitle());
      goodsIconView.setImageResource(R.mipmap.ico_knowledge);
      RxView.clicks(goodsContainer)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> onKnowledgeClick(dynamicDetailBean, aVoid));
    }
    // Information items use the knowledgeEnabled flag as well, so setKnowledgeEnabled(false) hides
    // both.
    if (dynamicDetailBean.getInfoBean() != null && knowledgeEnabled) {
      goodsBlockShown = true;
      goodsContainer.setVisibility(View.VISIBLE);
      goodsTitleView.setVisibility(View.VISIBLE);
      goodsIconView.setVisibility(View.VISIBLE);
      circleTagIcon.setVisibility(View.GONE);
      circleNameView.setVisibility(View.GONE);
      rewardContainer.setVisibility(View.GONE);
      followContainer.setVisibility(View.GONE);
      goodsTitleView.setTextSize(11.0F);
      goodsTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorW2));
      goodsTitleView.setText(dynamicDetailBean.getInfoBean().getTitle());
      goodsIconView.setImageResource(R.mipmap.ico_news);
      RxView.clicks(goodsContainer)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> onInfoClick(dynamicDetailBean, aVoid));
    }
    if (dynamicDetailBean.getActivitiesBean() != null && activitiesEnabled) {
      goodsBlockShown = true;
      goodsContainer.setVisibility(View.VISIBLE);
      goodsTitleView.setVisibility(View.VISIBLE);
      goodsIconView.setVisibility(View.VISIBLE);
      circleTagIcon.setVisibility(View.GONE);
      circleNameView.setVisibility(View.GONE);
      rewardContainer.setVisibility(View.GONE);
      followContainer.setVisibility(View.GONE);
      goodsTitleView.setTextSize(11.0F);
      goodsTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorW2));
      goodsTitleView.setText(dynamicDetailBean.getActivitiesBean().getTitle());
      goodsIconView.setImageResource(R.mipmap.ico_list_activity);
      RxView.clicks(goodsContainer)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(aVoid -> onActivitiesClick(dynamicDetailBean, aVoid));
    }
    // Hides the block only when no branch has shown it on this or any earlier bind.
    if (!goodsBlockShown) {
      goodsContainer.setVisibility(View.GONE);
      goodsTitleView.setVisibility(View.GONE);
      goodsIconView.setVisibility(View.GONE);
    }
  }

  /**
   * The count text is always set, but the block is hidden when the count is 0 or less.
   */
  public void bindCommentCount(DynamicDetailBean dynamicDetailBean) {
    ((TextView) headerView.findViewById(R.id.tv_comment_count)).setText(headerView.getResources()
                                                                                  .getString(R.string.dynamic_comment_count,
        ConvertUtils.numberConvert(dynamicDetailBean.getFeed_comment_count())
                                                                                            )
                                                                       );
    commentCountContainer.setVisibility(dynamicDetailBean.getFeed_comment_count() > 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * Rebuilds the photos only for image beans; a video bean keeps its card untouched.
   */
  public void refreshPhotos(DynamicDetailBean dynamicDetailBean) {
    if (dynamicDetailBean.getVideo() != null){
      return;
    }
    photosContainer.removeAllViews();
    bindPhotos(context, dynamicDetailBean, photosContainer);
  }

  public View getHeaderView() {
    return headerView;
  }

  public UserAvatarView getAvatarView() {
    return userAvatar;
  }

  public View getQAContainer() {
    return qaUserContainer;
  }

  public TextView getFollowView() {
    return followView;
  }

  public TextView getUserNameView() {
    return userNameView;
  }

  public ReWardView getRewardView() {
    return rewardView;
  }

  /**
   * The view must be a SpanTextViewWithEllipsize, or the cast throws. It uses the current width,
   * so it is called after layout.
   */
  public static void updateSpanEllipsize(TextView spanTextView) {
    ((SpanTextViewWithEllipsize) spanTextView).updateForRecyclerView(spanTextView.getText(),
        spanTextView.getWidth());
  }

  /**
   * Forwards all arguments unchanged to the reward view.
   */
  public void setRewardData(long feed_id, List<RewardsListBean> list, RewardsCountBean bean, RewardType type, String ability) {
    rewardView.initData(feed_id, list, bean, type, ability);
  }

  /**
   * 绑定带网页链接的内容文本
   */
  public final void bindLinkedText(DynamicDetailBean dynamicDetailBean, String content, TextView textView) {
    if (TextUtils.isEmpty(content)) return;
    // Every web address, optionally wrapped in angle brackets, is replaced by the
    // Link.DEFAULT_NET_SITE text. The http, https or ftp scheme is required, and the host is
    // either a dotted name or four dotted numbers. A text with two addresses therefore shows two
    // copies of that placeholder. buildNetLinks turns the placeholder into the clickable span,
    // which hands on the address at its place in the original text.
    String originalContent = content;
    content = content.replaceAll("<{0,1}((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[#a-zA-Z0-9\\&%_\\./-~-]*)?>{0,1}",Link.DEFAULT_NET_SITE);
    textView.setText(content);
    // The text is read back from the view, so the placeholder search runs on exactly what is
    // displayed.
    ConvertUtils.stringLinkConvert(textView, buildNetLinks(originalContent, textView.getText().toString()), false);
  }

  /**
   * Returns one Link for the placeholder text, or an empty list when the text has none. Its
   * metadata holds the whole original content, not a single address.
   */
  public List<Link> buildNetLinks(String originalContent, String content) {
    List<Link> links = new ArrayList<>();
    String linkTarget = Link.DEFAULT_NET_SITE;
    if (content.contains(linkTarget)) {
      Link link = new Link(linkTarget);
      link.setTextColor(ContextCompat.getColor(context, R.color.themeColor))
          .setLinkMetadata(LinkMetadata.builder()
              .putSerializableObj("cydatra.common.metadata.content", new NetUrlHandleBean(originalContent))
              .putSerializableObj("cydatra.common.metadata.type", LinkMetadata.SpanType.NET_SITE)
              .build())
          .setTextColorOfHighlightedLink(ContextCompat.getColor(context, R.color.general_for_hint))
          .setHighlightAlpha(.8f)
          .setOnClickListener(this::onLinkClick)
          .setOnLongClickListener(DynamicDetailHeader::onLinkLongClick)
          .setUnderlined(false);

      links.add(link);
    }
    return links;
  }
  /**
   * 设置正文，适配付费内容
   */
  public final void bindContentTruncated(DynamicDetailBean dynamicDetailBean, String content) {
    if (content.length() == 50 && dynamicDetailBean.getPaid_node() != null && !dynamicDetailBean.getPaid_node().isPaid()) {
      content = content + context.getString(R.string.words_holder);
    }
    TextViewUtils textViewUtils = TextViewUtils.newInstance(contentView, content)
                 .spanTextColor(SkinUtils.getColor(R.color.normal_for_assist_text))
                 .position(50, content.length())
                 .maxLines(context.getResources().getInteger(R.integer.dynamic_list_content_show_lines))
                 .onSpanTextClickListener(spanClickListener)
                 .disPlayText(true);
    if (dynamicDetailBean.getPaid_node() != null) {
      textViewUtils.note(dynamicDetailBean.getPaid_node().getNode())
                   .amount(dynamicDetailBean.getPaid_node().getAmount())
                   .disPlayText(dynamicDetailBean.getPaid_node().isPaid());
    }
    // Nothing is applied to contentView until build runs, so every option must be set before this
    // call.
    textViewUtils.build();
  }

  /**
   * Callbacks for the host. Within this class only onSortClick is invoked, from the throttled sort
   * tap.
   */
  public interface OnClickLisenter {

    void onSortClick(View view);

    void onImageClick(int dynamicType, long id, int position);

    void onCatRewardClick();

    void onCatFollowClick(CircleListBean circleBean);

    void onUserClick(UserInfoBean user);

  }
}
