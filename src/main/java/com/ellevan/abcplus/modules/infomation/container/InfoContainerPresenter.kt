package com.ellevan.abcplus.modules.infomation.container

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.source.repository.InfoRepository
import javax.inject.Inject

/**
 * The news home's presenter; the list below it loads the news itself.
 */
class InfoContainerPresenter @Inject
constructor(rootView: InfoMainContract.InfoContainerView) : AppBasePresenter<InfoMainContract.InfoContainerView>(rootView),
        InfoMainContract.Presenter {

    @Inject
    lateinit var infoRepository: InfoRepository
}
