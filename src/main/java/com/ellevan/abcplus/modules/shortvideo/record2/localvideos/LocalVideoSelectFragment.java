/*
 * Builds the screen's rows in loadSession: each video of the folder, followed by the segments the
 * session's marker records cut out of it, all selected at first. Selection and AI commentary are
 * kept as sets of segment keys, copied into the adapter after each change. Export runs as a chain:
 * exportSelected times the narration cues and names the output, cutNext cuts one picked segment
 * per callback, concatSegments joins them through FastConcatCallback with SmartConcatCallback as
 * the retry, and onExportComplete either hands the result to burnNarration or finishes. Callbacks
 * reach the UI only through runOnHost, and the narration and vlog jobs run on worker. exporting
 * stays true from the start of an export until finishExport.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.home.matchshare.MatchShareDetailEntry;
import com.ellevan.abcplus.modules.shortvideo.record2.DuelPlayerScoreboard;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordCommonUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.AiCommentaryContext;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.AiCommentaryStore;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.AiSegmentCommentaryService;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationBudget;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationEditor;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationExportOverlay;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationLineBreaker;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationVoice;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationVoiceStore;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.SegmentNarrationStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiBattleReportRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiMatchInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiReportPreferenceStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiVlogConfig;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiVlogGenerator;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.ToastUtils;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One recorded session: its videos and, under each, the segments its markers cut out of it
 * (pre-clips). Segments can be picked and exported into one highlight video: each is cut with
 * FFmpeg, then all are joined by a fast concatenation, falling back to a re-encoding one. Opened
 * from the data page's AI tab, the highlight then becomes the session's AI vlog.
 */
public class LocalVideoSelectFragment extends TSFragment {

    private static final String TAG = "LocalVideoSelect";
    /** Seconds of video a plain marker keeps before its moment when it names none. */
    public static final int DEFAULT_BEFORE_SECONDS = 8;

    /**
     * Rows of the list: each VideoInfo followed by its PreClipSegments, in the order loadSession
     * adds them.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public final ArrayList<VideoInfo> videos = new ArrayList<>();
    /**
     * Every segment of the session in row order; each segment's index is its place here plus one.
     */
    public final ArrayList<PreClipSegment> segments = new ArrayList<>();
    /**
     * Holds keys from getSegmentKey. loadSession adds each new segment's key but does not clear
     * the set, so updateExportButton and exportSelected count only keys of segments now in
     * segments.
     */
    public final Set<String> selectedSegmentKeys = new HashSet<>();
    /** Segments whose AI commentary is turned on. */
    public final Set<String> aiCommentaryKeys = new HashSet<>();
    /** Narration of the highlight being exported, timed on the joined video. */
    public final ArrayList<NarrationExportOverlay.Cue> narrationCues = new ArrayList<>();
    /**
     * A single thread, so narration burning and vlog generation run one after another; onDestroy
     * shuts it down.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public String folderName;
    public long sessionStartTime;
    /** Opened from the data page's AI tab: the exported highlight becomes an AI vlog. */
    public boolean aiVlogPickMode;
    /**
     * Set by exportSelected and cleared only by finishExport; while set, it blocks a second export
     * and keeps the button disabled.
     */
    public boolean exporting;
    /**
     * The last finished highlight, with narration if narration was burned in.
     */
    public File lastExportFile;
    public LocalVideoSelectAdapter adapter;
    public RecyclerView recyclerView;
    public TextView tvProgress;
    public Button btnExport;
    /** The match data header above the list and its publish button. */
    public final MatchShareDetailEntry shareEntry = new MatchShareDetailEntry();
    public TextView btnShare;

    /** A segment of a session video that one marker cuts out. */
    public static class PreClipSegment {
        public VideoInfo sourceVideo;
        /** Key of the marker group (the records' map key) the segment comes from. */
        @Nullable
        public String playerId;
        @Nullable
        public RecordBean record;
        public String label = "";
        /** 1-based position shown on the row. */
        public int index;
        public long startMs;
        public long endMs;
        /**
         * The marker's own moment relative to the video start; unlike startMs and endMs, it is not
         * clipped to the video.
         */
        public long anchorMs;
        public String rangeText = "";
        public String sourceName = "";
        public String durationText = "";
        public boolean subCamera;
        public int subSegmentIndex;
        public boolean followBallSupported;
        public String aiCommentary = "";
        public boolean excluded;

