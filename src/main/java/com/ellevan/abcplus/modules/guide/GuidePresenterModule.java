/*
 * Dagger module that stores the view it is given and provides that same instance as
 * GuideContract.View.
 */
package com.ellevan.abcplus.modules.guide;

import dagger.Module;
import dagger.Provides;

@Module
public class GuidePresenterModule {
    public final GuideContract.View view;

    public GuidePresenterModule(GuideContract.View view) {
        this.view = view;
    }

    @Provides
    public GuideContract.View provideView() {
        return view;
    }
}
