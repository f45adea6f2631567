/*
 * Hands the view given at construction to the injector as the contract view.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import dagger.Module;
import dagger.Provides;

@Module
public class DynamicCommentTollPresenterModule {
    public DynamicCommentTollContract.View mdynamicContractView;

    public DynamicCommentTollPresenterModule(DynamicCommentTollContract.View view) {
        // Null is accepted here but rejected later, when the view is provided for the presenter.
        mdynamicContractView = view;
    }

    @Provides
    public DynamicCommentTollContract.View provideView() {
        return mdynamicContractView;
    }
}
