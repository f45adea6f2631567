package com.evratix.common.mvp.i;

/**
 * A screen's presenter: started when its view is ready, released with it.
 */
public interface IBasePresenter {

    void onStart();

    void onDestroy();
}
