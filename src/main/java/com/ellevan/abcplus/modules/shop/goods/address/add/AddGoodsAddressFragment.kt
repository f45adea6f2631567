/*
 * Form for creating or editing one shipping address, held in the goodsAddress bean that every
 * input writes into directly. initView reads the bean from the arguments: a positive id switches
 * to edit mode and fills the fields, and otherwise a blank bean is created. Text watchers copy
 * trimmed text into the bean and enable submit only when name, phone and detail are all non-empty.
 * Submit and delete go through the presenter. On success the fragment returns the saved address to
 * the caller, or, once the delete snackbar times out, the deleted id, and then finishes.
 */
package com.ellevan.abcplus.modules.shop.goods.address.add

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.modules.shop.goods.address.area.AreaListActivity
import com.ellevan.abcplus.modules.shop.goods.address.area.AreaListFragment
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.widget.button.CombinationButton
import com.evratix.baseproject.widget.edittext.DeleteEditText
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.DeviceUtils

import java.util.concurrent.TimeUnit

/**
 * @describe 添加商品收货地址
 */
class AddGoodsAddressFragment() : TSFragment<AddGoodsAddressContract.Presenter>(), AddGoodsAddressContract.View, ActionPopupWindow.ItemClickListener {
    /**
     * Null only until initView runs. After that it always holds a bean, and every handler
     * dereferences it with !!.
     */
    var goodsAddress: GoodsAddressBean? = null

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_add_address
    }

    override fun initView(rootView: View) {
        // Without arguments the bean stays null here, and a fresh one is made below.
        if (arguments != null) {
            goodsAddress = requireArguments().getParcelable(KEY_GOODS_ADDRESS)
        }

        // The default switch starts with the off image, and edit mode overwrites it from the
        // bean's flag.
        mRootView.findViewById<CombinationButton>(R.id.sw_default_address).combinedButtonLeftText.typeface =
            Typeface.defaultFromStyle(Typeface.NORMAL)
        mRootView.findViewById<CombinationButton>(R.id.sw_default_address).setRightImage(R.mipmap.btn_close)

        // Only a bean with a positive id counts as editing. For example, id 0 or a missing bean
        // gives an empty new-address form.
        if (isEdit()) {
            setCenterText(getString(R.string.edit_address))
            setRightText(getString(R.string.delete))
            mRootView.findViewById<DeleteEditText>(R.id.et_address_username).setText(goodsAddress!!.name)
            mRootView.findViewById<DeleteEditText>(R.id.et_address_phone).setText(goodsAddress!!.phone)
            mRootView.findViewById<DeleteEditText>(R.id.et_address_des).setText(goodsAddress!!.detail)
            val rightImage = if (goodsAddress!!.isIs_default) R.mipmap.btn_open else R.mipmap.btn_close
            mRootView.findViewById<CombinationButton>(R.id.sw_default_address).setRightImage(rightImage)
            // Places the cursor after the prefilled name, which requires goodsAddress.name to be
            // non-null here.
            mRootView.findViewById<DeleteEditText>(R.id.et_address_username).setSelection(goodsAddress!!.name!!.length)

            updateAreaText()
        } else {
            // New addresses start from an empty bean so the listeners bound below have something
            // to write into.
            goodsAddress = GoodsAddressBean()
        }
        // Listeners are bound after prefilling. RxTextView.textChanges emits the current text on
        // subscription, so the bean fields and the submit button's state are recomputed at once.
        bindListeners()
    }

    override fun onItemClicked() {
        // Reached from the delete confirmation popup. The presenter deletes by this bean's id.
        mPresenter.deleteAddress(goodsAddress!!)
    }

    override fun setCenterTitle(): String {
        return getString(R.string.add_new_address)
    }

    override fun setRightClick() {
        super.setRightClick()
        // Hides the soft keyboard first, then asks for confirmation, and confirming calls
        // onItemClicked.
        DeviceUtils.hideSoftKeyboard(requireContext().applicationContext, view?.findViewById<View>(R.id.et_address_des))
        showDeleteTipPopupWindow(getString(R.string.delete_address), { onItemClicked() }, false)
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    private fun bindListeners() {
        val unit = TimeUnit.SECONDS
        // Each click stream keeps only the first click in any one-second window, so a quick double
        // tap on submit sends one request. Every subscription ends with the fragment's lifecycle
        // through bindToLifecycle.
        RxView.clicks(mRootView.findViewById<CombinationButton>(R.id.sw_default_address).combinedButtonImgRight)
            .throttleFirst(1, unit)
            .compose(bindToLifecycle())
            .subscribe { v: Void? -> toggleDefaultAddress(v) }

        RxView.clicks(mRootView.findViewById(R.id.bt_regist))
            .throttleFirst(1, unit)
            .compose<Void>(bindToLifecycle<Void>())
            .subscribe { v: Void? -> submitClicked(v) }

        RxView.clicks(mRootView.findViewById(R.id.tv_belong_area))
            .throttleFirst(1, unit)
            .compose<Void>(bindToLifecycle<Void>())
            .subscribe { v: Void? -> openAreaList(v) }

        RxTextView.textChanges(mRootView.findViewById(R.id.et_address_username))
            .compose(bindToLifecycle<CharSequence>())
            .subscribe { text: CharSequence? -> onNameChanged(text) }
        RxTextView.textChanges(mRootView.findViewById(R.id.et_address_phone))
            .compose(bindToLifecycle<CharSequence>())
            .subscribe { text: CharSequence? -> onPhoneChanged(text) }
        // The submit button's enabled state is recomputed on name, phone and detail changes.
        RxTextView.textChanges(mRootView.findViewById(R.id.et_address_des))
            .compose(bindToLifecycle<CharSequence>())
            .subscribe { text: CharSequence? -> onDetailChanged(text) }

    }

    /**
     * Flips the flag in the bean and mirrors it in the switch image. The flag only reaches the
     * server on submit.
     */
    private fun toggleDefaultAddress(v: Void?) {
        goodsAddress!!.isIs_default = !goodsAddress!!.isIs_default
        val imgResId = if (goodsAddress!!.isIs_default) R.mipmap.btn_open else R.mipmap.btn_close
        mRootView.findViewById<CombinationButton>(R.id.sw_default_address).setRightImage(imgResId)
    }

    private fun submitClicked(v: Void?) {
        // Sends the whole bean, and the presenter picks update or create from its id.
        mPresenter.submitAddress(goodsAddress!!)
    }

    /**
     * Passes the current bean and a level of 2 to the area picker. The picker is started from the
     * activity with REQUEST_CODE_ADD_ADDRESS, so its result is delivered to the activity.
     */
    private fun openAreaList(v: Void?) {
        val intent = Intent(mActivity, AreaListActivity::class.java)
        val bundle = Bundle()
        // This literal key equals KEY_GOODS_ADDRESS.
        bundle.putParcelable("bundle_goods_address", goodsAddress)
        bundle.putInt("bundle_current_level", 2)
        intent.putExtras(bundle)
        mActivity.startActivityForResult(intent, AreaListFragment.REQUEST_CODE_ADD_ADDRESS)
    }

    private fun onNameChanged(text: CharSequence?) {
        // Trimmed, so a name of only spaces counts as empty and keeps submit disabled.
        goodsAddress!!.name = text.toString().trim()
        updateSubmitButton()
    }

    private fun onPhoneChanged(text: CharSequence?) {
        goodsAddress!!.phone = text.toString().trim()
        updateSubmitButton()
    }

    private fun onDetailChanged(text: CharSequence?) {
        goodsAddress!!.detail = text.toString().trim()
        updateSubmitButton()
    }

    /**
     * 根据输入框内容决定提交按钮是否可用
     */
    fun updateSubmitButton() {
        // For example, name "A", phone "1" and an empty detail give false, which leaves submit
        // disabled. Area and postcode are not checked.
        val onButton = !TextUtils.isEmpty(goodsAddress!!.name) && !TextUtils.isEmpty(goodsAddress!!.phone) && !TextUtils.isEmpty(goodsAddress!!.detail)
        mRootView.findViewById<TextView>(R.id.bt_regist).isEnabled = onButton
    }

    private fun updateAreaText() {
        // Joins province, city and county with spaces and skips empty parts. Province "P", an
        // empty city and county "C" give "P C", and the final trim drops the trailing space when
        // county is empty.
        val sb = StringBuilder()
        if (goodsAddress != null) {
            if (!TextUtils.isEmpty(goodsAddress!!.province)) {
                sb.append(goodsAddress!!.province).append(" ")
            }
            if (!TextUtils.isEmpty(goodsAddress!!.city)) {
                sb.append(goodsAddress!!.city).append(" ")
            }
            if (!TextUtils.isEmpty(goodsAddress!!.county)) {
                sb.append(goodsAddress!!.county)
            }
        }
        mRootView.findViewById<TextView>(R.id.tv_belong_area).text = sb.toString().trim()
    }

    /**
     * 处理传参 data
     *
     * @param data 新地址
     */
    fun handleNewIntent(data: Intent?) {
        if (data == null) {
            return
        }
        val bundle = data.extras
        // Returns early unless the intent carries an address under KEY_GOODS_ADDRESS.
        val receiveGoodsAddress = bundle?.getParcelable<GoodsAddressBean>(KEY_GOODS_ADDRESS) ?: return
        // Without a bean, the received one is adopted whole. Otherwise only area and postcode are
        // copied, so the typed name, phone, detail and default flag are kept.
        if (goodsAddress == null) {
            goodsAddress = receiveGoodsAddress
        } else {
            // 合并地址
            goodsAddress!!.province = receiveGoodsAddress.province
            goodsAddress!!.city = receiveGoodsAddress.city
            goodsAddress!!.county = receiveGoodsAddress.county
            goodsAddress!!.postcode = receiveGoodsAddress.postcode
        }
        updateAreaText()
    }

    private fun isEdit(): Boolean {
        // The presenter applies the same positive-id test to choose update or create.
        return goodsAddress != null && goodsAddress!!.id > 0
    }

    override/* snackbar 关闭后执行 */
    /**
     * The presenter's delete success shows a snackbar with the delete_success text. This method
     * matches that exact message once the snackbar times out, then returns the deleted id under
     * KEY_GOODS_ADDRESS_DELETE_ID and closes. Other success messages do nothing here.
     */
    fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        if (Prompt.SUCCESS == prompt) {
            if (message == getString(R.string.delete_success)) {
                // 删除成功，关闭界面
                val intent = Intent()
                val bundle = Bundle()
                bundle.putInt(KEY_GOODS_ADDRESS_DELETE_ID, goodsAddress!!.id)
                intent.putExtras(bundle)
                mActivity.setResult(Activity.RESULT_OK, intent)
                mActivity.finish()
            }
        }
    }

    /**
     * 创建和更新收货地址成功
     *
     * @param data   新的收货地址
     */
    override fun creatOrupdateSuccess(data: GoodsAddressBean) {
        val intent = Intent()
        val bundle = Bundle()
        // Returns the address the server handed back, not the local bean.
        bundle.putParcelable(KEY_GOODS_ADDRESS, data)
        intent.putExtras(bundle)
        // 收货地址成功
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }

    companion object {
        const val KEY_GOODS_ADDRESS = "bundle_goods_address"
        const val KEY_GOODS_ADDRESS_DELETE_ID = "bundle_goods_address_delete_id"
        /**
         * The bundle becomes the arguments as-is, and a null bundle yields a new-address form.
         */
        fun newInstance(bundle: Bundle?): AddGoodsAddressFragment {
            val fragment = AddGoodsAddressFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
