// Stand-in for the old EaseUI's EaseCustomChatRowProvider: the app's own row for a message, or null for the list's
// plain one.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
