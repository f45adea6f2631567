/*
 * Builds a new NotificationPresenter on every get: it constructs the presenter with the view, then
 * sets its fields in the same order as NotificationPresenter_MembersInjector uses: application,
 * setup, dynamic repository, notification repository and bill repository.
 * DaggerNotificationComponent wraps this factory in DoubleCheck, so there get runs only once per
 * component.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.NotificationRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class NotificationPresenter_Factory implements Factory<NotificationPresenter> {
    public final Provider<NotificationContract.View> viewProvider;

    public final Provider<Application> applicationProvider;

    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public final Provider<NotificationRepository> notificationRepositoryProvider;

    public final Provider<BillRepository> billRepositoryProvider;

    public NotificationPresenter_Factory(Provider<NotificationContract.View> viewProvider,
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
            Provider<NotificationRepository> notificationRepositoryProvider,
            Provider<BillRepository> billRepositoryProvider) {
        this.viewProvider = viewProvider;
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.notificationRepositoryProvider = notificationRepositoryProvider;
        this.billRepositoryProvider = billRepositoryProvider;
    }

    public static NotificationPresenter_Factory create(
            Provider<NotificationContract.View> viewProvider,
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
            Provider<NotificationRepository> notificationRepositoryProvider,
            Provider<BillRepository> billRepositoryProvider) {
        return new NotificationPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, notificationRepositoryProvider, billRepositoryProvider);
    }

    /**
     * The constructor receives only the view, so code running in the constructor sees none of the
     * fields set below.
     */
    public static NotificationPresenter newInstance(NotificationContract.View view) {
        return new NotificationPresenter(view);
    }

    @Override
    public NotificationPresenter get() {
        // The view is the only provider read before construction; the others are read afterwards,
        // one each.
        NotificationPresenter instance = newInstance(viewProvider.get());
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        // At this point only the application is set; the three repositories are still unset.
        BasePresenter_MembersInjector.injectSetup(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        // Reuses the static setters of the members injector instead of building an injector
        // instance.
        NotificationPresenter_MembersInjector.injectNotificationRepository(instance, notificationRepositoryProvider.get());
        NotificationPresenter_MembersInjector.injectBillRepository(instance, billRepositoryProvider.get());
        return instance;
    }
}
