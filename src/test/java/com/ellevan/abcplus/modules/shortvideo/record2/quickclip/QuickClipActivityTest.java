package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;

import stub.server.StubServer;

/** Quick clip: ranges marked on a picked video are kept as a draft and exported as one joined video. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickClipActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void markedRangesAreKeptAsADraftAndExportedAsOneVideo() throws Exception {
        File video = VideoClipUtilsTest.makeVideoIn(RuntimeEnvironment.getApplication().getCacheDir());
        // As the home screen's video menu opens it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        QuickClipActivity.start(home, video.getAbsolutePath(), "source");
        Intent open = shadowOf(home).getNextStartedActivity();
        QuickClipActivity clip = Robolectric.buildActivity(QuickClipActivity.class, open).setup().get();
        TextView records = clip.findViewById(R.id.tv_clip_records);
        assertEquals("暂无片段", records.getText().toString());

        clip.trimEditor.setTrimRangeMs(1_000L, 2_000L);
        clip.findViewById(R.id.btn_add_clip).performClick();
        // The first clip is a home score; the second is left without a team.
        ArrayList<View> teams = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(teams, "主队", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        teams.get(0).performClick();
        clip.trimEditor.setTrimRangeMs(2_000L, 4_000L);
        clip.findViewById(R.id.btn_add_clip).performClick();
        assertEquals("第1/2段 00:01-00:02\n第2/2段 00:02-00:04", records.getText().toString());

        // The marks come back when the video is opened again.
        QuickClipActivity again = Robolectric.buildActivity(QuickClipActivity.class, open).setup().get();
        assertEquals(records.getText().toString(), ((TextView) again.findViewById(R.id.tv_clip_records)).getText().toString());
        assertEquals(QuickClipScoreTimeline.TEAM_HOME, again.records.get(0).team);

        again.findViewById(R.id.btn_export_clip).performClick();
        long end = System.currentTimeMillis() + 60_000;
        while (!"导出完成".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        File output = again.lastOutputFile;
        assertNotNull(ShadowToast.getTextOfLatestToast(), output);
        assertTrue(output.getParentFile().getName().startsWith("quick_clip_"));
        // 1 s and 2 s, each cut by stream copy from the key frame before it (one a second).
        double seconds = VideoClipUtilsTest.probeDuration(output);
        assertTrue(String.valueOf(seconds), seconds > 2.5 && seconds < 4.5);
        // The clips carry the scoreboard: the export's first frame is the source's at 1 s with the board over it.
        byte[] exported = grayFrame(output, 0), source = grayFrame(video, 1);
        int changed = 0;
        for (int i = 0; i < source.length; i++) if (Math.abs((exported[i] & 0xff) - (source[i] & 0xff)) > 60) changed++;
        assertTrue(String.valueOf(changed), changed > 300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] grayFrame(File video, double seconds) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(seconds), "-i", video.getPath(),
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        return p.getInputStream().readAllBytes();
    }
}
