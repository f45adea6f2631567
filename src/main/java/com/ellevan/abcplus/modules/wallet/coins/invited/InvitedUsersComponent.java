/*
 * Fragment-scoped Dagger component for the invited users fragment, depending on AppComponent for
 * app-wide objects and on InvitedUsersPresenterModule for the view.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(
    dependencies = AppComponent.class,
    modules = InvitedUsersPresenterModule.class
)
public interface InvitedUsersComponent extends InjectComponent<InvitedUsersFragment> {
}
