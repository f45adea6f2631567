/*
 * Dagger component for the invited users screen: it holds the presenter module and the app
 * component, builds a fresh InvitedUsersPresenter whenever a fragment is injected, and stores it
 * in the fragment's presenter field. Control runs inject, injectFragment, providePresenter, then
 * injectPresenter, which fills the presenter's inherited members from the app component.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerInvitedUsersComponent implements InvitedUsersComponent {
  public final InvitedUsersPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerInvitedUsersComponent(InvitedUsersPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;

  }

  private BaseDynamicRepository createDynamicRepository() {
    // A new BaseDynamicRepository is built for each presenter from the app component's service
    // manager; nothing is cached in this component.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final InvitedUsersPresenter injectPresenter(InvitedUsersPresenter instance) {
    // The application must be set before injectSetup, matching the order the other presenter
    // injectors use.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createDynamicRepository());
    return instance;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(InvitedUsersFragment fragment) {
    injectFragment(fragment);
  }

  public final InvitedUsersFragment injectFragment(InvitedUsersFragment instance) {
    InvitedUsersFragment_MembersInjector.injectPresenter(instance, providePresenter());
    return instance;
  }

  public final InvitedUsersPresenter providePresenter() {
    // The view comes from the presenter module, so the presenter talks to whatever object the
    // module was built with.
    return injectPresenter(InvitedUsersPresenter_Factory.newInstance(InvitedUsersPresenterModule_ProvideViewFactory.provideView(presenterModule)));
  }

  public static final class Builder {
    public InvitedUsersPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(InvitedUsersPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public InvitedUsersComponent build() {
      // Both the presenter module and the app component are required; build checks each before
      // constructing the component.
      Preconditions.checkBuilderRequirement(presenterModule, InvitedUsersPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerInvitedUsersComponent(presenterModule, appComponent);
    }
  }
}
