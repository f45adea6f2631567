/*
 * Dagger component that injects a presenter into the rules activity and the rules fragment. It is
 * built from the presenter module, which supplies the view, and the app component, which supplies
 * the application and the service manager. Each inject call constructs a new presenter and a new
 * repository, so the activity and the fragment never share one.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerCoinsObtainRuleComponent implements CoinsObtainRuleComponent {
  public final AppComponent appComponent;

  public final CoinsObtainRulePresenterModule coinsObtainRulePresenterModule;

  private DaggerCoinsObtainRuleComponent(CoinsObtainRulePresenterModule coinsObtainRulePresenterModuleParam,
      AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    this.coinsObtainRulePresenterModule = coinsObtainRulePresenterModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new repository on every call, wrapping the app component's service manager; a null
   * service manager throws a NullPointerException here.
   */
  private BaseDynamicRepository baseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  @Override
  public void inject(CoinsObtainRuleActivity coinsObtainRuleActivity) {
    injectCoinsObtainRuleActivity(coinsObtainRuleActivity);
  }

  @Override
  public void inject(CoinsObtainRuleFragment coinsObtainRuleFragment) {
    injectCoinsObtainRuleFragment(coinsObtainRuleFragment);
  }

  public final CoinsObtainRuleActivity injectCoinsObtainRuleActivity(
      CoinsObtainRuleActivity instance) {
    // The activity gets its own presenter, separate from any presenter given to a fragment.
    BaseActivity_MembersInjector.injectPresenter(instance, getCoinsObtainRulePresenter());
    return instance;
  }

  /**
   * Gets the view from the module, constructs the presenter with it, then injects its members.
   */
  public final CoinsObtainRulePresenter getCoinsObtainRulePresenter() {
    return injectCoinsObtainRulePresenter(CoinsObtainRulePresenter_Factory.newInstance(CoinsObtainRulePresenterModule_ProvideViewFactory.provideView(coinsObtainRulePresenterModule)));
  }

  public final CoinsObtainRulePresenter injectCoinsObtainRulePresenter(
      CoinsObtainRulePresenter instance) {
    // Same order as the generated factory: application, then method injections, then repository.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository());
    return instance;
  }

  public final CoinsObtainRuleFragment injectCoinsObtainRuleFragment(
      CoinsObtainRuleFragment instance) {
    CoinsObtainRuleFragment_MembersInjector.injectPresenter(instance, getCoinsObtainRulePresenter());
    return instance;
  }

  public static final class Builder {
    public CoinsObtainRulePresenterModule coinsObtainRulePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder coinsObtainRulePresenterModule(
        CoinsObtainRulePresenterModule coinsObtainRulePresenterModule) {
      // A null module is rejected here at once rather than at build.
      this.coinsObtainRulePresenterModule = Preconditions.checkNotNull(coinsObtainRulePresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws IllegalStateException naming the missing class if either the module or the app
     * component was never set.
     */
    public CoinsObtainRuleComponent build() {
      Preconditions.checkBuilderRequirement(coinsObtainRulePresenterModule, CoinsObtainRulePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCoinsObtainRuleComponent(coinsObtainRulePresenterModule, appComponent);
    }
  }
}
