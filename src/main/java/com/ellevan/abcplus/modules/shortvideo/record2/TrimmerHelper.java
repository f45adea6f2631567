/*
 * Cuts highlight clips out of one recorded video, or out of several camera videos, around marker
 * records, and joins each group's clips into one published video. startTrimmer picks a group of
 * markers through getGroups. clipCurrentRecord then turns the current marker into a ClipPlan with
 * buildClipPlan, and cutPlan or cutTimelineParts cuts it through FFBuildUtil. onClipped queues
 * each kept file in mergeInputs, and dispatchNext moves to the next camera or marker, which
 * re-enters startNextGroup. After a group's last marker, combineOrFinish, runCombine and the
 * concat helpers write one output, publishOutput stores it, and advanceGroup starts the next group
 * or finishes. Every step runs from the previous step's callback and shares mutable fields
 * (groupIndex, recordIndex, videoIndex, sourcePath, mergeInputs), so one instance drives one run
 * at a time.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.Cn2Spell;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.cydatra.videotrimmerlibrary.utils.AWMp4ParserHelper;
import com.cydatra.videotrimmerlibrary.utils.VideoClipUtils;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TrimmerHelper {

    /**
     * 裁剪片段的最小时长（ms），更短的片段会被跳过。
     */
    public static final long MIN_CLIP_DURATION_MS = 500L;

    /**
     * 相邻裁剪计划允许合并的最大间隔（ms）。<br>
     * 前一个计划的结束时间晚于下一个计划的开始时间，或两者之间的间隔不超过该值时，
     * 合并为同一个 clip。
     */
    public static final long MERGE_GAP_TOLERANCE_MS = 2000L;
    /**
     * Preference key holding the merge mode as a long; the list-based constructor reads it back
     * through toMergeMode.
     */
    public static final String FINE_CLIP_MERGE_MODE_KEY = "sp_fine_clip_merge_mode";

    /**
     * With more than one video, MULTI turns on split mode (isSplitMode), where each marker is cut
     * only from the video whose time range covers it. SINGLE instead cuts every marker from each
     * video in turn through nextVideo.
     */
    public static final int MERGE_MODE_SINGLE = 1;
    public static final int MERGE_MODE_MULTI = 2;

    /**
     * Hands the work to TaskExecutor so that cutting and probing stay off the caller's thread.
     */
    public static void runOnTaskThread(Runnable runnable) {
        TaskExecutor.execute(runnable);
    }

    /**
     * Normalises any stored value to one of the two modes: only 2 means multi, so an unset
     * preference read as 0, or any value like 5, becomes MERGE_MODE_SINGLE.
     */
    public static int toMergeMode(int mode) {
        return mode == MERGE_MODE_MULTI ? MERGE_MODE_MULTI : MERGE_MODE_SINGLE;
    }

    /**
     * A null context is ignored. The mode is normalised before it is saved, and stored as a long
     * because the preference helper is read back with getLong.
     */
    public static void saveMergeMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.saveLong(context, FINE_CLIP_MERGE_MODE_KEY, (long) toMergeMode(mode));
    }

    private Context context;
    /**
     * Has effect only together with split mode (see isTimelineSplit): markers are then cut across
     * video boundaries by absolute time.
     */
    private boolean timelineMode;

    /**
     * 源视频路径
     */
    private String sourcePath;

    /**
     * 录制开始时间戳
     */
    private long baseTimestamp = 0;

    /**
     * Markers of the group being processed, set inside startNextGroup's runnable before
     * clipCurrentRecord reads them.
     */
    private ArrayList<RecordBean> recordBeans;

    /**
     * 当前处理的 record 索引
     */
    private int recordIndex;
    /**
     * 当前处理的视频索引
     */
    private int videoIndex;

    /**
     * Receives progress text, completion, errors and the final finishAll; most paths call it
     * without a null check, so only the constructors tolerate a null listener.
     */
    private IRecordListener listener;

    /**
     * 非空时使用外部传入的 LinkedHashMap。
     * 否则在 getGroups() 中按分组模式和源类型计算。
     */
    private LinkedHashMap<String, ArrayList<RecordBean>> presetGroups;
    /**
     * Display-name overrides keyed by group key or by marker mac, consulted first in
     * resolveNickname.
     */
    private LinkedHashMap<String, String> groupNames;
    /**
     * Null for the single-path constructors; isMultiVideo needs more than one entry, so a list
     * with one video still takes the single-video paths where videoInfos is not read directly.
     */
    private ArrayList<RecordVideoInfo> videoInfos;

    /**
     * Clip files waiting to be joined for the current group, in cut order. clearMergeInputs
     * deletes the files too, while advanceGroup only empties the list.
     */
    private List<String> mergeInputs = new ArrayList<>();
    /**
     * Parallel to mergeInputs: one fade length in seconds per input, rebuilt each time
     * addFadeTransitions runs.
     */
    private List<Float> fadeDurations = new ArrayList<>();
    private RecordBean currentPlanBean;
    /** 是否已有合并结果成功发布 */
    private boolean published;

    /**
     * 当前组名
     */
    private String groupName = "";

    /**
     * 当前处理的分组索引
     */
    private int groupIndex = 0;

    /**
     * Set by startTrimmer and not cleared by the code here, so any later startTrimmer call on the
     * same instance is ignored.
     */
    private boolean running;

    /**
     * Smallest valid width and height found among the camera videos; 0 means unknown. Both values
     * are passed as the target size to the concat helpers.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * 当前正在剪辑的片段所对应的昵称
     */
    private String currentNickname = "";
    /**
     * Starts as single and is replaced by the saved preference or by splitMode in the list-based
     * constructors.
     */
    private int mergeMode = MERGE_MODE_SINGLE;
    /**
     * Path to probed duration in ms, also holding guesses from fallbackDuration; advanceGroup
     * clears it for every new group.
     */
    private final LinkedHashMap<String, Long> durationCache = new LinkedHashMap<>();

    /**
     * An empty path reports finishAll at once and returns, leaving baseTimestamp at 0. A zero
     * timestamp is recovered from the recording's folder name. finishIfNoRecords then reports
     * finishAll when no usable timestamp was found.
     */
    public TrimmerHelper(Context context, String sourcePath, long timestamp, IRecordListener listener) {
        this.context = context;
        this.sourcePath = sourcePath;
        this.listener = listener;
        if (TextUtils.isEmpty(sourcePath)) {
            if (this.listener != null) {
                this.listener.finishAll();
            }
            return;
        }
        if (timestamp == 0) {
            updateBaseTimestamp(sourcePath);
        } else {
            baseTimestamp = timestamp;
        }
        finishIfNoRecords();
    }

    /**
     * Only non-empty maps replace the defaults. The groups are copied, so later changes to the
     * caller's lists do not alter the markers this run cuts. The chained constructor may already
     * have called finishAll before these are stored.
     */
    public TrimmerHelper(Context context, String sourcePath, long timestamp, IRecordListener listener,
                         @Nullable LinkedHashMap<String, ArrayList<RecordBean>> groups,
                         @Nullable LinkedHashMap<String, String> names) {
        this(context, sourcePath, timestamp, listener);
        if (groups != null && !groups.isEmpty()) {
            presetGroups = copyGroups(groups);
        }
        if (names != null && !names.isEmpty()) {
            groupNames = new LinkedHashMap<>(names);
        }
    }

    /**
     * Reads the saved merge mode. For each video it raises baseTimestamp to the largest numeric
     * folder name and keeps the smallest valid width and smallest valid height separately.
     * Example: inputs 1920x720 and 1280x1080 give 1280x720.
     */
    public TrimmerHelper(Context context, ArrayList<RecordVideoInfo> videoInfos, IRecordListener listener) {
        this.context = context;
        this.videoInfos = videoInfos;
        this.listener = listener;
        this.mergeMode = toMergeMode((int) SharePreferenceUtils.getLong(context, FINE_CLIP_MERGE_MODE_KEY).longValue());
        for (RecordVideoInfo info : videoInfos) {
            updateBaseTimestamp(info.getPath());
            Pair<Integer, Integer> wh = VideoDurationUtil.getResolutionFromPath(info.getPath());
            if (isValidDimension(wh.first) && (videoWidth <= 0 || wh.first < videoWidth)) {
                videoWidth = wh.first;
            }
            if (isValidDimension(wh.second) && (videoHeight <= 0 || wh.second < videoHeight)) {
                videoHeight = wh.second;
            }
        }
        finishIfNoRecords();
    }

    /**
     * splitMode=true forces MERGE_MODE_MULTI whatever was saved; false keeps the saved mode.
     * timelineMode is stored for isTimelineSplit.
     */
    public TrimmerHelper(Context context, ArrayList<RecordVideoInfo> videoInfos, IRecordListener listener, boolean splitMode, boolean timelineMode) {
        this(context, videoInfos, listener);
        if (splitMode) {
            this.mergeMode = MERGE_MODE_MULTI;
        }
        this.timelineMode = timelineMode;
    }

    /**
     * Parses the recording folder name of the path as a number and keeps it only when larger than
     * the current value. Example: folders named 1200 and then 1500 leave 1500; a non-numeric
     * folder changes nothing.
     */
    private void updateBaseTimestamp(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String recordDirName = RecordCommonUtil.getRecordDirName(path);
        try {
            long candidate = Long.parseLong(recordDirName);
            if (candidate > baseTimestamp) {
                baseTimestamp = candidate;
            }
        } catch (NumberFormatException ignored) {
            // 非时间戳目录，保持原值
        }
    }

    /**
     * 设置录制时间戳。
     */
    public void setBaseTimestamp(long timestamp) {
        this.baseTimestamp = timestamp;
    }

    /**
     * Integer share of pts in totalDuration, clamped to 0..99, so a progress message never shows
     * 100 before the completion callback. Example: total 40000 ms and pts 10000 give 25; pts above
     * the total gives 99.
     */
    int calcPercent(long totalDuration, long pts) {
        if (totalDuration <= 0) {
            return 0;
        }
        int percent = (int) (Math.max(0, pts) * 100 / totalDuration);
        if (percent < 0) return 0;
        if (percent > 99) return 99;
        return percent;
    }

    /**
     * With one source video the fast path is always chosen. With several videos FFBuildUtil
     * decides from the clip files themselves.
     */
    boolean canFastConcat(String[] files) {
        if (!isMultiVideo()) {
            return true;
        }
        return FFBuildUtil.INSTANCE.canConcatFast(files);
    }

    /**
     * Total probed length in ms used as the denominator for progress; unreadable files count as 0
     * instead of lowering the sum.
     */
    long sumDurations(List<String> files) {
        if (files == null) {
            return 0;
        }
        long total = 0;
        for (String file : files) {
            total += Math.max(0, VideoDurationUtil.getDurationMillis(file));
        }
        return total;
    }

    /**
     * 开始裁剪流程
     */
    public void startTrimmer() {
        if (running) {
            Log.w("TrimmerHelper", "Ignore duplicate startTrimmer");
            return;
        }
        running = true;
        // Cleared so that finishMerge can tell whether this run has published any output yet.
        published = false;
        startNextGroup();
    }

    /**
     * 处理下一个分组
     */
    private void startNextGroup() {
        // The group map is rebuilt on every call, and nextRecord and nextVideo call back here for
        // each marker, so getGroups must return the same keys in the same order each time for
        // groupIndex to keep pointing at the same group.
        LinkedHashMap<String, ArrayList<RecordBean>> groups = getGroups();
        if (groups.size() > 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // groupIndex past the end means there is nothing left to cut, so the run ends
                    // through finishAll.
                    if (groups.size() > 0 && groupIndex < groups.size()) {
                        // Keys are copied into a list for positional access; their order is the
                        // insertion order of the LinkedHashMap.
                        List<String> groupList = new ArrayList<>(groups.keySet());
                        groupName = groupList.get(groupIndex);
                        recordBeans = groups.get(groupName);
                        if (recordBeans != null && recordBeans.size() > 0) { //当前分组有数据
                            // The query start time from getStartTime is the default clip origin;
                            // buildClipPlan may replace it with a video's own timestamp.
                            clipCurrentRecord(getStartTime());
                        } else {
                            // An empty group goes straight to combining, which with no inputs ends
                            // in finishMerge.
                            combineOrFinish(currentNickname);
                        }
                    } else {
                        listener.finishAll();
                    }
                }
            };
            // Work posted from a background callback first goes through the main looper, then to
            // the task executor, so each step is started from a fresh task rather than nested
            // inside the previous callback.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runOnTaskThread(runnable);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> runOnTaskThread(runnable));
            }
        } else {
            listener.finishAll();
        }
    }

    /**
     * 分组处理完成，跳转到下一组或结束
     */
    public void advanceGroup() {
        // Per-group state (marker position, queued inputs, duration cache) is reset before the
        // next group is started. videoIndex is not touched here; nextVideo sets it back to 0 after
        // the last camera.
        if (groupIndex < getGroups().size() - 1) {
            groupIndex++;
            recordIndex = 0;
            mergeInputs.clear();
            durationCache.clear();
            startNextGroup();
        } else {
            // After the last group the listener is told first, then the source file is scanned
            // into the media library and the shared marker state is cleared one second later.
            listener.finishAll();
            VideoGalleryUtil.scanMediaFile(context, new File(sourcePath));
            scheduleReset();
        }
    }

    /**
     * 裁剪当前 record
     */
    private void clipCurrentRecord(long strategyTime) {
        // Reached when the group's last marker has been handled, including when
        // mergeOverlappingPlans has consumed the remaining markers.
        if (recordIndex >= recordBeans.size()) {
            combineOrFinish(currentNickname);
            return;
        }

        RecordBean item = recordBeans.get(recordIndex);
        // Resolved here so that the skip paths below report the same name the plan would carry.
        String nickname = resolveNickname(groupName, item == null ? null : item.mac);
        int clipVideoIndex = videoIndex;
        // In split mode the camera is chosen by the marker time. When no video covers it, plain
        // split mode skips the marker, while timeline split uses index 0 only as a placeholder,
        // because buildTimelinePlan picks its own videos by absolute time.
        if (item != null && isSplitMode()) {
            clipVideoIndex = findVideoIndex(item.time);
            if (clipVideoIndex < 0) {
                if (!isTimelineSplit()) {
                    dispatchNext(nickname);
                    return;
                }
                clipVideoIndex = 0;
            }
        }

        ClipPlan plan = buildClipPlan(item, strategyTime, recordIndex, clipVideoIndex);
        if (plan == null) {
            dispatchNext(nickname);
            return;
        }

        // With one source video, following markers whose clips overlap or nearly touch this one
        // are folded into it, and recordIndex moves to the last folded marker.
        if (!isMultiVideo()) {
            mergeOverlappingPlans(plan, strategyTime);
        }

        // The progress counter is the last covered marker's position: after folding markers 0 to 2
        // out of 10, the text shows 3/10.
        cutPlan(plan, recordBeans.size(), plan.markerIndex + 1);
    }

    /**
     * 单个 marker 片段的裁剪计划。<br>
     * 包含裁剪源路径、时间范围、昵称、机位索引、marker 索引以及原始 record，
     * 同时通过 mergedCount 记录一个 clip 由多少个相邻 marker 合并而来。
     */
    public static class ClipPlan {
        /**
         * For a plan with several sources these three describe the parts: path and startTime
         * belong to the first part, and endTime is the last part's end inside its own video.
         */
        public final String path;
        public final long startTime;
        /**
         * endTime and markerIndex are not final because mergeOverlappingPlans extends them as it
         * absorbs later markers.
         */
        public long endTime;
        public final String nickname;
        public final int videoIndex;
        public int markerIndex;
        public final RecordBean recordBean;
        public int mergedCount = 1;
        /**
         * 同一 marker 可能跨越多段母视频，此时按顺序记录每段待裁剪信息；普通计划为空。
         */
        public final ArrayList<ClipSource> sources;

        public ClipPlan(String path, long startTime, long endTime, String nickname, int videoIndex, int markerIndex, RecordBean recordBean) {
            this(path, startTime, endTime, nickname, videoIndex, markerIndex, recordBean, null);
        }

        public ClipPlan(String path, long startTime, long endTime, String nickname, int videoIndex, int markerIndex, RecordBean recordBean, @Nullable ArrayList<ClipSource> sources) {
            this.path = path;
            this.startTime = startTime;
            this.endTime = endTime;
            this.nickname = nickname;
            this.videoIndex = videoIndex;
            this.markerIndex = markerIndex;
            this.recordBean = recordBean;
            this.sources = sources == null ? new ArrayList<>() : sources;
        }

        /**
         * 判断另一个 plan 是否可以合并进当前 plan。<br>
         * 多来源的计划需要逐段裁剪后再拼接，不能合并。
         */
        public boolean canMergeWith(ClipPlan next) {
            // Only plain plans from the same camera, file and nickname merge, and only when the
            // next start is at most 2000 ms after the current end. Example: end 20000 merges a
            // next start of 21500 or 18000, but not 22500.
            return next != null
                    && !hasMultipleSources()
                    && !next.hasMultipleSources()
                    && videoIndex == next.videoIndex
                    && TextUtils.equals(path, next.path)
                    && TextUtils.equals(nickname, next.nickname)
                    && next.startTime <= endTime + MERGE_GAP_TOLERANCE_MS;
        }

        /**
         * A plan with exactly one source is cut like a plain plan, since its path, start and end
         * already describe that one part.
         */
        public boolean hasMultipleSources() {
            return sources.size() > 1;
        }
    }

    /**
     * 按计划裁剪：多来源的计划逐段裁剪，否则直接裁剪单段。
     */
    private void cutPlan(ClipPlan plan, int totalCount, int currentNumber) {
        // These shared fields must be set before cutting: cutVideo reads sourcePath, and
        // dispatchNext and the file names depend on videoIndex and recordIndex.
        currentPlanBean = plan.recordBean;
        videoIndex = plan.videoIndex;
        sourcePath = plan.path;
        String nickname = plan.nickname;
        currentNickname = nickname;
        if (plan.hasMultipleSources()) {
            cutTimelineParts(plan, 0, new ArrayList<String>(), totalCount, currentNumber);
            return;
        }
        // Progress text shows the nickname, the marker counter and the camera number counted from
        // 1.
        listener.onTrimVideo("正在剪辑" + nickname + currentNumber + "/" + totalCount + "(第" + (videoIndex + 1) + "机位)");
        Log.e("FFFFFFFFFFFFF", "start==" + plan.startTime + ",endTime==" + plan.endTime + ",videoPath==" + sourcePath + ",mMulVideoIndex=" + videoIndex + ",mergedCount=" + plan.mergedCount);

        // Name pattern is pinyin-safe nickname, camera index, underscore, marker index, e.g.
        // "team1_3.mp4", inside the per-recording cache folder, so each marker and camera gets its
        // own file.
        String clipPath = sanitizeClipName(nickname) + videoIndex + "_" + recordIndex + ".mp4";
        clipPath = new File(getClipCacheDir(), clipPath).getAbsolutePath();
        if (clipPath != null) {
            File planFile = new File(clipPath);
            // 获得当前文件的上级目录（即资源所在的目录）
            File tempFile = planFile.getParentFile();
            if (tempFile != null) {
                //创建所有级别目录
                tempFile.mkdirs();
            }
        }
        // Any file left at this path is removed before the cut, so a stale clip is never mistaken
        // for this cut's output.
        if (new File(clipPath).exists()) {
            new File(clipPath).delete();
        }
        cutVideo(clipPath, plan.startTime, plan.endTime, nickname);
    }

    /**
     * In multi-camera, non-split mode the same marker is first cut from every camera before moving
     * on; all other modes go straight to the next marker.
     */
    private void dispatchNext(String nickname) {
        if (isMultiVideo() && !isSplitMode()) {
            nextVideo(nickname);
        } else {
            nextRecord(nickname);
        }
    }

    /**
     * Cuts a plan's parts one at a time: each FFBuildUtil callback recurses with partIndex+1, so
     * parts are cut in absolute-time order and never in parallel.
     */
    private void cutTimelineParts(@NonNull ClipPlan plan, int partIndex,
                                  @NonNull ArrayList<String> cutPaths,
                                  int totalCount, int currentNumber) {
        // After the last part, all parts that produced a valid file are queued together in order;
        // if none did, the marker is skipped without adding inputs.
        if (partIndex >= plan.sources.size()) {
            if (cutPaths.isEmpty()) {
                dispatchNext(plan.nickname);
                return;
            }
            mergeInputs.addAll(cutPaths);
            Log.i("TrimmerHelper", "Add timeline clipped videos to merge list. count=" + cutPaths.size()
                    + ", totalInputCount=" + mergeInputs.size()
                    + ", markerIndex=" + recordIndex
                    + ", paths=" + cutPaths);
            dispatchNext(plan.nickname);
            return;
        }
        ClipSource source = plan.sources.get(partIndex);
        // Missing parts and parts shorter than MIN_CLIP_DURATION_MS (500 ms) are skipped without a
        // cut.
        if (source == null || TextUtils.isEmpty(source.path) || source.endTime - source.startTime < MIN_CLIP_DURATION_MS) {
            cutTimelineParts(plan, partIndex + 1, cutPaths, totalCount, currentNumber);
            return;
        }
        listener.onTrimVideo("正在剪辑" + plan.nickname + currentNumber + "/" + totalCount + "(分段" + (partIndex + 1) + "/" + plan.sources.size() + ")");
        File clipDir = getClipCacheDir();
        if (!clipDir.exists()) {
            clipDir.mkdirs();
        }
        // The "_part" suffix keeps each part of the same marker in a separate file, e.g.
        // "team0_3_part1.mp4".
        final File outFile = new File(clipDir,
                sanitizeClipName(plan.nickname) + plan.videoIndex + "_" + recordIndex + "_part" + partIndex + ".mp4");
        if (outFile.exists()) {
            outFile.delete();
        }
        Log.i("TrimmerHelper", "Start timeline cutVideo. src=" + describeFile(source.path)
                + ", dst=" + outFile.getAbsolutePath()
                + ", start=" + source.startTime + ", end=" + source.endTime
                + ", absoluteStart=" + source.absoluteStart + ", absoluteEnd=" + source.absoluteEnd
                + ", nick=" + plan.nickname);
        FFBuildUtil.INSTANCE.cutVideo(context, source.path, outFile.getAbsolutePath(),
                source.startTime, source.endTime,
                new CommonCallBack() {
                    @Override
                    public void onComplete() {
                        // A file that fails isValidOutput is deleted and left out. A failed,
                        // cancelled or invalid part never stops the remaining parts.
                        if (isValidOutput(outFile.getAbsolutePath())) {
                            cutPaths.add(outFile.getAbsolutePath());
                        } else {
                            deleteFileIfExists(outFile.getAbsolutePath());
                        }
                        cutTimelineParts(plan, partIndex + 1, cutPaths, totalCount, currentNumber);
                    }

                    @Override
                    public void onCancel() {
                        deleteFileIfExists(outFile.getAbsolutePath());
                        cutTimelineParts(plan, partIndex + 1, cutPaths, totalCount, currentNumber);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.e("TrimmerHelper", "timeline cutVideo failed. code=" + code + ", msg=" + msg
                                + ", src=" + source.path + ", dst=" + outFile.getAbsolutePath()
                                + ", start=" + source.startTime + ", end=" + source.endTime);
                        deleteFileIfExists(outFile.getAbsolutePath());
                        cutTimelineParts(plan, partIndex + 1, cutPaths, totalCount, currentNumber);
                    }
                });
    }

    /**
     * getEndTime returns 0 only when no video or folder gave a timestamp, and no marker range can
     * be queried then.
     */
    private void finishIfNoRecords() {
        if (listener != null && getEndTime() == 0) {
            listener.finishAll();
        }
    }

    /**
     * Cuts from the shared sourcePath, which cutPlan has just set. On success the clip goes
     * through onClipped without the fade step. On cancel or error the partial file is removed and
     * the run moves on, so one bad cut only drops that clip.
     */
    private void cutVideo(String clipPath, long startTime, long endTime, String nickname) {
        Log.i("TrimmerHelper", "Start cutVideo. src=" + describeFile(sourcePath)
                + ", dst=" + clipPath + ", start=" + startTime + ", end=" + endTime + ", nick=" + nickname);
        FFBuildUtil.INSTANCE.cutVideo(context, sourcePath, clipPath, startTime, endTime, new CommonCallBack() {
            @Override
            public void onComplete() {
                Log.i("TrimmerHelper", "cutVideo complete. dst=" + describeFile(clipPath));
                onClipped(Uri.parse(clipPath), nickname, false);
            }

            @Override
            public void onCancel() {
                Log.e("TrimmerHelper", "cutVideo canceled. src=" + sourcePath + ", dst=" + clipPath + ", start=" + startTime + ", end=" + endTime);
                deleteFileIfExists(clipPath);
                dispatchNext(nickname);
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e("TrimmerHelper", "cutVideo failed. code=" + errorCode + ", msg=" + msg + ", src=" + sourcePath
                        + ", dst=" + clipPath + ", start=" + startTime + ", end=" + endTime);
                deleteFileIfExists(clipPath);
                dispatchNext(nickname);
            }
        });
    }

    /**
     * 重置烧录相关的标记
     */
    private void clearBurnFlags() {
        // Three preference flags are set to false; resetState calls this when a run's state is
        // cleared.
        SharePreferenceUtils.saveBoolean(context, "sp_last_record_watermark_burned", false);
        SharePreferenceUtils.saveBoolean(context, "sp_last_record_srt_burned", false);
        SharePreferenceUtils.saveBoolean(context, "sp_last_record_realtime_burn_in", false);
    }

    /**
     * 单个母视频处理结束，推进下一个 record 或触发合并
     */
    private void nextRecord(String nickname) {
        // Moving to the next marker goes back through startNextGroup so the next marker is cut on
        // a fresh task; after the group's last marker the group is combined.
        if (recordIndex < recordBeans.size() - 1) {
            recordIndex++;
            startNextGroup();
        } else {
            combineOrFinish(nickname);
        }
    }

    /**
     * Walks the cameras for the current marker. Example with 3 videos: videoIndex goes 0, 1, 2 for
     * marker k, then returns to 0 while recordIndex moves to k+1.
     */
    private void nextVideo(String nickname) {
        if (videoIndex < videoInfos.size() - 1) {
            videoIndex++;
            startNextGroup();
        } else {
            videoIndex = 0;
            nextRecord(nickname);
        }
    }

    /**
     * 使用 Mp4Parser 裁剪
     */
    private void trimWithMp4Parser(String clipPath, long startTime, long endTime, String nickname) {
        // Synchronous alternative cut from sourcePath into clipPath. Any exception deletes the
        // partial file and skips the clip, like the asynchronous error path.
        try {
            Log.e("FFFFFFtrimmerByMp4Parser", "startTime==" + startTime + ",endTime==" + endTime);
            VideoClipUtils.clipVideo(sourcePath, clipPath, startTime, endTime);

            Uri croppedUri = Uri.parse(clipPath);
            if(croppedUri != null && croppedUri.getPath() != null){
                onClipped(croppedUri, nickname, false);
            } else {
                // URI 无效，跳出，不添加到合并列表
                dispatchNext(nickname);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TrimmerHelper", "Mp4Parser failed, skip clip", ex);
            deleteFileIfExists(clipPath);
            dispatchNext(nickname);
        }
    }

    /**
     * Only clips larger than 2 MB are queued, whatever their duration. Example: a 1.5 MB clip is
     * deleted and the run moves on.
     */
    private void onClipped(Uri uri, String nickname, boolean isOpenAddTransitionAnimal) {
        String croppedPath = uri.getPath();
        double fileSizeMb = (new File(croppedPath)).length() / (double) (1024 * 1024);
        long fileDuration = VideoDurationUtil.getDurationMillis(croppedPath);
        Log.i("TrimmerHelper", "Record clipped video. path=" + describeFile(croppedPath)
                + ", sizeMB=" + fileSizeMb + ", durationMs=" + fileDuration
                + ", nick=" + nickname + ", needFade=" + isOpenAddTransitionAnimal);
        // 过小的切片直接丢弃，不加入合并列表
        if (fileSizeMb > 2.0) {
            if (isOpenAddTransitionAnimal) {
                                String fileName = new File(croppedPath).getName();
                final float duration = VideoDurationUtil.getDurationSeconds(croppedPath);
                // Locale.US fixes the decimal point, so Float.parseFloat can read the text even
                // where the default locale writes a comma. "#.0" keeps one decimal: a 10.53 s clip
                // gives 10.53 - 0.8 = 9.73, formatted as "9.7".
                DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                final float fadeDuration = Float.parseFloat(df.format(duration - 0.8f));
                // 去掉后缀.mp4,加上f后缀，还是mp4缺省后缀
                String outName = fileName.replace(".mp4", "") +"f" + ".mp4";
                final String finalPath = croppedPath;
                String outDir = new File(croppedPath).getParent();
                final String outPath = outDir + File.separator + outName;
                File fileDir = new File(outDir);
                //noinspection ResultOfMethodCallIgnored
                fileDir.mkdirs();
                File file = new File(outPath);
                try {
                    //noinspection ResultOfMethodCallIgnored
                    file.createNewFile();
                } catch (IOException e) {

                }
                // When the fade finishes, the unfaded clip is deleted and only the faded file is
                // queued for the merge.
                FFBuildUtil.INSTANCE.fadeInOut(croppedPath, outPath, fadeDuration, new CommonCallBack() {
                    @Override
                    public void onComplete() {
                        //删除 原路径文件，防止占用存储
                        new File(finalPath).delete();
                        mergeInputs.add(outPath);
                        dispatchNext(nickname);
                    }
                });
            } else {
                mergeInputs.add(croppedPath);
                Log.i("TrimmerHelper", "Add clipped video to merge list. count=" + mergeInputs.size()
                        + ", path=" + describeFile(croppedPath));
                dispatchNext(nickname);
            }
        } else {
            Log.w("TrimmerHelper", "Discard tiny clip. path=" + describeFile(croppedPath)
                    + ", sizeMB=" + fileSizeMb + ", durationMs=" + fileDuration);
            new File(croppedPath).delete();
            dispatchNext(nickname);
        }
    }

    /**
     * With queued clips the join runs on the task thread. With none, finishMerge is posted to the
     * main thread, where it either reports an error for the run or moves to the next group.
     */
    private void combineOrFinish(String nickname) {
        if (mergeInputs.size() > 0) {
            runOnTaskThread(()->runCombine(nickname));
        } else {
            Log.w("TrimmerHelper", "No clipped inputs to combine. nick=" + nickname
                    + ", group=" + groupName + ", currentListSize=" + (recordBeans == null ? 0 : recordBeans.size()));
            new Handler(Looper.getMainLooper()).post(()->retryFinish());
        }
    }

    private void retryFinish() {
        finishMerge();
    }

    /**
     * Output names use the sanitised nickname plus the current time in seconds, so runs for the
     * same nickname do not overwrite each other; the transition output name has no time part.
     */
    private void runCombine(String nickname) {
        try {
            File cacheDir = getClipCacheDir();
            if (!cacheDir.exists()) cacheDir.mkdirs();
            String safeNick = sanitizeFileName(nickname);
            String outputPath = new File(cacheDir, safeNick + System.currentTimeMillis() / 1000 + ".mp4").getAbsolutePath();
            String outputAnimal = new File(cacheDir, safeNick + "带转场.mp4").getAbsolutePath();
            boolean isOpenAddTransitionAnimal = SharePreferenceUtils.getBoolean(context, "sp_trans_anim_open", false);
            Log.i("TrimmerHelper", "Start combine videos. nick=" + nickname
                    + ", animOpen=" + isOpenAddTransitionAnimal
                    + ", isMulVideo=" + isMultiVideo()
                    + ", output=" + outputPath
                    + ", outputAnimal=" + outputAnimal
                    + ", inputs=" + describeInputs());
            new Handler(Looper.getMainLooper()).post(() -> notifyCombining(nickname));
            // Transitions are applied only when the preference is on, there are several cameras
            // and timeline split is off; every other case uses plain concatenation.
            if (isOpenAddTransitionAnimal && isMultiVideo() && !isTimelineSplit()) {
                addFadeTransitions(nickname, outputAnimal);
            } else {
                combineVideos(nickname, outputPath);
            }
        } catch (Exception ex) {
            Log.e("TrimmerHelper", "combineVideos exception. nick=" + nickname + ", inputs=" + describeInputs(), ex);
            new Handler(Looper.getMainLooper()).post(() -> onCombineSkipped());
        }
    }

    private void notifyCombining(String nickname) {
        listener.onCombine("正在合并" + nickname + "的集锦");
    }

    private void onCombineSkipped() {
        listener.onCombine("合并失败，已跳过异常集锦");
        finishMerge();
    }

    /**
     * At the last group with nothing published in this whole run, inputs are deleted, error code 3
     * is reported and state is reset, without calling advanceGroup. Otherwise the last group
     * reports onCombineFinish, and advanceGroup then either starts the next group or calls
     * finishAll.
     */
    private void finishMerge() {
        if (!hasMoreGroups() && !published) {
            Log.w("TrimmerHelper", "No valid clips were produced, report export failure. group=" + groupName
                    + ", inputCount=" + mergeInputs.size() + ", inputs=" + describeInputs());
            clearMergeInputs();
            listener.recordError(3);
            scheduleReset();
            return;
        }
        if (!hasMoreGroups()) {
            listener.onCombineFinish();
        }
        advanceGroup();
    }

    /**
     * Recomputes the groups, so it depends on getGroups returning the same count each time.
     */
    private boolean hasMoreGroups() {
        return groupIndex < getGroups().size() - 1;
    }

    /**
     * Each input gets a fade length of its duration minus 0.8 s, rounded to one decimal. Up to 8
     * inputs are faded and joined by one fadeMulInOut call that reports progress; more inputs go
     * through VideoCombinerWithAnimal.
     */
    private void addFadeTransitions(String nickname, String outputPath) {
        long totalDuration = sumDurations(mergeInputs);
        // One-element array so the callback can keep the highest percent seen and never show
        // progress going backwards.
        final int[] maxPct = new int[]{0};
        fadeDurations.clear();
        for (String mergeInput : mergeInputs) {

            final float duration = VideoDurationUtil.getDurationSeconds(mergeInput);
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            final float fadeDuration = Float.parseFloat(df.format(duration - 0.8f));
            fadeDurations.add(fadeDuration);
        }
        listener.onCombine("正在为" + nickname + "集锦添加转场动画，耗时较长");
        if (mergeInputs.size() <= 8) {
            CommonCallBack callBack = new CommonCallBack() {
                @Override
                public void onComplete() {
                    Log.e("Ffmpeg", "fadeMulInOut onComplete");
                    finishCombinedOutput(outputPath);
                }

                @Override
                public void onCancel() {
                    onMergeFailed(outputPath);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Log.e("TrimmerHelper", "fadeMulInOut failed. code=" + errorCode + ", msg=" + msg);
                    onMergeFailed(outputPath);
                }

                @Override
                public void onProgress(int currentProgress, long timestamp) {
                    int overall = calcPercent(totalDuration, timestamp);
                    if (overall > maxPct[0]) {
                        maxPct[0] = overall;
                    }
                    listener.onCombine("正在为" + nickname + "添加转场 " + maxPct[0] + "%");
                }
            };
            FFBuildUtil.INSTANCE.fadeMulInOut(mergeInputs, outputPath, fadeDurations, callBack,
                    getTransitionCount());
        } else {
            new VideoCombinerWithAnimal(new VideoCombinerWithAnimal.ICombineListener() {

                @Override
                public void onCombine(String msg) {
                    listener.onCombine(msg);
                }

                @Override
                public void onCombineFinish() {
                    Log.e("ffmpegcmd", "onComplete");
                    if (isValidOutput(outputPath)) {
                        finishCombinedOutput(outputPath);
                    } else {
                        onMergeFailed(outputPath);
                    }
                }
            }, getTransitionCount()).combineVideos(nickname, outputPath, mergeInputs);
        }
    }

    private void combineVideos(String nickname, String outputPath) {
        final long totalDuration = sumDurations(mergeInputs);
        final int[] maxPct = new int[]{0};
        // fastConcat is a one-element array because concatFast switches it to false on fallback,
        // and later progress text then uses the slower wording.
        final String[] files = mergeInputs.toArray(new String[0]);
        final boolean[] fastConcat = new boolean[]{canFastConcat(files)};
        final IFFmpegCallBack ffCallback = new IFFmpegCallBack() {
            @Override
            public void onStart() {
                Log.e("ffmpegcmd", "onStart==fastCombine=" + fastConcat[0]);
                listener.onCombine(buildCombineMessage(nickname, fastConcat[0], -1));
            }

            @Override
            public void onProgress(int currentProgress, long timestamp) {
                int overall = calcPercent(totalDuration, timestamp);
                if (overall > maxPct[0]) {
                    maxPct[0] = overall;
                }
                listener.onCombine(buildCombineMessage(nickname, fastConcat[0], maxPct[0]));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                Log.e("ffmpegcmd", "onComplete");
                if (isValidOutput(outputPath)) {
                    finishCombinedOutput(outputPath);
                } else {
                    onMergeFailed(outputPath);
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                onMergeFailed(outputPath);
            }
        };
        // Up to 8 inputs are joined in one concat call (fast, with smart as fallback); larger sets
        // go through VideoCombiner with the same target size and camera flag.
        if (mergeInputs.size() <= 8) {
            if(fastConcat[0]){
                concatFast(files, outputPath, videoWidth, videoHeight, fastConcat, ffCallback);
            } else {
                concatSmart(files, outputPath, videoWidth, videoHeight, ffCallback);
            }
        } else {
            new VideoCombiner(new VideoCombiner.ICombineListener() {

                @Override
                public void onCombine(String msg) {
                    listener.onCombine(msg);
                }

                @Override
                public void onCombineFinish() {
                    Log.e("ffmpegcmd", "onComplete");
                    if (isValidOutput(outputPath)) {
                        finishCombinedOutput(outputPath);
                    } else {
                        onMergeFailed(outputPath);
                    }
                }
            }).combineVideosMode(nickname, outputPath, mergeInputs, videoWidth, videoHeight, isMultiVideo());
        }

    }

    /**
     * 智能拼接；失败时删除输出文件，延迟 500ms 后以全部重新编码的方式再拼接一次。
     */
    private void concatSmart(String[] files, String outputPath, int targetWidth, int targetHeight, IFFmpegCallBack callback) {
        // The first attempt passes false and the retry passes true for the same boolean argument.
        // The retry receives the outer callback directly, so a second failure reaches its onError
        // and ends in onMergeFailed.
        FFBuildUtil.INSTANCE.concatVideoSmart(files, outputPath, targetWidth, targetHeight,
                false,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onProgress(int currentProgress, long timestamp) {
                        callback.onProgress(currentProgress, timestamp);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete() {
                        callback.onComplete();
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        Log.e("TrimmerHelper", "concatVideoSmart failed, retry normalize all. code=" + code + ", msg=" + msg);
                        File failed = new File(outputPath);
                        if (failed.exists()) {
                            failed.delete();
                        }
                        // The retry is posted to the main looper 500 ms after the failed output
                        // has been deleted.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            FFBuildUtil.INSTANCE.concatVideoSmart(files, outputPath, targetWidth, targetHeight,
                                    true,
                                    callback);
                        }, 500);
                    }
                });
    }

    /**
     * 快速拼接；输出无效或拼接失败时回退到智能拼接。
     */
    private void concatFast(String[] files, String outputPath,
                                     int targetWidth, int targetHeight,
                                     final boolean[] fastConcatRef,
                                     IFFmpegCallBack callback) {
        FFBuildUtil.INSTANCE.concatVideoFast(files, outputPath, new IFFmpegCallBack() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onProgress(int currentProgress, long timestamp) {
                callback.onProgress(currentProgress, timestamp);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete() {
                // A completion with a missing, tiny or zero-length output counts as a failure and
                // takes the same smart-concat fallback as an error.
                if (isValidOutput(outputPath)) {
                    callback.onComplete();
                } else {
                    File failed = new File(outputPath);
                    if (failed.exists()) {
                        failed.delete();
                    }
                    Log.e("TrimmerHelper", "concatVideoFast output invalid, fallback smart concat");
                    fastConcatRef[0] = false;
                    concatSmart(files, outputPath, targetWidth, targetHeight, callback);
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                File failed = new File(outputPath);
                if (failed.exists()) {
                    failed.delete();
                }
                Log.e("TrimmerHelper", "concatVideoFast failed, fallback smart concat. code=" + code + ", msg=" + msg);
                fastConcatRef[0] = false;
                concatSmart(files, outputPath, targetWidth, targetHeight, callback);
            }
        });
    }

    /**
     * A negative percent means no percent yet (onStart passes -1); the wording depends on whether
     * the fast path is still in use.
     */
    private String buildCombineMessage(String nickname, boolean fastConcat, int overallPercent) {
        StringBuilder sb = new StringBuilder();
        sb.append("正在");
        sb.append(fastConcat ? "快速" : "努力");
        sb.append("合成");
        sb.append(nickname);
        sb.append("的集锦");
        if (overallPercent >= 0) {
            sb.append(" ").append(overallPercent).append("%");
        }
        return sb.toString();
    }

    /**
     * Synchronous join of all queued clips; an invalid result throws so the caller's error
     * handling applies.
     */
    private void combineWithMp4Parser(String nickname, String outputPath) throws Exception {
        AWMp4ParserHelper.mergeVideos(mergeInputs, outputPath);
        if (!isValidOutput(outputPath)) {
            throw new IllegalStateException("Mp4Parser output invalid: " + outputPath);
        }
        finishCombinedOutput(outputPath);
        listener.onCombineFinish();
    }

    /**
     * The clip files are deleted before publishing, because the joined output now holds their
     * content.
     */
    private void finishCombinedOutput(String outputPath) {
        clearMergeInputs();
        publishOutput(outputPath);
    }

    /**
     * Removes the partial output and every queued clip, then lets finishMerge decide between
     * reporting an error and moving to the next group.
     */
    private void onMergeFailed(String outputPath) {
        Log.e("TrimmerHelper", "Merge failed. output=" + describeFile(outputPath)
                + ", inputs=" + describeInputs());
        if (!TextUtils.isEmpty(outputPath)) {
            File failed = new File(outputPath);
            if (failed.exists()) {
                failed.delete();
            }
        }
        clearMergeInputs();
        finishMerge();
    }

    /**
     * Deletes each queued file on disk, then empties the list.
     */
    private void clearMergeInputs() {
        for (String p : mergeInputs) {
            new File(p).delete();
        }
        mergeInputs.clear();
    }

    /**
     * 渲染完成后保存视频和数据库信息
     */
    private void publishOutput(String outputPath) {
        // onCombineFinish is sent before the file is checked, on both the valid and invalid paths.
        listener.onCombineFinish();
        File outputFile = new File(outputPath);
        if (isValidOutput(outputPath)) {
            Log.i("TrimmerHelper", "Output video valid, publish. output=" + describeFile(outputPath));
            // Marks the run as having produced output, so a later empty group does not report the
            // run as failed.
            published = true;

            // The recording timestamp and file name are passed to the repository. A null result
            // leads to a media scan of the cache file in place; any other result leads to deleting
            // the cache file.
            if (AbCameraMediaRepository.publishVideo(context, outputFile, String.valueOf(getRecordTimestamp()), outputFile.getName()) == null) {
                VideoGalleryUtil.scanMediaFile(context, outputFile);
            } else {
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            }
        } else {
            Log.e("TrimmerHelper", "Output video invalid after complete. output=" + describeFile(outputPath));
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
        // Reached whether or not the output was valid, so one bad group does not stop the
        // following groups.
        advanceGroup();
    }

    /**
     * Single video: the numeric parent folder name of sourcePath, or baseTimestamp if it is not a
     * number. Several videos: the numeric parent folder of the first video whose path contains the
     * fixed folder text, else baseTimestamp.
     */
    private long getRecordTimestamp() {
        long idleTimestamp = baseTimestamp;
        if (!isMultiVideo()) {
            try {
                File sourceFile = new File(sourcePath);
                String parentName = sourceFile.getParentFile().getName();
                return Long.parseLong(parentName);
            } catch (Exception e) {
                return idleTimestamp;
            }
        } else {
            for (RecordVideoInfo info : videoInfos) {
                if (info.getPath().contains("abcamera")) {
                    try {
                        File sourceFile = new File(info.getPath());
                        String parentName = sourceFile.getParentFile().getName();
                        return Long.parseLong(parentName);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return idleTimestamp;
    }

    /**
     * 构建当前 marker 对应的裁剪计划：
     * - marker 时间减去前置时长换算成裁剪起点；
     * - 按 marker 的片段时长向后取片段；
     * - 分割时间轴模式下交给 buildTimelinePlan 按各段母视频拆分；
     * - 最后对结果做合法性校验（路径、时长、最小阈值）。
     */
    private ClipPlan buildClipPlan(RecordBean item, long strategyTime, int markerIndex, int clipVideoIndex) {
        if (item == null) {
            return null;
        }

        long pts = item.time;
        String macType = item.mac;
        boolean isAutoCut = item.isAutoClip();
        String nickname = resolveNickname(groupName, macType);

        // Cameras after the first use the team offset; the first camera, and every single-video
        // clip, use the normal offset.
        int frontTime = (isMultiVideo() && clipVideoIndex > 0)
                ? RecordTimeHelper.getInstance().getTeamTimeOffset()
                : RecordTimeHelper.getInstance().getTimeOffsetSeconds();

        String videoPath = sourcePath;
        // Only first versus later camera matters to getDisplayDuration, so any later camera
        // collapses to 1.
        int currentVideoIndex = (isMultiVideo() && clipVideoIndex > 0) ? 1 : 0;
        long realClipTime = item.getDisplayDuration(currentVideoIndex > 0);
        // Multi-camera, non-split mode: the camera comes from videoIndex, wrapping to 0 if out of
        // range, and a known video timestamp replaces the query start as the clip origin.
        if (isMultiVideo() && !isSplitMode()) {
            if (clipVideoIndex >= videoInfos.size()) {
                clipVideoIndex = 0;
            }
            if (clipVideoIndex > 0) {
                frontTime = RecordTimeHelper.getInstance().getTeamTimeOffset();
            } else {
                frontTime = RecordTimeHelper.getInstance().getTimeOffsetSeconds();
            }
            currentVideoIndex = clipVideoIndex > 0 ? 1 : 0;
            realClipTime = item.getDisplayDuration(currentVideoIndex > 0);
            RecordVideoInfo info = videoInfos.get(clipVideoIndex);
            videoPath = info.getPath();
            if (info.getTimestamp() > 0) {
                strategyTime = info.getTimestamp();
            }
        }

        // Split mode always measures from the chosen video's own start (never below 0) and uses
        // the first-camera clip length for every camera.
        if (isSplitMode()) {
            if (clipVideoIndex >= videoInfos.size()) {
                clipVideoIndex = 0;
            }

            RecordVideoInfo info = videoInfos.get(clipVideoIndex);
            videoPath = info.getPath();
            strategyTime = Math.max(0, videoInfos.get(clipVideoIndex).getTimestamp());
            if (clipVideoIndex > 0) {
                frontTime = RecordTimeHelper.getInstance().getTeamTimeOffset();
            } else {
                frontTime = RecordTimeHelper.getInstance().getTimeOffsetSeconds();
            }
            realClipTime = item.getDisplayDuration(false);
        }

        // Automatic markers start exactly at the marker; manual ones step back by the offset in
        // seconds.
        int frontTimeSec = isAutoCut ? 0 : frontTime;
        if (isTimelineSplit() && !RecordTimeHelper.getInstance().isFeatureEnabled(context)) {
            return buildTimelinePlan(item, frontTimeSec, realClipTime, nickname, markerIndex, clipVideoIndex);
        }
        // Example: marker 65000, origin 50000, offset 5 s gives rawStart 10000; with an 8 s clip
        // the end is 18000. For marker 52000, rawStart is -3000, the start is clamped to 0 and the
        // end becomes 5000, so an early marker gives a shorter clip. With the feature on, every
        // clip is 0 to 70000.
        long rawStart = !RecordTimeHelper.getInstance().isFeatureEnabled(context) ? (pts - strategyTime - frontTimeSec * 1000) : 0;
        long start = rawStart < 0 ? 0 : rawStart;

        // 结束时间按未截断的起点计算
        long end = RecordTimeHelper.getInstance().isFeatureEnabled(context) ? 70 * 1000L : (rawStart + realClipTime * 1000L);
        if (end < 0) {
            end = 0;
        }

        // 优先使用探测到的视频时长，拿不到有效时长时才按 marker 推算
        long videoDuration = getCachedDuration(videoPath);
        if (videoDuration <= 0) {
            videoDuration = fallbackDuration(strategyTime, videoPath);
            if (videoDuration > 0) {
                Log.w("TrimmerHelper", "Fallback video duration from markers. duration=" + videoDuration
                        + ", path=" + videoPath + ", recordStartTime=" + strategyTime);
            }
        }
        // Example: a 15000 ms video clamps an end of 18000 to 15000.
        if (end > videoDuration) {
            end = videoDuration;
        }

        // Skipped when the file is missing, has no known length, or leaves less than 500 ms after
        // clamping.
        boolean invalid = TextUtils.isEmpty(videoPath)
                || !new File(videoPath).exists()
                || videoDuration <= 0
                || (end - start) < MIN_CLIP_DURATION_MS;
        if (invalid) {
            Log.w("TrimmerHelper", "Skip invalid clip. start=" + start + ", end=" + end
                    + ", duration=" + videoDuration + ", path=" + videoPath);
            return null;
        }

        Log.i("TrimmerHelper", "Build clip plan. group=" + groupName
                + ", nick=" + nickname
                + ", markerIndex=" + markerIndex
                + ", videoIndex=" + clipVideoIndex
                + ", start=" + start + ", end=" + end
                + ", videoDuration=" + videoDuration
                + ", source=" + describeFile(videoPath));
        return new ClipPlan(videoPath, start, end, nickname, clipVideoIndex, markerIndex, item);
    }

    private boolean isSplitMode() {
        return isMultiVideo() && mergeMode == MERGE_MODE_MULTI;
    }

    private boolean isTimelineSplit() {
        return isSplitMode() && timelineMode;
    }

    /**
     * Estimates a video's length as the latest marker clip end plus 1 s, using first-camera
     * offsets for every marker. Example: clips ending at 30000 and 42000 give 43000, which is
     * cached under the path. A missing origin or no markers gives 0.
     */
    private long fallbackDuration(long recordStartTime, String path) {
        if (recordBeans == null || recordBeans.isEmpty() || recordStartTime <= 0) {
            return 0;
        }
        long endProgress = 0;
        for (RecordBean bean : recordBeans) {
            if (bean == null) {
                continue;
            }
            int frontTimeSec = bean.isAutoClip() ? 0 : RecordTimeHelper.getInstance().getTimeOffsetSeconds();
            long clipStart = !RecordTimeHelper.getInstance().isFeatureEnabled(context) ? (bean.time - recordStartTime - frontTimeSec * 1000L) : 0;
            long clipEnd = RecordTimeHelper.getInstance().isFeatureEnabled(context) ? 70 * 1000L : (clipStart + bean.getDisplayDuration(false) * 1000L);
            if (clipEnd < 0) {
                clipEnd = 0;
            }
            endProgress = Math.max(endProgress, clipEnd);
        }
        if (endProgress <= 0) {
            return 0;
        }
        long guessedDuration = endProgress + 1000L;
        if (!TextUtils.isEmpty(path)) {
            durationCache.put(path, guessedDuration);
        }
        return guessedDuration;
    }

    /**
     * Checks in order: the combined-highlight group, name overrides by group key then by mac, a
     * group key that differs from the mac, voice labels, the wrist device, fixed labels for some
     * automatic types, and finally the saved device name under "ble_name_" plus the mac, with a
     * default label.
     */
    private String resolveNickname(String groupName, String macType) {
        if ("combined_highlight".equals(groupName)) {
            return "合并集锦";
        }
        if (groupNames != null && !groupNames.isEmpty()) {
            String groupSpecificName = groupNames.get(groupName);
            if (groupSpecificName != null && groupSpecificName.trim().length() > 0) {
                return groupSpecificName;
            }
            String macSpecificName = groupNames.get(macType);
            if (macSpecificName != null && macSpecificName.trim().length() > 0) {
                return macSpecificName;
            }
        }
        if (!TextUtils.isEmpty(groupName) && !groupName.equals(macType)) {
            return groupName;
        }
        if (RecordTimeHelper.isVoiceLabel(macType)) {
            return RecordTimeHelper.resolveVoiceName(macType);
        }
        if ("volume_hardware".equals(macType)) {
            return RecordTimeHelper.getWristDeviceName(context);
        }
        if ("combined_highlight".equals(macType)) {
            return "合并集锦";
        }
        if ("life_speech_auto".equals(macType)) {
            return "生活片段";
        }
        if ("ai_basketball_made_auto".equals(macType)) {
            return "AI进球";
        }
        return (String) SPUtils.get(context, "ble_name_" + macType, "0号");
    }

    /**
     * 取出与给定绝对时间区间有交集的各段母视频片段，按绝对起点排序。
     * 每段记录其所属视频在 videoInfos 中的索引。
     */
    @NonNull
    private ArrayList<ClipSource> collectClipSources(long start, long end) {
        ArrayList<ClipSource> result = new ArrayList<>();
        if (videoInfos == null || videoInfos.isEmpty()) {
            return result;
        }
        // A sorted copy keeps the caller's list order intact, so the videoIndex stored below is
        // still the position in videoInfos.
        ArrayList<RecordVideoInfo> sorted = new ArrayList<>(videoInfos);
        Collections.sort(sorted, new Comparator<RecordVideoInfo>() {
            @Override
            public int compare(RecordVideoInfo left, RecordVideoInfo right) {
                long leftStart = left == null ? Long.MAX_VALUE : left.getTimestamp();
                long rightStart = right == null ? Long.MAX_VALUE : right.getTimestamp();
                return Long.compare(leftStart, rightStart);
            }
        });
        for (RecordVideoInfo info : sorted) {
            // Videos without a path, start time or probed length cannot be placed on the timeline
            // and are skipped.
            if (info == null || TextUtils.isEmpty(info.getPath()) || info.getTimestamp() <= 0) {
                continue;
            }
            long videoDuration = getCachedDuration(info.getPath());
            if (videoDuration <= 0) {
                continue;
            }
            long videoStart = info.getTimestamp();
            long videoEnd = videoStart + videoDuration;
            long overlapStart = Math.max(start, videoStart);
            long overlapEnd = Math.min(end, videoEnd);
            // Example: video A covers 100000–130000 and video B covers 130000–160000; the range
            // 125000–135000 yields A at 25000–30000 and B at 0–5000 in their own files. Overlaps
            // under 500 ms are dropped.
            if (overlapEnd - overlapStart < MIN_CLIP_DURATION_MS) {
                continue;
            }
            int videoIndex = videoInfos.indexOf(info);
            result.add(new ClipSource(
                    info.getPath(),
                    Math.max(0, overlapStart - videoStart),
                    Math.max(0, overlapEnd - videoStart),
                    overlapStart,
                    overlapEnd,
                    videoIndex
            ));
        }
        Collections.sort(result, new Comparator<ClipSource>() {
            @Override
            public int compare(ClipSource left, ClipSource right) {
                long leftStart = left == null ? Long.MAX_VALUE : left.absoluteStart;
                long rightStart = right == null ? Long.MAX_VALUE : right.absoluteStart;
                return Long.compare(leftStart, rightStart);
            }
        });
        return result;
    }

    @Nullable
    private ClipPlan buildTimelinePlan(@NonNull RecordBean item, int frontTimeSec, long realClipTimeSec,
                                       @NonNull String nickname, int markerIndex, int clipVideoIndex) {
        long pts = item.time;
        // The clip lasts at least 1 s whatever the marker says, and a negative offset counts as 0.
        long absoluteStart = pts - Math.max(0, frontTimeSec) * 1000L;
        long absoluteEnd = absoluteStart + Math.max(1, realClipTimeSec) * 1000L;
        if (absoluteEnd <= absoluteStart || videoInfos == null || videoInfos.isEmpty()) {
            return null;
        }
        ArrayList<ClipSource> sources = collectClipSources(absoluteStart, absoluteEnd);
        if (sources.isEmpty()) {
            Log.w("TrimmerHelper", "Skip timeline clip: no overlapping part."
                    + " marker=" + item.time + ", absoluteStart=" + absoluteStart
                    + ", absoluteEnd=" + absoluteEnd + ", videos="
                    + (videoInfos == null ? 0 : videoInfos.size()));
            return null;
        }
        ClipSource firstSource = sources.get(0);
        ClipSource lastSource = sources.get(sources.size() - 1);
        Log.i("TrimmerHelper", "Build timeline clip plan. group=" + groupName
                + ", nick=" + nickname
                + ", markerIndex=" + markerIndex
                + ", marker=" + item.time
                + ", absoluteStart=" + absoluteStart
                + ", absoluteEnd=" + absoluteEnd
                + ", sourceCount=" + sources.size()
                + ", firstStart=" + firstSource.startTime
                + ", lastEnd=" + lastSource.endTime);
        // The plan's camera is the first part's video; if that is not found in the list, the
        // caller's index is used, never below 0.
        int resolvedIndex = firstSource.videoIndex;
        if (resolvedIndex < 0) {
            resolvedIndex = Math.max(0, clipVideoIndex);
        }
        return new ClipPlan(firstSource.path, firstSource.startTime, lastSource.endTime,
                nickname, resolvedIndex, markerIndex, item, sources);
    }

    /**
     * 将相邻 marker 可能产生的重复/碎片 clip 合并为一条。
     * <p>
     * 后续 marker 的计划与当前计划重叠或间隔很小时，延长当前计划的终点（取较晚者），
     * 避免同一镜头被裁出多次造成重复片段。
     */
    private void mergeOverlappingPlans(ClipPlan plan, long recordStartTime) {
        // Following markers are built against camera 0 and the same origin, and folding stops at
        // the first marker that cannot merge, including one that gives no plan. recordIndex ends
        // on the last absorbed marker, so nextRecord continues after it.
        int nextIndex = recordIndex + 1;
        while (nextIndex < recordBeans.size()) {
            RecordBean nextItem = recordBeans.get(nextIndex);
            ClipPlan nextPlan = buildClipPlan(nextItem, recordStartTime, nextIndex, 0);
            if (!plan.canMergeWith(nextPlan)) {
                break;
            }
            long oldEnd = plan.endTime;
            // The later end wins, so a shorter next clip that lies inside the current one leaves
            // the end unchanged.
            plan.endTime = Math.max(plan.endTime, nextPlan.endTime);
            plan.markerIndex = nextPlan.markerIndex;
            plan.mergedCount += nextPlan.mergedCount;
            recordIndex = nextIndex;
            Log.i("TrimmerHelper", "Merge overlapped single-video clip. path=" + nextPlan.path
                    + ", oldEnd=" + oldEnd
                    + ", nextStart=" + nextPlan.startTime
                    + ", nextEnd=" + nextPlan.endTime
                    + ", mergedEnd=" + plan.endTime
                    + ", count=" + plan.mergedCount);
            nextIndex++;
        }
    }

    /**
     * An output counts only if it exists, is larger than 1024 bytes and probes to a positive
     * duration.
     */
    private boolean isValidOutput(String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            Log.w("TrimmerHelper", "Invalid output video: empty path");
            return false;
        }
        File outputFile = new File(outputPath);
        if (!outputFile.exists() || outputFile.length() <= 1024) {
            Log.w("TrimmerHelper", "Invalid output video: bad file. " + describeFile(outputPath));
            return false;
        }
        long outputDuration = VideoDurationUtil.getDurationMillis(outputPath);
        if (outputDuration <= 0) {
            Log.w("TrimmerHelper", "Invalid output video: duration <= 0. " + describeFile(outputPath));
            return false;
        }
        return true;
    }

    /**
     * Accepts sizes from 2 to 4096 pixels; 0 or a failed probe is ignored when the smallest size
     * is chosen.
     */
    private boolean isValidDimension(int value) {
        return value >= 2 && value <= 4096;
    }

    /**
     * Replaces characters that are reserved in file names with "_", removes all whitespace,
     * collapses repeated underscores and trims them from both ends. Example: "A/B  C" becomes
     * "A_BC"; an empty result falls back to the fixed default label.
     */
    private String sanitizeFileName(@Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return "合并集锦";
        }
        String safe = name.trim()
                .replaceAll("[\\\\/:*?\"<>|]", "_")
                .replaceAll("\\s+", "")
                .replaceAll("_+", "_")
                .replaceAll("^_+|_+$", "");
        if (safe.length() == 0) {
            return "合并集锦";
        }
        return safe;
    }

    /**
     * 名称先转成拼音，再只保留文件名安全的字符
     */
    private String sanitizeClipName(@Nullable String name) {
        String safe = Cn2Spell.toPinyin(name);
        if (safe == null || safe.trim().length() == 0) {
            safe = "clip";
        }
        // Keeps letters, digits, CJK characters, "_" and "-". Example: "x y!" becomes "x_y_" and
        // then "x_y"; if nothing is left the name is "clip".
        safe = safe.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5_-]", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_+|_+$", "");
        if (safe.length() == 0) {
            return "clip";
        }
        return safe;
    }

    /**
     * 每个分组只保留 ai_rally_auto 类型的 marker；过滤后没有任何分组时沿用原分组。
     */
    private LinkedHashMap<String, ArrayList<RecordBean>> filterAiRallyGroups(
            LinkedHashMap<String, ArrayList<RecordBean>> groups) {
        if (groups == null || groups.isEmpty()) {
            return groups;
        }
        LinkedHashMap<String, ArrayList<RecordBean>> filtered = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<RecordBean>> entry : groups.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            ArrayList<RecordBean> groupBeans = new ArrayList<>();
            for (RecordBean bean : entry.getValue()) {
                // Example: groups {a: [rally, other], b: [other]} become {a: [rally]}, so group b
                // disappears and group positions shift.
                if (bean != null && "ai_rally_auto".equals(bean.mac)) {
                    groupBeans.add(bean);
                }
            }
            if (!groupBeans.isEmpty()) {
                filtered.put(entry.getKey(), groupBeans);
            }
        }
        // When no group has a rally marker, the unfiltered groups are returned instead of an empty
        // map.
        return filtered.isEmpty() ? groups : filtered;
    }

    /**
     * 获取待处理的分组：优先使用外部传入的分组，分割模式下按视频构建，否则按时间范围查询。
     */
    private LinkedHashMap<String, ArrayList<RecordBean>> getGroups() {
        // Preset groups take priority. Split mode builds groups per video. Otherwise markers are
        // queried from the start time to the end time plus the first video's length. For one
        // video both times are baseTimestamp, so the range is baseTimestamp plus the video length.
        LinkedHashMap<String, ArrayList<RecordBean>> sourceGroups;
        if (presetGroups != null && !presetGroups.isEmpty()) {
            sourceGroups = copyGroups(presetGroups);
        } else if (isSplitMode()) {
            sourceGroups = buildGroups();
        } else {
            sourceGroups = RecordTimeHelper.getInstance().getRecordsInRange(getStartTime(), getEndTime() + getCurrentDuration());
        }
        return filterAiRallyGroups(sourceGroups);
    }

    @NonNull
    private LinkedHashMap<String, ArrayList<RecordBean>> buildTimelineGroups() {
        LinkedHashMap<String, ArrayList<RecordBean>> timelineGroups = new LinkedHashMap<>();
        if (videoInfos == null || videoInfos.isEmpty()) {
            return timelineGroups;
        }
        // The query range spans every camera video and is widened by the larger front offset
        // before it and by the larger saved setting, in seconds, after it. Example: videos
        // 100000–160000, offsets 5 and 8, saved values 3 and 10 give the range 92000–170000.
        long compensation = Math.max(
                RecordTimeHelper.getInstance().getTimeOffsetSeconds(),
                RecordTimeHelper.getInstance().getTeamTimeOffset()
        ) * 1000L;
        long afterCompensation = Math.max(
                RecordTimeHelper.getInstance().getSavedCount(),
                RecordTimeHelper.getInstance().getSavedAmount()
        ) * 1000L;
        long mergedVideoStart = Long.MAX_VALUE;
        long mergedVideoEnd = 0;
        for (RecordVideoInfo info : videoInfos) {
            if (info == null || info.getTimestamp() <= 0 || TextUtils.isEmpty(info.getPath())) {
                continue;
            }
            long duration = VideoDurationUtil.getDurationMillis(info.getPath());
            if (duration <= 0) {
                continue;
            }
            mergedVideoStart = Math.min(mergedVideoStart, info.getTimestamp());
            mergedVideoEnd = Math.max(mergedVideoEnd, info.getTimestamp() + duration);
        }
        if (mergedVideoStart == Long.MAX_VALUE || mergedVideoEnd <= mergedVideoStart) {
            return timelineGroups;
        }
        LinkedHashMap<String, ArrayList<RecordBean>> groups = RecordTimeHelper.getInstance().getRecordsInRange(
                Math.max(0, mergedVideoStart - compensation), mergedVideoEnd + afterCompensation);
        if (groups == null || groups.isEmpty()) {
            return timelineGroups;
        }
        for (Map.Entry<String, ArrayList<RecordBean>> entry : groups.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            ArrayList<RecordBean> items = new ArrayList<>(entry.getValue());
            // Each group is a sorted copy by marker time, with a null marker counted as time 0, so
            // buildTimelinePlan sees markers in timeline order.
            Collections.sort(items, new Comparator<RecordBean>() {
                @Override
                public int compare(RecordBean left, RecordBean right) {
                    long leftTime = left == null ? 0 : left.time;
                    long rightTime = right == null ? 0 : right.time;
                    return Long.compare(leftTime, rightTime);
                }
            });
            timelineGroups.put(entry.getKey(), items);
        }
        Log.i("TrimmerHelper", "Build continuous timeline record map."
                + " groups=" + timelineGroups.size()
                + ", start=" + mergedVideoStart
                + ", end=" + mergedVideoEnd
                + ", paddingBefore=" + compensation
                + ", paddingAfter=" + afterCompensation);
        return timelineGroups;
    }

    private LinkedHashMap<String, ArrayList<RecordBean>> buildGroups() {
        LinkedHashMap<String, ArrayList<RecordBean>> groups = new LinkedHashMap<>();
        ArrayList<RecordBean> merged = new ArrayList<>();
        // Split groups exist only for several videos; a single video gives an empty map.
        if (!isMultiVideo()) {
            return groups;
        }
        if (timelineMode) {
            return buildTimelineGroups();
        }
        // Each video contributes the markers that fall inside its own start-to-end range.
        for (RecordVideoInfo info : videoInfos) {
            if (info == null || info.getTimestamp() <= 0) {
                continue;
            }
            long duration = VideoDurationUtil.getDurationMillis(info.getPath());
            if (duration <= 0) {
                continue;
            }
            LinkedHashMap<String, ArrayList<RecordBean>> videoGroups =
                    RecordTimeHelper.getInstance().getRecordsInRange(info.getTimestamp(), info.getTimestamp() + duration);
            if (videoGroups == null || videoGroups.isEmpty()) {
                continue;
            }
            if (timelineMode) {
                for (Map.Entry<String, ArrayList<RecordBean>> entry : videoGroups.entrySet()) {
                    if (entry == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                        continue;
                    }
                    ArrayList<RecordBean> groupValue = groups.get(entry.getKey());
                    if (groupValue == null) {
                        groupValue = new ArrayList<>();
                        groups.put(entry.getKey(), groupValue);
                    }
                    groupValue.addAll(entry.getValue());
                }
            } else {
                for (ArrayList<RecordBean> record : videoGroups.values()) {
                    if (record != null) {
                        merged.addAll(record);
                    }
                }
            }
        }
        if (timelineMode) {
            for (ArrayList<RecordBean> item : groups.values()) {
                if (item == null) {
                    continue;
                }
                Collections.sort(item, new Comparator<RecordBean>() {
                    @Override
                    public int compare(RecordBean left, RecordBean right) {
                        return Long.compare(left.time, right.time);
                    }
                });
            }
            return groups;
        }
        Collections.sort(merged, new Comparator<RecordBean>() {
            @Override
            public int compare(RecordBean left, RecordBean right) {
                return Long.compare(left.time, right.time);
            }
        });
        // Without timeline mode all cameras' markers form one group under a fixed key, sorted by
        // time.
        groups.put("different_venue_timeline", merged);
        return groups;
    }

    /**
     * Copies each list into a new ArrayList; markers are shared, and a null list becomes an empty
     * one.
     */
    private static LinkedHashMap<String, ArrayList<RecordBean>> copyGroups(
            LinkedHashMap<String, ArrayList<RecordBean>> src) {
        LinkedHashMap<String, ArrayList<RecordBean>> copy = new LinkedHashMap<>();
        if (src == null || src.isEmpty()) {
            return copy;
        }
        for (Map.Entry<String, ArrayList<RecordBean>> e : src.entrySet()) {
            ArrayList<RecordBean> v = e.getValue();
            copy.put(e.getKey(), v == null ? new ArrayList<>() : new ArrayList<>(v));
        }
        return copy;
    }

    /**
     * One cache folder per recording timestamp, created on demand; both clip and joined outputs
     * are written here.
     */
    private File getClipCacheDir() {
        File dir = new File(context.getCacheDir(),
                "trimmer_" + getRecordTimestamp());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Runs resetState on a Timer thread one second later, then cancels the timer so its thread can
     * end.
     */
    public void scheduleReset() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                resetState();
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Clears the indices, the burn flags and all markers held by RecordTimeHelper, so a new run
     * starts from an empty store.
     */
    public void resetState() {
        recordIndex = 0;
        groupIndex = 0;
        clearBurnFlags();
        RecordTimeHelper.getInstance().clearAll();
    }

    private void deleteFileIfExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * For several cameras the transition count is the number of videos; otherwise it is 2.
     */
    private int getTransitionCount() {
        return isMultiVideo() ? videoInfos.size() : 2;
    }

    /**
     * Returns the first video whose range contains pts, with both ends inclusive. Example: a
     * marker exactly at the end of video 0 and the start of video 1 goes to video 0. Videos with
     * no timestamp are skipped, and -1 means none or a single video.
     */
    private int findVideoIndex(long pts) {
        if (!isMultiVideo()) {
            return -1;
        }
        for (int i = 0; i < videoInfos.size(); i++) {
            RecordVideoInfo info = videoInfos.get(i);
            if (info == null || info.getTimestamp() <= 0) {
                continue;
            }
            long duration = VideoDurationUtil.getDurationMillis(info.getPath());
            long endTimestamp = info.getTimestamp() + Math.max(0, duration);
            if (pts >= info.getTimestamp() && pts <= endTimestamp) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For several videos this is the length of the first video, so the marker range stays the
     * same while nextVideo moves videoIndex on.
     */
    private long getCurrentDuration() {
        if (!isMultiVideo()) {
            return VideoDurationUtil.getDurationMillis(sourcePath);
        } else {
            return VideoDurationUtil.getDurationMillis(videoInfos.get(0).getPath());
        }
    }

    /**
     * Single video: baseTimestamp. Several videos outside split mode: the first video's start if
     * it is known. Otherwise the current video's start, then the first known start, then
     * baseTimestamp.
     */
    private long getEndTime() {
        if (!isMultiVideo()) {
            return baseTimestamp;
        }
        if (!isSplitMode()) {
            RecordVideoInfo leftVideo = videoInfos.get(0);
            if (leftVideo != null && leftVideo.getTimestamp() > 0) {
                return leftVideo.getTimestamp();
            }
        }
        long endTime = videoInfos.get(videoIndex).getTimestamp();
        if (endTime > 0) {
            return endTime;
        }
        for (RecordVideoInfo info : videoInfos) {
            if (info.getTimestamp() > 0) {
                return info.getTimestamp();
            }
        }
        return baseTimestamp;
    }

    /** 查询 marker 时使用的起始时间 */
    private long getStartTime() {
        if (!isMultiVideo()) {
            return baseTimestamp;
        }
        // Outside split mode the query starts at the first video's start, or the first known start
        // if it is missing.
        if (!isSplitMode()) {
            RecordVideoInfo leftVideo = videoInfos.get(0);
            if (leftVideo != null && leftVideo.getTimestamp() > 0) {
                return leftVideo.getTimestamp();
            }
            for (RecordVideoInfo info : videoInfos) {
                if (info.getTimestamp() > 0) {
                    return info.getTimestamp();
                }
            }
            return baseTimestamp;
        }
        // In split mode the largest start among all videos wins. Example: starts 100, 300 and 200
        // give 300.
        long startTime = videoInfos.get(videoIndex).getTimestamp();
        for (RecordVideoInfo info : videoInfos) {
            if (info.getTimestamp() > startTime) {
                startTime = info.getTimestamp();
            }
        }
        if (startTime > 0) {
            return startTime;
        }
        for (RecordVideoInfo info : videoInfos) {
            if (info.getTimestamp() > 0) {
                return info.getTimestamp();
            }
        }
        return baseTimestamp;
    }

    /**
     * Non-positive results are cached too, so a failed probe is not repeated until advanceGroup
     * clears the cache.
     */
    private long getCachedDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        Long cachedDuration = durationCache.get(path);
        if (cachedDuration != null) {
            return cachedDuration;
        }
        long duration = VideoDurationUtil.getDurationMillis(path);
        durationCache.put(path, duration);
        return duration;
    }

    /**
     * 一段可裁剪素材。<br>
     * startTime/endTime 是该段在自身母视频里的裁剪入点与出点；
     * absoluteStart/absoluteEnd 是同一段在整体时间轴上的绝对时间。
     */
    public static class ClipSource {
        public final String path;
        public final long startTime;
        public final long endTime;
        public final long absoluteStart;
        public final long absoluteEnd;
        /**
         * Position in the original videoInfos list as found by indexOf, so -1 when the entry is
         * not found.
         */
        public final int videoIndex;

        public ClipSource(String path, long startTime, long endTime, long absoluteStart, long absoluteEnd, int videoIndex) {
            this.path = path;
            this.startTime = startTime;
            this.endTime = endTime;
            this.absoluteStart = absoluteStart;
            this.absoluteEnd = absoluteEnd;
            this.videoIndex = videoIndex;
        }
    }

    /**
     * Log helper showing the path, existence, readability and size of one file.
     */
    private String describeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return "empty";
        }
        File file = new File(path);
        return "path=" + path + ", exists=" + file.exists() + ", canRead=" + file.canRead()
                + ", length=" + file.length();
    }

    /**
     * Log helper listing each queued input with its index and file state.
     */
    private String describeInputs() {
        if (mergeInputs == null || mergeInputs.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < mergeInputs.size(); i++) {
            if (i > 0) {
                sb.append("; ");
            }
            sb.append(i).append(":").append(describeFile(mergeInputs.get(i)));
        }
        return sb.append("]").toString();
    }

    /** 多机位视频（videoInfos.size() > 1） */
    private boolean isMultiVideo() {
        return videoInfos != null && videoInfos.size() > 1;
    }

}
