/*
 * Builds the chat-info screen's object graph: the activity gets a ChatInfoPresenter made from the
 * module's view, and that presenter is filled with the application, a dynamic repository, a
 * chat-info repository and a chat-group DAO, all built over services taken from AppComponent. The
 * Builder must receive both the presenter module and AppComponent before build(). No object is
 * cached, so every create method makes a new instance on each call. Two injections therefore never
 * share repositories or DAOs. Every value fetched from AppComponent is null-checked at the point
 * of use.
 */
package com.ellevan.abcplus.modules.chat.info;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseFriendsRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.ChatInfoRepository;
import com.ellevan.abcplus.data.source.repository.ChatInfoRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ChatInfoRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerChatInfoComponent implements ChatInfoComponent {
  /**
   * Source of the service manager and Application that every repository and DAO below is built
   * from.
   */
  public final AppComponent appComponent;

  public final ChatInfoPresenterModule chatInfoPresenterModule;

  private DaggerChatInfoComponent(ChatInfoPresenterModule chatInfoPresenterModule,
      AppComponent appComponent) {
    this.appComponent = appComponent;
    this.chatInfoPresenterModule = chatInfoPresenterModule;
  }

  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  private ChatGroupBeanGreenDaoImpl createChatGroupBean() {
    return new ChatGroupBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private ChatInfoRepository createChatInfoRepository() {
    return injectChatInfoRepository(ChatInfoRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

  /**
   * Sets the base-class fields first, then the subclass's own. Each createUpLoadRepository() call
   * makes a new object, so the instance passed to the base-level setter and the one passed to
   * ChatInfoRepository's setter are different objects.
   */
  private ChatInfoRepository injectChatInfoRepository(ChatInfoRepository instance) {
    BaseFriendsRepository_MembersInjector.injectUpLoadRepository(instance, createUpLoadRepository());
    BaseFriendsRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, createUserInfoBean());
    BaseFriendsRepository_MembersInjector.injectChatGroupBeanGreenDao(instance, createChatGroupBean());
    ChatInfoRepository_MembersInjector.injectUpLoadRepository(instance, createUpLoadRepository());
    return instance;
  }

  private UpLoadRepository createUpLoadRepository() {
    return new UpLoadRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private UserInfoBeanGreenDaoImpl createUserInfoBean() {
    return new UserInfoBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  /**
   * The view comes from the presenter module, so this only works on a component whose builder was
   * given that module.
   */
  public final ChatInfoPresenter createChatInfoPresenter() {
    return injectChatInfoPresenter(ChatInfoPresenter_Factory.newInstance(ChatInfoPresenterModule_ProvideChatInfoContractViewFactory.provideChatInfoContractView(chatInfoPresenterModule)));
  }

  @Override
  public void inject(ChatInfoActivity chatInfoActivity) {
    injectChatInfoActivity(chatInfoActivity);
  }

  /**
   * Each injection builds a whole new presenter graph, so injecting the same activity twice
   * replaces its presenter with a fresh one.
   */
  public final ChatInfoActivity injectChatInfoActivity(ChatInfoActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, createChatInfoPresenter());
    return instance;
  }

  /**
   * The application is injected before the initialize hook runs, and both happen before the
   * repositories and DAO are set.
   */
  public final ChatInfoPresenter injectChatInfoPresenter(ChatInfoPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectInitialize(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    ChatInfoPresenter_MembersInjector.injectChatInfoRepository(instance, createChatInfoRepository());
    ChatInfoPresenter_MembersInjector.injectChatGroupBeanGreenDao(instance, createChatGroupBean());
    return instance;
  }

  public static final class Builder {
    public ChatInfoPresenterModule chatInfoPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(ChatInfoPresenterModule presenterModule) {
      // checkNotNull throws NullPointerException on null, so a null module can never be stored
      // here.
      this.chatInfoPresenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Each checkBuilderRequirement throws IllegalStateException if its setter was never called, so
     * a half-configured component cannot be built.
     */
    public ChatInfoComponent build() {
      Preconditions.checkBuilderRequirement(chatInfoPresenterModule, ChatInfoPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerChatInfoComponent(chatInfoPresenterModule, appComponent);
    }
  }
}
