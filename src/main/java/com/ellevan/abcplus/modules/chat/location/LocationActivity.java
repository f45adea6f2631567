/*
 * Hosts the location search screen in a LocationFragment and wires its presenter through the
 * location component, passing the hosted fragment as the contract view.
 */
package com.ellevan.abcplus.modules.chat.location;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 地址搜索页面
 *
 */
public class LocationActivity extends TSActivity<LocationPresenter, LocationFragment> {

    @Override
    public void componentInject() {
        // A new component is built on every call, so each injection gives the activity a fresh
        // presenter.
        DaggerLocationComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .locationPresenterModule(new LocationPresenterModule(mContanierFragment))
                .build().inject(this);
    }

    @Override
    public LocationFragment getFragment() {
        return new LocationFragment();
    }

}
