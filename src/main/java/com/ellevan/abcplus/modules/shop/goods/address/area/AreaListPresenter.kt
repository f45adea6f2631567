/*
 * Loads the area tree from the bundled area.json asset and gives the View the list for its current
 * level. Parsing and filtering run on the io scheduler, and the result reaches initAreadData on
 * the main thread. Any failure in opening or parsing the file ends in a snackbar instead. The
 * View's level and chosen postcode decide which slice of the tree is returned.
 */
package com.ellevan.abcplus.modules.shop.goods.address.area

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.beans.shop.BaseAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evratix.common.dagger.scope.FragmentScoped

import java.io.BufferedReader
import java.io.InputStreamReader

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class AreaListPresenter @Inject
constructor(rootView: AreaListContract.View) : AppBasePresenter<AreaListContract.View>(rootView), AreaListContract.Presenter {

    override fun getLocalAreaData() {
        // Placing observeOn before map moves the file read and the parsing off the subscribing
        // thread and onto io.
        Observable.just("area.json")
                .observeOn(Schedulers.io())
                .map {
                    val areaList: List<BaseAddressBean> = BufferedReader(InputStreamReader(mContext!!.assets.open(it))).use { inputreader ->
                        Gson().fromJson<List<BaseAddressBean>>(inputreader, object : TypeToken<List<BaseAddressBean>>() {}.type)
                    }
                    val currenChooseAddressBean: GoodsAddressBean = mRootView.currenChooseAddressBean
                    // City level returns the children of the province whose code equals the first
                    // 2 postcode characters, and county level goes one step deeper using the first
                    // 4. With postcode 110105, the county screen gets the children of city 1101 in
                    // province 11. Province level, a null or short postcode, or no match all fall
                    // through to the full province list.
                    when (mRootView.currenLevel) {
                        AreaListFragment.LEVEL_CITY -> for (areaListBean in areaList) {
                            if (currenChooseAddressBean.postcode == null
                                    || currenChooseAddressBean.postcode!!.length < 2)
                                continue
                            if (areaListBean.code == currenChooseAddressBean.postcode!!.substring(0, 2)) {
                                return@map areaListBean.children
                            }
                        }
                        AreaListFragment.LEVEL_COUNTY ->
                            for (areaListBean in areaList) {
                                if (currenChooseAddressBean.postcode == null
                                        || currenChooseAddressBean.postcode!!.length < 2)
                                    continue
                                if (areaListBean.code == currenChooseAddressBean.postcode!!.substring(0, 2)) {
                                    for (cityBean in areaListBean.children) {
                                        if (cityBean.code == currenChooseAddressBean.postcode!!.substring(0, 4)) {
                                            return@map cityBean.children
                                        }
                                    }
                                }
                            }
                    }
                    areaList
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            mRootView.initAreadData(it)
                        },
                        {
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.prase_local_area_file_fail))
                        })
    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {

    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Reports a null cache result, since rows come only from getLocalAreaData.
        mRootView.onCacheResponseSuccess(null, isLoadMore)
    }

    override fun insertOrUpdateData(data: List<BaseAddressBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }
}
