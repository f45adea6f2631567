/*
 * Builds GalleryPresenter instances and sets one on each GalleryPictureFragment passed to inject.
 * The builder must receive both a GalleryPresenterModule and an AppComponent, or build throws.
 * Each presenter is constructed with the view from the module, a new DynamicDetailBeanGreenDaoImpl
 * and a new CommentRepository. It then gets the application and a new BaseDynamicRepository
 * through field injection. Nothing is cached, so every request creates fresh repositories and a
 * fresh presenter.
 */
package com.ellevan.abcplus.modules.gallery;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerGalleryComponent implements GalleryComponent {
  public final GalleryPresenterModule presenterModule;

  public final AppComponent appComponent;

  /**
   * Each call makes a new repository over the app component's service manager, and
   * checkNotNullFromComponent fails if that manager is null.
   */
  private BaseDynamicRepository newBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(DaggerGalleryComponent.this.appComponent.serviceManager()));
  }

  private CommentRepository newCommentRepository() {
    return new CommentRepository(Preconditions.checkNotNullFromComponent(DaggerGalleryComponent.this.appComponent.serviceManager()));
  }

  private DynamicDetailBeanGreenDaoImpl newDynamicDetailBeanGreenDaoImpl() {
    // The DAO is built from the application that AppComponent supplies, and a null application
    // fails here rather than later inside the DAO.
    return new DynamicDetailBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(DaggerGalleryComponent.this.appComponent.Application()));
  }

  /**
   * The constructor runs first and injectPresenter fills the fields afterwards, so the presenter's
   * constructor cannot rely on the application or BaseDynamicRepository.
   */
  public final GalleryPresenter createGalleryPresenter() {
    return injectPresenter(GalleryPresenter_Factory.newInstance(GalleryPresenterModule_ProvideGalleryConstractViewFactory.provideGalleryConstractView(presenterModule), newDynamicDetailBeanGreenDaoImpl(), newCommentRepository()));
  }

  private DaggerGalleryComponent(GalleryPresenterModule presenterModuleParam, AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;

  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(GalleryPictureFragment galleryPictureFragment) {
    injectFragment(galleryPictureFragment);
  }

  /**
   * Every call hands the fragment a brand-new presenter, so injecting the same fragment twice
   * replaces the presenter it held before.
   */
  public final GalleryPictureFragment injectFragment(GalleryPictureFragment instance) {
    GalleryPictureFragment_MembersInjector.injectGalleryPresenter(instance, createGalleryPresenter());
    return instance;
  }

  public final GalleryPresenter injectPresenter(GalleryPresenter instance) {
    // The application is set first, then injectMethods runs, then the repository is set; all three
    // finish before the presenter is returned.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(DaggerGalleryComponent.this.appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, newBaseDynamicRepository());
    return instance;
  }

  public static final class Builder {
    public GalleryPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public GalleryComponent build() {
      // An unset module or app component throws IllegalStateException here instead of causing a
      // null failure inside the component.
      Preconditions.checkBuilderRequirement(presenterModule, GalleryPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGalleryComponent(presenterModule, appComponent);
    }

    public Builder setPresenterModule(GalleryPresenterModule presenterModule) {
      // Passing null fails at once, so a null module is caught at set time rather than only in
      // build.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
