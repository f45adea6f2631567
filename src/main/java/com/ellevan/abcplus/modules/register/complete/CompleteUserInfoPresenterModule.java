/*
 * Supplies the view given to its constructor as the CompleteUserInfoContract.View binding, so the
 * presenter receives its view through injection.
 */
package com.ellevan.abcplus.modules.register.complete;

import dagger.Module;
import dagger.Provides;

@Module
public class CompleteUserInfoPresenterModule {


    public CompleteUserInfoContract.View view;

    public CompleteUserInfoPresenterModule(CompleteUserInfoContract.View view) {
        this.view = view;
    }

    @Provides
    public CompleteUserInfoContract.View provideView() {
        return view;
    }

}
