/*
 * Dagger module that keeps the QR-code view given at construction and provides it wherever
 * MyCodeContract.View is injected.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import dagger.Provides;

@dagger.Module
public class MyCodePresenterModule {
    public MyCodeContract.View view;

    public MyCodePresenterModule(MyCodeContract.View view) {
        this.view = view;
    }

    @Provides
    public MyCodeContract.View provideMyCodeContractView() {
        return this.view;
    }
}
