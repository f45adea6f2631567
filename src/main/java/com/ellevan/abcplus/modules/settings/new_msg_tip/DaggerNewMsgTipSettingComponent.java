/*
 * Assembles the message-tip settings component from its presenter module and the app component,
 * then injects NewMsgTipSettingActivity with a newly built presenter. The presenter is constructed
 * around the module's view. It then receives the application, runs its setup hook and gets a new
 * BaseDynamicRepository over the app's service manager. The builder refuses to build until both
 * inputs are set.
 */
package com.ellevan.abcplus.modules.settings.new_msg_tip;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerNewMsgTipSettingComponent implements NewMsgTipSettingComponent {
  public final NewMsgTipSettingPresenterModule newMsgTipSettingPresenterModule;

  public final AppComponent appComponent;

  private DaggerNewMsgTipSettingComponent(NewMsgTipSettingPresenterModule newMsgTipSettingPresenterModuleParam,
      AppComponent appComponentParam) {
    this.newMsgTipSettingPresenterModule = newMsgTipSettingPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(NewMsgTipSettingActivity activity) {
    // Each inject call creates a new presenter for the given activity.
    injectNewMsgTipSettingActivity(activity);
  }

  public final NewMsgTipSettingPresenter getNewMsgTipSettingPresenter() {
    // No instance is kept, so every call constructs a fresh presenter and repository.
    return injectNewMsgTipSettingPresenter(new NewMsgTipSettingPresenter(Preconditions.checkNotNullFromProvides(newMsgTipSettingPresenterModule.provideView())));
  }

  public final NewMsgTipSettingActivity injectNewMsgTipSettingActivity(NewMsgTipSettingActivity instance) {
    // The base activity's injector places the presenter on the activity instead of a direct field
    // assignment.
    BaseActivity_MembersInjector.injectPresenter(instance, getNewMsgTipSettingPresenter());
    return instance;
  }

  public final NewMsgTipSettingPresenter injectNewMsgTipSettingPresenter(NewMsgTipSettingPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // Setup runs between the application injection and the repository injection, so at that point
    // only the application is present.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
    return instance;
  }

  public static final class Builder {
    public NewMsgTipSettingPresenterModule newMsgTipSettingPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder newMsgTipSettingPresenterModule(NewMsgTipSettingPresenterModule newMsgTipSettingPresenterModule) {
      // Null is refused immediately with an exception rather than at build.
      this.newMsgTipSettingPresenterModule = Preconditions.checkNotNull(newMsgTipSettingPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public NewMsgTipSettingComponent build() {
      // Throws if the module or the app component was never supplied.
      Preconditions.checkBuilderRequirement(newMsgTipSettingPresenterModule, NewMsgTipSettingPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerNewMsgTipSettingComponent(newMsgTipSettingPresenterModule, appComponent);
    }
  }
}
