/*
 * Pins ImageUtils' pure helpers with plain JUnit and no Robolectric runner: how resize parameters
 * are added to an image address, and where its size thresholds fall.
 */
package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageUtilsTest {

    @Test
    public void resizeParametersAreAddedToTheAddress() {
        assertEquals("http://h/a.png?w=100&h=50&q=80", ImageUtils.getImageResizeUrl("http://h/a.png", 100, 50, 80));
        // A zero width and height add no w or h, and an address with a query gets '&' instead of
        // '?'.
        assertEquals("http://h/a.png?x=1&q=100", ImageUtils.getImageResizeUrl("http://h/a.png?x=1", 0, 0, 100));
        assertEquals("", ImageUtils.getImageResizeUrl((String) null, 10, 10, 100));
    }

    @Test
    public void imageKindsFollowTheirSizeAndType() {
        assertTrue(ImageUtils.imageIsGif("image/gif"));
        assertFalse(ImageUtils.imageIsGif("image/png"));
        // Long: taller than three widths.
        assertTrue(ImageUtils.isLongImage(3001, 1000));
        // Exactly three widths is not long, so the comparison is strictly greater.
        assertFalse(ImageUtils.isLongImage(3000, 1000));
        assertTrue(ImageUtils.isWithOrHeightOutOfBounds(4097, 100));
        assertFalse(ImageUtils.isWithOrHeightOutOfBounds(4096, 4096));
        // 4096 by 4096 is within bounds yet counts as a big large image, so the two checks use
        // different limits.
        assertTrue(ImageUtils.isBigLargeImage(4096, 4096));
        assertFalse(ImageUtils.isBigLargeImage(1080, 1920));
    }
}
