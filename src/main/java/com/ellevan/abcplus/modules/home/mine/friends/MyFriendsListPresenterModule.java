/*
 * Dagger module that holds the friend-list view passed to its constructor and provides it wherever
 * MyFriendsListContract.View is injected.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import dagger.Provides;

@dagger.Module
public class MyFriendsListPresenterModule {
    public MyFriendsListContract.View view;

    public MyFriendsListPresenterModule(MyFriendsListContract.View view) {
        this.view = view;
    }

    @Provides
    public MyFriendsListContract.View provideMyFriendsListContractView() {
        return this.view;
    }
}
