/*
 * Injects BindPhoneActivity by building a new BindPhonePresenter on each inject call. The view
 * comes from BindPhonePresenterModule, while the context and the ServiceManager behind both
 * repositories come from AppComponent. Control runs from inject to injectActivity and
 * createPresenter, then through the view factory and the constructor, then injectPresenter, and it
 * ends at the activity's presenter field. Nothing is cached, so two inject calls give two
 * presenters and fresh repositories, and the Builder needs both the module and the app component
 * before build.
 */
package com.ellevan.abcplus.modules.login.bind;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.VertifyCodeRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerBindPhoneComponent implements BindPhoneComponent {
  public final AppComponent appComponent;

  public final BindPhonePresenterModule module;

  private DaggerBindPhoneComponent(BindPhonePresenterModule bindPhonePresenterModuleParam,
      AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    this.module = bindPhonePresenterModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(BindPhoneActivity bindPhoneActivity) {
    injectActivity(bindPhoneActivity);
  }

  private BaseDynamicRepository createBaseDynamicRepository() {
    // A null serviceManager from AppComponent throws NullPointerException here instead of reaching
    // the repository.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final VertifyCodeRepository createVertifyCodeRepository() {
    return new VertifyCodeRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final BindPhonePresenter injectPresenter(BindPhonePresenter instance) {
    // Fields are filled base class first, the same order BindPhonePresenter_MembersInjector uses,
    // ending with the BindPhonePresenter field.
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    BindPhonePresenter_MembersInjector.injectVertifyCodeRepository(instance, createVertifyCodeRepository());
    return instance;
  }

  public final BindPhonePresenter createPresenter() {
    // The view factory's static method rejects a null view from the module before the constructor
    // runs.
    return injectPresenter(BindPhonePresenter_Factory.newInstance(BindPhonePresenterModule_PrivodeViewFactory.provideView(module)));
  }

  public final BindPhoneActivity injectActivity(BindPhoneActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  public static final class Builder {
    public BindPhonePresenterModule bindPhonePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public BindPhoneComponent build() {
      // If either requirement was never set, build throws IllegalStateException naming the missing
      // class, so both setters must run first.
      Preconditions.checkBuilderRequirement(bindPhonePresenterModule, BindPhonePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerBindPhoneComponent(bindPhonePresenterModule, appComponent);
    }

    public Builder setModule(BindPhonePresenterModule module) {
      // A null argument fails at once with NullPointerException rather than at build time.
      this.bindPhonePresenterModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
