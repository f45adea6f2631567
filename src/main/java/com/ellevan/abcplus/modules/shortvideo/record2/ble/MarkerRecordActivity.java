/*
 * Lists the marker-record groups built by RecordTimeHelper, shows totals, and lets the user open,
 * delete, clear or send each group. Each change path ends in reloadGroups: dialog confirmations, a
 * newly linked video, and a "markerRecordGroup" message from the Wi-Fi Direct connection center.
 * reloadGroups refills the shared groups list and refreshes the counters and empty state. Opening
 * a group goes to its linked video, to a source picker for sync-record groups, or to a local video
 * matched by time. The picker stores pendingGroup so onActivityResult can check the chosen video
 * against the group's marker times, save the link and open it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.goodball.cut.R;

import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.ShareMainActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerRecordTransferProtocol;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectServiceListener;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.RecordTimeResolver;
import com.ellevan.abcplus.modules.shortvideo.record2.markeronly.OnlyMarkerSessionRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectFragment;
import com.evratix.common.utils.StatusBarUtils;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/** 当前打点记录：展示所有设备打点过的记录组，并支持剪辑/传输/删除。 */
public class MarkerRecordActivity extends AppCompatActivity {

    /**
     * Backing list shared with groupAdapter; reloadGroups clears and refills this same instance
     * rather than assigning a new list.
     */
    public final ArrayList<MarkerRecordGroup> groups = new ArrayList<>();
    /**
     * Only receives messages between onStart and onStop. Messages whose "type" is not
     * "markerRecordGroup" (compared case-insensitively) are ignored.
     */
    public final WifiDirectServiceListener listener = new WifiDirectServiceListener() {
        @Override
        public void onMessage(JSONObject json) {
            if (json == null || !"markerRecordGroup".equalsIgnoreCase(
                    json.optString("type"))) {
                return;
            }
            // reloadGroups updates views, so the reload is posted to the UI thread whatever thread
            // delivered the message.
            runOnUiThread(() -> reloadGroups());
        }
    };
    public MarkerRecordGroupAdapter groupAdapter;
    public RecyclerView recyclerView;
    public TextView groupCountView;
    public TextView deviceCountView;
    public TextView clipCountView;
    public TextView clearAllView;
    public View emptyView;
    /** 待剪辑的记录组（等待用户在选视频后对其执行剪辑） */
    public MarkerRecordGroup pendingGroup;

