/*
 * Shows a marker-only session's marker count and score, then lets the user pick an album video and
 * opens it for clipping only if a stored marker falls within the video's time span. onCreate takes
 * the session start from the intent or the stored snapshot, loads that snapshot, and bindViews
 * wires the buttons and fills the texts through refreshSummary. The picker result arrives in
 * onActivityResult, which works out the video's start time and duration, checks them against the
 * session's markers with hasMarkerInRange, and launches FineClipActivity. Each rejection goes
 * through showHint, which writes the hint text and shows a toast.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.markeronly;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FineClipActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectFragment;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OnlyMarkerSessionSummaryActivity extends AppCompatActivity {

    /**
     * Intent extra for the session start time; a missing or non-positive value falls back to the
     * start stored in the snapshot.
     */
    public static final String EXTRA_SESSION_START_TIME = "extra_marker_only_session_start_time";

    public TextView countView;
    public TextView scoreView;
    public TextView hintView;
    public long sessionStartTime;
    /**
     * Loaded once in onCreate; refreshSummary still treats a null snapshot as zero markers and no
     * scores.
     */
    public OnlyMarkerSessionStore.Snapshot snapshot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_marker_summary);
        sessionStartTime = getIntent().getLongExtra(EXTRA_SESSION_START_TIME, 0L);
        // Must be loaded before the fallback below, which reads its session start.
        snapshot = new OnlyMarkerSessionStore(this).loadSnapshot();
        if (sessionStartTime <= 0) {
            sessionStartTime = snapshot.sessionStart;
        }
        // bindViews ends by calling refreshSummary, so the texts are filled as soon as the views
        // are found.
        bindViews();
    }

    private void bindViews() {
        countView = findViewById(R.id.tvOnlyMarkerSummaryCount);
        scoreView = findViewById(R.id.tvOnlyMarkerSummaryScore);
        hintView = findViewById(R.id.tvOnlyMarkerSummaryHint);
        View backView = findViewById(R.id.btnOnlyMarkerSummaryBack);
        View selectFromAlbumView = findViewById(R.id.btnOnlyMarkerSelectVideo);
        View laterView = findViewById(R.id.btnOnlyMarkerLater);
        // Each button is null-checked, so a layout without one of these ids leaves that action
        // unwired rather than crashing.
        if (backView != null) {
            backView.setOnClickListener(this::onBackClick);
        }
        if (selectFromAlbumView != null) {
            selectFromAlbumView.setOnClickListener(this::onSelectVideoClick);
        }
        if (laterView != null) {
            laterView.setOnClickListener(this::onLaterClick);
        }
        refreshSummary();
    }

    /**
     * Runs on the UI thread after bindViews; it also resets the hint to the default prompt,
     * replacing any earlier error from showHint.
     */
    public final void refreshSummary() {
        if (countView != null) {
            countView.setText(String.valueOf(snapshot == null ? 0 : snapshot.markerCount));
        }
        if (scoreView != null) {
            scoreView.setText(formatScoreText(snapshot == null ? null : snapshot.scores));
        }
        if (hintView != null) {
            hintView.setText("选择系统相机录制的视频");
        }
    }

    private void onBackClick(@NonNull View view) {
        finish();
    }

    private void onSelectVideoClick(@NonNull View view) {
        openVideoPicker();
    }

    private void onLaterClick(@NonNull View view) {
        finish();
    }

    public final void openVideoPicker() {
        // Only a result with VideoSelectFragment.REQUEST_CODE_PICK_VIDEO is handled in
        // onActivityResult.
        VideoSelectActivity.startSelectMulti(this, true, false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and empty results return silently with no hint.
        if (requestCode != VideoSelectFragment.REQUEST_CODE_PICK_VIDEO || resultCode != RESULT_OK || data == null) {
            return;
        }
        VideoInfo videoInfo = data.getParcelableExtra("bundle_video_info");
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getPath())) {
            showHint("视频读取失败，请重新选择");
            return;
        }
        String videoPath = videoInfo.getPath();
        // Both values must be positive; a zero from either lookup is reported as an unreadable
        // creation time.
        long videoStartTimeMs = getVideoCreateTimeMs(videoInfo, videoPath);
        long videoDurationMs = VideoDurationUtil.getDurationMillis(videoPath);
        if (videoStartTimeMs <= 0 || videoDurationMs <= 0) {
            showHint("无法读取视频创建时间，请重新选择");
            return;
        }
        // Rejects videos whose span, widened by the time offset, holds no marker of this session.
        if (!hasMarkerInRange(videoStartTimeMs, videoDurationMs)) {
            showHint("未匹配到本次打点，请选择刚录制的视频");
            return;
        }
        FineClipActivity.launchWithMarkers(this, videoPath, videoStartTimeMs, "", null, "仅打点");
    }

    /**
     * Parses the picked video's create time as a number, treating any parse failure as 0; a zero
     * or negative result falls back to the file's last-modified time, and a missing file yields 0,
     * which the caller rejects.
     */
    public final long getVideoCreateTimeMs(@NonNull VideoInfo videoInfo, @NonNull String videoPath) {
        long result = 0L;
        try {
            result = Long.parseLong(videoInfo.getCreateTime());
        } catch (Exception ignored) {
        }
        // Values this small are in seconds, not milliseconds.
        if (result > 0 && result < 100000000000L) {
            // For example, 1600000000 is below the threshold and becomes 1600000000000 ms, while a
            // value already in milliseconds passes through unchanged.
            result *= 1000L;
        }
        if (result > 0) {
            return result;
        }
        File file = new File(videoPath);
        return file.exists() ? file.lastModified() : 0L;
    }

    /**
     * Scans every non-null marker of every device list and returns true on the first one inside
     * the inclusive window; an empty map gives false.
     */
    public final boolean hasMarkerInRange(long videoStartTimeMs, long videoDurationMs) {
        LinkedHashMap<String, ArrayList<RecordBean>> recordMap = RecordTimeHelper.getInstance().loadRecordMap(sessionStartTime);
        if (recordMap.isEmpty()) {
            return false;
        }
        // The offset only moves the window's start earlier; the end stays at video start plus
        // duration. With start 100000, duration 30000 and an offset of 5 s, the window is [95000,
        // 130000], and the start is floored at 0.
        long offset = RecordTimeHelper.getInstance().getTimeOffsetSeconds() * 1000L;
        long startWithOffset = Math.max(0, videoStartTimeMs - offset);
        long endWithOffset = videoStartTimeMs + videoDurationMs;
        for (ArrayList<RecordBean> list : recordMap.values()) {
            if (list == null) {
                continue;
            }
            for (RecordBean bean : list) {
                if (bean == null) {
                    continue;
                }
                long time = bean.time;
                if (time >= startWithOffset && time <= endWithOffset) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Missing keys count as 0 and negative stored values are clamped to 0.
     */
    public final int getCountOf(@NonNull Map<String, Integer> map, @NonNull String teamKey) {
        Integer value = map.get(teamKey);
        return value == null ? 0 : Math.max(0, value);
    }

    /**
     * Uses only the first two keys in the map's insertion order and ignores any more. One key
     * gives "name  3" with two spaces; two give "A 3 : 2 B"; null or empty gives "0 : 0".
     */
    public final String formatScoreText(@Nullable LinkedHashMap<String, Integer> scores) {
        if (scores == null || scores.isEmpty()) {
            return "0 : 0";
        }
        ArrayList<String> keyList = new ArrayList<>(scores.keySet());
        String firstName = getTeamName(keyList.get(0));
        int firstScore = getCountOf(scores, keyList.get(0));
        if (keyList.size() == 1) {
            return firstName + "  " + firstScore;
        }
        String secondName = getTeamName(keyList.get(1));
        int secondScore = getCountOf(scores, keyList.get(1));
        return firstName + " " + firstScore + " : " + secondScore + " " + secondName;
    }

    /**
     * Looks up a name saved under "ble_name_" plus the key and falls back to a fixed default label
     * when none is stored.
     */
    public final String getTeamName(@NonNull String key) {
        String name = (String) SPUtils.get(this, "ble_name_" + key, "");
        return TextUtils.isEmpty(name) ? "队伍" : name;
    }

    /**
     * The message stays in the hint view until refreshSummary runs again.
     */
    public final void showHint(@NonNull String message) {
        if (hintView != null) {
            hintView.setText(message);
        }
        ToastCompat.INSTANCE.show(message);
    }
}
