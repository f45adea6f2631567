/*
 * Supplies the View binding from a CertificationDetailPresenterModule instance. Both get() and the
 * static provider call the module's method, and create() wraps a module in a new factory.
 * Preconditions.checkNotNullFromProvides makes a null from the module fail here with a
 * NullPointerException, so it never reaches the class being injected.
 */
package com.ellevan.abcplus.modules.certification.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CertificationDetailPresenterModule_ProvideCertificationDetailContractViewFactory implements Factory<CertificationDetailContract.View> {
  public final CertificationDetailPresenterModule module;

  public CertificationDetailPresenterModule_ProvideCertificationDetailContractViewFactory(CertificationDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public CertificationDetailContract.View get() {
    return provideCertificationDetailContractView(module);
  }

  public static CertificationDetailPresenterModule_ProvideCertificationDetailContractViewFactory create(CertificationDetailPresenterModule module) {
    return new CertificationDetailPresenterModule_ProvideCertificationDetailContractViewFactory(module);
  }

  /**
   * It is static so a component can call it without a factory object, and it throws if the module
   * was built with a null view.
   */
  public static CertificationDetailContract.View provideCertificationDetailContractView(CertificationDetailPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCertificationDetailContractView());
  }
}