    /**
     * A null context is ignored. No extras are passed: the screen loads all its data from
     * RecordTimeHelper.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MarkerRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ellevan.abcplus.R.layout.activity_marker_record);
        StatusBarUtils.transparencyBar(this);
        StatusBarUtils.statusBarLightMode(this);
        // The status bar is made transparent above, so this placeholder is sized to the bar height
        // to push content below it. The null check skips this when the layout has no such view.
        View placeholder = findViewById(com.ellevan.abcplus.R.id.v_status_bar_placeholder);
        if (placeholder != null) {
            ViewGroup.LayoutParams params = placeholder.getLayoutParams();
            params.height = DensityUtil.getWindowBarHeight(this);
            placeholder.setLayoutParams(params);
        }
        // initViews must run before reloadGroups, which dereferences groupAdapter, recyclerView
        // and the counter views.
        initViews();
        reloadGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the screen returns, for example from LocalVideoSelectActivity, so new
        // links and records appear. On first launch this runs again right after the reload in
        // onCreate.
        reloadGroups();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the detach in onStop, so remote updates only trigger reloads while the
        // screen is visible.
        WifiDirectConnectionCenter.INSTANCE.attachListener(listener);
    }

    @Override
    public void onStop() {
        WifiDirectConnectionCenter.INSTANCE.detachListener(listener);
        super.onStop();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        clearAllView = findViewById(com.ellevan.abcplus.R.id.tv_clear_all);
        groupCountView = findViewById(com.ellevan.abcplus.R.id.tv_group_count);
        deviceCountView = findViewById(com.ellevan.abcplus.R.id.tv_device_count);
        clipCountView = findViewById(com.ellevan.abcplus.R.id.tv_clip_count);
        emptyView = findViewById(com.ellevan.abcplus.R.id.layout_empty);
        recyclerView = findViewById(com.ellevan.abcplus.R.id.rv_marker_groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // hasLinkedVideo is false only for sync-record groups without a saved link. Every other
        // group counts as linked, even before findVideoForGroup has located a video for it.
        groupAdapter = new MarkerRecordGroupAdapter(this, groups, new MarkerRecordGroupAdapter.Callback() {
            @Override
            public boolean hasLinkedVideo(MarkerRecordGroup group) {
                return !isUnlinkedSyncGroup(group);
            }

            @Override
            public void onOpenGroup(MarkerRecordGroup group) {
                openGroup(group);
            }

            @Override
            public void onDeleteGroup(MarkerRecordGroup group) {
                confirmDeleteGroup(group);
            }

            @Override
            public void onShareGroup(MarkerRecordGroup group) {
                shareGroupToDevice(group);
            }
        });
        recyclerView.setAdapter(groupAdapter);
        clearAllView.setOnClickListener(v -> confirmClearAll());
    }

    public final void confirmClearAll() {
        // Nothing is removed until the positive button is pressed; cancel just dismisses the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(com.ellevan.abcplus.R.string.marker_record_clear_all_confirm))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(com.ellevan.abcplus.R.string.marker_record_clear_all,
                        (dialog, which) -> clearAllConfirmed(dialog, which))
                .show();
    }

    public final void clearAllConfirmed(DialogInterface dialog, int which) {
        // Clears both the record store and every saved video link, so no link is left pointing at
        // a removed group.
        RecordTimeHelper.getInstance().resetStore(this);
        SyncedMarkerVideoLinkStore.clear3(this);
        Toast.makeText(this, com.ellevan.abcplus.R.string.marker_record_clear_all, Toast.LENGTH_SHORT).show();
        reloadGroups();
    }

    public final void confirmDeleteGroup(MarkerRecordGroup group) {
        new AlertDialog.Builder(this)
                .setMessage(getString(com.ellevan.abcplus.R.string.marker_record_delete_group_confirm))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(com.ellevan.abcplus.R.string.marker_record_delete_group,
                        (dialog, which) -> deleteGroupConfirmed(group, dialog, which))
                .show();
    }

    public final void deleteGroupConfirmed(MarkerRecordGroup group, DialogInterface dialog, int which) {
        // Removes the group's records and its video link by group id, keeping the two stores
        // consistent for this group.
        RecordTimeHelper.getInstance().removeGroup(this, group);
        SyncedMarkerVideoLinkStore.removeLink(this, group.getId());
        Toast.makeText(this, com.ellevan.abcplus.R.string.marker_record_delete_group, Toast.LENGTH_SHORT).show();
        reloadGroups();
    }

    public final void reloadGroups() {
        // Groups are rebuilt from RecordTimeHelper on every call, so this list never holds edits
        // that are not in the store.
        ArrayList<MarkerRecordGroup> loadedGroups = RecordTimeHelper.getInstance().buildMarkerGroups();
        groups.clear();
        groups.addAll(loadedGroups);
        groupAdapter.setGroups(groups);
        updateCounts();
        boolean empty = groups.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // With no groups, "clear all" is disabled and dimmed to 45% opacity.
        clearAllView.setEnabled(!empty);
        clearAllView.setAlpha(empty ? 0.45f : 1f);
    }

    /**
     * Clip counts are summed over all groups, but devices are counted by distinct id. A device
     * appearing in three groups counts once, so the device total can be lower than the sum of
     * per-group device lists.
     */
    public final void updateCounts() {
        Set<String> deviceIds = new HashSet<>();
        int clipCount = 0;
        for (MarkerRecordGroup group : groups) {
            clipCount += group.getClipCount();
            for (MarkerRecordGroup.DeviceSummary device : group.getDevices()) {
                deviceIds.add(device.getId());
            }
        }
        groupCountView.setText(String.valueOf(groups.size()));
        deviceCountView.setText(String.valueOf(deviceIds.size()));
        clipCountView.setText(String.valueOf(clipCount));
    }

    /**
     * Checks in a fixed order: a saved link wins over everything; then sync-record groups go to
     * the picker; otherwise a local video is searched by time.
     */
    public final void openGroup(@Nullable MarkerRecordGroup group) {
        if (group == null) {
            return;
        }
        SyncedMarkerVideoLinkStore.Link existingLink =
                SyncedMarkerVideoLinkStore.getLink(this, group.getId());
        if (existingLink != null) {
            // 已关联视频，直接打开关联的视频
            LocalVideoSelectActivity.startWithVideoInfo(this, existingLink.markerId,
                    buildVideoInfo(existingLink), group.getId());
            return;
        }
        if (isSyncRecordGroup(group)) {
            // 同步记录不预设视频，先让用户选择视频
            showSourcePicker(group);
            return;
        }
        // Non-sync groups never reach the picker; if no video matches by time, the user only gets
        // a toast.
        String videoId = findVideoForGroup(group);
        if (TextUtils.isEmpty(videoId)) {
            Toast.makeText(this, "未找到对应视频", Toast.LENGTH_SHORT).show();
            return;
        }
        LocalVideoSelectActivity.startWithVideoId(this, videoId);
    }