        public int getSubSegmentIndex() {
            return subSegmentIndex;
        }

        /** Key of the segment's narration. */
        public String getSegmentId() {
            return getSegmentKey();
        }

        /** Key of the segment in selections: the source path with its range. */
        public String getSegmentKey() {
            // Example: /a.mp4 with 22000..30000 gives /a.mp4#22000-30000. Two markers with the
            // same range on the same video share one key, so they are selected together. Without a
            // source video, the path part is empty.
            return (sourceVideo == null ? "" : sourceVideo.getPath()) + "#" + startMs + "-" + endMs;
        }
    }

    public static LocalVideoSelectFragment newInstance(@Nullable Bundle args) {
        LocalVideoSelectFragment fragment = new LocalVideoSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_local_video_select;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        recyclerView = rootView.findViewById(R.id.rv_local_videos);
        tvProgress = rootView.findViewById(R.id.tv_export_progress);
        btnExport = rootView.findViewById(R.id.btn_export_highlight);
        adapter = new LocalVideoSelectAdapter(getContext(), R.layout.item_local_video, null, items);
        adapter.segmentSelectionMode = true;
        adapter.segmentSelectionListener = (segment, position) -> toggleSegment(segment, position);
        adapter.setCommentaryEditClickListener((segment, position) -> NarrationEditor.showNarrationEditor(requireActivity(),
                new NarrationEditor.Request(segment.getSegmentId(), adapter.getSegmentTitle(segment) + " " + segment.rangeText,
                        segment.endMs - segment.startMs), (segmentId, narration) -> adapter.notifyItemChanged(position)));
        adapter.setSegmentMoreClickListener((anchor, segment, position) -> SegmentStatMarkingSheet.create(requireActivity(),
                folderName, segment.getSegmentId(), resolveScene(), adapter.getSegmentTitle(segment) + " " + segment.rangeText, "主队", "客队"));
        adapter.setAiCommentaryState(true, aiCommentaryKeys);
        adapter.setAiCommentaryClickListener(this::toggleAiCommentary);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        btnExport.setOnClickListener(v -> exportSelected());
        btnShare = rootView.findViewById(R.id.btn_share_match);
        shareEntry.styleShareButton(btnShare, null);
        btnShare.setOnClickListener(v -> shareEntry.onShareClick(requireActivity(), folderName));
        shareEntry.addHeader((LinearLayout) recyclerView.getParent(),
                () -> VideoDataActivity.start(requireActivity(), folderName, sessionStartTime));
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        // folder_name names the session; when no start time is passed, the start time is parsed
        // from that name.
        folderName = args == null ? null : args.getString("folder_name");
        sessionStartTime = args == null ? 0L : args.getLong("ai_vlog_session_start_time", 0L);
        aiVlogPickMode = args != null && args.getBoolean("ai_vlog_pick_mode");
        if (sessionStartTime <= 0L) {
            sessionStartTime = RecordTimeResolver.parseTimestampMillis(folderName);
        }
        loadSession();
    }

    /** Lists the folder's videos and cuts each marker of the session into a segment of the video that holds it. */
    public final void loadSession() {
        // All three lists are rebuilt from scratch on each load.
        videos.clear();
        segments.clear();
        items.clear();
        if (!TextUtils.isEmpty(folderName)) {
            videos.addAll(AbCameraMediaRepository.listFolderVideos(requireContext(), folderName));
        }
        // Records come grouped by marker group key, and each video is tested against every record
        // of the session.
        LinkedHashMap<String, ArrayList<RecordBean>> records =
                new MarkerRecordRepository().loadSessionRecords(sessionStartTime, Integer.MAX_VALUE);
        for (VideoInfo video : videos) {
            items.add(video);
            // Each video's own start time, which turns record times into offsets within that
            // video.
            long videoStart = RecordTimeResolver.resolveFromVideoInfo(folderName, video);
            for (PreClipSegment segment : buildSegments(video, videoStart, records)) {
                // Numbering continues across videos, so indices run 1, 2, 3 over the whole
                // session.
                segment.index = segments.size() + 1;
                segments.add(segment);
                // Each new segment starts out selected.
                selectedSegmentKeys.add(segment.getSegmentKey());
                items.add(segment);
            }
        }
        // The adapter's own set is refilled from this one after every change, here and in
        // toggleSegment.
        adapter.selectedSegmentKeys.clear();
        adapter.selectedSegmentKeys.addAll(selectedSegmentKeys);
        adapter.notifyDataSetChanged();
        updateExportButton();
        // Runs after the loop because the share plan reads segments and videos.
        loadSharePlan();
    }

