/*
 * Builds the settings injection graph. The builder insists on both a SettingsPresenterModule and
 * an AppComponent. Each inject call then makes a new SettingsPresenter for the module's view. It
 * fills the presenter's application, setup call and dynamic repository from the app component, and
 * only then sets the presenter on the activity.
 */
package com.ellevan.abcplus.modules.settings;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerSettingsComponent implements SettingsComponent {
  public final SettingsPresenterModule settingsPresenterModule;

  public final AppComponent appComponent;

  private DaggerSettingsComponent(SettingsPresenterModule settingsPresenterModuleParam,
      AppComponent appComponentParam) {
    this.settingsPresenterModule = settingsPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(SettingsActivity activity) {
    injectSettingsActivity(activity);
  }

  public final SettingsPresenter getSettingsPresenter() {
    // Each call builds a new presenter, and nothing here keeps one. checkNotNullFromProvides
    // throws if provideView returns null.
    return injectSettingsPresenter(new SettingsPresenter(Preconditions.checkNotNullFromProvides(settingsPresenterModule.provideView())));
  }

  public final SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    // The presenter is fully injected before the activity receives it.
    BaseActivity_MembersInjector.injectPresenter(instance, getSettingsPresenter());
    return instance;
  }

  public final SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
    // The application is set before injectSetup runs, and the repository comes last.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    // Each presenter gets its own BaseDynamicRepository over the app component's service manager.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
    return instance;
  }

  public static final class Builder {
    public SettingsPresenterModule settingsPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder settingsPresenterModule(SettingsPresenterModule settingsPresenterModule) {
      // A null module throws here at once, not later in build.
      this.settingsPresenterModule = Preconditions.checkNotNull(settingsPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public SettingsComponent build() {
      // If either setter was never called, build throws and names the missing class.
      Preconditions.checkBuilderRequirement(settingsPresenterModule, SettingsPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerSettingsComponent(settingsPresenterModule, appComponent);
    }
  }
}
