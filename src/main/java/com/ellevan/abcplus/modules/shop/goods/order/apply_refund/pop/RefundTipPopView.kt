/*
 * Bottom popup that shows the mall refund explanation from the system config read through
 * SystemRepository. Tapping either the close icon or the acknowledgement text dismisses it.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.pop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.lxj.xpopup.core.BottomPopupView

class RefundTipPopView (context: Context):BottomPopupView(context){
    override fun getImplLayoutId(): Int {
        return R.layout.pop_refund_tip
    }

    override fun initPopupContent() {
        super.initPopupContent()
        // The text is fetched each time the content is initialised.
        findViewById<TextView>(R.id.tv_tip_content).text=SystemRepository.getSystemConfigBean(context).mall.refund_explain
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_i_konw).setOnClickListener {
            dismiss()
        }

    }
}
