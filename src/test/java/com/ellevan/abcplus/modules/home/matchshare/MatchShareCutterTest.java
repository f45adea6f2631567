/*
 * Exercises MatchShareCutter.concatClips with a real ffmpeg on the host. A 6-second test recording
 * is generated, two clips are cut from it and joined into one file, and ffprobe measures the
 * result; progress must end at exactly 1.0. A second test shows that a cancel check returning true
 * makes the cut throw InterruptedException.
 */
package com.ellevan.abcplus.modules.home.matchshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MatchShareCutterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File recording() throws Exception {
        // A 6 s recording with picture and sound, as the camera would leave it.
        File source = new File(folder.getRoot(), "game.mp4");
        // The lavfi sources give a test pattern and a 440 Hz tone; -t 6 with -shortest ends the
        // file at 6 s, and ffmpeg's output goes to make.log for inspection.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=640x360:rate=30", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "6", "-c:v", "libx264", "-c:a", "aac", "-shortest", source.getPath())
                .redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "make.log")).start();
        // A non-zero exit means ffmpeg failed or is absent, and the test stops here.
        assertEquals(0, p.waitFor());
        return source;
    }

    @Test
    public void highlightsOfOnePlayerAreCutAndJoined() throws Exception {
        String source = recording().getPath();
        // The clip spans 0.5–2.0 (1.5 s) and 4.0–5.0 (1 s) add up to the 2.5 s checked below.
        List<MatchSharePlan.Clip> clips = Arrays.asList(
                new MatchSharePlan.Clip("a", "三分", source, 0.5, 2.0, 3),
                new MatchSharePlan.Clip("b", "两分", source, 4.0, 5.0, 2));
        File out = new File(folder.getRoot(), "group-0.mp4");
        List<Double> steps = new ArrayList<>();
        // The supplier answers whether the cut is cancelled, and false lets it run; every progress
        // fraction reported is collected.
        MatchShareCutter.INSTANCE.concatClips(RuntimeEnvironment.getApplication(), clips, out, () -> false,
                f -> { steps.add(f); return Unit.INSTANCE; });
        assertTrue(out.length() > 0);
        // The last progress report must be exactly 1.0.
        assertEquals(1.0, steps.get(steps.size() - 1), 0.0);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath()).start();
        double seconds = Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
        // The joined length must fall within 0.2 s of 2.5.
        assertEquals(2.5, seconds, 0.2);
    }

    @Test(expected = InterruptedException.class)
    public void aCancelledCutStops() throws Exception {
        // The source file does not exist, yet the test expects InterruptedException, because the
        // cancel check already answers true.
        MatchShareCutter.INSTANCE.concatClips(RuntimeEnvironment.getApplication(),
                Arrays.asList(new MatchSharePlan.Clip("a", "三分", "none.mp4", 0, 1, null)),
                new File(folder.getRoot(), "x.mp4"), () -> true, f -> Unit.INSTANCE);
    }
}
