/*
 * Sets the injectable fields of an already constructed NotificationPresenter, in the same order as
 * NotificationPresenter_Factory.get: application, setup, dynamic repository, then the notification
 * and bill repositories. Each injectMembers call fetches one value from each of the four
 * providers. The two static setters write the presenter's fields directly, and the factory calls
 * them as well, so a change to either field must keep both paths in step.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.NotificationRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class NotificationPresenter_MembersInjector implements MembersInjector<NotificationPresenter> {
    public final Provider<Application> applicationProvider;

    public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public final Provider<NotificationRepository> notificationRepositoryProvider;

    public final Provider<BillRepository> billRepositoryProvider;

    /**
     * Only stores the providers; nothing is fetched until injectMembers.
     */
    public NotificationPresenter_MembersInjector(Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
            Provider<NotificationRepository> notificationRepositoryProvider,
            Provider<BillRepository> billRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
        this.notificationRepositoryProvider = notificationRepositoryProvider;
        this.billRepositoryProvider = billRepositoryProvider;
    }

    public static MembersInjector<NotificationPresenter> create(
            Provider<Application> applicationProvider,
            Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
            Provider<NotificationRepository> notificationRepositoryProvider,
            Provider<BillRepository> billRepositoryProvider) {
        return new NotificationPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, notificationRepositoryProvider, billRepositoryProvider);
    }

    @Override
    public void injectMembers(NotificationPresenter instance) {
        // The application must be set before injectSetup runs, since setup follows it in both this
        // method and the factory.
        BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
        BasePresenter_MembersInjector.injectSetup(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
        // The two repositories specific to this presenter are written last, after the base class
        // fields.
        injectNotificationRepository(instance, notificationRepositoryProvider.get());
        injectBillRepository(instance, billRepositoryProvider.get());
    }

    /**
     * Names the field this setter writes; if the field is renamed, this string and the assignment
     * below must change together.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.home.message.notifacationlist.NotificationPresenter.mNotificationRepository")
    public static void injectNotificationRepository(NotificationPresenter instance,
            NotificationRepository notificationRepository) {
        instance.mNotificationRepository = notificationRepository;
    }

    /**
     * Same pattern for the bill repository field.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.home.message.notifacationlist.NotificationPresenter.mBillRepository")
    public static void injectBillRepository(NotificationPresenter instance,
            BillRepository billRepository) {
        instance.mBillRepository = billRepository;
    }
}
