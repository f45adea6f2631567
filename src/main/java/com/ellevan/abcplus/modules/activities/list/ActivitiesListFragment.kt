/*
 * Shows a refreshable list of activities. Its mode is chosen by a negative category id read from
 * the fragment arguments. onCreate reads that id and a user id. initView then injects through
 * Dagger: on the calling thread for the recommend list, and on an IO thread for the other modes,
 * after which initData is posted to the view. Most flag overrides derive from the same id and tune
 * the base list's auto load, lazy load, refresh and cache behaviour. Refreshes asked for while the
 * page is hidden wait in pendingRefresh until it becomes visible with a presenter.
 */
package com.ellevan.abcplus.modules.activities.list

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.RealAdvertListBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailActivity
import com.ellevan.abcplus.modules.infomation.list.adapter.InfoBannerHeader
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import javax.inject.Inject

import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class ActivitiesListFragment : TSListFragment<ActivitiesListContract.Presenter, ActivitiesBean>(), ActivitiesListContract.View, InfoBannerHeader.InfoBannerHeadlerClickEvent, MultiItemTypeAdapter.OnItemClickListener {
    @Inject
    lateinit var mActivitiesListPresenter: ActivitiesListPresenter
    var currentKeyWords: String? = null
    /**
     * Stays 0 when no user id was passed.
     */
    var currentUserId: Long = 0
    /**
     * Defaults to -1, the recommend mode, which applies when the fragment has no arguments.
     */
    var activitiesCategoryId = -1L

    //广告轮播
    var bannerHeader: InfoBannerHeader? = null
    var advertList: List<RealAdvertListBean>? = null

    public override fun setUseSatusbar(): Boolean {
        return false
    }

    public override fun showToolBarDivider(): Boolean {
        return false
    }

    /**
     * Only the recommend list loads by itself at start. Other modes load through the visibility
     * hook or the posted initData.
     */
    override fun autoLoadInitData(): Boolean {
        return isRecommend()
    }


    /**
     * Each mode check compares the category id with one fixed constant. For example, an id of -6
     * makes isWantJoined true and every other mode check false.
     */
    override fun isWantJoined(): Boolean {
        return -6L == getActivitiesCategoreId()
    }

    override fun isAll(): Boolean {
        return -8L == getActivitiesCategoreId()
    }

    override fun isCollect(): Boolean {
        return -3L == getActivitiesCategoreId()
    }

    override fun isInterested(): Boolean {
        return -5L == getActivitiesCategoreId()
    }


    override fun isRecommend(): Boolean {
        return -1L == getActivitiesCategoreId()
    }

    /**
     * Both -4 and -7 count as user mode. They differ only in the flags below: -4 loads lazily, has
     * pull-to-refresh disabled and gets its own background, while -7 refreshes on entry.
     */
    override fun isLookUser(): Boolean {
        return -4L == getActivitiesCategoreId() || -7L == getActivitiesCategoreId()
    }

    override fun isSearch(): Boolean {
        return -2L == getActivitiesCategoreId()
    }

    override fun isLayzLoad(): Boolean {
        return -4L == getActivitiesCategoreId()
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return -7L == getActivitiesCategoreId()
    }

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return isRecommend()
    }

    override fun isRefreshEnable(): Boolean {
        return -4L != getActivitiesCategoreId()
    }

    override fun getActivitiesCategoreId(): Long {
        return activitiesCategoryId
    }

    override fun getCurrenUserId(): Long {
        return currentUserId
    }

    override fun getCurrenKeyWords(): String? {
        return currentKeyWords
    }

    /**
     * Refreshes now only if the page is visible and has a presenter. Otherwise the refresh waits
     * until setUserVisibleHint next reports the page visible.
     */
    override fun updateLocation() {
        if (userVisibleHint && mPresenter != null) {
            onRefresh(mRefreshlayout)
        } else {
            //未展示就不更新
            pendingRefresh = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the defaults stay: recommend mode and user id 0.
        if (arguments != null) {
            activitiesCategoryId = requireArguments().getLong(CATEGORES_ID_KEY)
            currentUserId = requireArguments().getLong(USER_ID_KEY)
        }
    }

    /**
     * Skipped until a presenter exists. The IO-thread injection path calls this again once
     * injection completes.
     */
    override fun initData() {
        if (mPresenter != null) {
            super.initData()
        }
    }

    @SuppressLint("CheckResult")
    override fun initView(rootView: View) {
        super.initView(rootView)
        mRvList.setBackgroundResource(R.color.white)
        // Recommend mode injects synchronously. Every other mode builds the component on an IO
        // thread and returns to the main thread to continue.
        if (isRecommend()) {
            DaggerActivitiesListComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .activitiesPresenterModule(ActivitiesPresenterModule(this))
                .build()
                .inject(this)
        } else {
            Observable.create<Any>({emitter ->
                DaggerActivitiesListComponent
                    .builder()
                    .appComponent(AppApplication.AppComponentHolder.getComponent())
                    .activitiesPresenterModule(ActivitiesPresenterModule(this))
                    .build()
                    .inject(this)
                // Nothing is emitted, so onNext never runs and onCompleted alone signals that
                // injection has finished.
                emitter?.onCompleted()
            }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>(){
                    override fun onNext(o: Any?) {

                    }
                    override fun onCompleted() {
                        try {
                            // If the view is gone by the time injection finishes, the null
                            // assertion throws and the exception is swallowed, so initData simply
                            // does not run.
                            view!!.post { initData() }
                        } catch (e: NullPointerException) {

                        }
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                    }
                })

        }
    }
    /**
     * Uses a single delegate for all rows. The fragment itself handles row clicks.
     */
    override fun getAdapter(): MultiItemTypeAdapter<ActivitiesBean> {
        val adapter = MultiItemTypeAdapter<ActivitiesBean>(context, mListDatas)
        adapter.addItemViewDelegate(ActivitiesListAdapter(this))
        adapter.setOnItemClickListener(this) // 设置点击事件
        return adapter
    }

    override fun onStart() {
        super.onStart()
        bannerHeader?.startBanner()
    }

    override fun onStop() {
        super.onStop()
        bannerHeader?.stopBanner()
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // Adapter positions include header rows, so the header count is subtracted. For example,
        // with one header, position 1 opens the first record.
        ActivitiesDetailActivity.startActivitiesDetailActivity(mActivity, mListDatas[position - mHeaderAndFooterWrapper.headersCount])
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return true
    }

    override fun onCacheResponseSuccess(data: MutableList<ActivitiesBean>, isLoadMore: Boolean) {
        super.onCacheResponseSuccess(data, isLoadMore)
        // Cached results always hide the empty view, even when the cached list is empty.
        setEmptyViewVisiable(false)
    }

    override fun refreshNoDataShowTip() {
        // With no data, this only empties the held list and shows no tip.
        mListDatas.clear()
    }

    override fun onNetResponseSuccess(data: MutableList<ActivitiesBean>, isLoadMore: Boolean) {
        //置为透明根据数据再决定是否展示
        mRvList.setBackgroundResource(R.color.transparent)
        super.onNetResponseSuccess(data, isLoadMore)
        // Without a banner header, nothing else is adjusted, including the -4 background below.
        if (bannerHeader == null) {
            return
        }
        // The header is hidden only when a first-page load returns nothing. An empty load-more
        // page leaves it shown.
        if (!isLoadMore && data.isEmpty()) {
            bannerHeader?.getHeaderView()?.visibility = View.GONE
        } else {
            bannerHeader?.getHeaderView()?.visibility = View.VISIBLE
        }
        // User mode -4 replaces the transparent background set at the start of this method.
        if (-4L == getActivitiesCategoreId()) {
            mRvList.setBackgroundResource(R.color.bgColor)
        }
    }


    override fun onBackPressed(): Boolean {
        // Back always finishes the hosting activity and reports the event as handled.
        mActivity.finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Passes the current visibility to the presenter every time the fragment resumes.
        mPresenter?.setUserVisibleHint(userVisibleHint)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Outside recommend and search modes, any hint change while the list is empty triggers a
        // refresh, whether the page became visible or hidden.
        if (mPresenter != null && mListDatas.isEmpty() && !isRecommend() && !isSearch()) {
            onRefresh(mRefreshlayout)
        }
        mPresenter?.setUserVisibleHint(isVisibleToUser)
        // A refresh deferred by updateLocation runs once the page is visible with a presenter, and
        // the flag is cleared before the refresh.
        if (pendingRefresh && isVisibleToUser && mPresenter != null) {
            pendingRefresh = false
            onRefresh(mRefreshlayout)
        }
    }

    private var pendingRefresh = false

    override fun showToolbar(): Boolean {
        return false
    }

    override fun headClick(link: String, title: String) {
        RealAdvertListBean.handleAdervtClick(mActivity, link, title)
    }

    override fun getItemDecorationSpacing(): Float {
        return 1.0f
    }

    fun checkTourist(): Boolean {
        // The adapter drops a join click whenever this returns true.
        return (mPresenter as ActivitiesListContract.Presenter).handleTouristControl()
    }

    companion object {
        const val CATEGORES_ID_KEY = "bundle_categores_id"
        const val USER_ID_KEY = "bundle_user_id"
        /**
         * userId defaults to 0. Both values are read back in onCreate under these keys.
         */
        fun newInstance(activitCategoryId: Long, userId: Long = 0): ActivitiesListFragment {
            val fragment = ActivitiesListFragment()
            val args = Bundle()
            args.putLong(CATEGORES_ID_KEY, activitCategoryId)
            args.putLong(USER_ID_KEY, userId)
            fragment.arguments = args
            return fragment
        }
    }

}
