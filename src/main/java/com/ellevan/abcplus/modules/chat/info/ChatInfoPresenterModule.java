/*
 * Holds the view given at construction and returns that same instance whenever
 * ChatInfoContract.View is requested.
 */
package com.ellevan.abcplus.modules.chat.info;

import dagger.Module;
import dagger.Provides;

@Module
public class ChatInfoPresenterModule {
    public final ChatInfoContract.View mView;

    public ChatInfoPresenterModule(ChatInfoContract.View view) {
        mView = view;
    }

    @Provides
    public ChatInfoContract.View provideChatInfoContractView() {
        return mView;
    }
}
