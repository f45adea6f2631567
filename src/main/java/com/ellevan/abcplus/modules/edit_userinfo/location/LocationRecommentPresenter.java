/*
 * Gives the view its hot-city list in two stages. Local hot cities are pushed at once, then a
 * repository request replaces them if it returns a non-empty list of names, which are first
 * wrapped into LocationBean objects. If the request errors or fails, the local list stays in
 * place.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.evratix.common.dagger.scope.FragmentScoped;
import com.evratix.common.mvp.i.IBaseView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * @describe 城市选择
 */
@FragmentScoped
public class LocationRecommentPresenter extends AppBasePresenter<LocationRecommentContract.View>
        implements LocationRecommentContract.Presenter {

    /**
     * Only the view comes through the constructor. The context and repository of the base classes
     * are set after construction, so they can't be used in here.
     */
    @Inject
    public LocationRecommentPresenter(LocationRecommentContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getHotCity() {
        // Show the local hot cities first, then refresh them from the repository.
        mRootView.updateHotCity(LocalCityDataSource.getHotCities(mContext));
        // The repository emits plain city names, and map turns them into beans before the
        // subscriber sees them.
        addSubscribe(mBaseDynamicRepository.getHoCity()
                .map(LocationRecommentPresenter::toLocationBeans)
                .subscribe(new BaseSubscribeForV2<List<LocationBean>>() {

                    @Override
                    public void onSuccess(List<LocationBean> locationBeans) {
                        // A null or empty reply is ignored so the local list shown above is not
                        // wiped.
                        if (locationBeans != null && !locationBeans.isEmpty()) {
                            ((LocationRecommentContract.View) currentView(LocationRecommentPresenter.this))
                                    .updateHotCity(locationBeans);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        // Keep the local hot cities on error.
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // Ignore optional hot-city refresh failures.
                    }
                }));
    }

    /**
     * Lets the anonymous subscriber reach mRootView through the presenter. Callers must cast the
     * result back to the contract view.
     */
    public static IBaseView currentView(LocationRecommentPresenter presenter) {
        return presenter.mRootView;
    }

    /**
     * Makes one bean per name, in order, and sets only the name: ["A", "B"] gives two beans. A
     * null list throws NullPointerException in the loop.
     */
    public static List<LocationBean> toLocationBeans(List<String> cities) {
        List<LocationBean> locationBeans = new ArrayList<>();
        for (String city : cities) {
            LocationBean locationBean = new LocationBean();
            locationBean.setName(city);
            locationBeans.add(locationBean);
        }
        return locationBeans;
    }
}
