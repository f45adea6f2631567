/*
 * Builds the edit-group-owner screen's object graph by hand from a presenter module and an
 * AppComponent. The Builder collects both, and build() refuses to proceed unless each was set.
 * inject(activity) drives a chain in which the activity receives a presenter, and that presenter
 * receives a repository whose fields are filled in turn. Nothing is cached: every getPresenter,
 * getRepository or create call builds new instances. Values taken from AppComponent (Application,
 * serviceManager) are null-checked on each use.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseFriendsRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.EditGroupOwnerRepository;
import com.ellevan.abcplus.data.source.repository.EditGroupOwnerRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerEditGroupOwnerComponent implements EditGroupOwnerComponent {
  public final EditGroupOwnerPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerEditGroupOwnerComponent(EditGroupOwnerPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private ChatGroupBeanGreenDaoImpl createChatGroupBeanDao() {
    // A new DAO is built per call. checkNotNullFromComponent throws NullPointerException if
    // AppComponent hands back a null Application.
    return new ChatGroupBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private UpLoadRepository createUpLoadRepository() {
    return new UpLoadRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private UserInfoBeanGreenDaoImpl createUserInfoBeanDao() {
    return new UserInfoBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  /**
   * Only injectPresenter uses this, so each presenter gets its own dynamic repository.
   */
  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final EditGroupOwnerPresenter getPresenter() {
    // The view comes from the module through the factory's static method, which rejects null. The
    // presenter is then constructed with it and member-injected before being returned.
    return injectPresenter(EditGroupOwnerPresenter_Factory.newInstance(EditGroupOwnerPresenterModule_ProvideEditGroupOwnerContractViewFactory.provideEditGroupOwnerContractView(presenterModule)));
  }

  public final EditGroupOwnerRepository getRepository() {
    // The repository is constructed with serviceManager first. Its inherited fields are only set
    // afterwards by injectRepository, so they are not available inside its constructor.
    return injectRepository(EditGroupOwnerRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

  public final EditGroupOwnerPresenter injectPresenter(EditGroupOwnerPresenter instance) {
    // Base-class fields are injected before subclass fields: Application first, then injectSetup,
    // then the dynamic repository, and finally this screen's own repository.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    // getRepository builds a fresh, fully injected repository for this presenter.
    EditGroupOwnerPresenter_MembersInjector.injectEditGroupOwnerRepository(instance, getRepository());
    return instance;
  }

  public final EditGroupOwnerRepository injectRepository(EditGroupOwnerRepository instance) {
    // These three fields are declared on the BaseFriendsRepository supertype, so its injector is
    // used on this instance.
    BaseFriendsRepository_MembersInjector.injectUpLoadRepository(instance, createUpLoadRepository());
    BaseFriendsRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, createUserInfoBeanDao());
    BaseFriendsRepository_MembersInjector.injectChatGroupBeanGreenDao(instance, createChatGroupBeanDao());
    return instance;
  }

  public final EditGroupOwnerActivity injectActivity(EditGroupOwnerActivity instance) {
    // The activity's presenter field belongs to the base activity, so the common BaseActivity
    // injector sets it.
    BaseActivity_MembersInjector.injectPresenter(instance, getPresenter());
    return instance;
  }

  @Override
  public void inject(EditGroupOwnerActivity activity) {
    // The component interface declares only this method, and it simply delegates to
    // injectActivity.
    injectActivity(activity);
  }

  public static final class Builder {
    public EditGroupOwnerPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(EditGroupOwnerPresenterModule presenterModule) {
      // A null argument fails here at once with NullPointerException, rather than later at
      // build().
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public EditGroupOwnerComponent build() {
      // If either setter was never called, build() throws IllegalStateException naming the missing
      // class.
      Preconditions.checkBuilderRequirement(presenterModule, EditGroupOwnerPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerEditGroupOwnerComponent(presenterModule, appComponent);
    }
  }
}
