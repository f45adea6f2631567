/*
 * Does the same field setup as the presenter factory's get, but on a presenter that already
 * exists: Application, then injectMethods, then BaseDynamicRepository. The two providers are kept
 * and read anew on every injectMembers call.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class QARecieveAnswerListPresenter_MembersInjector
        implements MembersInjector<QARecieveAnswerListPresenter> {
    public final Provider<Application> applicationProvider;

    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public QARecieveAnswerListPresenter_MembersInjector(
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    }

    public static MembersInjector<QARecieveAnswerListPresenter> create(
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
        return new QARecieveAnswerListPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider);
    }

    @Override
    public void injectMembers(QARecieveAnswerListPresenter instance) {
        // Keeps the same order as QARecieveAnswerListPresenter_Factory.get. If one sequence
        // changes, the other should match, so presenters made either way end up in the same state.
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    }
}
