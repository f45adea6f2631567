/*
 * Shows a pageable list of questions whose loading and row style depend on a type code read from
 * the arguments in onCreate. The featured type injects its presenter synchronously in initView and
 * lets the base list load on its own. Every other type injects on an IO thread and then posts
 * initData to the main thread once injection completes. Further loads for types other than
 * featured and answered come from setUserVisibleHint while the list is empty. QAListAdapter draws
 * the rows with rank badges chosen by isRankingEnabled, and a tap opens the question detail by id.
 */
package com.ellevan.abcplus.modules.qa.list

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.modules.qa.detail.QADetailActivity
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import javax.inject.Inject

import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class QAListFragment : TSListFragment<QAListContract.Presenter, QABean>(), QAListContract.View, MultiItemTypeAdapter.OnItemClickListener {

    @Inject
    lateinit var mQAListPresenter: QAListPresenter
    /**
     * Set from the arguments in onCreate; it defaults to TYPE_NEWEST (0), which is also what
     * getInt returns for a missing key.
     */
    var currentType: Int = 0
    /**
     * Handed to the presenter through getCurrenKeyWords; it starts as null.
     */
    var currentKeyWords: String? = null

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun autoLoadInitData(): Boolean {
        // Only the featured type lets the base class load by itself; the others load after
        // asynchronous injection.
        return isFeaturedType()
    }

    override fun isRefreshEnable(): Boolean {
        // Pull-to-refresh is turned off only for TYPE_FOUR.
        return currentType != TYPE_FOUR
    }

    override fun getAdapter(): MultiItemTypeAdapter<QABean> {
        // The rank style is fixed when the adapter is created, using the type known at that
        // moment.
        return QAListAdapter(requireContext(), mListDatas).apply {
            setRankStyleEnabled(isRankingEnabled())
            setOnItemClickListener(this@QAListFragment)
        }
    }

    /**
     * Rank badges stay on only for TYPE_FEATURED, TYPE_FOUR and any unlisted code; the method is
     * open so subclasses can change this.
     */
    open fun isRankingEnabled(): Boolean {
        return when (currentType) {
            TYPE_NEWEST -> false
            TYPE_SIX -> false
            TYPE_THREE -> false
            TYPE_FIVE -> false
            TYPE_ANSWERED -> false
            else -> true
        }
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // The click position includes the wrapper's header rows, so headersCount is subtracted to
        // index mListDatas; with one header, position 3 maps to item 2.
        var qaItemBean = mListDatas[position - mHeaderAndFooterWrapper.headersCount]
        QADetailActivity.startById(mActivity, qaItemBean.id.toInt())
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        // Returning true consumes long presses without any other action.
        return true
    }

    override fun getItemDecorationSpacing(): Float {
        return 1f
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun isLayzLoad(): Boolean {
        // Only TYPE_FOUR and TYPE_SIX load lazily.
        return TYPE_FOUR == currentType || TYPE_SIX == currentType
    }

    override fun getCurrenKeyWords(): String? {
        return currentKeyWords
    }

    override fun creatorId(): Long? {
        // Null only when there are no arguments; newInstance always stores an id, 0 by default.
        return arguments?.getLong(BUNDLE_KEY_CREATOR_ID)
    }

    override fun getCurrenType(): Int {
        return currentType
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return true
    }

    override fun onBackPressed(): Boolean {
        // Back finishes the host activity rather than popping the fragment.
        mActivity.finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            currentType = requireArguments().getInt(BUNDLE_KEY_TYPE)
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        mRvList.setBackgroundResource(R.color.white)

        if (isFeaturedType()) {
            // Featured lists build the component and inject synchronously, on the thread running
            // initView.
            DaggerQAListComponent.newBuilder().appComponent(AppApplication.AppComponentHolder.component).presenterModule(QAListPresenterModule(this)).build().inject(this)
        } else {
            // 在子线程注入，完成后在主线程加载数据
            Observable.create<Any>({ emitter ->
                injectPresenter(this, emitter)
            }, Emitter.BackpressureMode.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Any>() {
                        // Posting to the view defers initData to the main thread's queue. If the
                        // view is already gone, view is null and nothing is posted.
                        override fun onCompleted() {
                            try {
                                view?.post { postInitData(this@QAListFragment) }
                            } catch (ignore: NullPointerException) {
                            }
                        }

                        // Injection emits no items, only completion, so there is nothing to handle
                        // here.
                        override fun onNext(t: Any?) {

                        }

                        // An injection failure is only printed, and initData then never runs.
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }
                    })
        }
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun refreshNoDataShowTip() {
        // With no data to show, the list is simply emptied.
        mListDatas.clear()
    }

    override fun onResume() {
        super.onResume()
        // Sends the current visibility to the presenter again when the fragment resumes.
        mPresenter?.setUserVisibleHint(userVisibleHint)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Any visibility change refreshes an empty list once a presenter exists, except for the
        // featured and answered types; this check does not look at isVisibleToUser.
        if (mPresenter != null && mListDatas.isEmpty() && !isFeaturedType() && !isAnsweredType()) {
            onRefresh(mRefreshlayout)
        }
        mPresenter?.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 精选类型
     */
    fun isFeaturedType(): Boolean {
        return TYPE_FEATURED == currentType
    }

    fun isAnsweredType(): Boolean {
        return TYPE_ANSWERED == currentType
    }

    open fun onInitHook() {}

    companion object {

        /**
         * Type codes stored under BUNDLE_KEY_TYPE; they select the loading, refresh, lazy-load and
         * ranking behavior above.
         */
        const val TYPE_NEWEST = 0
        const val TYPE_FEATURED = 1
        const val TYPE_ANSWERED = 2
        const val TYPE_THREE = 3
        const val TYPE_FOUR = 4
        const val TYPE_FIVE = 5
        const val TYPE_SIX = 6

        const val BUNDLE_KEY_TYPE = "bundle_qa_list_typ"
        const val BUNDLE_KEY_CREATOR_ID = "bundle_qa_list_careator_id"



        /**
         * Both arguments are always written, so a fragment made here never has null arguments; the
         * defaults give TYPE_NEWEST and creator id 0.
         */
        fun newInstance(type: Int = 0,
                          creatorId:Long =0): QAListFragment {
            val fragment = QAListFragment()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_KEY_TYPE, type)
            bundle.putLong(BUNDLE_KEY_CREATOR_ID, creatorId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds the component, injects the fragment and then completes the emitter. It runs on
         * the IO scheduler when called from initView, so it must not touch views.
         */
        private fun injectPresenter(fragment: QAListFragment, emitter: Emitter<Any>) {
            DaggerQAListComponent
                    .newBuilder()
                    .appComponent((AppApplication.AppComponentHolder.component))
                    .presenterModule(QAListPresenterModule(fragment))
                    .build()
                    .inject(fragment)
            emitter.onCompleted()
        }

        /**
         * Reached on the main thread through view.post after injection has completed.
         */
        private fun postInitData(fragment: QAListFragment) {
            fragment.initData()
        }
    }

}
