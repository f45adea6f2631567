package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The court of a video's shot analysis is built at the median hoop position its frames saw. The model lease
 * refuses, so the hoop sightings are handed to the analyzer as its detector would hand them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BasketballVideoAutoClipAnalyzerTest {

    @Test
    public void sevenHoopSightingsGiveTheCourtItsHoopOnceFrameAnalysisIsOver() {
        BasketballShotAnalyzer analyzer = new BasketballShotAnalyzer(RuntimeEnvironment.getApplication(), true);
        for (int frame = 0; frame < 7; frame++) {
            float left = 0.40f + frame * 0.01f;
            analyzer.analyzeDetections(Collections.singletonList(new BasketballDetection(BasketballDetection.KIND_HOOP, 0.9f,
                    new RectF(left, 0.2f, left + 0.1f, 0.3f))), 160, 120, frame * 66L, box -> 0f, (x, y) -> 0, collector -> { });
        }
        analyzer.finishAnalysis();
        long giveUpAt = System.currentTimeMillis() + 5_000L;
        // The court thread's wait for the hoop, cut off after 5 s instead of the analysis' 20-50 s.
        Double hoopX = analyzer.medianHoopX(() -> System.currentTimeMillis() > giveUpAt);
        assertEquals(0.48, hoopX, 1e-6);
        analyzer.release();
    }
}
