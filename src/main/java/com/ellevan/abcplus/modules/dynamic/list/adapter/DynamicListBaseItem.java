/*
 * Binds one post row of a multi-type RecyclerView list: the adapter asks each delegate's
 * isForViewType which one owns a post, then uses that delegate's getItemViewLayoutId and convert.
 * The match is made on image count, so this base row takes posts with no video and no images, and
 * each subclass takes an exact count except the nine-image row. convert fills the avatar, name,
 * time, text, like and comment counts, inline comments, more button and resend button. A subclass
 * calls super.convert first and then initImageView once per image slot. Every tap handler reads
 * its listener field at tap time, so a listener set after binding still takes effect, and a null
 * listener makes the tap do nothing.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.i.OnUserInfoClickListener;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.widget.comment.CommentBaseRecycleView;
import com.ellevan.abcplus.widget.comment.DynamicListCommentView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.widget.imageview.FilterImageView;
import com.klinker.android.link_builder.Link;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Describe 动态列表的基础条目：头像、名字、时间、内容、点赞、评论和更多菜单，子类只加图片或视频
 * The shared row of the post list. Subclasses pick the layout, the span, the image count and
 * which posts they draw; this class binds what every row shows and hands taps to the listeners.
 */
public class DynamicListBaseItem implements ItemViewDelegate<DynamicDetailBean> {

    /**
     * @人 in a post's text, up to the next space or punctuation
     */
    public static final Pattern AT_USER = Pattern.compile("@[^\\s@，。,.：:]+");

    /**
     * Used for Glide requests, display metrics and colour lookups, so it must stay valid while
     * rows are bound.
     */
    public Context mContext;
    public boolean showTopicTags = true;

    /**
     * Listener fields set through the setters below; each tap lambda reads them when the tap
     * happens, not when the row is bound.
     */
    public OnImageClickListener onImageClickListener;
    public OnUserInfoClickListener onUserInfoClickListener;
    public OnMenuItemClickLisitener onMenuItemClickLisitener;
    public OnReSendClickListener onReSendClickListener;
    public DynamicListCommentView.OnCommentClickListener onCommentClickListener;
    public DynamicListCommentView.OnMoreCommentClickListener onMoreCommentClickListener;
    public CommentBaseRecycleView.OnCommentStateClickListener<DynamicCommentBean> onCommentStateClickListener;
    public OnReadAllTextClickListener onReadAllTextClickListener;

    public DynamicListBaseItem(Context context) {
        mContext = context;
    }

    @Override
    public int getItemViewLayoutId() {
        // Text-only layout; each subclass returns its own layout holding the image views it binds.
        return R.layout.item_dynamic_list_zero_image;
    }

