/*
 * Shows local videos in a selectable grid with duration, creation time and a thumbnail, and marks
 * selected items in one of two badge modes. selectedPaths holds the selection in click order and
 * is shared by convert(), the checkbox handler and syncMainVideo(), which makes the first selected
 * path the main video and notifies the listener when it changes. With numberBadgeEnabled, each
 * selected item shows its 1-based order and a click rebinds the whole grid. With mainVideoEnabled,
 * the badge tells the main camera from the secondary ones, and only rows whose main state changed
 * are refreshed.
 */
package com.ellevan.abcplus.modules.shortvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.MediaStoreVideoThumbnailLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.utils.DateUtil;
import com.fenrerix.video.R;

import java.util.ArrayList;
import java.util.List;

public class VideoGridViewAdapter extends CommonAdapter<VideoInfo> {
    public boolean selectMode = false;
    public boolean mainVideoEnabled = false;
    public boolean numberBadgeEnabled;
    /**
     * This caches the result of syncMainVideo and is compared with the new first selection to
     * decide whether the listener fires. It is null when nothing is selected or main mode is off.
     */
    public String mainVideoPath;
    public final MediaStoreVideoThumbnailLoader thumbnailLoader;
    /**
     * Holds the selection in click order, and the first entry is the main video. getSelectedPaths
     * returns this same list, so changes made by a caller show up at the next bind.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public OnMainVideoChangeListener mainVideoChangeListener;

    public interface OnMainVideoChangeListener {
        void onMainVideoChanged(String mainPath);
    }

    public VideoGridViewAdapter(Context context, int layoutId, List<VideoInfo> datas, boolean selectMode) {
        this(context, layoutId, datas, selectMode, false);
    }

    public VideoGridViewAdapter(Context context, int layoutId, List<VideoInfo> datas,
                                boolean selectMode, boolean mainVideoEnabled) {
        super(context, layoutId, datas);
        this.selectMode = selectMode;
        this.mainVideoEnabled = mainVideoEnabled;
        this.thumbnailLoader = new MediaStoreVideoThumbnailLoader(context);
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder != null) {
            ImageView ivCover = holder.getImageViwe(R.id.iv_cover);
            thumbnailLoader.cancelRequest(ivCover);
            Glide.with(ivCover.getContext().getApplicationContext()).clear(ivCover);
            ivCover.setImageDrawable(null);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Nothing in the adapter calls this; the owner decides when the thumbnail loader is released.
     */
    public void releaseLoader() {
        thumbnailLoader.release();
    }

    public void setMainVideoChangeListener(OnMainVideoChangeListener listener) {
        this.mainVideoChangeListener = listener;
    }

    public void setNumberBadgeEnabled(boolean numberBadgeEnabled) {
        this.numberBadgeEnabled = numberBadgeEnabled;
    }

    /**
     * For example, selection [a, b] with mainVideoPath null sets main to a and fires the listener
     * once, and a later call with the same selection fires nothing. Unchecking a then makes b the
     * main and fires again. When main mode is off, the path is cleared without notifying.
     */
    public final void syncMainVideo() {
        if (!mainVideoEnabled) {
            mainVideoPath = null;
            return;
        }
        String newMain = selectedPaths.isEmpty() ? null : selectedPaths.get(0);
        if (!TextUtils.equals(mainVideoPath, newMain)) {
            mainVideoPath = newMain;
            if (mainVideoChangeListener != null) {
                mainVideoChangeListener.onMainVideoChanged(newMain);
            }
        }
    }

