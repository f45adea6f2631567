/*
 * Holds the express input view given at construction and returns that same reference from
 * provideView, which the injection graph calls whenever it needs the view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import dagger.Module;
import dagger.Provides;

/**
 * description : 快递单号录入
 */
@Module
public class ExpressInputPresenterModule {

    public ExpressInputContract.View view;

    public ExpressInputPresenterModule(ExpressInputContract.View view) {
        this.view = view;
    }

    @Provides
    public ExpressInputContract.View provideView() {
        return view;
    }

}
