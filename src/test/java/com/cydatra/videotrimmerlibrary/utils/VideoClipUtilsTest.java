/*
 * Checks VideoClipUtils on real files made and measured with the host's ffmpeg and ffprobe: two
 * cuts of a generated source are timed, merged by AWMp4ParserHelper and timed again, and a missing
 * source must throw IOException.
 */
package com.cydatra.videotrimmerlibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class VideoClipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 4-second video with a key frame every second, made with Debian's ffmpeg. */
    public static File makeVideoIn(File dir) throws Exception {
        File video = new File(dir, "source.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "4", "-g", "10", "-pix_fmt", "yuv420p", "-c:v", "libx264", video.getPath())
                .redirectErrorStream(true).start();
        // Output is read to the end before waitFor so a full pipe cannot stall ffmpeg; a non-zero
        // exit fails the test.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return video;
    }

    public static double probeDuration(File video) throws Exception {
        // csv=p=0 prints just the duration in seconds, the only text parseDouble then reads.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(out);
    }

    @Test
    public void clipsTwoPartsAndMergesThem() throws Exception {
        File source = makeVideoIn(tmp.getRoot());
        File first = new File(tmp.getRoot(), "a.mp4");
        File second = new File(tmp.getRoot(), "b.mp4");
        // Start and end are in milliseconds, as the expected lengths show: 0 to 1000 is about 1 s,
        // 2000 to 4000 about 2 s.
        VideoClipUtils.clipVideo(source.getPath(), first.getPath(), 0, 1000);
        VideoClipUtils.clipVideo(source.getPath(), second.getPath(), 2000, 4000);
        assertEquals(1.0, probeDuration(first), 0.25);
        assertEquals(2.0, probeDuration(second), 0.25);

        File merged = new File(tmp.getRoot(), "out/merged.mp4");
        AWMp4ParserHelper.mergeVideos(Arrays.asList(first.getPath(), second.getPath()), merged.getPath());
        // The merged length should be the sum, 1 + 2 = 3 s, with a 0.3 s tolerance.
        assertEquals(3.0, probeDuration(merged), 0.3);
    }

    @Test
    public void missingSourceFails() {
        assertThrows(IOException.class, () -> VideoClipUtils.clipVideo(
                new File(tmp.getRoot(), "none.mp4").getPath(), new File(tmp.getRoot(), "x.mp4").getPath(), 0, 1000));
    }
}
