/*
 * Drives one step of a province, city and county picker, where each level runs in its own
 * AreaListActivity, started with the chosen GoodsAddressBean and the level in its arguments.
 * onCreate reads those arguments, initView injects the presenter and sets up the toolbar button,
 * and initData asks the presenter for the local list, which comes back through initAreadData. A
 * row click updates the shared bean and opens the next level. On the county screen the toolbar
 * button sends the bean to a screen picked by KEY_NEED_RESULT_CODE.
 */
package com.ellevan.abcplus.modules.shop.goods.address.area

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.BaseAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.modules.activities.create.address.ChooseActivitiesAddressActivity
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address.RefundInputAddressActivity
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import javax.inject.Inject

class AreaListFragment : TSListFragment<AreaListContract.Presenter, BaseAddressBean>(), AreaListContract.View, MultiItemTypeAdapter.OnItemClickListener {

    @Inject
    internal lateinit var mAreaListPresenter: AreaListPresenter
    /**
     * 选择的值
     */
    private var mChooseAddress: GoodsAddressBean = GoodsAddressBean()
    /**
     * Returns the same object that clicks change in place, so the adapter and the presenter read
     * the latest choice.
     */
    override val currenChooseAddressBean: GoodsAddressBean
        get() = mChooseAddress
    /**
     * Holds 2, 4 or 6, and stays LEVEL_PROVINCE when there are no arguments or the key is missing.
     */
    override var currenLevel = LEVEL_PROVINCE
        private set

