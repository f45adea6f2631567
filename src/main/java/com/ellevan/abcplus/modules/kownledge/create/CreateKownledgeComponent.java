/*
 * A fragment-scoped Dagger component that combines AppComponent's bindings with the contract view
 * from CreateKownledgePresenterModule and injects CreateKownledgeActivity.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = CreateKownledgePresenterModule.class, dependencies = AppComponent.class)
public interface CreateKownledgeComponent extends InjectComponent<CreateKownledgeActivity> {
}
