package com.evratix.baseproject.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that cuts a (spanned) text that runs past its max lines, ending it with "…" and
 * leaving extraNums characters of room on the last line; it tells its listener whether the text
 * reached the line limit. In a list, the width it will have is given before layout.
 */
public class SpanTextViewWithEllipsize extends AppCompatTextView {

    public interface OnHasMaxLinesListener {
        void hasMaxLines(boolean hasMaxLines);
    }

    private static final String ELLIPSIS = "…";

    private int mFutureTextViewWidth;
    private int mExtraNums;
    private OnHasMaxLinesListener mHasMaxLinesListener;

    public SpanTextViewWithEllipsize(Context context) {
        super(context);
    }

    public SpanTextViewWithEllipsize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFutureTextViewWidth(int width) {
        mFutureTextViewWidth = width;
    }

    public int getFutureTextViewWidth() {
        return mFutureTextViewWidth;
    }

    public void setExtraNums(int extraNums) {
        mExtraNums = extraNums;
    }

    public int getExtraNums() {
        return mExtraNums;
    }

    public void setHasMaxLinesListener(OnHasMaxLinesListener listener) {
        mHasMaxLinesListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        int width = getWidth() > 0 ? getWidth() : mFutureTextViewWidth;
        super.setText(width > 0 ? ellipsize(text, width) : text, type);
    }

    /**
     * Sets the text again for the given width (a row reused in a list).
     */
    public void updateForRecyclerView(CharSequence text, int width) {
        super.setText(width > 0 ? ellipsize(text, width) : text, BufferType.NORMAL);
    }

    private CharSequence ellipsize(CharSequence text, int width) {
        if (text == null) {
            return null;
        }
        int maxLines = getMaxLines();
        int contentWidth = Math.max(1, width - getPaddingLeft() - getPaddingRight());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), contentWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        boolean hasMaxLines = maxLines > 0 && maxLines != Integer.MAX_VALUE && layout.getLineCount() >= maxLines;
        if (mHasMaxLinesListener != null) {
            mHasMaxLinesListener.hasMaxLines(hasMaxLines);
        }
        if (!hasMaxLines || layout.getLineCount() == maxLines) {
            return text;
        }
        int end = layout.getLineEnd(maxLines - 1) - mExtraNums - ELLIPSIS.length();
        end = Math.max(0, Math.min(end, text.length()));
        while (end > 0 && (text.charAt(end - 1) == '\n' || Character.isHighSurrogate(text.charAt(end - 1)))) {
            end--;
        }
        return new SpannableStringBuilder(text, 0, end).append(ELLIPSIS);
    }
}
