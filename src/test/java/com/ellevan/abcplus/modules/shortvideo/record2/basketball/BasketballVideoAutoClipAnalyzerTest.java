package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

/** The court thread of a video's shot analysis (the model lease refuses, so the hoop sightings are handed to the analyzer as its detector would). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
public class BasketballVideoAutoClipAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aVideoWithSevenHoopSightingsGetsItsCourtOnceFrameAnalysisIsOver() throws Exception {
        File video = VideoClipUtilsTest.makeVideoIn(tmp.getRoot());
        BasketballShotAnalyzer analyzer = new BasketballShotAnalyzer(RuntimeEnvironment.getApplication(), true);
        for (int frame = 0; frame < 7; frame++) {
            analyzer.analyzeDetections(Collections.singletonList(new BasketballDetection(BasketballDetection.KIND_HOOP, 0.9f,
                    new RectF(0.45f, 0.2f, 0.55f, 0.3f))), 160, 120, frame * 66L, box -> 0f, (x, y) -> 0, collector -> { });
        }
        int generation = analyzer.courtGeneration;
        boolean[] cancelled = new boolean[1];
        boolean[] court = new boolean[1];
        Thread courtThread = new Thread(() -> BasketballVideoAutoClipAnalyzer.emitCourtModel(analyzer, video.getPath(), 4000L,
                new BasketballVideoAutoClipAnalyzer.Control() {
                    @Override public boolean isCancelled() { return cancelled[0]; }
                    @Override public void waitIfPaused() { }
                }, new BasketballVideoAutoClipAnalyzer.Callback() {
                    @Override public void onProgress(long timeMs, long durationMs, int attempts, int made) { }
                    @Override public void onMadeClip(@NonNull BasketballVideoAutoClipAnalyzer.MadeClip clip) { }
                    @Override public void onComplete(int totalAttempts, int totalMade, int totalClips) { }
                    @Override public void onError(@NonNull String message) { }
                    @Override public void onCancelled() { }
                    @Override public void onCourt(@Nullable BasketballCourtModel model) { court[0] = true; }
                }));
        try {
            courtThread.start();
            analyzer.finishAnalysis();
            courtThread.join(60_000L);
            assertFalse(courtThread.isAlive());
            assertTrue(court[0]);
            // The court was built at the median of the 7 sightings (no hoop would build none).
            assertEquals(generation + 1, analyzer.courtGeneration);
        } finally {
            cancelled[0] = true;
            courtThread.join();
            analyzer.release();
        }
    }
}
