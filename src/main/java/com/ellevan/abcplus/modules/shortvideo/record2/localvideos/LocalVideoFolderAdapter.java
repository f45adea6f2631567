/*
 * Binds a list of folder Files to cards showing a title, the scene and resolution, the video count
 * and size, and a cover image. Selection is kept as a set of absolute paths, separate from the
 * data list, and convert reads it to draw the check icon and card background. Per-folder summaries
 * come from summarizeFolder and are installed through setSummaries, keyed by absolute path. Until
 * a folder has a summary, its card shows placeholder text and a placeholder image. Clicks are
 * forwarded to the base adapter's listener, which must implement LocalVideoItemClickListener.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.markeronly.OnlyMarkerSessionRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocalVideoFolderAdapter extends CommonAdapter<File> {
    /**
     * The cover frame is taken 1,000,000 microseconds, that is one second, into the video.
     */
    public static final long FRAME_TIME_MICROS = 1000000L;
    /**
     * Shared by every cover load: decodes a 360x240 centre-cropped thumbnail, caches the
     * transformed result on disk, and uses the empty-photo image while loading and on error.
     */
    public static final RequestOptions COVER_REQUEST_OPTIONS = new RequestOptions()
            .frame(FRAME_TIME_MICROS)
            .override(360, 240)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(R.mipmap.em_empty_photo)
            .error(R.mipmap.em_empty_photo)
            .centerCrop();

    /**
     * Absolute paths of the selected folders. Keeping paths rather than positions means a
     * selection survives reordering of the list.
     */
    public final Set<String> selectedPaths = new LinkedHashSet<>();
    public boolean selectionMode;
    /**
     * Keyed by File.getAbsolutePath(). A missing entry tells convert that the folder has not been
     * summarised yet.
     */
    public Map<String, FolderVideoSummary> summaries = new HashMap<>();

    /**
     * The adapter casts mOnItemClickListener to this type in its click handlers, so a listener of
     * any other type makes those casts throw.
     */
    public interface LocalVideoItemClickListener extends MultiItemTypeAdapter.OnItemClickListener {
        @Override
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        @Override
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);

        void onOptionClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public static class FolderVideoSummary {
        public final Object coverSource;
        public final int videoCount;
        public final long totalSize;
        public final int width;
        public final int height;

        public FolderVideoSummary(Object coverSource, int videoCount, long totalSize, int width, int height) {
            this.coverSource = coverSource;
            this.videoCount = videoCount;
            this.totalSize = totalSize;
            this.width = width;
            this.height = height;
        }
    }

    public LocalVideoFolderAdapter(Context context, int layoutId, List<File> datas) {
        super(context, layoutId, datas);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder != null) {
            Glide.with(mContext).clear(holder.getImageViwe(com.fenrerix.video.R.id.iv_cover));
        }
        super.onViewRecycled(holder);
    }

    public void setSummaries(Map<String, FolderVideoSummary> summaries) {
        // Stores a copy, so later edits to the caller's map do not change what is bound; null
        // becomes an empty map. Cards change only after the adapter is notified.
        this.summaries = summaries == null ? new HashMap<String, FolderVideoSummary>() : new HashMap<>(summaries);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode always drops the selection, so entering it again starts empty.
        if (!selectionMode) {
            selectedPaths.clear();
        }
    }

    /**
     * Returns the new state: true when the path was just added, false when it was removed or the
     * file is null.
     */
    public boolean toggleSelection(File file) {
        if (file == null) {
            return false;
        }
        String path = file.getAbsolutePath();
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            return false;
        }
        selectedPaths.add(path);
        return true;
    }

    public void setFileSelected(File file, boolean selected) {
        if (file == null) {
            return;
        }
        String path = file.getAbsolutePath();
        if (selected) {
            selectedPaths.add(path);
        } else {
            selectedPaths.remove(path);
        }
    }

    public void clearSelection() {
        selectedPaths.clear();
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    public boolean isAllSelected() {
        // Compares counts only; an empty list is never "all selected".
        return !mDatas.isEmpty() && selectedPaths.size() == mDatas.size();
    }

    /**
     * Works as a select-all toggle. When everything is selected it clears the selection; otherwise
     * it replaces the selection with the path of every item.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedPaths.clear();
            return;
        }
        selectedPaths.clear();
        for (File file : mDatas) {
            selectedPaths.add(file.getAbsolutePath());
        }
    }

    /**
     * Returns the files in list order, not in the order they were selected.
     */
    public List<File> getSelectedFiles() {
        List<File> files = new ArrayList<>();
        for (File file : mDatas) {
            if (selectedPaths.contains(file.getAbsolutePath())) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public void convert(ViewHolder holder, File localVideo, int position) {
        ImageView ivCover = holder.getImageViwe(com.fenrerix.video.R.id.iv_cover);
        ImageView ivSelect = holder.getImageViwe(R.id.ivSelect);
        View option = holder.getView(R.id.option);
        View selectionOverlay = holder.getView(R.id.selectionOverlay);
        boolean selected = selectedPaths.contains(localVideo.getAbsolutePath());
        boolean oldAbCameraFolder = AbCameraMediaRepository.isOldAbCameraFolder(localVideo);
        boolean onlyMarkerFolder = OnlyMarkerSessionRepository.hasSession(mContext, localVideo.getName());
        String sportScene = SportSceneUtil.loadMatchName(mContext, localVideo);
        try {
            long timestamp = Long.parseLong(localVideo.getName());
            Date date = new Date(timestamp);
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String currentYear = yearFormat.format(new Date());
            String targetYear = yearFormat.format(date);
            String displayTime = currentYear.equals(targetYear)
                    ? new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date)
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
            holder.setText(R.id.tv_folder_title, onlyMarkerFolder
                    ? "原相机 · " + displayTime
                    : (sportScene.isEmpty() ? displayTime : sportScene));
            holder.setText(R.id.tv_update, onlyMarkerFolder
                    ? "系统相机视频 · " + OnlyMarkerSessionRepository.getSessionMarkerCount(mContext, localVideo.getName()) + "次打点"
                    : "更新于 " + displayTime);
        } catch (Exception unused) {
            holder.setText(R.id.tv_folder_title, onlyMarkerFolder
                    ? "原相机"
                    : (sportScene.isEmpty() ? localVideo.getName() : sportScene));
            holder.setText(R.id.tv_update, onlyMarkerFolder
                    ? "系统相机视频 · " + OnlyMarkerSessionRepository.getSessionMarkerCount(mContext, localVideo.getName()) + "次打点"
                    : "更新时间未知");
        }

        FolderVideoSummary summary = summaries.get(localVideo.getAbsolutePath());
        String sceneLabel = SportSceneUtil.loadSportScene(mContext, localVideo);
        // Folders with no stored scene default to the basketball label, except old AbCamera and
        // marker-only folders, which stay unlabelled.
        if (sceneLabel.length() == 0 && !oldAbCameraFolder && !onlyMarkerFolder) {
            sceneLabel = SportSceneUtil.sportSceneLabelOf("basketball");
        }
        int videoWidth = summary == null ? 0 : summary.width;
        int videoHeight = summary == null ? 0 : summary.height;
        // Without a summary the label is read from the file; with one, the summary's largest
        // dimensions are used. The dimension-only label is a last fallback and applies only when a
        // summary exists.
        String resolutionLabel = summary == null
                ? VideoResolutionLabelUtil.labelFromFile(localVideo)
                : VideoResolutionLabelUtil.labelForFile(localVideo, videoWidth, videoHeight);
        if (resolutionLabel.length() <= 0) {
            resolutionLabel = summary == null ? "" : VideoResolutionLabelUtil.labelForDimensions(videoWidth, videoHeight);
        }
        // The combined scene and resolution line is hidden when both parts are empty.
        String sportSceneDisplay = VideoResolutionLabelUtil.joinWithDash(sceneLabel, resolutionLabel);
        if (sportSceneDisplay.length() == 0) {
            holder.setVisible(R.id.tv_sport_scene, View.GONE);
        } else {
            holder.setVisible(R.id.tv_sport_scene, View.VISIBLE);
            holder.setText(R.id.tv_sport_scene, sportSceneDisplay);
        }
        String dimensions = summary == null ? "" : VideoResolutionLabelUtil.formatDimensions(videoWidth, videoHeight);
        if (dimensions.length() == 0) {
            holder.setVisible(R.id.tv_original_resolution, View.GONE);
        } else {
            holder.setVisible(R.id.tv_original_resolution, View.VISIBLE);
            holder.setText(R.id.tv_original_resolution, dimensions);
        }
        // Without a cover, the pending request is cleared before the placeholder is set, so an
        // earlier load for this recycled view cannot overwrite it.
        if (summary != null && summary.coverSource != null) {
            Glide.with(mContext)
                    .load(summary.coverSource)
                    .apply(COVER_REQUEST_OPTIONS)
                    .into(ivCover);
        } else {
            Glide.with(mContext).clear(ivCover);
            ivCover.setImageResource(R.mipmap.em_empty_photo);
        }
        // Shows a loading message until a summary arrives, then the count and formatted total
        // size.
        holder.setText(R.id.tv_video_num, summary == null
                ? "正在读取视频信息…"
                : (summary.videoCount + "个视频  " + StringUtils.formatFileSize(summary.totalSize)));
        holder.setVisible(R.id.tv_size, View.GONE);
        holder.setText(R.id.tv_location, localVideo.getAbsolutePath());
        holder.getView(R.id.cardContainer).setBackgroundResource(selected
                ? R.drawable.bg_local_video_card_selected
                : R.drawable.bg_local_video_card);
        if (selectionOverlay != null) {
            selectionOverlay.setVisibility(View.GONE);
        }
        ivSelect.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        ivSelect.setImageResource(selected ? R.mipmap.ico_circle_checked : R.mipmap.ico_circle_uncheck);
        // The options button is hidden for old AbCamera and marker-only folders. In selection mode
        // it is dimmed and disabled, and its handler checks selectionMode again.
        option.setVisibility(oldAbCameraFolder || onlyMarkerFolder ? View.GONE : View.VISIBLE);
        option.setAlpha(selectionMode ? 0.35f : 1f);
        option.setEnabled(!selectionMode && !oldAbCameraFolder && !onlyMarkerFolder);

        // The position is looked up at click time, and clicks are dropped while the holder has no
        // bound position, for example after its item has been removed. This listener is attached
        // only to the select icon.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int adapterPosition = holder.getBindingAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ((LocalVideoItemClickListener) mOnItemClickListener).onItemClick(v, holder, adapterPosition);
                }
            }
        };

        holder.getImageViwe(R.id.option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionMode && mOnItemClickListener != null) {
                    int adapterPosition = holder.getBindingAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ((LocalVideoItemClickListener) mOnItemClickListener).onOptionClick(v, holder, adapterPosition);
                }
            }
        });
        ivSelect.setOnClickListener(clickListener);
    }

    /**
     * Returns the first non-null cover location, skipping null entries. With a null context every
     * lookup yields null, so the result is null.
     */
    public static Object findFirstCover(Context context, List<VideoInfo> videos) {
        if (videos == null || videos.isEmpty()) {
            return null;
        }
        for (VideoInfo video : videos) {
            if (video == null) {
                continue;
            }
            Object cover = context == null ? null : AbCameraMediaRepository.getInfoLocation(context, video);
            if (cover != null) {
                return cover;
            }
        }
        return null;
    }

    /**
     * Counts the non-null videos, sums their sizes and keeps the dimensions with the largest area.
     * Sizes are resolved from path and URI when a context is given; otherwise getSize is used,
     * clamped at 0. Dimensions come from VideoInfo when both are positive and are probed
     * otherwise.
     */
    public static FolderVideoSummary summarizeFolder(Context context, List<VideoInfo> videos) {
        Object coverSource = findFirstCover(context, videos);
        int videoCount = 0;
        long totalSize = 0L;
        int bestWidth = 0;
        int bestHeight = 0;
        long bestArea = 0L;
        if (videos != null) {
            for (VideoInfo video : videos) {
                if (video == null) {
                    continue;
                }
                videoCount++;
                totalSize += context == null ? Math.max(0L, video.getSize()) : AbCameraMediaRepository.resolveFileSize(context, video.getPath(), video.getUri());
                Pair<Integer, Integer> size = video.getWidth() > 0 && video.getHeight() > 0
                        ? new Pair<>(video.getWidth(), video.getHeight())
                        : VideoResolutionLabelUtil.videoDimensions(video);
                int width = size == null || size.first == null ? 0 : size.first;
                int height = size == null || size.second == null ? 0 : size.second;
                // The area is computed in long because width times height can exceed the int
                // range. Example: 1920x1080 (2,073,600) then 3840x2160 (8,294,400) gives
                // 3840x2160. A tie keeps the earlier video, and when no size is known the result
                // stays 0x0.
                long area = (long) Math.max(width, 0) * (long) Math.max(height, 0);
                if (area > bestArea) {
                    bestArea = area;
                    bestWidth = width;
                    bestHeight = height;
                }
            }
        }
        return new FolderVideoSummary(coverSource, videoCount, totalSize, bestWidth, bestHeight);
    }
}