    /**
     * 仅在主视频模式且处于选择状态时，为已选中的条目显示主/副机位角标。
     */
    public final void bindMainBadge(TextView tvCameraType, String path, boolean selected) {
        if (tvCameraType == null) {
            return;
        }

        // All four conditions must hold. Otherwise the badge is hidden and reset to the non-main
        // background, so a reused view carries no stale label.
        boolean shouldShowBadge = mainVideoEnabled && selectMode && !TextUtils.isEmpty(path) && selected;
        if (shouldShowBadge) {
            boolean isMainCamera = TextUtils.equals(mainVideoPath, path);
            tvCameraType.setVisibility(View.VISIBLE);
            tvCameraType.setSelected(isMainCamera);
            tvCameraType.setText(isMainCamera ? "主机位" : "副机位");
            tvCameraType.setBackgroundResource(isMainCamera
                    ? com.ellevan.abcplus.R.drawable.bg_video_main_badge_selected
                    : com.ellevan.abcplus.R.drawable.bg_video_main_badge);
        } else {
            tvCameraType.setVisibility(View.GONE);
            tvCameraType.setSelected(false);
            tvCameraType.setText("");
            tvCameraType.setBackgroundResource(com.ellevan.abcplus.R.drawable.bg_video_main_badge);
        }
    }

