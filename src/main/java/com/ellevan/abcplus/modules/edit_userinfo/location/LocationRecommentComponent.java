/*
 * Declares the location screen's injector, drawing Application and ServiceManager from
 * AppComponent and the view from LocationRecommentPresenterModule, with one presenter per
 * component under FragmentScoped.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = LocationRecommentPresenterModule.class)
public interface LocationRecommentComponent extends InjectComponent<LocationRecommentActivity> {


}
