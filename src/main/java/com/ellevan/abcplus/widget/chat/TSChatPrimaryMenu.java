/*
 * Finds the message EditText once the layout is inflated and puts picked emojis into it at the
 * selection.
 */
package com.ellevan.abcplus.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ellevan.abcplus.R;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenuBase;

/**
 * The chat's text-input bar (layout view_ts_chat_primary_menu): emojis picked in the emoji menu
 * are put into the text at the cursor, replacing any selected text.
 */
public class TSChatPrimaryMenu extends EaseChatPrimaryMenuBase {
    private EditText editText;

    public TSChatPrimaryMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TSChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TSChatPrimaryMenu(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Null until inflation finishes; the check below drops any emoji event that arrives before
        // then.
        editText = findViewById(R.id.et_sendmessage);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        if (editText == null || emojiContent == null) return;
        // Orders the two ends, because a selection made backwards has its start after its end:
        // 5..2 becomes 2..5, and three characters are replaced. With no selection (both -1), start
        // clamps to 0 and the emoji goes at the front.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        editText.getText().replace(start, Math.max(start, end), emojiContent);
    }
}
