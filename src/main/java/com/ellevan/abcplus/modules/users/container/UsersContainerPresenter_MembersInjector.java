/*
 * Performs member injection for UsersContainerPresenter on an instance that has already been
 * constructed. injectMembers takes one value from each provider per call. It sets the Application,
 * runs injectMethods, sets the BaseDynamicRepository, and finally sets the advert-list DAO. It
 * follows the same order as UsersContainerPresenter_Factory.get.
 */
package com.ellevan.abcplus.modules.users.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class UsersContainerPresenter_MembersInjector implements MembersInjector<UsersContainerPresenter> {

    public final Provider<Application> applicationProvider;
    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
    public final Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanDaoProvider;

    public UsersContainerPresenter_MembersInjector(Provider<Application> applicationProvider,
                                                   Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                                   Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanDaoProvider) {
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.allAdvertListBeanDaoProvider = allAdvertListBeanDaoProvider;
    }

    public static MembersInjector<UsersContainerPresenter> create(Provider<Application> applicationProvider,
                                                                  Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                                                  Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanDaoProvider) {
        return new UsersContainerPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, allAdvertListBeanDaoProvider);
    }

    /**
     * The base-class members are set before the presenter's own DAO field, following the order
     * shared with UsersContainerPresenter_Factory.get.
     */
    @Override
    public void injectMembers(UsersContainerPresenter instance) {
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        injectAllAdvertListBeanDao(instance, allAdvertListBeanDaoProvider.get());
    }

    /**
     * Static, so the factory and the component can set the field directly without an injector
     * instance. The assignment writes the field itself, so mAllAdvertListBeanGreenDao must stay
     * visible to this package.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.users.container.UsersContainerPresenter.mAllAdvertListBeanGreenDao")
    public static void injectAllAdvertListBeanDao(UsersContainerPresenter instance, AllAdvertListBeanGreenDaoImpl mAllAdvertListBeanGreenDao) {
        instance.mAllAdvertListBeanGreenDao = mAllAdvertListBeanGreenDao;
    }
}
