/*
 * Sets the fragment's presenter field in one of two ways. An injector instance holds a presenter
 * provider and reads it in injectMembers. The static injectPresenter is what the component calls
 * directly, with a presenter it already obtained.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QARecieveAnswerListFragment_MembersInjector
        implements MembersInjector<QARecieveAnswerListFragment> {
    public final Provider<QARecieveAnswerListPresenter> presenterProvider;

    public QARecieveAnswerListFragment_MembersInjector(Provider<QARecieveAnswerListPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<QARecieveAnswerListFragment> create(
            Provider<QARecieveAnswerListPresenter> presenterProvider) {
        return new QARecieveAnswerListFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(QARecieveAnswerListFragment instance) {
        // The presenter is drawn from the provider at injection time, so what each call receives
        // depends on the provider passed to create.
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Writes directly to the field named in the annotation, so renaming that field in the fragment
     * requires changing this assignment too.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.qa.answer.recieve.QARecieveAnswerListFragment.mQARecieveAnswerListPresenter")
    public static void injectPresenter(QARecieveAnswerListFragment instance,
                                       QARecieveAnswerListPresenter presenter) {
        instance.mQARecieveAnswerListPresenter = presenter;
    }
}
