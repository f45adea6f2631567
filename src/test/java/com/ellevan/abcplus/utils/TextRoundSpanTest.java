/*
 * Checks that a TextRoundSpan built with (1, 60) reports one indented line, giving a 60 margin to
 * the paragraph's first line and 0 to later ones.
 */
package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextRoundSpanTest {

    @Test
    public void indentsOnlyTheFirstLinesByTheMargin() {
        TextRoundSpan span = new TextRoundSpan(1, 60);
        assertEquals(1, span.getLeadingMarginLineCount());
        assertEquals(60, span.getLeadingMargin(true));
        // Passing false asks about lines after the first, which get no indent.
        assertEquals(0, span.getLeadingMargin(false));
    }
}
