/*
 * Dagger-generated injector that sets the fragment's mQATopicListPresenter field. injectMembers
 * takes a value from the provider on each call and hands it to the static setter, which other
 * generated code can also call directly with a presenter it already has.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QATopicListFragment_MembersInjector implements MembersInjector<QATopicListFragment> {
  public final Provider<QATopicListPresenter> mQATopicListPresenterProvider;

  public QATopicListFragment_MembersInjector(Provider<QATopicListPresenter> mQATopicListPresenterProvider) {
    this.mQATopicListPresenterProvider = mQATopicListPresenterProvider;
  }

  public static MembersInjector<QATopicListFragment> create(
      Provider<QATopicListPresenter> mQATopicListPresenterProvider) {
    return new QATopicListFragment_MembersInjector(mQATopicListPresenterProvider);
  }

  @Override
  public void injectMembers(QATopicListFragment instance) {
    injectMQATopicListPresenter(instance, mQATopicListPresenterProvider.get());
  }

  /**
   * The annotation records the exact field that this static method writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.home.qatopic.list.QATopicListFragment.mQATopicListPresenter")
  public static void injectMQATopicListPresenter(QATopicListFragment instance,
      QATopicListPresenter mQATopicListPresenter) {
    instance.mQATopicListPresenter = mQATopicListPresenter;
  }
}
