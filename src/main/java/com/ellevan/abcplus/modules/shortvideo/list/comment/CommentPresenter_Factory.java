/*
 * Builds a CommentPresenter from three providers. get constructs it with the view, injects the
 * application context, runs injectSetup, then sets the dynamic repository, in that order.
 * newInstance only constructs, so a presenter made that way lacks context and repository until its
 * members are injected.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CommentPresenter_Factory implements Factory<CommentPresenter> {
  public final Provider<CommentContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public CommentPresenter_Factory(Provider<CommentContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CommentPresenter get() {
    // Each get asks every provider again, so each presenter receives whatever the providers return
    // at that moment.
    CommentPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static CommentPresenter_Factory create(Provider<CommentContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new CommentPresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  /**
   * Constructs only; none of the base members are set here.
   */
  public static CommentPresenter newInstance(CommentContract.View view) {
    return new CommentPresenter(view);
  }
}
