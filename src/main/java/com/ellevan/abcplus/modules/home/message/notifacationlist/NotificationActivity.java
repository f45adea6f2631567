/*
 * Hosts NotificationFragment and wires its presenter. componentInject builds a
 * NotificationComponent from the app component and a module that holds the container fragment as
 * the view, then injects this activity. start opens the screen from a given context.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import android.content.Context;
import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class NotificationActivity extends TSActivity<NotificationPresenter, NotificationFragment> {

    @Override
    public void componentInject() {
        DaggerNotificationComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .notificationPresenterModule(new NotificationPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public NotificationFragment getFragment() {
        return new NotificationFragment();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, NotificationActivity.class));
    }
}
