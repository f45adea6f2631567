/*
 * Assembles the area-list component from its presenter module and the app component, then writes a
 * new presenter into AreaListFragment's mAreaListPresenter field. providePresenter wraps the
 * module's view in a new presenter. injectPresenter then supplies the application, runs setup and
 * attaches a repository from createDynamicRepository. Build needs both inputs.
 */
package com.ellevan.abcplus.modules.shop.goods.address.area;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerAreaListPresenterComponent implements AreaListPresenterComponent {
  public final AreaListPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerAreaListPresenterComponent(AreaListPresenterModule presenterModuleParam, AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  private BaseDynamicRepository createDynamicRepository() {
    // Creates a new repository on every call; none is shared between presenters.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final AreaListPresenter injectPresenter(AreaListPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // When setup runs, the application is set and the repository is not yet attached.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createDynamicRepository());
    return instance;
  }

  public final AreaListPresenter providePresenter() {
    return injectPresenter(new AreaListPresenter(Preconditions.checkNotNullFromProvides(presenterModule.provideView())));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AreaListFragment target) {
    // The component targets the fragment rather than an activity. A repeated inject overwrites the
    // field with another new presenter.
    target.mAreaListPresenter = providePresenter();
  }

  public static final class Builder {
    public AreaListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder areaListPresenterModule(AreaListPresenterModule presenterModule) {
      // A null module fails here with an exception instead of at build.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public AreaListPresenterComponent build() {
      // Throws if the module or the app component was never supplied.
      Preconditions.checkBuilderRequirement(presenterModule, AreaListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerAreaListPresenterComponent(presenterModule, appComponent);
    }
  }
}
