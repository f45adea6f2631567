/*
 * Shows the refunded item next to a return-address form and submits the address through the
 * presenter. All input collects in one mutable GoodsAddressBean. The text watchers write trimmed
 * name, phone and detail into it. Addresses from the default lookup, the address list or a new
 * intent are copied field by field into that same object by setAddress, which then refills the
 * form. Submit is enabled only while name, phone and detail are non-empty. Once the success
 * snackbar times out, this screen and HandleRefundActivity are both closed.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.address.area.AreaListActivity
import com.ellevan.abcplus.modules.shop.goods.address.list.GoodsAddressListActivity
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.HandleRefundActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.ActivityHandler
import com.evratix.common.utils.DeviceUtils
import kotlinx.android.synthetic.main.fragment_refund_input_address.*
import java.util.concurrent.TimeUnit

class RefundInputAddressFragment : TSFragment<RefundInputAddressContract.Presenter>(), RefundInputAddressContract.View {

    /**
     * Set from the arguments in initView and read by showGoodsInfo and by submit. The arguments
     * must carry it under BUNDLE_GOODS_ORDER, which the activity's launch does.
     */
    private lateinit var mGoodsOrderBean: GoodsOrderBean
    /**
     * Stays one instance for the whole screen, so the area picker and submit are handed the same
     * object that the watchers edit.
     */
    private var address = GoodsAddressBean()

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_refund_input_address
    }

    /**
     * The area fields are not checked. An address with name, phone and detail but no province
     * still enables submit. A name made only of spaces does not, because the watchers store
     * trimmed text.
     */
    private fun updateSubmitButtonState() {
        bt_submit.isEnabled = !TextUtils.isEmpty(address.name) &&
                !TextUtils.isEmpty(address.phone) && !TextUtils.isEmpty(address.detail)
    }

    override fun initView(rootView: android.view.View) {
        super.initView(rootView)
        if (arguments != null) {
            mGoodsOrderBean = requireArguments().getParcelable<GoodsOrderBean>(BUNDLE_GOODS_ORDER)!!
        }
        bindEvents()
    }

    override fun initData() {
        super.initData()
        showGoodsInfo()
        mPresenter.getDefaultAddress()
    }

    private fun bindEvents() {
        // throttleFirst drops further clicks for one second after the first one, so a quick double
        // tap sends a single submit. bindToLifecycle ends each subscription with the fragment's
        // lifecycle.
        RxView.clicks(bt_submit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { onSubmitClick(it) }
        RxView.clicks(tv_belong_area)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { onAreaClick(it) }
        // textChanges emits the current text on subscribe. The button state is therefore computed
        // once at binding, again on every edit, and again when showAddress sets the fields.
        RxTextView.textChanges(et_address_username)
                .compose(bindToLifecycle())
                .subscribe { onNameChanged(it) }
        RxTextView.textChanges(et_address_phone)
                .compose(bindToLifecycle())
                .subscribe { onPhoneChanged(it) }
        RxTextView.textChanges(et_address_des)
                .compose(bindToLifecycle())
                .subscribe { onDetailChanged(it) }
    }

    private fun onSubmitClick(v: Void?) {
        this.mPresenter.submitAddress(mGoodsOrderBean, address)
    }

    // Opens the area picker at the county level for the current address
    private fun onAreaClick(v: Void?) {
        val intent = Intent(mActivity, AreaListActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable(BUNDLE_GOODS_ADDRESS, address)
        bundle.putInt("bundle_current_level", 2)
        bundle.putInt("bundle_need_result_CODE", 1052)
        intent.putExtras(bundle)
        // Started without a request code, so nothing comes back through onActivityResult. Of the
        // shown paths, only the activity's onNewIntent accepts an address that arrives later.
        mActivity.startActivity(intent)
    }

    private fun onNameChanged(text: CharSequence) {
        address.name = text.toString().trim()
        updateSubmitButtonState()
    }

    private fun onPhoneChanged(text: CharSequence) {
        address.phone = text.toString().trim()
        updateSubmitButtonState()
    }

    private fun onDetailChanged(text: CharSequence) {
        address.detail = text.toString().trim()
        updateSubmitButtonState()
    }

    private fun showGoodsInfo() {
        val goodsOrderBean = mGoodsOrderBean
        // An order with no photos makes photos[0] throw. The catch leaves the image unloaded, and
        // the rest of the item info still shows.
        try {
            val res = resources
            val w = res.getDimensionPixelOffset(R.dimen.order_lsit_goods_image_size)
            // Width and height use the same dimension, so the request is for a square resized
            // image.
            val h = w
            ImageUtils.loadImageDefault(
                    iv_goods_pic,
                    ImageUtils.getImageResizeUrl(goodsOrderBean.commodity.photos[0].image, w, h, 100)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tv_goods_name.text = goodsOrderBean.commodity.title
        // A null or empty option hides the line instead of leaving a blank row.
        if (goodsOrderBean.commodity_option != null && goodsOrderBean.commodity_option.isNotEmpty()) {
            tv_goods_option.text = goodsOrderBean.commodity_option
            tv_goods_option.visibility = android.view.View.VISIBLE
        } else {
            tv_goods_option.visibility = android.view.View.GONE
        }

        tv_goods_num.text = "x ${goodsOrderBean.quantity}"
        // Prices are shown per unit. For example, a total_amount of 300 with quantity 3 displays
        // 100, and total_score is divided the same way.
        tv_goods_price.text = ShopUtils.convertDisplayPriceWithColorForOrder(
                context,
                goodsOrderBean.total_amount / goodsOrderBean.quantity,
                goodsOrderBean.total_score / goodsOrderBean.quantity,
                SystemRepository.getGoldName(context),
                R.color.important_for_content,
                R.color.important_for_content
        )
    }

    /**
     * Handles results forwarded by the activity. Any request code with RESULT_OK is applied if its
     * extras hold an address. A result without extras or without an address is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val bundle = data?.extras
            val address: GoodsAddressBean
            if (bundle != null) {
                address = bundle.getParcelable(BUNDLE_GOODS_ADDRESS) ?: return
                setAddress(address)
            }
        }
    }

    override fun setCenterTitle(): String {
        return getString(R.string.refund_input_address)
    }

    override fun setRightImg(): Int {
        return R.mipmap.address_list
    }

    override fun setRightClick() {
        super.setRightClick()
        // Closes the keyboard, then opens the address list in view mode through the activity. The
        // picked address therefore returns through the activity's onActivityResult.
        DeviceUtils.hideSoftKeyboard(requireContext().applicationContext, et_address_des)
        val intent = Intent(mActivity, GoodsAddressListActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("bundle_is_look", true)
        intent.putExtras(bundle)
        mActivity.startActivityForResult(intent, REQUEST_CODE_ADDRESS_LIST)
    }

    /**
     * A null intent, or one without an address under BUNDLE_GOODS_ADDRESS, leaves the form
     * unchanged.
     */
    fun applyAddressFromIntent(intent: Intent?) {
        val address: GoodsAddressBean
        if (intent != null) {
            address = intent.extras?.getParcelable(BUNDLE_GOODS_ADDRESS) ?: return
            setAddress(address)
        }
    }

    /**
     * Copies the fields into the existing bean rather than swapping the reference that the area
     * picker and submit use. showAddress then fills the form, and its setText calls fire the
     * watchers, which store the text again in trimmed form.
     */
    fun setAddress(chooseAddress: GoodsAddressBean) {
        address.apply {
            id = chooseAddress.id
            province = chooseAddress.province
            city = chooseAddress.city
            county = chooseAddress.county
            postcode = chooseAddress.postcode
            isIs_default = chooseAddress.isIs_default
            phone = chooseAddress.phone
            name = chooseAddress.name
            detail = chooseAddress.detail
        }

        showAddress()
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    override fun updateDefaultAddress(data: List<GoodsAddressBean>) {
        // Prefers the entry flagged as default, else the first entry. For [A, B(default)] B is
        // chosen, for [A, B] A is chosen, and an empty list changes nothing.
        val defaultAddress = data.firstOrNull { it.isIs_default } ?: data.getOrNull(0)
        if (defaultAddress != null) {
            setAddress(defaultAddress)
        }
    }

    /**
     * Builds the area label from the non-empty parts. trim drops the trailing space when county is
     * missing, so province P and city C give "P C".
     */
    private fun showAddress() {
        val builder = StringBuilder()
        if (!address.province.isNullOrEmpty()) {
            builder.append(address.province + " ")
        }
        if (!address.city.isNullOrEmpty()) {
            builder.append(address.city + " ")
        }
        if (!address.county.isNullOrEmpty()) {
            builder.append(address.county)
        }
        tv_belong_area.text = builder.toString().trim()
        // Null fields clear the inputs instead of leaving earlier text in place.
        et_address_des.setText(address.detail ?: "")
        et_address_username.setText(address.name ?: "")
        et_address_phone.setText(address.phone ?: "")
    }

    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // Matches only the exact success text the presenter shows after submit, so other success
        // snackbars do not close anything. HandleRefundActivity is then passed to removeActivity,
        // and this activity finishes.
        if (prompt == Prompt.SUCCESS && getString(R.string.handle_success) == message) {
            ActivityHandler.getInstance().removeActivity(HandleRefundActivity::class.java)
            mActivity.finish()
        }
    }

    companion object {
        // Request code for picking an address from the address list
        const val REQUEST_CODE_ADDRESS_LIST = 10069
        /**
         * These keys are shared with the activity's launch and with the bundles read in
         * onActivityResult and applyAddressFromIntent.
         */
        const val BUNDLE_GOODS_ADDRESS = "bundle_goods_address"
        const val BUNDLE_GOODS_ORDER = "bundle_goods_order"

        /**
         * A null bundle leaves the arguments null, and initView then skips reading the order.
         */
        fun newInstance(bundle: Bundle?): RefundInputAddressFragment {
            val fragment = RefundInputAddressFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
