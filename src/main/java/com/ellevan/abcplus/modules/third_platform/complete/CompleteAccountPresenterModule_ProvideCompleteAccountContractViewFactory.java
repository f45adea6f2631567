/*
 * Supplies CompleteAccountContract.View for Dagger. create wraps a module, and each get call asks
 * that module's provider method again through the static proxy.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CompleteAccountPresenterModule_ProvideCompleteAccountContractViewFactory implements Factory<CompleteAccountContract.View> {

    public final CompleteAccountPresenterModule module;

    public CompleteAccountPresenterModule_ProvideCompleteAccountContractViewFactory(CompleteAccountPresenterModule module) {
        this.module = module;
    }

    @Override
    public CompleteAccountContract.View get() {
        return proxyProvideCompleteAccountContractView(module);
    }

    public static CompleteAccountPresenterModule_ProvideCompleteAccountContractViewFactory create(CompleteAccountPresenterModule module) {
        return new CompleteAccountPresenterModule_ProvideCompleteAccountContractViewFactory(module);
    }

    /**
     * Calls the provider method on the given module and returns its result through
     * Preconditions.checkNotNullFromProvides.
     */
    public static CompleteAccountContract.View proxyProvideCompleteAccountContractView(CompleteAccountPresenterModule instance) {
        // checkNotNullFromProvides throws a NullPointerException if the module's view is null, so
        // a module built with a null view fails during injection rather than later.
        return Preconditions.checkNotNullFromProvides(instance.provideCompleteAccountContractView());
    };
}
