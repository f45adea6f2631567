package com.arthenica.ffmpegkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The FFmpegKit stand-in runs the machine's ffmpeg: a cut really makes a shorter file. */
public class FFmpegKitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static double durationOf(File file) {
        return FFprobeKit.getMediaInformation(file.getAbsolutePath()).getMediaInformation()
                .getAllProperties().optJSONObject("format").optDouble("duration");
    }

    @Test
    public void cutMakesAShorterVideoAndReportsProgressAndSuccess() throws Exception {
        File source = new File(folder.getRoot(), "source.mp4");
        FFmpegSession made = FFmpegKit.executeWithArguments(new String[]{"-y", "-f", "lavfi", "-i",
                "testsrc=duration=3:size=160x120:rate=10", "-pix_fmt", "yuv420p", source.getAbsolutePath()});
        assertTrue(made.getAllLogsAsString(0), ReturnCode.isSuccess(made.getReturnCode()));

        File cut = new File(folder.getRoot(), "cut 1.mp4");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Double> lastTime = new AtomicReference<>(0d);
        FFmpegKit.executeAsync("-y -ss 1 -i " + source.getAbsolutePath() + " -t 1 '" + cut.getAbsolutePath() + "'",
                session -> done.countDown(), null, statistics -> lastTime.set(statistics.getTime()));
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertEquals(1.0, durationOf(cut), 0.2);
        assertTrue(lastTime.get() > 0);
    }

    @Test
    public void failingCommandIsNotASuccessAndKeepsTheError() {
        FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-i", "/no/such/file.mp4", "/tmp/out.mp4"});
        assertTrue(!ReturnCode.isSuccess(session.getReturnCode()));
        assertTrue(session.getAllLogsAsString(0).contains("No such file"));
    }
}
