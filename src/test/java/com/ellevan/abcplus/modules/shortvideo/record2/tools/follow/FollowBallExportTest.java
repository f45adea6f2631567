/*
 * Runs the follow-ball export path with the ffmpeg binary and FFmpegKit. It first generates a 2 s,
 * 320×180 clip and turns a made-up ball track into camera frames with FollowBallRoutePlanner. The
 * frames are written as an ffmpeg filter script, and the export command built from that script
 * runs asynchronously. The test passes when the camera centre moves right with the ball and ffmpeg
 * succeeds with non-empty output.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FollowBallExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ballTrackBecomesAFollowingCropRenderedByFfmpeg() throws Exception {
        File input = new File(folder.getRoot(), "game.mp4");
        // Needs ffmpeg on the PATH. lavfi testsrc renders 2 s at 30 fps, and a non-zero exit code
        // fails the test right here.
        Process make = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=320x180:rate=30", "-t", "2", "-pix_fmt", "yuv420p", input.getAbsolutePath())
                .redirectErrorStream(true).start();
        assertEquals(0, make.waitFor());

        // The ball crosses the frame from left to right in two seconds.
        List<FollowBallRoutePlanner.TrackPoint> track = new ArrayList<>();
        // 21 points at 0.1 s steps cover 0 to 2.0 s, with x running from 0.1 to 0.9 in 0.04 steps.
        // For example, i = 10 gives t = 1.0 and x = 0.5, with a 0.04-wide box centred on x.
        for (int i = 0; i <= 20; i++) {
            double x = 0.1 + 0.8 * i / 20.0;
            track.add(new FollowBallRoutePlanner.TrackPoint(i * 0.1, x, 0.5, 0.9f, true, null, false,
                    new FollowBallRoutePlanner.Box(x - 0.02, 0.48, 0.04, 0.04)));
        }
        FollowBallCameraPlanner.Geometry geometry = new FollowBallCameraPlanner.Geometry(320, 180);
        List<FollowBallCameraPlanner.Frame> frames = FollowBallRoutePlanner.buildFrames(
                track, new FollowBallRoutePlanner.Court(), geometry, 2.0);
        // The last frame's centre must lie to the right of the first, following the ball.
        assertTrue(frames.get(frames.size() - 1).center.x > frames.get(0).center.x);

        File script = new File(folder.getRoot(), "follow.txt");
        File output = new File(folder.getRoot(), "follow.mp4");
        FollowBallExportCommand.writeFilterScript(script, frames, geometry, 2.0);
        String command = FollowBallExportCommand.buildExportCommand(input.getAbsolutePath(), output.getAbsolutePath(), script, 2000L);
        CountDownLatch done = new CountDownLatch(1);
        // The completion callback counts the latch down; the other two callbacks are left null.
        FFmpegSession session = FFmpegKit.executeAsync(command, s -> done.countDown(), null, null);
        assertTrue(done.await(120, TimeUnit.SECONDS));
        // If ffmpeg does not succeed, the session's full log becomes the failure message.
        assertTrue(session.getAllLogsAsString(0), ReturnCode.isSuccess(session.getReturnCode()));
        assertTrue(output.length() > 0);
    }
}
