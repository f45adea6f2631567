/*
 * Creates a CreateQAPresenter from the contract view, then fills inherited fields before its own.
 * Application and injectMethods come from BasePresenter, BaseDynamicRepository from
 * AppBasePresenter, and QARepository last through CreateQAPresenter_MembersInjector. Every get
 * call builds a new presenter and pulls each of the four providers once. Whether repositories are
 * shared therefore depends entirely on the providers passed to create.
 */
package com.ellevan.abcplus.modules.qa.create;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CreateQAPresenter_Factory implements Factory<CreateQAPresenter> {
    public final Provider<CreateQAContract.View> viewProvider;

    public final Provider<Application> applicationProvider;

    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public final Provider<QARepository> qaRepositoryProvider;

    public CreateQAPresenter_Factory(Provider<CreateQAContract.View> viewProvider,
                                     Provider<Application> applicationProvider,
                                     Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                     Provider<QARepository> qaRepositoryProvider) {
        this.viewProvider = viewProvider;
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.qaRepositoryProvider = qaRepositoryProvider;
    }

    public static CreateQAPresenter_Factory create(Provider<CreateQAContract.View> viewProvider,
                                                   Provider<Application> applicationProvider,
                                                   Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                                   Provider<QARepository> qaRepositoryProvider) {
        return new CreateQAPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, qaRepositoryProvider);
    }

    /**
     * Only the view reaches the constructor. The other three dependencies arrive after
     * construction, through the injector calls in get.
     */
    public static CreateQAPresenter newInstance(CreateQAContract.View view) {
        return new CreateQAPresenter(view);
    }

    @Override
    public CreateQAPresenter get() {
        CreateQAPresenter instance = newInstance(viewProvider.get());
        // Same sequence as CreateQAPresenter_MembersInjector.injectMembers and
        // DaggerCreateQAComponent.injectPresenter. Keeping all three aligned stops presenters from
        // differing in state depending on how they were built.
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        // QARepository is assigned last, after all base-class fields are in place.
        CreateQAPresenter_MembersInjector.injectQARepository(instance, qaRepositoryProvider.get());
        return instance;
    }
}
