/*
 * Supplies the fragment passed in at build time as the view that the presenter's injected
 * constructor requires.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg

import dagger.Module
import dagger.Provides

@Module
class KownOrderMsgListPresenterModule(private val mView: KownOrderMsgListContract.View) {

    @Provides
    fun provideView(): KownOrderMsgListContract.View {
        return mView
    }
}
