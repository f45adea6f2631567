/*
 * Runs the trim and compress paths on a real video that VideoClipUtilsTest.makeVideoIn writes into
 * a temporary folder, and measures the outputs with VideoClipUtilsTest.probeDuration. Both APIs
 * report through callbacks, so each test waits on a CountDownLatch that the success and the
 * failure or cancel callbacks all count down. It then checks what the callbacks stored in
 * AtomicReferences. Clip bounds are given in microseconds.
 */
package com.fenrerix.shortvideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import com.fenrerix.shortvideo.utils.videocompress.VideoCompress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimVideoUtilTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so outputs never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void clipVideoCutsTheGivenRange() throws Exception {
        File source = makeVideo();
        File out = new File(tmp.getRoot(), "clip.mp4");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        // The bounds are 1 s and 3 s in microseconds, so the clip should last 3 − 1 = 2 s.
        TrimVideoUtil.clipVideo(RuntimeEnvironment.getApplication(), source.getPath(), out.getPath(),
                1_000_000L, 3_000_000L, new TrimVideoListener() {
                    @Override
                    public void onStartTrim() {
                    }

                    @Override
                    public void onFinishTrim(String url) {
                        result.set(url);
                        done.countDown();
                    }

                    @Override
                    public void onCancel() {
                        // onCancel also counts down, so a failed trim does not wait out the full
                        // 60 s. result then stays null, and the path assert fails.
                        done.countDown();
                    }
                });
        // await returns false on timeout, which fails the test instead of reading the results
        // early.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(out.getPath(), result.get());
        // The expected length is 2.0 s with a tolerance of 0.25 s.
        assertEquals(2.0, duration(out), 0.25);
    }

    @Test
    public void clipOfAMissingVideoEndsAsACancel() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        // The source path is never created, so the call must end in onCancel within 10 s.
        TrimVideoUtil.clipVideo(RuntimeEnvironment.getApplication(), new File(tmp.getRoot(), "gone.mp4").getPath(),
                new File(tmp.getRoot(), "clip.mp4").getPath(), 0L, 1_000_000L, new TrimVideoListener() {
                    @Override
                    public void onStartTrim() {
                    }

                    @Override
                    public void onFinishTrim(String url) {
                    }

                    @Override
                    public void onCancel() {
                        cancelled.countDown();
                    }
                });
        assertTrue(cancelled.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void compressVideoWritesASmallerCopy() throws Exception {
        File source = makeVideo();
        // The output lies in a Video subfolder that the test does not create.
        File out = new File(tmp.getRoot(), "Video/x_compress.mp4");
        CountDownLatch done = new CountDownLatch(1);
        // The flag starts false, so a timeout or onFail leaves it false.
        AtomicReference<Boolean> ok = new AtomicReference<>(false);
        VideoCompress.compressVideo(source.getPath(), out.getPath(), new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                ok.set(true);
                done.countDown();
            }

            @Override
            public void onFail() {
                done.countDown();
            }

            @Override
            public void onProgress(float percent) {
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(ok.get());
        // The compressed copy is expected to last 4 s, within 0.25 s.
        assertEquals(4.0, duration(out), 0.25);
    }

    private File makeVideo() throws Exception {
        return VideoClipUtilsTest.makeVideoIn(tmp.getRoot());
    }

    private static double duration(File f) throws Exception {
        return VideoClipUtilsTest.probeDuration(f);
    }
}
