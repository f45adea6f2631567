/*
 * Shows a text message body in a bubble, choosing the receive or send layout by the message's
 * direction.
 */
package com.ellevan.abcplus.modules.chat.item;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Row for text messages: the text in a bubble, on the side of whoever sent it.
 */
public class ChatRowText extends ChatBaseRow {

    public TextView contentView;

    public ChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onFindViewById() {
        super.onFindViewById();
        contentView = (TextView) findViewById(R.id.tv_chat_content);
    }

    @Override
    public void onInflateView() {
        // Any direction other than RECEIVE uses the send layout; both layouts must contain
        // tv_chat_content for onFindViewById.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_chat_list_receive_text :
                R.layout.item_chat_list_send_text, this);
    }

    @Override
    public void onSetUpView() {
        super.onSetUpView();
        // The body is cast to a text body, so this row suits only text messages.
        contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
    }
}
