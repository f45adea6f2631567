package com.evratix.baseproject.base;

import com.evratix.common.mvp.i.IBasePresenter;

/**
 * A presenter of a screen that a tourist (not signed in) may open: it says whether the current
 * user is a tourist and stops a tourist's action by sending them to sign in.
 */
public interface IBaseTouristPresenter extends IBasePresenter {

    /**
     * True when the action was stopped because the user is a tourist.
     */
    boolean handleTouristControl();

    boolean isTourist();

    /**
     * The site's settings.
     */
    SystemConfigBean getSystemConfigBean();

    /**
     * The name of the site's coin.
     */
    String getGoldName();

    /**
     * Coins as money (fen), by the site's rate.
     */
    long currency2Fen(long currency);
}
