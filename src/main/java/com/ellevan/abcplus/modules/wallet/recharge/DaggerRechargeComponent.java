/*
 * Creates a RechargePresenter and gives it to a RechargeActivity, taking shared objects from an
 * AppComponent and the view from a RechargePresenterModule. A caller passes both to the Builder,
 * calls build, then calls inject. Injection constructs the presenter, fills its members in a fixed
 * order and stores it in the activity. Each injection makes a fresh presenter with its own
 * repositories and DAO, and nothing is kept between calls.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.BackgroundRequestTaskBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerRechargeComponent implements RechargeComponent {
    public final RechargePresenterModule rechargePresenterModule;

    public final AppComponent appComponent;

    /**
     * The constructor is private, so instances come only from Builder.build, which has already
     * checked that neither argument is null.
     */
    private DaggerRechargeComponent(RechargePresenterModule rechargePresenterModuleParam,
            AppComponent appComponentParam) {
        this.rechargePresenterModule = rechargePresenterModuleParam;
        this.appComponent = appComponentParam;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(RechargeActivity activity) {
        injectRechargeActivity(activity);
    }

    public final RechargeActivity injectRechargeActivity(RechargeActivity instance) {
        // A new presenter is built on every call, so injecting the same activity twice replaces
        // its presenter with a second, separate instance.
        BaseActivity_MembersInjector.injectPresenter(instance, createRechargePresenter());
        return instance;
    }

    private BaseDynamicRepository createBaseDynamicRepository() {
        // checkNotNullFromComponent throws a NullPointerException if the app component returns
        // null, so a missing service manager fails here rather than inside the repository.
        return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
    }

    private BackgroundRequestTaskBeanGreenDaoImpl createBackgroundRequestTaskDao() {
        return new BackgroundRequestTaskBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
    }

    private BillRepository createBillRepository() {
        return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
    }

    public final RechargePresenter injectRechargePresenter(RechargePresenter instance) {
        // Members are filled in this order: the application first, then injectSetup with no
        // argument, then the three repository and DAO objects.
        BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
        BasePresenter_MembersInjector.injectSetup(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
        RechargePresenter_MembersInjector.injectBackgroundRequestTaskBeanGreenDao(instance, createBackgroundRequestTaskDao());
        RechargePresenter_MembersInjector.injectBillRepository(instance, createBillRepository());
        return instance;
    }

    public final RechargePresenter createRechargePresenter() {
        // The view is taken from the module's provider method, so the presenter is built around
        // whichever module was given to the Builder, and member injection follows construction.
        return injectRechargePresenter(RechargePresenter_Factory.newInstance(RechargePresenterModule_ProvideRechargeContractView$app_releaseFactory.provideRechargeContractView(rechargePresenterModule)));
    }

    public static final class Builder {
        public RechargePresenterModule rechargePresenterModule;

        public AppComponent appComponent;

        private Builder() {
        }

        public Builder setRechargePresenterModule(RechargePresenterModule rechargePresenterModule) {
            this.rechargePresenterModule = Preconditions.checkNotNull(rechargePresenterModule);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public RechargeComponent build() {
            // Throws IllegalStateException naming the missing type if either setter was never
            // called, so a half-configured builder cannot produce a component.
            Preconditions.checkBuilderRequirement(rechargePresenterModule, RechargePresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerRechargeComponent(rechargePresenterModule, appComponent);
        }
    }
}
