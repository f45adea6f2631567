/*
 * Serves the goods-sending screen. It checks whether the merchant may publish, loads the VIP
 * config, and fetches goods categories into the local category table. Each request is registered
 * through addSubscribe, and its result is handed to mRootView in the matching callback.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.beans.shop.MerchantInfoCheckBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class SendGoodsPresenter @Inject
constructor(rootView: SendGoodsContract.View) : AppBasePresenter<SendGoodsContract.View>(rootView), SendGoodsContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository

    @Inject
    lateinit var mGoodsCategoriesBeanGreenDao: GoodsCategoriesBeanGreenDaoImpl

    // needGoNextPage is passed back to the view unchanged together with the check result.
    override fun checkMerchantInfo(needGoNextPage: Boolean) {
        //校验是否有发布商品資格
        addSubscribe(mShopRepository.checkMerchantInfo()
            .subscribe(object : BaseSubscribeForV2<MerchantInfoCheckBean>() {
                // Only the success path is handled here; anything else is left to
                // BaseSubscribeForV2.
                override fun onSuccess(data: MerchantInfoCheckBean) {
                    mRootView.checkMerchantSuccess(data, needGoNextPage)
                }
            }))
    }

    // Reads the VIP config from mBaseDynamicRepository and gives it to the view unchanged.
    override fun checkVipConfig() {
        addSubscribe(mBaseDynamicRepository.getVipConfig().subscribe(object : BaseSubscribeForV2<VipConfigBean>() {
            override fun onSuccess(data: VipConfigBean) {
                mRootView.getVipConfigSuccess(data)
            }
        }))
    }

    override fun getGoodsCategory() {

        // retry(2) resubscribes up to twice after an error, so the fetch runs at most three times.
        // Only the network call sits before it. The map runs on the io scheduler, and the
        // subscriber runs on the main thread.
        addSubscribe(
            mShopRepository.getGoodsCategories()
                .retry(2)
                .observeOn(Schedulers.io())
                .map { data -> saveCategories(data) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<List<GoodsCategoriesBean>>() {
                    // Clears and rewrites the category table with the received list once more on
                    // the main thread. It then gives the same list to the view.
                    override fun onSuccess(data: List<GoodsCategoriesBean>) {
                        mGoodsCategoriesBeanGreenDao.clearTable()
                        mGoodsCategoriesBeanGreenDao.saveMultiData(data)
                        mRootView.updateGoodsCategories(data)
                    }
                }))
    }

    // Replaces the whole cached table rather than merging into it. The list is returned unchanged
    // so the chain carries it on.
    private fun saveCategories(data: List<GoodsCategoriesBean>): List<GoodsCategoriesBean> {
        mGoodsCategoriesBeanGreenDao.clearTable()
        mGoodsCategoriesBeanGreenDao.saveMultiData(data)
        return data
    }
}
