// Stand-in for the old EaseUI's EaseChatMessageList (not in the served 3.9.2): only its row click listener is used.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMMessage;

public class EaseChatMessageList extends RelativeLayout {
    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface MessageListItemClickListener {
        /** A message's bubble was clicked; true when handled. */
        boolean onBubbleClick(EMMessage message);
    }
}