    override fun getItemDecorationSpacing(): Float {
        return 0f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // A missing address parcel falls back to an empty bean rather than null, so
            // mChooseAddress is never null.
            mChooseAddress = bundle.getParcelable<GoodsAddressBean>("bundle_goods_address") ?: GoodsAddressBean()
            currenLevel = bundle.getInt(KEY_CURRENT_LEVEL, LEVEL_PROVINCE)
        }
    }

    override fun setCenterTitle(): String {
        return getString(R.string.choose_area)
    }


    override fun isLoadingMoreEnable(): Boolean {
        return false
    }

    override fun isRefreshEnable(): Boolean {
        return false
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return false
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {
        return true
    }

    override fun setRightClick() {
        val arguments = arguments
        // Missing arguments or a missing key give 0, which opens the add-address form. Any other
        // value, REQUEST_CODE_ADD_ADDRESS included, matches no branch, and the click does nothing.
        val needResultCode = arguments?.getInt(KEY_NEED_RESULT_CODE) ?: 0

        when (needResultCode) {
            0 -> {
                val intent = Intent(mActivity, AddGoodsAddressActivity::class.java)
                val mBundle = Bundle()
                mBundle.putParcelable("bundle_goods_address", mChooseAddress)
                intent.putExtras(mBundle)
                startActivity(intent)
            }
            REQUEST_CODE_ACTIVITIES_ADDRESS -> {
                val intent = Intent(mActivity, ChooseActivitiesAddressActivity::class.java)
                // Brings back the address screen the form waits on (its onNewIntent takes the area)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                val mBundle = Bundle()
                mBundle.putParcelable("bundle_goods_address", mChooseAddress)
                intent.putExtras(mBundle)
                startActivity(intent)
            }

            REQUEST_CODE_REFUND_ADDRESS -> {
                val intent = Intent(mActivity, RefundInputAddressActivity::class.java)
                val mBundle = Bundle()
                mBundle.putParcelable("bundle_goods_address", mChooseAddress)
                intent.putExtras(mBundle)
                startActivity(intent)
            }
        }
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun initView(rootView: android.view.View) {
        // The component receives this fragment as the View through AreaListPresenterModule and
        // fills the @Inject field before the base setup in super.initView runs.
        DaggerAreaListPresenterComponent //如找不到该类,请编译一下项目
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .areaListPresenterModule(AreaListPresenterModule(this))
                .build()
                .inject(this)
        super.initView(rootView)
        // Only the county screen confirms a choice. Its button stays disabled until a county is
        // set, either from the arguments or by a row click.
        if (currenLevel == LEVEL_COUNTY) {
            mToolbarRight.text = getString(R.string.determine)
            mToolbarRight.visibility = android.view.View.VISIBLE
            mToolbarRight.isEnabled = !mChooseAddress.county.isNullOrEmpty()
        } else {
            mToolbarRight.text = ""
        }
    }

    override fun initData() {
        // Loading is local only. Refresh, load-more, the refresh on entry and the network fallback
        // are all switched off above, so this call is the only source of rows.
        mPresenter.getLocalAreaData()
    }

    override fun getAdapter(): CommonAdapter<BaseAddressBean> {
        val areaListAdapter = AreaListAdapter(this, mListDatas)
        areaListAdapter.setOnItemClickListener(this)
        return areaListAdapter
    }

    /**
     * Picking a different province or city clears the lower levels and sets the postcode to the
     * picked code, so the next screen filters by it. Picking the same name keeps the longer
     * postcode, so the deeper highlight survives. Adding 2 steps the level from 2 to 4 to 6, so
     * province 11 then city 1101 leads to a county screen of city 1101's children. refreshData
     * then redraws the highlight on this screen.
     */
    override fun onItemClick(view: android.view.View?, viewHolder: RecyclerView.ViewHolder?, position: Int) {
        when (currenLevel) {
            LEVEL_PROVINCE -> {
                if (mListDatas[position].name != mChooseAddress.province) {
                    mChooseAddress.province = mListDatas[position].name
                    mChooseAddress.city = null
                    mChooseAddress.county = null
                    mChooseAddress.postcode = mListDatas[position].code
                }
                startAreaList(currenLevel + 2)
            }
            LEVEL_CITY -> {
                if (mListDatas[position].name != mChooseAddress.city) {
                    mChooseAddress.city = mListDatas[position].name
                    mChooseAddress.county = null
                    mChooseAddress.postcode = mListDatas[position].code
                }
                startAreaList(currenLevel + 2)
            }
            LEVEL_COUNTY -> {
                mChooseAddress.county = mListDatas[position].name
                mChooseAddress.postcode = mListDatas[position].code
                mToolbarRight.isEnabled = true
            }
        }
        refreshData()
    }

    override fun onItemLongClick(view: android.view.View?, viewHolder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    /**
     * 启动下个地址等级
     */
    private fun startAreaList(level: Int) {

        val intent = Intent(mActivity, AreaListActivity::class.java)
        val mBundle = Bundle()
        mBundle.putParcelable("bundle_goods_address", mChooseAddress)
        val arguments = arguments
        if (arguments != null) {
            // Forwarding the result code lets the final county screen know where its confirm
            // button should go.
            mBundle.putInt(KEY_NEED_RESULT_CODE, arguments.getInt(KEY_NEED_RESULT_CODE))
        }
        mBundle.putInt(KEY_CURRENT_LEVEL, level)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    override fun initAreadData(datas: List<BaseAddressBean>?) {
        if (datas != null) {
            // Appends without clearing, so it expects one call per screen. A null list leaves the
            // screen empty.
            mListDatas.addAll(datas)
            refreshData()
        }
    }

    /**
     * 空布局按钮点击 事件
     */
    fun onEmptyAction() {
    }

    companion object {
        const val REQUEST_CODE_ADD_ADDRESS = 1050
        const val REQUEST_CODE_ACTIVITIES_ADDRESS = 1051// 创建助力活动编辑地址使用
        const val REQUEST_CODE_REFUND_ADDRESS = 1052// 填写物流地址

        const val KEY_CURRENT_LEVEL = "bundle_current_level"
        const val KEY_NEED_RESULT_CODE = "bundle_need_result_CODE"

        /**
         * Level values double as the postcode prefix lengths that the adapter and the presenter
         * use for matching.
         */
        const val LEVEL_PROVINCE = 2
        const val LEVEL_CITY = 4
        const val LEVEL_COUNTY = 6

        /**
         * The activity's extras become the arguments. A null bundle leaves the level at province
         * and the address empty.
         */
        fun newInstance(bundle: Bundle?): AreaListFragment {
            val areaListFragment = AreaListFragment()
            areaListFragment.arguments = bundle
            return areaListFragment
        }
    }
}
