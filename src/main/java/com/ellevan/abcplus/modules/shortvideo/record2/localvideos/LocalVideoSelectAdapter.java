/*
 * Renders a mixed list of whole videos and pre-cut segments for a RecyclerView, using two item
 * delegates chosen by the element's runtime type. Each delegate's convert step calls
 * convertVideoItem or bindSegmentItem. These fill text, thumbnails and status badges from public
 * state fields that the host sets through setters: selection modes, key sets, follow-ball and AI
 * commentary flags, and the playing row. Taps on check boxes, badges and more buttons are turned
 * into calls on listener interfaces, and some are gated by the current mode. None of the setters
 * notify the RecyclerView, so the host must refresh rows after changing state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.SegmentedRecordUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.SegmentNarrationStore;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.baseproject.widget.imageview.RoundImageView;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.utils.DateUtil;
import com.fenrerix.shortvideo.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 本地视频列表 Adapter
 * 内置 VideoInfo item 与预切割 segment item 两种渲染模式
 */
public class LocalVideoSelectAdapter extends MultiItemTypeAdapter<Object> {

    /**
     * One second in microseconds, the unit Glide's frame() option expects, so each thumbnail is
     * the frame one second into its video.
     */
    public static final long FRAME_TIME_US = 1_000_000L;

    /**
     * Shared by both item kinds: decodes at 360x240 with RGB_565 (two bytes per pixel instead of
     * four), caches the transformed resource on disk, then center-crops; shows a placeholder while
     * loading and a fallback image when decoding fails.
     */
    public static final RequestOptions THUMBNAIL_OPTIONS = new RequestOptions()
            .frame(FRAME_TIME_US)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .format(DecodeFormat.PREFER_RGB_565)
            .override(360, 240)
            .placeholder(R.drawable.shape_default_image)
            .error(R.mipmap.pic_shootvideo)
            .centerCrop();

    // --- Listener Interfaces ---
    public interface OnDeleteClickListener { void onDeleteClick(VideoInfo video, int position); }
    public interface OnVideoSelectionClickListener { void onVideoSelectionClick(VideoInfo video, int position); }
    /**
     * Unlike the selection listener, this one also receives the tapped view as an anchor.
     */
    public interface OnVideoMoreClickListener { void onVideoMoreClick(View anchorView, VideoInfo video, int position); }
    public interface OnSegmentSelectionClickListener { void onSegmentSelectionClick(LocalVideoSelectFragment.PreClipSegment segment, int position); }
    public interface OnSegmentMoreClickListener { void onSegmentMoreClick(View anchorView, LocalVideoSelectFragment.PreClipSegment segment, int position); }
    public interface OnSegmentFollowBallClickListener { void onSegmentFollowBallClick(LocalVideoSelectFragment.PreClipSegment segment, int position); }
    public interface OnSegmentAiCommentaryClickListener { void onSegmentAiCommentaryClick(LocalVideoSelectFragment.PreClipSegment segment, int position); }
    public interface OnSegmentCommentaryEditClickListener { void onSegmentCommentaryEditClick(LocalVideoSelectFragment.PreClipSegment segment, int position); }

    /**
     * Every listener field stays null until its setter is called; each click handler checks for
     * null, so an unset listener turns that tap into a no-op.
     */
    public OnDeleteClickListener deleteClickListener;
    public OnVideoSelectionClickListener videoSelectionListener;
    public OnVideoMoreClickListener videoMoreClickListener;
    public OnSegmentSelectionClickListener segmentSelectionListener;
    public OnSegmentMoreClickListener segmentMoreClickListener;
    public OnSegmentFollowBallClickListener followBallClickListener;

    public OnSegmentAiCommentaryClickListener aiCommentaryClickListener;

    public OnSegmentCommentaryEditClickListener commentaryEditClickListener;

    // --- State ---
    public int selectedPosition = -1;
    /**
     * -1 means no row is playing; setPlayingState keeps it -1 whenever playback is inactive.
     */
    public int playingPosition = -1;
    /**
     * True only when a non-negative playing position was set as active; bindPlayingStatus reads it
     * together with playingPosition.
     */
    public boolean playbackActive;
    /**
     * Implies playbackActive; it decides between running and pausing the playing animation.
     */
    public boolean playbackRunning;
    /**
     * When true, segment rows show a check box, and segment selection taps are forwarded; it also
     * makes handleCheckTouch consume touches.
     */
    public boolean segmentSelectionMode;
    /**
     * Same role as segmentSelectionMode for video rows; in this mode the video more button is
     * hidden.
     */
    public boolean videoSelectionMode;
    public boolean followBallEnabled;
    public boolean aiCommentaryEnabled;
    public String groupKey;
    /**
     * Compared against file names with their last extension removed, to title the matching row
     * "原视频".
     */
    public String originalVideoName;

