/*
 * Hands the view it was built with to Dagger wherever UserRuleContract.View is injected.
 */
package com.ellevan.abcplus.modules.register.rule

import dagger.Module
import dagger.Provides

@Module
class UserRulePresenterModule(private val mView: UserRuleContract.View) {

    @Provides
    fun getView(): UserRuleContract.View {
        return mView
    }
}
