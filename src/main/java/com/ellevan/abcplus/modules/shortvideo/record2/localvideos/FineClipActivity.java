/*
 * Runs a fine-cut editor: it builds a list of Segment time ranges, lets the user trim, preview and
 * add effects to each, and exports them as one video published to the media store. Segments come
 * from a stashed SegmentInput list, a quick-clip session, recorded marker groups, or one default
 * range, and selectSegment copies the chosen range into the trimStartMs/trimEndMs pair that the
 * player, seek bar, trim editor and thumbnails all read. Export cuts or renders segments one by
 * one through FFBuildUtil callbacks, each completion starting the next step, then concatenates
 * with validated fallbacks. An optional analysis run appends detected clips while locking
 * controls.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordFeatureFlags;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballVideoAutoClipAnalyzer;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.click.DeviceNameService;
import com.ellevan.abcplus.modules.shortvideo.record2.quickclip.QuickClipRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.service.MyForegroundService;
import com.ellevan.abcplus.modules.shortvideo.record2.service.OverlayPermissionHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.evratix.common.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 精剪合成器
 */
public class FineClipActivity extends AppCompatActivity {

    public static final String LOG_TAG = "FineClipActivity";

    /**
     * Intent extra keys read in onCreate and written by the launch helpers and buildReturnIntent;
     * EXTRA_SEGMENT_LIST_KEY carries only a key into sPendingSegmentLists, not the list itself.
     */
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    public static final String EXTRA_RECORD_TIME = "extra_record_time";
    public static final String EXTRA_FOLDER_NAME = "extra_folder_name";
    public static final String EXTRA_INITIAL_TRIM_START_MS = "extra_initial_trim_start_ms";
    public static final String EXTRA_INITIAL_TRIM_END_MS = "extra_initial_trim_end_ms";
    public static final String EXTRA_MARKER_GROUP_KEY = "extra_marker_group_key";
    public static final String EXTRA_MARKER_GROUP_NAME = "extra_marker_group_name";
    public static final String EXTRA_SEGMENT_LIST_KEY = "extra_segment_list_key";
    public static final String EXTRA_SEGMENT_LIST = "extra_segment_list";
    /**
     * Result extra that publishSegmentRanges sets whenever the screen finishes.
     */
    public static final String EXTRA_SEGMENT_RANGES = "extra_segment_ranges";
    /**
     * Upper bound on lists kept in sPendingSegmentLists; stashPendingSegments drops the oldest
     * entries beyond it.
     */
    public static final int MAX_PENDING_SEGMENT_LISTS = 4;
    public static final int REQUEST_CROP_EFFECT = 39001;
    /**
     * Put on the intent the foreground service uses to return here; restoreFromFloating decides
     * from the exporting and inBackground flags rather than reading this extra.
     */
    public static final String EXTRA_RESTORE_MERGE_PROGRESS = "extra_restore_merge_progress";
    public static final long DEFAULT_SPAN_MS = 2000L;
    /**
     * Smallest editable window adjustTrimWindow tries to give the trim editor, when the source is
     * long enough to allow it.
     */
    public static final long MIN_PREVIEW_SPAN_MS = 4000L;
    /**
     * Shortest trim range that adjustTrimWindow and buildCurrentSegment enforce, and the floor for
     * a rendered clip's length in onActivityResult.
     */
    public static final long MIN_TRIM_SPAN_MS = 1000L;
    /**
     * During analysis the preview player is re-seeked only when progress has moved at least this
     * far from the last seek, which limits the number of seeks.
     */
    public static final long SEEK_THRESHOLD_MS = 2500L;

    /**
     * Process-wide, insertion-ordered hand-off for segment lists; only a key goes into the intent
     * and the receiving activity removes its entry with takePendingSegments. It is touched only
     * inside the static synchronized methods, which share the class lock.
     */
    public static final LinkedHashMap<String, ArrayList<SegmentInput>> sPendingSegmentLists = new LinkedHashMap<>();

    /**
     * Caller-supplied description of one clip: the path of its video and trim bounds in
     * milliseconds within that video, plus recordTimeMs, sourceStartMs and groupKey, which
     * loadInitialSegments copies onto the Segment unchanged.
     */
    public static class SegmentInput implements Serializable {
        public String groupKey = "";
        public String title = "";
        public String path = "";
        public long recordTimeMs = 0L;
        public long sourceStartMs = 0L;
        public long trimStartMs = 0L;
        public long trimEndMs = 0L;
    }

    /**
     * One entry of the result list built by publishSegmentRanges, echoing the identifying fields
     * and final trim bounds of a segment with a positive sourceStartMs.
     */
    public static class SegmentRange implements Serializable {
        public String groupKey = "";
        public long sourceStartMs = 0L;
        public long recordTimeMs = 0L;
        public long startMs = 0L;
        public long endMs = 0L;
    }

    /**
     * Editable state for one list entry; Serializable so it can travel whole through intents and
     * be read back in onActivityResult. startMs and endMs are positions in the video that
     * resolvePlaybackPath returns, which is the rendered clip when customVideoPath is set, and
     * effect times use that same timeline.
     */
    public static class Segment implements Serializable {
        public String title = "";
        public long startMs = 0L;
        public long endMs = 0L;
        /**
         * Copied from SegmentInput; when positive it becomes the sort key in loadInitialSegments
         * and qualifies the segment for the published ranges.
         */
        public long sourceStartMs = 0L;
        /**
         * sourcePath is the normalized playable form of the input path and drives preview;
         * preferredPath keeps the caller's own path when that was playable, and resolveInputPath
         * tries it first for export.
         */
        public String sourcePath = null;
        public String preferredPath = null;
        public long recordTimeMs = 0L;
        public String groupKey = "";

        /**
         * Older bullet and zoom fields: export still honors them through renderZoomBulletSegment
         * when no effectAction is set, and every loader resets them to neutral values.
         */
        public boolean hasBulletEffect = false;
        public long bulletStartMs = -1L;
        public long bulletEndMs = -1L;
        public float subjectX = 0.5f;

        /**
         * Normalized centre and zoom passed to renderZoomBulletSegment and the crop editor; a
         * zoomFactor above 1.01 counts as zoomed.
         */
        public float focusX = 0.5f;
        public float focusY = 0.5f;
        public float zoomFactor = 1.0f;

        /**
         * Effect chosen through the crop editor or the sketch overlay; any effectAction other than
         * ACTION_NONE makes hasEffect true and routes export through renderSegmentEffect. The
         * focus rectangle is in normalized frame coordinates and defaults to the whole frame, and
         * freezeFrameMs is read only by the bullet-time render.
         */
        public String effectTag = "";
        public int effectAction = FineClipCropActivity.ACTION_NONE;
        public long effectStartMs = -1L;
        public long effectEndMs = -1L;
        public long freezeFrameMs = -1L;
        public float focusLeft = 0f;
        public float focusTop = 0f;
        public float focusRight = 1f;
        public float focusBottom = 1f;
        public float effectZoom = FineClipZoomConfig.getDefaultZoom();
        /**
         * Path-follow track written by buildSketchPathString as semicolon-separated time,x,y
         * triples, for example 0.000,0.20000,0.50000;1.000,0.80000,0.40000.
         */
        public String sketchPath = "";

        /**
         * Checkbox state used in manage mode for batch deletion; toggleManageMode clears it on
         * leaving that mode.
         */
        public boolean selected = false;
        /**
         * When set and readable, this rendered file replaces the source for playback and export;
         * resolveCustomVideoPath sets it back to null once the file has gone.
         */
        public String customVideoPath = null;
    }

    private View headerBar;
    private View statusBarSpacer;
    private TextView titleView;
    private TextView manageButton;
    private TextView aiClipButton;
    private RecyclerView segmentList;
    private TextView mergeButton;
    private LinearLayout bottomManageBar;
    private TextView selectAllButton;
    private TextView deleteButton;
    private View markerInfoLayout;
    private FrameLayout stageLayout;
    private PlayerView previewView;
    private FineClipSketchOverlayView sketchOverlay;
    private TextView markerSummaryView;
    private TextView emptyView;
    private TextView trimSummaryView;
    private TextView saveTrimButton;
    private FineClipTrimEditorView trimEditor;
    private TextView playButton;
    private TextView previewTimeView;
    private SeekBar previewSeekBar;
    private TextView speed1Button;
    private TextView speed2Button;
    private TextView speed3Button;
    private TextView speed5Button;

    /**
     * Ordered list shown by the adapter and exported in this order; each change must be followed
     * by an adapter notify and, where the selected entry can move, a correction of selectedIndex.
     */
    private final List<Segment> segments = new ArrayList<>();
    private SegmentAdapter segmentAdapter;

    /**
     * videoPath is the export fallback source after resolveVideoSource; playbackVideoPath is the
     * normalized, readable form used for preview, duration, analysis and as the default segment
     * source.
     */
    private String videoPath;
    private String playbackVideoPath;
    private long recordTimeMs;
    private String folderName;
    private ArrayList<SegmentInput> initialSegments;
    private String markerGroupName;
    private String markerGroupKey;
    /**
     * Number of marker groups shown in the title; a positive value also stops the automatic
     * analysis entry from appearing.
     */
    private int markerGroupCount;

    private boolean manageMode = false;
    private boolean allSelected = false;
    /**
     * Range requested through launchWithTrim; -1 means none, and hasCurrentTrimRange needs both
     * set with the end after the start.
     */
    private long initialTrimStartMs = -1L;
    private long initialTrimEndMs = -1L;

    private ExoPlayer player;
    /**
     * Index of the segment loaded into the player and trim editor, or -1; it must stay in step
     * with segments after removals and sorts.
     */
    private int selectedIndex = -1;
    /**
     * Segment waiting for a crop editor result; onActivityResult reads it and resets it to -1.
     */
    private int editingSegmentIndex = -1;
    /**
     * Source currently set on the player; playSelectedSegment compares against it so moving
     * between segments of the same video only seeks instead of preparing again.
     */
    private String loadedSourcePath;
    /**
     * Set when a new media item is prepared and cleared once the player reports STATE_READY.
     */
    private boolean playerPreparing;
    /**
     * Whether playback was running at onPause, so onResume can restart it.
     */
    private boolean resumeAfterPause;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Polls the player every 120 ms while playing to move the label, seek bar and trim editor
     * playhead, and moves to the next segment once the position nears trimEndMs. Skipping the bar
     * and editor while seekTracking keeps the user's drag from being overwritten. It stops
     * rescheduling itself without a valid selection or on reaching the end.
     */
    private final Runnable playheadTicker = new Runnable() {
        @Override
        public void run() {
            if (player == null || selectedIndex < 0 || selectedIndex >= segments.size()) {
                return;
            }
            long currentMs = currentPlayerPosition();
            updatePreviewLabel(currentMs);
            if (!seekTracking) {
                updateSeekBarProgress(currentMs);
            }
            if (trimEditor != null && !seekTracking) {
                trimEditor.setPlayheadMs(currentMs);
            }
            // Ending on trimEndMs rather than on the file end lets segments of one video play back
            // to back; with trimEndMs 20000 the switch happens at 19880 ms or later.
            if (currentMs >= trimEndMs - 120L) {
                playNextSegment();
                return;
            }
            mainHandler.postDelayed(this, 120L);
        }
    };

    /**
     * seekTracking is true while the user drags the seek bar; resumeAfterSeek remembers whether to
     * resume playback afterwards.
     */
    private boolean seekTracking;
    private boolean resumeAfterSeek;
    /**
     * Working trim range of the selected segment; it can differ from the segment's own range until
     * applyTrimToSegment writes it back, and trimChanged marks that difference.
     */
    private long trimStartMs = -1L;
    private long trimEndMs = -1L;
    /**
     * Bounds of the window shown in the trim editor and sampled for thumbnails, set by
     * adjustTrimWindow.
     */
    private long previewStartMs;
    private long previewEndMs;
    private boolean trimChanged;
    /**
     * Incremented per thumbnail request so applyThumbnails drops the results of older extractions.
     */
    private int thumbRequestId;
    /**
     * Last chosen speed, reapplied after a source is prepared, when the player becomes ready and
     * on each play.
     */
    private float playbackSpeed = 1f;

    /**
     * Export state kept in fields so the progress dialog can be rebuilt and the foreground service
     * updated; inBackground means the dialog was closed in favour of the service's floating view.
     */
    private boolean exporting;
    private boolean inBackground;
    private String exportStatusText = "";
    private int exportProgress;

    private AlertDialog progressDialog;
    private ProgressBar exportProgressBar;
    private TextView progressTitleView;
    private TextView progressPercentView;
    private TextView progressHintView;
    private TextView progressBackgroundView;
    /**
     * Whether the foreground service has been started and not yet stopped; it picks between the
     * start and update actions.
     */
    private boolean serviceActive;

    /**
     * Duration of playbackVideoPath read in loadSegments; it clamps marker and default ranges and
     * gates analysis.
     */
    private long durationMs;

    /**
     * Read by the analysis worker thread, hence volatile. aiRunning locks the UI, aiPaused blocks
     * the worker in waitIfPaused, and aiCancelled makes it stop.
     */
    private volatile boolean aiRunning;
    private volatile boolean aiPaused;
    private volatile boolean aiCancelled;
    /**
     * Counter shared by the analysis button check and by runs; each new request increments it, so
     * callbacks carrying an older id are ignored.
     */
    private int aiRequestId;
    private int aiTotalCount;
    private int aiDoneCount;
    private int videoWidth;
    private int videoHeight;
    /**
     * Monitor the worker waits on while paused; resumeAiAnalysis and cancelAiWait notify it.
     */
    private final Object aiLock = new Object();
    /**
     * Last position the preview player was sent to during analysis; starting from -1000, the first
     * seek happens once progress reaches 1500 ms, the first value at least SEEK_THRESHOLD_MS away.
     */
    private long lastSeekPositionMs = -1000L;

    /**
     * Opens the editor on one video with no initial trim and no marker group filter.
     */
    public static void launch(Activity activity, String videoPath, long recordTimeMs, String folderName) {
        startEditor(activity, videoPath, recordTimeMs, folderName, -1L, -1L, null, null);
    }

    /**
     * Opens the editor with an initial range, which ensureCurrentSegment merges into the loaded
     * list as the current segment.
     */
    public static void launchWithTrim(Activity activity, String videoPath, long recordTimeMs, String folderName,
                                      long trimStartMs, long trimEndMs) {
        startEditor(activity, videoPath, recordTimeMs, folderName, trimStartMs, trimEndMs, null, null);
    }

    /**
     * Opens the editor limited to one marker group; markerGroupName also replaces the device name
     * shown for that group.
     */
    public static void launchWithMarkers(Activity activity, String videoPath, long recordTimeMs, String folderName,
                                         @Nullable String markerGroupKey, @Nullable String markerGroupName) {
        startEditor(activity, videoPath, recordTimeMs, folderName, -1L, -1L, markerGroupKey, markerGroupName);
    }

    /**
     * Builds the intent without starting it. With no extra segments it targets the current video;
     * otherwise the first item's path and record time win when present and the whole list is
     * stashed, so the intent must be used before four newer lists are stashed or its key is
     * evicted.
     */
    @NonNull
    public static Intent buildEditorIntent(@NonNull Context context,
                                           @NonNull ArrayList<SegmentInput> extraSegments,
                                           @Nullable String currentVideoPath,
                                           long currentRecordTimeMs,
                                           @Nullable String folderName,
                                           @Nullable String markerGroupName) {
        Intent intent = new Intent(context, FineClipActivity.class);
        if (extraSegments.isEmpty()) {
            intent.putExtra(EXTRA_VIDEO_PATH, currentVideoPath);
            intent.putExtra(EXTRA_RECORD_TIME, currentRecordTimeMs);
            intent.putExtra(EXTRA_FOLDER_NAME, folderName);
            intent.putExtra(EXTRA_MARKER_GROUP_NAME, markerGroupName);
            return intent;
        }

        SegmentInput first = extraSegments.get(0);
        // An empty path or a non-positive record time in the first item falls back to the current
        // video's values.
        String targetVideoPath = !TextUtils.isEmpty(first.path) ? first.path : currentVideoPath;
        long targetRecordTime = first.recordTimeMs > 0L ? first.recordTimeMs : currentRecordTimeMs;
        intent.putExtra(EXTRA_VIDEO_PATH, targetVideoPath);
        intent.putExtra(EXTRA_RECORD_TIME, targetRecordTime);
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        intent.putExtra(EXTRA_MARKER_GROUP_NAME, markerGroupName);
        intent.putExtra(EXTRA_SEGMENT_LIST_KEY, stashPendingSegments(extraSegments));
        return intent;
    }

    /**
     * Same target choice as buildEditorIntent but starts the activity at once; an empty list falls
     * back to launchWithMarkers without a group key.
     */
    public static void launchWithSegments(Activity activity,
                                          @NonNull ArrayList<SegmentInput> extraSegments,
                                          @Nullable String currentVideoPath,
                                          long currentRecordTimeMs,
                                          @Nullable String folderName,
                                          @Nullable String markerGroupName) {
        if (extraSegments.isEmpty()) {
            launchWithMarkers(activity, currentVideoPath, currentRecordTimeMs, folderName, null, markerGroupName);
            return;
        }
        SegmentInput first = extraSegments.get(0);
        String targetVideoPath = !TextUtils.isEmpty(first.path) ? first.path : currentVideoPath;
        long targetRecordTime = first.recordTimeMs > 0L ? first.recordTimeMs : currentRecordTimeMs;

        Intent intent = new Intent(activity, FineClipActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, targetVideoPath);
        intent.putExtra(EXTRA_RECORD_TIME, targetRecordTime);
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        intent.putExtra(EXTRA_MARKER_GROUP_NAME, markerGroupName);
        intent.putExtra(EXTRA_SEGMENT_LIST_KEY, stashPendingSegments(extraSegments));
        activity.startActivity(intent);
    }

    /**
     * Removes and returns the stashed list, so each key yields its list once; a null or empty key
     * and an unknown or evicted key give null.
     */
    @Nullable
    public static synchronized ArrayList<SegmentInput> takePendingSegments(@Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return sPendingSegmentLists.remove(key);
    }

