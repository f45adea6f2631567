/*
 * Wires a CommentFragment to a new CommentPresenter. The builder takes a CommentPresenterModule
 * for the view and an AppComponent for app-wide services, and build rejects either one missing.
 * inject constructs the presenter with the module's view, gives it the application and a
 * repository, and sets it as the fragment's presenter. Nothing is cached, so each injection makes
 * a new presenter and a new BaseDynamicRepository.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerCommentComponent implements CommentComponent {
  public final CommentPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerCommentComponent(CommentPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    presenterModule = presenterModuleParam;
    appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private BaseDynamicRepository getBaseDynamicRepository() {
    // Each call builds a new repository from the AppComponent's service manager, which must not be
    // null.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final CommentPresenter getCommentPresenter() {
    return injectCommentPresenter(CommentPresenter_Factory.newInstance(CommentPresenterModule_ProvideViewFactory.provideView(presenterModule)));
  }

  @Override
  public void inject(CommentFragment commentFragment) {
    injectCommentFragment(commentFragment);
  }

  public final CommentPresenter injectCommentPresenter(CommentPresenter instance) {
    // Same order as CommentPresenter_MembersInjector: context, then setup, then repository.
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, getBaseDynamicRepository());
    return instance;
  }

  public final CommentFragment injectCommentFragment(CommentFragment instance) {
    CommentFragment_MembersInjector.injectPresenter(instance, getCommentPresenter());
    return instance;
  }

  public static final class Builder {
    public CommentPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(CommentPresenterModule presenterModule) {
      // A null module is rejected when set, not at build.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public CommentComponent build() {
      // Throws if either setter was never called.
      Preconditions.checkBuilderRequirement(presenterModule, CommentPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCommentComponent(presenterModule, appComponent);
    }
  }
}
