/*
 * Builds the score-goods list on top of the shared goods list with the toolbar shown. newInstance
 * supplies ARG_TYPE as TYPE_ALL and ARG_SEARCH_TYPE as the score goods type.
 */
package com.ellevan.abcplus.modules.shop.goods.home.score

import android.os.Bundle
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment

/**
 * @Describe 积分商品列表：只列出用积分兑换的商品
 */
class GoodsScoreHomeFragment : GoodsListFragment() {

    override fun showToolbar(): Boolean {
        return true
    }

    override fun setCenterTitle(): String {
        return getString(R.string.goods_score_home_title)
    }

    companion object {
        /**
         * Use newInstance to create the fragment, since a fragment built directly carries neither
         * ARG_TYPE nor ARG_SEARCH_TYPE.
         */
        fun newInstance(): GoodsScoreHomeFragment {
            return GoodsScoreHomeFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TYPE, TYPE_ALL)
                    putString(ARG_SEARCH_TYPE, SendGoodsDataBean.GOODS_TYPE_SCORE)
                }
            }
        }
    }
}
