/*
 * Supplies the NotificationContract.View by asking the module's provideNotificationContractView on
 * every get, with no caching of its own; a null result throws NullPointerException before it can
 * reach the presenter. The static method lets a caller use the module directly without a factory
 * instance.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class NotificationPresenterModule_ProvideNotificationContractViewFactory implements Factory<NotificationContract.View> {
    public final NotificationPresenterModule module;

    public NotificationPresenterModule_ProvideNotificationContractViewFactory(
            NotificationPresenterModule module) {
        this.module = module;
    }

    public static NotificationPresenterModule_ProvideNotificationContractViewFactory create(
            NotificationPresenterModule module) {
        return new NotificationPresenterModule_ProvideNotificationContractViewFactory(module);
    }

    public static NotificationContract.View provideNotificationContractView(
            NotificationPresenterModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideNotificationContractView());
    }

    @Override
    public NotificationContract.View get() {
        // Each call asks the module again; any reuse comes from the DoubleCheck wrapper around the
        // presenter that consumes it.
        return provideNotificationContractView(module);
    }
}
