package com.ellevan.abcplus.modules.circle.detail;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

/**
 * @Describe 圈子详情
 */
@FragmentScoped
@Component(
        modules = {ShareModule.class, CircleDetailPresenterModule.class},
        dependencies = AppComponent.class)
public interface CircleDetailComponent extends InjectComponent<CircleDetailActivity> {
}