    /**
     * Stores the list by reference under a key built from the current time and map size, then
     * trims the map from its oldest end down to MAX_PENDING_SEGMENT_LISTS.
     */
    @NonNull
    public static synchronized String stashPendingSegments(@NonNull ArrayList<SegmentInput> extraSegments) {
        String key = "segments_" + System.currentTimeMillis() + "_" + sPendingSegmentLists.size();
        sPendingSegmentLists.put(key, extraSegments);
        // A LinkedHashMap iterates in insertion order, so removing the first key drops the oldest
        // stash.
        while (sPendingSegmentLists.size() > MAX_PENDING_SEGMENT_LISTS) {
            Iterator<String> iterator = sPendingSegmentLists.keySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next();
            iterator.remove();
        }
        return key;
    }

    /**
     * Puts every single-video extra, including the -1 values meaning no trim; the three
     * single-video launchers all end here.
     */
    public static void startEditor(Activity activity,
                                   String videoPath,
                                   long recordTimeMs,
                                   String folderName,
                                   long initialTrimStartMs,
                                   long initialTrimEndMs,
                                   @Nullable String markerGroupKey,
                                   @Nullable String markerGroupName) {
        Intent intent = new Intent(activity, FineClipActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_RECORD_TIME, recordTimeMs);
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        intent.putExtra(EXTRA_INITIAL_TRIM_START_MS, initialTrimStartMs);
        intent.putExtra(EXTRA_INITIAL_TRIM_END_MS, initialTrimEndMs);
        intent.putExtra(EXTRA_MARKER_GROUP_KEY, markerGroupKey);
        intent.putExtra(EXTRA_MARKER_GROUP_NAME, markerGroupName);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the launch extras, resolves a playable source or finishes, binds views and
        // listeners, then creates the player before loadSegments because loading selects and
        // auto-plays the first segment; analysis setup runs last since it needs durationMs and
        // markerGroupCount from loading.
        super.onCreate(savedInstanceState);
        
        // 状态栏与导航栏使用深色背景
        getWindow().setStatusBarColor(0xFF181818);
        getWindow().setNavigationBarColor(0xFF181818);
        
        // Clearing the light-status-bar flag gives light icons over the dark bar.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 清除浅色状态栏标志，使图标为浅色
        getWindow().getDecorView().setSystemUiVisibility(flags);
        
        setContentView(R.layout.activity_fine_clip);

        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        recordTimeMs = getIntent().getLongExtra(EXTRA_RECORD_TIME, 0L);
        folderName = getIntent().getStringExtra(EXTRA_FOLDER_NAME);
        initialTrimStartMs = getIntent().getLongExtra(EXTRA_INITIAL_TRIM_START_MS, -1L);
        initialTrimEndMs = getIntent().getLongExtra(EXTRA_INITIAL_TRIM_END_MS, -1L);
        markerGroupKey = getIntent().getStringExtra(EXTRA_MARKER_GROUP_KEY);
        markerGroupName = getIntent().getStringExtra(EXTRA_MARKER_GROUP_NAME);
        // The stash is checked first; a serialized list under EXTRA_SEGMENT_LIST is used only when
        // no stashed list is found.
        initialSegments = takePendingSegments(getIntent().getStringExtra(EXTRA_SEGMENT_LIST_KEY));
        if (initialSegments == null) {
            Serializable serializable = getIntent().getSerializableExtra(EXTRA_SEGMENT_LIST);
            if (serializable instanceof ArrayList) {
                //noinspection unchecked
                initialSegments = (ArrayList<SegmentInput>) serializable;
            }
        }

        // Without a record time from the caller it is derived from the folder name and path;
        // loadSegments needs a positive value to map marker times onto this video.
        if (recordTimeMs <= 0L) {
            recordTimeMs = RecordTimeResolver.resolveFromPath(folderName, videoPath);
        }

        // Normalization can yield a file path or a media-store URI string; when nothing readable
        // is found the screen closes, and the finish override still publishes an empty range list.
        playbackVideoPath = normalizeSourcePath(videoPath);
        if (TextUtils.isEmpty(playbackVideoPath)) {
            ToastUtils.showToast(this, "视频不可用");
            finish();
            return;
        }
        // An empty original path is replaced so resolveVideoSource has something to test.
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = playbackVideoPath;
        }
        // videoPath keeps the caller's value only when that value is itself playable; otherwise it
        // becomes playbackVideoPath.
        videoPath = resolveVideoSource();
        Log.w(LOG_TAG, "init sourceVideoPath=" + getIntent().getStringExtra(EXTRA_VIDEO_PATH)
                + ", videoPath=" + videoPath
                + ", playbackVideoPath=" + playbackVideoPath
                + ", recordTime=" + recordTimeMs
                + ", folderName=" + folderName);

        headerBar = findViewById(R.id.header_bar);
        statusBarSpacer = findViewById(R.id.status_bar_spacer);
        titleView = findViewById(cn.goodball.cut.R.id.tv_title);
        manageButton = findViewById(R.id.tv_manage);
        aiClipButton = findViewById(R.id.btn_ai_clip);
        segmentList = findViewById(R.id.rv_segments);
        mergeButton = findViewById(R.id.btn_merge);
        bottomManageBar = findViewById(R.id.ll_bottom_manage);
        selectAllButton = findViewById(R.id.tv_select_all);
        deleteButton = findViewById(cn.goodball.cut.R.id.tv_delete);
        markerInfoLayout = findViewById(R.id.ll_marker_info);
        stageLayout = findViewById(R.id.layout_player_stage);
        previewView = findViewById(R.id.player_preview);
        sketchOverlay = findViewById(R.id.view_effect_sketch);
        markerSummaryView = findViewById(R.id.tv_marker_summary);
        emptyView = findViewById(R.id.tv_empty);
        trimSummaryView = findViewById(R.id.tv_trim_summary);
        saveTrimButton = findViewById(R.id.btn_save_trim);
        trimEditor = findViewById(R.id.view_trim_editor);
        playButton = findViewById(R.id.btn_preview_play);
        previewTimeView = findViewById(R.id.tv_preview_time);
        previewSeekBar = findViewById(R.id.seek_preview);
        speed1Button = findViewById(R.id.btn_speed_x1);
        speed2Button = findViewById(R.id.btn_speed_x2);
        speed3Button = findViewById(R.id.btn_speed_x3);
        speed5Button = findViewById(R.id.btn_speed_x5);

        findViewById(cn.goodball.cut.R.id.iv_back).setOnClickListener(this::onBackClick);
        if (titleView != null) {
            titleView.setText("0组数据  总片段：0");
        }
        adjustStatusBarSpacer();
        manageButton.setOnClickListener(this::onManageClick);
        if (aiClipButton != null) {
            aiClipButton.setOnClickListener(this::onAiClick);
        }
        selectAllButton.setOnClickListener(this::onSelectAllClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        if (saveTrimButton != null) {
            saveTrimButton.setOnClickListener(this::onSaveTrimClick);
        }
        if (trimEditor != null) {
            trimEditor.setOnTrimChangeListener((startMs, endMs, fromUser) -> onTrimChanged(startMs, endMs, fromUser));
        }

        segmentList.setLayoutManager(new LinearLayoutManager(this));
        segmentAdapter = new SegmentAdapter();
        segmentList.setAdapter(segmentAdapter);
        mergeButton.setOnClickListener(this::onMergeClick);

        initPlayer();
        setupSketchOverlay();
        bindControlListeners();
        loadSegments();
        startAutoAnalysisIfNeeded();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * 状态栏占位高度固定为 4dp
     */
    private void adjustStatusBarSpacer() {
        // Density times 4 converts 4 dp to pixels, for example 12 px at density 3.
        int finalHeight = (int) (getResources().getDisplayMetrics().density * 4.0f);
        if (statusBarSpacer == null) {
            return;
        }
        ViewGroup.LayoutParams params = statusBarSpacer.getLayoutParams();
        if (params != null) {
            params.height = finalHeight;
            statusBarSpacer.setLayoutParams(params);
        }
    }

    /**
     * The seek bar works in thousandths of the selected trim range, not of the whole source, so
     * positionFromProgress and updateSeekBarProgress convert between the two. Every seek bar
     * handler returns early during analysis, when updateAiProgressUi drives the bar.
     */
    private void bindControlListeners() {
        if (playButton != null) {
            playButton.setOnClickListener(this::onPlayClick);
        }
        if (speed1Button != null) {
            speed1Button.setOnClickListener(this::onSpeed1Click);
        }
        if (speed2Button != null) {
            speed2Button.setOnClickListener(this::onSpeed2Click);
        }
        if (speed3Button != null) {
            speed3Button.setOnClickListener(this::onSpeed3Click);
        }
        if (speed5Button != null) {
            speed5Button.setOnClickListener(this::onSpeed5Click);
        }
        if (previewSeekBar != null) {
            previewSeekBar.setMax(1000);
            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (aiRunning) {
                        return;
                    }
                    if (!fromUser) {
                        return;
                    }
                    long positionMs = positionFromProgress(progress);
                    updatePreviewLabel(positionMs);
                    if (trimEditor != null) {
                        trimEditor.setPlayheadMs(positionMs);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (aiRunning) {
                        return;
                    }
                    seekTracking = true;
                    resumeAfterSeek = isPlayerPlaying();
                    if (player != null) {
                        player.pause();
                    }
                    mainHandler.removeCallbacks(playheadTicker);
                    updatePlayButton();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (aiRunning) {
                        return;
                    }
                    // After seeking to the released position, playback resumes only if it was
                    // running when the drag began.
                    long positionMs = positionFromProgress(seekBar.getProgress());
                    seekPlayerTo(positionMs);
                    updatePreviewLabel(positionMs);
                    if (trimEditor != null) {
                        trimEditor.setPlayheadMs(positionMs);
                    }
                    seekTracking = false;
                    if (resumeAfterSeek && player != null) {
                        player.play();
                        startPlayheadTicker();
                    }
                    updatePlayButton();
                }
            });
        }
        // Puts the speed buttons, play label and time label in their starting state;
        // setPlaybackSpeed also marks the 1x button selected.
        setPlaybackSpeed(1f);
        updatePlayButton();
        updatePreviewLabel(0L);
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    private void onSpeed1Click(View view) {
        setPlaybackSpeed(1f);
    }

    private void onSpeed2Click(View view) {
        setPlaybackSpeed(2f);
    }

    private void onSpeed3Click(View view) {
        setPlaybackSpeed(3f);
    }

    private void onSpeed5Click(View view) {
        setPlaybackSpeed(5f);
    }

    /**
     * 把当前选中片段的最新裁切范围写回 segment。
     */
    private boolean applyTrimToSegment(boolean showToast) {
        // Refused during analysis and without a valid selection; the return value tells whether
        // the range was written. Clearing trimChanged keeps selectSegment from writing the same
        // range again.
        if (aiRunning) {
            return false;
        }
        if (selectedIndex < 0 || selectedIndex >= segments.size()) {
            return false;
        }
        Segment segment = segments.get(selectedIndex);
        segment.startMs = trimStartMs;
        segment.endMs = trimEndMs;
        trimChanged = false;
        segmentAdapter.notifyItemChanged(selectedIndex);
        updateTrimSummary();
        if (showToast) {
            ToastUtils.showToast(this, "片段时长已保存");
        }
        return true;
    }

    /**
     * Gives the overlay the player position and play state to time the user's strokes, and sends
     * each finished gesture to the matching add method, which applies it to the selected segment.
     */
    private void setupSketchOverlay() {
        if (sketchOverlay == null) {
            return;
        }
        sketchOverlay.setTimeProvider(new FineClipSketchOverlayView.TimeProvider() {
            @Override
            public long getCurrentPositionMs() {
                return currentPlayerPosition();
            }

            @Override
            public boolean isPlaying() {
                return isPlayerPlaying();
            }
        });
        sketchOverlay.setOnSketchListener(new FineClipSketchOverlayView.OnSketchListener() {
            @Override
            public void onBulletRegion(@NonNull RectF normalizedRegion, long moment) {
                addBulletEffect(normalizedRegion, moment);
            }

            @Override
            public void onCloseupRegion(@NonNull RectF normalizedRegion, long startMs, long endMs) {
                addCloseupEffect(normalizedRegion, startMs, endMs);
            }

            @Override
            public void onPathFollow(@NonNull List<FineClipSketchOverlayView.SketchPoint> points, long startMs, long endMs) {
                addPathEffect(points, startMs, endMs);
            }
        });
    }

