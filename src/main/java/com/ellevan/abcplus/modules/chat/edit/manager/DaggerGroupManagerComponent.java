/*
 * Dagger component that wires the group manager screen: the Builder collects a module holding the
 * screen's view and the app-wide AppComponent, then inject() builds a presenter for the activity.
 * Control runs inject, then injectActivity, then getGroupManagerPresenter, which makes the
 * presenter from the module's view and passes it to injectPresenter. injectPresenter fills the
 * base fields and then a repository that injectRepository has filled with its own upload
 * repository and two DAOs. The two stored dependencies are the only shared state. Nothing is
 * cached, so every presenter request builds a new object graph.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseFriendsRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.GroupManagerRepository;
import com.ellevan.abcplus.data.source.repository.GroupManagerRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerGroupManagerComponent implements GroupManagerComponent {
  /**
   * Source of Application and serviceManager for every repository and DAO built here; set once in
   * the constructor from the Builder.
   */
  public final AppComponent appComponent;

  public final GroupManagerPresenterModule groupManagerPresenterModule;

  /**
   * Private, so instances come only from Builder.build(), which has already rejected null
   * arguments.
   */
  private DaggerGroupManagerComponent(GroupManagerPresenterModule groupManagerPresenterModuleParam, AppComponent appComponentParam) {
    this.groupManagerPresenterModule = groupManagerPresenterModuleParam;
    this.appComponent = appComponentParam;

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a fresh repository. checkNotNullFromComponent throws a NullPointerException
   * if AppComponent returns a null serviceManager.
   */
  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  /**
   * The DAO gets the Application as its argument; a fresh instance is made for every repository
   * injection.
   */
  private ChatGroupBeanGreenDaoImpl createChatGroupBeanGreenDaoImpl() {
    return new ChatGroupBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private UpLoadRepository createUpLoadRepository() {
    return new UpLoadRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private UserInfoBeanGreenDaoImpl createUserInfoBeanGreenDaoImpl() {
    return new UserInfoBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  /**
   * The view comes from the module through the provider factory, which throws if the module holds
   * null. The bare presenter is then completed by injectPresenter.
   */
  public final GroupManagerPresenter getGroupManagerPresenter() {
    return injectPresenter(GroupManagerPresenter_Factory.newInstance(GroupManagerPresenterModule_ProvideGroupManagerContractViewFactory.provideGroupManagerContractView(groupManagerPresenterModule)));
  }

  /**
   * Builds the repository with serviceManager, then fills its upload repository and DAO fields
   * through injectRepository before returning it.
   */
  public final GroupManagerRepository getGroupManagerRepository() {
    return injectRepository(GroupManagerRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

  @Override
  public void inject(GroupManagerActivity activity) {
    // The activity's presenter field is the only thing injected.
    injectActivity(activity);
  }

  public final GroupManagerActivity injectActivity(GroupManagerActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, getGroupManagerPresenter());
    return instance;
  }

  /**
   * Order matters here: Application and method injection come first, then the dynamic repository,
   * then the group manager repository. The same order appears in GroupManagerPresenter_Factory.get
   * and GroupManagerPresenter_MembersInjector.injectMembers.
   */
  public final GroupManagerPresenter injectPresenter(GroupManagerPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    GroupManagerPresenter_MembersInjector.injectGroupManagerRepository(instance, getGroupManagerRepository());
    return instance;
  }

  /**
   * Fills the three fields inherited from the friends repository base. Each call creates new
   * instances, so two repositories never share a DAO.
   */
  public final GroupManagerRepository injectRepository(GroupManagerRepository instance) {
    BaseFriendsRepository_MembersInjector.injectUpLoadRepository(instance, createUpLoadRepository());
    BaseFriendsRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, createUserInfoBeanGreenDaoImpl());
    BaseFriendsRepository_MembersInjector.injectChatGroupBeanGreenDao(instance, createChatGroupBeanGreenDaoImpl());
    return instance;
  }

  public static final class Builder {
    public AppComponent appComponent;

    public GroupManagerPresenterModule groupManagerPresenterModule;

    public Builder appComponent(AppComponent appComponentParam) {
      // Rejects null immediately with a NullPointerException, rather than failing later in
      // build().
      this.appComponent = Preconditions.checkNotNull(appComponentParam);
      return this;
    }

    /**
     * Throws IllegalStateException if either setter was never called, so both
     * groupManagerPresenterModule and appComponent are required before build.
     */
    public GroupManagerComponent build() {
      Preconditions.checkBuilderRequirement(groupManagerPresenterModule, GroupManagerPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGroupManagerComponent(groupManagerPresenterModule, appComponent);
    }

    public Builder groupManagerPresenterModule(GroupManagerPresenterModule groupManagerPresenterModuleParam) {
      this.groupManagerPresenterModule = Preconditions.checkNotNull(groupManagerPresenterModuleParam);
      return this;
    }

    private Builder() {
    }
  }
}
