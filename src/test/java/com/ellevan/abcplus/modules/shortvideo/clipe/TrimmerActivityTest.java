/*
 * Checks the trimmer in its two modes against a video made by the clip utilities' test helper.
 * Asked for a result with a 2 s limit, the trimmer's end starts at 2000 ms, and confirming cuts a
 * file of about 2 s whose path and 0–2000 ms range come back in the result intent. Started by path
 * without a limit, the end is the full 4000 ms, and confirming saves the cut and reports its path
 * in a toast. The local waitFor drives the main looper until the fragment's trimming flag clears.
 */
package com.ellevan.abcplus.modules.shortvideo.clipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stub.server.StubServer;

/** The trimmer: at most the caller's limit of the video is cut into a new file, returned or saved. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
public class TrimmerActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    /**
     * Runs the main looper in 100 ms steps, with short real sleeps that give other threads time,
     * until the fragment stops trimming or 30 s pass; the last idle drains whatever the finish
     * posted.
     */
    private static void waitFor(TrimmerFragment trimmer) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (trimmer.trimming && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void limitedRangeIsCutAndReturnedOrSaved() throws Exception {
        File video = VideoClipUtilsTest.makeVideoIn(RuntimeEnvironment.getApplication().getCacheDir());
        // As the video tools ask for a clip of at most 2 s.
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        // 2 is the limit in seconds, as the 2000 ms end asserted below shows.
        TrimmerActivity.startTrimmerForResult(tools, video.getAbsolutePath(), 2, 7);
        // The for-result request is read back so its intent can build the trimmer.
        ShadowActivity.IntentForResult request = shadowOf(tools).getNextStartedActivityForResult();
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, request.intent).setup().get();
        TrimmerFragment trimmer = (TrimmerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The end starts at the limit, 2000 ms, though the video is longer.
        assertEquals(2_000L, trimmer.trimEditor.getTrimEndMs());

        trimmer.mToolbarRight.performClick();
        waitFor(trimmer);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        File cut = new File(result.getStringExtra(TrimmerFragment.EXTRA_RESULT_VIDEO_PATH));
        // The duration is probed from the cut file and must be within 0.3 s of the 2 s asked for.
        assertEquals(2.0, VideoClipUtilsTest.probeDuration(cut), 0.3);
        // The -1 defaults make a missing extra fail these checks.
        assertEquals(0L, result.getLongExtra(TrimmerFragment.EXTRA_RESULT_START_MS, -1));
        assertEquals(2_000L, result.getLongExtra(TrimmerFragment.EXTRA_RESULT_END_MS, -1));

        // Opened from the picker without a result wanted: the whole video, saved and said so.
        TrimmerActivity.startTrimmerWithPath(tools, video.getAbsolutePath(), 0L, true, null);
        // No result is wanted here, so the plain started intent is used.
        TrimmerActivity saver = Robolectric.buildActivity(TrimmerActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        TrimmerFragment second = (TrimmerFragment) saver.getSupportFragmentManager().getFragments().get(0);
        // Without a limit the range spans the whole 4 s video.
        assertEquals(4_000L, second.trimEditor.getTrimEndMs());
        second.mToolbarRight.performClick();
        waitFor(second);
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        // The toast starts with a fixed prefix followed by the saved path, and the toast text
        // doubles as the failure message.
        assertTrue(toast, toast.startsWith("已保存："));
        // The path after the prefix is probed: the saved file holds the whole 4 s.
        assertEquals(4.0, VideoClipUtilsTest.probeDuration(new File(toast.substring("已保存：".length()))), 0.3);
    }
}
