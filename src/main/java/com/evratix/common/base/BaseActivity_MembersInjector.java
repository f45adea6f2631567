/*
 * Dagger-generated static injector that writes the presenter into BaseActivity's public mPresenter
 * field. It uses the raw BaseActivity type, so no generic check applies.
 */
package com.evratix.common.base;

import com.evratix.common.mvp.i.IBasePresenter;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

/**
 * Injects BaseActivity's presenter; injectPresenter and injectMPresenter set the same field.
 */
@DaggerGenerated
public final class BaseActivity_MembersInjector {

  /**
   * Private because the class only holds static methods.
   */
  private BaseActivity_MembersInjector() {
  }

  @SuppressWarnings("unchecked")
  @InjectedFieldSignature("com.evratix.common.base.BaseActivity.mPresenter")
  public static void injectMPresenter(BaseActivity instance, IBasePresenter presenter) {
    instance.mPresenter = presenter;
  }

  public static void injectPresenter(BaseActivity instance, IBasePresenter presenter) {
    // Another entry point for the generated components; it does the same as injectMPresenter.
    injectMPresenter(instance, presenter);
  }
}
