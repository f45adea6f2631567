/*
 * Supplies UsersActivity with a UsersContainerPresenter without keeping any provider fields. It
 * holds only the module and the AppComponent and builds every object on demand. Each inject call
 * runs providePresenter, which constructs the presenter from the module's contract view.
 * injectPresenter then fills in the Application, runs injectMethods, and sets a
 * BaseDynamicRepository and an AllAdvertListBeanGreenDaoImpl that are created new for that call.
 */
package com.ellevan.abcplus.modules.users.container;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerUsersContainerComponent implements UsersContainerComponent {

    public final UsersContainerPresenterModule presenterModule;
    public final AppComponent appComponent;

    private DaggerUsersContainerComponent(UsersContainerPresenterModule presenterModule, AppComponent appComponent) {
        this.presenterModule = presenterModule;
        this.appComponent = appComponent;
    }

    /**
     * Each call builds a new DAO from the Application that AppComponent returns.
     */
    private AllAdvertListBeanGreenDaoImpl createAllAdvertListBeanDao() {
        return new AllAdvertListBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
    }

    private BaseDynamicRepository createBaseDynamicRepository() {
        return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(UsersActivity activity) {
        injectActivity(activity);
    }

    /**
     * The steps follow the same order as UsersContainerPresenter_Factory.get and
     * UsersContainerPresenter_MembersInjector.injectMembers, so a change to one should be matched
     * in the others. injectMethods runs only after the Application has been set.
     */
    public final UsersContainerPresenter injectPresenter(UsersContainerPresenter instance) {
        BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
        UsersContainerPresenter_MembersInjector.injectAllAdvertListBeanDao(instance, createAllAdvertListBeanDao());
        return instance;
    }

    public final UsersActivity injectActivity(UsersActivity instance) {
        // The presenter is built and fully injected before it is handed to the activity.
        BaseActivity_MembersInjector.injectPresenter(instance, providePresenter());
        return instance;
    }

    /**
     * Nothing is cached here, so two inject calls produce two separate presenters, each with its
     * own repository and DAO.
     */
    public final UsersContainerPresenter providePresenter() {
        return injectPresenter(UsersContainerPresenter_Factory.newInstance(UsersContainerPresenterModule_ProvideContractViewFactory.provideContractView(presenterModule)));
    }

    public static final class Builder {
        public UsersContainerPresenterModule presenterModule;
        public AppComponent appComponent;

        private Builder() {
        }

        public Builder presenterModule(UsersContainerPresenterModule presenterModule) {
            this.presenterModule = Preconditions.checkNotNull(presenterModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Throws an IllegalStateException naming the missing class if either setter was never
         * called.
         */
        public UsersContainerComponent build() {
            Preconditions.checkBuilderRequirement(presenterModule, UsersContainerPresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerUsersContainerComponent(presenterModule, appComponent);
        }
    }
}
