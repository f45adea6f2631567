/*
 * Dagger component that injects a FollowFansListFragment with a freshly built presenter. The
 * Builder must receive both the module and the app component before build; inject then builds the
 * presenter around the module's view and fills in its members one by one. Nothing is cached, so
 * the repositories and DAOs are new objects for each presenter.
 */
package com.ellevan.abcplus.modules.follow_fans;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.FlushMessageBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * Builds a FollowFansListPresenter for each injected fragment: the view from the module, the rest
 * from the app component, in the order of FollowFansListPresenter_MembersInjector.
 */
@DaggerGenerated
public final class DaggerFollowFansListPresenterComponent implements FollowFansListPresenterComponent {
  public final FollowFansListPresenterModule followFansListPresenterModule;

  public final AppComponent appComponent;

  private DaggerFollowFansListPresenterComponent(FollowFansListPresenterModule followFansListPresenterModuleParam,
      AppComponent appComponentParam) {
    this.followFansListPresenterModule = followFansListPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(FollowFansListFragment fragment) {
    FollowFansListFragment_MembersInjector.injectPresenter(fragment, providePresenter());
  }

  public final FollowFansListPresenter providePresenter() {
    FollowFansListPresenter instance = FollowFansListPresenter_Factory.newInstance(
        FollowFansListPresenterModule_ProvideFollowFansListContractViewFactory.provideFollowFansListContractView(followFansListPresenterModule));
    // checkNotNullFromComponent throws if the app component hands back null, here for the
    // application and below for the service manager.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // Setup runs once the application is set and before any repository or DAO is assigned.
    BasePresenter_MembersInjector.injectSetup(instance);
    // The dynamic repository goes in through the AppBasePresenter injector; the three members
    // below go through FollowFansListPresenter's own injector.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance,
        new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
    FollowFansListPresenter_MembersInjector.injectFollowFansBeanGreenDao(instance,
        new FollowFansBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application())));
    FollowFansListPresenter_MembersInjector.injectFlushMessageBeanGreenDao(instance,
        new FlushMessageBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application())));
    FollowFansListPresenter_MembersInjector.injectActivitiesRepository(instance,
        new ActivitiesRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
    return instance;
  }

  public static final class Builder {
    public FollowFansListPresenterModule followFansListPresenterModule;

    public AppComponent appComponent;

    /**
     * Private, so a Builder is only had through builder().
     */
    private Builder() {
    }

    public Builder setFollowFansListPresenterModule(FollowFansListPresenterModule followFansListPresenterModule) {
      // A null module or app component is rejected at the setter, not later at build.
      this.followFansListPresenterModule = Preconditions.checkNotNull(followFansListPresenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public FollowFansListPresenterComponent build() {
      // build fails with an IllegalStateException naming the class if either setter was never
      // called.
      Preconditions.checkBuilderRequirement(followFansListPresenterModule, FollowFansListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerFollowFansListPresenterComponent(followFansListPresenterModule, appComponent);
    }
  }
}
