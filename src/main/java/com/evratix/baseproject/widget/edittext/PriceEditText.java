/*
 * Restricts an AppCompatEditText to a decimal price and converts between its text and a double.
 * The constructor sets a numeric decimal input type and installs filter, which checks the text
 * each edit would produce against a pattern built from mPriceIntLength. setPrice and
 * getDoublePrice format and parse that text.
 */
package com.evratix.baseproject.widget.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A price field: digits with at most two decimals, and at most priceIntLength digits before the
 * point.
 */
public class PriceEditText extends AppCompatEditText {

    /**
     * Maximum number of digits before the point. filter reads it on every edit, so
     * setPriceIntLength affects later edits, not text already present.
     */
    private int mPriceIntLength = 8;

    public PriceEditText(Context context) {
        this(context, null);
    }

    public PriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{this::filter});
    }

    public void setPriceIntLength(int priceIntLength) {
        mPriceIntLength = priceIntLength;
    }

    private CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        // result is the text as it would be after the edit. Returning null keeps the edit and ""
        // drops it. With 8 integer digits, "12.34" passes, while "12.345" and "1.2.3" fail. A lone
        // "." also passes, because both parts allow zero digits.
        return result.isEmpty() || result.matches("\\d{0," + mPriceIntLength + "}(\\.\\d{0,2})?") ? null : "";
    }

    /**
     * Shows a price in yuan, with at most two decimals and none when whole.
     */
    public void setPrice(double price) {
        // Whole values print without a point, so 12.0 gives "12". Other values round half up to
        // two places and lose trailing zeros, so 2.5 becomes "2.50" and then "2.5".
        String text = price == Math.floor(price) ? String.valueOf((long) price)
                : java.math.BigDecimal.valueOf(price).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        setText(text);
        setSelection(length());
    }

    /**
     * The price entered; 0 when empty.
     */
    public double getDoublePrice() {
        String text = getText() == null ? "" : getText().toString();
        // filter lets a lone point through but Double.parseDouble rejects it, so it reads as 0,
        // the same as empty text.
        if (TextUtils.isEmpty(text) || text.equals(".")) {
            return 0;
        }
        return Double.parseDouble(text);
    }
}
