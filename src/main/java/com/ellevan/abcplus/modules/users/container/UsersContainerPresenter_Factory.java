/*
 * Builds a fully injected UsersContainerPresenter from four providers. newInstance runs only the
 * constructor, which takes the contract view. get() adds member injection on top of that: the
 * Application first, then injectMethods, then the BaseDynamicRepository, then the advert-list DAO.
 * This is the same order used by DaggerUsersContainerComponent.injectPresenter and
 * UsersContainerPresenter_MembersInjector.
 */
package com.ellevan.abcplus.modules.users.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UsersContainerPresenter_Factory implements Factory<UsersContainerPresenter> {

    public final Provider<UsersContainerContract.View> viewProvider;
    public final Provider<Application> applicationProvider;
    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
    public final Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanDaoProvider;

    public UsersContainerPresenter_Factory(Provider<UsersContainerContract.View> viewProvider,
                                           Provider<Application> applicationProvider,
                                           Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                           Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanDaoProvider) {
        this.viewProvider = viewProvider;
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.allAdvertListBeanDaoProvider = allAdvertListBeanDaoProvider;
    }

    public static UsersContainerPresenter_Factory create(Provider<UsersContainerContract.View> viewProvider,
                                                         Provider<Application> applicationProvider,
                                                         Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                                         Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanDaoProvider) {
        return new UsersContainerPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, allAdvertListBeanDaoProvider);
    }

    /**
     * Returns a presenter with only its view set. A caller that uses this directly must run member
     * injection afterwards, as DaggerUsersContainerComponent.providePresenter does through
     * injectPresenter.
     */
    public static UsersContainerPresenter newInstance(UsersContainerContract.View view) {
        return new UsersContainerPresenter(view);
    }

    @Override
    public UsersContainerPresenter get() {
        // Every get() calls each provider once and returns a new presenter. Whether the
        // dependencies are shared between calls depends on the providers passed to create.
        UsersContainerPresenter instance = newInstance(viewProvider.get());
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        UsersContainerPresenter_MembersInjector.injectAllAdvertListBeanDao(instance, allAdvertListBeanDaoProvider.get());
        return instance;
    }
}
