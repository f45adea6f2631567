package com.ellevan.abcplus.modules.shortvideo.videostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.common.utils.SystemMediaPicker;
import com.fenrerix.shortvideo.media.VideoInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stub.server.StubServer;

/** The video picker: the recorded sessions' videos, or the phone's own picker; the chosen one goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
public class VideoSelectActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void recordedVideoIsListedAndThePickedOneIsReturned() throws Exception {
        File session = AbCameraMediaRepository.getFolder("1765500000000");
        assertTrue(session.mkdirs() || session.isDirectory());
        File video = VideoClipUtilsTest.makeVideoIn(session);

        // As the video tools and the home screen ask for one video.
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSelectActivity.startSelect(tools, true, false, false);
        ShadowActivity.IntentForResult request = shadowOf(tools).getNextStartedActivityForResult();
        assertEquals(9999, request.requestCode);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, request.intent).setup().get();
        RecyclerView list = null;
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            list = findList(picker.getWindow().getDecorView());
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) break;
            Thread.sleep(50);
        }
        assertNotNull(list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && position < 0) position = i;
        }
        assertTrue(position >= 0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        VideoInfo picked = result.getParcelableExtra("video_info");
        assertEquals(video.getAbsolutePath(), picked.getPath());
    }

    @Test
    public void videoPickedInThePhonesPickerIsCopiedAndReturned() throws Exception {
        File video = VideoClipUtilsTest.makeVideoIn(RuntimeEnvironment.getApplication().getExternalCacheDir());
        // As the multi-camera tools ask for a video from the phone.
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSelectActivity.startSelectWithOptions(tools, true, false, false, false, false);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class,
                shadowOf(tools).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("video/*", system.intent.getType());

        // The phone's picker answers with the chosen video.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        long end = System.currentTimeMillis() + 15_000;
        while (!picker.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        VideoInfo picked = shadowOf(picker).getResultIntent().getParcelableExtra("video_info");
        File copy = new File(picked.getPath());
        assertEquals(SystemMediaPicker.CACHE_DIR_PICKED_VIDEOS, copy.getParentFile().getName());
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath())));

        // A cancelled picker gives the caller nothing.
        VideoSelectActivity.startSelectWithOptions(tools, true, false, false, false, false);
        VideoSelectActivity cancelled = Robolectric.buildActivity(VideoSelectActivity.class,
                shadowOf(tools).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
