/*
 * Shows a card with a QR code for the app download link, lets the user send a snapshot of that
 * card to WeChat or Moments or save it to the album, and shrinks the card to fit the screen.
 * initData encodes the QR code off the main thread and sets it on iv_rq. initView wires the
 * toolbar and throttled buttons to mSharePolicy, which reports back through this fragment's share
 * callbacks. onGlobalLayout scales v_content once its height is known, and onDestroy cancels the
 * QR subscription.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.share

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.home.mine.MinePresenter
import com.ellevan.abcplus.modules.wallet.coins.invited.InvitedUsersFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding.view.RxView
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.baseproject.base.SystemConfigBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_share_video_qr.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ShareVideoQrFragment : TSFragment<MinePresenter>(), OnShareCallbackListener,
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Holds the QR encoding work so onDestroy can cancel it if the fragment goes away first.
     */
    private var subscription: Subscription? = null

    /**
     * Created in initView; the share callbacks below read it, so they rely on initView having run.
     */
    private lateinit var mSharePolicy: UmengSharePolicyImpl
    private var invitedUsersFragment: InvitedUsersFragment? = null

    override fun initData() {
        mSystemConfigBean =
            SystemRepository.getSystemConfigBean(requireContext().applicationContext)
        val inviteConfig: SystemConfigBean.InviteConfigBean? = mSystemConfigBean.invite
        var downloadUrl = inviteConfig?.app_download_url
        // Encoding runs on a new thread and the bitmap is applied on the main thread; the empty
        // error handler leaves iv_rq unchanged if encoding fails.
        subscription = Observable.just(downloadUrl)
            .subscribeOn(Schedulers.newThread())
            .map {
                // Encodes a 150dp square QR code in black.
                QRCodeEncoder.syncEncodeQRCode(it, BGAQRCodeUtil.dp2px(context, 150f), Color.parseColor("#000000"))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iv_rq.setImageBitmap(it)
            }, {
            })

    }

    override fun initView(rootView: View) {
        // 这里做了沉浸式状态栏
        val layoutParams =
            invite_rl_toolbar_container.layoutParams as RelativeLayout.LayoutParams
        // Offsets the toolbar by the status bar height so it sits below the status bar.
        layoutParams.setMargins(0, DeviceUtils.getStatuBarHeight(context), 0, 0)
        invite_tv_toolbar_center.text = getString(R.string.player_video_share)
        invite_tv_toolbar_left.setOnClickListener {
            mActivity.finish()
        }

        mSharePolicy = UmengSharePolicyImpl(mActivity)
        mSharePolicy.setOnShareCallbackListener(this)

        // throttleFirst drops taps within one second of the last accepted one, so a double tap
        // shares once.
        RxView.clicks(tv_wechat_circle).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // Snapshots the rendered v_content, QR image included, as the shared bitmap.
            val bitmap = ScreenUtil.getCacheBitmapFromView(v_content)
            val content = TSShareContent()
            content.type = 2
            content.setBitmap(bitmap)

            mSharePolicy.setShareContent(content)
            mSharePolicy.shareMoment(mActivity, this)
        }

        // Same flow as Moments, but sent to a WeChat chat.
        RxView.clicks(tv_wechat).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            val bitmap = ScreenUtil.getCacheBitmapFromView(v_content)
            val content = TSShareContent()
            content.type = 2
            content.setBitmap(bitmap)

            mSharePolicy.setShareContent(content)
            mSharePolicy.shareWechat(mActivity, this)
        }

        RxView.clicks(tv_download).throttleFirst(1, TimeUnit.SECONDS).subscribe({
            try {
                val bitmap = ScreenUtil.getCacheBitmapFromView(v_content)
                // A millisecond timestamp names each saved image.
                val imageName = " ${System.currentTimeMillis()}.jpg"
                val imagePath = FileUtils.saveBitmapToFile(context, bitmap, imageName)
                // Inserting into the album makes the saved file visible in the gallery; an
                // exception in any of these steps shows the failure message instead.
                FileUtils.insertPhotoToAlbumAndRefresh(mActivity, File(imagePath))
                showSnackSuccessMessage(getString(R.string.save_success))
            } catch (e: Exception) {
                e.printStackTrace()
                showSnackErrorMessage(getString(R.string.save_failure1))
            }
        }, {
            // Errors from the click stream itself also show the failure message.
            it.printStackTrace()
            showSnackErrorMessage(getString(R.string.save_failure1))
        })

    }

    override fun onSuccess(share: Share?, feedId: Long?) {
        // Runs the share-success task only when content was set, which each share button does
        // before sharing.
        if (mSharePolicy.shareContent !== null) {
            TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getAppInstance())
        }
    }

    override fun onStart(share: Share?) {}

    override fun onCustomCallBack(share: Share?) {}

    override fun onCancel(share: Share?) {
        showSnackSuccessMessage(requireContext().getString(R.string.share_cancel))
    }

    override fun onError(share: Share?, throwable: Throwable?) {
        showSnackErrorMessage(requireContext().getString(R.string.share_fail))
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_share_video_qr
    }

    // 一下代码是为页面加载时自适应图片高度做的
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cl_content.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * Runs on every layout pass until the card is scaled; contentHeight is the screen space left
     * between the toolbar and the bottom menu.
     */
    override fun onGlobalLayout() {
        val imageContentHeight = v_content.height
        val contentHeight =
            DeviceUtils.getScreenHeight(context) - DeviceUtils.getStatuBarHeight(context) - resources.getDimensionPixelOffset(
                R.dimen.toolbar_height
            ) -
                    resources.getDimensionPixelOffset(R.dimen.invite_bottom_menu_height)

        println(
            "imageContentHeight = $imageContentHeight" +
                    " contentHeight = $contentHeight" +
                    "   sv_img -= ${sv_img.height}"
        )
        // Scales only when the card is taller than that space; for example, a card of 1200 with a
        // space of 900 gives scale 0.75. The listener is removed only then, so a card that already
        // fits keeps being checked on each layout.
        if (contentHeight in 1..(imageContentHeight - 1)) {
            cl_content.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val scale = contentHeight.toFloat() / imageContentHeight
            v_content.scaleX = scale
            v_content.scaleY = scale
            // Scaling does not change the measured size, so the scroll container height is set to
            // the space to clip the leftover area.
            val lp = sv_img.layoutParams
            lp.height = contentHeight
            sv_img.layoutParams = lp
        }
    }

    /**
     * Stops pending QR encoding so its result is not applied to destroyed views.
     */
    override fun onDestroy() {
        subscription?.let {
            if (!it.isUnsubscribed) {
                subscription?.unsubscribe()
            }
        }
        super.onDestroy()
    }

    /**
     * Calls the invited-users fragment's hooks at the fully collapsed (0) and fully expanded (1)
     * offsets, and removes that fragment when the sheet is hidden.
     */
    inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            if (slideOffset == 0f) {
                invitedUsersFragment?.onSheetCollapsed()
            } else if (slideOffset == 1f) {
                invitedUsersFragment?.onSheetExpanded()
            }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (invitedUsersFragment != null && newState == BottomSheetBehavior.STATE_HIDDEN) {
                fragmentManager?.apply {
                    val transaction = beginTransaction()
                    transaction.remove(invitedUsersFragment!!)
                    transaction.commit()
                }
            }
        }
    }
}
