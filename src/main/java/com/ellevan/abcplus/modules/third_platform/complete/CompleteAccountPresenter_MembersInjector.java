/*
 * Fills the injected fields of a CompleteAccountPresenter that already exists. injectMembers takes
 * one value from each of its five providers and sets them in base-to-subclass order, handing the
 * base fields to the BasePresenter and AppBasePresenter injectors. The three static inject methods
 * each assign one field directly and are shared with CompleteAccountPresenter_Factory. It takes no
 * view provider, because the view is a constructor argument.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CompleteAccountPresenter_MembersInjector implements MembersInjector<CompleteAccountPresenter> {

    /**
     * Providers are stored rather than values, so values are fetched on each injectMembers call,
     * not when the injector is created.
     */
    public final Provider<Application> applicationProvider;
    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
    public final Provider<UserInfoRepository> userInfoRepositoryProvider;
    public final Provider<AuthRepository> authRepositoryProvider;
    public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

    public CompleteAccountPresenter_MembersInjector(Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<UserInfoRepository> userInfoRepositoryProvider, Provider<AuthRepository> authRepositoryProvider, Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider) {
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.userInfoRepositoryProvider = userInfoRepositoryProvider;
        this.authRepositoryProvider = authRepositoryProvider;
        this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    }

    @Override
    public void injectMembers(CompleteAccountPresenter instance) {
        // Base-class members go first, and injectMethods sits between the application and the
        // repositories, which matches the order in the presenter factory's get.
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
        injectAuthRepository(instance, authRepositoryProvider.get());
        injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    }

    /**
     * create does nothing beyond calling the constructor, and it returns the result typed as the
     * MembersInjector interface.
     */
    public static MembersInjector<CompleteAccountPresenter> create(Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<UserInfoRepository> userInfoRepositoryProvider, Provider<AuthRepository> authRepositoryProvider, Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider) {
        return new CompleteAccountPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, userInfoRepositoryProvider, authRepositoryProvider, userInfoBeanGreenDaoProvider);
    }

    /**
     * The direct assignment below requires mUserInfoRepository to be non-private, because it is
     * written from outside the presenter class.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.third_platform.complete.CompleteAccountPresenter.mUserInfoRepository")
    public static void injectUserInfoRepository(CompleteAccountPresenter instance, UserInfoRepository userInfoRepository) {
        instance.mUserInfoRepository = userInfoRepository;
    }

    @InjectedFieldSignature("com.ellevan.abcplus.modules.third_platform.complete.CompleteAccountPresenter.mAuthRepository")
    public static void injectAuthRepository(CompleteAccountPresenter instance, AuthRepository authRepository) {
        instance.mAuthRepository = authRepository;
    }

    @InjectedFieldSignature("com.ellevan.abcplus.modules.third_platform.complete.CompleteAccountPresenter.mUserInfoBeanGreenDao")
    public static void injectUserInfoBeanGreenDao(CompleteAccountPresenter instance, UserInfoBeanGreenDaoImpl userInfoBeanGreenDao) {
        // A null value from the provider is stored as it is; nothing here checks it, unlike the
        // view's provider path.
        instance.mUserInfoBeanGreenDao = userInfoBeanGreenDao;
    }
}
