/*
 * Wires a CreateQATopicActivity to a newly assembled presenter. build() requires both the
 * presenter module and the app component. inject then constructs the presenter with the module's
 * view, fills its application, setup and repository, and stores it on the activity. Nothing is
 * cached, so every inject call yields a separate presenter and a separate BaseDynamicRepository.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerCreateQATopicComponent implements CreateQATopicComponent {
  public final AppComponent appComponent;

  public final CreateQATopicPresenterModule presenterModule;

  private DaggerCreateQATopicComponent(CreateQATopicPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(CreateQATopicActivity createQATopicActivity) {
    injectActivity(createQATopicActivity);
  }

  /**
   * Same order as the factory and the members injector: application, then setup, then repository,
   * each read from appComponent at call time.
   */
  public final CreateQATopicPresenter injectPresenter(CreateQATopicPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // method injection on the presenter, no dependency passed
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createRepository());
    return instance;
  }

  private BaseDynamicRepository createRepository() {
    // A new repository for each presenter, built around the service manager that appComponent
    // returns at this moment.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final CreateQATopicActivity injectActivity(CreateQATopicActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  /**
   * Constructor injection with the view from presenterModule, then member injection; the module's
   * provideView is asked once per call.
   */
  public final CreateQATopicPresenter createPresenter() {
    return injectPresenter(CreateQATopicPresenter_Factory.newInstance(CreateQATopicPresenterModule_ProvidesCreateTopicContractViewFactory.provideCreateTopicContractView(presenterModule)));
  }

  public static final class Builder {
    public CreateQATopicPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(CreateQATopicPresenterModule module) {
      this.presenterModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setAppComponent(AppComponent component) {
      this.appComponent = Preconditions.checkNotNull(component);
      return this;
    }

    /**
     * Both fields must have been set. checkBuilderRequirement throws IllegalStateException naming
     * the missing class rather than building a component with a null dependency.
     */
    public CreateQATopicComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, CreateQATopicPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCreateQATopicComponent(presenterModule, appComponent);
    }
  }
}
