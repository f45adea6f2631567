/*
 * Hosts the location search fragment and routes activity events to it. The container fragment is
 * used as the search view, so it is the view the presenter reports to. The fragment receives the
 * intent's extras, every activity result and the first chance to handle back presses.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class LocationSearchActivity extends TSActivity<LocationSearchPresenter, LocationSearchFragment> {

    @Override
    public void componentInject() {
        // mContanierFragment must already be set when this runs; otherwise the module holds a null
        // view and creating the presenter throws.
        DaggerLocationSearchComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new LocationSearchPresenterModule(mContanierFragment))
                .build()
                .inject(this);

    }

    @Override
    public LocationSearchFragment getFragment() {
        // Passes the whole extras bundle, which is null when the intent carries none, to the
        // fragment's factory.
        return LocationSearchFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment after the base handling, whatever the request
        // code.
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 部分页面中的复杂事件需要重写 onBackPressed ，当重写的时候需要判断是否已经拦截事件处理
        if (!mContanierFragment.interceptBackPressed()) {
            super.onBackPressed();
        }
    }
}
