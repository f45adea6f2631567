/*
 * A Dagger module that hands the view given to its constructor to anything in the component that
 * needs CompleteAccountContract.View.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import dagger.Module;
import dagger.Provides;

@Module
public class CompleteAccountPresenterModule {
    public CompleteAccountContract.View view;

    public CompleteAccountPresenterModule(CompleteAccountContract.View view) {
        this.view = view;
    }

    @Provides
    public CompleteAccountContract.View provideCompleteAccountContractView() {
        return view;
    }

}
