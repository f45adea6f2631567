/*
 * Assembles the address-list component from its presenter module and the app component, then
 * writes a new presenter into GoodsAddressListFragment's mGoodsListPresenter field.
 * providePresenter builds the presenter around the module's view. injectPresenter then adds the
 * application, runs setup and attaches a repository from createDynamicRepository. Both builder
 * inputs are required.
 */
package com.ellevan.abcplus.modules.shop.goods.address.list;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerGoodsAddressListPresenterComponent implements GoodsAddressListPresenterComponent {
  public final GoodsAddressListPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerGoodsAddressListPresenterComponent(GoodsAddressListPresenterModule presenterModuleParam, AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  private BaseDynamicRepository createDynamicRepository() {
    // A new repository over the app's service manager on every call.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final GoodsAddressListPresenter injectPresenter(GoodsAddressListPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // Setup is called after the application is injected and before the repository is attached.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createDynamicRepository());
    return instance;
  }

  public final GoodsAddressListPresenter providePresenter() {
    return injectPresenter(new GoodsAddressListPresenter(Preconditions.checkNotNullFromProvides(presenterModule.provideView())));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(GoodsAddressListFragment target) {
    // The fragment, not its activity, is the injection target. Each call replaces
    // mGoodsListPresenter with a fresh presenter.
    target.mGoodsListPresenter = providePresenter();
  }

  public static final class Builder {
    public GoodsAddressListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder goodsAddressListPresenterModule(GoodsAddressListPresenterModule presenterModule) {
      // A null module is rejected here with an exception.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public GoodsAddressListPresenterComponent build() {
      // Throws if either the module or the app component is missing.
      Preconditions.checkBuilderRequirement(presenterModule, GoodsAddressListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGoodsAddressListPresenterComponent(presenterModule, appComponent);
    }
  }
}
