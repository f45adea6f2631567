/*
 * Drives the recorded-session screens end to end under Robolectric, with FfprobeMetadataRetriever
 * as the MediaMetadataRetriever shadow so that durations and frames come from real generated
 * videos through ffprobe and ffmpeg. Most tests build their own session or cache folder with
 * VideoClipUtilsTest.makeVideoIn. They seed markers, stats, narration, rosters or transcripts
 * through the app's stores, then open each screen from the intent its caller would start and click
 * through it. Work that leaves the main thread is waited on with await, which idles the looper
 * until a view, dialog or toast shows the result. Files on disk are then checked by probed
 * duration, audio codec or album lookup.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.home.matchshare.MatchShare;
import com.ellevan.abcplus.modules.home.matchshare.MatchSharePosterActivity;
import com.ellevan.abcplus.modules.home.matchshare.MatchShareProgressActivity;
import com.ellevan.abcplus.modules.home.matchshare.MatchSharePublishActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.NarrationVoice;
import com.ellevan.abcplus.modules.shortvideo.record2.commentary.SegmentNarrationStore;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiBattleReportRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiReportPreferenceStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.VoiceTranscriptRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** A recorded session's screens: its videos with the markers cut into segments, and their export. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
public class LocalVideoScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class. The screens that call the backend, such as match sharing,
        // reach this server.
        StubServer.start(null);
    }

    /** Idles the main looper until the supplier gives a value (FFmpeg runs on its own thread). */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Three minutes covers the slower ffmpeg exports. Each round runs main-looper tasks due
        // within 100 ms, then sleeps 50 ms of real time so background threads can progress, then
        // asks again. A null answer means not yet; if time runs out, assertNotNull fails the test.
        long end = System.currentTimeMillis() + 180_000;
        T result = value.get();
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            result = value.get();
        }
        assertNotNull(result);
        return result;
    }

    /** The files the media store (Robolectric's, for the phone's) holds in the album folder of that name. */
    static List<File> album(String folder) throws Exception {
        // The search root is the parent of the external cache dir, and the walk covers everything
        // under it. A file counts when its folder has the given name and that folder sits inside
        // one named abcamera, for example abcamera/cropsession/GIF_x.
        File root = RuntimeEnvironment.getApplication().getExternalCacheDir().getParentFile();
        // try-with-resources closes the stream, which holds open directory handles while the walk
        // runs.
        try (Stream<Path> files = Files.walk(root.toPath())) {
            return files.map(Path::toFile).filter(f -> f.isFile() && f.getParentFile().getName().equals(folder)
                    && f.getParentFile().getParentFile().getName().equals("abcamera")).collect(Collectors.toList());
        }
    }

    @Test
    public void sessionMarkersBecomeSegmentsThatExportAsOneHighlight() throws Exception {
        long start = 1_765_200_000_000L;
        File session = AbCameraMediaRepository.getFolder(String.valueOf(start));
        assertTrue(session.mkdirs() || session.isDirectory());
        VideoClipUtilsTest.makeVideoIn(session);
        LinkedHashMap<String, ArrayList<RecordBean>> markers = new LinkedHashMap<>();
        markers.put("AA:BB:CC:00:22:44", new ArrayList<>(Arrays.asList(
                new RecordBean(start + 3_000, "AA:BB:CC:00:22:44", 0, 1, 0, 0),   // 8 s before, cut to the video: 0-3 s
                new RecordBean(start + 1_500, "AA:BB:CC:00:22:44", 1, 2, 0, 0),   // its own 1 s: 0.5-1.5 s
                new RecordBean(start + 9_000, "AA:BB:CC:00:22:44", 2, 3, 0, 0)))); // after the video ends: dropped
        new MarkerRecordRepository().saveLocal(markers, start);

        // As the home screen's recorded matches open it.
        Intent intent = new Intent().putExtra("folder_name", String.valueOf(start));
        LocalVideoSelectActivity activity = Robolectric.buildActivity(LocalVideoSelectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_local_videos);
        // There are three rows while the export button counts 2 segments, so the marker past the
        // end of the video has been dropped.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView export = activity.findViewById(R.id.btn_export_highlight);
        assertEquals("导出集锦（2）", export.getText().toString());

        export.performClick();
        TextView progress = activity.findViewById(R.id.tv_export_progress);
        // await returns the progress text once it starts with the done prefix. The rest of the
        // text after the prefix is the highlight's file name under the highlights folder of
        // external files.
        String done = await(() -> progress.getText().toString().startsWith("已导出") ? progress.getText().toString() : null);
        File highlight = new File(new File(activity.getExternalFilesDir(null), "highlights"), done.substring("已导出：".length()));
        assertTrue(highlight.isFile());
        // 3 s and 1 s, each cut by stream copy from the key frame before it (one a second).
        double seconds = VideoClipUtilsTest.probeDuration(highlight);
        // The two segments hold 4 s of content. Stream copy pulls each cut back to the key frame
        // before it, which adds up to about a second per cut, so 3.5 to 6.5 s is accepted.
        assertTrue(String.valueOf(seconds), seconds > 3.5 && seconds < 6.5);
        // The cut segments are removed once joined.
        assertEquals(1, highlight.getParentFile().listFiles((dir, name) -> name.endsWith(".mp4")).length);
        // Runs any main-thread tasks left over before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aiTabMakesTheSessionsVlogFromPickedHighlightsInTheChosenVoiceAndShowsIt() throws Exception {
        long start = 1_765_800_000_000L;
        String folder = String.valueOf(start);
        File session = AbCameraMediaRepository.getFolder(folder);
        assertTrue(session.mkdirs() || session.isDirectory());
        VideoClipUtilsTest.makeVideoIn(session);
        LinkedHashMap<String, ArrayList<RecordBean>> markers = new LinkedHashMap<>();
        markers.put("AA:BB:CC:00:55:77", new ArrayList<>(Arrays.asList(new RecordBean(start + 3_000, "AA:BB:CC:00:55:77", 0, 1, 0, 0),
                new RecordBean(start + 1_500, "AA:BB:CC:00:55:77", 1, 2, 0, 0))));
        new MarkerRecordRepository().saveLocal(markers, start);
        // What was heard during the recording: the data page makes the session's battle report from it.
        VoiceTranscriptRepository.instance = null;
        AiBattleReportRepository.instance = null;
        // The transcript is stamped 2 s into the session, which falls inside the first segment.
        VoiceTranscriptRepository.getInstance().saveTranscript(start, folder, null, start + 2_000, 2_000, "张三三分命中", "张三三分命中", true);

        // A bare Activity acts as the caller. The intent that VideoDataActivity.start fires from
        // it is then used to build the real screen.
        Activity folders = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDataActivity.start(folders, folder, start);
        VideoDataActivity data = Robolectric.buildActivity(VideoDataActivity.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        TextView vlogButton = data.reportController.vlogButton;
        // The vlog button only becomes visible once the report has been made in the background.
        await(() -> vlogButton.getVisibility() == View.VISIBLE ? true : null);
        vlogButton.performClick();
        // nextStarted takes the LocalVideoSelectActivity intent that the vlog button started.
        LocalVideoSelectActivity pick = Robolectric.buildActivity(LocalVideoSelectActivity.class,
                ScreenTestSupport.nextStarted(data, LocalVideoSelectActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pick.findViewById(R.id.btn_export_highlight).performClick();
        // The latest dialog only counts once it contains the voice spinner.
        Dialog vlogDialog = await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinner_vlog_voice) != null ? ShadowDialog.getLatestDialog() : null);
        ((Spinner) vlogDialog.findViewById(R.id.spinner_vlog_voice)).setSelection(2);
        vlogDialog.findViewById(R.id.btn_vlog_confirm).performClick();

        TextView progress = pick.findViewById(R.id.tv_export_progress);
        String done = await(() -> progress.getText().toString().startsWith("Vlog") ? progress.getText().toString() : null);
        assertTrue(done, done.startsWith("Vlog已生成："));
        assertEquals(NarrationVoice.voiceIds[2], new AiReportPreferenceStore().getVlogConfig(start).voiceType);
        // The narrated report, then the two highlights (3 s and 1 s) as exported; it plays in the preview player.
        File vlog;
        // The vlog is found by its file name, which ends the progress text, anywhere under the
        // cache dir.
        try (Stream<Path> files = Files.walk(pick.getCacheDir().toPath())) {
            vlog = files.map(Path::toFile).filter(f -> done.endsWith(f.getName())).findFirst().get();
        }
        double seconds = VideoClipUtilsTest.probeDuration(vlog);
        // More than 7 s: the narrated report plus the 3 s and 1 s highlights.
        assertTrue(String.valueOf(seconds), seconds > 7);
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview dialog's content view holds the AiVlogPreviewPlayer as its first child.
        AiVlogPreviewPlayer player = (AiVlogPreviewPlayer) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player.isCurrentMediaListener());
        preview.dismiss();

        // A highlight with typed narration is spoken and burned in, then goes on to the vlog dialog as well.
        RecyclerView list = pick.findViewById(R.id.rv_local_videos);
        // Position 1 is the first segment, and its narration is stored under its segment id.
        SegmentNarrationStore.getInstance().setNarration(((LocalVideoSelectFragment.PreClipSegment)
                ((LocalVideoSelectAdapter) list.getAdapter()).getDatas().get(1)).getSegmentId(), "张三底角三分命中");
        pick.findViewById(R.id.btn_export_highlight).performClick();
        // Waits for a dialog other than the dismissed preview: the vlog dialog opened again after
        // the narrated export.
        Dialog narratedDialog = await(() -> ShadowDialog.getLatestDialog() != preview ? ShadowDialog.getLatestDialog() : null);
        // The export's file name starts with narrated_ because the segment now has narration.
        assertTrue(progress.getText().toString(), progress.getText().toString().startsWith("已导出：narrated_"));
        assertNotNull(narratedDialog.findViewById(R.id.spinner_vlog_voice));
        narratedDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void matchDetailShowsItsDataHeaderAndAMemberPublishesItsHighlightsFromIt() throws Exception {
        // Seeds a member account into the stub server's store and logs in as that user.
        StoreSeeds.add("{\"users\":[{\"name\":\"详情会员\",\"phone\":\"13900000951\",\"password\":\"123456\",\"vip\":{\"level\":\"low\",\"name\":\"球星会员\",\"days\":30}}]}");
        ScreenTestSupport.login("详情会员");
        long start = 1_765_250_000_000L;
        File session = AbCameraMediaRepository.getFolder(String.valueOf(start));
        assertTrue(session.mkdirs() || session.isDirectory());
        VideoClipUtilsTest.makeVideoIn(session);
        LinkedHashMap<String, ArrayList<RecordBean>> markers = new LinkedHashMap<>();
        markers.put("AA:BB:CC:00:22:55", new ArrayList<>(Arrays.asList(new RecordBean(start + 3_000, "AA:BB:CC:00:22:55", 0, 1, 0, 0))));
        new MarkerRecordRepository().saveLocal(markers, start);

        LocalVideoSelectActivity activity = Robolectric.buildActivity(LocalVideoSelectActivity.class,
                new Intent().putExtra("folder_name", String.valueOf(start))).setup().get();
        // Waits until the screen shows the one-highlight count.
        await(() -> ScreenTestSupport.shows(activity, "1 段高光") ? true : null);
        activity.findViewById(R.id.btn_share_match).performClick();
        Intent publishIntent = ScreenTestSupport.nextStarted(activity, MatchSharePublishActivity.class);

        MatchSharePublishActivity publish = Robolectric.buildActivity(MatchSharePublishActivity.class, publishIntent).setup().get();
        View publishButton = await(() -> {
            ArrayList<View> found = new ArrayList<>();
            // The publish button is found by its label text, which starts with the publish word
            // and a space.
            publish.getWindow().getDecorView().findViewsWithText(found, "发布 ", View.FIND_VIEWS_WITH_TEXT);
            return found.isEmpty() ? null : found.get(0);
        });
        while (!publishButton.hasOnClickListeners()) publishButton = (View) publishButton.getParent();
        publishButton.performClick();
        Intent progressIntent = ScreenTestSupport.nextStarted(publish, MatchShareProgressActivity.class);
        MatchShareProgressActivity progress = Robolectric.buildActivity(MatchShareProgressActivity.class, progressIntent).setup().get();
        // A larger limit here gives the progress screen time to finish before it starts the poster
        // screen.
        Intent poster = ScreenTestSupport.nextStarted(progress, MatchSharePosterActivity.class, 60_000);
        // The share code parsed from the poster's extra must appear in the logged-in user's
        // match-share list returned by the server.
        String code = MatchShare.Companion.parse(poster.getStringExtra(MatchSharePosterActivity.SHARE_KEY)).getCode();
        assertTrue(ScreenTestSupport.asUser("GET", "/api/v2/match-shares", null).contains("\"code\":\"" + code + "\""));
    }

    @Test
    public void fineClipCutsTheMarkedMomentsAndSavesTheMergedVideo() throws Exception {
        long start = 1_765_300_000_000L;
        // The video sits in a plain cache folder, not a session folder.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "onlymarker");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File video = VideoClipUtilsTest.makeVideoIn(dir);
        LinkedHashMap<String, ArrayList<RecordBean>> markers = new LinkedHashMap<>();
        markers.put("AA:BB:CC:00:33:55", new ArrayList<>(Arrays.asList(
                new RecordBean(start + 1_000, "AA:BB:CC:00:33:55", 1, 1, 0, 0),
                new RecordBean(start + 2_500, "AA:BB:CC:00:33:55", 1, 2, 0, 0))));
        // The markers as the recording keeps them: in memory and stored.
        RecordTimeHelper.getInstance().commitMap(markers, start);

        // As the marker-only summary opens it on the picked video.
        Activity summary = Robolectric.buildActivity(Activity.class).setup().get();
        // Called as the marker-only summary calls it; the intent it starts then opens
        // FineClipActivity.
        FineClipActivity.launchWithMarkers(summary, video.getAbsolutePath(), start, "", null, "仅打点");
        Intent intent = shadowOf(summary).getNextStartedActivity();
        FineClipActivity clip = Robolectric.buildActivity(FineClipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = clip.findViewById(R.id.rv_segments);
        // Two rows, one segment per marker.
        assertEquals(2, list.getAdapter().getItemCount());

        clip.findViewById(R.id.btn_merge).performClick();
        // The merge runs off the main thread; its completion toast is awaited.
        await(() -> "精剪完成，视频已保存到相册".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        File saved = null;
        // Each repository folder name is looked up as an album folder, keeping any file that
        // starts with the fine-clip prefix.
        for (File folder : AbCameraMediaRepository.listFolders(clip)) {
            for (File f : album(folder.getName())) if (f.getName().startsWith("精剪_")) saved = f;
        }
        assertNotNull(saved);
        // Both markers (8 s before, 2 s after) cover the whole 4 s video.
        assertEquals(8.0, VideoClipUtilsTest.probeDuration(saved), 0.6);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void deletingASegmentAboveTheSelectedOneKeepsTheTrimSaveOnTheSelectedOne() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleteabove");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File video = VideoClipUtilsTest.makeVideoIn(dir);
        ArrayList<FineClipActivity.SegmentInput> inputs = new ArrayList<>();
        // Three 1 s segments of the same video: 0 to 1, 1 to 2 and 2 to 3 s.
        for (long startMs = 0L; startMs < 3_000L; startMs += 1_000L) {
            FineClipActivity.SegmentInput input = new FineClipActivity.SegmentInput();
            input.path = video.getAbsolutePath();
            input.trimStartMs = startMs;
            input.trimEndMs = startMs + 1_000L;
            inputs.add(input);
        }
        Activity session = Robolectric.buildActivity(Activity.class).setup().get();
        FineClipActivity.launchWithSegments(session, inputs, video.getAbsolutePath(), 0L, "", "片段");
        ActivityController<FineClipActivity> controller =
                Robolectric.buildActivity(FineClipActivity.class, shadowOf(session).getNextStartedActivity()).setup();
        FineClipActivity clip = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = clip.findViewById(R.id.rv_segments);
        // Reads the range text of whichever row is last at the time it is called; it is captured
        // once before any change.
        Supplier<String> lastRange = () -> ((TextView) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.tv_seg_range)).getText().toString();
        String thirdRange = lastRange.get();

        // The second segment is picked, the first deleted from its row, then the picked one's trim saved.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_seg_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clip.findViewById(R.id.btn_save_trim).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getItemCount());
        // With the first row deleted and the second one selected, saving the trim must land on the
        // selected segment, so the last row still shows the original third range.
        assertEquals(thirdRange, lastRange.get());
        // Runs the activity through pause, stop and destroy so that it ends inside this test.
        controller.pause().stop().destroy();
    }

    /** The phone's media store holding only a deleted video's row in its bin: a query must ask for trashed rows to see it. */
    public static class BinOnlyMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * This Bundle query returns row _ID 7 only when the args ask to include trashed rows, and
         * an empty cursor otherwise.
         */
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            if (args != null && args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED) == MediaStore.MATCH_INCLUDE) cursor.addRow(new Object[]{7L});
            return cursor;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection-string query always comes back empty.
            return new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void fineClipDoesNotOpenAVideoThatIsOnlyInTheBin() {
        // Registering under the MediaStore authority sends the app's media queries to this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new BinOnlyMedia());
        // The path names a file that is not on disk.
        File deleted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "abcamera/1765300000000/1765300000000.mp4");
        Activity summary = Robolectric.buildActivity(Activity.class).setup().get();
        FineClipActivity.launchWithMarkers(summary, deleted.getAbsolutePath(), 1_765_300_000_000L, "", null, "仅打点");
        FineClipActivity clip = Robolectric.buildActivity(FineClipActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        // The screen finishes during setup and shows the unavailable-video toast.
        assertTrue(clip.isFinishing());
        assertEquals("视频不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipEditScreenOpensOnASegmentAndHandsItBack() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "editsession");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File video = VideoClipUtilsTest.makeVideoIn(dir);
        FineClipActivity.Segment segment = new FineClipActivity.Segment();
        segment.startMs = 1_000L;
        segment.endMs = 3_000L;
        // As the fine clip screen opens it on its first segment (request 202, which it reads back).
        Activity clip = Robolectric.buildActivity(Activity.class).setup().get();
        // Request 202 with startActivityForResult lets the result intent be read back afterwards.
        clip.startActivityForResult(new Intent(clip, FineClipEditActivity.class)
                .putExtra(FineClipEditActivity.EXTRA_VIDEO_PATH, video.getAbsolutePath())
                .putExtra(FineClipEditActivity.EXTRA_SEGMENT, segment)
                .putExtra(FineClipEditActivity.EXTRA_POSITION, 0), 202);
        FineClipEditActivity edit = Robolectric.buildActivity(FineClipEditActivity.class, shadowOf(clip).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13_000f, edit.trimSlider.getValueTo(), 0f);
        assertEquals("剪辑区间: 1秒 - 3秒", edit.timeText.getText().toString());

        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        // The result carries back position 0 and the segment with its end still at 3000.
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(0, result.getIntExtra(FineClipEditActivity.EXTRA_POSITION, -1));
        assertEquals(3_000L, ((FineClipActivity.Segment) result.getSerializableExtra(FineClipEditActivity.EXTRA_SEGMENT)).endMs);
    }

    @Test
    public void cropScreenSavesAGifOfTheWindowAndReturnsTheChosenCloseup() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropsession");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File video = VideoClipUtilsTest.makeVideoIn(dir);
        // As the fine clip editor opens it on a segment: frame at its middle, the segment as the range.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // The segment runs from 1000 to 3000 ms; the remaining values are passed through as given.
        FineClipCropActivity.start(editor, video.getAbsolutePath(), 2_000L, 1_000L, 3_000L, 0.5f, 0.5f, 2.2f, 7);
        ActivityController<FineClipCropActivity> controller =
                Robolectric.buildActivity(FineClipCropActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        FineClipCropActivity crop = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        crop.findViewById(R.id.btn_action_gif).performClick();
        // The GIF is saved in an album folder named after the source video's directory,
        // cropsession.
        await(() -> "GIF 已保存到相册".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        List<File> gifs = album("cropsession");
        assertEquals(1, gifs.size());
        assertTrue(gifs.get(0).getName().startsWith("GIF_"));
        // 2 s is the 1000 to 3000 ms window, with ±0.3 s allowed.
        assertEquals(2.0, VideoClipUtilsTest.probeDuration(gifs.get(0)), 0.3);
        assertTrue(crop.findViewById(R.id.btn_action_gif).isSelected());

        crop.findViewById(R.id.btn_action_closeup).performClick();
        assertTrue(crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        // Choosing close-up returns that action with the same 1000 to 3000 ms window that was
        // passed in.
        assertEquals(FineClipCropActivity.ACTION_CLOSEUP, result.getIntExtra(FineClipCropActivity.RESULT_ACTION_KEY, -1));
        assertEquals(1_000L, result.getLongExtra(FineClipCropActivity.RESULT_EFFECT_WINDOW_START_KEY, -1));
        assertEquals(3_000L, result.getLongExtra(FineClipCropActivity.RESULT_EFFECT_WINDOW_END_KEY, -1));
    }

    @Test
    public void effectPreviewReturnsTheClipOrSavesItToTheAlbum() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "effect");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File clip = VideoClipUtilsTest.makeVideoIn(dir);
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        FineClipEffectPreviewActivity.start(editor, clip.getAbsolutePath(), "特写", 9);
        Intent open = shadowOf(editor).getNextStartedActivity();

        FineClipEffectPreviewActivity preview = Robolectric.buildActivity(FineClipEffectPreviewActivity.class, open).setup().get();
        // The title view comes from another module's R class.
        assertEquals("特写预览", ((TextView) preview.findViewById(cn.goodball.cut.R.id.tv_title)).getText().toString());
        preview.findViewById(R.id.btn_save).performClick();
        // Idles a full second so that the finish, posted with a delay after saving, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(clip.getAbsolutePath(), result.getStringExtra(FineClipEffectPreviewActivity.EXTRA_RESULT_VIDEO_PATH));
        // 4000 ms is the length of the generated video.
        assertEquals(4_000L, result.getLongExtra(FineClipEffectPreviewActivity.EXTRA_RESULT_DURATION_MS, 0));
        assertEquals("特写", result.getStringExtra(FineClipEffectPreviewActivity.EXTRA_RESULT_EFFECT_TAG));

        // The same intent opens a second preview; saving to the album finishes it without setting
        // a result.
        FineClipEffectPreviewActivity again = Robolectric.buildActivity(FineClipEffectPreviewActivity.class, open).setup().get();
        again.findViewById(R.id.btn_save_album).performClick();
        await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        List<File> saved = album(FineClipEffectPreviewActivity.ALBUM_FOLDER);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getName().startsWith("特写_"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void matchDataShowsThePlayersCountedByVoiceAndAnEmptySessionSaysSo() throws Exception {
        long start = 1_765_400_000_000L;
        String folder = String.valueOf(start);
        // Voice commands during the recording ("李明 3分" ...) count into the session's store.
        SessionManualPlayerStatsStore.getInstance().recordEvent(start, folder, "李明", "3分");
        SessionManualPlayerStatsStore.getInstance().recordEvent(start, folder, "李明", "助攻");
        // Two players in all (one of them with two events), so the count reads two players.
        SessionManualPlayerStatsStore.getInstance().recordEvent(start, folder, "王强", "2分");

        // As the folder list's "比赛数据" option opens it.
        Activity folders = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDataActivity.start(folders, folder, start);
        VideoDataActivity data = Robolectric.buildActivity(VideoDataActivity.class,
                shadowOf(folders).getNextStartedActivity()).setup().get();
        TextView count = data.findViewById(R.id.tv_match_count);
        // The count text is filled in by a background load.
        await(() -> count.getText().length() > 0 ? true : null);
        assertEquals("2名球员", count.getText().toString());
        assertEquals(View.VISIBLE, data.findViewById(R.id.match_stats_card).getVisibility());
        assertTrue(data.findViewById(R.id.btn_save_stats_image).isEnabled());

        // Session start + 1 has no events, so its screen should show the empty state.
        VideoDataActivity.start(folders, String.valueOf(start + 1), start + 1);
        VideoDataActivity empty = Robolectric.buildActivity(VideoDataActivity.class,
                shadowOf(folders).getNextStartedActivity()).setup().get();
        // The empty screen has no text to wait on, so the test uses time instead: 1 s of looper
        // time, a 300 ms real sleep for the background load, then another idle to run what it
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.match_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.match_stats_card).getVisibility());
        assertTrue(!empty.findViewById(R.id.btn_save_stats_image).isEnabled());
    }

    @Test
    public void deletingARecordingClearsItsSessionStatsButNotAnotherSessions() {
        long start = 1_765_600_000_000L;
        SessionManualPlayerStatsStore stats = SessionManualPlayerStatsStore.getInstance();
        // Two sessions, one ms apart, with a null folder each.
        stats.recordEvent(start, null, "李明", "3分");
        stats.recordEvent(start + 1, null, "王强", "2分");

        // The session time is read from the file name, start.mp4, and only that session's stats
        // are cleared.
        LocalVideoDataCleanup.clearVideoData(new File(AbCameraMediaRepository.getFolder(String.valueOf(start)), start + ".mp4"));
        assertTrue(stats.loadStats(start, null).isEmpty());
        assertEquals(1, stats.loadStats(start + 1, null).size());
        // A name that holds no time clears no session.
        LocalVideoDataCleanup.clearVideoData(new File("highlight.mp4"));
        assertEquals(1, stats.loadStats(start + 1, null).size());
    }

    @Test
    public void editingASegmentsNarrationStoresItAndTheRowShowsIt() throws Exception {
        long start = 1_765_700_000_000L;
        File session = AbCameraMediaRepository.getFolder(String.valueOf(start));
        assertTrue(session.mkdirs() || session.isDirectory());
        VideoClipUtilsTest.makeVideoIn(session);
        LinkedHashMap<String, ArrayList<RecordBean>> markers = new LinkedHashMap<>();
        markers.put("AA:BB:CC:00:44:66", new ArrayList<>(Arrays.asList(new RecordBean(start + 3_000, "AA:BB:CC:00:44:66", 0, 1, 0, 0))));
        new MarkerRecordRepository().saveLocal(markers, start);
        LocalVideoSelectActivity activity = Robolectric.buildActivity(LocalVideoSelectActivity.class,
                new Intent().putExtra("folder_name", String.valueOf(start))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_local_videos);
        LocalVideoSelectFragment.PreClipSegment segment =
                (LocalVideoSelectFragment.PreClipSegment) ((LocalVideoSelectAdapter) list.getAdapter()).getDatas().get(1);
        // A narration saved earlier for the segment shows under it; tapping it opens the editor on it.
        SegmentNarrationStore.getInstance().setNarration(segment.getSegmentId(), "三分出手");
        // notifyItemChanged rebinds the row so it reads the stored narration.
        list.getAdapter().notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_ai_commentary_preview).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        // The metadata line ends with the segment's range, 0 to 3 s, taken from the marker 3 s in.
        assertTrue(((TextView) editor.findViewById(R.id.tv_narration_meta)).getText().toString().endsWith("00:00 - 00:03"));
        EditText text = editor.findViewById(R.id.et_narration_text);
        assertEquals("三分出手", text.getText().toString());

        text.setText("李明底角三分命中");
        editor.findViewById(R.id.btn_narration_save).performClick();
        // After saving, both the store and the rebound row hold the new text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李明底角三分命中", SegmentNarrationStore.getInstance().getNarration(segment.getSegmentId()));
        TextView preview = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_ai_commentary_preview);
        assertEquals("李明底角三分命中", preview.getText().toString());
    }

    /** A session of one video with one marker 3 s in (its segment 0-3 s), opened as the folder list opens it. */
    static LocalVideoSelectActivity openSession(long start, String spoken) throws Exception {
        File session = AbCameraMediaRepository.getFolder(String.valueOf(start));
        assertTrue(session.mkdirs() || session.isDirectory());
        VideoClipUtilsTest.makeVideoIn(session);
        // The marker is 3 s after the start and carries a subtitle with the spoken text.
        RecordBean bean = new RecordBean(start + 3_000, "AA:BB:CC:00:55:77", 0, 1, 0, 0);
        bean.subtitles.add(new FFBuildUtil.SubtitleInfo(spoken, 1, 3));
        LinkedHashMap<String, ArrayList<RecordBean>> markers = new LinkedHashMap<>();
        markers.put("AA:BB:CC:00:55:77", new ArrayList<>(Arrays.asList(bean)));
        new MarkerRecordRepository().saveLocal(markers, start);
        LocalVideoSelectActivity activity = Robolectric.buildActivity(LocalVideoSelectActivity.class,
                new Intent().putExtra("folder_name", String.valueOf(start))).setup().get();
        // A second of looper time lets the segment list load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void aStatTaggedOnASegmentReachesTheBoxScoreAndItsCommentaryShowsWhenToggled() throws Exception {
        long start = 1_765_800_000_000L;
        String folder = String.valueOf(start);
        // A one-player roster gives the tag dialog one card for that player.
        PlayerScoreEventStore.saveRoster(folder, Arrays.asList(new PlayerManager.Player("p-li", "李明", "1")));
        LocalVideoSelectActivity activity = openSession(start, "嗯，李明底角三分命中");
        RecyclerView list = activity.findViewById(R.id.rv_local_videos);
        View row = list.findViewHolderForAdapterPosition(1).itemView;

        // The more button opens a dialog whose player cards are found by content description.
        row.findViewById(R.id.iv_more).performClick();
        ArrayList<View> cards = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(cards, "给李明记录篮板", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        cards.get(0).performClick();
        VideoDataActivity.start(activity, folder, start);
        VideoDataActivity data = Robolectric.buildActivity(VideoDataActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView count = data.findViewById(R.id.tv_match_count);
        await(() -> count.getText().length() > 0 ? true : null);
        assertEquals("1名球员", count.getText().toString());
        assertTrue(ScreenTestSupport.shows(data, "李明"));

        // The commentary is made from what was said in the segment, fillers dropped; toggled off it goes.
        row.findViewById(R.id.tv_ai_commentary_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again after the rebind because the holder's views may have changed.
        row = list.findViewHolderForAdapterPosition(1).itemView;
        TextView preview = row.findViewById(R.id.tv_ai_commentary_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("李明底角三分命中", preview.getText().toString());
        row.findViewById(R.id.tv_ai_commentary_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_ai_commentary_preview).getVisibility());
    }

    @Test
    public void aTypedNarrationIsSpokenAndBurnedIntoTheExportedHighlight() throws Exception {
        long start = 1_765_900_000_000L;
        // The spoken text is empty, so the segment has no subtitle to build commentary from.
        LocalVideoSelectActivity activity = openSession(start, "");
        RecyclerView list = activity.findViewById(R.id.rv_local_videos);
        String segmentId = ((LocalVideoSelectFragment.PreClipSegment) ((LocalVideoSelectAdapter) list.getAdapter()).getDatas().get(1)).getSegmentId();
        SegmentNarrationStore.getInstance().setNarration(segmentId, "李明底角三分命中");
        activity.findViewById(R.id.btn_export_highlight).performClick();
        TextView progress = activity.findViewById(R.id.tv_export_progress);
        String done = await(() -> progress.getText().toString().startsWith("已导出") ? progress.getText().toString() : null);
        File highlight = new File(new File(activity.getExternalFilesDir(null), "highlights"), done.substring("已导出：".length()));
        assertTrue(highlight.getName().startsWith("narrated_"));
        // The silent source now carries the spoken narration, and the plain cut is gone.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", highlight.getPath()).start();
        // The highlight now has an aac audio stream, which comes from the spoken narration.
        assertEquals("aac", new String(probe.getInputStream().readAllBytes()).trim());
        // Only one mp4 remains in the folder.
        assertEquals(1, highlight.getParentFile().listFiles((dir, name) -> name.endsWith(".mp4")).length);
    }
}
