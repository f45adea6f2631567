/*
 * Shows the goods snapshot of an order by reusing the goods detail container screen. initData
 * hides the share, comment and buy views, reads the order id from the arguments and asks the
 * presenter for the snapshot. getSnapshotSuccessed stores the returned bean, and renderSnapshot
 * fills the titles, banner, header and parameter block from it. initListener wires throttled
 * clicks and the app bar behavior callbacks that tint the toolbar while scrolling. Refresh hooks
 * are overridden so that a pull-to-refresh ends at once and no goods data is reloaded.
 */
package com.ellevan.abcplus.modules.shop.goods.snapshot.goods

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppConfigDataHandler
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsDetailFragment
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContainerFragment
import com.ellevan.abcplus.widget.coordinatorlayout.GoodsDetailBehavior
import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_goods_snapshot.*

class GoodsSnapshotFragment : GoodsDetailContainerFragment() {

    //orderId
    var orderId: Long = 0L

    companion object {
        /**
         * The bundle is used as the arguments unchanged, so the order id key written by
         * GoodsSnapshotActivity.start is readable in initData.
         */
        fun newInstance(bundle: Bundle?) = GoodsSnapshotFragment().apply {
            arguments = bundle
        }
    }

    override fun getBodyLayoutId() = R.layout.fragment_goods_snapshot

    override fun getSnapshotSuccessed(data: GoodsBean) {
        super.getSnapshotSuccessed(data)
        // The bean must be stored before renderSnapshot, because every render step reads
        // mGoodsBean.
        mGoodsBean = data
        renderSnapshot()
    }

