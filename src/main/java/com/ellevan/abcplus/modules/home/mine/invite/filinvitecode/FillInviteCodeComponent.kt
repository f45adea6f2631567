/*
 * Dagger component, scoped per fragment, that draws shared objects from AppComponent and the view
 * from FillInviteCodePresenterModule so the activity's inject call can wire its presenter.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(
    dependencies = [AppComponent::class]
    , modules = [FillInviteCodePresenterModule::class]
)
interface FillInviteCodeComponent : InjectComponent<FillInviteCodeActivity> {
}
