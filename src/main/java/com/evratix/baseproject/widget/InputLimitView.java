/*
 * Builds a horizontal bar in code: an EditText that takes the spare width and a send label at its
 * end. A tap on send passes the text to the send listener and then empties the box. A single
 * inserted "@" fires the at listener, and appendAt then inserts a name at the cursor. Both
 * listeners are optional fields set after construction.
 */
package com.evratix.baseproject.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The comment input bar a screen shows over its content: a text box and a send button. Send
 * hands the typed text on and clears the box; typing "@" asks the screen to pick a user.
 */
public class InputLimitView extends LinearLayout {

    /**
     * Receives the send view and the text exactly as typed, with its spaces.
     */
    public interface OnSendClickListener {
        void onSendClick(View v, String text);
    }

    /**
     * Fired when exactly one character is inserted and it is '@'.
     */
    public interface OnAtTriggerListener {
        void onAtTrigger();
    }

    private final EditText mEtContent;
    private final TextView mBtSend;
    private OnSendClickListener mOnSendClickListener;
    private OnAtTriggerListener mOnAtTriggerListener;

    public InputLimitView(Context context) {
        this(context, null);
    }

    public InputLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 8 dp truncated to whole pixels; used for the bar's padding and doubled for the send
        // button's sides.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mEtContent = new EditText(context);
        mEtContent.setTextSize(14);
        // Width 0 with weight 1 makes the box fill whatever width the send button leaves.
        addView(mEtContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mBtSend = new TextView(context);
        mBtSend.setText("发送");
        mBtSend.setTextColor(Color.WHITE);
        mBtSend.setBackgroundColor(Color.parseColor("#4A90E2"));
        mBtSend.setPadding(padding * 2, padding, padding * 2, padding);
        addView(mBtSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mBtSend.setOnClickListener(v -> {
            String text = mEtContent.getText().toString();
            // Whitespace-only text is not sent and stays in the box; with no listener set, the
            // text is also kept.
            if (TextUtils.isEmpty(text.trim()) || mOnSendClickListener == null) {
                return;
            }
            // The box is cleared only after the listener returns, so the listener can still read
            // the text through getEtContent.
            mOnSendClickListener.onSendClick(v, text);
            mEtContent.setText("");
        });
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means one character was inserted at start. Typing '@' fires this,
                // pasting longer text that contains '@' does not, and deleting never does because
                // count is then 0.
                if (count == 1 && s.charAt(start) == '@' && mOnAtTriggerListener != null) {
                    mOnAtTriggerListener.onAtTrigger();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public EditText getEtContent() {
        return mEtContent;
    }

    public void setEtContentHint(String hint) {
        mEtContent.setHint(hint);
    }

    public void setSendButtonVisiable(boolean visible) {
        mBtSend.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Puts the picked user's name after the "@" that was typed.
     */
    public void appendAt(String name) {
        // getSelectionStart is the cursor position, or -1 when the box has no selection; in that
        // case the name is added at the end.
        int index = mEtContent.getSelectionStart();
        if (index < 0) {
            mEtContent.append(name + " ");
        } else {
            // With text "hi @" and the cursor at 4, the result is "hi @" followed by the name and
            // a space, and the space ends the mention.
            mEtContent.getText().insert(index, name + " ");
        }
    }

    public void getFocus() {
        mEtContent.requestFocus();
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        mOnSendClickListener = listener;
    }

    public void setOnAtTriggerListener(OnAtTriggerListener listener) {
        mOnAtTriggerListener = listener;
    }
}
