/*
 * Builds the create-question screen's objects without storing any providers. Each inject call
 * constructs a fresh CreateQAPresenter, BaseDynamicRepository and QARepository, asking the
 * AppComponent for Application(), serviceManager() and qaclient() at that moment. The activity
 * receives the presenter through BaseActivity_MembersInjector, the presenter receives its fields
 * through injectPresenter, and the QARepository gets its client through injectRepository. Builder
 * requires both the module and the AppComponent.
 */
package com.ellevan.abcplus.modules.qa.create;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.ellevan.abcplus.data.source.repository.QARepository_Factory;
import com.ellevan.abcplus.data.source.repository.QARepository_MembersInjector;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerCreateQAComponent implements CreateQAComponent {
    /**
     * Only these two inputs are stored; every dependency is rebuilt from them on demand.
     */
    public final CreateQAPresenterModule presenterModule;

    public final AppComponent appComponent;

    private DaggerCreateQAComponent(CreateQAPresenterModule presenterModuleParam,
                                    AppComponent appComponentParam) {

        this.presenterModule = presenterModuleParam;
        this.appComponent = appComponentParam;

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The view comes from the module through the static proxy, then injectPresenter fills the
     * remaining fields. Calling this twice yields two separate presenters.
     */
    public final CreateQAPresenter getCreateQAPresenter() {
        return injectPresenter(
                CreateQAPresenter_Factory.newInstance(
                        CreateQAPresenterModule_ProvideContractView$app_releaseFactory.proxyProvideContractView(presenterModule)));
    }

    /**
     * Each call creates a new repository through QARepository_Factory.newInstance, then sets its
     * client before returning it.
     */
    public final QARepository getQARepository() {
        return injectRepository(QARepository_Factory.newInstance());
    }

    /**
     * Creates a new BaseDynamicRepository on every call, from appComponent.serviceManager() passed
     * through Preconditions.checkNotNullFromComponent.
     */
    private BaseDynamicRepository baseDynamicRepository() {
        return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(
                appComponent.serviceManager()));
    }

    @Override
    public void inject(CreateQAActivity createQAActivity) {
        injectCreateQAActivity(createQAActivity);
    }

    /**
     * Only the presenter is set on the activity, and it is a new one on each call.
     */
    public final CreateQAActivity injectCreateQAActivity(CreateQAActivity instance) {
        BaseActivity_MembersInjector.injectPresenter(instance, getCreateQAPresenter());
        return instance;
    }

    /**
     * Same order as CreateQAPresenter_Factory.get: Application, injectMethods, base repository,
     * then QARepository. Each repository here is a new instance made for this presenter alone.
     */
    public final CreateQAPresenter injectPresenter(CreateQAPresenter instance) {
        BasePresenter_MembersInjector.injectApplication(
                instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
        BasePresenter_MembersInjector.injectMethods(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository());
        CreateQAPresenter_MembersInjector.injectQARepository(instance, getQARepository());
        return instance;
    }

    public final QARepository injectRepository(QARepository instance) {
        QARepository_MembersInjector.injectQAClient(instance, Preconditions.checkNotNullFromComponent(appComponent.qaclient()));
        return instance;
    }

    public static final class Builder {
        public CreateQAPresenterModule presenterModule;

        public AppComponent appComponent;

        private Builder() {
        }

        public Builder setPresenterModule(CreateQAPresenterModule presenterModule) {
            this.presenterModule = Preconditions.checkNotNull(presenterModule);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * A missing setter makes checkBuilderRequirement fail here rather than later inside
         * inject.
         */
        public CreateQAComponent build() {
            Preconditions.checkBuilderRequirement(presenterModule, CreateQAPresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerCreateQAComponent(presenterModule, appComponent);
        }
    }
}
