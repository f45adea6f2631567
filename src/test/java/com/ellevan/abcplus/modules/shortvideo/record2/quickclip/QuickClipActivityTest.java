package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import static com.ellevan.abcplus.ScreenTestSupport.await;
import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.home.HomeShellTest;
import com.ellevan.abcplus.modules.shortvideo.record2.BleScoreboardRenderer;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivityTest;
import com.ellevan.abcplus.utils.permission.AppPermissionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer;

/** Quick clip from home's 边看边剪 tile: ranges marked on the video picked in the list are kept as a draft and exported as one joined video. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickClipActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void videoPickedFromHomesTileOpensWithItsRangesKeptAsADraftAndExportedAsOneVideo() throws Exception {
        File video = VideoClipUtilsTest.makeVideoIn(sessionFolder("1765600000000"));
        HomeActivity home = homeOfANewUser();
        // 边看边剪 → 好球集锦: the app's own list; the video tapped there goes back to home, which opens quick clip on it.
        VideoSelectActivity list = openList(home, "好球集锦");
        VideoSelectActivityTest.tapVideo(list, video);
        Intent open = nextStarted(closeList(home, list), QuickClipActivity.class);
        assertEquals(video.getAbsolutePath(), open.getStringExtra(QuickClipActivity.EXTRA_PATH));
        // Home took the result once: a second delivery would ask about the video's markers.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        QuickClipActivity clip = Robolectric.buildActivity(QuickClipActivity.class, open).setup().get();
        TextView records = clip.findViewById(R.id.tv_clip_records);
        assertEquals("暂无片段", records.getText().toString());

        clip.trimEditor.setTrimRangeMs(1_000L, 2_000L);
        clip.findViewById(R.id.btn_add_clip).performClick();
        // The first clip is a home score, the second an away one.
        pickTeam("主队");
        clip.trimEditor.setTrimRangeMs(2_000L, 4_000L);
        clip.findViewById(R.id.btn_add_clip).performClick();
        pickTeam("客队");
        assertEquals("第1/2段 00:01-00:02\n第2/2段 00:02-00:04", records.getText().toString());

        // The marks come back when the video is opened again.
        QuickClipActivity again = Robolectric.buildActivity(QuickClipActivity.class, open).setup().get();
        assertEquals(records.getText().toString(), ((TextView) again.findViewById(R.id.tv_clip_records)).getText().toString());
        assertEquals(QuickClipScoreTimeline.TEAM_HOME, again.records.get(0).team);

        File output = export(again);
        assertTrue(output.getParentFile().getName().startsWith("quick_clip_"));
        // 1 s and 2 s, each cut by stream copy from the key frame before it (one a second).
        double seconds = VideoClipUtilsTest.probeDuration(output);
        assertTrue(String.valueOf(seconds), seconds > 2.5 && seconds < 4.5);
        // The clips carry the scoreboard: the export's first frame is the source's at 1 s with the board over it.
        byte[] exported = grayFrame(output, 0), source = grayFrame(video, 1);
        int changed = 0;
        for (int i = 0; i < source.length; i++) if (Math.abs((exported[i] & 0xff) - (source[i] & 0xff)) > 60) changed++;
        assertTrue(String.valueOf(changed), changed > 300);
        // Each clip's board shows its own basket: 2:0 over the first, 2:2 over the second.
        assertBoardReads(grayFrame(output, 0.5), "2", "0");
        assertBoardReads(grayFrame(output, 2), "2", "2");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCancelledListOpensNothingAndAVideoOfThePhonesAlbumOpensAndIsExported() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        assertTrue(movies.mkdirs() || movies.isDirectory());
        PhoneAlbum.video = VideoClipUtilsTest.makeVideoIn(movies);
        Robolectric.setupContentProvider(PhoneAlbum.class, MediaStore.AUTHORITY);
        shadowOf(AppApplication.getAppInstance()).grantPermissions(AppPermissionManager.videoLibraryReadPermissions());
        HomeActivity home = homeOfANewUser();

        // The list left with back: home opens nothing.
        VideoSelectActivity cancelled = openList(home, "好球集锦");
        cancelled.onBackPressed();
        closeList(home, cancelled);
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(QuickClipActivity.class.getName(), next.getComponent().getClassName());
        }

        // 边看边剪 → 手机相册: the phone's videos; the one tapped opens in quick clip, which cuts the range marked on it.
        VideoSelectActivity list = openList(home, "手机相册");
        VideoSelectActivityTest.tapVideo(list, PhoneAlbum.video);
        Intent open = nextStarted(closeList(home, list), QuickClipActivity.class);
        assertEquals(PhoneAlbum.URI.toString(), open.getStringExtra(QuickClipActivity.EXTRA_PATH));
        QuickClipActivity clip = Robolectric.buildActivity(QuickClipActivity.class, open).setup().get();
        clip.trimEditor.setTrimRangeMs(1_000L, 3_000L);
        clip.findViewById(R.id.btn_add_clip).performClick();
        pickTeam("主队");
        double seconds = VideoClipUtilsTest.probeDuration(export(clip));
        assertTrue(String.valueOf(seconds), seconds > 1.5 && seconds < 3.5);
    }

    /** Stands for the phone's media store (a device part): its album holds one video. */
    public static class PhoneAlbum extends ContentProvider {
        static final Uri URI = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7");
        static File video;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Video.Media._ID, 7L);
            row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
            row.put(MediaStore.Video.Media.DURATION, 4000L);
            row.put(MediaStore.Video.Media.DATE_ADDED, video.lastModified() / 1000);
            row.put(MediaStore.Video.Media.DATE_MODIFIED, video.lastModified() / 1000);
            row.put(MediaStore.Video.Media.SIZE, video.length());
            row.put(MediaStore.Video.Media.WIDTH, 160);
            row.put(MediaStore.Video.Media.HEIGHT, 120);
            row.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
            row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A recorded session's folder, where the app's own list finds its videos. */
    static File sessionFolder(String name) {
        File session = AbCameraMediaRepository.getFolder(name);
        assertTrue(session.mkdirs() || session.isDirectory());
        return session;
    }

    /** Home as a new user who signed up sees it. */
    static HomeActivity homeOfANewUser() throws Exception {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(ScreenTestSupport.register("边看边剪用户", "136"), true);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Home's 边看边剪 tile, then the source in its dialog: the list it opens, waited on by home. */
    static VideoSelectActivity openList(HomeActivity home, String source) throws Exception {
        await(() -> HomeShellTest.shown(home.getWindow().getDecorView(), "边看边剪", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)).performClick();
        View sources = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) await(() -> find(sources, source)).getParent()).performClick();
        VideoSelectActivity list = Robolectric.buildActivity(VideoSelectActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(list).setCallingActivity(home.getComponentName());
        return list;
    }

    /** The list has closed: what it set as its result goes back to home. */
    static HomeActivity closeList(HomeActivity home, VideoSelectActivity list) {
        assertTrue(list.isFinishing());
        shadowOf(home).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return home;
    }

    /** 导出 pressed: the joined video, once written. */
    static File export(QuickClipActivity clip) throws Exception {
        clip.findViewById(R.id.btn_export_clip).performClick();
        return await(() -> clip.lastOutputFile, 60_000);
    }

    static void pickTeam(String team) {
        ArrayList<View> teams = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(teams, team, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        teams.get(0).performClick();
    }

    /** The frame is nearest, where the board is drawn, to the board reading home:away among the scores so far. */
    static void assertBoardReads(byte[] frame, String home, String away) {
        String[][] scores = {{"0", "0"}, {"2", "0"}, {"0", "2"}, {"2", "2"}};
        long[] distances = new long[scores.length];
        String nearest = null;
        long least = Long.MAX_VALUE;
        for (int s = 0; s < scores.length; s++) {
            Bitmap board = BleScoreboardRenderer.renderScoreboard(160, 120, Arrays.asList(
                    new BleScoreboardRenderer.Entry("home", "主队", scores[s][0], null),
                    new BleScoreboardRenderer.Entry("away", "客队", scores[s][1], null)), "", BleScoreboardRenderer.Style.SIMPLE, "比分");
            for (int i = 0; i < frame.length; i++) {
                int c = board.getPixel(i % 160, i / 160);
                if (Color.alpha(c) == 255) distances[s] += Math.abs((frame[i] & 0xff) - (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
            if (distances[s] < least) {
                least = distances[s];
                nearest = scores[s][0] + ":" + scores[s][1];
            }
        }
        assertEquals(Arrays.toString(distances), home + ":" + away, nearest);
    }

    static byte[] grayFrame(File video, double seconds) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(seconds), "-i", video.getPath(),
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        return p.getInputStream().readAllBytes();
    }
}
