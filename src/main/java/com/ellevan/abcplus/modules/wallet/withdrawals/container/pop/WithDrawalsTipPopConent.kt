/*
 * An XPopup attach popup whose only behavior is supplying the withdrawals tip layout as its
 * content.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container.pop

import android.content.Context

import com.ellevan.abcplus.R
import com.lxj.xpopup.core.AttachPopupView

class WithDrawalsTipPopConent : AttachPopupView {
    constructor(context: Context) : super(context)

    override fun getImplLayoutId(): Int {
        return R.layout.pop_withdrawals_tip
    }
}
