/*
 * Wires the my-code screen from three inputs: a presenter module supplying the view, a ShareModule
 * supplying a SharePolicy, and AppComponent supplying the Application and ServiceManager. The
 * repository is built from the ServiceManager, and view, Application, repository and share policy
 * all feed a single memoized presenter. Injecting MyCodeActivity hands that presenter over through
 * the base activity injector. All three builder inputs are required, and build throws if any is
 * missing.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.baseproject.impl.share.ShareModule_ProvideSharePolicyFactory;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerMyCodeComponent implements MyCodeComponent {
  public Provider<MyCodeContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> repositoryProvider;

  public Provider<SharePolicy> sharePolicyProvider;

  public Provider<MyCodePresenter> presenterProvider;

  private DaggerMyCodeComponent(MyCodePresenterModule myCodePresenterModuleParam,
      ShareModule shareModuleParam, AppComponent appComponentParam) {

    // Every provider is wired during construction, so inject works as soon as build returns.
    initialize(myCodePresenterModuleParam, shareModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final MyCodePresenterModule myCodePresenterModuleParam,
      final ShareModule shareModuleParam, final AppComponent appComponentParam) {
    this.contractViewProvider = MyCodePresenterModule_ProvideMyCodeContractViewFactory.create(myCodePresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.repositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    // The share policy provider is not memoized itself; it is only called when the memoized
    // presenter is first created, so in practice one policy serves one presenter.
    this.sharePolicyProvider = ShareModule_ProvideSharePolicyFactory.create(shareModuleParam);
    // DoubleCheck makes the first get() build the presenter and later calls reuse it for the life
    // of this component.
    this.presenterProvider = DoubleCheck.provider(MyCodePresenter_Factory.create(contractViewProvider, applicationProvider, repositoryProvider, sharePolicyProvider));
  }

  @Override
  public void inject(MyCodeActivity activity) {
    injectActivity(activity);
  }

  public final MyCodeActivity injectActivity(MyCodeActivity instance) {
    // The first inject triggers presenter creation, which is when the module's view and the share
    // policy are actually requested.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public MyCodePresenterModule myCodePresenterModule;

    public ShareModule shareModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder myCodePresenterModule(MyCodePresenterModule myCodePresenterModule) {
      // A null argument throws a NullPointerException at once rather than at build.
      this.myCodePresenterModule = Preconditions.checkNotNull(myCodePresenterModule);
      return this;
    }

    public Builder shareModule(ShareModule shareModule) {
      this.shareModule = Preconditions.checkNotNull(shareModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public MyCodeComponent build() {
      // Each unset input throws an IllegalStateException naming its class; the checks run in this
      // order, so the module is reported first when several are missing.
      Preconditions.checkBuilderRequirement(myCodePresenterModule, MyCodePresenterModule.class);
      Preconditions.checkBuilderRequirement(shareModule, ShareModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerMyCodeComponent(myCodePresenterModule, shareModule, appComponent);
    }
  }

  /**
   * Forwards to AppComponent.Application() on every get(), without caching.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      // A null ServiceManager from AppComponent throws a NullPointerException here instead of
      // reaching the repository.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
