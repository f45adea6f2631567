/*
 * Hosts ChatInfoFragment, passing the launching intent's extras as its arguments, and wires the
 * presenter through a component built on the app component.
 */
package com.ellevan.abcplus.modules.chat.info;

import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * Opened from a conversation with its extras (ChatActivity.EXTRA_USER_ID, EXTRA_CHAT_TYPE).
 */
public class ChatInfoActivity extends TSActivity<ChatInfoPresenter, ChatInfoFragment> {

    @Override
    public void componentInject() {
        DaggerChatInfoComponent.newBuilder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new ChatInfoPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public ChatInfoFragment getFragment() {
        Bundle bundle = getIntent().getExtras();
        // An intent without extras gets an empty bundle, so the fragment's getArguments() is not
        // null.
        return ChatInfoFragment.newInstance(bundle == null ? new Bundle() : bundle);
    }
}
