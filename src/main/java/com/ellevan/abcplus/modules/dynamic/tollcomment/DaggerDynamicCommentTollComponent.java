/*
 * Wires the toll-comment screen: a builder collects the app-wide component and the presenter
 * module, and inject builds a fresh presenter for the activity. Presenter creation takes the view
 * from the module, then sets the application, runs setup and fills two repository fields. Each of
 * those fields gets its own new repository backed by the app component's service manager. Nothing
 * is cached, so every inject call yields new objects.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerDynamicCommentTollComponent implements DynamicCommentTollComponent {
    public final AppComponent appComponent;

    public final DynamicCommentTollPresenterModule dynamicCommentTollPresenterModule;

    private DaggerDynamicCommentTollComponent(DynamicCommentTollPresenterModule dynamicCommentTollPresenterModuleParam, AppComponent appComponentParam) {
        this.dynamicCommentTollPresenterModule = dynamicCommentTollPresenterModuleParam;
        this.appComponent = appComponentParam;

    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(DynamicCommentTollActivity activity) {
        injectDynamicCommentTollActivity(activity);
    }

    /**
     * Each call makes a new repository, so the presenter's two repository fields receive two
     * distinct instances; it fails fast if the app component returns a null service manager.
     */
    private BaseDynamicRepository createDynamicRepository() {
        return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(this.appComponent.serviceManager()));
    }

    /**
     * Throws if the module holds a null view, because provideView checks its result before the
     * constructor runs.
     */
    public final DynamicCommentTollPresenter createPresenter() {
        return this.injectDynamicCommentTollPresenter(DynamicCommentTollPresenter_Factory.newInstance(DynamicCommentTollPresenterModule_ProvideDynamicCommentTollContractViewFactory.provideView(this.dynamicCommentTollPresenterModule)));
    }

    public final DynamicCommentTollActivity injectDynamicCommentTollActivity(DynamicCommentTollActivity instance) {
        BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
        return instance;
    }

    /**
     * Order matters: the application is set first, then setup runs, then both repository fields
     * are assigned, so setup runs before either repository is present.
     */
    public final DynamicCommentTollPresenter injectDynamicCommentTollPresenter(DynamicCommentTollPresenter instance) {
        BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(this.appComponent.Application()));
        BasePresenter_MembersInjector.injectSetup(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createDynamicRepository());
        DynamicCommentTollPresenter_MembersInjector.injectMBaseDynamicRepository(instance, createDynamicRepository());
        return instance;
    }

    public static final class Builder {
        public AppComponent appComponent;

        public DynamicCommentTollPresenterModule dynamicCommentTollPresenterModule;

        private Builder() {
        }

        /**
         * Throws IllegalStateException naming the missing type if either setter was never called.
         */
        public DynamicCommentTollComponent build() {
            Preconditions.checkBuilderRequirement(this.dynamicCommentTollPresenterModule, DynamicCommentTollPresenterModule.class);
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new DaggerDynamicCommentTollComponent(this.dynamicCommentTollPresenterModule, this.appComponent);
        }

        /**
         * Rejects null at once rather than at build time; setPresenterModule does the same for the
         * module.
         */
        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder setPresenterModule(DynamicCommentTollPresenterModule dynamicCommentTollPresenterModule) {
            this.dynamicCommentTollPresenterModule = Preconditions.checkNotNull(dynamicCommentTollPresenterModule);
            return this;
        }
    }
}
