/*
 * Wires the publish-chapter screen without stored providers: it keeps the AppComponent and the
 * PublishChapterPresenterModule and builds everything on demand inside inject. Each inject call
 * constructs a new PublishChapterPresenter from the module's view, fills in the application, the
 * setup call and both repositories in base-to-subclass order, then hands the presenter to the
 * activity through the base activity injector. Nothing is cached, so two inject calls give two
 * presenters and separate repository objects.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerPublishChapterComponent implements PublishChapterComponent {
  public final AppComponent appComponent;

  public final PublishChapterPresenterModule publishChapterPresenterModule;

  private DaggerPublishChapterComponent(AppComponent appComponentParam,
      PublishChapterPresenterModule publishChapterPresenterModuleParam) {
    this.appComponent = appComponentParam;
    this.publishChapterPresenterModule = publishChapterPresenterModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(PublishChapterActivity publishChapterActivity) {
    injectPublishChapterActivity(publishChapterActivity);
  }

  private KownledgeRepository kownledgeRepository() {
    // Builds a new repository on every call; a null ServiceManager from the AppComponent throws
    // here.
    return new KownledgeRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BaseDynamicRepository baseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final PublishChapterPresenter injectPublishChapterPresenter(
      PublishChapterPresenter instance) {
    // Follows the same order as the list screen's presenter factory: application, then setup, then
    // repositories, so setup runs with the application set and both repositories still unset.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository());
    PublishChapterPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepository());
    return instance;
  }

  public final PublishChapterPresenter publishChapterPresenter() {
    // The view is taken from the module at inject time, not at build time, and is passed to the
    // constructor before any field injection runs.
    return injectPublishChapterPresenter(PublishChapterPresenter_Factory.newInstance(PublishChapterPresenterModule_ProvideFeedBackContractViewFactory.provideFeedBackContractView(publishChapterPresenterModule)));
  }

  public final PublishChapterActivity injectPublishChapterActivity(
      PublishChapterActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, publishChapterPresenter());
    return instance;
  }

  public static final class Builder {
    public PublishChapterPresenterModule publishChapterPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder publishChapterPresenterModule(
        PublishChapterPresenterModule publishChapterPresenterModule) {
      this.publishChapterPresenterModule = Preconditions.checkNotNull(publishChapterPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public PublishChapterComponent build() {
      // Both parts are required; a setter that was never called makes build() throw, naming the
      // module or component class.
      Preconditions.checkBuilderRequirement(publishChapterPresenterModule, PublishChapterPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerPublishChapterComponent(appComponent, publishChapterPresenterModule);
    }
  }
}
