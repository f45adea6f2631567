/*
 * Holds the view given at construction and provides it as the NotificationContract.View binding.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import dagger.Provides;

@dagger.Module
public class NotificationPresenterModule {
    public NotificationContract.View view;

    public NotificationPresenterModule(NotificationContract.View view) {
        this.view = view;
    }

    @Provides
    public NotificationContract.View provideNotificationContractView() {
        return this.view;
    }
}
