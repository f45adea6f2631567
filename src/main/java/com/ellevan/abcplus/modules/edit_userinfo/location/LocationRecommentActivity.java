/*
 * Hosts the location screen's fragment, injects its presenter through the location component, and
 * forwards activity results and back presses to that fragment.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class LocationRecommentActivity extends TSActivity<LocationRecommentPresenter, LocationRecommentFragment> {


    @Override
    public void componentInject() {
        // The module receives mContanierFragment as the contract view, so that field must already
        // hold the fragment when injection runs.
        DaggerLocationRecommentComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .locationRecommentPresenterModule(new LocationRecommentPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public LocationRecommentFragment getFragment() {
        // Passes the launching intent's extras straight into the fragment.
        return LocationRecommentFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen on back is up to the fragment.
        mContanierFragment.onBackPressed();
    }
}
