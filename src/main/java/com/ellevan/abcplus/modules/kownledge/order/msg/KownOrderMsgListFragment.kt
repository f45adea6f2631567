/*
 * Shows knowledge orders in a swipeable list on top of the base list fragment, with no toolbar,
 * status bar, divider or item spacing. In onCreateView the fragment injects its presenter through
 * the Dagger component, and only then lets the base class build the view. The presenter calls back
 * into this fragment for the user type and the extras string, and uses them to choose which orders
 * to load and how to delete them. A right swipe on a row asks the presenter to delete that order,
 * while left swipes and comment requests do nothing here.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.modules.home.message.OnSwipeItemClickListener
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.CommonAdapter
import javax.inject.Inject

open class KownOrderMsgListFragment : TSListFragment<KownOrderMsgListContract.Presenter, KownledgeOrderBean>(), KownOrderMsgListContract.View, OnSwipeItemClickListener {

    /**
     * Set by the component's inject call in onCreateView; the code in this class uses mPresenter,
     * not this field.
     */
    @Inject
    lateinit var mKownOrderMsgListPresenter: KownOrderMsgListPresenter

    override fun getItemDecorationSpacing(): Float {
        return 0f

    }

    override fun sethasFixedSize(): Boolean {
        return true

    }

    /**
     * The adapter is built on mListDatas and reports swipes back to this fragment, so right swipes
     * reach onRightClick with the row's adapter position.
     */
    override fun getAdapter(): CommonAdapter<KownledgeOrderBean> {

        val adapter = KownOrderMsgListAdapter(requireContext(), mListDatas)
        adapter.setSwipeItemClickListener(this)
        return adapter

    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setEmptView(): Int {
        return R.mipmap.img_default_nothing

    }

    /**
     * Comma-separated relations to load with each order; the presenter passes this string
     * unchanged as the last argument of every list request.
     */
    override fun getWithExtras(): String {
        return "knowledge,user,author"

    }

    /** The base list shows the orders sold by the author; the purchase history overrides it. */
    override fun getUserType(): String = AUTHOR_TYPE

    override fun goSendKownComment(kownledgeOrderBean: KownledgeOrderBean) {}

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun onLeftClick(position: Int) {}

    /**
     * The presenter indexes listDatas with this position, so it must still point at the row that
     * was swiped.
     */
    override fun onRightClick(position: Int) {

        mPresenter.deleteOrder(position)

    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Runs before super.onCreateView so that the injected presenter is already set while the
        // base class creates the view.
        DaggerKownOrderMsgListPresenterComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .kownOrderMsgListPresenterModule(KownOrderMsgListPresenterModule(this))
                .build()
                .inject(this)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setUseSatusbar(): Boolean {
        return false

    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    /**
     * The presenter compares getUserType() with USER_TYPE and AUTHOR_TYPE to choose the list query
     * and the delete arguments.
     */
    companion object {
        const val KNOWLEDGE_TYPE = "knowledge"
        const val KNOWLEDGE_CATEGORY_TYPE = "knowledge.category"
        const val USER_TYPE = "user"
        const val USER_VERIFICATION_TYPE = "user.verification"
        const val AUTHOR_TYPE = "author"

        /**
         * A null bundle leaves arguments unset rather than replacing them with an empty bundle.
         */
        fun newInstance(bundle: Bundle? = null): KownOrderMsgListFragment {
            val fragment = KownOrderMsgListFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            }
            return fragment
        }
    }
}
