// Stand-in for the old EaseUI's EaseMessageAdapter (the served 3.9.2 one is a RecyclerView adapter): the messages
// of one conversation, as rows of a ListView: the app's rows where its row provider gives one, else plain text.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseMessageAdapter extends BaseAdapter {
    protected final Context context;
    protected final ListView listView;
    protected final EaseChatRow.OnTipMsgClickListener tipMsgClickListener;
    private final String toChatUsername;
    private final int chatType;
    private List<EMMessage> messages = new ArrayList<>();
    private EaseCustomChatRowProvider customRowProvider;

    public EaseMessageAdapter(Context context, String username, int chatType, ListView listView,
                              EaseChatRow.OnTipMsgClickListener tipMsgClickListener) {
        this.context = context;
        this.toChatUsername = username;
        this.chatType = chatType;
        this.listView = listView;
        this.tipMsgClickListener = tipMsgClickListener;
        refresh();
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider customRowProvider) {
        this.customRowProvider = customRowProvider;
    }

    /** Reads the conversation's messages again. */
    public void refresh() {
        EMConversation.EMConversationType type = chatType == 2 ? EMConversation.EMConversationType.GroupChat
                : chatType == 3 ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, type, true);
        messages = conversation == null ? new ArrayList<>() : new ArrayList<>(conversation.getAllMessages());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EaseChatRow chatRow = customRowProvider == null ? null : customRowProvider.getCustomChatRow(getItem(position), position, this);
        if (chatRow != null) {
            // Custom rows get a null click listener, action callback and style in this stub,
            // unlike EaseUI, which passes the list's listeners and item style, so their bubble
            // clicks reach no listener.
            chatRow.setUpView(getItem(position), position, null, null, null);
            return chatRow;
        }
        // Any message that is not text shows as an empty plain-text row in this stub, unlike
        // EaseUI, which has its own rows for images, voice, files and more.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        EMMessage message = getItem(position);
        row.setText(message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
        return row;
    }
}
