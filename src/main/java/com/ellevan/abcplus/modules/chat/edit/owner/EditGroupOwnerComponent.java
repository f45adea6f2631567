/*
 * Declares the injector for the edit-group-owner activity, combining objects exported by
 * AppComponent with the presenter module's view binding.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = EditGroupOwnerPresenterModule.class)
public interface EditGroupOwnerComponent extends InjectComponent<EditGroupOwnerActivity> {

}