    /**
     * Builds the session's share plan from its segments in the background; the header then shows
     * the score and the publish button whether the match is published. Roster players are keyed
     * as the marker groups are.
     */
    public final void loadSharePlan() {
        Map<String, PlayerScoreEventStore.RosterPlayer> roster = new LinkedHashMap<>();
        for (PlayerScoreEventStore.RosterPlayer player : PlayerScoreEventStore.loadRoster(folderName)) {
            // Keyed through buildPlayerKey, so roster entries match the records' map keys carried
            // in playerId.
            roster.put(DuelPlayerScoreboard.buildPlayerKey(player.id), player);
        }
        // The first listed video stands for the session: its path and duration go to the plan, or
        // null and 0 when there is no video.
        VideoInfo primary = videos.isEmpty() ? null : videos.get(0);
        Bundle args = getArguments();
        shareEntry.loadPlan(requireActivity(), folderName, null, segments, roster, Collections.emptyMap(),
                primary == null ? null : primary.getPath(), sessionStartTime, primary == null ? 0L : primary.getDuration(),
                args == null ? null : args.getString("markerStatsGroupId"),
                () -> shareEntry.styleShareButton(btnShare, folderName));
    }

    /**
     * A marker's range in the video: its saved clip range, else a fixed clip forward from its
     * moment, else the seconds it names (or 8) up to its moment; cut to the video and dropped when
     * outside it.
     */
    public static List<PreClipSegment> buildSegments(VideoInfo video, long videoStart,
                                                     Map<String, ArrayList<RecordBean>> records) {
        List<PreClipSegment> result = new ArrayList<>();
        long duration = video.getDuration();
        // Without a known video start or a positive duration no marker can be placed, so the
        // result stays empty.
        if (videoStart <= 0L || duration <= 0L || records == null) {
            return result;
        }
        for (Map.Entry<String, ArrayList<RecordBean>> entry : records.entrySet()) {
            for (RecordBean bean : entry.getValue()) {
                // The seconds a marker names, else 8, in milliseconds; both the forward and the
                // backward ranges use this value.
                long seconds = (bean.addDuration > 0 ? bean.addDuration : DEFAULT_BEFORE_SECONDS) * 1000L;
                long start;
                long end;
                // A saved clip range is on the same clock as bean.time, since videoStart is
                // subtracted from both below.
                if (bean.hasClipRange()) {
                    start = bean.getClipStartMs();
                    end = bean.getClipEndMs();
                } else if (bean.isCustomFixedClipRange()) {
                    start = bean.time;
                    end = bean.time + seconds;
                } else {
                    // Example: videoStart 1,000,000 and a plain marker at 1,030,000 with no
                    // addDuration give 1,022,000..1,030,000, which becomes 22,000..30,000 below.
                    start = bean.time - seconds;
                    end = bean.time;
                }
                // Offsets into the video, cut to 0..duration; e.g. a marker at 1,003,000 with 8 s
                // before it gives -5,000..3,000, which is cut to 0..3,000.
                start = Math.max(0L, start - videoStart);
                end = Math.min(duration, end - videoStart);
                // A range left empty by the cut, or a marker whose moment the policy puts outside
                // this video, yields no segment.
                if (end <= start || !PreClipSourcePolicy.isInRange(bean.time, videoStart, duration)) {
                    continue;
                }
                PreClipSegment segment = new PreClipSegment();
                segment.sourceVideo = video;
                segment.record = bean;
                segment.playerId = entry.getKey();
                segment.label = bean.groupName == null ? "" : bean.groupName;
                segment.startMs = start;
                segment.endMs = end;
                segment.anchorMs = bean.time - videoStart;
                segment.rangeText = formatMs(start) + " - " + formatMs(end);
                segment.sourceName = video.getName() == null ? "" : video.getName();
                // Length in seconds with one decimal; e.g. 7500 ms gives 7.5.
                segment.durationText = String.format(Locale.CHINA, "%.1f秒", (end - start) / 1000f);
                result.add(segment);
            }
        }
        // Sorted by start within this video only; videos keep their listed order.
        result.sort(Comparator.comparingLong(s -> s.startMs));
        return result;
    }

