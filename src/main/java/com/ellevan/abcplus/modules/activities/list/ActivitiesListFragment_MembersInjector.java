/*
 * Sets the presenter field of ActivitiesListFragment for Dagger: injectMembers pulls one presenter
 * from the provider held since construction and writes it straight into the fragment's
 * mActivitiesListPresenter field.
 */
package com.ellevan.abcplus.modules.activities.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ActivitiesListFragment_MembersInjector implements MembersInjector<ActivitiesListFragment> {
  public final Provider<ActivitiesListPresenter> presenterProvider;

  public ActivitiesListFragment_MembersInjector(
      Provider<ActivitiesListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ActivitiesListFragment> create(
      Provider<ActivitiesListPresenter> presenterProvider) {
    return new ActivitiesListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ActivitiesListFragment instance) {
    // Each call asks the provider again, so whether fragments share a presenter depends on how
    // that provider is scoped.
    injectActivitiesListPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.activities.list.ActivitiesListFragment.mActivitiesListPresenter")
  public static void injectActivitiesListPresenter(ActivitiesListFragment instance,
      ActivitiesListPresenter activitiesListPresenter) {
    // This is a plain field assignment, so the field must stay non-private and keep this name.
    instance.mActivitiesListPresenter = activitiesListPresenter;
  }
}