    override fun initListener() {
        // With throttleFirst only the first click in each one-second window goes through, and
        // quick repeat taps are dropped.
        RxView.clicks(iv_back).throttleFirst(1, TimeUnit.SECONDS).subscribe { onBackClick() }
        RxView.clicks(tv_snapshot_look_newgoods).throttleFirst(1, TimeUnit.SECONDS).subscribe { onLookNewGoodsClick() }
        RxView.clicks(txt_tab_video).throttleFirst(1, TimeUnit.SECONDS).subscribe { showVideoTab() }
        RxView.clicks(txt_tab_image).throttleFirst(1, TimeUnit.SECONDS).subscribe { showImageTab() }

        val params = al_appbar.layoutParams as CoordinatorLayout.LayoutParams
        // The behavior comes from the app bar's layout params, and the next line's !! throws if
        // the layout attaches no GoodsDetailBehavior.
        detailBehavior = (params.behavior as GoodsDetailBehavior?)
        detailBehavior!!.setOnRefreshChangeListener(object : GoodsDetailBehavior.onRefreshChangeListener {
            override fun onRefreshShow() {
            }

            override fun doRefresh() {
                // A refresh is finished right away, so the pull gesture ends without reloading
                // anything.
                finishRefresh()
            }

            override fun stopRefresh() {
                (iv_goods_detail_refresh.drawable as AnimationDrawable).stop()
                iv_goods_detail_refresh.visibility = View.GONE
            }

            override fun alphaChange(point: Float, titleColor: Int, bgColor: Int, titleIconColor: Int) {
                // Any exception raised while tinting is printed and swallowed, so this scroll
                // callback does not throw.
                try {
                    tv_name.setTextColor(titleColor)
                    // Above 0.4 the toolbar turns white and shows its divider. For example, 0.5
                    // gives white, while 0.3 uses the bgColor passed in by the behavior.
                    if (point > 0.4) {
                        rl_toolbar.setBackgroundResource(R.color.white)
                        v_line_toolbar.visibility = View.VISIBLE
                    } else {
                        v_line_toolbar.visibility = View.GONE
                        rl_toolbar.setBackgroundColor(bgColor)
                    }
                    setToolBarLeftImage(R.mipmap.ico_title_back_white, titleIconColor)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    private fun onBackClick() {
        setLeftClick()
    }

    private fun onLookNewGoodsClick() {
        // Opens the live detail page for the goods held in this snapshot.
        GoodsDetailActivity.startGoodsDetailActivity(requireContext(), mGoodsBean)
    }

    private fun showVideoTab() {
        // Page 0 is the video tab and page 1 is the image tab. Passing false switches pages
        // without a smooth scroll.
        vpBannerFragment.setCurrentItem(0, false)
    }

    private fun showImageTab() {
        vpBannerFragment.setCurrentItem(1, false)
    }

    private fun updateGoodsParams() {
        // isNullOrEmpty treats a null list and an empty list alike, and either one hides the
        // section.
        val noSku = mGoodsBean.sku.isNullOrEmpty()

        if (!noSku) {
            tv_snapshot_sku_title.visibility = View.VISIBLE
            tv_snapshot_sku.visibility = View.VISIBLE
            // Names are joined with commas, so sku names "Red" and "L" show as "Red,L".
            tv_snapshot_sku.text = mGoodsBean.sku.map { it.name }.joinToString(",")
        } else {
            tv_snapshot_sku_title.visibility = View.GONE
            tv_snapshot_sku.visibility = View.GONE
        }

        val noRemote = mGoodsBean.remote_areas.isNullOrEmpty()
        if (!noRemote) {
            tv_snapshot_send_limit_title.visibility = View.VISIBLE
            tv_snapshot_send_limit.visibility = View.VISIBLE
            tv_snapshot_send_limit.text = getString(R.string.remote_areas_limit_foramt ,mGoodsBean.remote_areas.joinToString(","))
        } else {
            tv_snapshot_send_limit_title.visibility = View.GONE
            tv_snapshot_send_limit.visibility = View.GONE
        }

        val noBuyingReading = mGoodsBean.buying_read.isNullOrEmpty()
        if (!noBuyingReading) {
            tv_snapshot_buy_reading_title.visibility = View.VISIBLE
            tv_snapshot_buy_reading.visibility = View.VISIBLE
            tv_snapshot_buy_reading.text = mGoodsBean.buying_read
        } else {
            tv_snapshot_buy_reading_title.visibility = View.GONE
            tv_snapshot_buy_reading.visibility = View.GONE
        }

        // The whole params block and its bottom line are hidden only when all three sections are
        // empty.
        if (noSku && noRemote && noBuyingReading) {
            cl_snapshot_params.visibility = View.GONE
            ll_tab_bottom_line.visibility = View.GONE
        } else {
            cl_snapshot_params.visibility = View.VISIBLE
            ll_tab_bottom_line.visibility = View.VISIBLE
        }
    }

    override fun initFragments(): MutableList<Fragment> {
        val fragments = mutableListOf<Fragment>()
        // A single page is built from mGoodsBean, so the bean must already be set when this is
        // called.
        fragments.add(GoodsDetailFragment.newInstance(mGoodsBean))
        return fragments
    }

    // Left empty so the snapshot data is never reloaded.
    override fun refreshGoodsData() {

    }

    override fun initData() {
        hideUnusedViews()
        vipConfig = AppConfigDataHandler.instance.getVipConfig()
        goldName = mPresenter.getGoldName()
        arguments?.apply {
            // getLong returns 0 when the key is absent, and orderId then stays 0.
            orderId = this.getLong(GoodsSnapshotActivity.BUNDLE_ORDER_ID_KEY)
        }
        // The result arrives through getSnapshotSuccessed, which triggers rendering.
        mPresenter.getOrderSnapshot(orderId)
    }

    private fun hideUnusedViews() {
        iv_share.visibility = View.GONE
        iv_more.visibility = View.GONE
        tv_tab_comment.visibility = View.GONE
        bt_comment.visibility = View.GONE
        ll_bottom_container.visibility = View.GONE
        bt_buy.visibility = View.GONE
    }

    private fun renderSnapshot() {
        var noImage = false
        // Titles and the collect state are refreshed only when the snapshot has a title.
        if (!mGoodsBean.title.isNullOrEmpty()) {
            refreshTitles()
            refreshCollectState()
        }
        if (mGoodsBean.photos.isNullOrEmpty()) {
            noImage = true
        }
        // The banner is built only when there are photos. The header is told through noImage
        // either way.
        if (!noImage) {
            initBanner(view)
        }
        refreshGoodsHeader(true, noImage)
        updateGoodsParams()

    }

    override fun buildTopFlagSpannable(context: Context, goodsBean: GoodsBean): SpannableStringBuilder {
        // Returns an empty builder, so the snapshot shows no top flag text.
        return SpannableStringBuilder()
    }

}
