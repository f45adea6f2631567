/*
 * Sets the injectable fields of an existing MessageRewardPresenter from three providers, in a
 * fixed order: the application, then the base presenter's setup call, then the dynamic repository,
 * and last the user info repository. Each provider is asked once per injectMembers call, so
 * whether two presenters share a repository depends only on the providers handed to create.
 */
package com.ellevan.abcplus.modules.home.message.messagereward;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class MessageRewardPresenter_MembersInjector implements MembersInjector<MessageRewardPresenter> {
    /**
     * Stored without being called; no value is fetched until injectMembers runs.
     */
    public final Provider<Application> applicationProvider;

    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public final Provider<UserInfoRepository> userInfoRepositoryProvider;

    public MessageRewardPresenter_MembersInjector(Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
            Provider<UserInfoRepository> userInfoRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.userInfoRepositoryProvider = userInfoRepositoryProvider;
    }

    public static MembersInjector<MessageRewardPresenter> create(
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
            Provider<UserInfoRepository> userInfoRepositoryProvider) {
        return new MessageRewardPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, userInfoRepositoryProvider);
    }

    @Override
    public void injectMembers(MessageRewardPresenter instance) {
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        // Takes no value, and at this point only the application has been set; the two repository
        // fields are still unset, so this call must not be moved after them without checking what
        // it reads.
        BasePresenter_MembersInjector.injectSetup(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        // The only field this class writes itself; the earlier fields are written by the base
        // class injectors.
        injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
    }

    /**
     * Static so a caller can set this one field without building an injector; it writes the field
     * directly, so the field must stay visible to this package.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.home.message.messagereward.MessageRewardPresenter.mUserInfoRepository")
    public static void injectUserInfoRepository(MessageRewardPresenter instance,
            UserInfoRepository userInfoRepository) {
        instance.mUserInfoRepository = userInfoRepository;
    }
}
