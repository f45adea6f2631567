/*
 * Tests AIShotActivity by starting it from a plain host activity and building the screen from the
 * intent that start sent. A video pick is simulated by handing a file path back through
 * onActivityResult. One test checks the picked range label and the toast that follows a refused
 * model. Another makes a 610 s video with ffmpeg, starts analysis, finds the worker thread inside
 * cut by scanning stack traces, and destroys the screen to check that the thread ends without an
 * uncaught exception. The last saves a stored result, opens its shot preview dialog, and checks
 * that destroying the screen releases the ExoPlayer.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot;

import static com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.ellevan.abcplus.ScreenTestSupport;

import com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

/** AI shot analysis: a video picked from the phone gets a range, and its analysis stops at the refused model lease. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AIShotActivityTest {

    /**
     * A fresh folder for each test, deleted afterwards, so the generated videos do not pile up.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    /**
     * Searches the whole window by text content, which Android matches as a case-insensitive
     * substring. It returns the first match, or null, so a caller can assert that a label is
     * present.
     */
    private static View labelled(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void pickedVideoGetsARangeAndItsAnalysisReportsTheUnavailableModel() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AIShotActivity.start(home);
        // The screen is built from the intent that start actually sent, so any extras it put in
        // reach the activity.
        AIShotActivity activity = Robolectric.buildActivity(AIShotActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(labelled(activity, "暂无记录，选择一段投篮视频开始分析") != null);

        labelled(activity, "选择视频").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Choosing a video opens a system chooser; its request code is sent back below with the
        // picked path.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The picker hands back the video's path (a content Uri's descriptor can't be closed on this JVM's host).
        File video = VideoToolsActivityTest.video(folder.getRoot());
        Uri uri = Uri.parse(video.getAbsolutePath());
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(uri));

        // The range covers the whole 4 s video; the latest toast is used as the failure message if
        // the label is missing.
        assertTrue(ShadowToast.getTextOfLatestToast(), labelled(activity, "00:00 - 00:04") != null);
        labelled(activity, "开始分析").performClick();
        // Polls until any toast appears, since the analysis answers off the main thread.
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("篮球检测模型不可用", ShadowToast.getTextOfLatestToast());
        // After the refused model, the screen falls back to its home list with the pick button.
        assertTrue("back on the home list", labelled(activity, "选择视频") != null);
    }

    /** The analysis thread while it waits in the range cut; the cut's end reaches it only through the main looper, which is not run here. */
    private static Thread cutting() throws InterruptedException {
        // Polls for up to 20 s, every 10 ms; the frame must match the activity's own class name
        // and the exact method name cut.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().equals(AIShotActivity.class.getName()) && frame.getMethodName().equals("cut")) return thread.getKey();
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no range is being cut");
    }

    @Test
    public void leavingWhileTheRangeIsCutEndsTheRunWithoutACrash() throws Exception {
        // Ten minutes and ten seconds: the range stops at ten minutes, so it is cut out before the analysis.
        File video = new File(folder.getRoot(), "aishot-leave-" + System.nanoTime() + ".mp4");
        // Needs ffmpeg on the PATH. It writes a small 1 fps test pattern so the 610 s video stays
        // quick to encode.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=1", "-t", "610",
                "-pix_fmt", "yuv420p", "-c:v", "libx264", video.getPath()).redirectErrorStream(true).start();
        // The merged output is drained before waitFor, so a full pipe cannot block ffmpeg.
        ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        // The shadow retriever knows nothing about real files; 610000 ms is the same 610 s passed
        // to ffmpeg with -t.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "610000");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AIShotActivity.start(home);
        ActivityController<AIShotActivity> screen = Robolectric.buildActivity(AIShotActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AIShotActivity activity = screen.get();
        labelled(activity, "选择视频").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse(video.getAbsolutePath())));
        // The label shows the range capped at ten minutes, the case that needs a cut before
        // analysis.
        assertTrue(labelled(activity, "00:00 - 10:00") != null);

        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The previous default handler is kept and restored in finally, so later tests get it back
        // even if an assert fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on any thread is collected, including one thrown by the worker
        // after the screen is gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            labelled(activity, "开始分析").performClick();
            Thread worker = cutting();
            // The screen is torn down while the worker is still inside the cut.
            screen.pause().stop().destroy();
            // The worker gets up to 20 s to finish; one still alive afterwards fails the test.
            worker.join(20_000);
            assertFalse(worker.isAlive());
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void previewOpenWhenTheScreenIsDestroyedReleasesItsPlayer() throws Exception {
        File video = VideoToolsActivityTest.video(folder.getRoot());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // An earlier analysis of this video, with one made shot at 2 s.
        new AIShotStore(home).save(new AIShotResult(AIShotStore.Companion.makeKey(video.getAbsolutePath(), 0L), "预览销毁测试", 4.0, System.currentTimeMillis(),
                1.0, 4.0, Collections.singletonList(new AIShot("aishot-destroy-shot", 2.0, true, null, null, 2, null)), null, 0.0, 4.0,
                video.getAbsolutePath(), null, null, null));
        AIShotActivity.start(home);
        ActivityController<AIShotActivity> screen = Robolectric.buildActivity(AIShotActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AIShotActivity activity = screen.get();
        ((View) labelled(activity, "预览销毁测试").getParent().getParent()).performClick();
        ((View) labelled(activity, "命中 · 2 分").getParent()).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // Takes the first player view found in the preview dialog's window.
        PlayerView player = ScreenTestSupport.views(preview.getWindow().getDecorView(), PlayerView.class).get(0);

        screen.pause().stop().destroy();
        // Runs any release work that destroy posted on the main looper before the player is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The player must still be attached and be released, so a view whose player was simply
        // cleared does not pass.
        assertTrue("the preview's player is released", player.getPlayer() != null && ((ExoPlayer) player.getPlayer()).isReleased());
    }
}
