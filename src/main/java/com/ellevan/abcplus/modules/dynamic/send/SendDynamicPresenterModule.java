/*
 * Holds the view given when SendDynamicActivity builds its component, and gives it to Dagger
 * wherever a SendDynamicContract.View is needed, such as the presenter's constructor.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import dagger.Module;
import dagger.Provides;

@Module
public class SendDynamicPresenterModule {
    public SendDynamicContract.View mView;

    public SendDynamicPresenterModule(SendDynamicContract.View view) {
        mView = view;
    }

    @Provides
    public SendDynamicContract.View provideSendDynamicContractView() {
        return mView;
    }
}
