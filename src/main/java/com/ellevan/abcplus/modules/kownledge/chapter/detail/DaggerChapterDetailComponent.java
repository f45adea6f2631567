/*
 * Wires the chapter detail screen from a ChapterDetailPresenterModule and an AppComponent, both
 * required by the Builder. initialize reads the Application and ServiceManager from the
 * AppComponent through two adapters. It builds the base dynamic and kownledge repositories from
 * the ServiceManager and combines them with the module's view in a presenter factory. The
 * presenter is wrapped in DoubleCheck and written into the activity through BaseActivity's
 * injector, so every activity injected by one component shares one presenter.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerChapterDetailComponent implements ChapterDetailComponent {
  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<Application> ApplicationProvider;

  public Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public Provider<ChapterDetailContract.View> provideContractView$app_releaseProvider;

  public Provider<ChapterDetailPresenter> chapterDetailPresenterProvider;

  /**
   * Reachable only through Builder.build, which has already checked that both inputs are present.
   */
  private DaggerChapterDetailComponent(
      ChapterDetailPresenterModule chapterDetailPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(chapterDetailPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(
      final ChapterDetailPresenterModule chapterDetailPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.provideContractView$app_releaseProvider =
        ChapterDetailPresenterModule_ProvideContractView$app_releaseFactory.create(
            chapterDetailPresenterModuleParam);
    this.ApplicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repositories depend on the same ServiceManager adapter, which asks the AppComponent on
    // every get.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.kownledgeRepositoryProvider = KownledgeRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck builds the presenter on the first get and returns that instance afterwards. The
    // module's provideView is therefore asked once per component.
    this.chapterDetailPresenterProvider =
        DoubleCheck.provider(
            ChapterDetailPresenter_Factory.create(
                provideContractView$app_releaseProvider,
                ApplicationProvider,
                baseDynamicRepositoryProvider,
                kownledgeRepositoryProvider));
  }

  @Override
  public void inject(ChapterDetailActivity chapterDetailActivity) {
    injectChapterDetailActivity(chapterDetailActivity);
  }

  /**
   * The presenter goes into a field that BaseActivity's injector sets, not one declared on
   * ChapterDetailActivity. The instance is returned for chaining.
   */
  public final ChapterDetailActivity injectChapterDetailActivity(ChapterDetailActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, chapterDetailPresenterProvider.get());
    return instance;
  }

  /**
   * Reads the Application from the AppComponent on each get. A null result throws
   * NullPointerException through checkNotNullFromComponent.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application
      implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * Same per-call lookup for the ServiceManager, with the same null check.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager
      implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }

  /**
   * Both setters reject null at once, and build fails for any input never set.
   */
  public static final class Builder {
    public ChapterDetailPresenterModule chapterDetailPresenterModule;

    public AppComponent appComponent;

    private Builder() {}

    /**
     * checkBuilderRequirement throws if the module or AppComponent is missing, naming the absent
     * class.
     */
    public ChapterDetailComponent build() {
      Preconditions.checkBuilderRequirement(chapterDetailPresenterModule, ChapterDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerChapterDetailComponent(chapterDetailPresenterModule, appComponent);
    }

    public Builder chapterDetailPresenterModule(
        ChapterDetailPresenterModule chapterDetailPresenterModule) {
      this.chapterDetailPresenterModule = Preconditions.checkNotNull(chapterDetailPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
