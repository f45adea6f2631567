/*
 * Assembles the add-address component from its presenter module and the app component, then
 * assigns a new presenter directly to AddGoodsAddressActivity's mPresenter field. providePresenter
 * wraps the module's view in a new presenter. injectPresenter then sets the application, runs
 * setup and attaches a repository made by createDynamicRepository. Build requires both the module
 * and the app component.
 */
package com.ellevan.abcplus.modules.shop.goods.address.add;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerAddGoodsAddressPresenterComponent implements AddGoodsAddressPresenterComponent {
  public final AddGoodsAddressPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerAddGoodsAddressPresenterComponent(AddGoodsAddressPresenterModule presenterModuleParam, AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  private BaseDynamicRepository createDynamicRepository() {
    // Makes a new repository over the app's service manager on every call, so presenters do not
    // share one.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final AddGoodsAddressPresenter injectPresenter(AddGoodsAddressPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // Setup runs after the application is injected but before the repository is attached.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createDynamicRepository());
    return instance;
  }

  public final AddGoodsAddressPresenter providePresenter() {
    return injectPresenter(new AddGoodsAddressPresenter(Preconditions.checkNotNullFromProvides(presenterModule.provideView())));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AddGoodsAddressActivity target) {
    // This direct field write needs mPresenter to be visible from this package. Calling inject
    // again replaces the field with another new presenter.
    target.mPresenter = providePresenter();
  }

  public static final class Builder {
    public AddGoodsAddressPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder addGoodsAddressPresenterModule(AddGoodsAddressPresenterModule presenterModule) {
      // A null module is rejected here with an exception.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public AddGoodsAddressPresenterComponent build() {
      // Throws if either input was left unset.
      Preconditions.checkBuilderRequirement(presenterModule, AddGoodsAddressPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerAddGoodsAddressPresenterComponent(presenterModule, appComponent);
    }
  }
}
