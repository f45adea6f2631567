/*
 * Formats "已加入<3>个圈子" with "<>" as the separator pair. It checks that the separators are dropped,
 * that the enclosed "3" gets the inner colour, and that text outside them, such as the first
 * character, gets the outer colour.
 */
package com.evratix.common.utils;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorPhraseTest {

    @Test
    public void partsBetweenSeparatorsGetTheInnerColour() {
        Spanned text = (Spanned) ColorPhrase.from("已加入<3>个圈子").withSeparator("<>")
                .innerColor(0xFFFF0000).outerColor(0xFF333333).format();

        assertEquals("已加入3个圈子", text.toString());
        // In "已加入3个圈子" the characters 已, 加 and 入 sit at indices 0 to 2, so the range 3 to 4 is the
        // "3". Exactly one span there means the inner and outer spans do not overlap at that
        // character.
        ForegroundColorSpan[] spans = text.getSpans(3, 4, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());
        assertEquals(0xFF333333, text.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }
}
