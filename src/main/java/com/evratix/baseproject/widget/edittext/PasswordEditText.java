/*
 * Turns an AppCompatEditText into a password field whose end compound drawable toggles masking.
 * The constructor loads and sizes both icons, then calls apply(), which sets the input type and
 * end icon from mVisible. onTouchEvent flips mVisible when a finger lifts over the end icon area
 * and calls apply() again. mVisible starts false, so the text starts masked and shows the hide
 * icon.
 */
package com.evratix.baseproject.widget.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.evratix.baseproject.R;

/**
 * A password field; tapping the eye at its end shows or hides the password.
 */
public class PasswordEditText extends AppCompatEditText {

    private final Drawable mShow;
    private final Drawable mHide;
    private boolean mVisible;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        mShow = ContextCompat.getDrawable(context, R.drawable.ico_password_show_base);
        mHide = ContextCompat.getDrawable(context, R.drawable.ico_password_hide_base);
        // Compound drawables are drawn at their own bounds, so each icon needs its intrinsic size
        // set before setCompoundDrawablesRelative uses it.
        mShow.setBounds(0, 0, mShow.getIntrinsicWidth(), mShow.getIntrinsicHeight());
        mHide.setBounds(0, 0, mHide.getIntrinsicWidth(), mHide.getIntrinsicHeight());
        apply();
    }

    private void apply() {
        setInputType(InputType.TYPE_CLASS_TEXT | (mVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Index 2 of the relative array is the end slot. The start, top and bottom drawables are
        // passed back unchanged, so only the end icon is replaced.
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], mVisible ? mShow : mHide, drawables[3]);
        // Changing the input type can move the cursor, so the cursor is put back after the last
        // character.
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch counts. In right-to-left layout the end is on the left, so x
        // must lie within the end padding plus the icon width from the left edge. Otherwise x must
        // lie within that distance of the right edge. For example, width 300, end padding 10 and
        // icon width 24 need x >= 266. mShow's width is used for both icons.
        if (event.getAction() == MotionEvent.ACTION_UP
                && (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                        ? event.getX() <= getPaddingEnd() + mShow.getIntrinsicWidth()
                        : event.getX() >= getWidth() - getPaddingEnd() - mShow.getIntrinsicWidth())) {
            mVisible = !mVisible;
            apply();
            // The lift that toggles is consumed, so the base class never sees it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
