/*
 * Fragment-scoped Dagger component that depends on AppComponent and uses VideoListPresenterModule
 * to inject VideoListActivity.
 */
package com.ellevan.abcplus.modules.shortvideo.list;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = VideoListPresenterModule.class)
public interface VideoListComponent extends InjectComponent<VideoListActivity> {

}
