/*
 * Exposes UsersContainerPresenterModule.provideContractView as a Factory. Both get() and the
 * static method ask the module again on every call and pass the result through Preconditions.checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.users.container;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class UsersContainerPresenterModule_ProvideContractViewFactory implements Factory<UsersContainerContract.View> {

    public final UsersContainerPresenterModule module;

    public UsersContainerPresenterModule_ProvideContractViewFactory(
            UsersContainerPresenterModule module) {
        this.module = module;
    }

    public static UsersContainerPresenterModule_ProvideContractViewFactory create(UsersContainerPresenterModule module) {
        return new UsersContainerPresenterModule_ProvideContractViewFactory(module);
    }

    /**
     * Static so that DaggerUsersContainerComponent.providePresenter can obtain the view directly
     * from the module without creating a factory instance.
     */
    public static UsersContainerContract.View provideContractView(UsersContainerPresenterModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideContractView());
    }

    @Override
    public UsersContainerContract.View get() {
        return provideContractView(module);
    }
}
