/*
 * Sets the presenter field of an IntegrationDetailListFragment. injectMembers takes one
 * IntegrationDetailPresenter from the held Provider and passes it to the static
 * injectIntegrationDetailPresenter. DaggerIntegrationDetailComponent also calls that static method
 * directly.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IntegrationDetailListFragment_MembersInjector implements MembersInjector<IntegrationDetailListFragment> {
  public final Provider<IntegrationDetailPresenter> integrationDetailPresenterProvider;

  public IntegrationDetailListFragment_MembersInjector(
      Provider<IntegrationDetailPresenter> integrationDetailPresenterProvider) {
    this.integrationDetailPresenterProvider = integrationDetailPresenterProvider;
  }

  public static MembersInjector<IntegrationDetailListFragment> create(
      Provider<IntegrationDetailPresenter> integrationDetailPresenterProvider) {
    return new IntegrationDetailListFragment_MembersInjector(integrationDetailPresenterProvider);
  }

  @Override
  public void injectMembers(IntegrationDetailListFragment instance) {
    // The Provider is asked on every call, so sharing or recreating the presenter depends on the
    // Provider passed to create.
    injectIntegrationDetailPresenter(instance, integrationDetailPresenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.integration.detail.IntegrationDetailListFragment.mIntegrationDetailPresenter")
  public static void injectIntegrationDetailPresenter(IntegrationDetailListFragment instance,
      IntegrationDetailPresenter integrationDetailPresenter) {
    // This is a direct write to mIntegrationDetailPresenter, which must be package-visible or
    // wider. A null argument is stored as it is.
    instance.mIntegrationDetailPresenter = integrationDetailPresenter;
  }
}