    /**
     * Read only by getVideoBadgeLabel, together with highlightMode.
     */
    public String matchVideoPath;    // 全场视频的path
    public boolean highlightMode;    // 是否集锦模式

    /**
     * Final sets whose contents are replaced by the state setters, which clear them and copy in
     * the caller's keys, so later changes to the caller's set do not leak in.
     */
    public final HashSet<String> selectedSegmentKeys = new HashSet<>();
    public final HashSet<String> selectedVideoKeys = new HashSet<>();
    public final HashSet<String> followBallKeys = new HashSet<>();

    public final HashSet<String> aiCommentaryKeys = new HashSet<>();

    /**
     * Filled lazily by getResolutionLabel, keyed by getVideoKey, so each video's label is computed
     * once and reused on later binds.
     */
    public final Map<String, String> resolutionLabelCache = new HashMap<>();

    /**
     * @param itemLayoutId 视频 item 布局 ID
     * @param originalVideoName 原视频文件名（不含扩展名），用于标注来源
     * @param data 混合列表：VideoInfo 或 PreClipSegment
     */
    public LocalVideoSelectAdapter(Context context, int itemLayoutId, String originalVideoName, List data) {
        // The list may hold VideoInfo and PreClipSegment objects side by side; each delegate below
        // claims one of the two types.
        super(context, data);
        this.originalVideoName = originalVideoName;
        // Video rows use the layout id passed by the caller.
        addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof VideoInfo;
            }

            @Override
            public int getItemViewLayoutId() {
                return itemLayoutId;
            }

