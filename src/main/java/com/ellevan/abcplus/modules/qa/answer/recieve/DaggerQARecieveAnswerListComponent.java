/*
 * Wires up the received-answer list screen. initialize builds a chain of Provider objects once per
 * component, and inject hands the fragment a presenter drawn from that chain. The view comes from
 * the presenter module. Application and ServiceManager are pulled from the AppComponent through
 * two small adapter classes, and the ServiceManager provider feeds BaseDynamicRepository_Factory.
 * The presenter factory is wrapped by DoubleCheck.provider, and that wrapped provider is the one the
 * fragment injection reads. Components are made only through Builder, which needs both the module
 * and the AppComponent before build calls the constructor.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerQARecieveAnswerListComponent implements QARecieveAnswerListComponent {
    /**
     * These five providers are set by initialize, where their order matters because each later
     * provider is built from earlier ones.
     */
    public Provider<Application> applicationProvider;

    public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public Provider<QARecieveAnswerListPresenter> presenterProvider;

    public Provider<ServiceManager> serviceManagerProvider;

    public Provider<QARecieveAnswerListContract.View> listViewProvider;

    private DaggerQARecieveAnswerListComponent(QARecieveAnswerListPresenterModule presenterModuleParam,
                                               AppComponent appComponentParam) {

        // Providers are built here, at construction, but no value is drawn from any of them until
        // inject runs.
        initialize(presenterModuleParam, appComponentParam);

    }

    public static Builder builder() {
        return new Builder();
    }

    public final void initialize(final QARecieveAnswerListPresenterModule presenterModuleParam,
                                 final AppComponent appComponentParam) {
        // Order is required: listViewProvider, applicationProvider and serviceManagerProvider must
        // exist before the factories that capture them, or those factories would be handed null
        // providers.
        this.listViewProvider =
                QARecieveAnswerListPresenterModule_ProvideListViewFactory.create(
                        presenterModuleParam);
        this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
        this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(
                appComponentParam);
        this.baseDynamicRepositoryProvider =
                BaseDynamicRepository_Factory.create(serviceManagerProvider);
        // Every presenterProvider.get() in injectFragment goes through this DoubleCheck.provider wrapper
        // rather than calling QARecieveAnswerListPresenter_Factory directly.
        this.presenterProvider =
                DoubleCheck.provider(
                        QARecieveAnswerListPresenter_Factory.create(
                                listViewProvider, applicationProvider, baseDynamicRepositoryProvider));

    }

    @Override
    public void inject(QARecieveAnswerListFragment qaRecieveAnswerListFragment) {
        injectFragment(qaRecieveAnswerListFragment);
    }

    /**
     * Only the presenter field is set. The same instance is returned so callers can chain on it.
     */
    public final QARecieveAnswerListFragment injectFragment(QARecieveAnswerListFragment instance) {
        QARecieveAnswerListFragment_MembersInjector.injectPresenter(
                instance, presenterProvider.get());
        return instance;
    }

    public static final class Builder {
        public QARecieveAnswerListPresenterModule presenterModule;

        public AppComponent appComponent;

        private Builder() {
        }

        public Builder setPresenterModule(QARecieveAnswerListPresenterModule presenterModule) {
            this.presenterModule = Preconditions.checkNotNull(presenterModule);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * checkBuilderRequirement fails here if either setter was skipped, so a component never
         * starts without both inputs.
         */
        public QARecieveAnswerListComponent build() {
            Preconditions.checkBuilderRequirement(presenterModule, QARecieveAnswerListPresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerQARecieveAnswerListComponent(presenterModule, appComponent);
        }
    }

    /**
     * Adapts the AppComponent's Application() accessor to a Provider so the presenter factory can
     * take it like any other dependency. The value is fetched on each get call, not when the
     * adapter is created.
     */
    public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Application get() {
            return Preconditions.checkNotNullFromComponent(appComponent.Application());
        }
    }

    /**
     * Same adapter for serviceManager(). Its get is called whenever BaseDynamicRepository_Factory
     * needs a ServiceManager.
     */
    public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ServiceManager get() {
            return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
        }
    }
}
