/*
 * Builds a coloured text from a pattern. from takes the pattern and the chained setters change the
 * separator and colours. format then walks the pattern once, giving each piece between an opening
 * and the next closing separator the inner colour and the rest the outer colour.
 */
package com.evratix.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the parts of a text that stand between two separator characters (e.g. "<>") with the
 * inner colour and the rest with the outer colour; the separators are dropped.
 */
public class ColorPhrase {

    private final CharSequence mPattern;
    private String mSeparator = "{}";
    private int mInnerColor = 0xFFE52E26;
    private int mOuterColor = 0xFF333333;

    private ColorPhrase(CharSequence pattern) {
        this.mPattern = pattern;
    }

    public static ColorPhrase from(CharSequence pattern) {
        return new ColorPhrase(pattern);
    }

    /**
     * Two characters: the opening and the closing separator.
     */
    public ColorPhrase withSeparator(String separator) {
        // Only the length is checked, so both characters may be the same; then they simply pair up
        // in order.
        if (separator == null || separator.length() != 2) {
            throw new IllegalArgumentException("separator must be two characters: " + separator);
        }
        this.mSeparator = separator;
        return this;
    }

    public ColorPhrase innerColor(int color) {
        this.mInnerColor = color;
        return this;
    }

    public ColorPhrase outerColor(int color) {
        this.mOuterColor = color;
        return this;
    }

    public CharSequence format() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        char open = mSeparator.charAt(0);
        char close = mSeparator.charAt(1);
        String text = mPattern == null ? "" : mPattern.toString();
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf(open, i);
            // The close is looked for after the open, so "a{b{c}d" colours "b{c" and leaves "d"
            // outer.
            int end = start < 0 ? -1 : text.indexOf(close, start + 1);
            if (start < 0 || end < 0) {
                // No complete pair is left, so the rest, any lone separator included, goes out in
                // the outer colour.
                append(builder, text.substring(i), mOuterColor);
                break;
            }
            append(builder, text.substring(i, start), mOuterColor);
            append(builder, text.substring(start + 1, end), mInnerColor);
            i = end + 1;
        }
        return builder;
    }

    private static void append(SpannableStringBuilder builder, String part, int color) {
        // Empty pieces, such as those of "{}" or of adjacent pairs, get no zero-length span.
        if (part.isEmpty()) {
            return;
        }
        int start = builder.length();
        builder.append(part);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
