/*
 * Injects ChatInfoActivity from the app component plus the module that supplies the fragment as
 * the view, under fragment scope.
 */
package com.ellevan.abcplus.modules.chat.info;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = ChatInfoPresenterModule.class)
public interface ChatInfoComponent extends InjectComponent<ChatInfoActivity> {
}
