/*
 * Bottom popup that shows one knowledge item's cover, title, subtitle and price. It compares the
 * price with the current user's currency sum and forwards buy taps to an optional listener. The
 * presenter is used only to convert the shortfall into a displayable amount.
 */
package com.ellevan.abcplus.widget.popwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailContanerContract
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.pop_kownledge_pay.view.*

import java.util.concurrent.TimeUnit

//定义一个弹窗, 继承BottomPopupView
@SuppressLint("ViewConstructor")
class KownlegePayPopView(
    context: Context,
    // 声明一个KownledgeBean
    val mKownledgeBean: KownledgeBean,
    val l: OnPayClickLisenler? = null,
    var mPresenter: KownledgeDetailContanerContract.Presenter,
) : BottomPopupView(context) {
    // 实现该方法，返回弹窗的布局。
    override fun getImplLayoutId(): Int = R.layout.pop_kownledge_pay
    // 初始化内容
    override fun initPopupContent() {
        super.initPopupContent()

        // The close icon only dismisses the popup and does not notify the listener.
        iv_close.setOnClickListener { dismiss() }
        ImageUtils.loadImageDefault(iv_cover, mKownledgeBean.cover?.url)
        tv_title.text = mKownledgeBean.title
        tv_des.text = mKownledgeBean.subtitle
        val unit = SystemRepository.getGoldName(context)
        val sumScore = AppApplication.currentAuth().user.currency.sum
        // 通过ShopUtils将KownledgeBean的价格转换为显示形式
        tv_kown_price.text = ShopUtils.convertDisplayPriceWithColorForKownledge(
            context.applicationContext,
            mKownledgeBean.score,
            unit,
            R.color.colorShopMoney,
            R.color.colorW1
        )
        // A zero or negative score hides the tip line entirely.
        if (mKownledgeBean.score > 0L) {
            tv_kown_tips.visibility = View.VISIBLE
            // When the price exceeds the balance, the message shows the unit, the balance and the
            // missing difference, which the presenter converts and ShopUtils formats; for a score
            // of 150 and a balance of 100, the value passed on is 50.
            if (mKownledgeBean.score > sumScore) {
                tv_kown_tips.text = context.getString(
                    R.string.kown_pay_score_not_enough,
                    unit,
                    sumScore,
                    ShopUtils.convertPriceToStr(
                        context,
                        mPresenter.currency2Fen(mKownledgeBean.score - sumScore)
                    )
                )
            } else {
                tv_kown_tips.text =
                    context.getString(R.string.kown_pay_score_enough, unit, sumScore)
            }
        } else {
            tv_kown_tips.visibility = View.GONE
        }

        // throttleFirst lets only the first click in each 300 ms window reach the listener, so
        // rapid taps do not call onPayClicked several times; with no listener, clicks are ignored.
        RxView.clicks(tv_kown_buy)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe {
                l?.onPayClicked()
            }
    }

    /**
     * Callback for the buy button; the popup does not dismiss itself when it calls this.
     */
    interface OnPayClickLisenler {
        fun onPayClicked()
    }

}
