/*
 * Builds a QARecieveAnswerListPresenter in two stages. The constructor receives only the list
 * view. The Application and BaseDynamicRepository are then set through the member injectors of the
 * presenter's base classes. Each get call creates a new presenter and reads each of the three
 * providers once, so whether dependencies are shared depends on the providers passed to create.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class QARecieveAnswerListPresenter_Factory
        implements Factory<QARecieveAnswerListPresenter> {
    public final Provider<QARecieveAnswerListContract.View> listViewProvider;

    public final Provider<Application> applicationProvider;

    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public QARecieveAnswerListPresenter_Factory(
            Provider<QARecieveAnswerListContract.View> listViewProvider,
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
        this.listViewProvider = listViewProvider;
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    }

    public static QARecieveAnswerListPresenter_Factory create(
            Provider<QARecieveAnswerListContract.View> listViewProvider,
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
        return new QARecieveAnswerListPresenter_Factory(listViewProvider, applicationProvider, baseDynamicRepositoryProvider);
    }

    /**
     * Runs only the constructor step. A presenter made here gets its Application and repository
     * fields only through the injector calls in get.
     */
    public static QARecieveAnswerListPresenter newInstance(
            QARecieveAnswerListContract.View listView) {
        return new QARecieveAnswerListPresenter(listView);
    }

    @Override
    public QARecieveAnswerListPresenter get() {
        QARecieveAnswerListPresenter instance =
                newInstance(listViewProvider.get());
        // Follows base-to-subclass order: BasePresenter members first, then the AppBasePresenter
        // repository. As a result, the Application field is already set when injectMethods is
        // called, and the repository is not yet set.
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        return instance;
    }
}
