/*
 * The calls a presenter makes on its screen: one to receive the presenter, then loading, message,
 * snackbar and audit-tip display.
 */
package com.evratix.common.mvp.i;

/**
 * A screen's view, driven by its presenter.
 */
public interface IBaseView<P> {

    /**
     * BasePresenter.setupListeners calls this once Dagger has built the presenter.
     */
    void setPresenter(P presenter);

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void showSnackSuccessMessage(String message);

    void showSnackErrorMessage(String message);

    void showSnackWarningMessage(String message);

    void showSnackLoadingMessage(String message);

    void dismissSnackBar();

    void showAuditTipPopupWindow(String tipStr);
}