            @Override
            public void convert(ViewHolder holder, Object item, Object payload, int position, int itemCount) {
                // The payload is ignored, so every bind redraws the whole row.
                convertVideoItem(holder, (VideoInfo) item, position);
            }
        });
        // Segment rows always use the fixed pre-clip layout.
        addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof LocalVideoSelectFragment.PreClipSegment;
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_preclip_segment;
            }

            @Override
            public void convert(ViewHolder holder, Object item, Object payload, int position, int itemCount) {
                bindSegmentItem(holder, (LocalVideoSelectFragment.PreClipSegment) item, position);
            }
        });
    }

    // --- VideoInfo Item Rendering ---

    public final void convertVideoItem(ViewHolder holder, VideoInfo videoInfo, int position) {
        // ivDelete and ivMore are null-checked below because the caller-supplied layout may not
        // contain them.
        RoundImageView ivCover = holder.getView(com.fenrerix.video.R.id.iv_cover);
        ImageView ivDelete = holder.getView(cn.goodball.cut.R.id.iv_delete);
        ImageView ivMore = holder.getView(cn.goodball.cut.R.id.iv_more);

        // Duration is shown only for videos with a path; getDuration() is divided by 1000 before
        // formatting, e.g. 65000 becomes 65.
        if (!TextUtils.isEmpty(videoInfo.getPath())) {
            holder.setVisible(R.id.tv_duration, View.VISIBLE);
            holder.setText(R.id.tv_duration, DateUtil.formatDuration(videoInfo.getDuration() / 1000));
        } else {
            holder.setVisible(R.id.tv_duration, View.GONE);
        }

        // The sport scene label is re-read on every bind, while the resolution part comes from the
        // cache; an empty joined result hides the overlay.
        String sportSceneOverlay = VideoResolutionLabelUtil.joinWithDash(getSportSceneLabel(videoInfo), getResolutionLabel(videoInfo));
        if (TextUtils.isEmpty(sportSceneOverlay)) {
            holder.setVisible(R.id.tv_sport_scene, View.GONE);
        } else {
            holder.setVisible(R.id.tv_sport_scene, View.VISIBLE);
            holder.setText(R.id.tv_sport_scene, sportSceneOverlay);
        }

        String resolutionLabel = VideoResolutionLabelUtil.formatResolutionWithFrames(videoInfo);
        // The frames-per-resolution line is hidden in landscape even when a label exists.
        if (!TextUtils.isEmpty(resolutionLabel) && mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            holder.setVisible(R.id.tv_original_resolution, View.VISIBLE);
            holder.setText(R.id.tv_original_resolution, resolutionLabel);
        } else {
            holder.setVisible(R.id.tv_original_resolution, View.GONE);
        }

        // 视频角标：全场 / 集锦
        holder.setVisible(R.id.tv_video_badge, View.GONE);

        // Title priority: segment file name, then the original video, then the file name with
        // every ".mp4" removed, e.g. "clip.mp4" becomes "clip".
        if (!TextUtils.isEmpty(videoInfo.getName())) {
            if (SegmentedRecordUtil.isSegmentFileName(videoInfo.getName())) {
                // 分段录制：显示"第 X 段"
                int segmentIndex = SegmentedRecordUtil.parsePartIndex(videoInfo.getName());
                // The index from SegmentedRecordUtil.parsePartIndex is shown plus one, so 0 shows as "第 1 段".
                holder.setText(cn.goodball.cut.R.id.tv_title, "第 " + (segmentIndex + 1) + " 段");
            } else if (!TextUtils.isEmpty(originalVideoName) && isOriginalVideo(videoInfo.getName())) {
                holder.setText(cn.goodball.cut.R.id.tv_title, "原视频");
            } else {
                holder.setText(cn.goodball.cut.R.id.tv_title, videoInfo.getName().replace(".mp4", ""));
            }
        }

        // Rows are reused, so the selected state and background are reset before the playing state
        // is bound.
        View root = holder.getView(R.id.cl_root);
        root.setSelected(false);
        root.setBackgroundResource(R.drawable.bg_cut_video_item_normal);
        bindPlayingStatus(holder, position);

        // Video rows are keyed by getVideoKey against selectedVideoKeys.
        bindSelectCheck(holder, getVideoKey(videoInfo), videoSelectionMode, selectedVideoKeys);

        View selectHit = holder.getView(R.id.fl_select_check_hit);
        View selectCheck = holder.getView(R.id.tv_select_check);
        // The larger hit frame is preferred; both it and the check view get the same listener, so
        // a tap on either one selects the row.
        View selectTarget = selectHit != null ? selectHit : selectCheck;
        // bindSelectCheck above has just cleared these listeners, so this must run after it.
        if (selectTarget != null || selectCheck != null) {
            View.OnClickListener selectionClickListener = v -> onVideoSelectionClicked(videoInfo, position, v);
            bindCheckClick(selectTarget, selectionClickListener);
            bindCheckClick(selectCheck, selectionClickListener);
        }

        // The delete icon is always hidden, but its listener is still bound.
        if (ivDelete != null) {
            ivDelete.setVisibility(View.GONE);
            ivDelete.setOnClickListener(v -> onDeleteClicked(videoInfo, position, v));
        }
        if (ivMore != null) {
            // In video selection mode the more button is hidden and its listener is dropped, so a
            // reused view keeps no earlier callback.
            ivMore.setVisibility(videoSelectionMode ? View.GONE : View.VISIBLE);
            if (!videoSelectionMode) {
                ivMore.setOnClickListener(v -> onVideoMoreClicked(videoInfo, position, v));
            } else {
                ivMore.setOnClickListener(null);
            }
        }

        // A time of 0 or less, meaning no usable date or file time, hides the field.
        long createTime = getVideoCreateTime(videoInfo);
        if (createTime > 0) {
            holder.setVisible(R.id.tv_create_time, View.VISIBLE);
            holder.setText(R.id.tv_create_time, DateUtil.formatDate(createTime, "yyyy-MM-dd HH:mm"));
        } else {
            holder.setVisible(R.id.tv_create_time, View.GONE);
        }

        // A size of zero or less hides the size line.
        if (videoInfo.getSize() > 0) {
            holder.setVisible(R.id.tv_size, View.VISIBLE);
            holder.setText(R.id.tv_size, "大小:" + StringUtils.formatFileSize(videoInfo.getSize()));
        } else {
            holder.setVisible(R.id.tv_size, View.GONE);
        }

        // The repository decides what Glide loads for this video.
        Object coverSource = AbCameraMediaRepository.getInfoLocation(mContext, videoInfo);
        Glide.with(mContext).load(coverSource).apply(THUMBNAIL_OPTIONS).into(ivCover);
    }

    /**
     * Tries the date string as a number first; an empty or unparsable date, e.g. "abc", falls
     * through to the file's lastModified(), which is 0 for a missing file; with no path the result
     * is 0.
     */
    public final long getVideoCreateTime(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return 0;
        }
        if (!TextUtils.isEmpty(videoInfo.getDate())) {
            try {
                return Long.parseLong(videoInfo.getDate());
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(videoInfo.getPath())) {
            return new File(videoInfo.getPath()).lastModified();
        }
        return 0;
    }


    @NonNull
    public final String getResolutionLabel(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return "";
        }
        String key = getVideoKey(videoInfo);
        if (TextUtils.isEmpty(key)) {
            return VideoResolutionLabelUtil.labelForVideo(videoInfo);
        }
        if (resolutionLabelCache.containsKey(key)) {
            return resolutionLabelCache.get(key);
        }

        String label = VideoResolutionLabelUtil.labelForVideo(videoInfo);
        resolutionLabelCache.put(key, label);
        return label;
    }

    // --- PreClipSegment Item Rendering ---

    public final void bindSegmentItem(ViewHolder holder, LocalVideoSelectFragment.PreClipSegment segment, int position) {
        // A null segment leaves the reused view exactly as it was.
        if (segment == null) return;

        View root = holder.getView(R.id.cl_root);
        if (root != null) {
            root.setSelected(false);
            root.setBackgroundResource(R.drawable.bg_cut_video_item_normal);
        }
        bindPlayingStatus(holder, position);
        String segmentKey = getSegmentKey(segment);
        // Segment rows are keyed by the segment's own key against selectedSegmentKeys; the
        // follow-ball and AI badges use the same key.
        bindSelectCheck(holder, segmentKey, segmentSelectionMode, selectedSegmentKeys);
        bindFollowBallCheck(holder, segment, position, segmentKey);

        bindAiCommentaryCheck(holder, segment, position, segmentKey);
        View selectCheckHit = holder.getView(R.id.fl_select_check_hit);
        View selectCheck = holder.getView(R.id.tv_select_check);
        View selectCheckTarget = selectCheckHit != null ? selectCheckHit : selectCheck;
        // As with video rows, the click listeners must be added after bindSelectCheck has cleared
        // them.
        if (selectCheckTarget != null || selectCheck != null) {
            View.OnClickListener selectionClickListener = v ->
                    onSegmentSelectionClicked(segment, position, v);
            bindCheckClick(selectCheckTarget, selectionClickListener);
            bindCheckClick(selectCheck, selectionClickListener);
        }

        RoundImageView ivCover = holder.getView(com.fenrerix.video.R.id.iv_cover);

        // Zero-pads to two digits, e.g. index 3 shows "03" and 12 shows "12"; the fixed locale
        // keeps the digits the same on any device language.
        holder.setText(R.id.tv_segment_index, String.format(Locale.CHINA, "%02d", segment.index));
        holder.setText(R.id.tv_segment_title, getSegmentTitle(segment));
        holder.setText(R.id.tv_segment_range, segment.rangeText);
        // The "主机位：" prefix is added only when segment.subCamera is false.
        holder.setText(R.id.tv_segment_source, (segment.subCamera ? "" : "主机位：") + segment.sourceName);

        bindNarrationPreview(holder, segment, position);

        // The status label is always hidden on segment rows.
        holder.setVisible(R.id.tv_segment_status, View.GONE);

        String dur = segment.durationText;
        // Strips the "预计 " prefix from the duration text; a null duration shows as empty.
        holder.setText(R.id.tv_segment_duration, dur != null ? dur.replace("预计 ", "") : "");

        // Thumbnail
        if (ivCover != null) {
            // The cover comes from the segment's source video, so segments of one source show the
            // same frame at FRAME_TIME_US.
            Object coverSource = AbCameraMediaRepository.getInfoLocation(mContext, segment.sourceVideo);
            Glide.with(mContext).load(coverSource).apply(THUMBNAIL_OPTIONS).into(ivCover);
        }

        ImageView ivMore = holder.getView(cn.goodball.cut.R.id.iv_more);
        if (ivMore != null) {
            // In selection mode the button shows only where a screen listens to it.
            ivMore.setVisibility(segmentSelectionMode && segmentMoreClickListener == null ? View.GONE : View.VISIBLE);
            // Mirrors the visibility rule above so that a hidden button never keeps a listener.
            if (!segmentSelectionMode || segmentMoreClickListener != null) {
                ivMore.setOnClickListener(v -> onSegmentMoreClicked(segment, position, v));
            } else {
                ivMore.setOnClickListener(null);
            }
        }
    }

    /**
     * A row counts as playing only when playback is active and its position equals
     * playingPosition. Non-playing rows cancel and rewind to progress 0 so a reused view shows no
     * leftover frame. A running row starts the animation only if it is not already animating, so
     * rebinds do not restart it. A paused row holds its current frame.
     */
    public final void bindPlayingStatus(ViewHolder holder, int position) {
        LottieAnimationView ivPlayingStatus = holder.getView(R.id.iv_playing_status);
        if (ivPlayingStatus == null) {
            return;
        }

        boolean isPlaying = playbackActive && position == playingPosition;
        ivPlayingStatus.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        ivPlayingStatus.setRepeatCount(ValueAnimator.INFINITE);
        if (!isPlaying) {
            ivPlayingStatus.cancelAnimation();
            ivPlayingStatus.setProgress(0f);
        } else if (playbackRunning) {
            if (!ivPlayingStatus.isAnimating()) {
                ivPlayingStatus.playAnimation();
            }
        } else {
            ivPlayingStatus.pauseAnimation();
        }
    }


    /**
     * The check is visible only in selection mode with a non-empty key, and checked only if
     * visible and the key is in the set. All click and touch listeners are cleared here and
     * re-added by bindCheckClick. With no check view, any earlier touch delegate on the root is
     * removed.
     */
    public final void bindSelectCheck(ViewHolder holder, String key, boolean selectionMode, Set<String> selectedKeys) {
        View root = holder.getView(R.id.cl_root);
        TextView selectCheck = holder.getView(R.id.tv_select_check);
        if (selectCheck == null) {
            clearTouchDelegate(root);
            return;
        }
        View selectCheckHit = holder.getView(R.id.fl_select_check_hit);
        boolean visible = selectionMode && !TextUtils.isEmpty(key);
        boolean checked = visible && selectedKeys != null && selectedKeys.contains(key);
        if (selectCheckHit != null) {
            selectCheckHit.setVisibility(visible ? View.VISIBLE : View.GONE);
            selectCheckHit.setClickable(visible);
            selectCheckHit.setFocusable(false);
            selectCheckHit.setOnClickListener(null);
            selectCheckHit.setOnTouchListener(null);
        }
        selectCheck.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The check view itself stays non-clickable here; bindCheckClick makes it clickable again.
        selectCheck.setClickable(false);
        selectCheck.setFocusable(false);
        selectCheck.setOnClickListener(null);
        selectCheck.setOnTouchListener(null);
        selectCheck.setText(checked ? "✓" : "");
        selectCheck.setBackgroundResource(checked ? R.drawable.bg_preclip_select_checked : R.drawable.bg_preclip_select_unchecked);
        updateTouchDelegate(root, selectCheckHit, visible);
    }

    /**
     * Routes raw touches through handleCheckTouch and brings the view to the front so it draws
     * above, and takes touches before, overlapping siblings.
     */
    public final void bindCheckClick(View target, View.OnClickListener listener) {
        if (target == null) {
            return;
        }
        target.setClickable(true);
        target.setFocusable(false);
        target.setOnClickListener(listener);
        target.setOnTouchListener((v, event) -> handleCheckTouch(v, event));
        target.bringToFront();
    }

    /**
     * Shown only while AI commentary is on and the key is non-empty; white text on the checked
     * background when the key is in aiCommentaryKeys, gray 0xFF6B7280 otherwise.
     */
    public final void bindAiCommentaryCheck(ViewHolder holder, LocalVideoSelectFragment.PreClipSegment segment, int position, String segmentKey) {
        TextView checkView = holder.getView(R.id.tv_ai_commentary_check);
        if (checkView == null) {
            return;
        }

        boolean visible = aiCommentaryEnabled && segment != null && !TextUtils.isEmpty(segmentKey);
        checkView.setVisibility(visible ? View.VISIBLE : View.GONE);
        checkView.setClickable(visible);
        checkView.setFocusable(false);
        if (!visible) {
            checkView.setOnClickListener(null);
            return;
        }

        boolean checked = aiCommentaryKeys.contains(segmentKey);
        checkView.setText("字");
        checkView.setTextColor(checked ? Color.WHITE : 0xFF6B7280);
        checkView.setBackgroundResource(checked ? R.drawable.bg_preclip_select_checked : R.drawable.bg_preclip_select_unchecked);
        checkView.setOnClickListener(v -> onAiCommentaryClicked(segment, position, v));
        checkView.bringToFront();
    }

    /**
     * Shows narration text under the segment and taps on it open the commentary editor; with no
     * text it hides and drops its listener.
     */
    public final void bindNarrationPreview(ViewHolder holder,
                                      LocalVideoSelectFragment.PreClipSegment segment,
                                      int position) {
        TextView previewView = holder.getView(R.id.tv_ai_commentary_preview);
        if (previewView == null) {
            return;
        }

        String segmentId = segment == null ? "" : segment.getSegmentId();
        String runtimeNarration = segment == null ? "" : SegmentNarrationStore.getInstance().getNarration(segmentId);
        if (!TextUtils.isEmpty(runtimeNarration)) {
            // Logs only when the store has narration for this segment id.
            Log.i("NarrationBind", "hit " + segmentId);
        }

        // Narration from SegmentNarrationStore wins and is shown even when AI commentary is off;
        // segment.aiCommentary is used only while the feature is on.
        String text = !TextUtils.isEmpty(runtimeNarration)
                ? runtimeNarration
                : (aiCommentaryEnabled && segment != null ? segment.aiCommentary : "");

        boolean hasText = !TextUtils.isEmpty(text);
        previewView.setVisibility(hasText ? View.VISIBLE : View.GONE);
        if (!hasText) {
            previewView.setOnClickListener(null);
            return;
        }

        previewView.setText(text);
        // The text color is set on each bind because the view is reused.
        previewView.setTextColor(0xFF1C1E21);
        previewView.setOnClickListener(v -> onCommentaryEditClicked(segment, position, v));
    }

    /**
     * A segment can be toggled only when the feature is on, the segment supports it, and it has a
     * key. Being checked depends only on followBallKeys. The badge shows if either holds, so a key
     * still in the set with the feature off stays visible and white but gets no click listener.
     */
    public final void bindFollowBallCheck(ViewHolder holder, LocalVideoSelectFragment.PreClipSegment segment, int position, String segmentKey) {
        TextView followBallCheck = holder.getView(R.id.tv_follow_ball_check);
        if (followBallCheck == null) {
            return;
        }

        boolean supportsFollow = followBallEnabled
                && segment != null
                && segment.followBallSupported
                && !TextUtils.isEmpty(segmentKey);
        boolean checked = !TextUtils.isEmpty(segmentKey) && followBallKeys.contains(segmentKey);
        boolean visible = supportsFollow || checked;
        followBallCheck.setVisibility(visible ? View.VISIBLE : View.GONE);
        followBallCheck.setClickable(supportsFollow);
        followBallCheck.setFocusable(false);
        if (!visible) {
            followBallCheck.setOnClickListener(null);
            return;
        }

        followBallCheck.setText("跟");
        followBallCheck.setTextColor(checked ? Color.WHITE : 0xFF6B7280);
        followBallCheck.setBackgroundResource(checked ? R.drawable.bg_preclip_select_checked : R.drawable.bg_preclip_select_unchecked);
        followBallCheck.setOnClickListener(supportsFollow ? v -> onFollowBallClicked(segment, position, v) : null);
        followBallCheck.bringToFront();
    }

    /**
     * Any old delegate is removed first. Enlarging the hit area is posted so that it runs after
     * layout, when the hit rect and root size are known.
     */
    public final void updateTouchDelegate(View root, View hitView, boolean visible) {
        if (root == null) {
            return;
        }
        root.setTouchDelegate(null);
        if (!visible || hitView == null) {
            return;
        }
        root.post(() -> expandTouchArea(hitView, root));
    }

    /**
     * Grows the hit rect 18dp to the left (clamped at 0) and down (clamped at root height), from
     * the root's top to its right edge. E.g. at density 2, a rect (600,20,660,80) in a 700x200
     * root becomes (564,0,700,116). A hidden target or an unlaid root clears the delegate instead.
     */
    public final void expandTouchArea(View target, View root) {
        if (target.getVisibility() != View.VISIBLE || root.getWidth() <= 0) {
            root.setTouchDelegate(null);
            return;
        }
        Rect rect = new Rect();
        target.getHitRect(rect);
        int extra = dpToPx(18);
        rect.left = Math.max(0, rect.left - extra);
        rect.top = 0;
        rect.right = root.getWidth();
        rect.bottom = Math.min(root.getHeight(), rect.bottom + extra);
        root.setTouchDelegate(new TouchDelegate(rect, target));
    }

    public final void clearTouchDelegate(View root) {
        if (root != null) {
            root.setTouchDelegate(null);
        }
    }

    /**
     * Outside both selection modes it returns false, so normal click handling applies. Inside them
     * every event is consumed: DOWN sets pressed, UP clears it and fires the click, and CANCEL
     * clears it without a click.
     */
    public final boolean handleCheckTouch(View v, MotionEvent event) {
        if (!segmentSelectionMode && !videoSelectionMode) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                v.performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                return true;
            default:
                return true;
        }
    }

    public final int dpToPx(float dp) {
        // Rounds to the nearest pixel, e.g. 18dp at density 2.75 is 49.5, which gives 50.
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }

    // --- Click Handlers ---

    public final void onDeleteClicked(VideoInfo video, int position, View anchor) {
        if (deleteClickListener != null) deleteClickListener.onDeleteClick(video, position);
    }

    public final void onVideoSelectionClicked(VideoInfo video, int position, View anchor) {
        // The mode is checked again at tap time because it can change after the row was bound.
        if (videoSelectionMode && videoSelectionListener != null) {
            videoSelectionListener.onVideoSelectionClick(video, position);
        }
    }

    public final void onVideoMoreClicked(VideoInfo video, int position, View anchor) {
        if (videoMoreClickListener != null) videoMoreClickListener.onVideoMoreClick(anchor, video, position);
    }

    public final void onSegmentSelectionClicked(LocalVideoSelectFragment.PreClipSegment segment, int position, View anchor) {
        // Same tap-time mode check as for video selection.
        if (segmentSelectionMode && segmentSelectionListener != null) {
            segmentSelectionListener.onSegmentSelectionClick(segment, position);
        }
    }

    public final void onSegmentMoreClicked(LocalVideoSelectFragment.PreClipSegment segment, int position, View anchor) {
        if (segmentMoreClickListener != null) segmentMoreClickListener.onSegmentMoreClick(anchor, segment, position);
    }

    public final void onFollowBallClicked(LocalVideoSelectFragment.PreClipSegment segment, int position, View anchor) {
        if (followBallClickListener != null) followBallClickListener.onSegmentFollowBallClick(segment, position);
    }

    public final void onAiCommentaryClicked(LocalVideoSelectFragment.PreClipSegment segment, int position, View anchor) {
        if (aiCommentaryClickListener != null) aiCommentaryClickListener.onSegmentAiCommentaryClick(segment, position);
    }

    public final void onCommentaryEditClicked(LocalVideoSelectFragment.PreClipSegment segment, int position, View anchor) {
        // Null segments are dropped here because bindNarrationPreview can bind this listener for a
        // null segment.
        if (segment != null && commentaryEditClickListener != null) {
            commentaryEditClickListener.onSegmentCommentaryEditClick(segment, position);
        }
    }

    // --- Public API ---

    public void setMatchVideo(String path, boolean isHighlight) {
        // Only stores the values; rows pick them up on their next bind.
        this.matchVideoPath = path;
        this.highlightMode = isHighlight;
    }

    public void setDeleteClickListener(OnDeleteClickListener l) { this.deleteClickListener = l; }
    public void setVideoSelectionClickListener(OnVideoSelectionClickListener l) { this.videoSelectionListener = l; }
    public void setVideoMoreClickListener(OnVideoMoreClickListener l) { this.videoMoreClickListener = l; }
    public void setSegmentSelectionClickListener(OnSegmentSelectionClickListener l) { this.segmentSelectionListener = l; }
    public void setSegmentMoreClickListener(OnSegmentMoreClickListener l) { this.segmentMoreClickListener = l; }
    public void setFollowBallClickListener(OnSegmentFollowBallClickListener l) { this.followBallClickListener = l; }

    public void setAiCommentaryClickListener(OnSegmentAiCommentaryClickListener l) {
        this.aiCommentaryClickListener = l;
    }

    public void setCommentaryEditClickListener(OnSegmentCommentaryEditClickListener l) {
        this.commentaryEditClickListener = l;
    }

    public void setPlayingPosition(int position, boolean playing) {
        // Uses one flag for both active and running, so a stopped row is never shown as paused.
        setPlayingState(position, playing, playing);
    }

    public void setPlayingState(int position, boolean active, boolean running) {
        // E.g. (3, true, false) gives position 3, active, not running, so the row pauses; (-1,
        // true, true) and (5, false, true) both give -1, inactive and not running.
        this.playingPosition = active ? position : -1;
        this.playbackActive = active && position >= 0;
        this.playbackRunning = playbackActive && running;
    }
    public int getSelectedPosition() { return selectedPosition; }
    public void setSelectedPosition(int position) { this.selectedPosition = position; }
    public void setGroupKey(String groupKey) { this.groupKey = groupKey; }
    public void setSegmentSelectionState(boolean enabled, Set<String> keys) {
        this.segmentSelectionMode = enabled;
        selectedSegmentKeys.clear();
        // A null key set leaves the selection empty; the other state setters below follow the same
        // clear-then-copy rule.
        if (keys != null) selectedSegmentKeys.addAll(keys);
    }
    public void setAiCommentaryState(boolean enabled, Set<String> keys) {
        this.aiCommentaryEnabled = enabled;
        aiCommentaryKeys.clear();
        if (keys != null) aiCommentaryKeys.addAll(keys);
    }
    public void setFollowBallState(boolean enabled, Set<String> keys) {
        this.followBallEnabled = enabled;
        followBallKeys.clear();
        if (keys != null) followBallKeys.addAll(keys);
    }
    public void setVideoSelectionState(boolean enabled, Set<String> keys) {
        this.videoSelectionMode = enabled;
        selectedVideoKeys.clear();
        if (keys != null) selectedVideoKeys.addAll(keys);
    }
    public void setOriginalVideoName(String name) { this.originalVideoName = name; }
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder != null) {
            LottieAnimationView ivPlayingStatus = holder.getView(R.id.iv_playing_status);
            if (ivPlayingStatus != null) {
                // Gets the same cancelAnimation() call as a non-playing row in bindPlayingStatus before the base
                // class recycles the holder.
                ivPlayingStatus.cancelAnimation();
            }
        }
        super.onViewRecycled(holder);
    }

    // --- Internal Helpers ---

    public final String getVideoKey(VideoInfo video) {
        // The key is the path when it is non-empty, otherwise the name, otherwise "", e.g. an
        // empty path and name "a.mp4" gives "a.mp4".
        return video != null ? !TextUtils.isEmpty(video.getPath()) ? video.getPath()
                : !TextUtils.isEmpty(video.getName()) ? video.getName() : "" : "";
    }

    public final String getSegmentKey(LocalVideoSelectFragment.PreClipSegment segment) {
        return segment != null ? segment.getSegmentKey() : "";
    }

    public final String getSegmentTitle(LocalVideoSelectFragment.PreClipSegment segment) {
        // A null segment gets an empty title; otherwise MarkerSegmentTitleFormatter builds it from
        // the label, the camera flag, the sub-segment index and the record.
        return segment == null ? "" : MarkerSegmentTitleFormatter.formatTitle(
                segment.label,
                segment.subCamera,
                segment.getSubSegmentIndex(),
                segment.record
        );
    }

    public final boolean isInRecordDir(String path) {
        // A plain prefix test on the path string against the repository's DCIM folder.
        return !TextUtils.isEmpty(path) && path.startsWith(AbCameraMediaRepository.getDcimFolderPath());
    }

    @NonNull
    public final String getSportSceneLabel(VideoInfo videoInfo) {
        String path = videoInfo == null ? null : videoInfo.getPath();
        // A path read from a null video is passed on as null.
        String sportSceneKey = SportSceneUtil.readSportSceneLabelAt(path);
        if (!TextUtils.isEmpty(sportSceneKey)) {
            return sportSceneKey;
        }
        // Paths under AbCameraMediaRepository.getDcimFolderPath() that have no scene key of their own get the
        // "basketball" label.
        return isInRecordDir(path) ? SportSceneUtil.sportSceneLabelOf("basketball") : "";
    }

    public final boolean isOriginalVideo(String fileName) {
        if (TextUtils.isEmpty(originalVideoName) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        int extIndex = fileName.lastIndexOf('.');
        // Removes only the last extension, and only when the dot is not the first character, e.g.
        // "game.final.mp4" gives "game.final" while ".mp4" stays whole; the match is
        // case-sensitive.
        String nameWithoutExt = extIndex > 0 ? fileName.substring(0, extIndex) : fileName;
        return originalVideoName.equals(nameWithoutExt);
    }

    public final String getVideoBadgeLabel(VideoInfo video) {
        // "全场" requires the path to equal matchVideoPath and the name to match the original video;
        // otherwise highlight mode gives "集锦", and every other case, including an empty path,
        // gives "".
        if (video == null || TextUtils.isEmpty(video.getPath())) return "";
        if (!TextUtils.isEmpty(matchVideoPath) && matchVideoPath.equals(video.getPath()) && isOriginalVideo(video.getName())) {
            return "全场";
        }
        if (highlightMode) return "集锦";
        return "";
    }
}
