/*
 * Turns a ContactPlatformContractModule into a Factory for ContactPlatformContract.View, so the
 * component can feed the contact-platform screen's view into the presenter factory; get and the
 * static provideContractView both call module.provideView() again each time.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ContactPlatformContractModule_ProvideContractView$app_releaseFactory implements Factory<ContactPlatformContract.View> {
  public final ContactPlatformContractModule module;

  public ContactPlatformContractModule_ProvideContractView$app_releaseFactory(
      ContactPlatformContractModule module) {
    this.module = module;
  }

  @Override
  public ContactPlatformContract.View get() {
    return provideContractView(module);
  }

  public static ContactPlatformContractModule_ProvideContractView$app_releaseFactory create(
      ContactPlatformContractModule module) {
    return new ContactPlatformContractModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ContactPlatformContract.View provideContractView(
      ContactPlatformContractModule module) {
    // get delegates here, so both paths return the module's provideView result after it passes
    // through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
