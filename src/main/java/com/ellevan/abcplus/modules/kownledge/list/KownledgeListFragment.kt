/*
 * Shows knowledge items in a two-column grid whose behaviour is chosen by a page type read from
 * the fragment arguments. The presenter builds each request by calling back into getUserId,
 * getCurrenCategoryId, getStatus, getKeyWords and getCollect, so the answers those methods give
 * decide what is loaded. Search text comes in through doSearch or currentKeyWords, and the list
 * reloads only while the fragment is visible. appliedKeyWords records the last keyword that was
 * actually loaded, so a keyword that changed while the fragment was hidden is applied once it
 * becomes visible. Dagger injection happens in initView, either at once or on an IO thread
 * followed by initData. Item updates posted on the event bus replace matching rows in place.
 */
package com.ellevan.abcplus.modules.kownledge.list

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity
import com.ellevan.abcplus.modules.personal_center.container.PersonalCenterContainerFragment
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.recycleview.CustomGridLayoutManager
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import javax.inject.Inject

import org.simple.eventbus.ThreadMode

import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class KownledgeListFragment :
    TSListFragment<KownledgeListContract.Presenter, KownledgeBean>(),
    KownledgeListContract.View, MultiItemTypeAdapter.OnItemClickListener {
    /**
     * Optional category from the arguments; its id narrows the request, and a null id also affects
     * autoLoadInitData.
     */
    private var category: KownCategorysBean? = null
    /**
     * Stays TYPE_DEFAULT when there are no arguments; with arguments, a missing key reads as 0
     * (TYPE_UNSET).
     */
    private var pageType: Int = TYPE_DEFAULT
    /**
     * Current search text, which can be set without triggering a load.
     */
    private var keyWords: String? = null
    /**
     * Keyword of the last refresh started by a search; when it differs from keyWords, the visible
     * fragment refreshes.
     */
    private var appliedKeyWords: String? = null

    override fun setEmptView(): Int {
        return when {
            TYPE_PERSONAL_PUBLISHED == pageType -> {
                val imagContainerLayout =
                    mEmptyView.imageContainerView.layoutParams as RelativeLayout.LayoutParams
                // For the personal published page, the empty image is pulled up by a negative
                // 180dp top margin.
                imagContainerLayout.setMargins(
                    imagContainerLayout.leftMargin,
                    ConvertUtils.dp2px(requireContext(), -180F),
                    imagContainerLayout.rightMargin,
                    imagContainerLayout.bottomMargin
                )
                R.mipmap.img_default_nothing
            }
            // A non-empty keyword means the list is a search result, so the search placeholder is
            // shown.
            keyWords.isNullOrEmpty().not() -> R.mipmap.img_default_search
            else -> R.mipmap.img_default_nothing
        }
    }

    override fun emptyViewEnableClick(): Boolean {
        return TYPE_PERSONAL_PUBLISHED != pageType
    }

    override fun sethasFixedSize(): Boolean = true

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return if (TYPE_PERSONAL_PUBLISHED == pageType)
            true else super.setUseSatusbar()
    }

    override fun isRefreshEnable(): Boolean {
        return TYPE_PERSONAL_PUBLISHED != pageType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            category = requireArguments().getParcelable(KEY_PAGE_CATEGORIES)
            pageType = requireArguments().getInt(KEY_PAGE_TYPE)
        }
    }

    override fun isLayzLoad(): Boolean {
        return TYPE_PERSONAL_PUBLISHED != pageType
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return TYPE_NO_AUTO_LOAD != pageType
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return TYPE_NO_AUTO_LOAD != pageType
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && TextUtils.isEmpty(keyWords).not()) {
            if (keyWords!! != appliedKeyWords) {
                // 搜索条件变更，重新刷新数据
                autoRefresh(0)
                appliedKeyWords = keyWords
            }
        }
    }

    /**
     * Status filter passed to the request; "0,1" also includes unpublished items, which the
     * adapter labels as not published. On the published page only the author gets "0,1", so other
     * viewers see only status 1.
     */
    override fun getStatus(): String {
        return when (pageType) {
            TYPE_PERSONAL_PUBLISHED -> {
                if (isAuthor()) "0,1" else "1"
            }
            TYPE_PERSONAL_COLLECTED -> {
                "0,1"
            }
            else -> {
                "1"
            }
        }
    }

    override fun getKeyWords(): String? {
        return keyWords
    }

    /**
     * Only the two personal page types send a user id; the value comes from getLong, so a missing
     * key gives 0.
     */
    override fun getUserId(): Long? {
        if (null == arguments) {
            return null
        }
        return when (pageType) {
            TYPE_PERSONAL_PUBLISHED, TYPE_PERSONAL_COLLECTED -> {
                requireArguments().getLong(KEY_PAGE_USER)
            }
            else -> {
                null
            }
        }
    }

    override fun getType(): Int {
        return pageType
    }

    override fun getCurrenCategoryId(): Long? {
        return category?.id
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        requireActivity().window.setBackgroundDrawableResource(R.color.white)
        mRvList.setPadding(
            resources.getDimensionPixelOffset(R.dimen.spacing_mid),
            0, 0, 0
        )
        // When this reports true, injection runs synchronously here; otherwise injection runs on
        // IO and initData is called explicitly once it finishes.
        if (autoLoadInitData()) {
            DaggerKownledgeListPresenterComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(KownledgeListPresenterModule(this))
                .build()
                .inject(this)
        } else {
            // inject on a background thread, then load the data on the main thread
            Observable.create<Any>({ emitter ->
                DaggerKownledgeListPresenterComponent.builder()
                    .appComponent(AppApplication.AppComponentHolder.getComponent())
                    .presenterModule(KownledgeListPresenterModule(this))
                    .build()
                    .inject(this)
                emitter.onCompleted()
            }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>() {
                    // Nothing is ever emitted; only completion matters.
                    override fun onNext(o: Any) {}
                    override fun onCompleted() {
                        initData()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
        }
    }

    override fun autoLoadInitData(): Boolean {
        // True only outside the personal published page, when a category is present whose id is
        // null.
        return TYPE_PERSONAL_PUBLISHED != pageType && category != null && category!!.id == null
    }

    override fun initData() {
        // TYPE_NO_AUTO_LOAD pages skip the initial load, so data only arrives through a later
        // refresh such as doSearch.
        if (TYPE_NO_AUTO_LOAD != pageType) {
            super.initData()
        }
    }

    override fun onBackPressed(): Boolean {
        setLeftClick()
        return true
    }

    override fun getAdapter(): CommonAdapter<KownledgeBean> {
        // The adapter is kept in a field, and this fragment receives its clicks.
        adapter = KownledgeListAdapter(requireContext(), mListDatas)
        adapter!!.setOnItemClickListener(this)
        return adapter as KownledgeListAdapter
    }

    /**
     * Setting this stores the keyword without refreshing, unlike doSearch, which leaves the
     * refresh to setUserVisibleHint.
     */
    var currentKeyWords: String?
        get() = keyWords
        set(value) {
            keyWords = value
        }

    override fun doSearch(str: String) {
        // Repeating the same keyword does nothing. While hidden, only keyWords changes and
        // appliedKeyWords stays stale, e.g. doSearch("a") off screen leaves appliedKeyWords null,
        // so becoming visible refreshes and then records "a".
        if (this.keyWords == str) {
            return
        }
        this.keyWords = str
        if (userVisibleHint) {
            autoRefresh(0)
            // 发起查询才记录搜索条件
            appliedKeyWords = this.keyWords
        }
    }

    override fun getItemDecoration(): LinearDecoration {
        // Spacing values are 8dp, 10dp and 15dp, converted to pixels for the current screen
        // density.
        val topBottomDivier = ConvertUtils.dp2px(requireContext(), 8F)
        val sideDivier = ConvertUtils.dp2px(requireContext(), 10F)
        val sectionDisvider = ConvertUtils.dp2px(requireContext(), 15F)
        return LinearDecoration(topBottomDivier, sideDivier, 0, sectionDisvider)
    }

    override fun getLayoutManager(): CustomGridLayoutManager {
        // Two columns, matching the adapter's half-width card calculation.
        return CustomGridLayoutManager(requireContext(), 2)
    }

    override fun getCollect(): String? {
        // Only TYPE_COLLECT asks for "only" collected items; other types defer to the base value.
        return if (TYPE_COLLECT == pageType) "only" else super.getCollect()
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // The position indexes mListDatas directly to pick the item opened in the detail screen.
        KownledgeDetailActivity.start(mActivity, mListDatas[position])
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    /**
     * True only when hosted in PersonalCenterContainerFragment and that parent reports the current
     * user.
     */
    fun isAuthor(): Boolean {
        return if (parentFragment is PersonalCenterContainerFragment) {
            (parentFragment as PersonalCenterContainerFragment).isCurrentUser
        } else false
    }

    @org.simple.eventbus.Subscriber(tag = "event_update_kownledge_list", mode = ThreadMode.MAIN)
    fun updateKownItem(kownledgeBean: KownledgeBean) {
        val index = mListDatas.indexOfFirst {
            it.id == kownledgeBean.id
        }
        if (index >= 0) {
            mListDatas[index] = kownledgeBean
            refreshData(index)
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    companion object {
        const val TYPE_UNSET = 0

        /**
         * 默认分类
         */
        const val TYPE_DEFAULT = 1

        /**
         * 只显示收藏
         */
        const val TYPE_COLLECT = 2

        /**
         * 不自动加载数据
         */
        const val TYPE_NO_AUTO_LOAD = 3

        const val TYPE_PERSONAL_PUBLISHED = 4

        const val TYPE_PERSONAL_COLLECTED = 5

        const val SORT_MODE_DEFAULT = 1
        const val SORT_MODE_CATEGORY = 2

        const val KEY_PAGE_CATEGORIES = "bundle_page_categories"
        const val KEY_PAGE_TYPE = "bundle_page_type"
        const val KEY_PAGE_USER = "bundle_page_key_user"

        /**
         * The category and user id are written only when non-null, and the type is always written,
         * so onCreate never relies on the default for the type.
         */
        fun newInstance(
            kownledgeCategoriesBean: KownCategorysBean? = null,
            type: Int = TYPE_DEFAULT,
            user_id: Long? = null
        ): KownledgeListFragment {
            val feedsListFragment = KownledgeListFragment()
            val bundle = Bundle()
            if (kownledgeCategoriesBean != null) {
                bundle.putParcelable(
                    KEY_PAGE_CATEGORIES,
                    kownledgeCategoriesBean
                )
            }
            bundle.putInt(KEY_PAGE_TYPE, type)
            if (user_id != null) {
                bundle.putLong(KEY_PAGE_USER, user_id)
            }
            feedsListFragment.arguments = bundle
            return feedsListFragment
        }
    }

    @Inject
    lateinit var mKownledgeListPresenter: KownledgeListPresenter

    private var adapter: KownledgeListAdapter? = null
}
