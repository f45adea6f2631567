/*
 * Dagger component for the comment-reply screen. initialize wires the providers once: the view
 * from CommentReplyModule, the application and ServiceManager read from AppComponent, a dynamic
 * repository built on ServiceManager, and a comment DAO built on the application. A presenter
 * provider is built on all four of these and passed through DoubleCheck.provider. inject then takes the
 * presenter from that provider and sets it on the activity. Both inputs must be given to the
 * Builder before build().
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerCommentReplyComponent implements CommentReplyComponent {
  public Provider<CommentReplyContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoImplProvider;

  public Provider<CommentReplyPresenter> presenterProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already checked both inputs.
   */
  private DaggerCommentReplyComponent(
      CommentReplyModule commentReplyModuleParam, AppComponent appComponentParam) {
    initialize(commentReplyModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is built from fields assigned above it, so moving a line earlier
   * would pass a still-null field into a factory.
   */
  public final void initialize(
      final CommentReplyModule commentReplyModuleParam, final AppComponent appComponentParam) {
    this.viewProvider =
        CommentReplyModule_ProvideDigListContractViewFactory.create(commentReplyModuleParam);
    this.applicationProvider =
        new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider =
        new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.dynamicCommentBeanGreenDaoImplProvider =
        DynamicCommentBeanGreenDaoImpl_Factory.create(applicationProvider);
    // Only the presenter provider is wrapped; the repository and DAO providers are passed in
    // unwrapped.
    this.presenterProvider =
        DoubleCheck.provider(
            CommentReplyPresenter_Factory.create(
                viewProvider,
                applicationProvider,
                baseDynamicRepositoryProvider,
                dynamicCommentBeanGreenDaoImplProvider));
  }

  @Override
  public void inject(CommentReplyActivity commentReplyActivity) {
    injectCommentReplyActivity(commentReplyActivity);
  }

  /**
   * Takes the presenter from presenterProvider, sets it through the base activity injector, and
   * returns the same activity.
   */
  public final CommentReplyActivity injectCommentReplyActivity(CommentReplyActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public CommentReplyModule commentReplyModule;

    public AppComponent appComponent;

    private Builder() {}

    /**
     * The argument passes through Preconditions.checkNotNull before it is stored; calling the setter again
     * replaces the earlier module.
     */
    public Builder commentReplyModule(CommentReplyModule commentReplyModule) {
      this.commentReplyModule = Preconditions.checkNotNull(commentReplyModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming the missing class when a setter
     * was never called, for example build() without appComponent(...).
     */
    public CommentReplyComponent build() {
      Preconditions.checkBuilderRequirement(commentReplyModule, CommentReplyModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCommentReplyComponent(commentReplyModule, appComponent);
    }
  }

  /**
   * Bridges an AppComponent accessor into a Provider: each get() calls appComponent.Application()
   * again and passes the result through Preconditions.checkNotNullFromComponent.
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
   * Same bridge for ServiceManager, which reads appComponent.serviceManager() on every get().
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
}
