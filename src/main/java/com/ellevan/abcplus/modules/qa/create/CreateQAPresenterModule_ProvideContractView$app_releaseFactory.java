/*
 * Supplies CreateQAContract.View by calling
 * CreateQAPresenterModule.provideContractView$app_release on every get. DaggerCreateQAComponent
 * uses the static proxy directly rather than a factory instance.
 */
package com.ellevan.abcplus.modules.qa.create;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CreateQAPresenterModule_ProvideContractView$app_releaseFactory
        implements Factory<CreateQAContract.View> {
    public final CreateQAPresenterModule module;

    public CreateQAPresenterModule_ProvideContractView$app_releaseFactory(
            CreateQAPresenterModule module) {
        this.module = module;
    }

    public static CreateQAPresenterModule_ProvideContractView$app_releaseFactory create(
            CreateQAPresenterModule module) {
        return new CreateQAPresenterModule_ProvideContractView$app_releaseFactory(module);
    }

    public static CreateQAContract.View proxyProvideContractView(CreateQAPresenterModule instance) {
        // Both the static path and get pass the module's result through Preconditions.checkNotNullFromProvides before it
        // reaches the presenter constructor.
        return Preconditions.checkNotNullFromProvides(instance.provideContractView$app_release());
    }

    @Override
    public CreateQAContract.View get() {
        return proxyProvideContractView(module);
    }
}
