/*
 * Shows the user's delivery addresses, loaded by the injected presenter, and keeps the shown list
 * in step with results from the add/edit screen. Adding, editing or deleting changes mListDatas in
 * place and then calls refreshData, so the adapter built on that same list shows the change. In
 * look mode a row tap hands the address back to the caller through setResult and ends the
 * activity. selectedPosition must be set when an edit starts, because the edit result is written
 * back at that index.
 */
package com.ellevan.abcplus.modules.shop.goods.address.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class GoodsAddressListFragment : TSListFragment<GoodsAddressListContract.Presenter, GoodsAddressBean>(), GoodsAddressListContract.View, MultiItemTypeAdapter.OnItemClickListener, GoodsAddressListAdapter.OnEditClickLisener {

    @Inject
    lateinit var mGoodsListPresenter: GoodsAddressListPresenter

    /**
     * Index of the row last sent for editing; an edit result replaces the bean at this index.
     */
    private var selectedPosition = 0

    /**
     * From the argument IS_LOOK_KEY; true makes row taps return the address instead of editing it.
     */
    private var isLook = false

    /**
     * Address passed in by the caller, handed back on back press; kept in step when that same
     * address is edited.
     */
    private var addressBean: GoodsAddressBean? = null

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_address_list
    }

    override fun getItemDecorationSpacing(): Float {
        return 0F
    }

    override fun initData() {
        super.initData()

        // throttleFirst drops repeat taps within one second, so a double tap opens the add screen
        // only once.
        RxView.clicks(mRootView.findViewById<View>(R.id.bt_add_goods_address)!!)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    val addGoodsAddressIntent = Intent(mActivity, AddGoodsAddressActivity::class.java)
                    mActivity.startActivityForResult(addGoodsAddressIntent, REQUEST_ADD)
                }
    }

    override fun initView(rootView: View) {
        // Injection runs before super.initView, so the presenter field is already set when base
        // setup runs.
        DaggerGoodsAddressListPresenterComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent()).goodsAddressListPresenterModule(GoodsAddressListPresenterModule(this)).build().inject(this)
        super.initView(rootView)
        arguments?.let {
            isLook = requireArguments().getBoolean(IS_LOOK_KEY)
            addressBean = requireArguments().getParcelable("bundle_goods_address")
        }
        mActivity.window.setBackgroundDrawableResource(R.color.white)
    }


    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Both handled results read their payload from extras, so a result without extras is
            // ignored.
            if (data.extras == null) {
                return
            }
            when (requestCode) {
                REQUEST_ADD -> {
                    try {
                        if (data.extras!!.getParcelable<Parcelable>("bundle_goods_address") == null) {
                            return
                        }
                        val bean = data.extras!!.getParcelable<GoodsAddressBean>("bundle_goods_address")!!
                        // A new default clears the flag on every listed address, so at most one
                        // row shows the default tag.
                        if (bean.isIs_default) {
                            for (addressBean in mListDatas) {
                                addressBean.isIs_default = false
                            }
                        }
                        // The new address goes at the end of the list whatever its default flag.
                        mListDatas.add(bean)
                        refreshData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                REQUEST_EDIT -> {
                    try {
                        // A nonzero id means the edit screen deleted that address; 0, the value
                        // getInt gives when the key is missing, means an edit.
                        val deleteId = data.extras!!.getInt("bundle_goods_address_delete_id")
                        if (deleteId != 0) {
                            for (addressBean in mListDatas) {
                                if (addressBean.id == deleteId) {
                                    mListDatas.remove(addressBean)
                                    // Breaking right after the removal stops the loop from
                                    // iterating on a list it has just changed.
                                    break
                                }
                            }
                        } else {
                            if (data.extras!!.getParcelable<Parcelable>("bundle_goods_address") == null) {
                                return
                            }
                            val bean = data.extras!!.getParcelable<GoodsAddressBean>("bundle_goods_address")!!

                            if (bean.isIs_default) {
                                for (addressBean in mListDatas) {
                                    addressBean.isIs_default = false
                                }
                            }
                            // Assumes the list has not been reordered since the edit started at
                            // selectedPosition.
                            mListDatas.set(selectedPosition, bean)
                            // Matched by id, so the address handed back on back press reflects the
                            // edit.
                            addressBean?.let {
                                if (bean.id == it.id) {
                                    addressBean = bean
                                }
                            }
                        }
                        refreshData()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                else -> {
                }
            }
        }
    }

    /**
     * Always returns true, so the back press counts as handled here in both cases.
     */
    override fun onBackPressed(): Boolean {
        addressBean?.let {
            returnAddress(it)
        } ?: run {
            setLeftClick()
        }
        return true
    }


    override fun onEditClick(position: Int) {
        val editGoodsAddressIntent = Intent(mActivity, AddGoodsAddressActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("bundle_goods_address", mListDatas[position])
        editGoodsAddressIntent.putExtras(bundle)
        mActivity.startActivityForResult(editGoodsAddressIntent, REQUEST_EDIT)
        // Set after launching, which is safe because the result arrives only later.
        selectedPosition = position

    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        if (isLook) {
            // mListDatas[position] is the adapter position, valid because the adapter is built on
            // this same list.
            returnAddress(mListDatas[position])
        } else {
            val editGoodsAddressIntent = Intent(mActivity, AddGoodsAddressActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("bundle_goods_address", mListDatas[position])
            editGoodsAddressIntent.putExtras(bundle)
            mActivity.startActivityForResult(editGoodsAddressIntent, REQUEST_EDIT)
            selectedPosition = position
        }

    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun setCenterTitle(): String {
        return getString(R.string.address_user_receive_des)
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }

    /**
     * The adapter shares mListDatas, not a copy, which is what lets refreshData show in-place
     * changes.
     */
    override fun getAdapter(): CommonAdapter<GoodsAddressBean> {
        val adapter = GoodsAddressListAdapter(mActivity, mListDatas)
        adapter.setOnItemClickListener(this)
        adapter.onEditClickListener = this
        return adapter
    }


    /**
     * Passing null still puts the key with no address, so the caller gets RESULT_OK with an empty
     * address.
     */
    private fun returnAddress(addressBean: GoodsAddressBean?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putParcelable("bundle_goods_address", addressBean)
        intent.putExtras(bundle)
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }

    companion object {
        /**
         * Request codes tell apart the add and edit results in onActivityResult.
         */
        const val REQUEST_ADD = 1008
        const val REQUEST_EDIT = 1009
        const val REQUEST_OTHER = 1010
        const val IS_LOOK_KEY = "bundle_is_look"

        /**
         * The bundle may carry IS_LOOK_KEY and a preselected address under "bundle_goods_address";
         * a null bundle gives edit mode with nothing preselected.
         */
        fun newInstance(bundle: Bundle?): GoodsAddressListFragment {
            val fragment = GoodsAddressListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
