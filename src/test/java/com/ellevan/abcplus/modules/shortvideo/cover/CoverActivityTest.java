/*
 * Drives the cover screen twice from a bare host activity under Robolectric, with the stub server
 * running and FfprobeMetadataRetriever shadowing metadata reads. A generated video's path is
 * passed to CoverActivity.start, the started intent is checked, and the activity is built from it.
 * The first run waits for the fragment to learn the clip's duration, taps the toolbar's right
 * button and expects the same path list back plus a non-empty JPEG. The second run flips the first
 * boolean to true and expects an immediate finish with RESULT_OK and no result intent.
 */
package com.ellevan.abcplus.modules.shortvideo.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stub.server.StubServer;

/** The cover screen: a frame of the video becomes the JPEG cover returned with the videos; in preview the video is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
public class CoverActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the stub server once for the class, with a null seed argument.
        StubServer.start(null);
    }

    @Test
    public void pickedFrameIsSavedAsTheCoverOrThePreviewedVideoIsDropped() throws Exception {
        File video = VideoClipUtilsTest.makeVideoIn(RuntimeEnvironment.getApplication().getCacheDir());
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(video.getAbsolutePath()));
        Activity publisher = Robolectric.buildActivity(Activity.class).setup().get();
        // Flags false, true, false select the cover-saving run; only the first flag changes for
        // the second run below.
        CoverActivity.start(publisher, paths, false, true, false);
        ShadowActivity.IntentForResult request = shadowOf(publisher).getNextStartedActivityForResult();
        // The cover screen must be started for a result with request code 1999 so the caller can
        // match the reply.
        assertEquals(1999, request.requestCode);
        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class, request.intent).setup().get();
        CoverFragment cover = (CoverFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // One 30-second deadline covers both waits below, so a slow duration probe leaves less
        // time for the save.
        long end = System.currentTimeMillis() + 30_000;
        // The duration arrives asynchronously; each pass advances the main looper 100 ms and
        // sleeps 50 ms of real time so background work can post back.
        while (cover.durationMs == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The generated clip is expected to be 4 seconds long.
        assertEquals(4_000L, cover.durationMs);

        cover.mToolbarRight.performClick();
        // Finishing is polled rather than asserted at once because here it happens only after
        // further looper work.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Intent result = shadowOf(activity).getResultIntent();
        // The path list comes back unchanged under the "path" extra, beside the cover's file path.
        assertEquals(paths, result.getStringArrayListExtra("path"));
        File jpeg = new File(result.getStringExtra(CoverFragment.EXTRA_COVER_PATH));
        assertTrue(jpeg.length() > 0);

        CoverActivity.start(publisher, paths, true, false, false);
        CoverActivity preview = Robolectric.buildActivity(CoverActivity.class,
                shadowOf(publisher).getNextStartedActivityForResult().intent).setup().get();
        CoverFragment previewCover = (CoverFragment) preview.getSupportFragmentManager().getFragments().get(0);
        previewCover.mToolbarRight.performClick();
        // In this run the click finishes the activity synchronously, with no looper idling.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The caller gets only RESULT_OK, with no data.
        assertNull(shadowOf(preview).getResultIntent());
    }
}
