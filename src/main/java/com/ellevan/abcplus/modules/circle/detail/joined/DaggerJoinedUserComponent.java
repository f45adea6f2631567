/*
 * Wires the joined-users screen. The Builder takes a JoinedUserPresenterModule and an
 * AppComponent, build() verifies both, and inject() gives JoinedUserActivity a new
 * JoinedUserPresenter. The presenter is constructed with the view from the module. It then
 * receives the application, setup, a dynamic repository and a circle repository as fields, and
 * each repository is newly created from the AppComponent's service manager.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class DaggerJoinedUserComponent implements JoinedUserComponent {
  public final JoinedUserPresenterModule joinedUserPresenterModule;

  // Source of the Application and service manager. It is queried again for each object built.
  public final AppComponent appComponent;

  private DaggerJoinedUserComponent(JoinedUserPresenterModule joinedUserPresenterModuleParam, AppComponent appComponentParam) {
    this.joinedUserPresenterModule = joinedUserPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  private BaseCircleRepository getBaseCircleRepository() {
    return new BaseCircleRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BaseDynamicRepository getBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(JoinedUserActivity joinedUserActivity) {
    injectJoinedUserActivity(joinedUserActivity);
  }

  public final JoinedUserActivity injectJoinedUserActivity(JoinedUserActivity instance) {
    // Each call builds a new presenter; this class keeps no instance between calls.
    BaseActivity_MembersInjector.injectPresenter(instance, getJoinedUserPresenter());
    return instance;
  }

  public final JoinedUserPresenter injectJoinedUserPresenter(JoinedUserPresenter instance) {
    // Base-class fields come first, then the subclass's circle repository. Setup therefore runs
    // before either repository is assigned.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, getBaseDynamicRepository());
    JoinedUserPresenter_MembersInjector.injectBaseCircleRepository(instance, getBaseCircleRepository());
    return instance;
  }

  public final JoinedUserPresenter getJoinedUserPresenter() {
    // The view is whatever the module was given, which the activity sets to its container
    // fragment.
    return injectJoinedUserPresenter(JoinedUserPresenter_Factory.newInstance(JoinedUserPresenterModule_ProvideJoinedUserContractViewFactory.provideJoinedUserContractView(joinedUserPresenterModule)));
  }

  public static final class Builder {
    public JoinedUserPresenterModule joinedUserPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder joinedUserPresenterModule(
        JoinedUserPresenterModule joinedUserPresenterModuleParam) {
      this.joinedUserPresenterModule = Preconditions.checkNotNull(joinedUserPresenterModuleParam);
      return this;
    }

    public Builder appComponent(AppComponent appComponentParam) {
      this.appComponent = Preconditions.checkNotNull(appComponentParam);
      return this;
    }

    public JoinedUserComponent build() {
      // If either dependency was never supplied, build() fails with IllegalStateException instead
      // of producing a component with a null field.
      Preconditions.checkBuilderRequirement(joinedUserPresenterModule, JoinedUserPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerJoinedUserComponent(joinedUserPresenterModule, appComponent);
    }
  }
}
