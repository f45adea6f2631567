/*
 * Builds VideoListComponent from two dependencies the builder requires: the module, which supplies
 * the screen's view, and the AppComponent, which supplies the service manager and the Application.
 * Each inject call constructs a VideoListPresenter, fills its members and then hands it to the
 * activity through the base activity's injector. No object is scoped or cached, so nothing is
 * shared between two injections.
 */
package com.ellevan.abcplus.modules.shortvideo.list;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * Component for the video list screen: a new presenter, with its repositories, on each injection.
 */
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class DaggerVideoListComponent implements VideoListComponent {
  public final VideoListPresenterModule videoListPresenterModule;

  public final AppComponent appComponent;

  private DaggerVideoListComponent(VideoListPresenterModule videoListPresenterModuleParam, AppComponent appComponentParam) {
    this.videoListPresenterModule = videoListPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  // Both repositories are built on the AppComponent's service manager; checkNotNullFromComponent
  // throws at once if the app component returns null for it.
  private BaseCircleRepository getBaseCircleRepository() {
    return new BaseCircleRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BaseDynamicRepository getBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final VideoListPresenter getVideoListPresenter() {
    // The presenter is constructed with the module's view and a circle repository, and only then
    // member-injected, so its constructor cannot rely on the injected members.
    return injectVideoListPresenter(new VideoListPresenter(videoListPresenterModule.provideView(), getBaseCircleRepository()));
  }

  @Override
  public void inject(VideoListActivity videoListActivity) {
    injectVideoListActivity(videoListActivity);
  }

  public final VideoListActivity injectVideoListActivity(VideoListActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, getVideoListPresenter());
    return instance;
  }

  public final VideoListPresenter injectVideoListPresenter(VideoListPresenter instance) {
    // The members are set in this order: the Application, then the setup injection call, then the
    // dynamic repository.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, getBaseDynamicRepository());
    return instance;
  }

  public static final class Builder {
    private VideoListPresenterModule videoListPresenterModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder videoListPresenterModule(VideoListPresenterModule videoListPresenterModule) {
      // A null argument throws here, at the setter, not later in build.
      this.videoListPresenterModule = Preconditions.checkNotNull(videoListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public VideoListComponent build() {
      // build throws if either setter was never called, naming the missing class.
      Preconditions.checkBuilderRequirement(videoListPresenterModule, VideoListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerVideoListComponent(videoListPresenterModule, appComponent);
    }
  }
}