    @Override
    public void convert(ViewHolder holder, final VideoInfo videoInfo, int position) {
        // This runs on every bind so that mainVideoPath reflects selections changed outside the
        // click handler, such as through the list returned by getSelectedPaths.
        syncMainVideo();

        final ImageView ivCover = holder.getView(R.id.iv_cover);
        final TextView tvCameraType = holder.getView(com.ellevan.abcplus.R.id.tv_main_camera);
        if (!TextUtils.isEmpty(videoInfo.getPath())) {
            holder.setVisible(com.ellevan.abcplus.R.id.tv_duration, View.VISIBLE);
            // getDuration() is divided by 1000 before formatting; for example, 65000 becomes 65.
            holder.setText(com.ellevan.abcplus.R.id.tv_duration, DateUtil.formatDuration(videoInfo.getDuration() / 1000));
            if (!TextUtils.isEmpty(videoInfo.getCreateTime())) {
                // Appending "000" multiplies the numeric text by 1000 before formatting, so "12"
                // becomes 12000. A non-numeric value makes parseLong throw NumberFormatException.
                holder.setText(com.ellevan.abcplus.R.id.tv_create_time, DateUtil.formatDate(Long.parseLong(videoInfo.getCreateTime() + "000"), "MM-dd HH:mm:ss"));
            } else {
                holder.setText(com.ellevan.abcplus.R.id.tv_create_time, "");
            }
        } else {
            holder.setVisible(com.ellevan.abcplus.R.id.tv_duration, View.GONE);
            holder.setText(com.ellevan.abcplus.R.id.tv_create_time, "");
        }

        final CheckBox cbSelect = holder.getView(com.ellevan.abcplus.R.id.cb_selected);
        View vOverlay = holder.getView(com.ellevan.abcplus.R.id.v_overlay);
        final String path = videoInfo.getPath();

        // An item without a path never counts as selected, even if an empty string was added to
        // selectedPaths.
        boolean isSelected = !TextUtils.isEmpty(path) && selectedPaths.contains(path);
        if (selectMode) {
            cbSelect.setVisibility(View.VISIBLE);
            vOverlay.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        } else {
            cbSelect.setVisibility(View.GONE);
            vOverlay.setVisibility(View.GONE);
        }

        final TextView finalTvCameraType = tvCameraType;
        final View finalVOverlay = vOverlay;
        // Any listener left on a reused checkbox is cleared before setChecked, so restoring the
        // state does not fire a change callback meant for another item.
        cbSelect.setOnCheckedChangeListener(null);
        cbSelect.setChecked(isSelected);
        cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main index is read before the selection changes so that the row losing main
                // status can be refreshed afterward.
                int previousMainIndex = indexOfPath(mainVideoPath);
                boolean checked = cbSelect.isChecked();

                if (checked) {
                    if (!selectedPaths.contains(path)) {
                        selectedPaths.add(path);
                    }
                } else {
                    // remove returns true while an occurrence remains, so this loop removes
                    // duplicates as well.
                    while (selectedPaths.remove(path)) {
                    }
                }

                syncMainVideo();

                if (numberBadgeEnabled) {
                    // One change can shift every selected item's order number. For example,
                    // unchecking the first of three renumbers the others from 2 and 3 to 1 and 2,
                    // so the whole grid is rebound.
                    notifyDataSetChanged();
                    return;
                }

                if (selectMode) {
                    finalVOverlay.setVisibility(checked ? View.VISIBLE : View.GONE);
                }

                // The clicked row is updated in place rather than through notifyItemChanged.
                bindMainBadge(finalTvCameraType, path, checked);

                // Only the rows of the old and new main video are refreshed, and the second notify
                // is skipped when main did not move, so that row is not rebound twice.
                if (previousMainIndex >= 0) {
                    notifyItemChanged(previousMainIndex);
                }
                int currentMainIndex = indexOfPath(mainVideoPath);
                if (currentMainIndex >= 0 && currentMainIndex != previousMainIndex) {
                    notifyItemChanged(currentMainIndex);
                }
            }
        });

        if (numberBadgeEnabled && selectMode) {
            finalTvCameraType.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // indexOf gives -1 for an unselected item, which shows as "0", but the badge is hidden
            // in that case.
            finalTvCameraType.setText(String.valueOf(selectedPaths.indexOf(path) + 1));
            finalTvCameraType.setBackgroundResource(com.ellevan.abcplus.R.drawable.bg_video_main_badge);
            finalTvCameraType.setOnClickListener(null);
        } else if (mainVideoEnabled && selectMode && !TextUtils.isEmpty(path)) {
            bindMainBadge(finalTvCameraType, path, isSelected);
            finalTvCameraType.setOnClickListener(null);
        } else {
            finalTvCameraType.setVisibility(View.GONE);
            finalTvCameraType.setSelected(false);
            finalTvCameraType.setText("");
            finalTvCameraType.setBackgroundResource(com.ellevan.abcplus.R.drawable.bg_video_main_badge);
            finalTvCameraType.setOnClickListener(null);
        }

        // Both loaders are cleared before one is picked, because the reused view may hold a
        // request from either.
        Glide.with(ivCover.getContext().getApplicationContext()).clear(ivCover);
        thumbnailLoader.cancelRequest(ivCover);
        // The MediaStore loader is used only when there is no cover path and the item is a
        // MediaStore URI. Otherwise Glide loads the cover path, or the location from
        // AbCameraMediaRepository.
        if (TextUtils.isEmpty(videoInfo.getCoverPath()) && thumbnailLoader.isMediaStoreUri(videoInfo)) {
            thumbnailLoader.loadThumbnail(videoInfo, ivCover,
                    com.ellevan.abcplus.R.drawable.shape_default_image, com.ellevan.abcplus.R.mipmap.pic_shootvideo);
        } else {
            Object thumbModel = TextUtils.isEmpty(videoInfo.getCoverPath())
                    ? AbCameraMediaRepository.getInfoLocation(mContext, videoInfo)
                    : videoInfo.getCoverPath();
            // Decodes at most 320 by 320 in RGB_565 with center-outside downsampling and caches
            // the decoded resource on disk, keeping memory use low across the grid.
            Glide.with(mContext).load(thumbModel)
                    .placeholder(com.ellevan.abcplus.R.drawable.shape_default_image).error(com.ellevan.abcplus.R.mipmap.pic_shootvideo)
                    .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .useUnlimitedSourceGeneratorsPool(true).downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .override(320, 320).dontAnimate().centerCrop().into(ivCover);
        }
    }

    /**
     * This is a linear scan over the bound data. It returns -1 for an empty path, an empty list or
     * no match, and callers treat -1 as no row to refresh.
     */
    public final int indexOfPath(String path) {
        if (TextUtils.isEmpty(path) || mDatas == null || mDatas.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            VideoInfo info = mDatas.get(i);
            if (info != null && TextUtils.equals(path, info.getPath())) {
                return i;
            }
        }
        return -1;
    }

    public String getMainVideoPath() {
        if (!mainVideoEnabled) {
            return null;
        }
        // The selection is re-synced before returning, so the value matches it even if no bind has
        // run since it changed; this call can also fire the listener.
        syncMainVideo();
        return mainVideoPath;
    }
}
