/*
 * Wires the contact-platform screen. The Builder gathers a ContactPlatformContractModule and an
 * AppComponent, build verifies that both are present, and the private constructor calls initialize
 * to link the providers together. The view comes from the module, while the Application and
 * ServiceManager come from the AppComponent. The service manager feeds three repository factories,
 * and those feed the presenter factory along with the view and the application. inject later hands
 * the presenter to a ContactPlatformActivity through the base activity injector. The provider
 * fields are set once in initialize and are consulted only by inject.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerContactPlatformContractComponent implements ContactPlatformContractComponent {
  public Provider<ContactPlatformContract.View> contractView;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  public Provider<ContactPlatformPresenter> contactPlatformPresenterProvider;

  private DaggerContactPlatformContractComponent(
      ContactPlatformContractModule contactPlatformContractModuleParam,
      AppComponent appComponentParam) {

    initialize(contactPlatformContractModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Statements must stay in this order because each provider is built from fields assigned above
   * it, and those fields are still null before their assignment. For example, moving
   * serviceManagerProvider after the repository factories would hand null to all three.
   */
  public final void initialize(final ContactPlatformContractModule contactPlatformContractModuleParam,
      final AppComponent appComponentParam) {
    this.contractView = ContactPlatformContractModule_ProvideContractView$app_releaseFactory.create(contactPlatformContractModuleParam);
    // The two adapter classes at the bottom forward to the parent AppComponent on every get, so
    // Application and ServiceManager are looked up there each time they are needed.
    this.application = new Application__Provider(appComponentParam);
    this.serviceManagerProvider = new ServiceManagerProvider(appComponentParam);
    // The base dynamic, shop and upload repositories all share the one serviceManagerProvider
    // instance.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);
    // Only the provider returned by DoubleCheck.provider for the presenter factory is kept. inject
    // obtains presenters only through this field.
    this.contactPlatformPresenterProvider = DoubleCheck.provider(ContactPlatformPresenter_Factory.create(contractView, application, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider));
  }

  @Override
  public void inject(ContactPlatformActivity activity) {
    injectContactPlatformActivity(activity);
  }

  public final ContactPlatformActivity injectContactPlatformActivity(
      ContactPlatformActivity instance) {
    // Every inject call takes a presenter from the stored provider and sets it on the activity
    // through the base activity injector. The activity itself is returned.
    BaseActivity_MembersInjector.injectPresenter(instance, contactPlatformPresenterProvider.get());
    return instance;
  }

  /**
   * It can only be reached through builder() because its constructor is private. Both the module
   * and the AppComponent must be supplied before build.
   */
  public static final class Builder {
    public ContactPlatformContractModule contactPlatformContractModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public ContactPlatformContractComponent build() {
      // checkBuilderRequirement throws when a part was never supplied, so a missing module or
      // AppComponent fails at build time rather than somewhere inside initialize.
      Preconditions.checkBuilderRequirement(contactPlatformContractModule, ContactPlatformContractModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerContactPlatformContractComponent(contactPlatformContractModule, appComponent);
    }

    public Builder contactPlatformContractModule(
        ContactPlatformContractModule contactPlatformContractModule) {
      // The value passes through Preconditions.checkNotNull before it is stored. A second call overwrites the
      // first value.
      this.contactPlatformContractModule = Preconditions.checkNotNull(contactPlatformContractModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // Same handling for the parent component, which later supplies the Application and the
      // ServiceManager.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  public static final class Application__Provider implements Provider<Application> {
    public final AppComponent appComponent;

    public Application__Provider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  public static final class ServiceManagerProvider implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public ServiceManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
