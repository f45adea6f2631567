/*
 * Supplies the view passed to its constructor as the InfoListContract.View that Dagger injects
 * into InfoListPresenter.
 */
package com.ellevan.abcplus.modules.infomation.list

import dagger.Module
import dagger.Provides

@Module
class InfoListPresenterModule(mInfoListView: InfoListContract.View) {
    var infoListView: InfoListContract.View = mInfoListView
    @Provides
    fun provideInfoListView(): InfoListContract.View {
        return infoListView
    }
}
