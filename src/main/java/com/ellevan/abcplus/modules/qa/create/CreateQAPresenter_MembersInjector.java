/*
 * Injects an existing CreateQAPresenter. The three providers are stored at creation and read on
 * each injectMembers call, in this order: Application, injectMethods, BaseDynamicRepository,
 * QARepository. The static injectQARepository is the only step specific to this class.
 * CreateQAPresenter_Factory and DaggerCreateQAComponent also call it, passing repositories they
 * obtained themselves.
 */
package com.ellevan.abcplus.modules.qa.create;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CreateQAPresenter_MembersInjector implements MembersInjector<CreateQAPresenter> {
    public final Provider<Application> applicationProvider;

    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public final Provider<QARepository> qaRepositoryProvider;

    public CreateQAPresenter_MembersInjector(Provider<Application> applicationProvider,
                                             Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                             Provider<QARepository> qaRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.qaRepositoryProvider = qaRepositoryProvider;
    }

    public static MembersInjector<CreateQAPresenter> create(Provider<Application> applicationProvider,
                                                            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
                                                            Provider<QARepository> qaRepositoryProvider) {
        return new CreateQAPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, qaRepositoryProvider);
    }

    @Override
    public void injectMembers(CreateQAPresenter instance) {
        // injectMethods runs after the Application field is set and before either repository is
        // assigned.
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        injectQARepository(instance, qaRepositoryProvider.get());
    }

    /**
     * A plain assignment to mQARepository with no check on the argument, so passing null stores
     * null in the presenter.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.qa.create.CreateQAPresenter.mQARepository")
    public static void injectQARepository(CreateQAPresenter instance, QARepository qaRepository) {
        instance.mQARepository = qaRepository;
    }
}
