/*
 * Dagger module that holds the view given at construction and provides it wherever
 * BindOldAccountContract.View is needed, such as the presenter's constructor.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import dagger.Provides;

@dagger.Module
public class BindOldAccountPresenterModule {
    public BindOldAccountContract.View view;

    public BindOldAccountPresenterModule(BindOldAccountContract.View view) {
        this.view = view;
    }
    @Provides
    public BindOldAccountContract.View provideBindOldAccountContractView()
    {
        return  view;
    }
}
