/*
 * Builds a fully injected LocationSearchPresenter from three providers. get constructs it with the
 * view, then sets the application, runs the setup hook and sets the dynamic repository, in that
 * order. newInstance only constructs it and leaves those members unset. The component uses
 * newInstance this way and then fills the members itself.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LocationSearchPresenter_Factory implements Factory<LocationSearchPresenter> {
    public final Provider<LocationSearchContract.View> viewProvider;

    public final Provider<Application> mApplicationProvider;

    public final Provider<BaseDynamicRepository> mRepositoryProvider;

    public LocationSearchPresenter_Factory(Provider<LocationSearchContract.View> viewProvider,
            Provider<Application> mApplicationProvider,
            Provider<BaseDynamicRepository> mRepositoryProvider) {
        this.viewProvider = viewProvider;
        this.mApplicationProvider = mApplicationProvider;
        this.mRepositoryProvider = mRepositoryProvider;
    }

    @Override
    public LocationSearchPresenter get() {
        // Each get call asks every provider again, so providers that build new objects give each
        // presenter its own instances.
        LocationSearchPresenter instance = newInstance(viewProvider.get());
        BasePresenter_MembersInjector.injectApplication(instance, mApplicationProvider.get());
        BasePresenter_MembersInjector.injectSetup(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, mRepositoryProvider.get());
        return instance;
    }

    public static LocationSearchPresenter_Factory create(Provider<LocationSearchContract.View> viewProvider,
                                                         Provider<Application> mApplicationProvider,
                                                         Provider<BaseDynamicRepository> mRepositoryProvider) {
        return new LocationSearchPresenter_Factory(viewProvider, mApplicationProvider, mRepositoryProvider);
    }

    /**
     * Returns a presenter without application or repository; the component fills these in right
     * after calling this.
     */
    public static LocationSearchPresenter newInstance(LocationSearchContract.View rootView) {
        return new LocationSearchPresenter(rootView);
    }
}
