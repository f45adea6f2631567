/*
 * Wires the withdrawals detail screen: the Builder takes a WithdrawalsDetailPresenterModule and
 * the AppComponent, and inject() sets the fragment's presenter. The presenter is built around the
 * view the module supplies. It then receives the Application, the setup call, a
 * BaseDynamicRepository, a WithdrawalsListBeanGreenDaoImpl and a BillRepository, in that order. No
 * instance is reused: each inject() call builds a new presenter, two new repositories and a new
 * DAO.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.WithdrawalsListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerWithdrawalsDetailComponent implements WithdrawalsDetailComponent {
  /**
   * Set once by build() and read on every injection: the module yields the view, and appComponent
   * yields the Application and serviceManager().
   */
  public final WithdrawalsDetailPresenterModule withdrawalsDetailPresenterModule;

  public final AppComponent appComponent;

  private DaggerWithdrawalsDetailComponent(
      WithdrawalsDetailPresenterModule withdrawalsDetailPresenterModuleParam,
      AppComponent appComponentParam) {
    this.withdrawalsDetailPresenterModule = withdrawalsDetailPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(WithdrawalsDetailFragment withdrawalsDetailFragment) {
    injectWithdrawalsDetailFragment(withdrawalsDetailFragment);
  }

  /**
   * Fails with NullPointerException when serviceManager() returns null; createBillRepository reads
   * the same source but gets a separate repository object.
   */
  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BillRepository createBillRepository() {
    return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final WithdrawalsDetailPresenter createWithdrawalsDetailPresenter() {
    return injectWithdrawalsDetailPresenter(WithdrawalsDetailPresenter_Factory.newInstance(WithdrawalsDetailPresenterModule_ProvideWithdrawalsDetailConstractViewFactory.provideWithdrawalsDetailConstractView(withdrawalsDetailPresenterModule)));
  }

  /**
   * Inherited members go first, so the base presenter part is complete before its own DAO and
   * BillRepository are set; the presenter's cache, save and network methods read those two fields.
   */
  public final WithdrawalsDetailPresenter injectWithdrawalsDetailPresenter(
      WithdrawalsDetailPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    WithdrawalsDetailPresenter_MembersInjector.injectWithdrawalsListBeanGreenDao(instance, createWithdrawalsListBeanGreenDaoImpl());
    WithdrawalsDetailPresenter_MembersInjector.injectBillRepository(instance, createBillRepository());
    return instance;
  }

  public final WithdrawalsDetailFragment injectWithdrawalsDetailFragment(
      WithdrawalsDetailFragment instance) {
    // The fragment receives a presenter whose members are all set; it is never assigned a
    // half-injected one.
    WithdrawalsDetailFragment_MembersInjector.injectMWithdrawalsDetailPresenter(instance, createWithdrawalsDetailPresenter());
    return instance;
  }

  /**
   * Built from the Application, so a null from Application() aborts with NullPointerException
   * before the DAO exists.
   */
  public final WithdrawalsListBeanGreenDaoImpl createWithdrawalsListBeanGreenDaoImpl() {
    return new WithdrawalsListBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  public static final class Builder {
    public WithdrawalsDetailPresenterModule withdrawalsDetailPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder withdrawalsDetailPresenterModule(
        WithdrawalsDetailPresenterModule withdrawalsDetailPresenterModule) {
      this.withdrawalsDetailPresenterModule = Preconditions.checkNotNull(withdrawalsDetailPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * build() refuses to run unless both setters were called and throws IllegalStateException for
     * the missing one; null setter arguments fail earlier with NullPointerException.
     */
    public WithdrawalsDetailComponent build() {
      Preconditions.checkBuilderRequirement(withdrawalsDetailPresenterModule, WithdrawalsDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerWithdrawalsDetailComponent(withdrawalsDetailPresenterModule, appComponent);
    }
  }
}
