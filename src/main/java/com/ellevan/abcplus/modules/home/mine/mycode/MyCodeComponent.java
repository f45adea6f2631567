/*
 * Declares the my-code component: it depends on AppComponent for app-wide objects and combines the
 * presenter and share modules to inject MyCodeActivity, under the fragment scope.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = {MyCodePresenterModule.class, ShareModule.class})
public interface MyCodeComponent extends InjectComponent<MyCodeActivity> {
}
