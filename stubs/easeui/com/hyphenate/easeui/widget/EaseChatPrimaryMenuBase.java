// Stand-in for the old EaseUI's EaseChatPrimaryMenuBase (not in the served 3.9.2): the text-input bar of the chat
// input menu; emojis picked in the emoji menu are put into it.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {
    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
    }

    /** An emoji was picked: put its text into the input. */
    public abstract void onEmojiconInputEvent(CharSequence emojiContent);
}
