/*
 * Activity that hosts the question container screen. componentInject is empty, so nothing is
 * injected here, and each getFragment call makes a new container.
 */
package com.ellevan.abcplus.modules.qa.main

import com.ellevan.abcplus.modules.qa.list.QAListPresenter
import com.evratix.baseproject.base.TSActivity

class QAMainActivity : TSActivity<QAListPresenter, QAMainContainerFragment>() {

    override fun componentInject() {
    }

    override fun getFragment(): QAMainContainerFragment {
        return QAMainContainerFragment.newInstance()
    }
}
