/*
 * Base chat-list row that the concrete rows extend. It binds the shared avatar, time, name and
 * send-status views, then shows the time and the sender's name and avatar. The sender's id comes
 * from the message's sender name. Its profile is cached in the TSChatMessageAdapter's user map so
 * rows for the same sender reuse it. The row reacts to status changes by switching between
 * progress, error icon and hidden states. Subclasses call super in onFindViewById and onSetUpView
 * so these views exist and are filled before their own content is bound.
 */
package com.ellevan.abcplus.modules.chat.item;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.chat.call.TSEMHyphenate;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.widget.chat.TSChatMessageAdapter;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.bean.ChatUserInfoBean;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.common.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

public class ChatBaseRow extends EaseChatRow {
    /**
     * Row type number for this kind of row; its meaning depends on how the adapter uses it.
     */
    public static final int CHAT_ROW_TYPE = 6;

    /**
     * 用户头像
     */
    public UserAvatarView avatarView;
    /**
     * 消息时间
     */
    public TextView timeView;

    /**
     * 发消息昵称
     */
    public TextView nameView;

    /**
     * 消息发送状态
     */
    public ProgressBar progressBar;
    /**
     * Optional in layouts; every use below checks it for null before touching it.
     */
    public ImageView statusView;

    /**
     * 消息回执状态view
     */
    public TextView messageStatusView;