    /**
     * Posts without a video that hold exactly getImageCount() images.
     */
    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        // A null image list counts as zero, so such a post can match only a row whose
        // getImageCount is 0.
        int images = item.getImages() == null ? 0 : item.getImages().size();
        // Posts whose feed_from is -1000 or REFRESH_FEED_FROM, or that carry a video, never match.
        // For example, a post with four images and no video matches only the four-image row,
        // because 4 == getImageCount() there.
        return item.getFeed_from() != -1000 && item.getFeed_from() != DynamicListRefreshItem.REFRESH_FEED_FROM
                && item.getVideo() == null && images == getImageCount();
    }

    /**
     * Columns of the image grid that one image takes.
     */
    public int getSpanSize() {
        // With a span of 1, initImageView divides the screen width by 1.
        return 1;
    }

    /**
     * Images this row shows; a subclass's convert binds this many.
     */
    public int getImageCount() {
        // Zero, so in isForViewType this base row takes only posts with no images.
        return 0;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicBean, DynamicDetailBean lastT, int position, int itemCounts) {
        UserInfoBean user = dynamicBean.getUserInfoBean();
        ImageView head = holder.getView(R.id.iv_headpic);
        // Falls back to the default shape when the user, the avatar or its URL is missing; Glide
        // shows the same shape while loading and on failure.
        if (user != null && user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getUrl())) {
            Glide.with(mContext).load(user.getAvatar().getUrl()).placeholder(R.drawable.shape_default_image)
                    .error(R.drawable.shape_default_image).into(head);
        } else {
            // Setting the default image here keeps a recycled holder from showing the previous
            // row's avatar.
            head.setImageResource(R.drawable.shape_default_image);
        }
        // A null user gives an empty name, and both click handlers pass that null on to
        // onUserClick, which then does nothing.
        holder.setText(R.id.tv_name, user == null ? "" : user.getName());
        holder.setText(R.id.tv_time, dynamicBean.getCreated_at() == null ? "" : dynamicBean.getCreated_at());
        holder.getView(R.id.iv_headpic).setOnClickListener(v -> onUserClick(user));
        holder.getView(R.id.tv_name).setOnClickListener(v -> onUserClick(user));

        TextView content = holder.getView(R.id.tv_content);
        String text = dynamicBean.getFeed_content();
        // Empty or null text hides the view. Setting "" on null keeps a recycled view from keeping
        // the previous post's text.
        content.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        content.setText(text == null ? "" : text);
        if (!TextUtils.isEmpty(text)) {
            // Mention links are added only for non-empty text, using the list built by buildLinks.
            com.evratix.common.utils.ConvertUtils.stringLinkConvert(content, buildLinks(dynamicBean, text), false);
        }
        // The content tap passes the bound position and the holder on.
        content.setOnClickListener(v -> {
            if (onReadAllTextClickListener != null) {
                onReadAllTextClickListener.onReadAllTextClick(position, holder);
            }
        });

        TextView like = holder.getView(R.id.tv_like);
        // The count shows has_digg through the selected state; a tap sends code 0 to the menu
        // listener.
        like.setText(String.valueOf(dynamicBean.getFeed_digg_count()));
        like.setSelected(dynamicBean.isHas_digg());
        like.setOnClickListener(v -> {
            if (onMenuItemClickLisitener != null) {
                onMenuItemClickLisitener.onMenuItemClick(v, position, 0);
            }
        });
        TextView comment = holder.getView(R.id.tv_comment);
        comment.setText(String.valueOf(dynamicBean.getFeed_comment_count()));
        // onMoreCommentClickListener wins when set, so the menu listener gets code 1 only when it
        // is null.
        comment.setOnClickListener(v -> {
            if (onMoreCommentClickListener != null) {
                onMoreCommentClickListener.onMoreCommentClick(v, dynamicBean);
            } else if (onMenuItemClickLisitener != null) {
                onMenuItemClickLisitener.onMenuItemClick(v, position, 1);
            }
        });
        // The inline comment view gets the current listener and then this post's data on every
        // bind.
        DynamicListCommentView comments = holder.getView(R.id.dlcv_comment);
        comments.setOnCommentClickListener(onCommentClickListener);
        comments.setData(dynamicBean);
        // The more button sends code 3, so this class sends codes 0, 1 and 3.
        holder.getView(R.id.iv_more).setOnClickListener(v -> {
            if (onMenuItemClickLisitener != null) {
                onMenuItemClickLisitener.onMenuItemClick(v, position, 3);
            }
        });
        // A post still waiting in the outbox (no id from the server) offers to be sent again.
        boolean failed = dynamicBean.getId() == null || dynamicBean.getId() <= 0;
        // Shown only when both hold. For example, id null and state 0 shows it; id 12 hides it; id
        // -1 with state 1 hides it.
        holder.setVisible(R.id.iv_resend, failed && dynamicBean.getState() == 0);
        // The click handler is attached even when the button is hidden, and it passes only the
        // bound position.
        holder.getView(R.id.iv_resend).setOnClickListener(v -> {
            if (onReSendClickListener != null) {
                onReSendClickListener.onReSendClick(position);
            }
        });
    }

    /**
     * Shared by the avatar, the name and mention links; a null user or no listener makes it a
     * no-op.
     */
    public void onUserClick(UserInfoBean user) {
        if (onUserInfoClickListener != null && user != null) {
            onUserInfoClickListener.onUserInfoClick(user);
        }
    }

    /**
     * Shows image {@code index} of the post in {@code view}, hiding the view when the post has
     * fewer images. {@code part} is how many grid cells the image covers, which sets the size
     * asked of the server.
     */
    public void initImageView(ViewHolder holder, FilterImageView view, DynamicDetailBean dynamicBean, int index, int part) {
        List<ImageBean> images = dynamicBean.getImages();
        // Slots past the end of the list are hidden, so a layout with more slots than images shows
        // only the images that exist.
        if (images == null || index >= images.size()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        ImageBean image = images.get(index);
        // For example, on a 1080px-wide screen, a grid row with span 3 and part 1 gives 1080*1/3 =
        // 360. The one-image row, with span 1 and part 3, gives 1080*3/1 = 3240. The max guards
        // against a span of 0.
        int side = mContext.getResources().getDisplayMetrics().widthPixels * part / Math.max(getSpanSize(), 1);
        // A non-empty imgUrl is loaded as is. Otherwise ImageUtils builds the model from the
        // image, with side as both width and height.
        Object model = !TextUtils.isEmpty(image.getImgUrl()) ? image.getImgUrl()
                : ImageUtils.getImageResizeUrl(image, side, side, 100);
        // centerCrop fills the cell whatever the image's aspect ratio.
        Glide.with(mContext).load(model).placeholder(R.drawable.shape_default_image)
                .error(R.drawable.shape_default_image).centerCrop().into(view);
        // The tap reports the image index within the post, not the list position.
        view.setOnClickListener(v -> {
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(holder, dynamicBean, index);
            }
        });
    }

    /**
     * Links for the @users named in the text; a tap opens that user.
     */
    public List<Link> buildLinks(DynamicDetailBean dynamicBean, String content) {
        // The list is empty when the content is null or has no '@'; convert calls this only for
        // non-empty text.
        List<Link> links = new ArrayList<>();
        if (content != null && content.contains("@")) {
            // One Link covers every match of AT_USER. For example, "hi @bo，ok" links "@bo",
            // because the match stops at '，'. The tap strips the first '@', so "@bo" builds a
            // UserInfoBean from "bo" and sends it through onUserClick.
            links.add(new Link(AT_USER)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.important_for_content))
                    .setUnderlined(false)
                    .setOnClickListener((clickedString, metadata) -> onUserClick(new UserInfoBean(clickedString.replaceFirst("@", "")))));
        }
        return links;
    }

    /**
     * The setters only store the listener; the next tap reads the new value.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setOnUserInfoClickListener(OnUserInfoClickListener onUserInfoClickListener) {
        this.onUserInfoClickListener = onUserInfoClickListener;
    }

    public void setOnMenuItemClickLisitener(OnMenuItemClickLisitener onMenuItemClickLisitener) {
        this.onMenuItemClickLisitener = onMenuItemClickLisitener;
    }

    public void setOnReSendClickListener(OnReSendClickListener onReSendClickListener) {
        this.onReSendClickListener = onReSendClickListener;
    }

    public void setOnCommentClickListener(DynamicListCommentView.OnCommentClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    public void setOnMoreCommentClickListener(DynamicListCommentView.OnMoreCommentClickListener onMoreCommentClickListener) {
        this.onMoreCommentClickListener = onMoreCommentClickListener;
    }

    public void setShowTopicTags(boolean showTopicTags) {
        this.showTopicTags = showTopicTags;
    }

    public void setOnCommentStateClickListener(CommentBaseRecycleView.OnCommentStateClickListener<DynamicCommentBean> onCommentStateClickListener) {
        this.onCommentStateClickListener = onCommentStateClickListener;
    }

    public void setOnReadAllTextClickListener(OnReadAllTextClickListener onReadAllTextClickListener) {
        this.onReadAllTextClickListener = onReadAllTextClickListener;
    }

    public interface OnImageClickListener {
        /**
         * position is the image index passed by initImageView.
         */
        void onImageClick(ViewHolder holder, DynamicDetailBean dynamicBean, int position);
    }

    /**
     * {@code viewPosition}: 0 like, 1 comment, 3 more.
     */
    public interface OnMenuItemClickLisitener {
        void onMenuItemClick(View view, int dataPosition, int viewPosition);
    }

    public interface OnReSendClickListener {
        /**
         * position is the adapter position that was given to convert when the row was bound.
         */
        void onReSendClick(int position);
    }

    public interface OnReadAllTextClickListener {
        void onReadAllTextClick(int position, ViewHolder viewHolder);
    }

    public interface OnItemUserFolloClickListener {
        void onUserFollowClick(int position, DynamicDetailBean dynamicBean);
    }

    public interface CheckLoginLisenter {
        boolean isLogin();
    }
}
