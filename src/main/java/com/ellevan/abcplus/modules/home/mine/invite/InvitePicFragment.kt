/*
 * Shows the user's invite poster. initData fills in the invitee reward, score name and invite
 * code, and encodes the download URL into a QR bitmap off the main thread. initView wires
 * throttled buttons that copy a templated invite text, share a snapshot of v_content to WeChat or
 * Moments, or save it to the album. onGlobalLayout shrinks v_content when it is taller than the
 * space between toolbar and menu. The toolbar's right button opens InvitedUsersFragment as a
 * bottom sheet, and BottomSheetCallback hides that fragment again once the sheet is hidden.
 */
package com.ellevan.abcplus.modules.home.mine.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context.CLIPBOARD_SERVICE
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.home.mine.MinePresenter
import com.ellevan.abcplus.modules.wallet.coins.invited.InvitedUsersFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding.view.RxView
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.widget.NoScrollView
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import java.io.File
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import android.view.ViewTreeObserver

class InvitePicFragment : TSFragment<MinePresenter>(), OnShareCallbackListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Holds the QR encoding stream so onDestroy can cancel it.
     */
    private var subscription: Subscription? = null
    /**
     * Set in initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var currentUserInfo: UserInfoBean
    /**
     * Created on the first showInvitedUsers call and reused afterwards, so the same instance is
     * added once and then only shown or hidden.
     */
    private var invitedUsersFragment: InvitedUsersFragment? = null

    /**
     * The first call adds the fragment into comment_content. Later calls show the already added
     * fragment and reopen its sheet with showBottomSheet. A new BottomSheetCallback is set on
     * every call.
     */
    private fun showInvitedUsers(){
        if (invitedUsersFragment == null) {
            invitedUsersFragment = InvitedUsersFragment.newInstance(null)
        }
        invitedUsersFragment!!.setBottomSheetCallback(BottomSheetCallback())
        // Returns without showing anything when there is no fragment manager, although the
        // callback has already been set.
        val fragmentManager = fragmentManager ?: return

        if (!invitedUsersFragment!!.isAdded) {
            fragmentManager.beginTransaction()
                .add(R.id.comment_content, invitedUsersFragment!!)
                .commit()
        } else {
            fragmentManager.beginTransaction()
                .show(invitedUsersFragment!!)
                .commit()

            invitedUsersFragment!!.showBottomSheet()
        }
    }

    /**
     * Created in initView; onSuccess reads it, so share callbacks only work after initView has
     * run.
     */
    lateinit var sharePolicy: UmengSharePolicyImpl

    override fun initView(rootView: View) {
        setToolbarParam()
        sharePolicy = UmengSharePolicyImpl(mActivity)
        sharePolicy.setOnShareCallbackListener(this)
        // throttleFirst keeps only the first tap in each one-second window, so a double tap copies
        // only once.
        RxView.clicks(requireView().findViewById(R.id.tv_invite_code_copy)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            val myClipboard = requireContext().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            if (myClipboard != null && AppApplication.currentAuth().user != null) {
                // Every brace group is replaced and the braces are kept. For example, "Join with
                // {code} now" with invite code AB12 becomes "Join with {AB12} now".
                val copyContent = mSystemConfigBean.invite.copy_content + ""
                // 将文案中的 {...} 占位替换为邀请码
                val replaceShareCode = Regex("\\{[^}]*\\}").replace(copyContent,
                        "{" + AppApplication.currentAuth().user.invite_code + "}")
                //将生成的推荐口令和推广文案复制到剪切板
                val myClip = ClipData.newPlainText("inviteCode", replaceShareCode)
                // This replaces whatever was on the clipboard before.
                myClipboard.setPrimaryClip(myClip)
                showSnackSuccessMessage(getString(R.string.invite_code_copy_success))
            }
        }

        // The Moments and WeChat handlers differ only in their final share call. Each one
        // snapshots v_content at tap time and assigns shareContent before sharing; shareContent
        // stays set afterwards, and onSuccess checks it.
        RxView.clicks(requireView().findViewById(R.id.tv_wechat_circle)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            //将 viewGroup 转换成Bitmap,方便进行分享
            val bitmap = ScreenUtil.getCacheBitmapFromView(requireView().findViewById(R.id.v_content))
            //绘制好需要分享的内容, 开始
            val shareContent = TSShareContent()
            shareContent.type = 2
            shareContent.bitmap = bitmap
            sharePolicy.shareContent = shareContent
            sharePolicy.shareMoment(mActivity, this)
        }
        /*分享到微信*/
        RxView.clicks(requireView().findViewById(R.id.tv_wechat)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            //将 viewGroup 转换成Bitmap,方便进行分享
            val bitmap = ScreenUtil.getCacheBitmapFromView(requireView().findViewById(R.id.v_content))
            //绘制好需要分享的内容, 开始
            val shareContent = TSShareContent()
            shareContent.type = 2
            shareContent.bitmap = bitmap
            sharePolicy.shareContent = shareContent
            sharePolicy.shareWechat(mActivity, this)
        }
        /*保存到相册*/
        RxView.clicks(requireView().findViewById(R.id.tv_download)).throttleFirst(1, TimeUnit.SECONDS).subscribe({
            try {
                val bitmap = ScreenUtil.getCacheBitmapFromView(requireView().findViewById(R.id.v_content))
                // The file name is a space, the current milliseconds and ".jpg", for example "
                // 1234.jpg". The returned path is then used for the album insert.
                val path = FileUtils.saveBitmapToFile(context, bitmap, " " + System.currentTimeMillis() + ".jpg")
                FileUtils.insertPhotoToAlbumAndRefresh(mActivity, File(path))
                showSnackSuccessMessage(getString(R.string.save_success))
            } catch (e: Exception) {
                e.printStackTrace()
                showSnackErrorMessage(getString(R.string.save_failure1))
            }
        }, {
            it.printStackTrace()
            showSnackErrorMessage(getString(R.string.save_failure1))
        })
    }

    private fun setToolbarParam() {
        // The custom toolbar gets a top margin equal to the status bar height, because showToolbar
        // returns false.
        val layoutParams: RelativeLayout.LayoutParams = requireView().findViewById<RelativeLayout>(R.id.invite_rl_toolbar_container).layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, DeviceUtils.getStatuBarHeight(context), 0, 0)
        requireView().findViewById<TextView>(R.id.invite_tv_toolbar_right).setOnClickListener {
            showInvitedUsers()
        }
        requireView().findViewById<TextView>(R.id.invite_tv_toolbar_center).text = getString(R.string.my_invite_pic)
        requireView().findViewById<TextView>(R.id.invite_tv_toolbar_left).setOnClickListener {
            mActivity.finish()
        }
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_my_invite_pic_long
    }

    /**
     * Runs on each layout pass of cl_content until scaling happens. Example: a screen of 2000
     * minus a status bar of 60, a toolbar of 150 and a menu of 200 gives 1590. If v_content is
     * 1800 high, the scale is 1590/1800 ≈ 0.883 and sv_img becomes 1590 high. When v_content fits,
     * nothing changes and the listener stays registered.
     */
    override fun onGlobalLayout() {
        val imageContentHeight: Int = requireView().findViewById<LinearLayout>(R.id.v_content).height
        //计算可用于显示内容的高度
        val contentHeight: Int = DeviceUtils.getScreenHeight(context)-DeviceUtils.getStatuBarHeight(context) -resources.getDimensionPixelOffset(R.dimen.toolbar_height) - resources.getDimensionPixelOffset(R.dimen.invite_bottom_menu_height)
        println("imageContentHeight = $imageContentHeight contentHeight = $contentHeight   sv_img -= ${requireView().findViewById<NoScrollView>(R.id.sv_img).height}")
        // The range means contentHeight is at least 1 and strictly below imageContentHeight.
        if (contentHeight in 1 until imageContentHeight) {
            //移除布局变化监听
            requireView().findViewById<LinearLayout>(R.id.cl_content).viewTreeObserver.removeOnGlobalLayoutListener(this)
            //计算缩放比例
            val scale = contentHeight.toFloat() / imageContentHeight.toFloat()
            // Scaling changes only how v_content is drawn, not its measured height, which is why
            // sv_img's height is capped separately below.
            requireView().findViewById<LinearLayout>(R.id.v_content).scaleX = scale
            requireView().findViewById<LinearLayout>(R.id.v_content).scaleY = scale
            //将图片容器高度限制为可用高度
            val layoutParams = requireView().findViewById<NoScrollView>(R.id.sv_img).layoutParams
            layoutParams.height = contentHeight
            requireView().findViewById<NoScrollView>(R.id.sv_img).layoutParams = layoutParams
        }
    }

    override fun initData() {
        currentUserInfo = AppApplication.currentAuth().user
        mSystemConfigBean = SystemRepository.getSystemConfigBean(requireContext().applicationContext)
        // A missing invite leaves number null, which is not 0, so the tip stays visible.
        val number = mSystemConfigBean.invite?.invitee_score
        val scoreName = SystemRepository.getGoldName(requireContext().applicationContext)
        //被邀请奖励为 0 时隐藏提示
        requireView().findViewById<LinearLayout>(R.id.ll_invitee_tip).visibility = if (number == 0) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_invite_code_gold_tip).text = number.toString()
        requireView().findViewById<TextView>(R.id.tv_gold_name).text = scoreName
        // A null or empty invite code shows as an empty string.
        requireView().findViewById<TextView>(R.id.tv_invite_code).text = if (currentUserInfo.invite_code.isNullOrEmpty()) "" else currentUserInfo.invite_code
        val appDownloadUrl = mSystemConfigBean.invite?.app_download_url
        // The QR code is encoded at 150dp in black on a new thread, and the bitmap is set on the
        // main thread. Errors are ignored, which leaves iv_rq empty.
        subscription = Observable
                .just(appDownloadUrl)
                .subscribeOn(Schedulers.newThread()) //生成二维码
                .map { value: String? ->
                    QRCodeEncoder.syncEncodeQRCode(value, BGAQRCodeUtil.dp2px(context, 150f), Color.parseColor("#000000"))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap: Bitmap? ->
                    //生成二维码成功
                    requireView().findViewById<ImageView>(R.id.iv_rq).setImageBitmap(bitmap)
                }) { throwable: Throwable? -> }
    }

    fun refreshData() {
    }

    /**
     * The listener is registered here and removed only in onGlobalLayout, once scaling happens.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.cl_content).viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onStart(share: Share?) {
    }

    /**
     * The share-task call runs only when shareContent is set, which both share buttons do before
     * sharing.
     */
    override fun onSuccess(share: Share?, feedId: Long?) {
        if (sharePolicy.shareContent != null) {
            TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getAppInstance())
        }
    }

    override fun onError(share: Share?, throwable: Throwable?) {
        showSnackErrorMessage(requireContext().getString(R.string.share_fail))
    }

    override fun onCancel(share: Share?) {
        showSnackSuccessMessage(requireContext().getString(R.string.share_cancel))
    }

    override fun onCustomCallBack(share: Share?) {
    }

    /**
     * Cancelling keeps a late QR bitmap from being delivered after the fragment is destroyed.
     */
    override fun onDestroy() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
        super.onDestroy()
    }

    internal inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        /**
         * Only an offset of exactly 0 or exactly 1 changes the container; offsets in between leave
         * it as it is.
         */
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            if (slideOffset == 0f) {
                invitedUsersFragment?.hideContainer()
            } else if (slideOffset == 1f){
                invitedUsersFragment?.showContainer()
            }
        }

        /**
         * The fragment is hidden but stays added, so the next showInvitedUsers takes the show
         * branch. commitAllowingStateLoss lets the hide go through even after state has been
         * saved.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (invitedUsersFragment != null && newState == BottomSheetBehavior.STATE_HIDDEN) {
                // If there is no fragment manager, the null-safe calls make this a no-op.
                val transaction = fragmentManager?.beginTransaction()
                transaction?.hide(invitedUsersFragment!!)
                        ?.commitAllowingStateLoss()
            }
        }
    }
}
