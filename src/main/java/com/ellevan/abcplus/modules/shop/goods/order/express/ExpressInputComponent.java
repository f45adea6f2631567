/*
 * Dagger component for the express-input screen; it depends on the app-wide component and uses the
 * presenter module to supply the view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = ExpressInputPresenterModule.class)
public interface ExpressInputComponent extends InjectComponent<ExpressInputActivity> {
}