    /**
     * The sender id rule is: "admin" maps to 0, any other sender name is looked up and parsed, and
     * a parse failure falls back to -1. So every sender whose id fails to parse shares the key -1
     * in the cache.
     */
    public ChatBaseRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);


        long userId;
        try {
            if ("admin".equals(message.getFrom())) {
                userId = 0L;
            } else {
                userId = Long.parseLong(SystemRepository.getUserIdByEMName(message.getFrom()));
            }
        } catch (NumberFormatException e) {
            userId = -1;
            e.printStackTrace();
        }

        if (adapter instanceof TSChatMessageAdapter) {
            TSChatMessageAdapter chatMessageAdapter = (TSChatMessageAdapter) adapter;
            // A profile is fetched only if the sender is not already cached. It is stored only
            // when isMessageUserInfo() is false, so such profiles are fetched again for each new
            // row.
            if (!chatMessageAdapter.getmChatUsers().containsKey(userId)) {
                ChatUserInfoBean chatUserInfoBean = TSEMHyphenate.getInstance().getChatUserInfo(userId, message);
                if (!chatUserInfoBean.isMessageUserInfo()) {
                    chatMessageAdapter.getmChatUsers().put(userId, chatUserInfoBean);
                }
            }

        }
    }

    /**
     * Repeats the constructor's id rule, then prefers the adapter's cached profile and otherwise
     * asks TSEMHyphenate. Adapters of other types always take the TSEMHyphenate path.
     */
    @NonNull
    private ChatUserInfoBean getChatUserInfoBean() {
        long userId;
        try {
            if ("admin".equals(message.getFrom())) {
                userId = 0L;
            } else {
                userId = Long.parseLong(SystemRepository.getUserIdByEMName(message.getFrom()));
            }
        } catch (NumberFormatException e) {
            userId = -1;
            e.printStackTrace();
        }
        ChatUserInfoBean chatUserInfoBean = null;
        if (adapter instanceof TSChatMessageAdapter) {
            TSChatMessageAdapter chatMessageAdapter = (TSChatMessageAdapter) adapter;
            chatUserInfoBean = chatMessageAdapter.getmChatUsers().get(userId);
        }

        if (chatUserInfoBean == null) {
            chatUserInfoBean = TSEMHyphenate.getInstance().getChatUserInfo(userId, message);
        }

        return chatUserInfoBean;
    }

    /**
     * The click value is ignored; only the user id is copied into a new bean for the profile
     * screen.
     */
    public final void openUserProfile(ChatUserInfoBean chatUserInfoBean, Void v) {

        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setUser_id(chatUserInfoBean.getUser_id());
        PersonalCenterFragment.openPersonalCenter(getContext(), userInfoBean);
    }

    /**
     * Forwards a tap on the status icon as a resend request, but only when an action callback has
     * been attached.
     */
    public final void onStatusIconClick(View view) {
        if (itemActionCallback != null) {
            itemActionCallback.onResendClick(message);
        }
    }

    public void setAckedState(boolean isAcked) {
        progressBar.setVisibility(View.GONE);
        if (statusView != null)
            statusView.setVisibility(View.GONE);
        if (isAcked) {
            messageStatusView.setVisibility(View.GONE);
        } else {
            messageStatusView.setVisibility(View.GONE);
        }
    }

    public void onMessageSuccess(EMMessage message) {
        progressBar.setVisibility(View.GONE);
        if (statusView != null)
            statusView.setVisibility(View.GONE);
        setAckedState(message.isAcked());
    }

    @Override
    public void onFindViewById() {
        avatarView = (UserAvatarView) findViewById(R.id.iv_chat_headpic);
        timeView = (TextView) findViewById(R.id.tv_chat_time);
        nameView = (TextView) findViewById(R.id.tv_chat_name);
        statusView = (ImageView) findViewById(R.id.msg_status);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        messageStatusView = (TextView) findViewById(R.id.tv_message_status);
        // The receipt view starts hidden whenever the layout has it.
        if (messageStatusView != null) {
            messageStatusView.setVisibility(View.GONE);
        }

        bubbleLayout = findViewById(R.id.rl_chat_bubble);
    }

    @Override
    public void onInflateView() {
    }

    /**
     * Unlike statusView, progressBar and messageStatusView are used without a null check here, so
     * layouts for these rows must contain them.
     */
    public void onMessageCreate() {
        progressBar.setVisibility(View.VISIBLE);
        messageStatusView.setVisibility(View.GONE);
        if (statusView != null)
            statusView.setVisibility(View.GONE);
    }

    public void onMessageError() {
        progressBar.setVisibility(View.GONE);
        messageStatusView.setVisibility(View.GONE);
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
        }
    }

    public void onMessageInProgress() {
        progressBar.setVisibility(View.VISIBLE);
        messageStatusView.setVisibility(View.GONE);
        if (statusView != null)
            statusView.setVisibility(View.GONE);
    }

    @Override
    public void onSetUpView() {
        // The first row always shows its time. Every later row compares itself with the row before
        // it in the adapter.
        if (position == 0) {
            timeView.setText(TimeUtils.getTimeFriendlyForChat(message.getMsgTime()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            EMMessage prevMessage = (EMMessage) adapter.getItem(position - 1);
            // 360000 ms is 6 minutes. A message sent 7 minutes after the one before gets a time
            // label, and one sent 2 minutes after does not.
            if (message.getMsgTime() - prevMessage.getMsgTime() >= 360000) {
                timeView.setText(TimeUtils.getTimeFriendlyForChat(message.getMsgTime()));
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }

        }

        ChatUserInfoBean userInfoBean = getChatUserInfoBean();
        //加载头像
        ImageUtils.loadChatUserHead(userInfoBean, avatarView, false);
        //移除认证view
        avatarView.setVerifyVisible(View.GONE);


        // The name shows only when the adapter allows names and the message was received. Own
        // messages never show a name, and rows under other adapter types keep the layout's
        // visibility.
        if (adapter instanceof TSChatMessageAdapter) {
            //是否显示名字（群聊）
            boolean divicesShowName = ((TSChatMessageAdapter) adapter).ismDisplayName();
            //消息属于自己
            boolean isSendDirect = EMMessage.Direct.SEND == message.direct();
            nameView.setVisibility(divicesShowName && !isSendDirect ? View.VISIBLE : View.GONE);
        }
        // The text is set even when the view stays hidden.
        nameView.setText(userInfoBean.getName());

        //限流点击
        RxView.clicks(avatarView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> openUserProfile(userInfoBean, v));
        //点击发送消息状态
        if (statusView != null) {
            statusView.setOnClickListener(v -> onStatusIconClick(v));
        }
    }

    /**
     * Statuses other than these four leave the status views unchanged.
     */
    @Override
    public void onViewUpdate(EMMessage msg) {
        switch (msg.status()) {
            case CREATE:
                onMessageCreate();
                break;
            case SUCCESS:
                onMessageSuccess(msg);
                break;
            case FAIL:
                onMessageError();
                break;
            case INPROGRESS:
                onMessageInProgress();
                break;
            default:
                break;
        }
    }
}
