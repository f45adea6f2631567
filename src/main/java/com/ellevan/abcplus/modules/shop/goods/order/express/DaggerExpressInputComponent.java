/*
 * Wires the express-input screen through Dagger. The builder collects the presenter module and the
 * app-wide component, and inject() builds a new presenter around the view the module supplies. It
 * then fills the presenter's context and both repositories from the app component and hands the
 * presenter to the activity. Nothing is cached: each presenter() call creates a fresh presenter
 * and fresh repositories, so the component holds only its two constructor arguments.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerExpressInputComponent implements ExpressInputComponent {
  public final ExpressInputPresenterModule expressInputPresenterModule;

  public final AppComponent appComponent;

  private DaggerExpressInputComponent(ExpressInputPresenterModule expressInputPresenterModuleParam,
      AppComponent appComponentParam) {
    this.expressInputPresenterModule = expressInputPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a new repository over the app component's service manager;
   * checkNotNullFromComponent fails fast if that component returns null.
   */
  private BaseDynamicRepository provideBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private ShopRepository provideShopRepository() {
    return new ShopRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final ExpressInputPresenter presenter() {
    // Creates the presenter with the module's view first, then runs field injection on it before
    // returning it.
    return injectPresenter(ExpressInputPresenter_Factory.newInstance(ExpressInputPresenterModule_ProvideFeedBackContractViewFactory.provideView(expressInputPresenterModule)));
  }

  public final ExpressInputActivity injectExpressInputActivity(ExpressInputActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenter());
    return instance;
  }

  /**
   * Injection follows the class hierarchy: the base presenter's context first, then the app-level
   * repository, then this screen's shop repository.
   */
  public final ExpressInputPresenter injectPresenter(ExpressInputPresenter instance) {
    BasePresenter_MembersInjector.injectMContext(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, provideBaseDynamicRepository());
    ExpressInputPresenter_MembersInjector.injectMShopRepository(instance, provideShopRepository());
    return instance;
  }

  @Override
  public void inject(ExpressInputActivity activity) {
    injectExpressInputActivity(activity);
  }

  public static final class Builder {
    public ExpressInputPresenterModule expressInputPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ExpressInputComponent build() {
      // The setters reject null, but a setter that was never called is caught only here, so
      // leaving out either one throws when build() runs.
      Preconditions.checkBuilderRequirement(expressInputPresenterModule, ExpressInputPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerExpressInputComponent(expressInputPresenterModule, appComponent);
    }

    public Builder expressInputPresenterModule(
        ExpressInputPresenterModule expressInputPresenterModule) {
      this.expressInputPresenterModule = Preconditions.checkNotNull(expressInputPresenterModule);
      return this;
    }
  }
}
