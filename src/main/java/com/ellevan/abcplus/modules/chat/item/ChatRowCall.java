/*
 * Chat row for a call record. It uses the receive or send layout by message direction, shows the
 * text body, and picks a grey (received) or blue (sent) phone or video icon from the is_voice_call
 * and is_video_call attributes.
 */
package com.ellevan.abcplus.modules.chat.item;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class ChatRowCall extends ChatBaseRow {


    public TextView contentView;
    public ImageView callTypeView;

    public ChatRowCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }


    @Override
    public void onFindViewById() {
        super.onFindViewById();
        callTypeView = (ImageView) findViewById(R.id.iv_call_type);
        contentView = (TextView) findViewById(R.id.tv_chat_content);
    }

    @Override
    public void onInflateView() {
        // The direction is read at inflate time, so the layout is fixed for the life of this row.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_chat_list_receive_call :
                        R.layout.item_chat_list_send_call
                , this);
    }

    @Override
    public void onSetUpView() {
        super.onSetUpView();

        EMTextMessageBody txtBody = null;
        try {
            // If the body is not a text body, the cast throws and the catch below leaves the
            // content and icon as they were.
            txtBody = (EMTextMessageBody) message.getBody();
            contentView.setText(txtBody.getMessage());

            // Voice is checked first, so a message flagged both ways gets the phone icon. A
            // message with neither flag keeps the layout's icon.
            if (message.getBooleanAttribute("is_voice_call", false)) {

                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    callTypeView.setImageResource(R.mipmap.btn_chat_greyphone);
                } else {
                    callTypeView.setImageResource(R.mipmap.btn_chat_bluephone);
                }

            } else if (message.getBooleanAttribute("is_video_call", false)) {
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    callTypeView.setImageResource(R.mipmap.btn_chat_greyvideo);
                } else {
                    callTypeView.setImageResource(R.mipmap.btn_chat_bluevideo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
