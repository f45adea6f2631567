/*
 * Dagger module that offers the view passed at construction to the graph as UserRankContract.View.
 */
package com.ellevan.abcplus.modules.rank.user;

import dagger.Module;
import dagger.Provides;

@Module
public class UserRankPresenterModule {
    public UserRankContract.View view;

    public UserRankPresenterModule(UserRankContract.View view) {
        this.view = view;
    }

    @Provides
    public UserRankContract.View provideView() {
        return view;
    }
}
