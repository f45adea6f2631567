/*
 * The Dagger component that injects CertificationDetailActivity, built on AppComponent and the
 * detail presenter module.
 */
package com.ellevan.abcplus.modules.certification.detail;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = CertificationDetailPresenterModule.class)
public interface CertificationDetailComponent extends InjectComponent<CertificationDetailActivity> {
}
