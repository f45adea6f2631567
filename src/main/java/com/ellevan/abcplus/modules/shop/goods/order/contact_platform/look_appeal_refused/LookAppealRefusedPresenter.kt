/*
 * Presenter for the read-only appeal-refusal screen. It holds only the view and an injected
 * ShopRepository, defines no calls, and the shown fragment never invokes it.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

@FragmentScoped
class LookAppealRefusedPresenter @Inject constructor (rootView: LookAppealRefusedContract.View) :  AppBasePresenter<LookAppealRefusedContract.View>(rootView), LookAppealRefusedContract.Presenter {
    @Inject lateinit var mShopRepository: ShopRepository

}
