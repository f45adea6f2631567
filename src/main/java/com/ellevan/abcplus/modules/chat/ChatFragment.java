package com.ellevan.abcplus.modules.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.chat.call.TSEMHyphenate;
import com.ellevan.abcplus.modules.chat.info.ChatInfoActivity;
import com.evratix.baseproject.base.TSFragment;
import com.google.gson.JsonObject;
import com.hyphenate.easeui.EaseConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation and the input to send more; what reaches the current user is
 * read again every few seconds while the screen shows.
 */
public class ChatFragment extends TSFragment {

    static final long POLL_INTERVAL_MS = 3000;

    public ListView mMessageList;
    public EditText mInput;
    public final List<String> mMessages = new ArrayList<>();
    public ArrayAdapter<String> mAdapter;
    public String mChatId;
    public int mChatType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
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
        return getArguments().getString(ChatActivity.EXTRA_USER_ID);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.chat_detail);
    }

    @Override
    public void setRightClick() {
        Intent intent = new Intent(getActivity(), ChatInfoActivity.class);
        intent.putExtras(getArguments());
        startActivity(intent);
    }

    @Override
    protected void initView(View rootView) {
        mChatId = getArguments().getString(ChatActivity.EXTRA_USER_ID);
        mChatType = getArguments().getInt(ChatActivity.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        mMessageList = rootView.findViewById(R.id.lv_chat_messages);
        mInput = rootView.findViewById(R.id.et_chat_input);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mMessages);
        mMessageList.setAdapter(mAdapter);
        rootView.findViewById(R.id.bt_chat_send).setOnClickListener(v -> send());
    }

    @Override
    protected void initData() {
        receive();
    }

    public void send() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TSEMHyphenate.getInstance().sendTextMessage(mChatId, mChatType, text).subscribe(message -> {
            mInput.setText("");
            show(message);
        }, throwable -> showSnackErrorMessage(getString(R.string.chat_send_failed)));
    }

    /** Shows what came for this conversation and asks again a little later. */
    public void receive() {
        TSEMHyphenate.getInstance().receiveMessages().subscribe(messages -> {
            for (JsonObject message : messages) {
                boolean group = "groupchat".equals(message.get("chat_type").getAsString());
                String conversation = group ? message.get("to").getAsString() : message.get("from").getAsString();
                if (conversation.equals(mChatId) && group == (mChatType == EaseConstant.CHATTYPE_GROUP)) {
                    show(message);
                }
            }
            schedulePoll();
        }, throwable -> schedulePoll());
    }

    private void schedulePoll() {
        mHandler.removeCallbacks(mPoll);
        if (isAdded()) {
            mHandler.postDelayed(mPoll, POLL_INTERVAL_MS);
        }
    }

    private void show(JsonObject message) {
        boolean mine = message.get("from").getAsLong() == AppApplication.getCurrentUserId();
        String text = message.getAsJsonObject("body").get("msg").getAsString();
        mMessages.add((mine ? getString(R.string.chat_me) : message.get("from").getAsString()) + "：" + text);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mPoll);
        super.onDestroyView();
    }
}
