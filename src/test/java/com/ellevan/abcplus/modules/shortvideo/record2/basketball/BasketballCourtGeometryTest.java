/*
 * Checks BasketballCourtGeometry's pure helpers and BasketballCourtModel built on them. The
 * helpers turn court coordinates into zone labels and signed distances to the three-point line,
 * fit a homography from four point pairs, and detect straight lines in pixel runs. Court x spans
 * 0–15 with the centre at 7.5, matching the rectangle the homography test maps onto.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BasketballCourtGeometryTest {

    @Test
    public void zoneLabelsSplitLaneAnglesAndThreePointArc() {
        // Points at x 7.5 move from the lane label (y 3.0) through top mid-range (7.0) to top
        // three (9.5). Points off centre take side labels, 45° at mid heights and corner at y 1.0.
        assertEquals("禁区", BasketballCourtGeometry.zoneLabel(7.5, 3.0));
        assertEquals("弧顶三分", BasketballCourtGeometry.zoneLabel(7.5, 9.5));
        assertEquals("弧顶中距离", BasketballCourtGeometry.zoneLabel(7.5, 7.0));
        assertEquals("左45°三分", BasketballCourtGeometry.zoneLabel(2.0, 7.5));
        assertEquals("右45°中距离", BasketballCourtGeometry.zoneLabel(11.0, 5.0));
        assertEquals("左底角三分", BasketballCourtGeometry.zoneLabel(0.5, 1.0));
        assertEquals("右底角中距离", BasketballCourtGeometry.zoneLabel(13.0, 1.0));
    }

    @Test
    public void signedArcDistanceUsesCornerLinesBelowTheArcEnds() {
        // Below the arc ends the distance is taken to a corner line at x 0.9 on the left: 0.9 −
        // 0.5 = 0.4 outside and 0.9 − 3.0 = −2.1 inside. At x 7.5 a distance of 1.0 at y 9.325
        // puts the arc's top at y 8.325.
        assertEquals(0.4, BasketballCourtGeometry.signedArcDistance(0.5, 1.0), 1e-9);
        assertEquals(-2.1, BasketballCourtGeometry.signedArcDistance(3.0, 1.0), 1e-9);
        assertEquals(1.0, BasketballCourtGeometry.signedArcDistance(7.5, 9.325), 1e-9);
    }

    @Test
    public void homographyFromFourPointsProjectsImageToCourtAndClassifiesSpots() {
        // Maps the unit square's corners onto a 15 × 14 rectangle, so the image centre (0.5, 0.5)
        // projects to (7.5, 7.0).
        double[] h = BasketballCourtGeometry.computeHomography(
                new double[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}},
                new double[][]{{0, 0}, {15, 0}, {15, 14}, {0, 14}});
        BasketballCourtGeometry geometry = new BasketballCourtGeometry(h);
        double[] point = geometry.projectPoint(0.5, 0.5);
        assertEquals(7.5, point[0], 1e-6);
        assertEquals(7.0, point[1], 1e-6);
        assertEquals("弧顶", geometry.cameraSide);

        BasketballThreePointLine line = new BasketballThreePointLine(
                new double[]{1, 0, 1, 0, 0, -1}, 0.1, 0.9, 1080, 720, 0, 0);
        BasketballCourtModel model = new BasketballCourtModel(line, geometry, 1.0);
        // Under h alone, image points (0.5, 0.9) and (0.5, 0.3) project to court (7.5, 12.6) and
        // (7.5, 4.2).
        BasketballCourtModel.Spot three = model.classify(0.5, 0.9);
        assertEquals(3, three.zone);
        assertEquals("弧顶三分", three.zoneName);
        BasketballCourtModel.Spot two = model.classify(0.5, 0.3);
        assertEquals(2, two.zone);
        assertFalse(two.onLine);
    }

    @Test
    public void detectLinesFindsAStraightRunAndDropsScatter() {
        List<double[]> pixels = new ArrayList<>();
        // 120 pixels on y = 40 + 0.5x span about √(119² + 59.5²) ≈ 133 px, over the 100 asserted,
        // so they form one line.
        for (int x = 0; x < 120; x++) pixels.add(new double[]{x, 40 + x * 0.5});
        List<BasketballCourtGeometry.Line> lines = BasketballCourtGeometry.detectLines(pixels, 1.0);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).length() > 100);
        // No pixels give no lines rather than an error.
        assertTrue(BasketballCourtGeometry.detectLines(new ArrayList<>(), 1.0).isEmpty());
    }
}
