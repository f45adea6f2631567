/*
 * Dagger-generated static helpers that fill BasePresenter's injected members. The application goes
 * into two fields, and the @Inject method setupListeners is called, which hands the presenter to
 * its view. The many names exist so that generated factories can call any of them; every context
 * variant ends in injectContext, and every method variant calls setupListeners once.
 */
package com.evratix.common.mvp;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

/**
 * Injects BasePresenter's members: the application and the setupListeners method. The generated
 * factories call these under several names; each name does the same.
 */
@DaggerGenerated
public final class BasePresenter_MembersInjector {

  private BasePresenter_MembersInjector() {
  }

  @InjectedFieldSignature("com.evratix.common.mvp.BasePresenter.mContext")
  public static void injectContext(BasePresenter instance, Application context) {
    // Both fields get the same Application, so getContext() and getApplication() return one
    // object.
    instance.mContext = context;
    instance.mApplication = context;
  }

  /**
   * Alias of injectContext; injectMContext below is another.
   */
  public static void injectApplication(BasePresenter instance, Application application) {
    injectContext(instance, application);
  }

  public static void injectMContext(BasePresenter instance, Application context) {
    injectContext(instance, context);
  }

  /**
   * Each of these method aliases calls setupListeners, which calls mRootView.setPresenter. The
   * root view must therefore already be set, as BasePresenter's constructor does.
   */
  public static void injectSetupListeners(BasePresenter instance) {
    instance.setupListeners();
  }

  public static void injectSetup(BasePresenter instance) {
    instance.setupListeners();
  }

  public static void injectMethods(BasePresenter instance) {
    instance.setupListeners();
  }

  public static void injectInit(BasePresenter instance) {
    instance.setupListeners();
  }

  public static void injectInitialize(BasePresenter instance) {
    instance.setupListeners();
  }
}
