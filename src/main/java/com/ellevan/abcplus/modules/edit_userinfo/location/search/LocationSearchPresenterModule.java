/*
 * Supplies the search view given at construction to the component, which passes it to the
 * presenter's constructor.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import dagger.Module;
import dagger.Provides;

/**
 * 这里写类功能：搜索
 */
@Module
public class LocationSearchPresenterModule {
    public LocationSearchContract.View view;

    public LocationSearchPresenterModule(LocationSearchContract.View rootView) {
        this.view = rootView;
    }

    @Provides
    public LocationSearchContract.View proviewView(){
        return view;
    }
}
