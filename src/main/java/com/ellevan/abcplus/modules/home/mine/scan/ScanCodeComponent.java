/*
 * Declares the scan screen's injection component, which takes shared dependencies from
 * AppComponent and the view from ScanCodePresenterModule, and injects ScanCodeActivity.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = ScanCodePresenterModule.class)
public interface ScanCodeComponent extends InjectComponent<ScanCodeActivity> {
}
