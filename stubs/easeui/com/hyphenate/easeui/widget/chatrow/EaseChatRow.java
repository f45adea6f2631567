// Stand-in for the old EaseUI's EaseChatRow (the served 3.9.2 row follows a newer API): one message row of a
// ListView chat; subclasses inflate, find and fill their views.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList;

public abstract class EaseChatRow extends LinearLayout {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected View bubbleLayout;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;
    protected EaseChatRowActionCallback itemActionCallback;
    protected EaseMessageListItemStyle itemStyle;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        onInflateView();
        onFindViewById();
    }

    public abstract void onInflateView();

    public abstract void onFindViewById();

    public abstract void onSetUpView();

    /** The message's send state changed. */
    public abstract void onViewUpdate(EMMessage msg);

    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener,
                          EaseChatRowActionCallback itemActionCallback, EaseMessageListItemStyle itemStyle) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        this.itemActionCallback = itemActionCallback;
        this.itemStyle = itemStyle;
        onSetUpView();
        onViewUpdate(message);
        // Only bubble clicks are wired in this stub, unlike EaseUI, which also handles long
        // clicks, avatar clicks and the resend button, and fills in the timestamp, avatar and
        // nickname.
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(v -> {
                if (this.itemClickListener != null) this.itemClickListener.onBubbleClick(this.message);
            });
        }
    }

    public interface EaseChatRowActionCallback {
        void onResendClick(EMMessage message);
    }

    /** A tip message row (e.g. "message recalled") was clicked. */
    public interface OnTipMsgClickListener {
        void onTipMsgClick(EMMessage message);
    }
}
