/*
 * A Dagger component that builds the object graph for the friends list screen. Builder collects a
 * MyFriendsListPresenterModule and the AppComponent, and build checks both before the constructor
 * calls initialize. initialize chains factories so that the Application and ServiceManager taken
 * from AppComponent feed the repositories and data-access objects, which in turn feed the
 * presenter. inject then hands that presenter to the activity through
 * BaseActivity_MembersInjector. Only the presenter provider caches its result; every other
 * provider builds a new instance on each get.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseFriendsRepository;
import com.ellevan.abcplus.data.source.repository.BaseFriendsRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerMyFriendsListComponent implements MyFriendsListComponent {
  /**
   * Yields whatever view the presenter module was constructed with.
   */
  public Provider<MyFriendsListContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  public Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider;

  public Provider<BaseFriendsRepository> baseFriendsRepositoryProvider;

  public Provider<MyFriendsListPresenter> presenterProvider;

  /**
   * Private, so Builder.build, after its checks, is the only way to create an instance.
   */
  private DaggerMyFriendsListComponent(MyFriendsListPresenterModule myFriendsListPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(myFriendsListPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters because each factory takes providers that must already be assigned. For
   * example, serviceManagerProvider is set before the two repository factories that wrap it.
   */
  public final void initialize(final MyFriendsListPresenterModule myFriendsListPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.contractViewProvider = MyFriendsListPresenterModule_ProvideMyFriendsListContractViewFactory.create(myFriendsListPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);
    this.userInfoBeanGreenDaoProvider = UserInfoBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.chatGroupBeanGreenDaoProvider = ChatGroupBeanGreenDaoImpl_Factory.create(applicationProvider);
    // These providers are unscoped, so each new friends repository also gets a new upload
    // repository and new instances of both data-access objects.
    this.baseFriendsRepositoryProvider = BaseFriendsRepository_Factory.create(serviceManagerProvider, upLoadRepositoryProvider, userInfoBeanGreenDaoProvider, chatGroupBeanGreenDaoProvider);
    // DoubleCheck memoises the result: the first get builds the presenter together with its whole
    // dependency chain, and later gets on this component return that same presenter. A new
    // component gives a new presenter.
    this.presenterProvider = DoubleCheck.provider(MyFriendsListPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, baseFriendsRepositoryProvider));
  }

  @Override
  public void inject(MyFriendsListActivity myFriendsListActivity) {
    injectMyFriendsListActivity(myFriendsListActivity);
  }

  /**
   * Sets the presenter field on the activity through the base class injector and returns the same
   * instance.
   */
  public final MyFriendsListActivity injectMyFriendsListActivity(MyFriendsListActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public MyFriendsListPresenterModule myFriendsListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * Throws if either presenterModule or appComponent was never called.
     */
    public MyFriendsListComponent build() {
      Preconditions.checkBuilderRequirement(myFriendsListPresenterModule, MyFriendsListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerMyFriendsListComponent(myFriendsListPresenterModule, appComponent);
    }

    /**
     * A null module is rejected at this call rather than later in build.
     */
    public Builder presenterModule(MyFriendsListPresenterModule presenterModule) {
      this.myFriendsListPresenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Adapts AppComponent's Application() accessor to a Provider. checkNotNullFromComponent throws
   * if the component returns null, so null is never passed on to the data-access factories.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * The same adapter for serviceManager(), which feeds all three repository factories.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