    /**
     * Creates one ExoPlayer with its own controls hidden. STATE_READY reapplies the speed,
     * STATE_ENDED moves to the next segment, and each change of isPlaying refreshes the button,
     * with play restarting the ticker.
     */
    private void initPlayer() {
        if (previewView == null || TextUtils.isEmpty(playbackVideoPath)) {
            return;
        }
        player = new ExoPlayer.Builder(this).build();
        previewView.setUseController(false);
        previewView.setKeepScreenOn(true);
        previewView.setPlayer(player);
        // With repeat off the end of a file reaches STATE_ENDED, which hands control to
        // playNextSegment instead of looping the file.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    playerPreparing = false;
                    setPlaybackSpeed(playbackSpeed);
                    updatePlayButton();
                } else if (state == Player.STATE_ENDED) {
                    playNextSegment();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updatePlayButton();
                if (isPlaying) {
                    startPlayheadTicker();
                }
            }
        });
    }

    /**
     * Adds the launch trim range as the only segment when the list is empty and such a range
     * exists; otherwise the list stays as it is.
     */
    private void addDefaultSegment() {
        if (!segments.isEmpty()) {
            return;
        }
        Segment current = buildCurrentSegment();
        if (current != null) {
            segments.add(current);
        }
    }

    /**
     * Rebuilds segments from the first source that applies: stashed inputs, a missing record time,
     * a saved quick-clip session, marker records mapped onto this video, and finally the default
     * range. Each branch ends the same way, selecting and auto-playing the first segment, or
     * disabling trim controls when nothing loaded.
     */
    private void loadSegments() {
        segments.clear();
        if (TextUtils.isEmpty(playbackVideoPath)) {
            updateMarkerSummary(null);
            updateEmptyState();
            segmentAdapter.notifyDataSetChanged();
            return;
        }
        // Duration and resolution of the base video are read once here; durationMs clamps marker
        // ranges and the resolution is the output-size fallback.
        durationMs = VideoDurationUtil.getVideoDuration(this, playbackVideoPath);
        Pair<Integer, Integer> resolution = VideoDurationUtil.getResolution(this, playbackVideoPath);
        videoWidth = resolution == null ? 0 : resolution.first;
        videoHeight = resolution == null ? 0 : resolution.second;
        if (loadInitialSegments()) {
            ensureCurrentSegment();
            updateTitle();
            updateEmptyState();
            segmentAdapter.notifyDataSetChanged();
            if (!segments.isEmpty()) {
                selectSegment(0, true);
            } else {
                updateTrimControls(false);
            }
            return;
        }
        if (recordTimeMs <= 0L) {
            updateMarkerSummary(null);
            addDefaultSegment();
            updateTitle();
            updateEmptyState();
            segmentAdapter.notifyDataSetChanged();
            if (!segments.isEmpty()) {
                selectSegment(0, true);
            } else {
                updateTrimControls(false);
            }
            return;
        }

        // Markers are queried for the wall-clock span the recording covers, from its start to
        // start plus duration.
        long endMs = recordTimeMs + Math.max(0L, durationMs);
        LinkedHashMap<String, ArrayList<RecordBean>> groupMap =
                filterByMarkerGroup(RecordTimeHelper.getInstance().getRecordsInRange(recordTimeMs, endMs));
        updateMarkerSummary(groupMap);

        // Quick-clip sessions are looked up by folder name, and only when no marker group was
        // requested.
        QuickClipRepository.SessionDetail sessionDetail =
                TextUtils.isEmpty(markerGroupKey) ? new QuickClipRepository().loadSession(folderName) : null;
        if (sessionDetail != null && sessionDetail.records != null && !sessionDetail.records.isEmpty()) {
            loadQuickClipSegments(sessionDetail);
            ensureCurrentSegment();
            updateTitle();
            updateEmptyState();
            segmentAdapter.notifyDataSetChanged();
            if (!segments.isEmpty()) {
                selectSegment(0, true);
            } else {
                updateTrimControls(false);
            }
            return;
        }

        if (groupMap == null || groupMap.isEmpty()) {
            addDefaultSegment();
            updateTitle();
            updateEmptyState();
            segmentAdapter.notifyDataSetChanged();
            if (!segments.isEmpty()) {
                selectSegment(0, true);
            } else {
                updateTrimControls(false);
            }
            return;
        }

        DeviceNameService deviceNameService = new DeviceNameService(this);
        int timeOffsetSeconds = RecordTimeHelper.getInstance().getTimeOffsetSeconds();
        for (String groupId : groupMap.keySet()) {
            ArrayList<RecordBean> beans = groupMap.get(groupId);
            if (beans == null) {
                continue;
            }
            String deviceName = resolveGroupDisplayName(groupId, deviceNameService);
            String name = !TextUtils.isEmpty(deviceName) ? deviceName : groupId;
            for (RecordBean bean : beans) {
                long recordTime = bean.time;
                // Converts a marker's wall-clock time into a position in this video, shifted back
                // by the helper's offset unless the marker came from an automatic clip. Record
                // start 1,000,000, marker 1,030,000 and offset 5 s give 25,000 ms; a display
                // duration of 8 s ends it at 33,000 ms, capped at durationMs.
                long startMs = recordTime - recordTimeMs - (bean.isAutoClip() ? 0 : timeOffsetSeconds) * 1000L;
                long segmentStart = Math.max(0L, startMs);
                long segmentEnd = Math.min(durationMs, Math.max(0L, startMs + bean.getDisplayDuration(false) * 1000L));
                // Markers lying wholly before the start or after the end of the video collapse to
                // an empty range and are dropped.
                if (segmentEnd <= segmentStart) {
                    continue;
                }
                Segment segment = new Segment();
                segment.title = name;
                segment.startMs = segmentStart;
                segment.endMs = segmentEnd;
                segment.hasBulletEffect = false;
                segment.subjectX = 0.5f;
                segment.bulletStartMs = -1L;
                segment.bulletEndMs = -1L;
                segment.focusX = 0.5f;
                segment.focusY = 0.5f;
                segment.zoomFactor = 1f;
                segment.effectTag = "";
                segments.add(segment);
            }
        }
        // Segments of all groups are interleaved by start time.
        Collections.sort(segments, Comparator.comparingLong(FineClipActivity::getStartMs));
        ensureCurrentSegment();
        updateTitle();
        updateEmptyState();
        segmentAdapter.notifyDataSetChanged();
        if (!segments.isEmpty()) {
            selectSegment(0, true);
        } else {
            updateTrimControls(false);
        }
    }

    /**
     * Sort key for marker segments; getClipStartMs and getTrimStartMs return the same value.
     */
    private static long getStartMs(Segment segment) {
        return segment.startMs;
    }

    /**
     * Lays the session's clips end to end on one timeline from zero, skipping null records and
     * clips with no positive duration; clips of 3000 and 5000 ms become 0-3000 and 3000-8000.
     */
    private void loadQuickClipSegments(QuickClipRepository.SessionDetail sessionDetail) {
        segments.clear();
        long offsetMs = 0L;
        for (int i = 0; i < sessionDetail.records.size(); i++) {
            QuickClipRepository.ClipRecord record = sessionDetail.records.get(i);
            if (record == null) {
                continue;
            }
            long clipDurationMs = record.getDurationMs();
            if (clipDurationMs <= 0L) {
                continue;
            }
            Segment segment = new Segment();
            segment.title = "快剪片段";
            segment.startMs = offsetMs;
            offsetMs += clipDurationMs;
            segment.endMs = offsetMs;
            segment.hasBulletEffect = false;
            segment.subjectX = 0.5f;
            segment.bulletStartMs = -1L;
            segment.bulletEndMs = -1L;
            segment.focusX = 0.5f;
            segment.focusY = 0.5f;
            segment.zoomFactor = 1f;
            segment.effectTag = "";
            segments.add(segment);
        }
    }

    /**
     * With a group key, keeps only that group and returns an empty map if it has no records, so
     * other groups never appear; without a key, or for a null or empty map, the input is returned
     * unchanged.
     */
    @Nullable
    private LinkedHashMap<String, ArrayList<RecordBean>> filterByMarkerGroup(
            @Nullable LinkedHashMap<String, ArrayList<RecordBean>> groupMap) {
        if (!TextUtils.isEmpty(markerGroupKey) && groupMap != null && !groupMap.isEmpty()) {
            ArrayList<RecordBean> beans = groupMap.get(markerGroupKey);
            LinkedHashMap<String, ArrayList<RecordBean>> filtered = new LinkedHashMap<>();
            if (beans != null && !beans.isEmpty()) {
                filtered.put(markerGroupKey, beans);
            }
            return filtered;
        }
        return groupMap;
    }

    /**
     * The caller's group name wins for the requested group; other groups use DeviceNameService's
     * name, and callers fall back to the raw id when that is empty.
     */
    @Nullable
    private String resolveGroupDisplayName(@Nullable String groupId, @NonNull DeviceNameService deviceNameService) {
        if (!TextUtils.isEmpty(markerGroupKey) && TextUtils.equals(markerGroupKey, groupId)
                && !TextUtils.isEmpty(markerGroupName)) {
            return markerGroupName;
        }
        return deviceNameService.getDeviceName(groupId);
    }

    /**
     * Writes a header with group and marker totals followed by one line per group, and sets
     * markerGroupCount for the title; a null or empty map resets the count to zero. The marker
     * info layout is hidden either way.
     */
    private void updateMarkerSummary(LinkedHashMap<String, ArrayList<RecordBean>> groupMap) {
        if (markerSummaryView == null) {
            return;
        }
        if (markerInfoLayout != null) {
            markerInfoLayout.setVisibility(View.GONE);
        }
        if (groupMap == null || groupMap.isEmpty()) {
            markerSummaryView.setText("暂无打点数据");
            markerGroupCount = 0;
            updateTitle();
            return;
        }
        int groupCount = markerGroupCount = groupMap.size();
        StringBuilder builder = new StringBuilder();
        DeviceNameService deviceNameService = new DeviceNameService(this);
        int totalMarkers = 0;
        for (Map.Entry<String, ArrayList<RecordBean>> entry : groupMap.entrySet()) {
            String name = entry.getKey();
            int count = entry.getValue() == null ? 0 : entry.getValue().size();
            totalMarkers += count;
            String displayName = resolveGroupDisplayName(name, deviceNameService);
            if (!TextUtils.isEmpty(displayName)) {
                name = displayName;
            }
            builder.append(name).append("：").append(count).append("个").append("\n");
        }
        // Drops the newline left after the last group line.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.deleteCharAt(builder.length() - 1);
        }
        String header = "共" + groupCount + "组数据\n总打点数：" + totalMarkers + "\n";
        markerSummaryView.setText(header + builder);
        updateTitle();
    }

    /**
     * Turns the stashed SegmentInput list into segments, returning false only when there is none
     * so loadSegments tries other sources. Items without a usable path or a positive range are
     * skipped, and a range ending at or before its start is widened to the whole file when its
     * duration is known.
     */
    private boolean loadInitialSegments() {
        if (initialSegments == null || initialSegments.isEmpty()) {
            return false;
        }
        segments.clear();
        int clipIndex = 0;
        Map<String, Long> durationCache = new HashMap<>();
        for (SegmentInput item : initialSegments) {
            if (item == null || TextUtils.isEmpty(item.path)) {
                continue;
            }
            String normalizedPath = normalizeSourcePath(item.path);
            if (TextUtils.isEmpty(normalizedPath)) {
                continue;
            }
            // Trim values are clamped to start at zero and end no earlier than the start;
            // -200..-100 becomes 0..0 and is then widened or skipped.
            long startMs = Math.max(0L, item.trimStartMs);
            long endMs = Math.max(startMs, item.trimEndMs);
            // The cap at the file length reads the cache only; a path enters the cache when
            // getCachedDuration runs for an earlier item with an empty range.
            Long totalDurationMs = durationCache.get(normalizedPath);
            if (totalDurationMs != null && totalDurationMs > 0L) {
                endMs = Math.min(totalDurationMs, endMs);
            }
            if (endMs <= startMs) {
                long fullDurationMs = getCachedDuration(durationCache, normalizedPath);
                if (fullDurationMs > 0L) {
                    endMs = fullDurationMs;
                }
            }
            if (endMs <= startMs) {
                continue;
            }
            Segment segment = new Segment();
            segment.title = TextUtils.isEmpty(item.title) ? "片段" : item.title;
            segment.startMs = startMs;
            segment.endMs = endMs;
            segment.sourceStartMs = item.sourceStartMs;
            segment.groupKey = item.groupKey;
            segment.recordTimeMs = item.recordTimeMs;
            segment.sourcePath = normalizedPath;
            // Export prefers the caller's own path, without a file scheme, when it can be read;
            // otherwise both fields hold the normalized form.
            segment.preferredPath = isSourcePlayable(item.path)
                    ? stripFileScheme(item.path)
                    : normalizedPath;
            segment.hasBulletEffect = false;
            segment.subjectX = 0.5f;
            segment.bulletStartMs = -1L;
            segment.bulletEndMs = -1L;
            segment.focusX = 0.5f;
            segment.focusY = 0.5f;
            segment.zoomFactor = 1f;
            segment.effectTag = "";
            segments.add(segment);
            clipIndex++;
        }
        // Sorting by sourceStartMs when positive keeps clips in recording order even when their
        // trim positions refer to different files.
        Collections.sort(segments, Comparator.comparingLong(FineClipActivity::getSortStartMs));
        // Passing null resets markerGroupCount; the next lines set it from the group name and
        // replace the summary text with a clip count.
        updateMarkerSummary(null);
        markerGroupCount = !TextUtils.isEmpty(markerGroupName) ? 1 : 0;
        if (markerSummaryView != null) {
            markerSummaryView.setText(TextUtils.isEmpty(markerGroupName)
                    ? "当前片段：" + clipIndex + "个"
                    : markerGroupName + "：" + clipIndex + "个");
        }
        updateTitle();
        return true;
    }

    private static long getSortStartMs(Segment segment) {
        return segment.sourceStartMs <= 0L ? segment.startMs : segment.sourceStartMs;
    }

    /**
     * Trim editor callback: stores the new working range, marks it unsaved and moves the editor
     * playhead to the new start; only user drags also seek the player there through
     * refreshPlayheadUi.
     */
    private void onTrimChanged(long startMs, long endMs, boolean fromUser) {
        trimStartMs = startMs;
        trimEndMs = endMs;
        trimChanged = true;
        trimEditor.setPlayheadMs(startMs);
        updateTrimSummary();
        if (fromUser) {
            refreshPlayheadUi();
        }
    }

    /**
     * Makes a segment current: saves an unsaved trim on the previous one, copies the new range
     * into the working trim, fits the editor window, clears any sketch, starts thumbnail
     * extraction, then plays from the start or just positions the UI. Auto-play is refused during
     * analysis, while selection without play still works then.
     */
    private void selectSegment(int index, boolean autoPlay) {
        if (aiRunning && autoPlay) {
            ToastUtils.showToast(this, "AI分析中不能手动切换播放");
            return;
        }
        if (index < 0 || index >= segments.size()) {
            return;
        }
        // Must run before selectedIndex changes, or the pending trim would be written onto the
        // newly chosen segment.
        if (selectedIndex >= 0 && selectedIndex < segments.size() && trimChanged) {
            applyTrimToSegment(false);
        }
        selectedIndex = index;
        Segment segment = segments.get(index);
        trimStartMs = segment.startMs;
        trimEndMs = segment.endMs;
        trimChanged = false;
        adjustTrimWindow(segment);
        updateTrimControls(true);
        updateTrimSummary();
        if (sketchOverlay != null) {
            sketchOverlay.clearSketch();
        }
        if (trimEditor != null) {
            trimEditor.setWindowRangeMs(previewStartMs, previewEndMs);
            trimEditor.setTrimRangeMs(trimStartMs, trimEndMs);
            trimEditor.setPlayheadMs(trimStartMs);
        }
        updateSeekBarProgress(trimStartMs);
        requestThumbnails(segment);
        segmentAdapter.notifyDataSetChanged();
        segmentList.scrollToPosition(index);
        if (autoPlay) {
            playSelectedSegment(true);
        } else {
            updatePreviewLabel(trimStartMs);
            updateSeekBarProgress(trimStartMs);
        }
    }

    /**
     * Sets the editor window and clamps the working trim into it. For a rendered clip the window
     * is the whole clip; otherwise it reaches 10 s either side of the trim and at least
     * MIN_PREVIEW_SPAN_MS where the source allows, so a 30000-35000 trim in a 120 s video gets a
     * 20000-45000 window.
     */
    private void adjustTrimWindow(Segment segment) {
        // Any duration under 1000 ms, including zero or a negative result, is raised to 1000 so
        // the window and clamps keep a positive span.
        long sourceDurationMs = Math.max(1000L, VideoDurationUtil.getVideoDuration(this, resolvePlaybackPath(segment)));
        if (segment.customVideoPath != null) {
            previewStartMs = 0L;
            previewEndMs = sourceDurationMs;
            trimStartMs = Math.max(0L, Math.min(trimStartMs, sourceDurationMs - MIN_TRIM_SPAN_MS));
            trimEndMs = Math.max(trimStartMs + MIN_TRIM_SPAN_MS, Math.min(trimEndMs, previewEndMs));
            return;
        }

        previewStartMs = Math.max(0L, trimStartMs - 10000L);
        previewEndMs = Math.min(sourceDurationMs, trimEndMs + 10000L);
        if (previewEndMs - previewStartMs < MIN_PREVIEW_SPAN_MS) {
            previewEndMs = Math.min(sourceDurationMs, previewStartMs + MIN_PREVIEW_SPAN_MS);
        }
        trimStartMs = Math.max(previewStartMs, trimStartMs);
        // The trim keeps at least MIN_TRIM_SPAN_MS unless the window end cuts it; a 0-500 trim in
        // a 3000 ms source becomes 0-1000 inside a 0-3000 window.
        trimEndMs = Math.min(previewEndMs, Math.max(trimStartMs + MIN_TRIM_SPAN_MS, trimEndMs));
    }

    /**
     * Loads the segment's playback source only when it differs from loadedSourcePath, seeking to
     * trimStartMs before playing; for the same source it either jumps to trimStartMs when
     * seekToStart is set or carries on from the current position. Both paths start the ticker and
     * reapply the speed.
     */
    private void playSelectedSegment(boolean seekToStart) {
        if (selectedIndex < 0 || selectedIndex >= segments.size() || player == null) {
            return;
        }
        Segment segment = segments.get(selectedIndex);
        String sourcePath = resolvePlaybackPath(segment);
        if (!TextUtils.equals(sourcePath, loadedSourcePath)) {
            loadedSourcePath = sourcePath;
            playerPreparing = true;
            player.setMediaItem(MediaItem.fromUri(sourcePath));
            player.prepare();
            player.seekTo(Math.max(0L, trimStartMs));
            setPlaybackSpeed(playbackSpeed);
            player.play();
            startPlayheadTicker();
            updatePlayButton();
            return;
        }
        if (seekToStart) {
            refreshPlayheadUi();
        }
        startPlayheadTicker();
        setPlaybackSpeed(playbackSpeed);
        player.play();
        updatePlayButton();
    }

    /**
     * Advances with wrap-around, so after the last segment playback loops to the first; with no
     * selection it starts at index 0.
     */
    private void playNextSegment() {
        if (segments.isEmpty()) {
            return;
        }
        int nextIndex = selectedIndex;
        if (nextIndex < 0) {
            nextIndex = 0;
        } else {
            nextIndex = (nextIndex + 1) % segments.size();
        }
        selectSegment(nextIndex, true);
    }

    private void seekPlayerTo(long positionMs) {
        if (player != null) {
            player.seekTo(Math.max(0L, positionMs));
        }
    }

    /**
     * Pausing also stops the ticker; resuming continues from the current position without jumping
     * back to the trim start.
     */
    private void togglePlayback() {
        if (aiRunning) {
            return;
        }
        if (player == null) {
            return;
        }
        if (isPlayerPlaying()) {
            player.pause();
            mainHandler.removeCallbacks(playheadTicker);
        } else {
            playSelectedSegment(false);
        }
        updatePlayButton();
    }

    /**
     * Removing first keeps a single pending tick, so repeated calls never run parallel tickers.
     */
    private void startPlayheadTicker() {
        mainHandler.removeCallbacks(playheadTicker);
        mainHandler.postDelayed(playheadTicker, 120L);
    }

    /**
     * Stores the speed, highlights the matching button and applies it to the player; ignored
     * during analysis. An exception from the player is swallowed so playback carries on at its
     * previous speed.
     */
    private void setPlaybackSpeed(float speed) {
        if (aiRunning) {
            return;
        }
        playbackSpeed = speed;
        setSpeedButtonChecked(speed1Button, speed == 1f);
        setSpeedButtonChecked(speed2Button, speed == 2f);
        setSpeedButtonChecked(speed3Button, speed == 3f);
        setSpeedButtonChecked(speed5Button, speed == 5f);
        if (player != null) {
            try {
                player.setPlaybackParameters(new PlaybackParameters(speed));
            } catch (Exception ignored) {
            }
        }
    }

    private void setSpeedButtonChecked(@Nullable TextView button, boolean checked) {
        if (button == null) {
            return;
        }
        button.setSelected(checked);
        button.setTextColor(checked ? 0xFFFFD18C : 0xFFC9CDD4);
    }

    private void updatePlayButton() {
        if (playButton == null) {
            return;
        }
        playButton.setText(isPlayerPlaying() ? "暂停" : "播放");
    }

    private boolean isPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Negative positions from the player are clamped to zero.
     */
    private long currentPlayerPosition() {
        return player == null ? 0L : Math.max(0L, player.getCurrentPosition());
    }

    /**
     * Seeks the player to the trim start, moves every playhead display there and restarts the
     * ticker.
     */
    private void refreshPlayheadUi() {
        if (player == null) {
            return;
        }
        long current = trimStartMs;
        seekPlayerTo(current);
        if (trimEditor != null) {
            trimEditor.setPlayheadMs(current);
        }
        updatePreviewLabel(current);
        updateSeekBarProgress(current);
        startPlayheadTicker();
        updatePlayButton();
    }

    /**
     * Shows elapsed time inside the trim range over its length; positions outside are clamped, so
     * with trim 10000-25000 and position 40000 the label reads 00:15 / 00:15.
     */
    private void updatePreviewLabel(long currentMs) {
        if (previewTimeView == null || selectedIndex < 0 || selectedIndex >= segments.size()) {
            return;
        }
        long clamped = Math.max(trimStartMs, Math.min(trimEndMs, currentMs));
        previewTimeView.setText(formatMillisClock(clamped - trimStartMs) + " / " + formatMillisClock(Math.max(0L, trimEndMs - trimStartMs)));
    }

    /**
     * Maps a source position onto the bar relative to the trim range; with trim 10000-20000,
     * position 15000 and max 1000 the bar is set to 500. The 1 ms floor on the span avoids
     * dividing by zero for an empty range.
     */
    private void updateSeekBarProgress(long currentMs) {
        if (previewSeekBar == null || selectedIndex < 0 || selectedIndex >= segments.size()) {
            return;
        }
        long span = Math.max(1L, trimEndMs - trimStartMs);
        long relative = Math.max(0L, Math.min(span, currentMs - trimStartMs));
        previewSeekBar.setProgress((int) Math.max(0L, Math.min(previewSeekBar.getMax(), Math.round(relative * 1f * previewSeekBar.getMax() / span))));
    }

    /**
     * Inverse of updateSeekBarProgress: with trim 10000-20000, progress 250 gives 12500 ms;
     * without a selection it returns trimStartMs.
     */
    private long positionFromProgress(int progress) {
        if (previewSeekBar == null || selectedIndex < 0 || selectedIndex >= segments.size()) {
            return trimStartMs;
        }
        long span = Math.max(1L, trimEndMs - trimStartMs);
        long progressMs = Math.round(progress * 1f * span / Math.max(1, previewSeekBar.getMax()));
        return Math.max(trimStartMs, Math.min(trimEndMs, trimStartMs + progressMs));
    }

    /**
     * Enables or dims the trim editor and save button; disabling also resets the editor playhead
     * and shows the no-segment text.
     */
    private void updateTrimControls(boolean enabled) {
        if (trimEditor != null) {
            trimEditor.setEnabled(enabled);
            trimEditor.setAlpha(enabled ? 1f : 0.4f);
            if (!enabled) {
                trimEditor.setPlayheadMs(0L);
            }
        }
        if (saveTrimButton != null) {
            saveTrimButton.setEnabled(enabled);
            saveTrimButton.setAlpha(enabled ? 1f : 0.5f);
        }
        if (trimSummaryView != null && !enabled) {
            trimSummaryView.setText("暂无可编辑片段");
        }
    }

    /**
     * Shows the saved or unsaved state, the trim length and the length of the editable window,
     * each in whole seconds.
     */
    private void updateTrimSummary() {
        if (trimSummaryView == null) {
            return;
        }
        long trimDuration = Math.max(0L, trimEndMs - trimStartMs);
        long sourceDuration = Math.max(0L, previewEndMs - previewStartMs);
        String state = trimChanged ? "已调整，待保存" : "当前片段";
        trimSummaryView.setText(state + " " + formatDurationLabel(trimDuration) + "，可编辑范围 " + formatDurationLabel(sourceDuration));
    }

    /**
     * Captures the path and window now, on the UI thread, so a later selection cannot change them
     * during extraction; the request id lets applyThumbnails drop outdated results.
     */
    private void requestThumbnails(Segment segment) {
        final int requestId = ++thumbRequestId;
        final String source = resolvePlaybackPath(segment);
        final long start = previewStartMs;
        final long end = previewEndMs;
        // Arguments go end before start, matching extractThumbnails' parameter order.
        TaskExecutor.execute(() -> extractThumbnails(source, end, start, requestId));
    }

    /**
     * Runs on a background thread and always posts a result, an empty or partial list when the
     * source fails to open or a frame read throws. A frame falls back from the nearest sync frame
     * to the nearest frame, and one still missing is added as null.
     */
    private void extractThumbnails(String source, long endMs, long startMs, int requestId) {
        List<Bitmap> result = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setRetrieverSource(retriever, source);
            long total = Math.max(1L, endMs - startMs);
            int frames = 8;
            for (int i = 0; i < frames; i++) {
                // Eight frames spread evenly including both ends: for a 0-14000 window they fall
                // at 0, 2000 and so on up to 14000 ms, converted to the microseconds
                // getFrameAtTime expects.
                long position = startMs + total * i / Math.max(1, frames - 1);
                Bitmap bitmap = retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                }
                result.add(bitmap);
            }
        } catch (Exception ignored) {
        } finally {
            // Released in finally so the retriever is freed on every path.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        runOnUiThread(() -> applyThumbnails(requestId, result));
    }

    private void applyThumbnails(int requestId, List<Bitmap> bitmaps) {
        // Only the most recent request reaches the editor.
        if (thumbRequestId != requestId || trimEditor == null) {
            return;
        }
        trimEditor.setThumbnails(bitmaps);
    }

    /**
     * Strings containing a scheme separator are opened as URIs through the context, which content
     * URIs need; others are opened as file paths. An empty source throws so extractThumbnails
     * takes its empty-result path.
     */
    private void setRetrieverSource(@NonNull MediaMetadataRetriever retriever, @Nullable String source) throws Exception {
        if (TextUtils.isEmpty(source)) {
            throw new IllegalArgumentException("empty video source");
        }
        if (source.contains("://")) {
            retriever.setDataSource(this, Uri.parse(source));
        } else {
            retriever.setDataSource(source);
        }
    }

    private void onMergeClick(View view) {
        startExport();
    }

    /**
     * Saves the working trim, deletes leftover intermediates, locks the merge button and shows
     * progress, then sets hasRenderedSegments and the output size on the UI thread before any
     * background work, since the background steps read these fields.
     */
    private void startExport() {
        if (aiRunning) {
            ToastUtils.showToast(this, "AI分析中不能导出");
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        if (segments.isEmpty()) {
            ToastUtils.showToast(this, "没有可剪辑片段");
            return;
        }
        applyTrimToSegment(false);
        clearTempFiles();
        mergeButton.setEnabled(false);
        ToastUtils.showToast(this, "开始精剪合成");
        exporting = true;
        inBackground = false;
        exportStatusText = "正在处理片段，请稍候";
        exportProgress = 0;
        showProgressDialog("导出合成", "正在处理片段，请稍候");
        hasRenderedSegments = false;
        // A single segment that needs rendering switches the final concat onto the validated path.
        for (Segment segment : segments) {
            if (segment == null) {
                continue;
            }
            if (requiresRenderedSegment(segment)) {
                hasRenderedSegments = true;
            }
        }
        Pair<Integer, Integer> size = resolveOutputSize();
        outputWidth = size.first;
        outputHeight = size.second;
        // The chain starts on the executor; its later steps run on whatever thread delivers each
        // callback.
        TaskExecutor.execute(this::startCutAll);
    }

    /**
     * True when the segment needs re-encoding rather than a plain time cut: an effect, a rendered
     * clip, the older bullet flag, or a zoom above 1.01.
     */
    private boolean requiresRenderedSegment(@Nullable Segment segment) {
        if (segment == null) {
            return false;
        }
        return hasEffect(segment)
                || resolveCustomVideoPath(segment) != null
                || segment.hasBulletEffect
                || segment.zoomFactor > 1.01f;
    }

    /**
     * A rendered clip with no effect can be used as it is when the segment covers practically the
     * whole file, starting within 80 ms of zero and ending within 180 ms of its length; for a 6000
     * ms clip a 0-5900 range is reused and a 500-6000 range is cut again.
     */
    private boolean canReuseSegmentSource(@NonNull Segment segment, @NonNull String inputPath) {
        if (resolveCustomVideoPath(segment) == null || hasEffect(segment) || TextUtils.isEmpty(inputPath)) {
            return false;
        }
        long sourceDuration = VideoDurationUtil.getDurationMillis(inputPath);
        if (sourceDuration <= 0L || segment.startMs > 80L) {
            return false;
        }
        return Math.abs(segment.endMs - sourceDuration) <= 180L;
    }
    /**
     * 异步遍历片段。
     * 如果片段已有特效或镜头变化，就用“带特效渲染”的方式输出中间片段；
     * 否则使用原时间裁切方式。
     */
    private void startCutAll() {
        List<String> clipPaths = new ArrayList<>();
        // Starts at index 0; each step appends its output path in order and calls the next.
        cutSegments(0, clipPaths);
    }

    /**
     * Handles one segment and continues from the completion callback, so segments are processed
     * strictly in order and clipPaths lines up with segments. Passing the end hands the list to
     * concatSegments. Cancel or error ends the whole export with no partial merge.
     */
    private void cutSegments(int index, List<String> clipPaths) {
        if (index >= segments.size()) {
            concatSegments(clipPaths);
            return;
        }
        Segment segment = segments.get(index);
        String inputPath = resolveInputPath(segment);
        Log.w(LOG_TAG, "cutSegmentByIndex index=" + index
                + ", hasEffect=" + hasEffect(segment)
                + ", requiresRenderedSegment=" + requiresRenderedSegment(segment)
                + ", customVideoPath=" + segment.customVideoPath
                + ", inputPath=" + inputPath
                + ", startMs=" + segment.startMs
                + ", endMs=" + segment.endMs);
        // A reused file skips encoding but still advances the progress display.
        if (canReuseSegmentSource(segment, inputPath)) {
            clipPaths.add(inputPath);
            runOnUiThread(() -> updateMergeProgress(index));
            cutSegments(index + 1, clipPaths);
            return;
        }
        // Each intermediate gets a unique cache name with the fine_seg_ prefix that clearTempFiles
        // deletes.
        String out = createSegmentCachePath(index);

        IFFmpegCallBack callBack = new IFFmpegCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> updateMergeProgress(index));
                // The path is added before recursing so the next step, and finally concatSegments,
                // sees it.
                clipPaths.add(out);
                cutSegments(index + 1, clipPaths);
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> {
                    resetExportState();
                    mergeButton.setEnabled(true);
                });
            }

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(() -> {
                    resetExportState();
                    mergeButton.setEnabled(true);
                    ToastUtils.showToast(FineClipActivity.this, "处理片段失败");
                });
            }
        };
        // Encoder choice: an effect first, then a rendered clip scaled to the common output size,
        // then the older zoom or bullet fields, and a plain cut otherwise.
        if (hasEffect(segment)) {
            renderSegmentEffect(segment, inputPath, out, callBack);
        } else if (resolveCustomVideoPath(segment) != null) {
            FFBuildUtil.INSTANCE.cutAndScaleVideo(
                    this,
                    inputPath,
                    out,
                    segment.startMs,
                    segment.endMs,
                    outputWidth,
                    outputHeight,
                    callBack
            );
        } else if (segment.hasBulletEffect || segment.zoomFactor > 1.01f) {
            // The bullet window is passed only when the flag is set, -1 otherwise.
            long bulletStart = segment.hasBulletEffect ? segment.bulletStartMs : -1;
            long bulletEnd = segment.hasBulletEffect ? segment.bulletEndMs : -1;
            float zoom = segment.zoomFactor;

            FFBuildUtil.INSTANCE.renderZoomBulletSegment(
                    this,
                    inputPath,
                    out,
                    segment.startMs,
                    segment.endMs,
                    bulletStart,
                    bulletEnd,
                    segment.subjectX,
                    segment.focusX,
                    segment.focusY,
                    zoom,
                    outputWidth,
                    outputHeight,
                    callBack
            );
        } else {
            FFBuildUtil.INSTANCE.cutVideo(
                    this,
                    inputPath,
                    out,
                    segment.startMs,
                    segment.endMs,
                    callBack
            );
        }
    }

    /**
     * Reached when the chain produced no paths at all.
     */
    private void onMergeFailed() {
        resetExportState();
        mergeButton.setEnabled(true);
        ToastUtils.showToast(this, "合成失败：没有片段");
    }

    /**
     * Merges the intermediates into a timestamped file in the output cache folder. The callback
     * validates and publishes it on a worker thread, and every end state, success or failure,
     * resets export state and re-enables the merge button.
     */
    private void concatSegments(List<String> clipPaths) {
        if (clipPaths.isEmpty()) {
            runOnUiThread(this::onMergeFailed);
            return;
        }
        String mergePath = createOutputPath();
        logMergeInputs("concatSegments start output=" + mergePath + ", hasRenderedSegments=" + hasRenderedSegments, clipPaths);
        IFFmpegCallBack callBack = new IFFmpegCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                runOnUiThread(this::showPackagingProgress);
            }

            @Override
            public void onComplete() {
                // Publishing does file and media-store work, so it moves to the executor rather
                // than running on the callback or UI thread.
                TaskExecutor.execute(() -> publishFinalVideo(mergePath));
            }

            @Override
            public void onCancel() {
                runOnUiThread(this::resetUiAfterCancel);
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(LOG_TAG, "final concat failed. code=" + code + ", msg=" + msg + ", output=" + mergePath);
                runOnUiThread(this::showMergeFailed);
            }

            private void showPackagingProgress() {
                updateExportProgress(95, "正在封装最终视频...");
            }

            // Checks the merged file, publishes it into the media store under the folder name, or
            // a timestamp when there is none, deletes the cache copy only after a successful
            // publish, then clears intermediates. A failed publish keeps the cache file and logs
            // its state.
            private void publishFinalVideo(String outputPath) {
                String targetFolder = !TextUtils.isEmpty(folderName)
                        ? folderName
                        : String.valueOf(System.currentTimeMillis());
                File output = new File(outputPath);
                long outputDuration = VideoDurationUtil.getDurationMillis(outputPath);
                Log.w(LOG_TAG, "final concat complete. output=" + outputPath
                        + ", exists=" + output.exists()
                        + ", canRead=" + output.canRead()
                        + ", length=" + output.length()
                        + ", durationMs=" + outputDuration
                        + ", targetFolder=" + targetFolder);
                // A file of 1024 bytes or less, or one without a positive duration, counts as
                // invalid.
                if (!isOutputValid(output, outputDuration)) {
                    runOnUiThread(this::showInvalidOutputError);
                    return;
                }
                AbCameraMediaRepository.PublishedMedia publishedMedia =
                        AbCameraMediaRepository.publishVideo(FineClipActivity.this, output, targetFolder, output.getName());
                if (publishedMedia == null) {
                    Log.e(LOG_TAG, "publish final video failed. keep cache output=" + outputPath
                            + ", exists=" + output.exists()
                            + ", length=" + output.length()
                            + ", durationMs=" + VideoDurationUtil.getDurationMillis(outputPath));
                    runOnUiThread(this::showSaveFailed);
                    return;
                }
                Log.w(LOG_TAG, "publish final video success. uri=" + publishedMedia.uri + ", path=" + publishedMedia.path);
                if (output.exists()) {
                    output.delete();
                }
                clearTempFiles();
                runOnUiThread(this::showExportDone);
            }

            private void showInvalidOutputError() {
                resetExportState();
                mergeButton.setEnabled(true);
                ToastUtils.showToast(FineClipActivity.this, "最终视频无效，导出失败");
            }

            private void showSaveFailed() {
                resetExportState();
                mergeButton.setEnabled(true);
                ToastUtils.showToast(FineClipActivity.this, "保存到相册失败，请稍后重试");
            }

            private void showExportDone() {
                updateExportProgress(100, "导出完成");
                resetExportState();
                mergeButton.setEnabled(true);
                ToastUtils.showToast(FineClipActivity.this, "精剪完成，视频已保存到相册");
            }

            private void resetUiAfterCancel() {
                resetExportState();
                mergeButton.setEnabled(true);
            }

            private void showMergeFailed() {
                resetExportState();
                mergeButton.setEnabled(true);
                ToastUtils.showToast(FineClipActivity.this, "最终合成失败");
            }
        };
        // Without rendered segments the pieces come from plain cuts of the sources and are
        // concatenated once, with no duration check.
        if (hasRenderedSegments) {
            concatFastCopy(clipPaths, mergePath, callBack);
        } else {
            Log.w(LOG_TAG, "final concat use fast copy. output=" + mergePath);
            FFBuildUtil.INSTANCE.concatVideos(
                    clipPaths.toArray(new String[0]),
                    mergePath,
                    callBack
            );
        }
    }

    /**
     * Logs each input's existence, readability, size and duration before concatenation, for
     * diagnosis.
     */
    private void logMergeInputs(@NonNull String message, @NonNull List<String> clipPaths) {
        Log.w(LOG_TAG, message + ", count=" + clipPaths.size());
        for (int i = 0; i < clipPaths.size(); i++) {
            String clipPath = clipPaths.get(i);
            File clipFile = new File(clipPath);
            Log.w(LOG_TAG, "merge path[" + i + "]=" + clipPath
                    + ", exists=" + clipFile.exists()
                    + ", canRead=" + clipFile.canRead()
                    + ", length=" + clipFile.length()
                    + ", durationMs=" + VideoDurationUtil.getDurationMillis(clipPath));
        }
    }

    /**
     * First of up to three concat attempts: a plain concat checked by validateFastConcatOutput. An
     * invalid result is deleted and, like an outright error, falls through to concatSmartNormalize
     * without forcing; only a valid file reaches the outer callback's onComplete.
     */
    private void concatFastCopy(@NonNull List<String> clipPaths, @NonNull String mergePath, @NonNull IFFmpegCallBack callBack) {
        // All retries share this copy, so later changes to the caller's list cannot affect them.
        List<String> safeClipPaths = new ArrayList<>(clipPaths);
        Log.w(LOG_TAG, "final concat stage=fastCopy start output=" + mergePath);
        FFBuildUtil.INSTANCE.concatVideos(
                safeClipPaths.toArray(new String[0]),
                mergePath,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                        callBack.onStart();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        runOnUiThread(this::showPackagingStage);
                    }

                    @Override
                    public void onComplete() {
                        if (validateFastConcatOutput(safeClipPaths, mergePath)) {
                            Log.w(LOG_TAG, "final concat stage=fastCopy valid output=" + mergePath);
                            callBack.onComplete();
                            return;
                        }
                        try {
                            new File(mergePath).delete();
                        } catch (Exception ignored) {
                        }
                        runOnUiThread(this::showTimelineStage);
                        concatSmartNormalize(safeClipPaths, mergePath, false, callBack);
                    }

                    @Override
                    public void onCancel() {
                        callBack.onCancel();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.e(LOG_TAG, "final concat stage=fastCopy failed. code=" + code + ", msg=" + msg);
                        runOnUiThread(this::showTimelineRetryStage);
                        concatSmartNormalize(safeClipPaths, mergePath, false, callBack);
                    }

                    private void showPackagingStage() {
                        updateExportProgress(95, "正在快速封装视频...");
                    }

                    private void showTimelineStage() {
                        updateExportProgress(96, "正在统一视频时间轴...");
                    }

                    private void showTimelineRetryStage() {
                        updateExportProgress(96, "正在统一视频时间轴...");
                    }
                }
        );
    }

    /**
     * Concatenates with normalization to the output size, or 1280x720 when none is known. An
     * unforced attempt retries once with forceNormalizeAll on error or invalid output; a forced
     * attempt passes failure to the outer callback, with code -422 for an invalid file.
     */
    private void concatSmartNormalize(@NonNull List<String> clipPaths,
                                      @NonNull String mergePath,
                                      boolean forceNormalizeAll,
                                      @NonNull IFFmpegCallBack callBack) {
        Log.w(LOG_TAG, "final concat stage=smartNormalize start output=" + mergePath
                + ", forceNormalizeAll=" + forceNormalizeAll);
        FFBuildUtil.INSTANCE.concatVideosNormalized(
                clipPaths.toArray(new String[0]),
                mergePath,
                outputWidth > 0 ? outputWidth : 1280,
                outputHeight > 0 ? outputHeight : 720,
                forceNormalizeAll,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                        callBack.onStart();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        runOnUiThread(this::showTimelineAlignStage);
                    }

                    @Override
                    public void onComplete() {
                        if (validateFastConcatOutput(clipPaths, mergePath)) {
                            Log.w(LOG_TAG, "final concat stage=smartNormalize valid output=" + mergePath
                                    + ", forceNormalizeAll=" + forceNormalizeAll);
                            callBack.onComplete();
                            return;
                        }
                        Log.e(LOG_TAG, "final concat stage=smartNormalize produced invalid output=" + mergePath
                                + ", forceNormalizeAll=" + forceNormalizeAll);
                        // The bad output is removed before the forced retry writes to the same
                        // path.
                        if (!forceNormalizeAll) {
                            try {
                                new File(mergePath).delete();
                            } catch (Exception ignored) {
                            }
                            runOnUiThread(this::showCompatRepairStage);
                            concatSmartNormalize(clipPaths, mergePath, true, callBack);
                            return;
                        }
                        callBack.onError(-422, "invalid normalized concat output");
                    }

                    @Override
                    public void onCancel() {
                        callBack.onCancel();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.e(LOG_TAG, "final concat stage=smartNormalize failed. code=" + code + ", msg=" + msg
                                + ", forceNormalizeAll=" + forceNormalizeAll);
                        if (!forceNormalizeAll) {
                            runOnUiThread(this::showCompatRepairRetryStage);
                            concatSmartNormalize(clipPaths, mergePath, true, callBack);
                            return;
                        }
                        callBack.onError(code, msg);
                    }

                    private void showTimelineAlignStage() {
                        updateExportProgress(97, "正在统一视频时间轴...");
                    }

                    private void showCompatRepairStage() {
                        updateExportProgress(98, "正在兼容修复视频...");
                    }

                    private void showCompatRepairRetryStage() {
                        updateExportProgress(98, "正在兼容修复视频...");
                    }
                }
        );
    }

    /**
     * Accepts the merged file only if it exceeds 1024 bytes, every input has a readable duration,
     * and the output length lies within 3 s or 3 percent of their sum, whichever is larger; inputs
     * summing 200 s allow 6 s, inputs summing 60 s still allow 3 s.
     */
    private boolean validateFastConcatOutput(@NonNull List<String> clipPaths, @NonNull String mergePath) {
        File output = new File(mergePath);
        if (!output.exists() || output.length() <= 1024L) {
            Log.w(LOG_TAG, "fast concat invalid: output missing. output=" + mergePath
                    + ", exists=" + output.exists()
                    + ", length=" + output.length());
            return false;
        }
        long actualDurationMs = VideoDurationUtil.getDurationMillis(mergePath);
        long expectedDurationMs = 0L;
        int validInputCount = 0;
        for (String clipPath : clipPaths) {
            long clipDurationMs = VideoDurationUtil.getDurationMillis(clipPath);
            if (clipDurationMs <= 0L) {
                File clipFile = new File(clipPath);
                Log.w(LOG_TAG, "fast concat input duration unavailable. path=" + clipPath
                        + ", exists=" + clipFile.exists()
                        + ", length=" + clipFile.length());
                continue;
            }
            expectedDurationMs += clipDurationMs;
            validInputCount++;
        }
        // Even one input without a duration fails the check, since the expected length would be
        // too small.
        if (expectedDurationMs <= 0L || validInputCount != clipPaths.size() || actualDurationMs <= 0L) {
            Log.w(LOG_TAG, "fast concat invalid: duration unavailable. output=" + mergePath
                    + ", actualMs=" + actualDurationMs
                    + ", expectedMs=" + expectedDurationMs
                    + ", validInputs=" + validInputCount + "/" + clipPaths.size()
                    + ", length=" + output.length());
            return false;
        }
        long toleranceMs = Math.max(3000L, Math.round(expectedDurationMs * 0.03f));
        long deltaMs = Math.abs(actualDurationMs - expectedDurationMs);
        if (deltaMs > toleranceMs) {
            Log.e(LOG_TAG, "fast concat invalid: duration mismatch. output=" + mergePath
                    + ", actualMs=" + actualDurationMs
                    + ", expectedMs=" + expectedDurationMs
                    + ", deltaMs=" + deltaMs
                    + ", toleranceMs=" + toleranceMs
                    + ", length=" + output.length());
            return false;
        }
        Log.w(LOG_TAG, "fast concat valid. output=" + mergePath
                + ", actualMs=" + actualDurationMs
                + ", expectedMs=" + expectedDurationMs
                + ", deltaMs=" + deltaMs
                + ", toleranceMs=" + toleranceMs
                + ", length=" + output.length());
        return true;
    }

    /**
     * Looser check than validateFastConcatOutput: existence, size above 1024 bytes and any
     * positive duration.
     */
    private boolean isOutputValid(@NonNull File output, long durationMs) {
        return output.exists() && output.length() > 1024L && durationMs > 0L;
    }

    /**
     * Only effectAction counts here; a rendered customVideoPath or the older bullet and zoom
     * fields do not.
     */
    private boolean hasEffect(@Nullable Segment segment) {
        return segment != null && segment.effectAction != FineClipCropActivity.ACTION_NONE;
    }

    /**
     * Output frame size set by resolveOutputSize at export or preview start and read by the render
     * and concat steps.
     */
    private int outputWidth;
    private int outputHeight;
    // 是否有片段需要渲染输出；为真时最终合成先快速拼接并校验，失败再走兼容重编码。
    private boolean hasRenderedSegments;

    private String createSegmentCachePath(int index) {
        File dir = getCacheDir();
        File out = new File(dir, "fine_seg_" + System.currentTimeMillis() + "_" + index + ".mp4");
        return out.getAbsolutePath();
    }

    /**
     * Creates the output folder when needed; the timestamped file name also becomes the published
     * name.
     */
    private String createOutputPath() {
        File dir = new File(getCacheDir(), "fine_clip_output");
        if (!dir.exists()) {
            // noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(dir, "精剪_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * Takes the first rendered clip's resolution when there is one, so effect clips need no
     * rescale; otherwise the first segment source with a readable resolution, then the base
     * video's stored size, then 1280x720. Every result is made even.
     */
    private Pair<Integer, Integer> resolveOutputSize() {
        for (Segment segment : segments) {
            String effectPath = resolveCustomVideoPath(segment);
            if (!TextUtils.isEmpty(effectPath)) {
                Pair<Integer, Integer> customSize = VideoDurationUtil.getResolutionFromPath(effectPath);
                if (customSize != null && customSize.first != null && customSize.second != null
                        && customSize.first > 0 && customSize.second > 0) {
                    return new Pair<>(makeEven(customSize.first), makeEven(customSize.second));
                }
            }
        }
        int width = videoWidth > 0 ? videoWidth : 1280;
        int height = videoHeight > 0 ? videoHeight : 720;
        for (Segment segment : segments) {
            String path = resolvePlaybackPath(segment);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            Pair<Integer, Integer> size = VideoDurationUtil.getResolutionFromPath(path);
            if (size != null && size.first != null && size.second != null
                    && size.first > 0 && size.second > 0) {
                return new Pair<>(makeEven(size.first), makeEven(size.second));
            }
        }
        return new Pair<>(makeEven(width), makeEven(height));
    }

    /**
     * Rounds down to an even value of at least 2, as 4:2:0 video encoding needs even dimensions;
     * 1081 becomes 1080 and 1 becomes 2.
     */
    private int makeEven(int value) {
        int v = Math.max(2, value);
        return (v % 2 == 0) ? v : v - 1;
    }

    /**
     * Export source order: a readable rendered clip, the caller's preferred path, the normalized
     * source path without file scheme, and finally the base video.
     */
    private String resolveInputPath(Segment segment) {
        String customPath = resolveCustomVideoPath(segment);
        if (customPath != null) {
            return customPath;
        }
        if (segment != null && !TextUtils.isEmpty(segment.preferredPath) && isSourcePlayable(segment.preferredPath)) {
            return segment.preferredPath;
        }
        if (segment != null && !TextUtils.isEmpty(segment.sourcePath) && isSourcePlayable(segment.sourcePath)) {
            return stripFileScheme(segment.sourcePath);
        }
        return resolveVideoSource();
    }

    /**
     * Preview source order: rendered clip, then the segment's normalized source, then the base
     * playback path; unlike resolveInputPath it does not test the source path for readability.
     */
    private String resolvePlaybackPath(Segment segment) {
        String customPath = resolveCustomVideoPath(segment);
        if (customPath != null) {
            return customPath;
        }
        if (segment != null && !TextUtils.isEmpty(segment.sourcePath)) {
            return segment.sourcePath;
        }
        return playbackVideoPath;
    }

    /**
     * Prefers videoPath when playable, then playbackVideoPath; if neither is, returns
     * playbackVideoPath when set, else videoPath.
     */
    @Nullable
    private String resolveVideoSource() {
        if (isSourcePlayable(videoPath)) {
            return videoPath;
        }
        if (isSourcePlayable(playbackVideoPath)) {
            Log.w(LOG_TAG, "fallback base videoPath to playbackVideoPath. videoPath=" + videoPath + ", playbackVideoPath=" + playbackVideoPath);
            return playbackVideoPath;
        }
        return !TextUtils.isEmpty(playbackVideoPath) ? playbackVideoPath : videoPath;
    }

    /**
     * Returns the rendered clip path when it is a URI or a readable non-empty file. It also strips
     * a file scheme from the stored value and clears the field once the file has gone, so the
     * segment falls back to its source everywhere.
     */
    @Nullable
    private String resolveCustomVideoPath(@Nullable Segment segment) {
        if (segment == null || TextUtils.isEmpty(segment.customVideoPath)) {
            return null;
        }
        String normalizedPath = stripFileScheme(segment.customVideoPath);
        if (!TextUtils.equals(normalizedPath, segment.customVideoPath)) {
            segment.customVideoPath = normalizedPath;
        }
        if (normalizedPath.contains("://")) {
            return normalizedPath;
        }
        File file = new File(normalizedPath);
        if (file.exists() && file.canRead() && file.length() > 0L) {
            return normalizedPath;
        }
        Log.w(LOG_TAG, "ignore stale customVideoPath. path=" + normalizedPath
                + ", exists=" + file.exists()
                + ", canRead=" + file.canRead()
                + ", length=" + file.length());
        segment.customVideoPath = null;
        return null;
    }

    /**
     * Replaces any open dialog with a new non-cancelable one. While exporting it restores the
     * stored percentage, shows the tap-to-background option and starts or updates the foreground
     * service with the same text; for effect previews it starts at 0 and does not touch the
     * service.
     */
    private void showProgressDialog(String title, String content) {
        dismissProgressDialog();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fine_clip_progress, null, false);
        exportProgressBar = dialogView.findViewById(R.id.progress_fine_clip);
        progressTitleView = dialogView.findViewById(R.id.tv_fine_clip_progress_title);
        progressHintView = dialogView.findViewById(R.id.tv_fine_clip_progress_hint);
        progressPercentView = dialogView.findViewById(R.id.tv_fine_clip_progress_percent);
        progressBackgroundView = dialogView.findViewById(R.id.tv_fine_clip_progress_background);
        int progress = exporting ? exportProgress : 0;
        exportProgressBar.setProgress(progress);
        progressTitleView.setText(title);
        progressHintView.setText(content);
        progressPercentView.setText(progress + "%");
        if (progressBackgroundView != null) {
            progressBackgroundView.setVisibility(exporting ? View.VISIBLE : View.GONE);
            progressBackgroundView.setOnClickListener(this::onExportProgressClick);
        }
        if (exporting) {
            exportStatusText = content;
            sendServiceAction(serviceActive ? "cn.goodball.trim.UPDATE" : "cn.goodball.trim.START", content);
        }
        progressDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.show();
    }

    /**
     * While exporting, records the status and forwards it to the service, with the stored
     * percentage clamped to 0-100; the dialog views are then updated unless the export was moved
     * to the background.
     */
    private void updateExportProgress(int progress, String statusText) {
        if (exporting && !TextUtils.isEmpty(statusText)) {
            exportStatusText = statusText;
            exportProgress = Math.max(0, Math.min(100, progress));
            sendServiceAction(serviceActive ? "cn.goodball.trim.UPDATE" : "cn.goodball.trim.START", statusText);
        }
        if (inBackground) {
            return;
        }
        if (exportProgressBar != null) {
            exportProgressBar.setProgress(progress);
        }
        if (progressPercentView != null) {
            progressPercentView.setText(progress + "%");
        }
        if (progressHintView != null && !TextUtils.isEmpty(statusText)) {
            progressHintView.setText(statusText);
        }
    }

    private void onExportProgressClick(View view) {
        moveExportToBackground();
    }

    /**
     * Needs the overlay permission; without it nothing changes and the dialog stays. With it the
     * dialog closes, the service shows a floating view and the task moves behind other apps while
     * export continues.
     */
    private void moveExportToBackground() {
        if (!exporting) {
            return;
        }
        String status = TextUtils.isEmpty(exportStatusText) ? "精剪合成中" : exportStatusText;
        if (!OverlayPermissionHelper.checkOverlayPermission(this)) {
            return;
        }
        inBackground = true;
        dismissProgressDialog();
        sendServiceAction("cn.goodball.trim.SHOW_FLOATING", status);
        ToastUtils.showToast(this, "已转入后台合成，完成后会保存到相册");
        moveTaskToBack(true);
    }

    /**
     * Only the start action uses startForegroundService; every action but stop carries the return
     * intent so the service can bring this screen back. serviceActive then tells whether the last
     * action sent was anything other than stop.
     */
    private void sendServiceAction(@NonNull String action, @Nullable String content) {
        Intent service = new Intent(this, MyForegroundService.class);
        service.setAction(action);
        if (!TextUtils.isEmpty(content)) {
            service.putExtra("content", content);
        }
        if (!"cn.goodball.trim.STOP".equals(action)) {
            service.putExtra("target_intent", buildReturnIntent());
        }
        if ("cn.goodball.trim.START".equals(action)) {
            ContextCompat.startForegroundService(this, service);
        } else {
            startService(service);
        }
        serviceActive = !"cn.goodball.trim.STOP".equals(action);
    }

    /**
     * Rebuilds extras so a recreated activity reloads the same source, re-stashing the initial
     * list under a new key because the original key was consumed in onCreate. The flags make a
     * running instance receive onNewIntent instead of a second copy starting.
     */
    private Intent buildReturnIntent() {
        Intent intent = new Intent(this, FineClipActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_RECORD_TIME, recordTimeMs);
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        if (initialSegments != null && !initialSegments.isEmpty()) {
            intent.putExtra(EXTRA_SEGMENT_LIST_KEY, stashPendingSegments(initialSegments));
            intent.putExtra(EXTRA_MARKER_GROUP_NAME, markerGroupName);
        }
        intent.putExtra(EXTRA_RESTORE_MERGE_PROGRESS, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Nulling the view fields makes later progress updates fall through their null checks.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        exportProgressBar = null;
        progressTitleView = null;
        progressHintView = null;
        progressPercentView = null;
        progressBackgroundView = null;
    }

    /**
     * Common exit for every export outcome: clears state, closes the dialog and stops the service
     * if it was started.
     */
    private void resetExportState() {
        exporting = false;
        inBackground = false;
        exportStatusText = "";
        exportProgress = 0;
        dismissProgressDialog();
        if (serviceActive) {
            sendServiceAction("cn.goodball.trim.STOP", null);
        }
        serviceActive = false;
    }

    /**
     * Leaves room for the final concat by dividing over segment count plus one and capping at 90;
     * with three segments, indices 0, 1 and 2 give 25, 50 and 75 percent. The last segment's
     * update switches the text to the merging message.
     */
    private void updateMergeProgress(int index) {
        int progress = Math.max(0, Math.min(90, (index + 1) * 100 / Math.max(1, segments.size() + 1)));
        updateExportProgress(
                progress,
                index + 1 == segments.size()
                        ? "正在合并视频..."
                        : "正在处理片段 " + (index + 1) + "/" + segments.size()
        );
    }

    /**
     * Deletes export intermediates and previous merged outputs but keeps fine_seg_preview_ files,
     * so an effect preview in progress is not affected.
     */
    private void clearTempFiles() {
        File cacheDir = getCacheDir();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith("fine_seg_") && !name.startsWith("fine_seg_preview_")) {
                    deleteRecursively(file);
                }
            }
        }

        File outputDir = new File(cacheDir, "fine_clip_output");
        File[] outputFiles = outputDir.listFiles();
        if (outputFiles == null) {
            return;
        }
        for (File file : outputFiles) {
            deleteRecursively(file);
        }
    }

    /**
     * Depth-first delete; a failed delete is logged and skipped.
     */
    private void deleteRecursively(@Nullable File target) {
        if (target == null || !target.exists()) {
            return;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (!target.delete()) {
            Log.w(LOG_TAG, "Delete temp file failed: " + target.getAbsolutePath());
        }
    }

    /**
     * Remembers whether playback was running and pauses the player while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(playheadTicker);
        resumeAfterPause = isPlayerPlaying();
        if (player != null) {
            player.pause();
        }
        updatePlayButton();
    }

    @Override
    public void onResume() {
        // Restores the export dialog if the export had been sent to the background, then resumes
        // playback only if it was running at pause and a segment is selected.
        super.onResume();
        restoreFromFloating(getIntent());
        if (player != null && resumeAfterPause && selectedIndex >= 0) {
            player.play();
            startPlayheadTicker();
        }
        updatePlayButton();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keeps the newest intent for getIntent and restores the dialog when the service returns
        // to this instance.
        super.onNewIntent(intent);
        setIntent(intent);
        restoreFromFloating(intent);
    }

    /**
     * Acts only on a backgrounded export; the intent argument is not read. Hides the floating view
     * and rebuilds the dialog at the last known progress and text.
     */
    private void restoreFromFloating(@Nullable Intent intent) {
        if (!exporting || !inBackground) {
            return;
        }
        inBackground = false;
        String displayText = TextUtils.isEmpty(exportStatusText) ? "精剪合成中" : exportStatusText;
        sendServiceAction("cn.goodball.trim.HIDE_FLOATING", displayText);
        showProgressDialog("导出合成", displayText);
        updateExportProgress(exportProgress, displayText);
    }

    /**
     * Deletes every checked segment after confirmation, keeping the current one selected when it
     * survives, otherwise selecting the entry that took its index or the new last one. Manage mode
     * is left afterwards.
     */
    private void confirmDeleteSelected() {
        if (aiRunning) {
            ToastUtils.showToast(this, "AI分析中不能删除片段");
            return;
        }
        List<Segment> selected = new ArrayList<>();
        for (Segment segment : segments) {
            if (segment.selected) {
                selected.add(segment);
            }
        }
        if (selected.isEmpty()) {
            ToastUtils.showToast(this, "请先选择要删除的片段");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要删除选中的 " + selected.size() + " 个片段吗？\n(仅删除列表数据，不影响打点记录)")
                .setPositiveButton("确定", (dialog, which) -> {
                    // Captured by identity before removal so its new index can be found.
                    Segment current = selectedIndex >= 0 && selectedIndex < segments.size()
                            ? segments.get(selectedIndex) : null;
                    segments.removeAll(selected);
                    // If the current segment was deleted, selectedIndex keeps its old number and
                    // the branches below pick its neighbour.
                    if (segments.contains(current)) {
                        selectedIndex = segments.indexOf(current);
                    }
                    updateTitle();
                    updateEmptyState();
                    if (segments.isEmpty()) {
                        selectedIndex = -1;
                        updateTrimControls(false);
                        mainHandler.removeCallbacks(playheadTicker);
                    } else if (selectedIndex >= segments.size()) {
                        selectSegment(Math.max(0, segments.size() - 1), true);
                    } else {
                        selectSegment(selectedIndex, true);
                    }
                    toggleManageMode();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Switches between checkbox mode and normal mode, swapping the merge button for the delete
     * bar. Entering needs at least one segment; leaving unchecks every segment.
     */
    private void toggleManageMode() {
        if (aiRunning) {
            ToastUtils.showToast(this, "AI分析中不能管理片段");
            return;
        }
        if (segments.isEmpty() && !manageMode) {
            ToastUtils.showToast(this, "暂无片段可管理");
            return;
        }
        boolean wasManageMode = manageMode;
        manageMode = !wasManageMode;
        manageButton.setText(!wasManageMode ? "取消" : "管理");
        bottomManageBar.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        mergeButton.setVisibility(!manageMode ? View.VISIBLE : View.GONE);
        if (!manageMode) {
            for (Segment segment : segments) {
                segment.selected = false;
            }
            allSelected = false;
            selectAllButton.setText("全选");
            updateSelectionUi();
        }
        segmentAdapter.notifyDataSetChanged();
    }

    private void toggleSelectAll() {
        // Applies the flipped flag to every segment; updateSelectionUi then derives it again from
        // the actual counts.
        allSelected = !allSelected;
        for (Segment segment : segments) {
            segment.selected = allSelected;
        }
        selectAllButton.setText(allSelected ? "取消全选" : "全选");
        updateSelectionUi();
        segmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP_EFFECT && resultCode == RESULT_OK && data != null) {
            int index = editingSegmentIndex >= 0 ? editingSegmentIndex : -1;
            if (index >= 0 && index < segments.size()) {
                Segment segment = segments.get(index);
                String renderedPath = data.getStringExtra("extra_rendered_video_path");
                if (!TextUtils.isEmpty(renderedPath)) {
                    String normalizedRenderedPath = stripFileScheme(renderedPath);
                    if (!isSourcePlayable(normalizedRenderedPath)) {
                        Log.e(LOG_TAG, "ignore invalid renderedPath. path=" + renderedPath);
                        ToastUtils.showToast(this, "特效片段无效");
                        editingSegmentIndex = -1;
                        return;
                    }
                    segment.customVideoPath = normalizedRenderedPath;
                    segment.startMs = 0L;
                    // Length comes from the returned duration, else the clip's measured duration,
                    // never below MIN_TRIM_SPAN_MS.
                    segment.endMs = Math.max(
                            MIN_TRIM_SPAN_MS,
                            data.getLongExtra(
                                    "extra_rendered_duration_ms",
                                    VideoDurationUtil.getDurationMillis(normalizedRenderedPath)
                            )
                    );
                    segment.hasBulletEffect = false;
                    segment.bulletStartMs = -1L;
                    segment.bulletEndMs = -1L;
                    segment.zoomFactor = 1f;
                    segment.effectTag = data.getStringExtra("extra_rendered_effect_tag");
                    selectSegment(index, true);
                } else {
                    // Missing window extras default to the segment's own bounds and the freeze
                    // frame to its start.
                    int effectAction = data.getIntExtra("extra_result_action", FineClipCropActivity.ACTION_NONE);
                    if (effectAction != FineClipCropActivity.ACTION_NONE) {
                        segment.effectAction = effectAction;
                        segment.effectTag = data.getStringExtra("extra_result_effect_tag");
                        segment.effectStartMs = data.getLongExtra(
                                "extra_result_effect_window_start_ms",
                                segment.startMs
                        );
                        segment.effectEndMs = data.getLongExtra(
                                "extra_result_effect_window_end_ms",
                                segment.endMs
                        );
                        segment.freezeFrameMs = data.getLongExtra(
                                "extra_result_effect_freeze_frame_ms",
                                segment.startMs
                        );
                        segment.focusLeft = data.getFloatExtra("extra_result_focus_left", 0f);
                        segment.focusTop = data.getFloatExtra("extra_result_focus_top", 0f);
                        segment.focusRight = data.getFloatExtra("extra_result_focus_right", 1f);
                        segment.focusBottom = data.getFloatExtra("extra_result_focus_bottom", 1f);
                        segment.effectZoom = data.getFloatExtra(
                                "extra_result_effect_zoom",
                                FineClipZoomConfig.getDefaultZoom()
                        );
                        segmentAdapter.notifyItemChanged(index);
                        selectSegment(index, true);
                        ToastUtils.showToast(this, "片段特效已添加");
                    }
                }
            }
            editingSegmentIndex = -1;
        } else if (requestCode == 202 && resultCode == RESULT_OK && data != null) {
            Segment segment = (Segment) data.getSerializableExtra("extra_segment");
            int positionIndex = data.getIntExtra("extra_position", -1);
            String newVideoPath = data.getStringExtra("extra_new_segment_path");
            long effectDuration = data.getLongExtra("extra_effect_duration", 0);
            if (segment != null && positionIndex >= 0 && positionIndex < segments.size()) {
                if (newVideoPath != null) {
                    Segment newSeg = new Segment();
                    newSeg.title = segment.title + "+特写";
                    newSeg.startMs = 0;
                    newSeg.endMs = effectDuration > 0 ? effectDuration : (segment.endMs - segment.startMs);
                    newSeg.customVideoPath = newVideoPath;
                    segments.set(positionIndex, newSeg);
                    selectSegment(positionIndex, true);
                } else {
                    segments.set(positionIndex, segment);
                    selectSegment(positionIndex, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Wakes and cancels an analysis worker waiting on the pause lock, drops every pending tick
        // and posted message, then releases the player.
        cancelAiWait();
        mainHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Overridden so every exit, including back and the early finish in onCreate, sets the
        // segment ranges result.
        publishSegmentRanges();
        super.finish();
    }

    /**
     * Only segments with a positive sourceStartMs and a non-empty range are reported, so segments
     * created from markers, quick clips or analysis, which leave it at zero, are not included.
     */
    private void publishSegmentRanges() {
        ArrayList<SegmentRange> ranges = new ArrayList<>();
        if (segments != null) {
            for (Segment segment : segments) {
                if (segment == null || segment.sourceStartMs <= 0L || segment.endMs <= segment.startMs) {
                    continue;
                }
                SegmentRange item = new SegmentRange();
                item.groupKey = segment.groupKey;
                item.sourceStartMs = segment.sourceStartMs;
                item.recordTimeMs = segment.recordTimeMs;
                item.startMs = segment.startMs;
                item.endMs = segment.endMs;
                ranges.add(item);
            }
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SEGMENT_RANGES, ranges);
        setResult(RESULT_OK, data);
        Log.i("FineClip", "publish segment ranges. count=" + ranges.size());
    }

    private void onManageClick(View view) {
        toggleManageMode();
    }

    private void onAiClick(View view) {
        onAiToggle();
    }

    private void onSelectAllClick(View view) {
        toggleSelectAll();
    }

    private void onDeleteClick(View view) {
        confirmDeleteSelected();
    }

    private void onSaveTrimClick(View view) {
        applyTrimToSegment(true);
    }

    /**
     * Binds each segment to a row, showing manage-mode checkboxes or delete and effect buttons.
     * Click handlers look up the row's current adapter position when clicked, so they stay correct
     * after removals.
     */
    public class SegmentAdapter extends RecyclerView.Adapter<SegmentAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fine_clip_segment, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Segment segment = segments.get(position);
            holder.titleView.setText(segment.title);
            holder.rangeView.setText(formatRangeLabel(segment.startMs, segment.endMs));
            holder.durationView.setText(formatMillisClock(segment.endMs - segment.startMs));

            // Segments with an effect get preview and clear buttons outside manage mode; analysis
            // hides both.
            holder.tagsView.setText(effectLabelOf(segment));
            boolean effectActive = hasEffect(segment);
            holder.tagsView.setVisibility(TextUtils.isEmpty(holder.tagsView.getText()) ? View.GONE : View.VISIBLE);
            holder.previewButton.setVisibility(!manageMode && effectActive ? View.VISIBLE : View.GONE);
            holder.clearEffectButton.setVisibility(!manageMode && effectActive ? View.VISIBLE : View.GONE);
            if (aiRunning) {
                holder.previewButton.setVisibility(View.GONE);
                holder.clearEffectButton.setVisibility(View.GONE);
            }

            holder.itemView.setBackgroundResource(position == selectedIndex
                    ? R.drawable.bg_fine_clip_segment_selected
                    : R.drawable.bg_fine_clip_segment_normal);
            holder.selectBox.setVisibility(manageMode ? View.VISIBLE : View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(manageMode || aiRunning ? View.GONE : View.VISIBLE);
            holder.selectBox.setChecked(segment.selected);
            holder.itemView.setAlpha(aiRunning ? 0.75f : 1f);

            // Listeners are set on every bind because holders are recycled across segments.
            holder.selectBox.setOnClickListener(v -> onCheckChanged(segment, holder, v));
            holder.deleteIcon.setOnClickListener(v -> onDeleteButtonClick(holder, v));

            // Glide's frame option takes microseconds, so the start is multiplied by 1000 to show
            // the first frame of the range.
            long frameTime = segment.startMs * 1000L;
            String path = resolvePlaybackPath(segment);
            Glide.with(holder.itemView.getContext())
                    .load(path)
                    .apply(new RequestOptions()
                            .frame(frameTime))
                    .into(holder.thumbnailView);

            holder.previewButton.setOnClickListener(v -> onPreviewClick(holder, v));
            holder.clearEffectButton.setOnClickListener(v -> onClearEffectClick(holder, v));

            holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        }

        /**
         * Reads the checkbox after its own toggle; the delete count and select-all label follow.
         */
        private void onCheckChanged(Segment segment, VH holder, View v) {
            segment.selected = holder.selectBox.isChecked();
            updateSelectionUi();
        }

        private void onDeleteButtonClick(VH holder, View v) {
            if (aiRunning) {
                return;
            }
            new AlertDialog.Builder(FineClipActivity.this)
                    .setTitle("提示")
                    .setMessage("确定要删除该片段吗？\n(仅删除列表数据，不影响打点记录)")
                    .setPositiveButton("确定", (dialog, which) -> onDeleteConfirmed(holder, dialog, which))
                    .setNegativeButton("取消", null)
                    .show();
        }

        /**
         * Removes one row and repairs the selection: a row above the selection shifts the index
         * down, a row below leaves it, and removing the selected row selects the entry that moved
         * into its place or the new last one.
         */
        private void onDeleteConfirmed(VH holder, DialogInterface dialog, int which) {
            int currentPos = holder.getBindingAdapterPosition();
            if (currentPos != RecyclerView.NO_POSITION && currentPos < segments.size()) {
                segments.remove(currentPos);
                updateTitle();
                notifyItemRemoved(currentPos);
                notifyItemRangeChanged(currentPos, segments.size());
                updateEmptyState();

                if (segments.isEmpty()) {
                    selectedIndex = -1;
                    updateTrimControls(false);
                    mainHandler.removeCallbacks(playheadTicker);
                } else if (currentPos < selectedIndex) {
                    selectedIndex--;
                    notifyDataSetChanged();
                } else if (currentPos != selectedIndex && selectedIndex < segments.size()) {
                    notifyDataSetChanged();
                } else {
                    selectSegment(Math.max(0, Math.min(currentPos, segments.size() - 1)), true);
                }
            }
        }

        private void onPreviewClick(VH holder, View v) {
            if (aiRunning) {
                return;
            }
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                previewSegmentEffect(pos);
            }
        }

        /**
         * Resets only the effect fields; a rendered customVideoPath and the older zoom fields
         * stay.
         */
        private void onClearEffectClick(VH holder, View v) {
            if (aiRunning) {
                return;
            }
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Segment segment = segments.get(pos);
            resetSegmentEffect(segment);
            notifyItemChanged(pos);
            ToastUtils.showToast(FineClipActivity.this, "片段特效已删除");
        }

        /**
         * In manage mode a tap toggles the checkbox; otherwise it selects and plays the segment.
         */
        private void onItemClick(VH holder, View v) {
            if (aiRunning) {
                ToastUtils.showToast(FineClipActivity.this, "AI分析中不能手动切换片段");
                return;
            }
            if (manageMode) {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    Segment segment = segments.get(pos);
                    segment.selected = !segment.selected;
                    holder.selectBox.setChecked(segment.selected);
                    updateSelectionUi();
                }
            } else {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    selectSegment(pos, true);
                }
            }
        }

        @Override
        public int getItemCount() {
            return segments.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            public CheckBox selectBox;
            public ImageView thumbnailView;
            public ImageView deleteIcon;
            public TextView durationView;
            public TextView titleView;
            public TextView rangeView;
            public TextView tagsView;
            public TextView editButton;
            public TextView previewButton;
            public TextView clearEffectButton;

            public VH(@NonNull View itemView) {
                super(itemView);
                selectBox = itemView.findViewById(R.id.cb_select);
                thumbnailView = itemView.findViewById(R.id.iv_seg_thumb);
                deleteIcon = itemView.findViewById(R.id.iv_seg_delete);
                durationView = itemView.findViewById(R.id.tv_seg_duration);
                titleView = itemView.findViewById(R.id.tv_seg_title);
                rangeView = itemView.findViewById(R.id.tv_seg_range);
                tagsView = itemView.findViewById(R.id.tv_seg_tags);
                editButton = itemView.findViewById(R.id.btn_seg_edit);
                previewButton = itemView.findViewById(R.id.btn_seg_preview);
                clearEffectButton = itemView.findViewById(R.id.btn_seg_clear_effect);
            }
        }

        private String effectLabelOf(Segment segment) {
            return FineClipActivity.this.effectLabel(segment);
        }
    }

    /**
     * Row tag and preview title: the stored tag first, then a label by effect action, including
     * value 7 set by addPathEffect, then the older bullet and zoom flags; an empty result hides
     * the tag.
     */
    private String effectLabel(@NonNull Segment segment) {
        if (!TextUtils.isEmpty(segment.effectTag)) {
            return segment.effectTag;
        }
        if (segment.effectAction == FineClipCropActivity.ACTION_CLOSEUP) {
            return "特写";
        }
        if (segment.effectAction == FineClipCropActivity.ACTION_SLOW) {
            return "慢动作";
        }
        if (segment.effectAction == FineClipCropActivity.ACTION_COMBO) {
            return "特写+慢动作";
        }
        if (segment.effectAction == FineClipCropActivity.ACTION_BULLET) {
            return "子弹时间";
        }
        if (segment.effectAction == 7) {
            return "镜头跟随";
        }
        StringBuilder builder = new StringBuilder();
        if (segment.hasBulletEffect) {
            builder.append("子弹特效 ");
        }
        if (segment.zoomFactor > 1.01f) {
            builder.append("镜头跟进 ");
        }
        return builder.toString().trim();
    }

    private void updateTitle() {
        if (titleView != null) {
            titleView.setText(markerGroupCount + "组数据  总片段：" + segments.size());
        }
    }

    /**
     * Recounts checked segments for the delete label and keeps allSelected true only when every
     * segment of a non-empty list is checked.
     */
    private void updateSelectionUi() {
        int selectedCount = 0;
        for (Segment segment : segments) {
            if (segment.selected) {
                selectedCount++;
            }
        }
        deleteButton.setText("删除(" + selectedCount + ")");
        if (selectedCount == segments.size() && !segments.isEmpty()) {
            allSelected = true;
            selectAllButton.setText("取消全选");
        } else {
            allSelected = false;
            selectAllButton.setText("全选");
        }
    }

    /**
     * Swaps the list and empty text and enables merge only when there is something to export.
     */
    private void updateEmptyState() {
        boolean empty = segments.isEmpty();
        if (segmentList != null) {
            segmentList.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (mergeButton != null) {
            mergeButton.setEnabled(!empty);
            mergeButton.setAlpha(empty ? 0.5f : 1f);
        }
    }

    /**
     * Hides the analysis button, then shows it only if the feature flag is on, the base video has
     * a duration, no marker groups were loaded, and a background canAnalyze check passes.
     */
    private void startAutoAnalysisIfNeeded() {
        if (aiClipButton == null) {
            return;
        }
        aiClipButton.setVisibility(View.GONE);
        if (!RecordFeatureFlags.isBasketballAiEnabled(this)) {
            return;
        }
        if (TextUtils.isEmpty(playbackVideoPath) || durationMs <= 0L) {
            return;
        }
        // 已有打点分组时不检测 AI 入口
        if (markerGroupCount > 0) {
            return;
        }
        final int requestId = ++aiRequestId;
        TaskExecutor.execute(() -> checkAiButtonVisibility(requestId));
    }

    private void checkAiButtonVisibility(int requestId) {
        boolean shouldShow = BasketballVideoAutoClipAnalyzer.canAnalyze(this, playbackVideoPath, durationMs);
        runOnUiThread(() -> applyAiButtonVisibility(requestId, shouldShow));
    }

    private void applyAiButtonVisibility(int requestId, boolean shouldShow) {
        // Ignores results from superseded requests, a closing screen or a run that has already
        // started.
        if (requestId != aiRequestId || isFinishing() || aiRunning) {
            return;
        }
        aiClipButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * One button starts a run, or pauses and resumes a running one.
     */
    private void onAiToggle() {
        if (aiRunning) {
            if (aiPaused) {
                resumeAiAnalysis();
            } else {
                pauseAiAnalysis();
            }
            return;
        }
        startAiAnalysis();
    }

    /**
     * Leaves manage mode, pauses playback and stops the ticker before locking the UI, since the
     * run moves the player itself. Export and analysis refuse to start while the other is active.
     */
    private void startAiAnalysis() {
        if (!RecordFeatureFlags.isBasketballAiEnabled(this)) {
            ToastUtils.showToast(this, "篮球AI功能暂未开放");
            return;
        }
        if (TextUtils.isEmpty(playbackVideoPath) || durationMs <= 0L) {
            ToastUtils.showToast(this, "视频不可用");
            return;
        }
        if (exporting) {
            ToastUtils.showToast(this, "正在导出，稍后再试");
            return;
        }
        if (manageMode) {
            toggleManageMode();
        }
        if (player != null) {
            player.pause();
        }
        mainHandler.removeCallbacks(playheadTicker);
        aiRunning = true;
        aiPaused = false;
        aiCancelled = false;
        aiTotalCount = 0;
        aiDoneCount = 0;
        lastSeekPositionMs = -1000L;
        final int requestId = ++aiRequestId;
        applyAiLockedUi(true);
        updateAiButtonText();
        ToastUtils.showToast(this, "开始AI分析");
        TaskExecutor.execute(() -> runAiAnalysis(requestId));
    }

    /**
     * Runs on a worker thread. The control object lets the analyzer stop when cancelled,
     * superseded or finishing and block while paused; every callback moves to the UI thread and is
     * checked against the request id.
     */
    private void runAiAnalysis(int requestId) {
        BasketballVideoAutoClipAnalyzer.analyzeShotClips(
                this,
                playbackVideoPath,
                durationMs,
                new BasketballVideoAutoClipAnalyzer.Control() {
                    @Override
                    public boolean isCancelled() {
                        return aiCancelled || requestId != aiRequestId || FineClipActivity.this.isFinishing();
                    }

                    @Override
                    public void waitIfPaused() throws InterruptedException {
                        synchronized (aiLock) {
                            // The loop rechecks after each wake, so spurious wakeups and a cancel
                            // during pause are both handled.
                            while (aiPaused && !isCancelled()) {
                                aiLock.wait();
                            }
                        }
                    }
                },
                new BasketballVideoAutoClipAnalyzer.Callback() {
                    @Override
                    public void onProgress(long currentMs, long totalMs, int totalCount, int doneCount) {
                        runOnUiThread(() -> updateAiProgressOnUi(requestId, currentMs, totalMs, totalCount, doneCount));
                    }

                    @Override
                    public void onMadeClip(@NonNull BasketballVideoAutoClipAnalyzer.MadeClip clip) {
                        runOnUiThread(() -> addAiClipOnUi(requestId, clip));
                    }

                    @Override
                    public void onCancelled() {
                        runOnUiThread(() -> showAiCancelled(requestId));
                    }

                    @Override
                    public void onComplete(int foundCount, int pendingCount, int madeCount) {
                        runOnUiThread(() -> showAiComplete(requestId, madeCount));
                    }

                    @Override
                    public void onError(@NonNull String message) {
                        runOnUiThread(() -> showAiError(requestId, message));
                    }

                    private void updateAiProgressOnUi(int requestId,
                                                      long currentMs,
                                                      long totalMs,
                                                      int totalCount,
                                                      int doneCount) {
                        if (!isCurrentAiRequest(requestId)) {
                            return;
                        }
                        aiTotalCount = totalCount;
                        aiDoneCount = doneCount;
                        updateAiProgressUi(currentMs, totalMs, totalCount, doneCount);
                    }

                    private void addAiClipOnUi(int requestId, BasketballVideoAutoClipAnalyzer.MadeClip clip) {
                        if (!isCurrentAiRequest(requestId)) {
                            return;
                        }
                        addAiClipSegment(clip);
                    }

                    private void showAiComplete(int requestId, int madeCount) {
                        onAiAnalysisEnded(requestId, "AI分析完成，进球片段：" + madeCount);
                    }

                    private void showAiCancelled(int requestId) {
                        onAiAnalysisEnded(requestId, "AI分析已取消");
                    }

                    private void showAiError(int requestId, String msg) {
                        onAiAnalysisEnded(requestId, msg);
                    }
                }
        );
    }

    private boolean isCurrentAiRequest(int requestId) {
        return aiRunning && requestId == aiRequestId && !isFinishing();
    }

    /**
     * Shows analysis position on the label and seek bar against the whole video rather than the
     * trim range, and moves the paused preview there, loading the base video first if another
     * source is in the player.
     */
    private void updateAiProgressUi(long currentMs, long totalMs, int totalCount, int doneCount) {
        long safeTotal = Math.max(1L, totalMs);
        long current = Math.max(0L, Math.min(safeTotal, currentMs));
        if (previewTimeView != null) {
            previewTimeView.setText(formatMillisClock(current) + " / " + formatMillisClock(safeTotal)
                    + "  AI " + doneCount + "/" + totalCount);
        }
        if (previewSeekBar != null) {
            previewSeekBar.setProgress((int) Math.max(0L,
                    Math.min(previewSeekBar.getMax(), Math.round(current * 1f * previewSeekBar.getMax() / safeTotal))));
        }
        if (player != null && Math.abs(current - lastSeekPositionMs) >= SEEK_THRESHOLD_MS) {
            if (!TextUtils.equals(loadedSourcePath, playbackVideoPath)) {
                loadedSourcePath = playbackVideoPath;
                player.setMediaItem(MediaItem.fromUri(playbackVideoPath));
                player.prepare();
            }
            player.pause();
            player.seekTo(current);
            lastSeekPositionMs = current;
        }
    }

    /**
     * Setting the flag is enough; the worker blocks at its next waitIfPaused call.
     */
    private void pauseAiAnalysis() {
        aiPaused = true;
        if (player != null) {
            player.pause();
        }
        updateAiButtonText();
        ToastUtils.showToast(this, "AI分析已暂停");
    }

    /**
     * Clearing the flag under the lock and notifying wakes a worker waiting in waitIfPaused.
     */
    private void resumeAiAnalysis() {
        synchronized (aiLock) {
            aiPaused = false;
            aiLock.notifyAll();
        }
        updateAiButtonText();
        ToastUtils.showToast(this, "继续AI分析");
    }

    /**
     * Also clears the pause so a waiting worker wakes, sees isCancelled and leaves its loop.
     */
    private void cancelAiWait() {
        aiCancelled = true;
        synchronized (aiLock) {
            aiPaused = false;
            aiLock.notifyAll();
        }
    }

    /**
     * Shared end for complete, cancel and error: unlocks the UI and selects the first segment
     * without playing when nothing is selected. A stale request id changes nothing.
     */
    private void onAiAnalysisEnded(int requestId, @NonNull String message) {
        if (requestId != aiRequestId) {
            return;
        }
        aiRunning = false;
        aiPaused = false;
        aiCancelled = false;
        applyAiLockedUi(false);
        updateAiButtonText();
        updateTitle();
        updateEmptyState();
        segmentAdapter.notifyDataSetChanged();
        if (!segments.isEmpty() && selectedIndex < 0) {
            selectSegment(0, false);
        }
        ToastUtils.showToast(this, message);
    }

    /**
     * Unlocking restores controls from current state, so merge stays off with no segments and
     * trimming stays off with no selection.
     */
    private void applyAiLockedUi(boolean locked) {
        setViewEnabledAlpha(manageButton, !locked);
        setViewEnabledAlpha(mergeButton, !locked && !segments.isEmpty());
        setViewEnabledAlpha(saveTrimButton, !locked && selectedIndex >= 0);
        setViewEnabledAlpha(playButton, !locked);
        setViewEnabledAlpha(previewSeekBar, !locked);
        setViewEnabledAlpha(speed1Button, !locked);
        setViewEnabledAlpha(speed2Button, !locked);
        setViewEnabledAlpha(speed3Button, !locked);
        setViewEnabledAlpha(speed5Button, !locked);
        if (trimEditor != null) {
            trimEditor.setEnabled(!locked && selectedIndex >= 0);
            trimEditor.setAlpha(!locked && selectedIndex >= 0 ? 1f : 0.4f);
        }
        if (sketchOverlay != null) {
            sketchOverlay.setEnabled(!locked);
            if (locked) {
                sketchOverlay.clearSketch();
            }
        }
        if (segmentAdapter != null) {
            segmentAdapter.notifyDataSetChanged();
        }
    }

    private void setViewEnabledAlpha(@Nullable View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * Also forces the button visible.
     */
    private void updateAiButtonText() {
        if (aiClipButton == null) {
            return;
        }
        aiClipButton.setVisibility(View.VISIBLE);
        if (!aiRunning) {
            aiClipButton.setText("AI剪辑");
        } else {
            aiClipButton.setText(aiPaused ? "继续AI" : "暂停AI");
        }
    }

    /**
     * Skips a clip whose two ends both lie within 500 ms of an existing analysis segment, then
     * inserts by start time, keeping the selected segment selected by identity. When nothing was
     * selected the new clip is selected without playing, since playing is refused during analysis.
     */
    private void addAiClipSegment(@NonNull BasketballVideoAutoClipAnalyzer.MadeClip clip) {
        for (Segment segment : segments) {
            if (Math.abs(segment.startMs - clip.startMs) <= 500L
                    && Math.abs(segment.endMs - clip.endMs) <= 500L
                    && segment.title != null && segment.title.startsWith("AI进球")) {
                return;
            }
        }
        Segment segment = new Segment();
        segment.title = "AI进球 " + clip.madeIndex;
        segment.startMs = clip.startMs;
        segment.endMs = clip.endMs;
        segment.hasBulletEffect = false;
        segment.subjectX = 0.5f;
        segment.bulletStartMs = -1;
        segment.bulletEndMs = -1;
        segment.focusX = 0.5f;
        segment.focusY = 0.5f;
        segment.zoomFactor = 1.0f;
        segment.effectTag = "";
        Segment selectedSegment = selectedIndex >= 0 && selectedIndex < segments.size()
                ? segments.get(selectedIndex) : null;
        segments.add(segment);
        Collections.sort(segments, Comparator.comparingLong(FineClipActivity::getClipStartMs));
        if (selectedSegment != null) {
            selectedIndex = segments.indexOf(selectedSegment);
        }
        updateTitle();
        updateEmptyState();
        segmentAdapter.notifyDataSetChanged();
        if (selectedIndex < 0) {
            int index = segments.indexOf(segment);
            if (index >= 0) {
                selectSegment(index, false);
            }
        }
    }

    private static long getClipStartMs(Segment segment) {
        return segment.startMs;
    }

    /**
     * Merges the launch trim range into a loaded list: it replaces the first segment that touches
     * or overlaps it, ends inclusive, or is added and the list re-sorted by start.
     */
    private void ensureCurrentSegment() {
        if (!hasCurrentTrimRange()) {
            return;
        }
        Segment current = buildCurrentSegment();
        if (current == null) {
            return;
        }
        int overlapIndex = -1;
        for (int i = 0; i < segments.size(); i++) {
            Segment item = segments.get(i);
            if (item == null) {
                continue;
            }
            if (item.startMs <= current.endMs && item.endMs >= current.startMs) {
                overlapIndex = i;
                break;
            }
        }
        if (overlapIndex >= 0) {
            segments.set(overlapIndex, current);
        } else {
            segments.add(current);
            Collections.sort(segments, Comparator.comparingLong(FineClipActivity::getTrimStartMs));
        }
    }

    /**
     * Clamps the launch trim into the video and to at least MIN_TRIM_SPAN_MS where the video
     * allows; with a 60000 ms video and 5000-5500 requested the segment becomes 5000-6000, and a
     * start of 70000 is pulled back to give 59999-60000.
     */
    private Segment buildCurrentSegment() {
        if (!hasCurrentTrimRange()) {
            return null;
        }
        Segment segment = new Segment();
        segment.title = "当前片段";
        segment.startMs = Math.max(0L, Math.min(Math.max(0L, durationMs - 1L), initialTrimStartMs));
        long segmentEnd = Math.max(segment.startMs + 1L, initialTrimEndMs);
        segment.endMs = Math.min(durationMs, Math.max(segment.startMs + MIN_TRIM_SPAN_MS, segmentEnd));
        segment.hasBulletEffect = false;
        segment.subjectX = 0.5f;
        segment.bulletStartMs = -1L;
        segment.bulletEndMs = -1L;
        segment.focusX = 0.5f;
        segment.focusY = 0.5f;
        segment.zoomFactor = 1.0f;
        segment.effectTag = "";
        return segment.endMs > segment.startMs ? segment : null;
    }

    private boolean hasCurrentTrimRange() {
        return initialTrimStartMs >= 0L
                && initialTrimEndMs > initialTrimStartMs
                && durationMs > 0L;
    }

    /**
     * Matches paths inside this app's private data directory under either of its two common mount
     * paths.
     */
    private boolean isInternalCachePath(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String packageName = getPackageName();
        return path.contains("/data/user/0/" + packageName + "/")
                || path.contains("/data/data/" + packageName + "/");
    }

    /**
     * Content URIs count as playable without being opened; an existing file must be a readable
     * non-empty regular file; a missing private path is unplayable; any other missing path counts
     * only if the media store knows it.
     */
    private boolean isSourcePlayable(@Nullable String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        String normalizedSource = stripFileScheme(source);
        if (isMissingCachePath(normalizedSource)) {
            return false;
        }
        if (normalizedSource.startsWith("content://")) {
            return true;
        }
        File file = new File(normalizedSource);
        if (file.exists()) {
            return file.isFile() && file.canRead() && file.length() > 0L;
        }
        if (isInternalCachePath(normalizedSource)) {
            return false;
        }
        Uri mediaUri = AbCameraMediaRepository.findMediaUri(this, normalizedSource);
        return mediaUri != null;
    }

    /**
     * Turns a caller path into something the player and retriever can open: a readable file path,
     * or a URI string found by parsing or by media-store lookup. A file URI is reduced to its path
     * when readable and looked up again otherwise. Missing private cache files and unresolvable
     * paths give null.
     */
    @Nullable
    private String normalizeSourcePath(@Nullable String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        String normalizedSource = stripFileScheme(source);
        if (isMissingCachePath(normalizedSource)) {
            Log.e(LOG_TAG, "reject missing private cache source. source=" + source);
            return null;
        }
        if (!TextUtils.equals(normalizedSource, source)) {
            source = normalizedSource;
        }
        if (AbCameraMediaRepository.isReadableNonEmptyFile(source)) {
            return source;
        }
        Uri parsedUri = parseUriOrNull(source);
        Uri mediaUri = parsedUri != null ? parsedUri : AbCameraMediaRepository.findMediaUri(this, source);
        if (mediaUri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(mediaUri.getScheme())) {
            String filePath = mediaUri.getPath();
            if (AbCameraMediaRepository.isReadableNonEmptyFile(filePath)) {
                return filePath;
            }
            Uri filePathBackedUri = AbCameraMediaRepository.findMediaUri(this, filePath);
            return filePathBackedUri == null ? null : filePathBackedUri.toString();
        }
        return mediaUri.toString();
    }

    @Nullable
    private String stripFileScheme(@Nullable String source) {
        if (TextUtils.isEmpty(source) || !source.startsWith("file://")) {
            return source;
        }
        Uri uri = Uri.parse(source);
        String path = uri.getPath();
        return TextUtils.isEmpty(path) ? source : path;
    }

    /**
     * Only strings with a scheme count, so plain paths return null and go to the media-store
     * lookup instead.
     */
    @Nullable
    private Uri parseUriOrNull(@Nullable String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(source);
            return uri != null && !TextUtils.isEmpty(uri.getScheme()) ? uri : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * True only for a plain path inside this app's private storage, under a cache directory, that
     * no longer exists; such paths are rejected before any media-store lookup.
     */
    private boolean isMissingCachePath(@Nullable String source) {
        if (TextUtils.isEmpty(source) || source.contains("://") || !isInternalCachePath(source)) {
            return false;
        }
        if (!source.contains("/cache/")) {
            return false;
        }
        return !new File(source).exists();
    }

    private static long getTrimStartMs(Segment segment) {
        return segment.startMs;
    }

    private long parseLongSafely(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Turns a box drawn over the frame into bullet time across the whole segment, freezing at the
     * drawn moment clamped into the segment.
     */
    private void addBulletEffect(@NonNull RectF normalizedRegion, long bulletMoment) {
        if (aiRunning) {
            ToastUtils.showToast(this, "AI分析中不能添加特效");
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= segments.size()) {
            return;
        }
        Segment segment = segments.get(selectedIndex);
        segment.effectAction = FineClipCropActivity.ACTION_BULLET;
        segment.effectTag = "子弹时间";
        segment.freezeFrameMs = clampToSegment(bulletMoment, segment);
        segment.focusLeft = normalizedRegion.left;
        segment.focusTop = normalizedRegion.top;
        segment.focusRight = normalizedRegion.right;
        segment.focusBottom = normalizedRegion.bottom;
        segment.effectStartMs = segment.startMs;
        segment.effectEndMs = segment.endMs;
        segment.effectZoom = FineClipZoomConfig.getDefaultZoom();
        segment.sketchPath = "";
        segmentAdapter.notifyItemChanged(selectedIndex);
        ToastUtils.showToast(this, "子弹时间已添加");
    }

    /**
     * Stores the drawn box as a close-up starting at the drawn start, clamped; the window ends 7 s
     * later, capped at the segment end, so a 0-5000 segment with a start of 2000 gets a 2000-5000
     * window.
     */
    private void addCloseupEffect(@NonNull RectF normalizedRegion, long effectStartMs, long effectEndMs) {
        if (aiRunning) {
            ToastUtils.showToast(this, "AI分析中不能添加特效");
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= segments.size()) {
            return;
        }
        Segment segment = segments.get(selectedIndex);
        long clippedStart = clampToSegment(effectStartMs, segment);
        long clippedEnd = clampToSegment(clippedStart + 7000L, segment);
        segment.effectAction = FineClipCropActivity.ACTION_CLOSEUP;
        segment.effectTag = "局部特写";
        segment.freezeFrameMs = -1L;
        segment.focusLeft = normalizedRegion.left;
        segment.focusTop = normalizedRegion.top;
        segment.focusRight = normalizedRegion.right;
        segment.focusBottom = normalizedRegion.bottom;
        segment.effectStartMs = clippedStart;
        segment.effectEndMs = clippedEnd;
        segment.effectZoom = FineClipZoomConfig.getDefaultZoom();
        segment.sketchPath = "";
        segmentAdapter.notifyItemChanged(selectedIndex);
        ToastUtils.showToast(this, "局部特写已添加");
    }

    /**
     * Stores a drawn track as a path-follow effect, action 7, over the drawn time span clamped
     * into the segment; spans under 200 ms are rejected. The focus box is the track's bounding
     * box.
     */
    private void addPathEffect(@NonNull List<FineClipSketchOverlayView.SketchPoint> points,
                               long effectStartMs,
                               long effectEndMs) {
        if (aiRunning) {
            ToastUtils.showToast(this, "AI分析中不能添加特效");
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= segments.size() || points.isEmpty()) {
            return;
        }
        Segment segment = segments.get(selectedIndex);
        long clippedStart = clampToSegment(effectStartMs, segment);
        long clippedEnd = clampToSegment(effectEndMs, segment);
        if (clippedEnd - clippedStart < 200L) {
            ToastUtils.showToast(this, "绘制时间太短，请稍微慢一点画线");
            return;
        }
        segment.effectAction = 7;
        segment.effectTag = "镜头跟随";
        segment.effectStartMs = clippedStart;
        segment.effectEndMs = clippedEnd;
        segment.freezeFrameMs = -1L;
        segment.effectZoom = FineClipZoomConfig.getDefaultZoom();
        RectF bounds = computeSketchBounds(points);
        segment.focusLeft = bounds.left;
        segment.focusTop = bounds.top;
        segment.focusRight = bounds.right;
        segment.focusBottom = bounds.bottom;
        segment.sketchPath = buildSketchPathString(points, clippedStart, clippedEnd);
        segmentAdapter.notifyItemChanged(selectedIndex);
        ToastUtils.showToast(this, "镜头跟随已添加");
    }

    /**
     * Negative values such as -1 clamp to the segment start.
     */
    private long clampToSegment(long moment, @NonNull Segment segment) {
        if (moment < segment.startMs) {
            return segment.startMs;
        }
        if (moment > segment.endMs) {
            return segment.endMs;
        }
        return moment;
    }

    /**
     * Starts from an inverted box so the first point sets every edge; a single point gives a
     * zero-size box.
     */
    private RectF computeSketchBounds(@NonNull List<FineClipSketchOverlayView.SketchPoint> points) {
        float left = 1f;
        float top = 1f;
        float right = 0f;
        float bottom = 0f;
        for (FineClipSketchOverlayView.SketchPoint point : points) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Encodes each point as a fraction of the effect window with three decimals and x and y with
     * five, joined by semicolons. The first point is forced to 0 and the last to 1 so the track
     * spans the whole window; in a 1000-3000 window a point at 2000 ms gets 0.500.
     */
    private String buildSketchPathString(@NonNull List<FineClipSketchOverlayView.SketchPoint> points,
                                         long effectStartMs,
                                         long effectEndMs) {
        if (points.isEmpty()) {
            return "";
        }
        long span = Math.max(1L, effectEndMs - effectStartMs);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            FineClipSketchOverlayView.SketchPoint point = points.get(i);
            float timeFraction = (float) (point.timeMs - effectStartMs) / span;
            timeFraction = Math.max(0f, Math.min(1f, timeFraction));
            if (i == 0 && timeFraction > 0f) {
                timeFraction = 0f;
            } else if (i == points.size() - 1 && timeFraction < 1f) {
                timeFraction = 1f;
            }
            if (builder.length() > 0) {
                builder.append(";");
            }
            // Locale.US keeps a dot as decimal separator on any device locale, so the string reads
            // the same everywhere.
            builder.append(String.format(Locale.US, "%.3f", timeFraction)).append(",")
                    .append(String.format(Locale.US, "%.5f", point.x)).append(",")
                    .append(String.format(Locale.US, "%.5f", point.y));
        }
        return builder.toString();
    }

    /**
     * Minutes and seconds without padding, e.g. 125 s as 2 minutes 5 seconds; under a minute only
     * seconds are shown.
     */
    private String formatChineseSpan(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        }
        return seconds + "秒";
    }

    /**
     * Truncates to whole seconds and pads seconds to two digits once there are minutes; 125000 ms
     * gives 2 minutes 05 seconds.
     */
    private String formatDurationLabel(long durationMs) {
        long totalSeconds = Math.max(0L, durationMs / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        if (minutes > 0) {
            return String.format(Locale.getDefault(), "%d分%02d秒", minutes, seconds);
        }
        return seconds + "秒";
    }

    private String formatRangeLabel(long startMs, long endMs) {
        return formatChineseSpan(startMs / 1000L) + " 到 " + formatChineseSpan(endMs / 1000L);
    }

    private String formatMillisClock(long millis) {
        return formatSecondsClock(millis / 1000L);
    }

    /**
     * Zero-pads to mm:ss; 605 s shows 10:05, and minutes above 99 simply grow wider.
     */
    private String formatSecondsClock(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return (minutes < 10L ? "0" + minutes : String.valueOf(minutes))
                + ":"
                + (seconds < 10L ? "0" + seconds : String.valueOf(seconds));
    }

    /**
     * Measures each path at most once per load, caching non-positive results too so a failing path
     * is not read again.
     */
    private long getCachedDuration(@NonNull Map<String, Long> durationCache, @NonNull String normalizedPath) {
        Long cachedDuration = durationCache.get(normalizedPath);
        if (cachedDuration != null) {
            return cachedDuration;
        }
        long sourceDurationMs = VideoDurationUtil.getVideoDuration(this, normalizedPath);
        durationCache.put(normalizedPath, sourceDurationMs);
        return sourceDurationMs;
    }

    /**
     * Saves the working trim, then opens the crop editor on the segment's playable source; the
     * result returns through REQUEST_CROP_EFFECT to the segment remembered in editingSegmentIndex.
     */
    private void openCropEditor(int index) {
        if (index < 0 || index >= segments.size()) {
            return;
        }
        applyTrimToSegment(false);
        Segment segment = segments.get(index);
        editingSegmentIndex = index;
        String playablePath = resolvePlaybackPath(segment);
        if (!isSourcePlayable(playablePath)) {
            ToastUtils.showToast(this, "视频源不可用");
            return;
        }
        // The effect starts at the middle of the range, e.g. 7000 for a 4000-10000 segment.
        long effectStartMs = segment.startMs + Math.max(0L, (segment.endMs - segment.startMs) / 2L);
        // 未设置缩放时使用默认 2.2 倍
        float effectZoom = segment.zoomFactor > 1.01f ? segment.zoomFactor : 2.2f;
        FineClipCropActivity.start(
                this,
                playablePath,
                effectStartMs,
                segment.startMs,
                segment.endMs,
                segment.focusX,
                segment.focusY,
                effectZoom,
                REQUEST_CROP_EFFECT
        );
    }

    /**
     * Renders a close-up clip into the cache and on success replaces the segment with a new one
     * pointing at it, spanning twice the original length. Progress compares progressTime with that
     * expected length, so a 5000 ms segment expects 10000 and 2500 reads as 25 percent.
     */
    private void generateCloseupSegment(int index, Segment segment) {
        String inputPath = resolveInputPath(segment);
        String outputPath = new File(getCacheDir(),
                "focus_effect_" + System.currentTimeMillis() + "_" + index + ".mp4").getAbsolutePath();
        long expectedDurationMs = 2L * (segment.endMs - segment.startMs);
        showProgressDialog("生成特写", "正在生成特写效果...");
        FFBuildUtil.INSTANCE.renderCloseupVideo(
                inputPath,
                outputPath,
                segment.startMs,
                segment.endMs,
                segment.startMs,
                segment.endMs,
                segment.focusX,
                segment.focusY,
                segment.zoomFactor,
                videoWidth,
                videoHeight,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        runOnUiThread(() -> showCloseupProgress(expectedDurationMs, progressTime, progress));
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(() -> applyCloseupSegment(segment, expectedDurationMs, outputPath, index));
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(this::showCloseupCanceled);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        runOnUiThread(this::showCloseupFailed);
                    }

                    private void showCloseupProgress(long totalMs, long progressTime, int progress) {
                        int percent = totalMs > 0L
                                ? (int) Math.max(0L, Math.min(100L, progressTime * 100L / totalMs))
                                : progress;
                        updateExportProgress(percent, "正在生成特写效果...");
                    }

                    private void applyCloseupSegment(Segment source, long durationMs, String path, int position) {
                        dismissProgressDialog();
                        Segment closeup = new Segment();
                        closeup.title = source.title + "+特写";
                        closeup.startMs = 0L;
                        closeup.endMs = durationMs <= 0L ? source.endMs - source.startMs : durationMs;
                        closeup.customVideoPath = path;
                        segments.set(position, closeup);
                        selectSegment(position, true);
                        ToastUtils.showToast(FineClipActivity.this, "特写片段已生成");
                    }

                    private void showCloseupCanceled() {
                        dismissProgressDialog();
                        ToastUtils.showToast(FineClipActivity.this, "已取消特写生成");
                    }

                    private void showCloseupFailed() {
                        dismissProgressDialog();
                        ToastUtils.showToast(FineClipActivity.this, "生成特写失败");
                    }
                }
        );
    }

    /**
     * Returns every effect field to its default so hasEffect becomes false and export goes back to
     * a plain cut or the older render paths.
     */
    private void resetSegmentEffect(@NonNull Segment segment) {
        segment.effectAction = FineClipCropActivity.ACTION_NONE;
        segment.effectStartMs = -1L;
        segment.effectEndMs = -1L;
        segment.freezeFrameMs = -1L;
        segment.effectZoom = FineClipZoomConfig.getDefaultZoom();
        segment.focusLeft = 0f;
        segment.focusTop = 0f;
        segment.focusRight = 1f;
        segment.focusBottom = 1f;
        segment.effectTag = "";
        segment.sketchPath = "";
    }

    /**
     * Renders only this segment's effect into a preview file and opens the preview screen. It sets
     * the output size as an export does because renderSegmentEffect reads those fields, and the
     * fine_seg_preview_ prefix keeps the file out of clearTempFiles.
     */
    private void previewSegmentEffect(int index) {
        if (aiRunning) {
            ToastUtils.showToast(this, "AI分析中不能预览特效");
            return;
        }
        if (index < 0 || index >= segments.size()) {
            return;
        }
        Segment segment = segments.get(index);
        if (!hasEffect(segment)) {
            ToastUtils.showToast(this, "请先给片段添加特效");
            return;
        }
        Pair<Integer, Integer> size = resolveOutputSize();
        outputWidth = size.first;
        outputHeight = size.second;
        String inputPath = resolveInputPath(segment);
        if (!isSourcePlayable(inputPath)) {
            Log.e(LOG_TAG, "previewSegmentEffect invalid input. inputPath=" + inputPath
                    + ", customVideoPath=" + segment.customVideoPath
                    + ", videoPath=" + videoPath
                    + ", playbackVideoPath=" + playbackVideoPath);
            ToastUtils.showToast(this, "视频源不可用");
            return;
        }
        Log.e("FINE_PREVIEW_FLOW", "previewSegmentEffect enter"
                + " position=" + index
                + ", action=" + segment.effectAction
                + ", customVideoPath=" + segment.customVideoPath
                + ", inputPath=" + inputPath
                + ", inputExists=" + (!TextUtils.isEmpty(inputPath) && new File(inputPath).exists())
                + ", inputCanRead=" + (!TextUtils.isEmpty(inputPath) && new File(inputPath).canRead())
                + ", inputLength=" + (!TextUtils.isEmpty(inputPath) && new File(inputPath).exists() ? new File(inputPath).length() : -1L)
                + ", videoPath=" + videoPath
                + ", playbackVideoPath=" + playbackVideoPath
                + ", startMs=" + segment.startMs
                + ", endMs=" + segment.endMs
                + ", effectStartMs=" + segment.effectStartMs
                + ", effectEndMs=" + segment.effectEndMs);
        String previewPath = new File(getCacheDir(), "fine_seg_preview_" + System.currentTimeMillis() + "_" + index + ".mp4").getAbsolutePath();
        String effectLabel = effectLabel(segment);
        showProgressDialog(effectLabel, "正在裁剪当前片段...");
        TaskExecutor.execute(() -> runRenderInBackground(segment, inputPath, previewPath, new IFFmpegCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                runOnUiThread(() -> updateExportProgress(Math.max(0, Math.min(100, progress)), "正在生成 " + effectLabel + " 预览"));
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> openPreviewActivity(previewPath, effectLabel));
            }

            @Override
            public void onCancel() {
                runOnUiThread(this::onPreviewCanceled);
            }

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(this::showPreviewFailed);
            }

            private void onPreviewCanceled() {
                dismissProgressDialog();
            }

            private void openPreviewActivity(String previewVideoPath, String previewEffectLabel) {
                dismissProgressDialog();
                Intent intent = new Intent(FineClipActivity.this, FineClipEffectPreviewActivity.class);
                intent.putExtra("extra_video_path", previewVideoPath);
                intent.putExtra("extra_effect_tag", previewEffectLabel);
                intent.putExtra("extra_hide_save_to_list", true);
                startActivity(intent);
            }

            private void showPreviewFailed() {
                dismissProgressDialog();
                ToastUtils.showToast(FineClipActivity.this, "预览生成失败");
            }
        }));
    }

    /**
     * Executor entry point; it runs the same render that export uses.
     */
    private void runRenderInBackground(@NonNull Segment segment,
                                       @NonNull String inputPath,
                                       @NonNull String outputPath,
                                       @NonNull IFFmpegCallBack callBack) {
        renderSegmentEffect(segment, inputPath, outputPath, callBack);
    }

    /**
     * Dispatches by effectAction: 7 to the path-follow render with its track and zoom, bullet time
     * to a freeze-frame render, and every other action to the close-up and speed render. Effect
     * times are clamped into the segment before use.
     */
    private void renderSegmentEffect(@NonNull Segment segment,
                                     @NonNull String inputPath,
                                     @NonNull String outputPath,
                                     @NonNull IFFmpegCallBack callBack) {
        int action = segment.effectAction;
        Log.e("FINE_PREVIEW_FLOW", "renderSegmentEffectForMerge enter"
                + " action=" + action
                + ", inputPath=" + inputPath
                + ", outPath=" + outputPath
                + ", exists=" + (!TextUtils.isEmpty(inputPath) && new File(inputPath).exists())
                + ", canRead=" + (!TextUtils.isEmpty(inputPath) && new File(inputPath).canRead())
                + ", length=" + (!TextUtils.isEmpty(inputPath) && new File(inputPath).exists() ? new File(inputPath).length() : -1L)
                + ", startMs=" + segment.startMs
                + ", endMs=" + segment.endMs
                + ", effectStartMs=" + segment.effectStartMs
                + ", effectEndMs=" + segment.effectEndMs
                + ", customVideoPath=" + segment.customVideoPath
                + ", videoPath=" + videoPath
                + ", playbackVideoPath=" + playbackVideoPath);
        if (action == 7) {
            // A zoom at or below 1.01 is replaced by the default zoom, so the follow render always
            // magnifies.
            FFBuildUtil.INSTANCE.renderPathFollowSegment(
                    this,
                    inputPath,
                    outputPath,
                    segment.startMs,
                    segment.endMs,
                    clampToSegment(segment.effectStartMs, segment),
                    clampToSegment(segment.effectEndMs, segment),
                    TextUtils.isEmpty(segment.sketchPath) ? "" : segment.sketchPath,
                    segment.effectZoom > 1.01f ? segment.effectZoom : FineClipZoomConfig.getDefaultZoom(),
                    outputWidth,
                    outputHeight,
                    callBack
            );
            return;
        }
        // 特写、特写+慢动作、子弹时间使用框选区域
        boolean hasCropRegion = action == FineClipCropActivity.ACTION_CLOSEUP || action == FineClipCropActivity.ACTION_COMBO || action == FineClipCropActivity.ACTION_BULLET;
        // Actions without a region render over the full frame, from 0,0 to 1,1.
        float x = hasCropRegion ? segment.focusLeft : 0f;
        float y = hasCropRegion ? segment.focusTop : 0f;
        float w = hasCropRegion ? segment.focusRight : 1f;
        float h = hasCropRegion ? segment.focusBottom : 1f;
        if (action == FineClipCropActivity.ACTION_BULLET) {
            FFBuildUtil.INSTANCE.renderBulletTimeSegment(
                    this,
                    inputPath,
                    outputPath,
                    segment.startMs,
                    segment.endMs,
                    clampToSegment(segment.freezeFrameMs, segment),
                    x,
                    y,
                    w,
                    h,
                    outputWidth,
                    outputHeight,
                    callBack
            );
            return;
        }
        // Slow and combo actions render at half speed, all others at normal speed.
        float speed = (action == FineClipCropActivity.ACTION_SLOW || action == FineClipCropActivity.ACTION_COMBO) ? 0.5f : 1f;
        FFBuildUtil.INSTANCE.renderCloseupSpeedSegment(
                this,
                inputPath,
                outputPath,
                segment.startMs,
                segment.endMs,
                clampToSegment(segment.effectStartMs, segment),
                clampToSegment(segment.effectEndMs, segment),
                speed,
                x,
                y,
                w,
                h,
                outputWidth,
                outputHeight,
                callBack
        );
    }

}
