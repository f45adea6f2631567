/*
 * Supplies the scan screen's view by asking the module for it on every get, without keeping the
 * result.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ScanCodePresenterModule_ProvideScanCodeContractViewFactory implements Factory<ScanCodeContract.View> {
  public final ScanCodePresenterModule module;

  public ScanCodePresenterModule_ProvideScanCodeContractViewFactory(
      ScanCodePresenterModule module) {
    this.module = module;
  }

  @Override
  public ScanCodeContract.View get() {
    return proxyProvideView(module);
  }

  public static ScanCodePresenterModule_ProvideScanCodeContractViewFactory create(
      ScanCodePresenterModule module) {
    return new ScanCodePresenterModule_ProvideScanCodeContractViewFactory(module);
  }

  public static ScanCodeContract.View proxyProvideView(ScanCodePresenterModule instance) {
    // A null view from the module throws a NullPointerException here, so the module must hold a
    // non-null view before the presenter is built.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
