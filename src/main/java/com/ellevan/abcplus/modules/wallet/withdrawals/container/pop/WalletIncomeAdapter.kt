/*
 * Binds each wallet record into a list row from the item_wallet_income_detail layout. The amount,
 * stored in fen, is converted with fen2yuan and shown with a minus or plus format depending on the
 * sign of type. The account line shows body, or title when body is null, unless the record is
 * pending and incoming, when a paying text replaces it. A status tip is shown only for states 2, 3
 * and 4. Views are recycled, so each branch sets text, color and visibility again for every row.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container.pop

import android.content.Context
import android.view.View
import android.widget.TextView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.SkinUtils
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class WalletIncomeAdapter(context: Context, datas: List<RechargeSuccessV2Bean>) :
    CommonAdapter<RechargeSuccessV2Bean>(
        context,
        R.layout.item_wallet_income_detail,
        datas
    ) {
    override fun convert(holder: ViewHolder, recharge: RechargeSuccessV2Bean, position: Int) {
        val DESC = holder.getView<TextView>(R.id.withdrawals_desc)
        val STATUS_TIP = holder.getView<TextView>(R.id.withdrawals_status_tip)
        val TIME = holder.getView<TextView>(R.id.withdrawals_time)
        val ACCOUNT = holder.getView<TextView>(R.id.withdrawals_account)
        // The amount is enabled only for state 1 or 4, or when target_type is "default"; for
        // example, state 0 with any other target_type disables it.
        DESC.isEnabled =
            recharge.state == 1 || "default" == recharge.target_type || recharge.state == 4
        val type = recharge.type
        // Only a negative type uses the reduce format, so a type of zero is shown with the add
        // format.
        DESC.text = if (type < 0) {
            mContext.getString(
                R.string.price_format_with_reduce,
                ConvertUtils.fen2yuan(recharge.amount)
            )
        } else {
            mContext.getString(
                R.string.price_format_with_add,
                ConvertUtils.fen2yuan(recharge.amount)
            )
        }
        ACCOUNT.text = bodyOrTitle(recharge)

        // This replaces the body or title set above, but only for a positive type in state 0 whose
        // target_type is not "default"; a type of zero always keeps the body or title.
        if (type > 0 && recharge.state == 0 && "default" != recharge.target_type) {
            ACCOUNT.text = mContext.getString(R.string.pay_doing)
            ACCOUNT.setTextColor(SkinUtils.getColor(R.color.general_for_loading_more))
        } else {
            // The color is reset here because a recycled row may still carry the loading color
            // from an earlier pending record.
            ACCOUNT.setTextColor(SkinUtils.getColor(R.color.important_for_content))
        }

        TIME.text = TimeUtils.getTimeFriendlyForDetail(recharge.created_at)

        if (recharge.state == 2 || recharge.state == 3 || recharge.state == 4) {
            // 已冻结 已退款
            STATUS_TIP.visibility = View.VISIBLE
            // State 2 shows the freeze text, while states 3 and 4 both show the refund text.
            STATUS_TIP.text =
                mContext.getString(if (recharge.state == 2) R.string.had_freeze else R.string.had_refund)

        } else {
            // It is hidden explicitly so that a recycled row does not keep a tip left over from
            // another record.
            STATUS_TIP.visibility = View.GONE
        }

    }

    private fun bodyOrTitle(recharge: RechargeSuccessV2Bean): String {
        return if (recharge.body == null) recharge.title else recharge.body
    }

}
