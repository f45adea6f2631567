/*
 * Drives VideoToolsActivity end to end under Robolectric. Each test clicks a tool and answers the
 * picker's result by hand with a VideoInfo. It then waits for the tool's asynchronous work to
 * appear as a toast, a started activity or on-screen text. await is the shared polling helper,
 * sheetWith waits for a dialog holding a given view, and pickThroughHub covers the direct launch
 * used by the follow-ball and scoreboard tests. The result extras are keyed bundle_video_info in
 * the slow-motion and GIF flows and video_info in the direct launches.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;
import com.ellevan.abcplus.modules.shortvideo.clipe.TrimmerActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.tools.follow.FollowBallToolsActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.tools.scoreboard.VideoScoreboardToolsActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.fenrerix.shortvideo.media.VideoInfo;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

import stub.server.StubServer;

/**
 * The video tools hub: a picked video becomes a slow-motion clip made by ffmpeg and saved to the album; the
 * hub's direct launches open follow-ball (which meets the refused model lease) or the scoreboard tool.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoToolsActivityTest {

    /**
     * Each test gets a fresh folder for its generated source video.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts StubServer once, before any test in the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    /** Idles the main looper until the supplier gives a value (the tools work on their own threads). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // Gives up after 60 s of wall-clock time. Each pass advances the main looper's clock by
        // 200 ms and sleeps 20 ms so background work can post back. The final assertNotNull turns
        // a timeout into a failure instead of a null return.
        long end = System.currentTimeMillis() + 60_000;
        T result = value.get();
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            result = value.get();
        }
        assertNotNull(result);
        return result;
    }

    /** A 4-second ffmpeg video, with the metadata the phone's retriever would read from it. */
    public static File video(File dir) throws Exception {
        File video = VideoClipUtilsTest.makeVideoIn(dir);
        // Robolectric's retriever returns only what is registered per path, so a 4000 ms duration
        // and a 160×120 size are added by hand. The long-video test adds a second duration for the
        // same path afterwards.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        return video;
    }

    /**
     * Accepts only a latest dialog that is showing and contains the given id. A dialog from an
     * earlier step that is still the latest but lacks the id keeps the wait going.
     */
    static Dialog sheetWith(int id) throws InterruptedException {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
        });
    }

    @Test
    public void pickedVideoIsSlowedByFfmpegAndSavedToTheAlbum() throws Exception {
        File source = video(folder.getRoot());
        VideoToolsActivity activity = Robolectric.buildActivity(VideoToolsActivity.class).setup().get();
        activity.findViewById(R.id.card_slow_motion).performClick();
        // The row opens the app's video picker for a result; the picked file is then fed back by
        // hand below.
        sheetWith(R.id.row_goodball_videos).findViewById(R.id.row_goodball_videos).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        VideoInfo info = new VideoInfo();
        info.setPath(source.getAbsolutePath());
        info.setName("上半场.mp4");
        // The cast selects the Parcelable overload of putExtra.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("bundle_video_info", (android.os.Parcelable) info));

        Dialog options = sheetWith(R.id.btn_export);
        // Chooses the 0.25 speed option before exporting.
        options.findViewById(R.id.option_speed_025).performClick();
        options.findViewById(R.id.btn_export).performClick();
        // Ends the wait on either outcome. A failed save stops the wait early and fails on the
        // assertEquals below instead of timing out. Because && binds tighter than ||, the test
        // reads as (toast not null and containing the slow-motion text) or (toast equal to the
        // failure text).
        await(() -> {
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.contains("慢镜头") || "保存到相册失败".equals(toast) ? toast : null;
        });
        assertEquals("慢镜头已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedVideoMadeAGifLandsInTheAlbumAsAGif() throws Exception {
        File source = video(folder.getRoot());
        VideoToolsActivity activity = Robolectric.buildActivity(VideoToolsActivity.class).setup().get();
        activity.findViewById(R.id.card_gif).performClick();
        sheetWith(R.id.row_goodball_videos).findViewById(R.id.row_goodball_videos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        VideoInfo info = new VideoInfo();
        info.setPath(source.getAbsolutePath());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("bundle_video_info", (android.os.Parcelable) info));

        sheetWith(R.id.btn_export).findViewById(R.id.btn_export).performClick();
        // Waits for any toast mentioning GIF; the exact text is checked on the next line.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("GIF") ? true : null);
        assertEquals("GIF 已保存到相册", ShadowToast.getTextOfLatestToast());
        // The first insert recorded on the content resolver is the album row. Its MIME type and
        // display name show that the output was stored as a GIF.
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/gif", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".gif"));
    }

    /** Opens the hub as the home card does, picks the video from the app's videos, and returns the tool it starts. */
    private Intent pickThroughHub(String title, String sourceExtra) throws Exception {
        File source = video(folder.getRoot());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // startWithTool only records an intent on home. Building the hub from that intent
        // reproduces how the home card opens it with a preset tool.
        VideoToolsActivity.startWithTool(home, title);
        Intent open = shadowOf(home).getNextStartedActivity();
        VideoToolsActivity hub = Robolectric.buildActivity(VideoToolsActivity.class, open).setup().get();
        sheetWith(R.id.row_goodball_videos).findViewById(R.id.row_goodball_videos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        VideoInfo info = new VideoInfo();
        info.setPath(source.getAbsolutePath());
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("video_info", (android.os.Parcelable) info));
        // The next started activity may still be the picker launch, so VideoSelectActivity entries
        // are skipped until a different launch appears.
        Intent tool = await(() -> {
            Intent next = shadowOf(hub).getNextStartedActivity();
            return next == null || next.getComponent().getClassName().endsWith("VideoSelectActivity") ? null : next;
        });
        assertTrue("a direct launch closes the hub", hub.isFinishing());
        // The chosen source path must reach the tool under the given extra name.
        assertEquals(source.getAbsolutePath(), tool.getStringExtra(sourceExtra));
        return tool;
    }

    @Test
    public void aLongVideoCutForTheScoreboardIsStillThereForTheToolAfterTheHubCloses() throws Exception {
        File source = video(folder.getRoot());
        // Over the ten-minute limit, so the hub asks the trimmer for a part of it.
        ShadowMediaMetadataRetriever.addMetadata(source.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "700000");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VideoToolsActivity.startWithTool(home, "加记分牌");
        // The controller is kept so the hub can be taken through pause, stop and destroy after it
        // hands off.
        ActivityController<VideoToolsActivity> controller = Robolectric.buildActivity(VideoToolsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        VideoToolsActivity hub = controller.get();
        sheetWith(R.id.row_goodball_videos).findViewById(R.id.row_goodball_videos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        VideoInfo info = new VideoInfo();
        info.setPath(source.getAbsolutePath());
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("video_info", (android.os.Parcelable) info));
        // Waits for a launch of TrimmerActivity; any other for-result launch returned first is
        // skipped and consumed.
        ShadowActivity.IntentForResult trim = await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(hub).getNextStartedActivityForResult();
            return next == null || !next.intent.getComponent().getClassName().equals(TrimmerActivity.class.getName()) ? null : next;
        });
        // The trimmer's answer returns the source path with a 0–3000 ms range to cut.
        shadowOf(hub).receiveResult(trim.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_result_video_path", source.getAbsolutePath())
                .putExtra("extra_result_start_ms", 0L).putExtra("extra_result_end_ms", 3000L));

        Intent tool = await(() -> {
            Intent next = shadowOf(hub).getNextStartedActivity();
            return next == null || !next.getComponent().getClassName().equals(VideoScoreboardToolsActivity.class.getName()) ? null : next;
        });
        assertTrue("a direct launch closes the hub", hub.isFinishing());
        // The hub is destroyed before the clip is checked. This shows that the cut file outlives
        // the hub's teardown.
        controller.pause().stop().destroy();
        File clip = new File(tool.getStringExtra(VideoScoreboardToolsActivity.EXTRA_SOURCE));
        // The tool must receive a separate file that exists, not the long source itself.
        assertTrue(!clip.equals(source) && clip.isFile());
    }

    /**
     * Returns the first view whose text contains text, failing with text as the message when none
     * does.
     */
    private static View labelled(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, !found.isEmpty());
        return found.get(0);
    }

    /**
     * Stricter than labelled: only a TextView whose whole text equals text counts, so a longer
     * label that merely contains it does not match.
     */
    private static boolean showsText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        }
        return false;
    }

    @Test
    public void followBallReadsTheVideoAndStopsAtTheRefusedModelLease() throws Exception {
        Intent tool = pickThroughHub("跟球运镜", FollowBallToolsActivity.EXTRA_SOURCE);
        assertEquals(FollowBallToolsActivity.class.getName(), tool.getComponent().getClassName());
        FollowBallToolsActivity follow = Robolectric.buildActivity(FollowBallToolsActivity.class, tool).setup().get();
        // The tool counts as ready once its header label is shown.
        await(() -> showsText(follow, "篮球 · 9:16 竖屏运镜") ? true : null);

        labelled(follow, "开始运镜").performClick();
        // With the model lease refused, the tool must show the unavailable message and keep the
        // start button showing.
        await(() -> showsText(follow, "篮球检测模型不可用") ? true : null);
        assertTrue(showsText(follow, "开始运镜"));
    }

    @Test
    public void scoresPlacedOnTheVideoAreBurnedInAndSavedWhileAVisitorStopsAtSixFreeScores() throws Exception {
        Intent tool = pickThroughHub("加记分牌", VideoScoreboardToolsActivity.EXTRA_SOURCE);
        assertEquals(VideoScoreboardToolsActivity.class.getName(), tool.getComponent().getClassName());
        VideoScoreboardToolsActivity board = Robolectric.buildActivity(VideoScoreboardToolsActivity.class, tool).setup().get();
        // Waits until the export button is enabled before tapping it.
        await(() -> labelled(board, "生成并保存到相册").isEnabled() ? true : null);

        labelled(board, "生成并保存到相册").performClick();
        // Exporting before any score is placed shows a prompt instead of starting work.
        assertTrue(showsText(board, "请先在对应时间点添加比分"));

        // A +2 tap then a +3 tap make the personal total 5, which the label checked next must
        // show.
        labelled(board, "+2").performClick();
        labelled(board, "+3").performClick();
        assertTrue(showsText(board, "个人得分 5分"));
        labelled(board, "生成并保存到相册").performClick();
        await(() -> showsText(board, "已保存到相册") || showsText(board, "生成失败，请重试") ? true : null);
        assertTrue(showsText(board, "已保存到相册"));

        // Five more +1 taps bring the placed scores to 7, past the six free ones, so export must
        // open VipActivity instead.
        for (int i = 0; i < 5; i++) labelled(board, "+1").performClick();
        labelled(board, "生成并保存到相册").performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }
}
