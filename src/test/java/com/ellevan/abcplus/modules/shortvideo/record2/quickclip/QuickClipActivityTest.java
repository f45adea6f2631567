package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.BleScoreboardRenderer;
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
import java.util.Arrays;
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
        // Each clip's board shows its own basket: 2:0 over the first, 2:2 over the second.
        assertBoardReads(grayFrame(output, 0.5), "2", "0");
        assertBoardReads(grayFrame(output, 2), "2", "2");
        shadowOf(Looper.getMainLooper()).idle();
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
