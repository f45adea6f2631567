/*
 * Wires the Mine screen: the builder takes a MinePresenterModule and the app-wide AppComponent,
 * initialize builds the provider chain, and inject gives a MineFragment its presenter through
 * MineFragment_MembersInjector's static setter. The circle and dynamic repositories are both built
 * from the one ServiceManager provider. The presenter provider is wrapped in DoubleCheck, so each
 * component hands out a single presenter. Application and ServiceManager are read from
 * AppComponent on each get and rejected if null.
 */
package com.ellevan.abcplus.modules.home.mine;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerMinePresenterComponent implements MinePresenterComponent {
    public Provider<MineContract.View> viewProvider;

    public Provider<ServiceManager> serviceManagerProvider;

    public Provider<BaseCircleRepository> circleRepositoryProvider;

    public Provider<Application> applicationProvider;

    public Provider<BaseDynamicRepository> dynamicRepositoryProvider;

    public Provider<MinePresenter> presenterProvider;

    private DaggerMinePresenterComponent(MinePresenterModule minePresenterModuleParam,
            AppComponent appComponentParam) {
        initialize(minePresenterModuleParam, appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each provider must be set before the factory that reads it; here serviceManagerProvider must
     * come before both repository providers, and all four before presenterProvider.
     */
    public final void initialize(final MinePresenterModule minePresenterModuleParam,
            final AppComponent appComponentParam) {
        this.viewProvider = MinePresenterModule_ProvideMineContractViewFactory.create(minePresenterModuleParam);
        this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
        this.circleRepositoryProvider = BaseCircleRepository_Factory.create(serviceManagerProvider);
        this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
        this.dynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
        // The argument order of view, circle repository, application and dynamic repository must
        // match MinePresenter_Factory.create; it differs from the notification component's order.
        this.presenterProvider = DoubleCheck.provider(MinePresenter_Factory.create(viewProvider, circleRepositoryProvider, applicationProvider, dynamicRepositoryProvider));
    }

    @Override
    public void inject(MineFragment MineFragment) {
        injectMineFragment(MineFragment);
    }

    /**
     * The target is the fragment, not the activity; MineActivity passes its container fragment
     * here.
     */
    public final MineFragment injectMineFragment(MineFragment instance) {
        MineFragment_MembersInjector.injectMinePresenter(instance, presenterProvider.get());
        return instance;
    }

    public static final class Builder {
        public MinePresenterModule minePresenterModule;

        public AppComponent appComponent;

        private Builder() {
        }

        public Builder minePresenterModule(MinePresenterModule minePresenterModule) {
            this.minePresenterModule = Preconditions.checkNotNull(minePresenterModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Throws IllegalStateException if either the module or the AppComponent setter was never
         * called.
         */
        public MinePresenterComponent build() {
            Preconditions.checkBuilderRequirement(minePresenterModule, MinePresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerMinePresenterComponent(minePresenterModule, appComponent);
        }
    }

    public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Application get() {
            // Asks AppComponent on every get and throws NullPointerException on a null result.
            return Preconditions.checkNotNullFromComponent(appComponent.Application());
        }
    }

    public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ServiceManager get() {
            // Same per-get lookup and null check for the ServiceManager.
            return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
        }
    }
}
