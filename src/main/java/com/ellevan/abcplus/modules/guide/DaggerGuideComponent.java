/*
 * Builds GuidePresenter instances and injects them into GuideActivity, taking the view from
 * GuidePresenterModule and the Application and service manager from AppComponent. Builder collects
 * both dependencies, rejects nulls, and build() throws if either was never set. inject creates a
 * new presenter, fills its context, runs the setup step, gives it a new BaseDynamicRepository, and
 * assigns it to the activity. Nothing is cached, so each inject or getGuidePresenter call yields a
 * new presenter and repository.
 */
package com.ellevan.abcplus.modules.guide;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerGuideComponent implements GuideComponent {
  public final GuidePresenterModule guidePresenterModule;

  public final AppComponent appComponent;

  private DaggerGuideComponent(GuidePresenterModule guidePresenterModuleParam,
      AppComponent appComponentParam) {
    this.guidePresenterModule = guidePresenterModuleParam;
    this.appComponent = appComponentParam;

  }

  private BaseDynamicRepository getBaseDynamicRepository() {
    // Built anew on each call from AppComponent.serviceManager(), and a null service manager
    // throws before the repository is constructed.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(GuideActivity activity) {
    injectGuideActivity(activity);
  }

  public final GuidePresenter getGuidePresenter() {
    return injectGuidePresenter(GuidePresenter_Factory.newInstance(GuidePresenterModule_ProvideGuideContractViewFactory.provideGuideContractView(guidePresenterModule)));
  }

  public final GuideActivity injectGuideActivity(GuideActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, getGuidePresenter());
    return instance;
  }

  public final GuidePresenter injectGuidePresenter(GuidePresenter instance) {
    // Context is injected before the setup step and the repository, the same order that
    // GuidePresenter_Factory.get uses.
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, getBaseDynamicRepository());
    return instance;
  }

  public static final class Builder {
    public GuidePresenterModule guidePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder guidePresenterModule(GuidePresenterModule guidePresenterModule) {
      this.guidePresenterModule = Preconditions.checkNotNull(guidePresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public GuideComponent build() {
      // Callers can skip the setter methods, so the check happens here, and a component missing
      // either part is never constructed.
      Preconditions.checkBuilderRequirement(guidePresenterModule, GuidePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGuideComponent(guidePresenterModule, appComponent);
    }
  }
}
