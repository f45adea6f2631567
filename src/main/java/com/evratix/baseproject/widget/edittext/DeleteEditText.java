/*
 * Keeps a clear icon in the end drawable slot only while the field has focus and holds text, and
 * empties the text when a touch is released over that icon. updateDeleteMark runs after every
 * edit, on every focus change and once at construction, and it keeps the other three drawable
 * slots as they were. Other touches get the normal EditText handling.
 */
package com.evratix.baseproject.widget.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.evratix.baseproject.R;

/**
 * A text field with a clear mark at its end while it holds text; tapping the mark empties it.
 */
public class DeleteEditText extends AppCompatEditText {

    private final Drawable mDeleteDrawable;

    public DeleteEditText(Context context) {
        this(context, null);
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        // Passes the platform edit text style as the default, so the field is styled like a plain
        // EditText.
        super(context, attrs, android.R.attr.editTextStyle);
        mDeleteDrawable = ContextCompat.getDrawable(context, R.drawable.ico_edit_delete_base);
        // Bounds are set once here, because setCompoundDrawablesRelative does not size the
        // drawable the way the intrinsic-bounds variant does.
        mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getIntrinsicWidth(), mDeleteDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteMark();
            }
        });
        setOnFocusChangeListener((v, hasFocus) -> updateDeleteMark());
        updateDeleteMark();
    }

    private void updateDeleteMark() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Example: focused and holding "ab" shows the icon; losing focus or deleting the last
        // character hides it.
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // In the relative slots, index 2 is the end side, so in right-to-left layouts the icon
        // sits on the left.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? mDeleteDrawable : null, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test on release: x must fall within the end padding plus the icon width, measured
        // from the end edge. With width 300, end padding 10 and a 40 px icon, left-to-right hits
        // when x is 250 or more.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                        ? event.getX() <= getPaddingEnd() + mDeleteDrawable.getIntrinsicWidth()
                        : event.getX() >= getWidth() - getPaddingEnd() - mDeleteDrawable.getIntrinsicWidth())) {
            // Clearing fires afterTextChanged, which hides the icon; returning true skips the
            // normal tap handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
