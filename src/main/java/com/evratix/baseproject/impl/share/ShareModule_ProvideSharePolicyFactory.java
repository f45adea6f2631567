/*
 * Supplies the share policy through the ShareModule it was created with; get and the static
 * provideSharePolicy both call the module's provider method.
 */
package com.evratix.baseproject.impl.share;

import com.evratix.baseproject.share.SharePolicy;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of the share policy; each get() asks the module again and caches nothing.
 */
@DaggerGenerated
public final class ShareModule_ProvideSharePolicyFactory implements Factory<SharePolicy> {
  public final ShareModule module;

  public ShareModule_ProvideSharePolicyFactory(ShareModule module) {
    this.module = module;
  }

  @Override
  public SharePolicy get() {
    return provideSharePolicy(module);
  }

  public static ShareModule_ProvideSharePolicyFactory create(ShareModule module) {
    return new ShareModule_ProvideSharePolicyFactory(module);
  }

  public static SharePolicy provideSharePolicy(ShareModule module) {
    // Throws if the module returns null instead of a policy, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(module.provideSharePolicy());
  }
}