    public final boolean isSyncRecordGroup(@Nullable MarkerRecordGroup group) {
        // The match is exact and case-sensitive against "sync_record".
        return group != null && "sync_record".equals(group.getSource());
    }

    /** 同步录制组是否尚未关联视频 */
    public final boolean isUnlinkedSyncGroup(@Nullable MarkerRecordGroup group) {
        return isSyncRecordGroup(group)
                && SyncedMarkerVideoLinkStore.getLink(this, group.getId()) == null;
    }

    /** 弹出对话框，让用户选择视频来源 */
    public final void showSourcePicker(@NonNull MarkerRecordGroup group) {
        // Remembered so onActivityResult knows which group the picked video belongs to. It stays
        // set if the dialog is cancelled and is overwritten on the next pick.
        pendingGroup = group;
        new AlertDialog.Builder(this)
                .setTitle("选择视频来源")
                .setItems(new String[]{"好球集锦", "手机相册"},
                        (dialog, which) -> onSourceChosen(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** 根据用户选择打开对应的视频选择页 */
    public final void onSourceChosen(DialogInterface dialog, int which) {
        // Item 0 is the first entry in the list above; any other index takes the second branch.
        if (which == 0) {
            // 好球集锦
            VideoSelectActivity.startSelect(this, true, false, false);
        } else {
            // 手机相册
            VideoSelectActivity.startSelectMulti(this, true, false, false);
        }
    }

    @Nullable
    public final String findVideoForGroup(@Nullable MarkerRecordGroup group) {
        if (group == null) {
            return null;
        }
        long targetTime = group.getPrimaryTimeMs() > 0L
                ? group.getPrimaryTimeMs() : group.getFallbackTimeMs();
        if (targetTime <= 0) {
            return null;
        }
        String exactVideoId = String.valueOf(targetTime);
        if (OnlyMarkerSessionRepository.hasSession(this, exactVideoId)) {
            return exactVideoId;
        }
        if (hasLocalVideo(exactVideoId)) {
            return exactVideoId;
        }
        // 兜底：在容差内寻找最接近的本地视频文件
        long bestDelta = Long.MAX_VALUE;
        String bestVideoId = null;
        // Example: target 1000000000, folders "1000300000" (delta 300000) and "999900000" (delta
        // 100000). Both are within 600000 ms, and the second wins. A folder "1000700000" (delta
        // 700000) is skipped. On equal deltas the folder listed first is kept, because the
        // comparison is strict.
        for (File file : AbCameraMediaRepository.listFolders(this)) {
            long videoTime;
            try {
                videoTime = Long.parseLong(file.getName());
            } catch (Exception e) {
                // Folders whose names do not parse as a long are skipped.
                continue;
            }
            long delta = Math.abs(videoTime - targetTime);
            if (delta < bestDelta
                    && delta <= 600000L
                    && hasLocalVideo(file.getName())) {
                bestDelta = delta;
                bestVideoId = file.getName();
            }
        }
        return bestVideoId;
    }

    /**
     * True if the id has a marker-only session or either media listing returns at least one video.
     * Empty or null ids are false.
     */
    public final boolean hasLocalVideo(@Nullable String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return false;
        }
        if (OnlyMarkerSessionRepository.hasSession(this, videoId)) {
            return true;
        }
        ArrayList<VideoInfo> aviList = AbCameraMediaRepository.listVideoInfosLocal(videoId);
        if (aviList != null && !aviList.isEmpty()) {
            return true;
        }
        ArrayList<VideoInfo> mediaList = AbCameraMediaRepository.listFolderVideos(this, videoId);
        return mediaList != null && !mediaList.isEmpty();
    }

    /** 用户选中视频后：校验打点时间是否落在视频内，关联到记录组并打开视频 */
    public final void clipVideoToGroup(@NonNull MarkerRecordGroup group, @NonNull VideoInfo videoInfo) {
        String srcVideoPath = videoInfo.getPath();
        // A negative duration is clamped to 0, which is then treated as an unreadable video.
        long videoDuration = Math.max(0L, VideoDurationUtil.getDurationMillis(srcVideoPath));
        if (videoDuration <= 0) {
            Toast.makeText(this, "视频读取失败，请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        File videoDir = new File(srcVideoPath).getParentFile();
        // The video's parent folder name is passed as the lookup key, or an empty string when the
        // path has no parent.
        long videoRecordTime = RecordTimeResolver.queryRecordTimeFromMedia(this,
                videoDir != null ? videoDir.getName() : "", videoInfo);
        // The video's record time is used as the clip start. A result of 0 means the time is
        // missing or some marker falls outside the video.
        long startMs = validatedClipStart(group, videoRecordTime, videoDuration);
        if (startMs <= 0L) {
            Toast.makeText(this, "时间点不同步，无法剪辑", Toast.LENGTH_SHORT).show();
            return;
        }
        // The link's video id is the clip start time as a decimal string.
        String linkVideoId = String.valueOf(startMs);
        SyncedMarkerVideoLinkStore.putLink(this, group.getId(), srcVideoPath, linkVideoId,
                startMs, videoDuration);
        // Reloads before opening the video so the list already shows the group as linked on
        // return.
        reloadGroups();
        videoInfo.setRecordTime(String.valueOf(startMs));
        // The long duration is capped at Integer.MAX_VALUE before narrowing to int.
        videoInfo.setDuration((int) Math.min(Integer.MAX_VALUE, videoDuration));
        LocalVideoSelectActivity.startWithVideoInfo(this, linkVideoId, videoInfo, group.getId());
    }

    @NonNull
    public final VideoInfo buildVideoInfo(@NonNull SyncedMarkerVideoLinkStore.Link link) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setPath(link.path);
        videoInfo.setName(new File(link.path).getName());
        videoInfo.setRecordTime(String.valueOf(link.duration));
        videoInfo.setDuration((int) Math.min(Integer.MAX_VALUE, Math.max(0L, link.syncTime)));
        return videoInfo;
    }

    /**
     * Returns clipStartMs unchanged when it is positive and every marker fits the clip; otherwise
     * returns 0 as the failure value.
     */
    public final long validatedClipStart(@NonNull MarkerRecordGroup group, long clipStartMs,
                                         long durationMs) {
        if (clipStartMs <= 0L || !allRecordsWithin(group, clipStartMs, durationMs)) {
            return 0L;
        }
        return clipStartMs;
    }

    /**
     * Each positive marker time must lie within the clip, widened by 2000 ms on both sides.
     * Example: start 10000 and duration 5000 give an end of 15000, so markers from 8000 to 17000
     * pass, and one at 17001 fails the whole group.
     */
    public final boolean allRecordsWithin(@NonNull MarkerRecordGroup group,
                                          long clipStartMs, long durationMs) {
        long clipEndMs = clipStartMs + durationMs;
        int recordCount = 0;
        for (ArrayList<RecordBean> bucket : group.getRecords().values()) {
            if (bucket == null) {
                continue;
            }
            for (RecordBean record : bucket) {
                // Null buckets, null records and non-positive times are skipped and not counted.
                if (record == null || record.time <= 0L) {
                    continue;
                }
                recordCount++;
                long tolerance = 2000L;
                if (record.time < clipStartMs - tolerance || record.time > clipEndMs + tolerance) {
                    return false;
                }
            }
        }
        // A group with no usable marker times returns false, so it cannot be linked.
        return recordCount > 0;
    }

    public final void shareGroupToDevice(@Nullable MarkerRecordGroup group) {
        if (group == null) {
            return;
        }
        WifiDirectConnectionCenter connectionCenter = WifiDirectConnectionCenter.INSTANCE;
        // Without a connection, nothing is sent; the user is sent to ShareMainActivity to connect
        // and must share again afterwards.
        if (!connectionCenter.isConnected()) {
            Toast.makeText(this, "请先建立连接", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ShareMainActivity.class));
            return;
        }
        // The whole group is serialized into one JSON payload; the result only reports whether
        // sendJson accepted it.
        boolean sent = connectionCenter.sendJson(
                MarkerRecordTransferProtocol.buildGroupPayload(group));
        if (sent) {
            Toast.makeText(this, "打点记录已发送", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "发送失败，请重新建立连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks, missing data, and results that arrive with
        // no group waiting.
        if (requestCode != VideoSelectFragment.REQUEST_CODE_PICK_VIDEO || resultCode != RESULT_OK
                || data == null || pendingGroup == null) {
            return;
        }
        VideoInfo videoInfo = data.getParcelableExtra("bundle_video_info");
        MarkerRecordGroup group = pendingGroup;
        // Cleared before validation, so after a failed pick the user must choose the source again
        // through the picker.
        pendingGroup = null;
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getPath())) {
            Toast.makeText(this, "视频读取失败，请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        clipVideoToGroup(group, videoInfo);
    }
}
