/*
 * Shows one conversation's messages in a ListView through TSChatMessageAdapter, and sends text,
 * cards and call invitations through TSEMHyphenate. Setup runs in order: initView reads the chat
 * id and type from the arguments and wires the adapter and buttons, then initData sends any
 * pending card and starts reading. Each send or receive is an Observable that refreshes the
 * adapter on success. receive() reschedules itself on a main-thread Handler after each result,
 * success or error, until the fragment is detached. chatRow picks the row class for each message
 * from its attributes.
 */
package com.ellevan.abcplus.modules.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.modules.chat.call.BaseCallActivity;
import com.ellevan.abcplus.modules.chat.call.BaseCallFragment;
import com.ellevan.abcplus.modules.chat.call.TSEMHyphenate;
import com.ellevan.abcplus.modules.chat.info.ChatInfoActivity;
import com.ellevan.abcplus.modules.chat.item.ChatRowActivities;
import com.ellevan.abcplus.modules.chat.item.ChatRowCall;
import com.ellevan.abcplus.modules.chat.item.ChatRowCircle;
import com.ellevan.abcplus.modules.chat.item.ChatRowGoods;
import com.ellevan.abcplus.modules.chat.item.ChatRowText;
import com.ellevan.abcplus.widget.chat.TSChatMessageAdapter;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.em.bean.TSEMFeatures;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import rx.Observable;

/**
 * The messages of one conversation, in the chat rows, and the input to send more; what reaches the
 * current user is read again every few seconds while the screen shows, each message into its own
 * conversation. Opened from a goods or an activity, that card is sent first; a user can be called.
 */
public class ChatFragment extends TSFragment {

    /**
     * This is the gap between the end of one read and the start of the next, not a fixed rate,
     * because the next poll is queued only after the previous result arrives.
     */
    static final long POLL_INTERVAL_MS = 3000;

    public ListView mMessageList;
    public EditText mInput;
    public TSChatMessageAdapter mAdapter;
    public String mChatId;
    public int mChatType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks find and drop a pending poll before another
     * is queued.
     */
    private final Runnable mPoll = this::receive;

