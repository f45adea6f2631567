package com.ellevan.abcplus.base.fordownload;

import com.evratix.baseproject.base.ITSListPresenter;

/**
 * The presenter of a paged list whose items can be downloaded (videos): an ITSListPresenter.
 */
public interface ITSListPresenterForDownload<T> extends ITSListPresenter<T> {
}
