/*
 * Hosts video selection in one of two modes: an in-app list supplied by VideoSelectFragment, or
 * the system video picker opened directly. The static start methods differ only in which intent
 * extras they set, and getFragment hands those extras to the fragment. In picker mode, initView
 * skips the base view setup and launchSystemPicker starts the picker. A returned selection goes
 * one of two ways: it is read in place as content URIs, or it is copied into cache files on a
 * worker thread. Both branches end in deliverResult, which either opens SendDynamicActivity or
 * returns the first video (and, in multi mode, all paths) to the caller. Every stage is recorded
 * through Bugly user data, and failures are posted as caught exceptions.
 */
package com.ellevan.abcplus.modules.shortvideo.videostore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.common.utils.SystemMediaPicker;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoSelectActivity extends TSActivity {
    public static final String TAG = "VideoSelectActivity";

    /**
     * Request code for the system picker. It is kept apart from
     * VideoSelectFragment.REQUEST_CODE_PICK_VIDEO so that onActivityResult can tell picker results
     * from results meant for the base class.
     */
    public static final int REQUEST_CODE_PICKER = 9101;

    /**
     * When true and the selection is single, deliverResult opens SendDynamicActivity instead of
     * returning a result.
     */
    public static final String EXTRA_AUTO_SEND_DYNAMIC = "extra_auto_send_dynamic";

    /**
     * When true, picked URIs are delivered as they are, with persisted read permission, and no
     * cache copies are made.
     */
    public static final String EXTRA_RETURN_URI_ONLY = "extra_return_uri_only";

    /**
     * Takes precedence over both EXTRA_FORCE_SYSTEM_VIDEO_PICKER and the global picker-only mode,
     * so the in-app list is always shown.
     */
    public static final String EXTRA_FORCE_INTERNAL_VIDEO_LIST = "extra_force_internal_video_list";

    public static final String EXTRA_FORCE_SYSTEM_VIDEO_PICKER = "extra_force_system_video_picker";

    /**
     * Computed once in initView. When true, no fragment view is set up and the activity exists
     * only to run the system picker.
     */
    public boolean launchPickerOnly;

    /**
     * Stops the picker from being started twice. It is set before launch, cleared when the picker
     * returns or fails to start, and survives recreation through onSaveInstanceState.
     */
    public boolean pickerLaunched;

    /**
     * Wraps the report text and the original cause so Bugly groups picker failures under their own
     * exception type.
     */
    public static final class SystemVideoPickerException extends RuntimeException {
        public SystemVideoPickerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Forces the in-app list and marks the source_local_abcamera flag. A result is requested only
     * when isReload is set and the context is an Activity. Otherwise the screen is started without
     * a result, for example from an application context.
     */
    public static void startSelect(Context context, boolean isReload, boolean isMul, boolean isMain) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_reload", isReload);
        bundle.putBoolean("is_mul", isMul);
        bundle.putBoolean("enable_main_camera_pick", isMain);
        bundle.putBoolean("source_local_abcamera", true);
        bundle.putBoolean("merge_abcamera_camera_videos", false);
        bundle.putBoolean(EXTRA_FORCE_INTERNAL_VIDEO_LIST, true);
        intent.putExtras(bundle);
        if (isReload && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, VideoSelectFragment.REQUEST_CODE_PICK_VIDEO);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Uses a minimum of 2 ordered videos.
     */
    public static void startOrderedMergeDefault(Activity activity, boolean includeSystemVideos) {
        startOrderedMerge(activity, includeSystemVideos, 2);
    }

    /**
     * Always starts for a result with multi-select, reload and ordered merge turned on. The
     * minimum count travels in the extras that getFragment passes to the fragment.
     */
    public static void startOrderedMerge(Activity activity, boolean includeSystemVideos, int minimumOrderedVideos) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        intent.putExtra("is_reload", true);
        intent.putExtra("is_mul", true);
        intent.putExtra("source_local_abcamera", includeSystemVideos);
        intent.putExtra("merge_abcamera_camera_videos", false);
        intent.putExtra(EXTRA_FORCE_INTERNAL_VIDEO_LIST, true);
        intent.putExtra("ordered_merge_selection", true);
        intent.putExtra("minimumOrderedVideos", minimumOrderedVideos);
        activity.startActivityForResult(intent, VideoSelectFragment.REQUEST_CODE_PICK_VIDEO);
    }

    public static void startSelectMulti(Context context, boolean isReload, boolean isMul, boolean isMain) {
        startSelectWithCamera(context, isReload, isMul, isMain, false);
    }

    public static void startSelectWithCamera(Context context, boolean isReload, boolean isMul, boolean isMain, boolean openCamera) {
        startSelectWithOptions(context, isReload, isMul, isMain, openCamera, false);
    }

    /**
     * includeSystemVideos chooses the mode. True forces the in-app list, and false forces the
     * system picker, because the two flags are set to opposite values. openCamera is stored as
     * EXTRA_RETURN_URI_ONLY, so picked URIs come back without being copied.
     */
    public static void startSelectWithOptions(Context context, boolean isReload, boolean isMul, boolean isMain, boolean openCamera, boolean includeSystemVideos) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_reload", isReload);
        bundle.putBoolean("is_mul", isMul);
        bundle.putBoolean("enable_main_camera_pick", isMain);
        bundle.putBoolean("source_local_abcamera", false);
        bundle.putBoolean("merge_abcamera_camera_videos", false);
        bundle.putBoolean(EXTRA_FORCE_INTERNAL_VIDEO_LIST, includeSystemVideos);
        bundle.putBoolean(EXTRA_FORCE_SYSTEM_VIDEO_PICKER, !includeSystemVideos);
        bundle.putBoolean(EXTRA_RETURN_URI_ONLY, openCamera);
        intent.putExtras(bundle);
        if (isReload && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, VideoSelectFragment.REQUEST_CODE_PICK_VIDEO);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Sets no reload or multi flags. The request code is placed in the bundle and is also used for
     * the launch itself.
     */
    public static void startWithRequestCode(Activity context, int requestCode) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_request_code", requestCode);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Auto-send is switched on exactly when no result is expected (isReload false). sendDynamic
     * uses the topic as a fallback when no topics come from send_dynamic_data.
     */
    public static void startForTopic(Context context, boolean isReload, CircleListBean topic) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_reload", isReload);
        bundle.putParcelable("topic", topic);
        bundle.putBoolean(EXTRA_AUTO_SEND_DYNAMIC, !isReload);
        intent.putExtras(bundle);
        if (isReload && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, VideoSelectFragment.REQUEST_CODE_PICK_VIDEO);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startForDynamic(Context context, boolean isReload, SendDynamicDataBean sendDynamicDataBean) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_reload", isReload);
        bundle.putParcelable("send_dynamic_data", sendDynamicDataBean);
        bundle.putBoolean(EXTRA_AUTO_SEND_DYNAMIC, !isReload);
        intent.putExtras(bundle);
        if (isReload && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, VideoSelectFragment.REQUEST_CODE_PICK_VIDEO);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startForActivities(Context context, boolean isReload, ActivitiesBean activitiesBean) {
        startForDynamicData(context, isReload, null, null, null, null, activitiesBean);
    }

    public static void startForInfo(Context context, boolean isReload, InfoBean infoBean) {
        startForDynamicData(context, isReload, null, null, null, infoBean, null);
    }

    public static void startForKnowledge(Context context, boolean isReload, KownledgeBean kownledgeBean) {
        startForDynamicData(context, isReload, null, null, kownledgeBean, null, null);
    }

    public static void startForQaTopic(Context context, boolean isReload, QATopicListBean qaTopicListBean) {
        startForDynamicData(context, isReload, qaTopicListBean, null, null, null, null);
    }

    /**
     * Packs whichever attachment bean is non-null into a SendDynamicDataBean. sendDynamic later
     * copies it into the outgoing bean.
     */
    public static void startForDynamicData(Context context, boolean isReload, QATopicListBean qaTopicListBean, GoodsBean goodsBean, KownledgeBean kownledgeBean, InfoBean infoBean, ActivitiesBean activitiesBean) {
        SendDynamicDataBean sendDynamicDataBean = new SendDynamicDataBean();
        sendDynamicDataBean.setQATopicListBean(qaTopicListBean);
        sendDynamicDataBean.setGoodsBean(goodsBean);
        sendDynamicDataBean.setmKownledgeBean(kownledgeBean);
        sendDynamicDataBean.setmInfoBean(infoBean);
        sendDynamicDataBean.setmActivitiesBean(activitiesBean);
        startForDynamic(context, isReload, sendDynamicDataBean);
    }

    public static void startForGoods(Context context, boolean isReload, GoodsBean goodsBean) {
        startForDynamicData(context, isReload, null, goodsBean, null, null, null);
    }

    /**
     * Same as startAutoSend with main-camera pick off.
     */
    public static void startSelectFlags(Context context, boolean isReload, boolean isMul) {
        startAutoSend(context, isReload, isMul, false);
    }

    /**
     * Both branches start for a result. The request code is REQUEST_CODE_PICK_VIDEO when isReload
     * is set and 9998 otherwise.
     */
    public static void startForClassName(Context context, boolean isReload, boolean isNotDynamic, String className) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_reload", isReload);
        bundle.putBoolean("is_not_dynamic", isNotDynamic);
        bundle.putString("class_name", className);
        intent.putExtras(bundle);
        if (isReload && context != null) {
            ((Activity) context).startActivityForResult(intent, VideoSelectFragment.REQUEST_CODE_PICK_VIDEO);
        } else {
            ((Activity) context).startActivityForResult(intent, 9998);
        }
    }

    /**
     * Auto-send is requested only when the call is neither a reload nor multi-select.
     * deliverResult checks multi-select again before sending.
     */
    public static void startAutoSend(Context context, boolean isReload, boolean isMul, boolean isMain) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_reload", isReload);
        bundle.putBoolean("is_mul", isMul);
        bundle.putBoolean("enable_main_camera_pick", isMain);
        bundle.putBoolean(EXTRA_AUTO_SEND_DYNAMIC, !isReload && !isMul);
        intent.putExtras(bundle);
        if (isReload && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, VideoSelectFragment.REQUEST_CODE_PICK_VIDEO);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void componentInject() {
    }

    @Override
    public Fragment getFragment() {
        // Gives the fragment the whole extras bundle, including the ordered-merge and camera flags
        // it reads.
        return VideoSelectFragment.newInstance(getIntent().getExtras());
    }

    /**
     * Runs at the end of initView: picker-only mode opens the system picker at once, the list
     * loads through its fragment.
     */
    public void initData() {
        if (this.launchPickerOnly) {
            launchSystemPicker();
        }
    }

    @Override
    public void initView(Bundle bundle) {
        // A missing launch intent counts as false for both flags.
        boolean forceInternal = getIntent() != null
                && getIntent().getBooleanExtra(EXTRA_FORCE_INTERNAL_VIDEO_LIST, false);
        boolean forceSystem = getIntent() != null
                && getIntent().getBooleanExtra(EXTRA_FORCE_SYSTEM_VIDEO_PICKER, false);
        // Precedence: the forced internal list wins. After that, either an explicit system-picker
        // request or the global picker-only setting switches to picker mode.
        this.launchPickerOnly = !forceInternal && (forceSystem || SystemMediaPicker.isPickerOnlyMode());
        if (bundle != null) {
            // This must be restored before initData runs. Otherwise a recreated activity whose
            // picker is still open would start a second picker.
            this.pickerLaunched = bundle.getBoolean("picker_launched", false);
        }
        // In picker-only mode the base view, and with it the fragment, is never created.
        if (!this.launchPickerOnly) {
            super.initView(bundle);
        }
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the launch guard so it survives process or configuration recreation.
        outState.putBoolean("picker_launched", this.pickerLaunched);
    }

    /**
     * Public entry point that goes through the same duplicate-launch guard.
     */
    public void startPicker() {
        launchSystemPicker();
    }

    public final void launchSystemPicker() {
        if (this.pickerLaunched) {
            return;
        }
        // The flag is set before launching, so a second call made while the first is still
        // starting returns at once.
        this.pickerLaunched = true;
        updatePickerStage("launching");
        // Multi-select follows the is_mul extra, and 50 is passed as the picker's item limit.
        Intent pickerIntent = SystemMediaPicker.createVideoPickerIntent(
                getIntent() != null && getIntent().getBooleanExtra("is_mul", false),
                50);
        try {
            startActivityForResult(pickerIntent, REQUEST_CODE_PICKER);
        } catch (Exception launchFailure) {
            // The flag is cleared before reporting, so a later call could try again. The activity
            // then closes with a short toast because nothing is left for it to show.
            this.pickerLaunched = false;
            reportFailure("launch_failed", launchFailure, null);
            Toast.makeText(this, "未找到可用的视频选择器", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_PICKER) {
            // Any picker result, including a cancel, re-arms the launch guard.
            this.pickerLaunched = false;
            // Cancelling or any non-OK result simply closes the screen and sets no result.
            if (resultCode != RESULT_OK) {
                updatePickerStage("cancelled");
                finish();
                return;
            }
            updatePickerStage("result_ok");
            handlePickerResult(intent);
            return;
        }
        // Other request codes, such as the fragment's own launches, go to the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public final void handlePickerResult(Intent intent) {
        List<Uri> uris = SystemMediaPicker.extractResultUris(intent);
        // An OK result that carries no URIs is reported with the empty list, so uriCount shows 0
        // rather than -1.
        if (uris.isEmpty()) {
            reportFailure("empty_result", null, uris);
            finish();
            return;
        }
        boolean returnUriOnly = getIntent() != null
                && getIntent().getBooleanExtra(EXTRA_RETURN_URI_ONLY, false);
        if (returnUriOnly) {
            // Read permission is persisted before the URIs are handed on, because the receiver
            // reads them after this activity has finished.
            SystemMediaPicker.persistReadPermissions(this, uris);
            deliverUris(uris);
            return;
        }
        // Copying may be slow for large videos, so it runs on a named worker thread. The URI-only
        // branch above runs on the main thread.
        new Thread(() -> copyPickedVideos(uris), "SystemVideoPickerCopy").start();
    }

    public final void deliverUris(List<Uri> uris) {
        boolean isMul = getIntent() != null && getIntent().getBooleanExtra("is_mul", false);
        ArrayList<String> pathList = new ArrayList<>();
        ArrayList<VideoInfo> videoInfos = new ArrayList<>();
        // Even in single mode the picker may return several URIs. Only the first is used, and the
        // loop stops after it.
        for (Uri uri : uris) {
            VideoInfo info = buildVideoInfoFromUri(uri);
            pathList.add(info.getPath());
            videoInfos.add(info);
            if (!isMul) {
                break;
            }
        }
        deliverResult(pathList, videoInfos);
    }

    /**
     * Runs on the worker thread. Any single bad copy aborts the whole batch, so the caller never
     * receives a partial list.
     */
    public final void copyPickedVideos(List<Uri> uris) {
        try {
            ArrayList<String> pathList = new ArrayList<>();
            ArrayList<VideoInfo> videoInfos = new ArrayList<>();
            updatePickerStage("copying_" + uris.size());
            for (Uri uri : uris) {
                File output = SystemMediaPicker.copyVideoUriToCache(this, uri);
                // A missing or zero-length copy is treated as a read failure. For example, a
                // 0-byte cache file throws IOException, and the batch is reported as copy_failed.
                if (!output.isFile() || output.length() <= 0) {
                    throw new IOException("Picker copy output is empty");
                }
                pathList.add(output.getAbsolutePath());
                videoInfos.add(buildVideoInfoFromFile(output, uri));
            }
            // The hand-off goes back to the UI thread because deliverResult sets the result,
            // finishes, or starts an activity.
            runOnUiThread(() -> onCopyComplete(pathList, videoInfos));
        } catch (Exception copyFailure) {
            reportFailure("copy_failed", copyFailure, uris);
            // Shows a short toast and closes the screen.
            runOnUiThread(this::showReadFailure);
        }
    }

    public final void onCopyComplete(ArrayList<String> pathList, ArrayList<VideoInfo> videoInfos) {
        updatePickerStage("copy_complete");
        deliverResult(pathList, videoInfos);
    }

    public final void showReadFailure() {
        Toast.makeText(this, "读取所选视频失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    public final void deliverResult(ArrayList<String> pathList, ArrayList<VideoInfo> videoInfos) {
        // This guards every path into delivery, both the URI branch and the copy branch, before
        // index 0 is read below.
        if (pathList.isEmpty() || videoInfos.isEmpty()) {
            reportFailure("empty_processed_result", null, null);
            finish();
            return;
        }
        boolean isMul = getIntent() != null && getIntent().getBooleanExtra("is_mul", false);
        // Multi-select never auto-sends, even when the extra is set.
        boolean autoSend = getIntent() != null
                && getIntent().getBooleanExtra(EXTRA_AUTO_SEND_DYNAMIC, false)
                && !isMul;
        if (autoSend) {
            sendDynamic(videoInfos.get(0));
            finish();
            return;
        }
        Intent result = new Intent();
        // Only multi mode returns the full path list, with the first path marked as the main
        // video. Single mode returns only the VideoInfo extras.
        if (isMul) {
            result.putStringArrayListExtra("videoList", pathList);
            result.putExtra("extra_main_video_path", pathList.get(0));
        }
        // The first video is put under two keys so that callers reading either name get the same
        // object.
        result.putExtra("video_info", (Parcelable) videoInfos.get(0));
        result.putExtra("bundle_video_info", (Parcelable) videoInfos.get(0));
        setResult(RESULT_OK, result);
        updatePickerStage("result_delivered");
        finish();
    }

    public final void sendDynamic(VideoInfo videoInfo) {
        // This is the attachment bean from startForDynamic. Launches without it leave the outgoing
        // bean with no attachments.
        SendDynamicDataBean source = getIntent() == null ? null
                : (SendDynamicDataBean) getIntent().getParcelableExtra("send_dynamic_data");
        SendDynamicDataBean sendDynamicDataBean = new SendDynamicDataBean();
        // Builds a new bean instead of reusing the source. Only the attachments and topics are
        // copied over, while belong and type are fixed to the values set here.
        sendDynamicDataBean.setDynamicBelong(0);
        sendDynamicDataBean.setDynamicType(2);
        videoInfo.setSelected(true);
        sendDynamicDataBean.setVideoInfo(videoInfo);
        ArrayList<ImageBean> photos = new ArrayList<>();
        ImageBean imageBean = new ImageBean();
        // The video path doubles as the single preview item in the photo list.
        imageBean.setImgUrl(videoInfo.getPath());
        photos.add(imageBean);
        sendDynamicDataBean.setDynamicPrePhotos(photos);
        if (source != null) {
            sendDynamicDataBean.setGoodsBean(source.getGoodsBean());
            sendDynamicDataBean.setmKownledgeBean(source.getmKownledgeBean());
            sendDynamicDataBean.setQATopicListBean(source.getQATopicListBean());
            sendDynamicDataBean.setmInfoBean(source.getmInfoBean());
            sendDynamicDataBean.setmActivitiesBean(source.getmActivitiesBean());
            sendDynamicDataBean.setmQabean(source.getmQabean());
            sendDynamicDataBean.setTopics(source.getTopics());
        }
        CircleListBean topic = null;
        // Topic precedence: the first topic from the source bean, then the topic extra set by
        // startForTopic. Otherwise null is passed.
        if (sendDynamicDataBean.getTopics() != null && !sendDynamicDataBean.getTopics().isEmpty()) {
            topic = sendDynamicDataBean.getTopics().get(0);
        }
        if (topic == null && getIntent() != null) {
            topic = getIntent().getParcelableExtra("topic");
        }
        SendDynamicActivity.start(this, sendDynamicDataBean, topic);
    }

    public final VideoInfo buildVideoInfoFromUri(Uri uri) {
        VideoInfo info = new VideoInfo();
        // The path comes from the media store column only when that file can really be read.
        // Otherwise the URI string is used, for example for providers that expose no file path.
        String filePath = resolveValidPath(uri);
        info.setPath(TextUtils.isEmpty(filePath) ? uri.toString() : filePath);
        info.setUri(uri);
        String displayName = SystemMediaPicker.resolveDisplayName(this, uri);
        // The fallback name is based on the current time, for example picked_5000.mp4 when the
        // clock reads 5000 ms.
        info.setName(TextUtils.isEmpty(displayName) ? "picked_" + System.currentTimeMillis() + ".mp4" : displayName);
        long timeMillis = resolveTimestampMillis(uri, System.currentTimeMillis());
        // createTime is stored as whole seconds as text. For example, 5999 ms becomes "5".
        info.setCreateTime(String.valueOf(timeMillis / 1000));
        info.setSize(resolveFileSize(uri));

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Metadata is read through the content URI. If the retriever fails, the metadata
            // setters that were not reached are skipped, and the info keeps whatever path, name,
            // time and size were already set.
            retriever.setDataSource(this, uri);
            info.setDuration(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            info.setWidth(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            info.setHeight(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            info.setRotation(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            info.setBitrate(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
        } catch (Exception ignored) {
        } finally {
            try {
                // The retriever is released even after a failure. Errors during release are also
                // swallowed so the info can still be returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    /**
     * The metadata comes from the cached copy. The timestamp is still looked up from the original
     * URI and falls back to the copy's last-modified time.
     */
    public final VideoInfo buildVideoInfoFromFile(File file, Uri displayUri) {
        VideoInfo info = new VideoInfo();
        info.setPath(file.getAbsolutePath());
        info.setUri(displayUri);
        info.setName(file.getName());
        long timeMillis = resolveTimestampMillis(displayUri, file.lastModified());
        info.setCreateTime(String.valueOf(timeMillis / 1000));
        info.setSize(file.length());

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Reads by file path, so no content resolver access is needed for the copy.
            retriever.setDataSource(file.getAbsolutePath());
            info.setDuration(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            info.setWidth(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            info.setHeight(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            info.setRotation(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            info.setBitrate(parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    /**
     * Returns null unless the queried path names an existing, readable, non-empty file.
     */
    public final String resolveValidPath(Uri uri) {
        String path = queryDataPath(uri);
        return isValidVideoFile(path) ? path : null;
    }

    /**
     * Returns null when the query yields no row, lacks the column, or throws, for example for URIs
     * that the media store does not back.
     */
    public final String queryDataPath(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri,
                new String[]{MediaStore.Video.Media.DATA},
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Column order decides priority: date taken first, then date added, then date modified. A zero
     * value means absent and moves on to the next column. For example, taken=0 and added=1600
     * gives 1,600,000 ms.
     */
    public final long resolveTimestampMillis(Uri uri, long fallbackMillis) {
        if (uri == null) {
            return Math.max(0L, fallbackMillis);
        }
        String[] projection = new String[]{
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED
        };
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // date taken is already in milliseconds, the other columns are in seconds
                long dateTaken = getLongColumn(cursor, MediaStore.Video.Media.DATE_TAKEN);
                if (dateTaken > 0) {
                    return dateTaken;
                }
                long dateAdded = getLongColumn(cursor, MediaStore.Video.Media.DATE_ADDED);
                if (dateAdded > 0) {
                    return dateAdded * 1000L;
                }
                long dateModified = getLongColumn(cursor, MediaStore.Video.Media.DATE_MODIFIED);
                if (dateModified > 0) {
                    return dateModified * 1000L;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no column has a positive value or the query fails. A negative fallback is
        // clamped to 0.
        return Math.max(0L, fallbackMillis);
    }

    /**
     * A missing column or a null cell reads as 0, which callers treat as "no value".
     */
    public final long getLongColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    /**
     * Prefers the SIZE column. If the column is missing, the row is missing, or the query throws,
     * it opens the file descriptor and uses its length instead.
     */
    public final long resolveFileSize(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri,
                new String[]{MediaStore.Video.Media.SIZE},
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                if (index >= 0) {
                    // A SIZE of 0 is returned as is and does not fall through to the descriptor.
                    return Math.max(0L, cursor.getLong(index));
                }
            }
        } catch (Exception ignored) {
        }
        try (AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (descriptor != null) {
                // getLength reports -1 when the length is unknown, which is clamped to 0 here.
                return Math.max(0L, descriptor.getLength());
            }
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * Null, empty and non-integer text all give 0. For example, "1234.5" or a value above
     * Integer.MAX_VALUE both parse to 0.
     */
    public final int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final boolean isValidVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile() && file.length() > 0 && file.canRead();
    }

    /**
     * Builds a multi-line report, logs it, records the stage, and posts it to Bugly. uriCount is
     * -1 for a null list and 0 for an empty one. Posting errors are caught, so reporting never
     * interrupts the calling flow.
     */
    public final void reportFailure(String stage, Throwable throwable, List<Uri> uris) {
        String message = "quickclip_system_picker_failed"
                + "\nstage=" + (stage == null ? "unknown" : stage)
                + "\ndevice=" + Build.MANUFACTURER + " " + Build.MODEL
                + "\nandroid=" + Build.VERSION.RELEASE + " sdk=" + Build.VERSION.SDK_INT
                + "\nuriCount=" + (uris == null ? -1 : uris.size())
                + "\nuriProviders=" + describeProviders(uris)
                + "\nerror=" + describeError(throwable);
        Log.e(TAG, message, throwable);
        // The stage key is overwritten as failure_<stage>, so later crash data shows where the
        // picker flow stopped.
        updatePickerStage("failure_" + stage);
        try {
            CrashReport.postCatchedException(new SystemVideoPickerException(message, throwable));
        } catch (Throwable ignored) {
            Log.w(TAG, "Report picker failure ignored", ignored);
        }
    }

    /**
     * Each call replaces the single qc_picker_stage value, so only the most recent stage is kept.
     * Any Bugly error is logged and ignored.
     */
    public final void updatePickerStage(String stage) {
        try {
            CrashReport.putUserData(this, "qc_picker_stage", stage == null ? "unknown" : stage);
        } catch (Throwable ignored) {
            Log.w(TAG, "Update picker Bugly state ignored", ignored);
        }
    }

    public final String describeProviders(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (Uri uri : uris) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(uri == null ? "null" : uri.getScheme() + "://" + uri.getAuthority());
            if (builder.length() >= 500) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Walks the cause chain for at most 5 levels, joining the entries with " <- ". Newlines inside
     * messages are replaced with spaces so that the "error=" entry stays on one line of the
     * report.
     */
    public final String describeError(Throwable throwable) {
        if (throwable == null) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        Throwable current = throwable;
        int depth = 0;
        while (current != null && depth < 5) {
            if (builder.length() > 0) {
                builder.append(" <- ");
            }
            builder.append(current.getClass().getName()).append(':');
            String text = current.getMessage();
            if (text != null) {
                builder.append(text.replace('\n', ' ').replace('\r', ' '));
            }
            current = current.getCause();
            depth++;
        }
        return builder.toString();
    }
}
