/*
 * The builder takes the presenter module and the app component through its two setters, and build
 * refuses to run without either. createPresenter constructs the presenter with the module's view,
 * sets the application, runs setup and gives it a new dynamic repository. Last, it assigns a new
 * report repository straight to the presenter's field. Both repositories are made from the app
 * component's service manager, and neither is shared between presenters.
 */
package com.ellevan.abcplus.modules.report;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ReportRepository;
import com.ellevan.abcplus.data.source.repository.ReportRepository_MembersInjector;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * Builds the report presenter on each inject call, with a report repository whose QA client is
 * injected after construction.
 */
@DaggerGenerated
public final class DaggerReportComponent implements ReportComponent {
    public final AppComponent appComponent;
    public final ReportPresenterModule reportPresenterModule;

    private DaggerReportComponent(ReportPresenterModule reportPresenterModuleParam, AppComponent appComponentParam) {
        this.reportPresenterModule = reportPresenterModuleParam;
        this.appComponent = appComponentParam;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(ReportActivity activity) {
        // Only the activity's presenter field is filled.
        BaseActivity_MembersInjector.injectPresenter(activity, createPresenter());
    }

    private ReportRepository createReportRepository() {
        // checkNotNullFromComponent throws if the app component returns null for the service
        // manager or the QA client.
        ReportRepository repository = new ReportRepository(Preconditions.checkNotNullFromComponent(this.appComponent.serviceManager()));
        ReportRepository_MembersInjector.injectQAClient(repository, Preconditions.checkNotNullFromComponent(this.appComponent.qaclient()));
        return repository;
    }

    public final ReportPresenter createPresenter() {
        ReportPresenter instance = new ReportPresenter(this.reportPresenterModule.provideView());
        BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(this.appComponent.Application()));
        BasePresenter_MembersInjector.injectSetup(instance);
        AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance,
                new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(this.appComponent.serviceManager())));
        // Set directly on the public field rather than through a members injector, after all the
        // base members.
        instance.mReportRepository = createReportRepository();
        return instance;
    }

    public static final class Builder {
        public AppComponent appComponent;
        public ReportPresenterModule reportPresenterModule;

        private Builder() {
        }

        public ReportComponent build() {
            // Throws if setPresenterModule or setAppComponent was never called.
            Preconditions.checkBuilderRequirement(this.reportPresenterModule, ReportPresenterModule.class);
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new DaggerReportComponent(this.reportPresenterModule, this.appComponent);
        }

        public Builder setAppComponent(AppComponent appComponent) {
            // A null argument throws here, before build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder setPresenterModule(ReportPresenterModule reportPresenterModule) {
            this.reportPresenterModule = Preconditions.checkNotNull(reportPresenterModule);
            return this;
        }
    }
}
