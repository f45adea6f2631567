/*
 * Dagger module that holds the screen's view given at construction and supplies it wherever the
 * contract's View type is injected.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import dagger.Provides;

@dagger.Module
public class CoinsObtainRulePresenterModule {

    public CoinsObtainRuleContract.View view;

    public CoinsObtainRulePresenterModule(CoinsObtainRuleContract.View view) {
        this.view = view;
    }

    @Provides
    public CoinsObtainRuleContract.View provideView(){
        return view;
    }

}
