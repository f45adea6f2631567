/*
 * Declares the fragment-scoped component that injects PersonalCenterFragment, using the presenter
 * and share modules plus the objects AppComponent exports.
 */
package com.ellevan.abcplus.modules.personal_center;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(
    modules = {
        PersonalCenterPresenterModule.class,
        ShareModule.class
    },
    dependencies = {
        AppComponent.class
    }
)
public interface PersonalCenterPresenterComponent extends InjectComponent<PersonalCenterFragment> {

}
