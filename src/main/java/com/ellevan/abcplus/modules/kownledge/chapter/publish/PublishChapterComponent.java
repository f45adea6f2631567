/*
 * Declares the injector for PublishChapterActivity, built from PublishChapterPresenterModule, with
 * AppComponent supplying the application and the ServiceManager.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = PublishChapterPresenterModule.class, dependencies = AppComponent.class)
public interface PublishChapterComponent extends InjectComponent<PublishChapterActivity> {

}
