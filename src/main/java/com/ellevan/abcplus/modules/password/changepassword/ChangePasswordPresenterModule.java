/*
 * Supplies the change-password view given at construction, so every request for the view gets the
 * same fragment object.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import dagger.Module;
import dagger.Provides;

@Module
public class ChangePasswordPresenterModule {

    public final ChangePasswordContract.View view;

    public ChangePasswordPresenterModule(ChangePasswordContract.View view) {
        this.view = view;
    }

    @Provides
    public ChangePasswordContract.View provideView() {
        return this.view;
    }

}
