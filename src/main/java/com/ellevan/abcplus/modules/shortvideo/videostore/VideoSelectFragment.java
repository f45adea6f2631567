/*
 * Shows the device's local videos in a three-column grid and lets the user pick one or several,
 * then either returns the choice to the caller or moves on to recording, the trimmer, the cover
 * editor or the post editor. The fragment arguments choose one of three loading paths: the app's
 * own camera folders, a paged internal list, or a full scan reported with progress and merged with
 * the "Camera" folder. Read permission is checked first, and a built-in explanation panel is shown
 * until the user asks for access. Each load takes a new loadToken value, and every callback
 * compares its token with it, so results from an older load or from a destroyed view are dropped.
 * Background callbacks hand list changes to the UI thread through runOnUiThread, and the loading
 * overlay is built lazily inside the base class's centre loading view.
 */
package com.ellevan.abcplus.modules.shortvideo.videostore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.home.main.MainFragment;
import com.ellevan.abcplus.modules.shortvideo.adapter.VideoGridViewAdapter;
import com.ellevan.abcplus.modules.shortvideo.clipe.TrimmerActivity;
import com.ellevan.abcplus.modules.shortvideo.cover.CoverActivity;
import com.ellevan.abcplus.modules.shortvideo.record.RecordActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.utils.AudioUtils;
import com.ellevan.abcplus.utils.permission.AppPermissionManager;
import com.ellevan.abcplus.utils.permission.MediaFullAccessGuide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow;
import com.evratix.baseproject.widget.recycleview.CustomGridLayoutManager;
import com.evratix.common.utils.ToastUtils;
import com.evratix.common.utils.recycleviewdecoration.TGridDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.utils.TrimVideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoSelectFragment extends TSListFragment {

    /**
     * Argument keys read in this class. IS_MUL_KEY enables multi-select,
     * ORDERED_MERGE_SELECTION_KEY turns a tap into a numbered selection, and
     * SOURCE_LOCAL_ABCAMERA_KEY switches loading to the app's camera folders.
     */
    public static final String CLASS_NAME_KEY = "class_name";
    public static final String IS_RELOAD_KEY = "is_reload";
    public static final String IS_MUL_KEY = "is_mul";
    public static final String ORDERED_MERGE_SELECTION_KEY = "ordered_merge_selection";
    public static final String BUNDLE_REQUEST_CODE_KEY = "bundle_request_code";
    public static final String BUNDLE_VIDEO_INFO_KEY = "bundle_video_info";
    public static final String ENABLE_MAIN_CAMERA_PICK_KEY = "enable_main_camera_pick";
    public static final String EXTRA_MAIN_VIDEO_PATH_KEY = "extra_main_video_path";
    public static final String SOURCE_LOCAL_ABCAMERA_KEY = "source_local_abcamera";
    public static final String MERGE_ABCAMERA_CAMERA_VIDEOS_KEY = "merge_abcamera_camera_videos";
    public static final String IS_NO_TRIMMER_KEY = "is_no_trimmer";
    public static final String VIDEO_INFO_KEY = "video_info";

    /**
     * Used only by the timing line that onPageLoaded writes for each page.
     */
    public static final String LOG_TAG = "QuickClipAlbumPerf";
    public static final int GRID_SPAN_COUNT = 3;
    /**
     * Number of items asked for by each loadNextPage request in internal-list mode.
     */
    public static final int PAGE_SIZE = 24;

    public static final int REQUEST_CODE_PICK_VIDEO = 9999;
    public static final int REQUEST_CODE_PICK_CAMERA = 9998;

    public VideoGridViewAdapter gridAdapter;

    /**
     * Taken from BUNDLE_REQUEST_CODE_KEY. Any nonzero value makes isRequestedForResult true, so a
     * tap on a video returns it under BUNDLE_VIDEO_INFO_KEY instead of opening the popup.
     */
    public int requestCode = 0;
    public boolean multiSelect = false;
    public boolean enableMainCameraPick = false;
    /**
     * Generation counter. loadLocalVideos, loadAbCameraVideos and reloadLatestVideos each
     * increment it and capture the new value, and onDestroyView increments it too. Any callback
     * carrying an older value returns early.
     */
    public int loadToken = 0;
    public ProgressBar loadingProgress;
    public TextView loadingText;
    public View loadingLayout;
    /**
     * Last value written to loadingProgress. The value -1 means nothing has been written yet, so
     * the first update always applies, and hideLoadingView resets it to -1.
     */
    public int lastProgress = -1;
    /**
     * Only onLocalVideosLoaded sets this to true. Once true, updateLoadingView ignores further
     * updates until the next load resets it to false.
     */
    public boolean loadFinished = false;
    /**
     * Set once a tap has produced a result or navigation. Later taps are then ignored, so a second
     * tap cannot set a second result before the activity finishes.
     */
    public boolean pickDone = false;
    /**
     * Paging state for internal-list mode. nextOffset is the offset for the next request, hasMore
     * says whether more pages exist, and loadingMore blocks overlapping requests.
     */
    public int nextOffset = 0;
    public boolean hasMore = false;
    public boolean loadingMore = false;
    public View permissionLayout;
    /**
     * False until the user taps the panel's button. Until then loadVideosWithPermission shows the
     * explanation panel instead of requesting permission.
     */
    public boolean permissionRequested = false;
    /**
     * Set to true by every handler that puts a new list into mListDatas.
     */
    public boolean listLoaded = false;
    /**
     * Created by showVideoPop. dismissPopup, uploadDirectly and openCoverEditor call hide on it,
     * so they rely on the popup having been built first.
     */
    public ActionPopupWindow actionPopup;
    public static final String IS_NOT_DYNAMIC_KEY = "is_not_dynamic";

    public static VideoSelectFragment newInstance(Bundle bundle) {
        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Bound to the popup's cancel entry.
     */
    public final void dismissPopup() {
        actionPopup.hide();
    }

    @Override
    public boolean isLoadingMoreEnable() {
        return isInternalListOnly();
    }

    @Override
    public boolean isRefreshEnable() {
        return false;
    }

    @Override
    public void onEmptyViewClick() {
    }

    @Override
    public boolean setUseCenterLoading() {
        return true;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public boolean setUseStatusView() {
        return true;
    }

    @Override
    public boolean usePermisson() {
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        if (getArguments() != null) {
            requestCode = getArguments().getInt(BUNDLE_REQUEST_CODE_KEY);
            multiSelect = getArguments().getBoolean(IS_MUL_KEY);
            enableMainCameraPick = getArguments().getBoolean(ENABLE_MAIN_CAMERA_PICK_KEY);
            if (!multiSelect) {
                mToolbarRight.setVisibility(View.GONE);
            }
        }
        AudioUtils.mediaScannerConnection(getContext().getApplicationContext(), null);
        mRvList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The right padding is the negative of spacing_small, while the other sides use the
        // positive value.
        mRvList.setPadding(
                0,
                getResources().getDimensionPixelOffset(R.dimen.spacing_small),
                -getResources().getDimensionPixelOffset(R.dimen.spacing_small),
                getResources().getDimensionPixelOffset(R.dimen.spacing_small));
        mRvList.setBackgroundColor(Color.WHITE);

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setCoverPath(null);
        loadVideosWithPermission();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        multiSelect = getArguments() != null && getArguments().getBoolean(IS_MUL_KEY);
        enableMainCameraPick = getArguments() != null && getArguments().getBoolean(ENABLE_MAIN_CAMERA_PICK_KEY);
        gridAdapter = new VideoGridViewAdapter(mActivity, R.layout.item_select_video, mListDatas, multiSelect, enableMainCameraPick);
        // Numbered badges are shown only for ordered merge selection, where the order of taps
        // decides the order of the clips.
        gridAdapter.setNumberBadgeEnabled(isOrderedMergeSelection());
        gridAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Acts only on the first completed pick, on a position inside the list, and on
                // entries that are VideoInfo. Any other entry type is ignored.
                if (!pickDone && position >= 0 && position < getListForTapCheck(VideoSelectFragment.this).size() && getListForTapType(VideoSelectFragment.this).get(position) instanceof VideoInfo) {
                    VideoInfo videoInfo = (VideoInfo) getListForTapItem(VideoSelectFragment.this).get(position);
                    // In ordered mode a tap on a real video behaves like a tap on its checkbox.
                    // The adapter then records the selection and its number, and no result is
                    // sent.
                    if (isOrderedSelectionFromClick(VideoSelectFragment.this) && !TextUtils.isEmpty(videoInfo.getPath())) {
                        View selectedView = view.findViewById(R.id.cb_selected);
                        if (selectedView != null) {
                            selectedView.performClick();
                        }
                        return;
                    }
                    // An item whose getPath() is empty starts recording instead of being picked.
                    if (TextUtils.isEmpty(videoInfo.getPath())) {
                        final boolean isNotDynamic = getArguments() != null && getArguments().getBoolean(IS_NOT_DYNAMIC_KEY);
                        final String className = getArguments() != null ? getArguments().getString(CLASS_NAME_KEY) : null;
                        // 获取传递的 SendDynamicDataBean
                        final SendDynamicDataBean sendDynamicDataBean = getArguments() != null ? (SendDynamicDataBean) getArguments().getParcelable("send_dynamic_data") : null;

                        // 获取权限
                        List<String> permissions = MainFragment.getRecordPermissions(); // 获取权限列表
                        // The record permissions come from MainFragment. If granted,
                        // RecordActivity opens either in not-dynamic mode with the class name or
                        // with the dynamic data, request code and topic, and the host activity
                        // then finishes. If refused, only a warning is shown.
                        mRxPermissions.request(permissions.toArray(new String[0])) // 请求权限
                                .subscribe(granted -> {
                                    if (granted) {
                                        if (isNotDynamic) {
                                            RecordActivity.startNotDynamic(getActivityForRecord(VideoSelectFragment.this), true, className);
                                        } else {
                                            final CircleListBean topicBean = getArguments() != null ? (CircleListBean) getArguments().getParcelable("topic") : null;
                                            RecordActivity.startWithDynamicData(getActivityForRecordPick(VideoSelectFragment.this), sendDynamicDataBean, requestCode, topicBean);
                                        }
                                        getActivityForRecordFinish(VideoSelectFragment.this).finish();
                                    } else {
                                        // 权限被拒绝时给出提示
                                        showSnackWarningMessage(getString(R.string.please_open_record_permisssion));
                                    }
                                });
                    } else if (isRequestedForResult()) {
                        // Marked before finishing so that taps made during the finish are dropped
                        // by the guard above.
                        pickDone = true;
                        // The host's own launching intent is reused as the result intent, with the
                        // chosen video added under BUNDLE_VIDEO_INFO_KEY.
                        Intent resultIntent = getActivityForIntent(VideoSelectFragment.this).getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(BUNDLE_VIDEO_INFO_KEY, videoInfo);
                        resultIntent.putExtras(bundle);
                        getActivityForPickResult(VideoSelectFragment.this).setResult(Activity.RESULT_OK, resultIntent);
                        getActivityForPickFinish(VideoSelectFragment.this).finish();
                    } else if (view.findViewById(com.fenrerix.video.R.id.iv_cover) != null) {
                        // With nothing waiting for a result, a tap offers 直接上传 / 编辑上传 on the way to the post editor.
                        if (!multiSelect && mActivity.getCallingActivity() == null) {
                            showVideoPop(videoInfo);
                        } else if (!multiSelect) {
                            // Single-select with a calling activity returns the video under
                            // "video_info". In multi-select mode nothing happens here, because
                            // selection goes through the item's own checkbox.
                            pickDone = true;
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("video_info", videoInfo);
                            data.putExtras(bundle);
                            getActivityForResult(VideoSelectFragment.this).setResult(Activity.RESULT_OK, data);
                            getActivityForFinish(VideoSelectFragment.this).finish();
                        }
                    }

                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return gridAdapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new CustomGridLayoutManager(this.mActivity, GRID_SPAN_COUNT);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // The same spacing_small gap is used horizontally and vertically. The third argument is
        // passed as true.
        TGridDecoration decoration = new TGridDecoration(
                getResources().getDimensionPixelOffset(R.dimen.spacing_small),
                getResources().getDimensionPixelOffset(R.dimen.spacing_small), true);
        return decoration;
    }

    @Override
    public String setCenterTitle() {
        // Camera-folder mode uses its own fixed title, and every other mode uses the standard
        // video-select string.
        if (getArguments() != null && getArguments().getBoolean(SOURCE_LOCAL_ABCAMERA_KEY, false)) {
            return "好球集锦";
        }
        return getString(R.string.video_select);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.video_finish);
    }

    @Override
    public int setItemCacheSize() {
        // Keeps three rows of GRID_SPAN_COUNT cells (nine views) cached off screen.
        return GRID_SPAN_COUNT * 3;
    }

    public final boolean isRequestedForResult() {
        return requestCode != 0;
    }

    public final boolean isOrderedMergeSelection() {
        // Defaults to false when the arguments or the key are missing.
        return getArguments() != null && getArguments().getBoolean(ORDERED_MERGE_SELECTION_KEY, false);
    }

    public final boolean isMergeAbCameraEnabled() {
        // Unlike the other flags, this one defaults to true, so the "Camera" folder is merged
        // unless the caller passes false.
        return getArguments() == null || getArguments().getBoolean(MERGE_ABCAMERA_CAMERA_VIDEOS_KEY, true);
    }

    public final boolean isAbCameraSource() {
        return getArguments() != null && getArguments().getBoolean(SOURCE_LOCAL_ABCAMERA_KEY, false);
    }

    public final boolean isInternalListOnly() {
        // Camera-folder mode takes precedence. The forced internal list applies only when
        // SOURCE_LOCAL_ABCAMERA_KEY is not set.
        return getArguments() != null
                && getArguments().getBoolean("extra_force_internal_video_list", false)
                && !getArguments().getBoolean(SOURCE_LOCAL_ABCAMERA_KEY, false);
    }

    /**
     * Decides which screen comes next. Camera-folder mode loads with no permission check. If the
     * needed read permission is already held, the list loads. Before the user has tapped the panel
     * button, the explanation panel is shown. After the tap, the permission request is sent and
     * onPermissionResult handles the answer.
     */
    public final void loadVideosWithPermission() {
        if (mActivity == null) {
            return;
        }
        if (isAbCameraSource()) {
            showVideoList();
            loadLocalVideos();
            return;
        }
        // This reads the raw flag, unlike isInternalListOnly, but camera-folder mode has already
        // returned above, so both give the same result here.
        boolean internalListOnly = getArguments() != null
                && getArguments().getBoolean("extra_force_internal_video_list", false);
        // Internal-list mode needs only library read access. The full scan needs full video read
        // access.
        if (internalListOnly ? AppPermissionManager.hasVideoLibraryRead(mActivity) : AppPermissionManager.hasFullVideoRead(mActivity)) {
            showVideoList();
            loadLocalVideos();
            return;
        }
        if (!permissionRequested) {
            showPermissionLayout();
            return;
        }
        // The permission set to request follows the same split as the check above.
        List<String> permissions = Arrays.asList(internalListOnly
                ? AppPermissionManager.videoLibraryReadPermissions()
                : AppPermissionManager.videoReadPermissions());
        mRxPermissions.request(permissions.toArray(new String[0]))
                .subscribe(granted -> onPermissionResult(internalListOnly, granted));
    }

    /**
     * Builds the explanation panel once and reuses it afterwards. It hides the loading views and
     * the refresh layout first, so only the panel is visible. It does nothing when the list
     * container is not a ViewGroup, because the panel cannot be added.
     */
    private void showPermissionLayout() {
        if (mActivity == null || !(mRlListContainer instanceof ViewGroup)) {
            return;
        }
        hideLoadingView();
        closeLoadingView();
        if (mRefreshlayout != null) {
            mRefreshlayout.getLayout().setVisibility(View.GONE);
        }
        if (permissionLayout == null) {
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(dpToPx(36), dpToPx(32), dpToPx(36), dpToPx(32));
            layout.setBackgroundColor(Color.WHITE);

            ImageView icon = new ImageView(mActivity);
            icon.setImageResource(com.ellevan.abcplus.R.drawable.ic_video_tool_folder);
            icon.setContentDescription(getString(R.string.video_permission_explanation_title));
            layout.addView(icon, new LinearLayout.LayoutParams(dpToPx(72), dpToPx(72)));

            TextView title = new TextView(mActivity);
            title.setText(R.string.video_permission_explanation_title);
            title.setTextColor(Color.parseColor("#1D2129"));
            title.setTextSize(18);
            title.setGravity(Gravity.CENTER);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = dpToPx(18);
            layout.addView(title, titleParams);

            TextView description = new TextView(mActivity);
            description.setText(R.string.video_permission_explanation_message);
            description.setTextColor(Color.parseColor("#7A8493"));
            description.setTextSize(13);
            description.setGravity(Gravity.CENTER);
            description.setLineSpacing(dpToPx(3), 1f);
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            descriptionParams.topMargin = dpToPx(8);
            layout.addView(description, descriptionParams);

            TextView allow = new TextView(mActivity);
            allow.setText(R.string.video_permission_explanation_action);
            allow.setTextColor(Color.WHITE);
            allow.setTextSize(15);
            allow.setGravity(Gravity.CENTER);
            allow.setTypeface(Typeface.DEFAULT_BOLD);
            allow.setBackgroundResource(com.ellevan.abcplus.R.drawable.shape_btn_orange_radius);
            // The button leads to onPermissionButtonClick, which records the user's consent and
            // runs the permission check again.
            allow.setOnClickListener(this::onPermissionButtonClick);
            LinearLayout.LayoutParams allowParams = new LinearLayout.LayoutParams(dpToPx(190), dpToPx(46));
            allowParams.topMargin = dpToPx(22);
            layout.addView(allow, allowParams);

            ((ViewGroup) mRlListContainer).addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            permissionLayout = layout;
        }
        permissionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showPermissionLayout by hiding the panel and showing the refresh layout again.
     */
    private void showVideoList() {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(View.GONE);
        }
        if (mRefreshlayout != null) {
            mRefreshlayout.getLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets permissionRequested before calling loadVideosWithPermission, so this time the call
     * sends the system request instead of showing the panel again.
     */
    public final void onPermissionButtonClick(View view) {
        permissionRequested = true;
        showVideoList();
        showLoadingView();
        loadVideosWithPermission();
    }

    /**
     * Selects the loading path: camera folders, paged internal list, or a full scan with progress.
     * Only the full scan is started here directly.
     */
    public final void loadLocalVideos() {
        if (getArguments() != null && getArguments().getBoolean(SOURCE_LOCAL_ABCAMERA_KEY, false)) {
            loadAbCameraVideos();
            return;
        }
        if (isInternalListOnly()) {
            reloadLatestVideos();
            return;
        }
        // The scan callbacks capture this token and the shared mergedVideos list, which gathers
        // every batch of this load.
        final int token = ++loadToken;
        loadFinished = false;
        final ArrayList<VideoInfo> mergedVideos = new ArrayList<>();
        updateLoadingProgress(1, "正在扫描视频 1%");
        // The first callback receives batches of videos with a progress value. The second reports
        // progress with loaded and total counts.
        TrimVideoUtil.loadVideosWithProgress(mActivity,
                (videos, progress) -> onScanBatch(token, mergedVideos, videos, progress),
                (progress, loadedCount, totalCount) -> onScanProgress(token, progress, loadedCount, totalCount));
    }

    /**
     * Stale tokens are dropped. Otherwise the progress and counts become the overlay text through
     * buildScanMessage.
     */
    public final void onScanProgress(int token, int progress, int loadedCount, int totalCount) {
        if (token != loadToken) {
            return;
        }
        updateLoadingProgress(progress, buildScanMessage(progress, loadedCount, totalCount));
    }

    /**
     * Appends each batch to mergedVideos. A batch with progress 100 finishes through
     * onScanComplete. Any other batch merges the "Camera" folder, shows 92% and then 96%, and
     * posts the gathered list to onVideoListReady.
     */
    public final void onScanBatch(int token, ArrayList<VideoInfo> mergedVideos, ArrayList<VideoInfo> videos, Integer progress) {
        if (token != loadToken) {
            return;
        }
        if (videos != null) {
            mergedVideos.addAll(videos);
        }
        // Compares an Integer with an int, so progress is unboxed here.
        if (progress == 100) {
            onScanComplete(token, mergedVideos);
            return;
        }
        if (mActivity == null) {
            return;
        }
        // mergeAbCameraVideos skips paths already in the list, so merging again on a later batch
        // does not repeat camera entries.
        if (isMergeAbCameraEnabled()) {
            updateLoadingProgress(92, "正在整理相机视频 92%");
            mergeAbCameraVideos(mergedVideos);
        }
        updateLoadingProgress(96, "正在整理视频列表 96%");
        // The same mergedVideos object is handed to the UI thread, where onVideoListReady copies
        // it into mListDatas.
        mActivity.runOnUiThread(() -> onVideoListReady(token, mergedVideos));
    }

    /**
     * Drops stale, detached or empty results. Otherwise it copies the list before posting, so the
     * UI thread works on its own snapshot.
     */
    public final void onScanComplete(int token, ArrayList<VideoInfo> videos) {
        if (token != loadToken || mActivity == null || videos == null || videos.isEmpty()) {
            return;
        }
        final ArrayList<VideoInfo> loadedVideos = new ArrayList<>(videos);
        mActivity.runOnUiThread(() -> onLocalVideosLoaded(token, loadedVideos));
    }

    /**
     * Runs the folder walk on a new named thread, because it reads the camera folders through the
     * repository.
     */
    public final void loadAbCameraVideos() {
        final int token = ++loadToken;
        loadFinished = false;
        updateLoadingProgress(1, "正在读取好球集锦 1%");
        new Thread(() -> scanAbCameraFiles(token), "LoadLocalAbCameraVideos").start();
    }

    /**
     * Lists each camera folder, normalizes every video's date, and accumulates the results. Before
     * each folder and before posting, it checks the token and mActivity and stops quietly if the
     * load is stale or the view is gone.
     */
    public final void scanAbCameraFiles(int token) {
        ArrayList<VideoInfo> videos = new ArrayList<>();
        Activity activity = mActivity;
        if (activity != null) {
            java.util.ArrayList<File> folders = AbCameraMediaRepository.listFolders(activity);
            // Clamped to at least 1 so the division below always has a nonzero divisor.
            int totalCount = Math.max(1, folders.size());
            for (int i = 0; i < folders.size(); i++) {
                if (token != loadToken || mActivity == null) {
                    return;
                }
                File folder = folders.get(i);
                if (folder == null) {
                    continue;
                }
                java.util.ArrayList<VideoInfo> folderVideos = AbCameraMediaRepository.listFolderVideos(mActivity, folder.getName());
                for (VideoInfo videoInfo : folderVideos) {
                    normalizeVideoTime(videoInfo);
                }
                videos.addAll(folderVideos);
                // Spreads progress from 1 to 91 over the folders. With 3 folders, the steps are 1
                // + round(30) = 31, then 61, then 91.
                final int progress = 1 + Math.round(90f * (i + 1) / totalCount);
                updateLoadingProgress(progress, "正在读取好球集锦 " + progress + "%");
            }
        }
        if (token != loadToken || mActivity == null) {
            return;
        }
        updateLoadingProgress(96, "正在整理视频列表 96%");
        mActivity.runOnUiThread(() -> onAbCameraListReady(token, videos));
    }

    /**
     * Appends "Camera" folder videos that are not already in the list, compared by getPath(). Because
     * Set.add returns false for a value already present, duplicates inside the camera list are
     * dropped as well. Entries with an empty getPath() are skipped.
     */
    public final void mergeAbCameraVideos(ArrayList<VideoInfo> videos) {
        if (mActivity == null || videos == null) {
            return;
        }
        Set<String> existingPaths = new HashSet<>();
        for (VideoInfo videoInfo : videos) {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getPath())) {
                existingPaths.add(videoInfo.getPath());
            }
        }
        java.util.ArrayList<VideoInfo> cameraVideos = AbCameraMediaRepository.listFolderVideos(mActivity, "Camera");
        for (VideoInfo videoInfo : cameraVideos) {
            if (videoInfo == null || TextUtils.isEmpty(videoInfo.getPath()) || !existingPaths.add(videoInfo.getPath())) {
                continue;
            }
            normalizeVideoTime(videoInfo);
            videos.add(videoInfo);
        }
    }

    /**
     * Starts paging from offset 0 with a new token. reset is true, so the first page replaces the
     * current list instead of appending to it.
     */
    public final void reloadLatestVideos() {
        final int token = ++loadToken;
        nextOffset = 0;
        hasMore = true;
        loadingMore = false;
        loadFinished = false;
        updateLoadingProgress(4, "正在加载最新视频");
        loadNextPage(token, true);
    }

    /**
     * When a request is already running or nothing more is left, it only refreshes the load-more
     * footer. Otherwise it marks loadingMore and requests PAGE_SIZE items from nextOffset.
     */
    public final void loadNextPage(int token, boolean reset) {
        if (loadingMore || !hasMore || mActivity == null) {
            updateLoadMoreState();
            return;
        }
        loadingMore = true;
        // The offset and start time are captured for this request, so the log in onPageLoaded
        // reports this page even if the fields change later.
        final int offset = nextOffset;
        final long requestStart = SystemClock.elapsedRealtime();
        TrimVideoUtil.loadVideoPage(mActivity, offset, PAGE_SIZE, (videos, newNextOffset, newHasMore) ->
                onPageFetched(token, reset, offset, requestStart, videos, newNextOffset, newHasMore));
    }

    /**
     * Handles a page away from the UI thread. It normalizes dates, skips ahead past empty pages,
     * and hands non-empty pages to onPageLoaded on the UI thread.
     */
    public final void onPageFetched(int token, boolean reset, int offset, long requestStart,
                               ArrayList<VideoInfo> videos, int newNextOffset, boolean newHasMore) {
        if (token != loadToken || mActivity == null) {
            return;
        }
        if (videos != null) {
            for (VideoInfo videoInfo : videos) {
                normalizeVideoTime(videoInfo);
            }
        }
        long readyAt = SystemClock.elapsedRealtime();
        // An empty page that still reports more data moves on immediately. loadingMore is cleared
        // first, or the guard in loadNextPage would stop the follow-up request.
        if ((videos == null || videos.isEmpty()) && newHasMore) {
            nextOffset = newNextOffset;
            hasMore = true;
            loadingMore = false;
            loadNextPage(token, reset);
            return;
        }
        // readyAt marks the end of the background work. The log splits it from the total time.
        mActivity.runOnUiThread(() -> onPageLoaded(token, reset, videos, newNextOffset, newHasMore, offset, readyAt, requestStart));
    }

    /**
     * Applies a page on the UI thread. A reset page replaces the list and fully refreshes it,
     * while a later page is appended and inserted as a range. The paging fields are then updated
     * and the footer's load-more switch follows hasMore.
     */
    public final void onPageLoaded(int token, boolean reset, ArrayList<VideoInfo> videos, int newNextOffset,
                              boolean newHasMore, int offset, long readyAt, long requestStart) {
        if (token != loadToken || mActivity == null) {
            return;
        }
        int oldSize = mListDatas.size();
        // Setting oldSize to 0 after the clear keeps the insert position right if this branch is
        // ever used for a partial update.
        if (reset) {
            mListDatas.clear();
            oldSize = 0;
        }
        if (videos != null && !videos.isEmpty()) {
            mListDatas.addAll(videos);
        }
        nextOffset = newNextOffset;
        hasMore = newHasMore;
        loadingMore = false;
        listLoaded = true;
        if (reset) {
            refreshData();
            hideLoadingView();
            closeLoadingView();
        } else if (videos != null && !videos.isEmpty()) {
            // Example: with 24 items shown and 24 new ones, this reports an insert of 24 items at
            // position 24.
            notifyItemRangeInserted(oldSize, videos.size());
        }
        if (mRefreshlayout != null) {
            mRefreshlayout.finishLoadMore(0);
            mRefreshlayout.setEnableLoadMore(hasMore);
        }
        Log.i(LOG_TAG, "page_loaded offset=" + offset
                + " items=" + (videos == null ? 0 : videos.size())
                + " hasMore=" + newHasMore
                + " newest=" + describeEdgeTime(videos, true)
                + " oldest=" + describeEdgeTime(videos, false)
                + " backgroundMs=" + (readyAt - requestStart)
                + " totalMs=" + (SystemClock.elapsedRealtime() - requestStart));
    }

    /**
     * Replaces the list with the scan results, sorts them newest first, and shows 100%. The
     * overlay is closed 80 ms later so the full bar is briefly visible.
     */
    public final void onVideoListReady(int token, ArrayList<VideoInfo> videos) {
        if (token != loadToken || mActivity == null) {
            return;
        }
        mListDatas.clear();
        mListDatas.addAll(videos);
        sortListByTime();
        listLoaded = true;
        refreshData();
        updateLoadingView(100, "加载完成 100%");
        if (mRvList != null) {
            // Posted on the RecyclerView. Without one, the overlay closes at once.
            mRvList.postDelayed(this::dismissLoadingDelayed, 80);
        } else {
            hideLoadingView();
            closeLoadingView();
        }
    }

    /**
     * Same steps as onVideoListReady, but for the camera-folder list.
     */
    public final void onAbCameraListReady(int token, ArrayList<VideoInfo> videos) {
        if (token != loadToken || mActivity == null) {
            return;
        }
        mListDatas.clear();
        mListDatas.addAll(videos);
        sortListByTime();
        listLoaded = true;
        refreshData();
        updateLoadingView(100, "加载完成 100%");
        if (mRvList != null) {
            mRvList.postDelayed(this::dismissLoadingAfterPost, 80);
        } else {
            hideLoadingView();
            closeLoadingView();
        }
    }

    /**
     * Handles the final scan result. This list is not sorted. It is the only place that sets
     * loadFinished, which stops any progress updates that arrive later.
     */
    public final void onLocalVideosLoaded(int token, ArrayList<VideoInfo> videos) {
        if (token != loadToken || mActivity == null) {
            return;
        }
        mListDatas.clear();
        mListDatas.addAll(videos);
        listLoaded = true;
        refreshData();
        loadFinished = true;
        hideLoadingView();
        closeLoadingView();
    }

    /**
     * Sorts in place in descending order by comparing b with a, so the newest entries come first.
     * Entries that are not VideoInfo get 0 and end up at the bottom.
     */
    public final void sortListByTime() {
        Collections.sort(mListDatas, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Long.compare(getSortTime(b), getSortTime(a));
            }
        });
    }

    /**
     * Reads getCreateTime() and scales it to milliseconds so that seconds and milliseconds values
     * sort together. Unparsable or missing values give 0.
     */
    public final long getSortTime(Object object) {
        if (!(object instanceof VideoInfo)) {
            return 0;
        }
        long time = parseLongOrZero(((VideoInfo) object).getCreateTime());
        // A positive value below 100000000000 is taken as seconds. For example, 1700000000 becomes
        // 1700000000000, while 1700000000123 stays as it is.
        if (time > 0 && time < 100000000000L) {
            time *= 1000;
        }
        return time;
    }

    /**
     * Converts getDate() to seconds in place. Only values above 100000000000 are divided by 1000, so
     * 1700000000123 becomes 1700000000, and seconds values are left untouched. Null, empty and
     * unparsable values are left unchanged.
     */
    public final void normalizeVideoTime(VideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getDate())) {
            return;
        }
        long time = parseLongOrZero(videoInfo.getDate());
        if (time > 100000000000L) {
            videoInfo.setDate(String.valueOf(time / 1000L));
        }
    }

    /**
     * Turns null, empty and unparsable text into 0, so callers never see a parse exception.
     */
    public final long parseLongOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Safe to call from background threads. It clamps the value to 0..100 (150 becomes 100, and -5
     * becomes 0) and forwards it to updateLoadingView on the UI thread.
     */
    public final void updateLoadingProgress(int progress, String text) {
        if (mActivity == null) {
            return;
        }
        final int safeProgress = Math.max(0, Math.min(100, progress));
        mActivity.runOnUiThread(() -> updateLoadingView(safeProgress, text));
    }

    /**
     * Runs on the UI thread. It shows the base loading view, builds the overlay if it is missing,
     * and writes the progress and text, unless a full scan has already finished.
     */
    public final void updateLoadingView(int progress, String text) {
        if (mActivity == null || loadFinished) {
            return;
        }
        showLoadingView();
        ensureLoadingView();
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // Writes the bar only when the value changes. lastProgress starts at -1 so that the first
        // value is always applied.
        if (loadingProgress != null && progress != lastProgress) {
            loadingProgress.setProgress(progress);
            lastProgress = progress;
        }
        // Empty text leaves the previous message in place.
        if (loadingText != null && !TextUtils.isEmpty(text)) {
            loadingText.setText(text);
        }
    }

    public final void dismissLoadingDelayed() {
        hideLoadingView();
        closeLoadingView();
    }

    public final void dismissLoadingAfterPost() {
        hideLoadingView();
        closeLoadingView();
    }

    /**
     * Resetting lastProgress makes the next load's first value be written again.
     */
    public final void hideLoadingView() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        lastProgress = -1;
    }

    /**
     * Footer update for a paging call that was skipped. Load-more stays on only while more data
     * exists and no request is running.
     */
    public final void updateLoadMoreState() {
        if (mRefreshlayout != null) {
            mRefreshlayout.finishLoadMore(0);
            mRefreshlayout.setEnableLoadMore(hasMore && !loadingMore);
        }
    }

    /**
     * Builds the scan text with the progress clamped. When the total is known, the loaded count is
     * clamped to 0..total, so progress 40 with 130 of 120 loaded reads "40% (120/120)".
     */
    public final String buildScanMessage(int progress, int loadedCount, int totalCount) {
        final int safeProgress = Math.max(0, Math.min(100, progress));
        if (totalCount > 0) {
            return "正在扫描视频 " + safeProgress + "% ("
                    + Math.max(0, Math.min(loadedCount, totalCount)) + "/" + totalCount + ")";
        }
        return "正在扫描视频 " + safeProgress + "%";
    }

    /**
     * Rounds dp multiplied by the screen density. At density 3, for example, 36 dp becomes 108 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a horizontal progress bar and a text line to the base centre loading view, but only
     * once and only when that view is a FrameLayout. Otherwise the fields stay null and the
     * updates above skip them.
     */
    public final void ensureLoadingView() {
        if (loadingLayout != null || mActivity == null) {
            return;
        }
        if (!(mCenterLoadingView instanceof FrameLayout)) {
            return;
        }
        FrameLayout parent = (FrameLayout) mCenterLoadingView;
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dpToPx(28), 0, dpToPx(28), 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = dpToPx(76);
        parent.addView(layout, layoutParams);

        loadingProgress = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        loadingProgress.setMax(100);
        loadingProgress.setProgress(0);
        loadingProgress.setProgressDrawable(getResources().getDrawable(R.drawable.download_progress));
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(6));
        progressParams.leftMargin = dpToPx(42);
        progressParams.rightMargin = dpToPx(42);
        layout.addView(loadingProgress, progressParams);

        loadingText = new TextView(mActivity);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setTextColor(Color.parseColor("#4E5969"));
        loadingText.setTextSize(13);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dpToPx(10);
        layout.addView(loadingText, textParams);

        loadingLayout = layout;
    }

    /**
     * For the log only. It reads the first item when newest is true and the last otherwise. It
     * returns "none" for an empty page and "unknown" when the chosen item or its getDate() is missing.
     */
    public final String describeEdgeTime(ArrayList<VideoInfo> videos, boolean newest) {
        if (videos == null || videos.isEmpty()) {
            return "none";
        }
        VideoInfo info = videos.get(newest ? 0 : videos.size() - 1);
        if (info == null || TextUtils.isEmpty(info.getDate())) {
            return "unknown";
        }
        return info.getDate();
    }

    /**
     * Submits the multi-selection. In ordered mode it first requires at least minimumOrderedVideos
     * selections, which defaults to 2. It then returns the selected paths under "videoList" and
     * the main video path.
     */
    @Override
    public void setRightClick() {
        int minimumVideoCount = getArguments().getInt("minimumOrderedVideos", 2);
        if (isOrderedMergeSelection() && gridAdapter.getSelectedPaths().size() < minimumVideoCount) {
            // The toast wording depends on the minimum: one message when the minimum is 1 or less,
            // and a message naming the count otherwise.
            Toast.makeText(
                    mActivity,
                    minimumVideoCount <= 1 ? "请先选择视频" : "请至少选择" + minimumVideoCount + "个视频",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("videoList", gridAdapter.getSelectedPaths());
        bundle.putString(EXTRA_MAIN_VIDEO_PATH_KEY, gridAdapter.getMainVideoPath());
        data.putExtras(bundle);
        mActivity.setResult(Activity.RESULT_OK, data);
        mActivity.finish();
    }

    @Override
    public void onDestroyView() {
        loadToken++;
        loadingMore = false;
        if (gridAdapter != null) {
            gridAdapter.releaseLoader();
        }
        dismissPop(actionPopup);
        super.onDestroyView();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (isInternalListOnly()) {
            loadNextPage(loadToken, false);
        } else {
            super.onLoadMore(refreshLayout);
        }
    }

    /**
     * Handles a single pick that has no caller waiting. If the arguments hold a topic and the
     * dynamic data has no topics yet, the topic is added to it. Then, in order of checks, it
     * returns the video at once, opens the trimmer, or shows the upload or edit popup.
     */
    private void showVideoPop(final VideoInfo item) {
        // Direct upload is offered only when the duration is below 5 * 60000 = 300000. Otherwise
        // the first popup label is an empty string.
        boolean canUploadDirectly = item.getDuration() < 5 * 60000;
        final SendDynamicDataBean sendDynamicDataBean = getArguments() != null
                ? (SendDynamicDataBean) getArguments().getParcelable("send_dynamic_data") : null;
        if (getArguments() != null) {
            CircleListBean topicBean = (CircleListBean) getArguments().getParcelable("topic");
            if (topicBean != null && sendDynamicDataBean != null
                    && (sendDynamicDataBean.getTopics() == null || sendDynamicDataBean.getTopics().isEmpty())) {
                sendDynamicDataBean.setTopics(new ArrayList<>());
                sendDynamicDataBean.getTopics().add(topicBean);
            }
        }
        boolean noTrimmer = getArguments() != null && getArguments().getBoolean(IS_NO_TRIMMER_KEY, false);
        boolean notDynamic = getArguments() != null && getArguments().getBoolean(IS_NOT_DYNAMIC_KEY, false);
        String className = getArguments() != null ? getArguments().getString(CLASS_NAME_KEY) : "";
        if (noTrimmer) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(VIDEO_INFO_KEY, item);
            data.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        } else if (notDynamic && className != null && !className.isEmpty()) {
            // The not-dynamic path with a class name sends the video to the trimmer with an end
            // time of 60 and needSave set to true.
            openTrimmer(item, 60L, Boolean.TRUE, className);
        } else {
            actionPopup = ActionPopupWindow.builder()
                    .item1Str(canUploadDirectly ? getString(R.string.direct_upload) : "")
                    .item2Str(getString(R.string.edite_upload))
                    .bottomStr(getString(R.string.cancel))
                    .isOutsideTouch(true)
                    .isFocus(true)
                    .backgroundAlpha(0.8f)
                    .with(getActivity())
                    .item1ClickListener(() -> {
                        uploadDirectly(item, sendDynamicDataBean);
                    })
                    .item2ClickListener(() -> {
                        openCoverEditor(item, sendDynamicDataBean);
                    })
                    .bottomClickListener(() -> dismissPopup())
                    .build();
            actionPopup.show();
        }
    }

    public final void uploadDirectly(final VideoInfo item, final SendDynamicDataBean sendDynamicDataBean) {
        actionPopup.hide();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        SendDynamicDataBean sendDynamicData = new SendDynamicDataBean();
        sendDynamicData.setDynamicBelong(0);
        // Builds a new dynamic post of type 2 with belong value 0. The video path goes in as its
        // only preview image, and the related beans are copied from the passed data when it
        // exists.
        item.setSelected(true);
        List<ImageBean> photoList = new ArrayList<ImageBean>();
        ImageBean imageBean = new ImageBean();
        imageBean.setImgUrl(item.getPath());
        photoList.add(imageBean);
        sendDynamicData.setDynamicPrePhotos(photoList);
        sendDynamicData.setDynamicType(2);
        sendDynamicData.setVideoInfo(item);
        if (sendDynamicDataBean != null) {
            sendDynamicData.setGoodsBean(sendDynamicDataBean.getGoodsBean());
            sendDynamicData.setmKownledgeBean(sendDynamicDataBean.getmKownledgeBean());
            sendDynamicData.setQATopicListBean(sendDynamicDataBean.getQATopicListBean());
            sendDynamicData.setmInfoBean(sendDynamicDataBean.getmInfoBean());
            sendDynamicData.setmActivitiesBean(sendDynamicDataBean.getmActivitiesBean());
            sendDynamicData.setmQabean(sendDynamicDataBean.getmQabean());
        }
        // With IS_RELOAD_KEY set, the post data goes back to the caller. Otherwise the post editor
        // opens directly.
        if (getArguments() != null && getArguments().getBoolean(IS_RELOAD_KEY)) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("send_dynamic_data", sendDynamicData);
            data.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        } else {
            // 优先使用topics列表中的话题，没有时再从Arguments中获取
            final CircleListBean topicBean = sendDynamicDataBean != null && sendDynamicDataBean.getTopics() != null && !sendDynamicDataBean.getTopics().isEmpty()
                    ? sendDynamicDataBean.getTopics().get(0) : null;
            // The first topic in the passed data wins, and the topic argument is used only when
            // that list is missing or empty.
            final CircleListBean finalTopicBean = topicBean == null && getArguments() != null
                    ? (CircleListBean) getArguments().getParcelable("topic") : topicBean;
            SendDynamicActivity.startToSendDynamicActivity(getContext(), sendDynamicData, finalTopicBean);
            mActivity.finish();
        }
    }

    /**
     * A clip with a duration of 4000 or less goes straight to the cover editor as a one-item list.
     * Longer clips go to the trimmer first.
     */
    public final void openCoverEditor(VideoInfo item, SendDynamicDataBean sendDynamicDataBean) {
        actionPopup.hide();
        final CircleListBean topicBean = getArguments() != null ? (CircleListBean) getArguments().getParcelable("topic") : null;
        if (item.getDuration() <= 4000) {
            ArrayList<String> pictureList = new ArrayList<String>();
            pictureList.add(item.getPath());
            CoverActivity.startWithTopic(mActivity, pictureList, false, false, false, sendDynamicDataBean, 0, topicBean);
        } else {
            openTrimmerWithDynamic(item, sendDynamicDataBean, topicBean);
        }
    }

    /**
     * Checks the actual permission state again instead of trusting the granted flag. Full access
     * loads the list. Partial access in full-scan mode opens the full-access guide, which retries
     * through loadVideosWithPermission. Anything else clears the loading views.
     */
    public final void onPermissionResult(boolean internalListOnly, Boolean granted) {
        if (mActivity != null && (internalListOnly
                ? AppPermissionManager.hasVideoLibraryRead(mActivity)
                : AppPermissionManager.hasFullVideoRead(mActivity))) {
            loadLocalVideos();
        } else if (!internalListOnly
                && mActivity != null
                && AppPermissionManager.hasPartialVideoRead(mActivity)) {
            hideLoadingView();
            closeLoadingView();
            MediaFullAccessGuide.showForVideo(mActivity, () -> loadVideosWithPermission());
        } else {
            hideLoadingView();
            closeLoadingView();
            // In internal-list mode the host's own picker is offered as a fallback for choosing a
            // single video.
            if (internalListOnly && mActivity instanceof VideoSelectActivity) {
                ToastUtils.showToast(mActivity, "可选择单个视频继续");
                ((VideoSelectActivity) mActivity).startPicker();
            } else if (mActivity != null) {
                ToastUtils.showToast(mActivity, "需要允许访问视频");
                // Reset so that the panel shows again, and a later tap on its button sends a new
                // request.
                permissionRequested = false;
                showPermissionLayout();
            }
        }
    }

    private void openTrimmer(VideoInfo item, Long endTime, Boolean needSave, String outMessage) {
        TrimmerActivity.startTrimmerWithPath(mActivity, item.getPath(), endTime, needSave, outMessage);
    }

    private void openTrimmerWithDynamic(VideoInfo item, SendDynamicDataBean sendDynamicDataBean, CircleListBean
            topicBean) {
        TrimmerActivity.startTrimmerWithVideo(mActivity, item, sendDynamicDataBean, topicBean);
    }

    /**
     * Static accessors for the click listener in getAdapter. Each one returns the fragment's own
     * list, activity or flag without a copy.
     */
    public static List<Object> getListForTapCheck(VideoSelectFragment fragment) {
        return fragment.mListDatas;
    }

    public static List<Object> getListForTapType(VideoSelectFragment fragment) {
        return fragment.mListDatas;
    }

    public static List<Object> getListForTapItem(VideoSelectFragment fragment) {
        return fragment.mListDatas;
    }

    public static boolean isOrderedSelectionFromClick(VideoSelectFragment fragment) {
        return fragment.isOrderedMergeSelection();
    }

    public static boolean isRequestedForResult(VideoSelectFragment fragment) {
        return fragment.isRequestedForResult();
    }

    public static Activity getActivityForIntent(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    public static Activity getActivityForPickResult(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    public static Activity getActivityForPickFinish(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    public static Activity getActivityForRecord(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    public static Activity getActivityForRecordPick(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    public static int getRequestCode(VideoSelectFragment fragment) {
        return fragment.requestCode;
    }

    public static Activity getActivityForRecordFinish(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    public static boolean isPickDone(VideoSelectFragment fragment) {
        return fragment.pickDone;
    }

    /**
     * Returns the value it just stored, so a caller can set the flag and test it in one
     * expression.
     */
    public static boolean setPickDone(VideoSelectFragment fragment, boolean value) {
        fragment.pickDone = value;
        return value;
    }

    public static Activity getActivityForFinish(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    public static Activity getActivityForResult(VideoSelectFragment fragment) {
        return fragment.mActivity;
    }

    /**
     * Static form of getSortTime. It uses the same rule that scales seconds to milliseconds.
     */
    public static long getSortTimeOf(VideoSelectFragment fragment, Object object) {
        return fragment.getSortTime(object);
    }
}
