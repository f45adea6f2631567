/*
 * Binds a feed item that carries a video into a single thumbnail cell, and opens the full-screen
 * video list when the thumbnail is tapped. The item is claimed when it has a video and its
 * feed_from is not -1000. In convert, the base class binds the shared parts and bindThumb loads
 * the cover image. There are two loading paths, chosen by whether the video URL is empty. A
 * throttled click on the thumbnail calls onThumbClick. That method gathers every video item from
 * listView's data and starts VideoListActivity at the tapped item's index.
 */
package com.ellevan.abcplus.modules.dynamic.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.modules.shortvideo.list.VideoListActivity;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.base.ITSListView;
import com.evratix.common.utils.DeviceUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.utils.MediaStoreHelper;

/**
 * 动态列表-短视频
 */
public class DynamicListItemForShorVideo extends DynamicListBaseItem {

    /**
     * Passed unchanged, together with feedId and feed_id, to VideoListActivity.start when a
     * thumbnail is tapped.
     */
    public long feed_from;
    public long feedId;
    public long feed_id;
    /**
     * Source of the whole list's data, which onThumbClick reads to build the video playlist.
     */
    public ITSListView listView;

    public DynamicListItemForShorVideo(Context ctx, long feed_from, long feedId, long feed_id, ITSListView listView) {
        super(ctx);
        this.feed_from = feed_from;
        this.feedId = feedId;
        this.feed_id = feed_id;
        this.listView = listView;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_dynamic_list_one_video;
    }

    @Override
    public boolean isForViewType(DynamicDetailBean item, int position) {
        // The position argument is not used, so onThumbClick can call this with 0 to filter items.
        return item.getVideo() != null && item.getFeed_from() != -1000;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    public int getImageCount() {
        return 1;
    }

    @Override
    public void convert(ViewHolder holder, DynamicDetailBean dynamicDetailBean, DynamicDetailBean lastT, int position, int itemCounts) {
        super.convert(holder, dynamicDetailBean, lastT, position, itemCounts);
        ImageView thumb = (ImageView) holder.getView(R.id.thumb);
        bindThumb(thumb, dynamicDetailBean, position);
    }

    public final void bindThumb(ImageView tc, DynamicDetailBean data, int position) {
        DynamicDetailBean.Video video = data.getVideo();
        // An empty video URL selects this branch: the image comes from the cover URL if a cover
        // object exists, otherwise from video.getGlideUrl(), with all disk caching enabled.
        if (TextUtils.isEmpty(video.getUrl())) {
            //网络上的视频
            int thumbWidth = video.getWidth();
            int thumbHeight = video.getHeight();
            // The view is resized to the video's own width and height, and the same values are
            // used for override, so the decoded bitmap matches the view size.
            tc.getLayoutParams().width = thumbWidth;
            tc.getLayoutParams().height = thumbHeight;
            Glide.with(mContext)
                    .load(video.getCover() != null ? video.getCover().getUrl() : video.getGlideUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .override(thumbWidth, thumbHeight)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_image)
                    .error(R.drawable.shape_default_image)
                    .into(tc);
        } else {
            // Non-empty URL branch: the URL is the default source, and a non-empty local cover
            // path replaces it.
            Object videoPath = video.getUrl();
            int thumbWidth = video.getWidth();
            int thumbHeight = video.getHeight();
            tc.getLayoutParams().width = thumbWidth;
            tc.getLayoutParams().height = thumbHeight;
            if (!TextUtils.isEmpty(video.getCoverlocal())) {
                videoPath = video.getCoverlocal();
            }
            // From Android Q the video path is swapped for a MediaStore content Uri before loading.
            videoPath = DeviceUtils.isAndroidQ && TextUtils.isEmpty(video.getCoverlocal()) ? MediaStoreHelper.getVideoContentUri(tc.getContext(), (String) videoPath) : videoPath;
            Glide.with(mContext)
                    .load(videoPath)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .override(thumbWidth, thumbHeight)
                    .centerCrop()
                    .signature(new ObjectKey(video.getCoverlocal() + data.getCreated_at()))
                    .placeholder(R.drawable.shape_default_image)
                    .error(R.drawable.shape_default_image)
                    .into(tc);
        }

        // A new click subscription is made on every bind. throttleFirst passes only the first
        // click in each one-second window, and errors are printed instead of being rethrown.
        RxView.clicks(tc)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    onThumbClick(data, aVoid);
                }, Throwable::printStackTrace);
    }

    public final void onThumbClick(DynamicDetailBean data, Void aVoid) {
        // Builds the playlist in list order, keeping only items this delegate would render. For
        // example, if the data is [text, video A, image, video B], the list is [A, B].
        ArrayList<DynamicDetailBean> mDynamicBeanList = new ArrayList<>();
        List values = listView.getListDatas();
        for (Object value : values) {
            if (value instanceof DynamicDetailBean) {
                DynamicDetailBean news = (DynamicDetailBean) value;
                if (isForViewType(news, 0)) {
                    mDynamicBeanList.add(news);
                }
            }
        }
        int location;
        try {
            // indexOf matches by equals. Tapping B in the example above gives location 1, and the
            // catch falls back to 0.
            location = mDynamicBeanList.indexOf(data);
        } catch (Exception e) {
            location = 0;
        }
        VideoListActivity.start(
                mContext,
                mDynamicBeanList,
                getTitle(),
                feed_from,
                feedId,
                feed_id,
                getPageTag(),
                location);
    }

    /**
     * Returns an empty title. It is public and non-final, so a subclass can override it to pass a
     * title to VideoListActivity.
     */
    public String getTitle(){
        return "";
    }
    /**
     * Returns an empty page tag, which is passed to VideoListActivity. Like getTitle, a subclass
     * can override it.
     */
    public String getPageTag(){
        return "";
    }
}
