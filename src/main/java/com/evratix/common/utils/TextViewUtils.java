package com.evratix.common.utils;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Sets a text on a text view with one part (from start to end) coloured and clickable; a click
 * tells the listener the part's paid note and amount, and whether the text is still locked (not
 * paid).
 */
public class TextViewUtils {

    public interface OnSpanTextClickListener {
        /**
         * @param position   where the clicked part starts
         * @param note       the paid note of the text
         * @param amount     its price
         * @param canNotRead the text is not paid for yet
         */
        void setSpanText(int position, int note, long amount, TextView view, boolean canNotRead);
    }

    private final TextView mTextView;
    private final String mText;
    private int mSpanTextColor;
    private int mStart;
    private int mEnd;
    private int mMaxLines;
    private int mNote;
    private long mAmount;
    private boolean mDisplay = true;
    private OnSpanTextClickListener mListener;

    private TextViewUtils(TextView textView, String text) {
        this.mTextView = textView;
        this.mText = text == null ? "" : text;
        this.mSpanTextColor = textView.getCurrentTextColor();
    }

    public static TextViewUtils newInstance(TextView textView, String text) {
        return new TextViewUtils(textView, text);
    }

    /**
     * The width the text takes with the paint.
     */
    public static float getTextWith(String text, Paint paint) {
        return paint.measureText(text);
    }

    public TextViewUtils spanTextColor(int color) {
        mSpanTextColor = color;
        return this;
    }

    public TextViewUtils position(int start, int end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    public TextViewUtils maxLines(int maxLines) {
        mMaxLines = maxLines;
        return this;
    }

    public TextViewUtils onSpanTextClickListener(OnSpanTextClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Whether the text may be read (it is free or paid for).
     */
    public TextViewUtils disPlayText(boolean display) {
        mDisplay = display;
        return this;
    }

    public TextViewUtils note(int note) {
        mNote = note;
        return this;
    }

    public TextViewUtils amount(long amount) {
        mAmount = amount;
        return this;
    }

    public void build() {
        if (mMaxLines > 0) {
            mTextView.setMaxLines(mMaxLines);
        }
        int start = Math.max(0, Math.min(mStart, mText.length()));
        int end = Math.max(start, Math.min(mEnd, mText.length()));
        if (start == end) {
            mTextView.setText(mText);
            return;
        }
        SpannableString spannable = new SpannableString(mText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (mListener != null) {
                    mListener.setSpanText(start, mNote, mAmount, mTextView, !mDisplay);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(mSpanTextColor);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannable);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
