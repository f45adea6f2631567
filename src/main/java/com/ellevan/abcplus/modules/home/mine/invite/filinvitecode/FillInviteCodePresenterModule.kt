/*
 * Supplies the view given at construction so Dagger can satisfy the presenter's injected
 * constructor.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode

import dagger.Module
import dagger.Provides

@Module
class FillInviteCodePresenterModule(
    private val view: FillInviteCodeContract.View
) {
    @Provides
    fun provideView(): FillInviteCodeContract.View {
        return this.view
    }
}
