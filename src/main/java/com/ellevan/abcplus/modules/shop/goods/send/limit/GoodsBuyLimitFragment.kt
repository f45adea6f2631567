/*
 * Edits three purchase limits on a SendGoodsDataBean taken from the arguments: a limit in days, a
 * total quantity and a minimum quantity per order. onCreate must load the bean before initView
 * fills in the positive values. On confirm, setRightClick parses the fields, rejects anything
 * above 65535, and requires a total quantity whenever days are set. It then writes the values into
 * the bean and returns the bean to the caller as an activity result.
 */
package com.ellevan.abcplus.modules.shop.goods.send.limit

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsPresenter
import com.evratix.baseproject.base.TSFragment

/**
 * description : 购买限制具体界面
 */
class GoodsBuyLimitFragment : TSFragment<SendGoodsPresenter?>() {
    private lateinit var mSendGoodsBean: SendGoodsDataBean


    override fun setCenterTitle(): String {
        return getString(R.string.set_googs_buy_limit_button_tip)
    }

    override fun setRightTitle(): String {
        return getString(R.string.determine)
    }

    override fun setRightClick() {
        // Blank or non-numeric text counts as 0; digits too large for Int count as over the cap.
        val buyLimitDays = parseLimit(requireView().findViewById<EditText>(R.id.tv_goods_limit_days).text.toString())
        val buyLimitQty = parseLimit(requireView().findViewById<EditText>(R.id.tv_goods_limit_total_nums).text.toString())
        // Both values are checked before either is stored. Days "70000" exceeds 65535, so a
        // warning is shown and the bean is left unchanged.
        if (buyLimitDays > 65535 || buyLimitQty > 65535) {
            showSnackWarningMessage(getString(R.string.goods_max_limit_max_num_tip))
            return
        }
        mSendGoodsBean.buy_limit_days = buyLimitDays
        mSendGoodsBean.buy_limit_qty = buyLimitQty
        val orderMinQty = parseLimit(requireView().findViewById<EditText>(R.id.tv_goods_limit_once_min_num).text.toString())
        // If this check fails, the days and quantity have already been written to the bean, but no
        // result is sent.
        if (orderMinQty > 65535) {
            showSnackWarningMessage(getString(R.string.goods_max_limit_max_num_tip))
            return
        }
        mSendGoodsBean.order_min_qty = orderMinQty

        // Only the raw text is checked here. A blank total-quantity field is rejected, but "0"
        // passes.
        if (buyLimitDays > 0) {
            if (requireView().findViewById<EditText>(R.id.tv_goods_limit_total_nums).text.toString().trim().isEmpty()) {
                showSnackWarningMessage(getString(R.string.intput_goods_max_limit_max_num_tip))
                return
            }
        }

        //返回封装数据
        val intent = mActivity.intent
        val bundle = Bundle()
        bundle.putParcelable(GoodsBuyLimitActivity.Companion.GOODS_BEAN_DATA_KEY, mSendGoodsBean)
        intent.putExtras(bundle)
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }

    /**
     * Examples: "" gives 0, "12" gives 12, "abc" gives 0, "99999999999" gives Int.MAX_VALUE, and
     * "-3" stays -3 because toIntOrNull accepts the sign.
     */
    private fun parseLimit(text: String): Int =
        text.toIntOrNull() ?: if (text.isNotEmpty() && text.all { it.isDigit() }) Int.MAX_VALUE else 0

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // A field is filled only when its value is positive, so null or 0 leaves it blank.
        if (mSendGoodsBean.buy_limit_days != null && mSendGoodsBean.buy_limit_days!!.toInt() > 0) {
            requireView().findViewById<EditText>(R.id.tv_goods_limit_days).setText(mSendGoodsBean.buy_limit_days.toString())
        }
        if (mSendGoodsBean.buy_limit_qty != null && mSendGoodsBean.buy_limit_qty!!.toInt() > 0) {
            requireView().findViewById<EditText>(R.id.tv_goods_limit_total_nums).setText(mSendGoodsBean.buy_limit_qty.toString())
        }
        if (mSendGoodsBean.order_min_qty != null && mSendGoodsBean.order_min_qty!!.toInt() > 0) {
            requireView().findViewById<EditText>(R.id.tv_goods_limit_once_min_num).setText(mSendGoodsBean.order_min_qty.toString())
        }
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_buy_limit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments throw. A bundle without a bean falls back to an empty
        // SendGoodsDataBean.
        if (null == arguments) {
            throw IllegalArgumentException("params not right!!!")
        }
        mSendGoodsBean = arguments!!.getParcelable(GoodsBuyLimitActivity.Companion.GOODS_BEAN_DATA_KEY)
                ?: SendGoodsDataBean()
    }

    companion object {
        /**
         * @return A new instance of fragment GoodsBuyLimitFragment.
         */
        fun newInstance(bundle: Bundle?): GoodsBuyLimitFragment {
            // The bundle is attached as-is, so a null bundle is accepted here and then rejected in
            // onCreate.
            val fragment = GoodsBuyLimitFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
