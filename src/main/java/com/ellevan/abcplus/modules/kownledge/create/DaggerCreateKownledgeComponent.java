/*
 * Builds a CreateKownledgeActivity's presenter by hand on every inject call, with no cached
 * providers. The view comes from the presenter module, while the service manager and Application
 * come from the parent AppComponent. Each repository helper constructs a new object on each call,
 * so every injection gets its own presenter and its own repositories. Builder must receive both
 * the module and the AppComponent before build().
 */
package com.ellevan.abcplus.modules.kownledge.create;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.KownledgeCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerCreateKownledgeComponent implements CreateKownledgeComponent {
  /**
   * Source of the contract view passed to the presenter constructor; it is read once per presenter
   * built.
   */
  public final CreateKownledgePresenterModule presenterModule;

  /**
   * Parent component; every repository and the DAO are built from its serviceManager() or
   * Application().
   */
  public final AppComponent appComponent;

  private DaggerCreateKownledgeComponent(CreateKownledgePresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The single injection point for the activity; it delegates so the work can return the instance.
   */
  @Override
  public void inject(CreateKownledgeActivity createKownledgeActivity) {
    injectCreateKownledgeActivity(createKownledgeActivity);
  }

  /**
   * Returns a new BaseDynamicRepository on each call; it asks the parent for the service manager
   * each time.
   */
  private BaseDynamicRepository baseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private UpLoadRepository upLoadRepository() {
    return new UpLoadRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  /**
   * The category DAO is the only dependency built from the Application rather than the service
   * manager.
   */
  public final KownledgeCategoriesBeanGreenDaoImpl kownledgeCategoriesBeanGreenDaoImpl() {
    return new KownledgeCategoriesBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private KownledgeRepository kownledgeRepository() {
    return new KownledgeRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  /**
   * Two-phase build: the constructor receives only the view taken from the module, and every other
   * dependency is set afterwards by injectCreateKownledgePresenter.
   */
  public final CreateKownledgePresenter createKownledgePresenter() {
    return injectCreateKownledgePresenter(CreateKownledgePresenter_Factory.newInstance(CreateKownledgePresenterModule_ProvideCreateTopicCtractViewFactory.provideCreateTopicCtractView(presenterModule)));
  }

  /**
   * Uses the same order as CreateKownledgePresenter_MembersInjector.injectMembers, base members
   * first, but calls the static setters directly with freshly built values instead of providers.
   */
  public final CreateKownledgePresenter injectCreateKownledgePresenter(
      CreateKownledgePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository());
    CreateKownledgePresenter_MembersInjector.injectMUpLoadRepository(instance, upLoadRepository());
    CreateKownledgePresenter_MembersInjector.injectMKownledgeCategoriesBeanGreenDao(instance, kownledgeCategoriesBeanGreenDaoImpl());
    CreateKownledgePresenter_MembersInjector.injectMKownledgeRepository(instance, kownledgeRepository());
    return instance;
  }

  /**
   * Each call builds a brand-new presenter, so injecting the same activity twice replaces its
   * presenter.
   */
  public final CreateKownledgeActivity injectCreateKownledgeActivity(
      CreateKownledgeActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, createKownledgePresenter());
    return instance;
  }

  /**
   * Gathers the two required inputs; each setter returns the builder so calls can be chained in
   * any order.
   */
  public static final class Builder {
    public CreateKownledgePresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(CreateKownledgePresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Fails if presenterModule or appComponent was never set, so a missing setter call is caught
     * here and not on first injection.
     */
    public CreateKownledgeComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, CreateKownledgePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCreateKownledgeComponent(presenterModule, appComponent);
    }
  }
}
