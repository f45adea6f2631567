/*
 * Keeps the view it was built with and hands that same instance to whatever needs
 * UserInfoContract.View, such as the UserInfoPresenter constructor.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import dagger.Module;
import dagger.Provides;

@Module
public class UserInfoPresenterModule {
    public final UserInfoContract.View mView;

    public UserInfoPresenterModule(UserInfoContract.View view) {
        mView = view;
    }

    @Provides
    public UserInfoContract.View provideUserInfoContractView() {
        return mView;
    }
}
