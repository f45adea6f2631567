/*
 * Bottom popup that lists order items, lets the user toggle each item's isChoosed flag by tapping,
 * and hands the chosen items to a listener on confirm. The flags live on the GoodsOrderBean
 * objects passed in, so selections change the caller's objects and stay set after the popup
 * closes. initPopupContent wires the views. Taps flow through mGoodsAdapter, which redraws a row
 * from its flag, and onConfirmButtonClick collects the chosen beans, calls the listener, then
 * dismisses.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.lxj.xpopup.core.BottomPopupView
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 *
 * 订单商品选择
 */
class ChooseGoodsOrderPopView(context: Context, val mListData: List<GoodsOrderBean>,
                              val buttonStr: String, val l: OnConfirmClickLisenler? = null) : BottomPopupView(
        context) {

    /**
     * lateinit: set in initPopupContent, and only used by the item-click callback registered
     * there.
     */
    private lateinit var mGoodsAdapter: CommonAdapter<GoodsOrderBean>


    override fun getImplLayoutId(): Int {
        return R.layout.pop_confirm_order
    }

    override fun initPopupContent() {
        super.initPopupContent()

        val tvConfim = findViewById<TextView>(R.id.tv_confirm_receipt)

        tvConfim.text = buttonStr
        // Reflects any preselection: with all flags false the button opens disabled; with one true
        // it opens enabled.
        tvConfim.isEnabled = mListData.any { it.isChoosed }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { this.onCloseClick(it) }

        tvConfim.setOnClickListener { onConfirmButtonClick(it) }

        with(findViewById<RecyclerView>(R.id.rv_contents)) {
            layoutManager = LinearLayoutManager(this@ChooseGoodsOrderPopView.context)
            // The 10dp gap is converted to pixels for the screen density before it reaches
            // LinearDecoration.
            addItemDecoration(LinearDecoration(0, ConvertUtils.dp2px(this@ChooseGoodsOrderPopView.context, 10f), 0, 0))

            // The adapter shares mListData, so flipping a flag and notifying that position is
            // enough to redraw the row.
            mGoodsAdapter = PopChooseGoodsAdapter(this@ChooseGoodsOrderPopView.context, mListData)

            mGoodsAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {

                override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                    // position indexes mListData directly, the same list the adapter shows.
                    mListData[position].isChoosed = !mListData[position].isChoosed
                    mGoodsAdapter.notifyItemChanged(position)//刷新单个状态

                    // Only a deselect can leave nothing chosen, so only this branch scans the
                    // list; the scan stops at the first chosen item.
                    if (!mListData[position].isChoosed) {//取消选中时判断是否还有选中的
                        var mAnyChoosed = false

                        for (item in mListData) {
                            if (item.isChoosed) {
                                mAnyChoosed = true
                                break
                            }
                        }


                        // Confirm stays enabled only while at least one item is chosen. Its state
                        // is set when the popup opens and on item clicks.
                        this@ChooseGoodsOrderPopView.findViewById<TextView>(R.id.tv_confirm_receipt).isEnabled = mAnyChoosed
                    } else {
                        // A fresh selection guarantees at least one chosen item, so no scan is
                        // needed.
                        this@ChooseGoodsOrderPopView.findViewById<TextView>(R.id.tv_confirm_receipt).isEnabled = true
                    }
                }

                override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                    // Returning false leaves long presses unhandled.
                    return false
                }

            })
            adapter = mGoodsAdapter



        }

    }

    /**
     * 点关闭
     */
    private fun onCloseClick(v: View?) {
        dismiss()
    }

    /**
     * 点确认
     */
    private fun onConfirmButtonClick(v: View?) {
        // Collects chosen beans in list order into a new list; the beans themselves are the same
        // objects as in mListData.
        val deletes = ArrayList<GoodsOrderBean>()

        for (item in mListData) {
            if (item.isChoosed) {
                deletes.add(item)
            }
        }
        // With no listener nothing is reported, but the popup still dismisses below.
        l?.onConfirmClicked(deletes)
        dismiss()
    }

    /**
     * Receives only the chosen items, in their original list order.
     */
    interface OnConfirmClickLisenler {
        fun onConfirmClicked(choosed: ArrayList<GoodsOrderBean>)
    }

}
