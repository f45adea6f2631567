/*
 * Wraps an EditText with a length counter. The constructor reads the hint and maxLength from the
 * XML attributes and caps the text with a length filter. A text watcher then keeps the counter
 * current and passes each change on to the ContentChangedListener.
 */
package com.ellevan.abcplus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellevan.abcplus.R;

/**
 * Text input with a counter "12/50" under it: android:maxLength caps the text (DEFAULT_MAX_LENGTH
 * without it) and android:hint is its hint.
 */
public class UserInfoInroduceInputView extends FrameLayout {
    public static final int DEFAULT_MAX_LENGTH = 50;
    /**
     * The order matters, because the TypedArray is read by index: 0 for hint and 1 for maxLength.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.maxLength};

    private final EditText content;
    private final TextView counter;
    private final int maxLength;
    private ContentChangedListener contentChangedListener;

    public UserInfoInroduceInputView(Context context) {
        this(context, null);
    }

    public UserInfoInroduceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_user_info_inroduce_input, this, true);
        content = findViewById(R.id.et_content);
        counter = findViewById(R.id.tv_limit_tip);
        // When an attribute is not set, getInt falls back to DEFAULT_MAX_LENGTH and getText gives
        // null, so the layout's own hint stays.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence hint = a.getText(0);
        maxLength = a.getInt(1, DEFAULT_MAX_LENGTH);
        a.recycle();
        if (hint != null) content.setHint(hint);
        // Replaces any filters set by the layout. The cap applies to typing and to setText alike,
        // so by default a 60-character text is cut to 50.
        content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, whether typed or set through setText; the counter is
                // refreshed before the listener is told.
                updateCounter();
                if (contentChangedListener != null) {
                    contentChangedListener.contentChanged(s);
                }
            }
        });
        // Fills the counter once at the start (count 0 against maxLength), because the watcher
        // only runs on a change.
        updateCounter();
    }

    private void updateCounter() {
        counter.setText(getContext().getString(R.string.input_limit_format, content.length(), maxLength));
    }

    public EditText getEtContent() {
        return content;
    }

    public String getInputContent() {
        return content.getText().toString();
    }

    public void setText(CharSequence text) {
        content.setText(text);
        // Moves the cursor after the last character; the length read here is taken after the
        // filter has cut the text.
        content.setSelection(content.length());
    }

    public void setConteBackgroundRes(int resId) {
        content.setBackgroundResource(resId);
    }

    /** Told of the text after each change. */
    public void setContentChangedListener(ContentChangedListener contentChangedListener) {
        this.contentChangedListener = contentChangedListener;
    }

    public interface ContentChangedListener {
        void contentChanged(CharSequence content);
    }
}
