/*
 * Builds a CompleteAccountPresenter for Dagger. Each of the six providers is held as a field, and
 * get constructs the presenter with the view, then fills its injected fields and calls its
 * injected methods. Injection runs from base class to subclass: BasePresenter's application and
 * methods, then AppBasePresenter's dynamic repository, then this presenter's three fields. Each
 * get call creates a new presenter and takes a value from every provider.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CompleteAccountPresenter_Factory implements Factory<CompleteAccountPresenter> {

    /**
     * Only viewProvider feeds the constructor; the other five supply the field and base-class
     * injection done in get.
     */
    public final Provider<CompleteAccountContract.View> viewProvider;
    public final Provider<Application> applicationProvider;
    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
    public final Provider<UserInfoRepository> userInfoRepositoryProvider;
    public final Provider<AuthRepository> authRepositoryProvider;
    public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

    public CompleteAccountPresenter_Factory(Provider<CompleteAccountContract.View> viewProvider, Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<UserInfoRepository> userInfoRepositoryProvider, Provider<AuthRepository> authRepositoryProvider, Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider) {
        this.viewProvider = viewProvider;
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.userInfoRepositoryProvider = userInfoRepositoryProvider;
        this.authRepositoryProvider = authRepositoryProvider;
        this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    }

    @Override
    public CompleteAccountPresenter get() {
        CompleteAccountPresenter instance = newInstance(viewProvider.get());
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        // injectMethods is called after the application is injected and before any repository is
        // set, so whatever it invokes runs on a presenter whose repository fields are still unset.
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        // These three calls reuse the static setters of CompleteAccountPresenter_MembersInjector,
        // so each field assignment is written once for both the factory and the members injector.
        CompleteAccountPresenter_MembersInjector.injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
        CompleteAccountPresenter_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
        CompleteAccountPresenter_MembersInjector.injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
        return instance;
    }

    public static CompleteAccountPresenter_Factory create(Provider<CompleteAccountContract.View> viewProvider, Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<UserInfoRepository> userInfoRepositoryProvider, Provider<AuthRepository> authRepositoryProvider, Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider) {
        return new CompleteAccountPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, userInfoRepositoryProvider, authRepositoryProvider, userInfoBeanGreenDaoProvider);
    }

    /**
     * newInstance only calls the constructor and injects no fields, so callers that use it
     * directly must inject the members themselves.
     */
    public static CompleteAccountPresenter newInstance(CompleteAccountContract.View view) {
        return new CompleteAccountPresenter(view);
    }
}
