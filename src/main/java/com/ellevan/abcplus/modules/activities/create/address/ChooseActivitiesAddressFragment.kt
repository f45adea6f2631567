/*
 * Lets the user build an address from an area choice plus a typed detail line, then returns it to
 * the caller. One GoodsAddressBean holds the state: initData seeds it from the launch extras, a
 * location pick fills it through onActivityResult, and an area pick arrives through
 * handleNewIntent. The confirm button writes the detail into the bean and sets it as the
 * activity's result. tv_address shows the area text, and confirming needs both it and the detail
 * field to be non-empty.
 */
package com.ellevan.abcplus.modules.activities.create.address

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.ChatLocationBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.modules.chat.location.send.SendLocationActivity
import com.ellevan.abcplus.modules.shop.goods.address.area.AreaListActivity
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSFragment
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_choose_activities_address.*

open class ChooseActivitiesAddressFragment : TSFragment<ChooseActivitiesAddressContract.Presenter>(), ChooseActivitiesAddressContract.View {
    override fun usePermisson(): Boolean {
        return true
    }

    // Every path above writes to this bean, and it is the object handed back on confirm; each
    // writer creates it if it is still null.
    private var goodsAddress: GoodsAddressBean? = null

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_choose_activities_address
    }

    override fun initView(rootView: View) {
        initClickListeners()
        if (goodsAddress == null) {
            goodsAddress = GoodsAddressBean()
        }
    }

    override fun initData() {
        val area: String? = arguments?.getString(ChooseActivitiesAddressActivity.AREA_EXTRA)
        val address: String? = arguments?.getString(ChooseActivitiesAddressActivity.ADDRESS_EXTRA)
        if (!area.isNullOrEmpty()) {
            tv_address.text = area
            // The area comes as the form joins it, "province city county", and is kept in the bean
            // so a confirm without a new pick hands it back.
            val parts = area.split(" ", limit = 3)
            // The safe call means seeding is skipped if the bean is still null at this point.
            goodsAddress?.apply {
                province = parts[0]
                city = parts.getOrNull(1)
                county = parts.getOrNull(2)
            }
        }

        if (!address.isNullOrEmpty()) {
            et_detail_address.setText(address)
            et_detail_address.setSelection(address.length)
        }
    }

    @SuppressLint("CheckResult")
    private fun initClickListeners() {

        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap opens one screen, not two.
        RxView.clicks(tv_address)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    openAreaList(it)
                }

        // 定位
        RxView.clicks(iv_locaite)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    requestLocationPermission(it)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result with data refreshes tv_address below, even for request codes not handled
        // here.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return
            when (requestCode) {
                REQUEST_CODE_LOCATION -> {
                    // Without a location bean the method returns before the refresh, leaving the
                    // address as it was.
                    val chatLocationBean =
                            data.extras?.getParcelable<ChatLocationBean>("bundle_location_bean") ?: return
                    if (goodsAddress == null) {
                        goodsAddress = GoodsAddressBean()
                    }
                    goodsAddress?.apply {
                        province = chatLocationBean.province
                        city = chatLocationBean.city
                        //chatLocationBean.adress 其实是区 [街道]
                        county = chatLocationBean.adress ?: ""
                        latLonPoint = chatLocationBean.latLonPoint
                    }
                    //详细地址
                    var inputString = ""
                    if (!chatLocationBean.snippet.isNullOrEmpty()) {
                        inputString += chatLocationBean.snippet
                    }
                    if (!chatLocationBean.title.isNullOrEmpty()) {
                        inputString += chatLocationBean.title
                    }

                    et_detail_address.setText(inputString)
                    et_detail_address.setSelection(inputString.length)

                }
            }

            updateAddressText()
        }
    }

    private fun openAreaList(v: Any?) {
        // The current bean is passed so the list screen can start from it; the level 2 and 1051
        // values are sent as given. The screen is opened with startActivity, so no result from it
        // reaches onActivityResult.
        val intent = Intent(mActivity, AreaListActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("bundle_goods_address", goodsAddress)
        bundle.putInt("bundle_current_level", 2)
        bundle.putInt(
                "bundle_need_result_CODE",
                1051
        )
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 定位
     */
    @SuppressLint("CheckResult")
    private fun requestLocationPermission(v: Any?) {
        // The location screen opens only once ACCESS_FINE_LOCATION is granted; a denial shows a
        // warning instead.
        mRxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe {
                    onLocationPermissionResult(it)
                }
    }

    /**
     * 定位权限返回
     */
    private fun onLocationPermissionResult(b: Boolean) {
        if (b) {
            SendLocationActivity.startForResult(
                    this,
                    getString(R.string.choose_address),
                    REQUEST_CODE_LOCATION
            )
        } else {
            showSnackWarningMessage(getString(R.string.please_open_location_permisssion))
        }
    }

    fun handleNewIntent(intent: Intent?) {
        if (intent != null) {
            // Intents without bundle_goods_address are ignored.
            val bean = intent.extras?.getParcelable<GoodsAddressBean>("bundle_goods_address") ?: return

            if (goodsAddress == null) {
                // With no bean yet, the incoming one is adopted as is.
                goodsAddress = bean
            } else {
                // The area fields are overwritten and latLonPoint is cleared, because coordinates
                // from an earlier location pick no longer match the new area; detail is kept.
                goodsAddress?.apply {
                    province = bean.province
                    city = bean.city
                    this.county = bean.county
                    postcode = bean.postcode
                    // 清除已选的坐标
                    latLonPoint = null
                }
            }

            updateAddressText()
        }
    }

    fun updateAddressText() {
        // The parts are joined without separators, so province A, city B and county C show as
        // "ABC".
        tv_address.text = "${goodsAddress?.province}${goodsAddress?.city}${goodsAddress?.county}"
    }

    override fun onBackPressed(): Boolean {
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        mActivity.finish()
        return true
    }

    override fun setCenterTitle(): String {
        return getString(R.string.activities_address)
    }

    override fun setLeftClick() {
        onBackPressed()
    }

    override fun setRightClick() {
        // Both fields are checked before the bean is touched, so a failed check changes nothing.
        if (tv_address.text.isNullOrEmpty()) {
            this.showSnackErrorMessage(getString(R.string.choose_activity_address_area_tip))
            return
        }
        if (et_detail_address.text.isNullOrEmpty()) {
            this.showSnackErrorMessage(getString(R.string.choose_activity_address_des_tip))
            return
        }
        // If the bean is null, nothing is returned and the screen stays open.
        goodsAddress?.apply {
            detail = et_detail_address.text.toString()
            // The result reuses the launching intent, so its original extras, such as
            // bundle_request_code, come back along with the address.
            val intent = mActivity.intent
            val bundle = Bundle()
            bundle.putParcelable(
                    "bundle_goods_address",
                    goodsAddress
            )
            intent.putExtras(bundle)
            mActivity.setResult(Activity.RESULT_OK, intent)
            mActivity.finish()

        }
    }

    override fun setRightTitle(): String {
        return getString(R.string.determine)
    }


    companion object {
        /**
         * Request code that onActivityResult matches to read the location pick.
         */
        const val REQUEST_CODE_LOCATION = 102

        /**
         * args may be null; initData then finds no area or address.
         */
        fun newInstance(args: Bundle?): ChooseActivitiesAddressFragment {
            val fragment = ChooseActivitiesAddressFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
