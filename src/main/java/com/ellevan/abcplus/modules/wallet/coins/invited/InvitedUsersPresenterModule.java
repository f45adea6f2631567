/*
 * Supplies the invited-users view given to the constructor, for injection into
 * InvitedUsersPresenter.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import dagger.Module;
import dagger.Provides;

@Module
public class InvitedUsersPresenterModule {
    public final InvitedUsersContract.View view;

    public InvitedUsersPresenterModule(InvitedUsersContract.View view) {
        this.view = view;
    }

    @Provides
    public InvitedUsersContract.View provideView() {
        return view;
    }
}
