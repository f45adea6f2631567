/*
 * Loads the information list for its view: banner and in-list adverts come from the local advert
 * store, while list items come from the info repository over the network. requestNetData picks one
 * of three query shapes from the view's flags (search first, then collect, then the category or
 * recommend feed). It hands the result or error back to the view with the same isLoadMore flag it
 * was called with. Only one list request is kept in subscription, and each new request cancels the
 * previous one before starting. Cache reads always return an empty list and nothing is written
 * locally.
 */
package com.ellevan.abcplus.modules.infomation.list

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.RealAdvertListBean
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.InfoRepository
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject
import rx.Subscription

@FragmentScoped
class InfoListPresenter @Inject
constructor(rootInfoListView: InfoListContract.View) : AppBasePresenter<InfoListContract.View>(rootInfoListView), InfoListContract.Presenter {
    @Inject
    lateinit var mInfoRepository: InfoRepository

    @Inject
    lateinit var mAllAdvertListBeanGreenDao: AllAdvertListBeanGreenDaoImpl

    // Holds the latest list request so the next requestNetData call can cancel it before issuing
    // another.
    var subscription: Subscription?=null

    override fun getBannerAdvert(): List<RealAdvertListBean> {
        var infoBannerAdvert= mAllAdvertListBeanGreenDao.getInfoBannerAdvert()
        // A missing advert group in the local store yields an empty list rather than null.
        return if (infoBannerAdvert==null)ArrayList() else infoBannerAdvert.mRealAdvertListBeen
    }

    override fun getListAdvert(): List<RealAdvertListBean> {
        var infoListAdvert= mAllAdvertListBeanGreenDao.getInfoListAdvert()
        return if (infoListAdvert==null)ArrayList() else infoListAdvert.mRealAdvertListBeen
    }

    // Always reports false, so no fetched items are stored.
    override fun insertOrUpdateData(data: List<InfoBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    // Always hands the view an empty cache result, so the list is filled only by requestNetData.
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(ArrayList(),isLoadMore)
    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Cancelling first keeps a slow earlier response, such as a stale refresh, from reaching
        // the view after a newer query.
        subscription?.run {
            if (!isUnsubscribed)unsubscribe()
        }
        // Search wins over collect, and both win over the category feed; the search query differs
        // only by carrying the current keywords.
        val observable=if (mRootView.isSearch ){
            // With 20 items already listed, a load-more passes 20 and a refresh passes 0, each
            // with DEFAULT_PAGE_SIZE.
            mInfoRepository.getInfoList(
                    null,null,null,mRootView.currenKeyWords,null
                    ,if (isLoadMore)mRootView.listDatas.size else 0,TSListFragment.DEFAULT_PAGE_SIZE,
                    null,null,"author",null,null,null
            )
        }else if (mRootView.isCollect){
            // The collected list sends no category and puts "only_favorited" in the last slot.
            mInfoRepository.getInfoList( null,null,
                    null,null,null
                    ,if (isLoadMore)mRootView.listDatas.size else 0,TSListFragment.DEFAULT_PAGE_SIZE,
                    null,null,"author",null,null,"only_favorited"
            )
        }else{
            // Recommend sends no category id, a recommend flag of 1 and a topped-first ordering;
            // otherwise the category id goes as a string with category-pinned ordering.
            mInfoRepository.getInfoList( null,null,
                    if (mRootView.isRecommend) null else mRootView.infoCategoreId.toString()
                    ,null,null
                    ,if (isLoadMore)mRootView.listDatas.size else 0,TSListFragment.DEFAULT_PAGE_SIZE,
                    if (mRootView.isRecommend)"topped_at desc,recommend_at desc,id desc" else "category_topped_at desc,id desc",null,"author",if (mRootView.isRecommend) 1 else null,
                    null,null
            )
        }


        subscription= observable.subscribe(object : BaseSubscribeForV2<List<InfoBean>>() {
            override fun onSuccess(data: List<InfoBean>?) {
                mRootView.onNetResponseSuccess(data, isLoadMore)
            }

            // Both error paths notify the view with the same isLoadMore flag, so it can tell a
            // failed refresh from a failed page load.
            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                mRootView.onResponseError(throwable, isLoadMore)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                // A failure with a message and code reaches the view without a throwable.
                mRootView.onResponseError(null, isLoadMore)
            }
        })
        addSubscribe(subscription)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }
}