    public static String formatMs(long ms) {
        // Whole seconds as mm:ss; e.g. 125,400 ms gives 02:05. Minutes are not wrapped, so
        // 3,725,000 ms gives 62:05.
        long seconds = ms / 1000L;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    public final void toggleSegment(PreClipSegment segment, int position) {
        String key = segment.getSegmentKey();
        // remove returns false when the key was absent, and the key is then added, so one call
        // flips the selection.
        if (!selectedSegmentKeys.remove(key)) {
            selectedSegmentKeys.add(key);
        }
        adapter.selectedSegmentKeys.clear();
        adapter.selectedSegmentKeys.addAll(selectedSegmentKeys);
        adapter.notifyItemChanged(position);
        updateExportButton();
    }

    /** The session's sport: its folder's, else the one set for recording. */
    public final String resolveScene() {
        // String.valueOf turns a null folderName into the name "null" instead of failing.
        String scene = SportSceneUtil.readSportScene(new File(RecordCommonUtil.getRecordVideoDir(), String.valueOf(folderName)));
        return TextUtils.isEmpty(scene) ? SportSceneUtil.getSportScene(getContext()) : scene;
    }

    /** Turns a segment's commentary on (kept, else made from what was said in it, in subtitle order) or off. */
    public final void toggleAiCommentary(PreClipSegment segment, int position) {
        String key = segment.getSegmentKey();
        // Turning commentary off only clears the text; the stored commentary stays for the next
        // time it is turned on.
        if (aiCommentaryKeys.remove(key)) {
            segment.aiCommentary = "";
        } else {
            // A stored commentary is reused; a new one is made only when none exists and the
            // segment has a record.
            segment.aiCommentary = AiCommentaryStore.getInstance().getCommentary(key);
            if (TextUtils.isEmpty(segment.aiCommentary) && segment.record != null) {
                // Sorts a copy, so the record's own subtitle list keeps its order.
                ArrayList<FFBuildUtil.SubtitleInfo> spoken = new ArrayList<>(segment.record.subtitles);
                spoken.sort(new SubtitleOrder(this));
                StringBuilder text = new StringBuilder();
                // Each line is followed by a full-width comma, the last line too.
                for (FFBuildUtil.SubtitleInfo line : spoken) text.append(line.getText()).append('，');
                AiCommentaryContext context = new AiCommentaryContext();
                context.sourceText = text.toString();
                context.durationMs = segment.endMs - segment.startMs;
                // The character budget follows the segment's length.
                context.maxChars = NarrationBudget.charBudget(context.durationMs);
                segment.aiCommentary = new AiSegmentCommentaryService().generateCommentary(context);
                // Saved under the same key it is read by, even if generation returned nothing.
                AiCommentaryStore.getInstance().saveCommentary(key, segment.aiCommentary);
            }
            // With no text, the toggle stays off and the key is not added.
            if (TextUtils.isEmpty(segment.aiCommentary)) {
                ToastUtils.showToast(getContext(), "这个片段没有可用的解说");
                return;
            }
            aiCommentaryKeys.add(key);
        }
        adapter.setAiCommentaryState(true, aiCommentaryKeys);
        adapter.notifyItemChanged(position);
    }

    public final void updateExportButton() {
        int count = 0;
        for (PreClipSegment segment : segments) {
            if (selectedSegmentKeys.contains(segment.getSegmentKey())) {
                count++;
            }
        }
        // Disabled while an export runs or nothing is picked; the label shows the count only when
        // it is above 0.
        btnExport.setEnabled(count > 0 && !exporting);
        btnExport.setText(count > 0 ? "导出集锦（" + count + "）" : "导出集锦");
    }

    /** Cuts the picked segments one by one, then joins them. */
    public final void exportSelected() {
        if (exporting) {
            return;
        }
        // Picked segments keep row order, which is also the order they are joined in.
        ArrayList<PreClipSegment> picked = new ArrayList<>();
        for (PreClipSegment segment : segments) {
            if (selectedSegmentKeys.contains(segment.getSegmentKey())) {
                picked.add(segment);
            }
        }
        if (picked.isEmpty()) {
            ToastUtils.showToast(getContext(), "请选择要导出的片段");
            return;
        }
        exporting = true;
        updateExportButton();
        narrationCues.clear();
        // Cues are timed as if the joined video were the picked segments back to back. E.g. picked
        // segments of 6 s and 4 s, with narration only on the second, give one cue at 6000..10000.
        // Segments without narration still advance the offset.
        long offset = 0L;
        for (PreClipSegment segment : picked) {
            long length = segment.endMs - segment.startMs;
            String narration = SegmentNarrationStore.getInstance().getNarration(segment.getSegmentId());
            if (!TextUtils.isEmpty(narration)) narrationCues.add(new NarrationExportOverlay.Cue(narration, offset, offset + length));
            offset += length;
        }
        long startTime = System.currentTimeMillis();
        // Output goes under highlights in the app's external files, named after the folder (or
        // session) plus the export start time.
        File dir = new File(requireContext().getExternalFilesDir(null), "highlights");
        dir.mkdirs();
        File outputFile = new File(dir, (TextUtils.isEmpty(folderName) ? "session" : folderName) + "_" + startTime + ".mp4");
        // Starts the cut chain at index 0 with an empty list of cut files.
        cutNext(picked, 0, new ArrayList<>(), outputFile, startTime);
    }

    public final void cutNext(List<PreClipSegment> picked, int index, ArrayList segmentPaths, File outputFile, long startTime) {
        // All segments are cut. picked is never empty here, since exportSelected returns on an
        // empty pick, so its first segment's video is available for the size hints.
        if (index >= picked.size()) {
            concatSegments(outputFile, segmentPaths, startTime, picked.get(0).sourceVideo);
            return;
        }
        PreClipSegment segment = picked.get(index);
        // Cut files sit beside the output and are named by export start and index, so each export
        // writes its own file names.
        String path = new File(outputFile.getParentFile(), "seg_" + startTime + "_" + index + ".mp4").getAbsolutePath();
        tvProgress.setText("正在剪辑第" + (index + 1) + "/" + picked.size() + "段");
        FFBuildUtil.INSTANCE.cutSegment(requireContext(), segment.sourceVideo.getPath(), path, segment.startMs,
                segment.endMs, new CommonCallBack() {
                    @Override
                    public void onComplete() {
                        // A path is recorded only after its cut succeeds. The next cut starts on
                        // the UI thread through runOnHost, which drops it if the fragment has
                        // left.
                        segmentPaths.add(path);
                        runOnHost(() -> cutNext(picked, index + 1, segmentPaths, outputFile, startTime));
                    }

                    @Override
                    public void onError(int errorCode, @Nullable String errorMsg) {
                        // Only finished cuts are in segmentPaths, so those are the only files
                        // deleted here.
                        deleteSegments(LocalVideoSelectFragment.this, segmentPaths);
                        runOnHost(() -> finishExport(LocalVideoSelectFragment.this, false, "剪辑失败"));
                    }
                });
    }

    public final void concatSegments(File outputFile, ArrayList segmentPaths, long startTime, VideoInfo first) {
        tvProgress.setText("正在合成集锦");
        // The fast join is tried first; on error, FastConcatCallback falls back to concatSmart,
        // using the first picked video's size as hints.
        FFBuildUtil.INSTANCE.concatVideoFast((String[]) segmentPaths.toArray(new String[0]),
                outputFile.getAbsolutePath(),
                new FastConcatCallback(this, startTime, outputFile, segmentPaths, first.getWidth(), first.getHeight()));
    }

    public final void runOnHost(Runnable runnable) {
        // Posts to the UI thread and runs only if the fragment is still added when the post is
        // handled; with no activity, the runnable is dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (isAdded()) runnable.run();
            });
        }
    }

    public static void updateExportProgress(LocalVideoSelectFragment fragment, long totalTime, long startTime) {
        // Elapsed whole seconds since the export started; e.g. 12.7 s shows as 12.
        long seconds = Math.max(0L, System.currentTimeMillis() - startTime) / 1000L;
        fragment.runOnHost(() -> fragment.tvProgress.setText("正在合成集锦 " + seconds + "秒"));
    }

    public static void onExportComplete(LocalVideoSelectFragment fragment, File outputFile, ArrayList segmentPaths) {
        // The cut files are deleted before narration or finishing, so burnNarration works on the
        // joined file alone.
        deleteSegments(fragment, segmentPaths);
        // Narration is burned in only when some cue can be rendered; otherwise the plain highlight
        // is the result.
        if (NarrationExportOverlay.hasRenderableCue(fragment.narrationCues)) {
            fragment.runOnHost(() -> fragment.burnNarration(outputFile));
            return;
        }
        fragment.runOnHost(() -> {
            fragment.lastExportFile = outputFile;
            finishExport(fragment, true, "已导出：" + outputFile.getName());
            if (fragment.aiVlogPickMode) fragment.showAiVlogDialog(outputFile);
        });
    }

    /** Speaks the segments' narration over the highlight and burns its lines in; the plain highlight is dropped. */
    public final void burnNarration(File highlight) {
        tvProgress.setText("正在合成旁白");
        // The background job holds the application context, not the activity.
        android.content.Context context = requireContext().getApplicationContext();
        // A copy, so later changes to narrationCues do not reach the running job.
        ArrayList<NarrationExportOverlay.Cue> cues = new ArrayList<>(narrationCues);
        worker.execute(() -> {
            // Lines are split with a limit of 12 on the worker thread before the overlay is made.
            for (NarrationExportOverlay.Cue cue : cues) cue.lines = NarrationLineBreaker.splitNarration(cue.text, 12);
            NarrationExportOverlay.exportOverlay(context, highlight, cues, NarrationVoiceStore.getInstance().getVoiceType(),
                    new NarrationExportOverlay.Listener() {
                        @Override
                        public void onProgress(int progress, String message) {
                            runOnHost(() -> tvProgress.setText(message + " " + progress + "%"));
                        }

                        @Override
                        public void onSuccess(File outputFile) {
                            // The plain highlight is deleted only on success; on error it stays on
                            // disk and lastExportFile is not updated.
                            highlight.delete();
                            runOnHost(() -> {
                                lastExportFile = outputFile;
                                finishExport(LocalVideoSelectFragment.this, true, "已导出：" + outputFile.getName());
                                if (aiVlogPickMode) showAiVlogDialog(outputFile);
                            });
                        }

                        @Override
                        public void onError(String message) {
                            runOnHost(() -> finishExport(LocalVideoSelectFragment.this, false, message == null ? "旁白合成失败" : message));
                        }
                    });
        });
    }

    public static void clearOutputFile(LocalVideoSelectFragment fragment, String path) {
        File file = new File(path);
        // A missing file is accepted; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + path);
        }
    }

    public static void deleteSegments(LocalVideoSelectFragment fragment, ArrayList segmentPaths) {
        for (Object path : segmentPaths) {
            // Each path goes through String.valueOf, and the delete result is ignored.
            new File(String.valueOf(path)).delete();
        }
    }

    @Nullable
    public static Activity getHostActivityOrNull(LocalVideoSelectFragment fragment) {
        return fragment.getActivity();
    }

    public static Activity getHostActivity(LocalVideoSelectFragment fragment) {
        return fragment.requireActivity();
    }

    public static void finishExport(LocalVideoSelectFragment fragment, boolean success, String message) {
        // Reset first, so a new export can start even if the view is gone.
        fragment.exporting = false;
        // tvProgress is null before initView, so the label and button are updated only when it
        // exists.
        if (fragment.tvProgress != null) {
            fragment.tvProgress.setText(message);
            fragment.updateExportButton();
        }
        if (fragment.getContext() != null) {
            ToastUtils.showToast(fragment.getContext(), message);
        }
    }

    /** The AI vlog dialog over the exported highlight: its titles and voice, filled from the session's vlog config. */
    public final void showAiVlogDialog(File highlight) {
        // The config belongs to the session and is keyed by its start time; the dialog fills from
        // it, and confirm writes back into the same object.
        AiVlogConfig config = new AiReportPreferenceStore().getVlogConfig(sessionStartTime);
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.dialog_ai_vlog);
        EditText titleEdit = dialog.findViewById(R.id.et_vlog_title);
        EditText subtitleEdit = dialog.findViewById(R.id.et_vlog_subtitle);
        Spinner voiceSpinner = dialog.findViewById(R.id.spinner_vlog_voice);
        titleEdit.setText(config.openingTitle);
        subtitleEdit.setText(config.openingSubtitle);
        voiceSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, NarrationVoice.voiceNames));
        // The spinner starts at the config's voice.
        voiceSpinner.setSelection(NarrationVoice.indexOfVoice(config.voiceType));
        // A VideoInfo holding only the highlight's path, the only field the confirm reads from it.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setPath(highlight.getAbsolutePath());
        dialog.findViewById(R.id.btn_vlog_confirm).setOnClickListener(new LocalVideoSubmitListener(this, titleEdit, config,
                subtitleEdit, voiceSpinner, NarrationVoice.voiceIds, NarrationVoice.voiceNames, sessionStartTime, dialog, videoInfo));
        dialog.show();
    }

    /** Plays the made vlog in its preview player over the session. */
    public final void showAiVlogPreview(File vlog) {
        AiVlogPreviewPlayer player = new AiVlogPreviewPlayer(requireContext());
        player.setUp(vlog.getAbsolutePath(), false, vlog.getName());
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(player);
        // The player is released whenever the dialog closes, however it is closed.
        dialog.setOnDismissListener(d -> player.release());
        dialog.show();
        player.startPlayLogic();
    }

    /**
     * The AI vlog dialog's confirm: its titles and chosen voice go into the config, then the vlog
     * is made from the exported highlight and the session's stored AI report.
     */
    public static void onAiVlogConfirmClick(LocalVideoSelectFragment fragment, EditText titleEdit, AiVlogConfig config,
                                            EditText subtitleEdit, Spinner voiceSpinner, int[] optionValues,
                                            String[] optionNames, long sessionStart, Dialog dialog, VideoInfo videoInfo,
                                            View view) {
        config.openingTitle = titleEdit.getText().toString().trim();
        config.openingSubtitle = subtitleEdit.getText().toString().trim();
        // getSelectedItemPosition returns -1 when nothing is chosen, and the range check then
        // keeps the config's voice. optionNames is indexed the same way as optionValues, so the
        // two arrays must be parallel.
        int choice = voiceSpinner.getSelectedItemPosition();
        if (choice >= 0 && choice < optionValues.length) {
            config.voiceType = optionValues[choice];
            config.voiceName = optionNames[choice];
        }
        // The config is saved before the report check, so the edited titles and voice are kept
        // even when no vlog can be made.
        new AiReportPreferenceStore().saveVlogConfig(sessionStart, config);
        dialog.dismiss();
        AiBattleReportRepository.CachedAiBattleReport report =
                AiBattleReportRepository.getInstance().loadBySessionStart(sessionStart);
        // Without a stored AI report for this session, the vlog is not made.
        if (report == null || report.getResult() == null || videoInfo == null) {
            ToastUtils.showToast(fragment.getContext(), "请先生成AI战报");
            return;
        }
        fragment.tvProgress.setText("正在生成Vlog");
        android.content.Context context = fragment.requireContext().getApplicationContext();
        fragment.worker.execute(() -> {
            try {
                // Runs on worker. Progress goes to the label through runOnHost, and any exception
                // ends in a failed finish instead of leaving the thread.
                File vlog = new AiVlogGenerator().generateRecordMv(context, fragment.folderName == null ? "" : fragment.folderName,
                        sessionStart, report.getResult(), AiMatchInfo.fromJson(null), config,
                        new File(videoInfo.getPath()),
                        (progress, message) -> fragment.runOnHost(() -> fragment.tvProgress.setText(message + " " + progress + "%")));
                fragment.runOnHost(() -> {
                    finishExport(fragment, true, "Vlog已生成：" + vlog.getName());
                    fragment.showAiVlogPreview(vlog);
                });
            } catch (Exception e) {
                Log.w(TAG, "vlog failed", e);
                fragment.runOnHost(() -> finishExport(fragment, false, "Vlog生成失败"));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running job and drops any queued ones.
        worker.shutdownNow();
    }

    /**
     * Callback for the fast concatenation. On error it retries the same segments with concatSmart,
     * passing the size hints.
     */
    static class FastConcatCallback extends CommonCallBack {
        public final LocalVideoSelectFragment fragment;
        public final long startTime;
        public final File outputFile;
        public final ArrayList segmentPaths;
        /**
         * Width and height of the first picked segment's source video; only concatSmart uses them.
         */
        public final int widthHint;
        public final int heightHint;

        public FastConcatCallback(LocalVideoSelectFragment fragment, long startTime, File outputFile, ArrayList segmentPaths, int widthHint, int heightHint) {
            super();
            this.fragment = fragment;
            this.startTime = startTime;
            this.outputFile = outputFile;
            this.segmentPaths = segmentPaths;
            this.widthHint = widthHint;
            this.heightHint = heightHint;
        }

        @Override
        public void onProgress(int progress, long totalTime) {
            // Only totalTime and the export start time are forwarded; the progress value is ignored.
            LocalVideoSelectFragment.updateExportProgress(fragment, totalTime, startTime);
        }

        @Override
        public void onComplete() {
            // Takes the same completion path as the smart fallback.
            LocalVideoSelectFragment.onExportComplete(fragment, outputFile, segmentPaths);
        }

        @Override
        public void onError(int errorCode, @Nullable String errorMsg) {
            // Partial output from the failed attempt is cleared before concatSmart writes to the same
            // path.
            LocalVideoSelectFragment.clearOutputFile(fragment, outputFile.getAbsolutePath());
            Log.w(
                    "LocalVideoSelect",
                    "fast concat failed, use smart concat. widthHint=" + widthHint + ", heightHint=" + heightHint
                            + ", code=" + errorCode + ", msg=" + errorMsg
            );
            // segmentPaths is a raw ArrayList. Every element must be a String, or toArray throws
            // ArrayStoreException.
            FFBuildUtil.INSTANCE.concatSmart(
                    (String[]) segmentPaths.toArray(new String[0]),
                    outputFile.getAbsolutePath(),
                    widthHint,
                    heightHint,
                    true,
                    new SmartConcatCallback(this)
            );
        }
    }

    /**
     * Callback for the concatSmart attempt that follows a failed fast concatenation.
     */
    static class SmartConcatCallback extends CommonCallBack {
        public final FastConcatCallback outer;

        public SmartConcatCallback(FastConcatCallback outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void onComplete() {
            // Takes the same completion path as the fast join, so narration is handled either way.
            LocalVideoSelectFragment.onExportComplete(outer.fragment, outer.outputFile, outer.segmentPaths);
        }

        @Override
        public void onError(int errorCode, @Nullable String errorMsg) {
            // The segment files are deleted first. The failure is shown only if the fragment still has
            // a host activity.
            LocalVideoSelectFragment.deleteSegments(outer.fragment, outer.segmentPaths);
            if (LocalVideoSelectFragment.getHostActivityOrNull(outer.fragment) != null) {
                LocalVideoSelectFragment
                        .getHostActivity(outer.fragment)
                        .runOnUiThread(this::showExportFailed);
            }
        }

        private void showExportFailed() {
            LocalVideoSelectFragment.finishExport(outer.fragment, false, "导出失败");
        }
    }

    /**
     * Orders subtitles by index, then by text. A null entry counts as index 0, and a null entry or
     * null text counts as "".
     */
    static class SubtitleOrder implements Comparator<FFBuildUtil.SubtitleInfo> {
        public final LocalVideoSelectFragment fragment;

        public SubtitleOrder(LocalVideoSelectFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int compare(FFBuildUtil.SubtitleInfo a, FFBuildUtil.SubtitleInfo b) {
            int ai = 0;
            int indexCompare;
            if (a == null) {
                indexCompare = 0;
            } else {
                indexCompare = a.getIndex();
            }
            if (b != null) {
                ai = b.getIndex();
            }
            if (indexCompare != ai) {
                // Integer.compare avoids the overflow that subtracting indices could cause.
                return Integer.compare(indexCompare, ai);
            }
            String at = a == null ? "" : a.getText();
            String bt = b == null ? "" : b.getText();
            if (at == null) {
                at = "";
            }
            if (bt == null) {
                bt = "";
            }
            return at.compareTo(bt);
        }
    }
}