    public static ChatFragment newInstance(Bundle bundle) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public String setCenterTitle() {
        String id = getArguments().getString(ChatActivity.EXTRA_USER_ID);
        // A missing type counts as a single chat, the same default initView uses.
        boolean single = getArguments().getInt(ChatActivity.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE) == EaseConstant.CHATTYPE_SINGLE;
        UserInfoBean user = single ? AppApplication.getAppInstance().getAuthRepository().getUserInfoBeanGreenDao().getUserInfoById(id) : null;
        // For a single chat the title is the stored user's name, else the name carried by their
        // latest received message, else the id (senderName falls back to it). For a group the
        // title is the id itself.
        return user != null ? user.getName() : single ? BaseCallFragment.senderName(id) : id;
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.chat_detail);
    }

    @Override
    public void setRightClick() {
        Intent intent = new Intent(getActivity(), ChatInfoActivity.class);
        // The info screen gets the same extras, so it knows the chat id and type.
        intent.putExtras(getArguments());
        startActivity(intent);
    }

    @Override
    protected void initView(View rootView) {
        mChatId = getArguments().getString(ChatActivity.EXTRA_USER_ID);
        mChatType = getArguments().getInt(ChatActivity.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        mMessageList = rootView.findViewById(R.id.lv_chat_messages);
        mInput = rootView.findViewById(R.id.et_chat_input);
        mAdapter = new TSChatMessageAdapter(getContext(), mChatId, mChatType, mMessageList, null);
        mAdapter.setCustomChatRowProvider(this::chatRow);
        mMessageList.setAdapter(mAdapter);
        rootView.findViewById(R.id.bt_chat_send).setOnClickListener(v -> send());
        rootView.findViewById(R.id.bt_chat_voice_call).setOnClickListener(v -> call(false));
        rootView.findViewById(R.id.bt_chat_video_call).setOnClickListener(v -> call(true));
        // Call buttons are shown only for one-to-one chats, because sendCallMessage always
        // addresses a single chat.
        rootView.findViewById(R.id.ll_chat_calls).setVisibility(mChatType == EaseConstant.CHATTYPE_SINGLE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // The card send and the first read both run asynchronously, so their results can come back
        // in either order.
        sendCard();
        receive();
    }

    /** The row of message: a card by its kind, a call's record, or a text. */
    public EaseChatRow chatRow(EMMessage message, int position, BaseAdapter adapter) {
        // A non-empty ts_features attribute marks a card, and its JSON type picks the row. An
        // activity type and a circle type get their own rows, and any other type, including a
        // missing one, is drawn as goods.
        String features = message.getStringAttribute(TSEMHyphenate.ATTR_FEATURES, "");
        if (!features.isEmpty()) {
            String type = new Gson().fromJson(features, TSEMFeatures.class).getType();
            if (TSEMFeatures.TYPE_ACTIVITY.equals(type)) {
                return new ChatRowActivities(getContext(), message, position, adapter, null);
            }
            return TSEMFeatures.TYPE_CIRCLE.equals(type) ? new ChatRowCircle(getContext(), message, position, adapter)
                    : new ChatRowGoods(getContext(), message, position, adapter);
        }
        // Invitations carry a boolean voice or video flag and are drawn as a call record; every
        // remaining message is drawn as plain text.
        if (message.getBooleanAttribute(TSEMHyphenate.ATTR_VOICE_CALL, false) || message.getBooleanAttribute(TSEMHyphenate.ATTR_VIDEO_CALL, false)) {
            return new ChatRowCall(getContext(), message, position, adapter);
        }
        return new ChatRowText(getContext(), message, position, adapter);
    }

    /** The goods or the activity the screen was opened with goes to the chat as its card. */
    public void sendCard() {
        GoodsBean goods = getArguments().getParcelable(ChatActivity.EXTRA_GOODS);
        ActivitiesBean activity = getArguments().getParcelable(ChatActivity.EXTRA_ACTIVITIES);
        TSEMFeatures features = new TSEMFeatures();
        String title;
        // Goods wins when both extras are present. With neither, nothing is sent and the arguments
        // are left as they are.
        if (goods != null) {
            features.setId(goods.getId().intValue());
            features.getData().setTitle(title = goods.getTitle());
            // The int casts drop any fractional part, so a price of 19.9 would go out as 19.
            features.getData().setPrice((int) goods.getPrice());
            features.getData().setPoints((int) goods.getScore());
            // Only the first photo's image URL is used, and only when the list is non-empty and
            // that photo has an image; otherwise the card has no image.
            if (goods.getPhotos() != null && !goods.getPhotos().isEmpty() && goods.getPhotos().get(0).getImage() != null) {
                features.getData().setImage(goods.getPhotos().get(0).getImage().getUrl());
            }
        } else if (activity != null) {
            features.setType(TSEMFeatures.TYPE_ACTIVITY);
            features.setId((int) activity.getId());
            TSEMFeatures.EMActivityBean card = new TSEMFeatures.EMActivityBean();
            card.setTitle(title = activity.getTitle());
            card.setDate(activity.getDate());
            card.setArea(activity.getArea());
            card.setAddress(activity.getAddress());
            card.setExpense((int) activity.getExpense());
            card.setWant_joins_count(activity.getWant_joins_count());
            card.setInteresteds_count(activity.getInteresteds_count());
            // An activity without an avatar gets a null image rather than failing.
            card.setImage(activity.getAvatar() == null ? null : activity.getAvatar().getUrl());
            features.setActivity(card);
        } else {
            return;
        }
        // Sent once: turning the screen does not send it again.
        getArguments().remove(ChatActivity.EXTRA_GOODS);
        getArguments().remove(ChatActivity.EXTRA_ACTIVITIES);
        // Each branch that reaches this line has set title, so it always carries the card's title
        // as the message text.
        show(TSEMHyphenate.getInstance().sendFeaturesMessage(mChatId, mChatType, features, title));
    }

    /** Rings the user: the invitation goes through the chat, and the call screen waits for the answer. */
    public void call(boolean video) {
        // The invitation is sent and the call screen opened at once, without waiting for the
        // send's result.
        show(TSEMHyphenate.getInstance().sendCallMessage(mChatId, video,
                getString(video ? R.string.chat_video_call : R.string.chat_voice_call)));
        if (video) {
            BaseCallActivity.startVideoCall(getContext(), mChatId, false);
        } else {
            BaseCallActivity.startVoiceCall(getContext(), mChatId, false);
        }
    }

    public void send() {
        // Input is trimmed, so text made only of whitespace sends nothing.
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TSEMHyphenate.getInstance().sendTextMessage(mChatId, mChatType, text).subscribe(message -> {
            // The input is cleared only after the server accepts the message, so a failed send
            // keeps the text for another try.
            mInput.setText("");
            mAdapter.refresh();
        }, throwable -> showSnackErrorMessage(getString(R.string.chat_send_failed)));
    }

    /**
     * Card and call sends share this handling: refresh the list on success, or show a snackbar on
     * failure.
     */
    private void show(Observable<EMMessage> sending) {
        sending.subscribe(message -> mAdapter.refresh(), throwable -> showSnackErrorMessage(getString(R.string.chat_send_failed)));
    }

    /** Shows this conversation as it stands now that what came is read, and asks again a little later. */
    public void receive() {
        // TSEMHyphenate has already appended each received message to its conversation, so a
        // refresh of the adapter is enough to show new ones.
        TSEMHyphenate.getInstance().receiveMessages().subscribe(messages -> {
            mAdapter.refresh();
            // Reading continues after errors too, so a failed request only delays the next read.
            schedulePoll();
        }, throwable -> schedulePoll());
    }

    private void schedulePoll() {
        // Removing first keeps at most one poll pending, even when initData and a queued callback
        // both call receive() close together.
        mHandler.removeCallbacks(mPoll);
        // Once the fragment is detached, no new poll is queued, so the loop stops on its own.
        if (isAdded()) {
            mHandler.postDelayed(mPoll, POLL_INTERVAL_MS);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any poll still queued on the Handler when the view goes away.
        mHandler.removeCallbacks(mPoll);
        super.onDestroyView();
    }
}
