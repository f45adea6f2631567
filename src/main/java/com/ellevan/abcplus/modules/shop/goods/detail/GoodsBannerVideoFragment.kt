/*
 * Plays a product's first media entry in a GSY video player embedded in the page. The thumbnail
 * comes from the entry's image, and a fullscreen button goes straight to landscape full screen.
 * initView creates the OrientationUtils that most later steps use, so it must run before initData,
 * which reads the GoodsBean from the arguments and configures the player through setupVideoPlayer.
 * The fragment is its own VideoAllCallBack: onPrepared turns rotation on and sets isVideoReady,
 * and onQuitFullscreen returns to portrait. The lifecycle methods pause, resume and release the
 * player alongside OrientationUtils, and configuration changes reach the player only while the
 * video is ready and not paused.
 */
package com.ellevan.abcplus.modules.shop.goods.detail

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.widget.video.TSGoodsVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationOption
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.mvp.i.IBasePresenter

/**
 * 商品详情 banner 页 --- 视频
 */
class GoodsBannerVideoFragment : TSFragment<IBasePresenter?>(), VideoAllCallBack {

    /**
     * Set only in onPrepared and never reset. Together with isPaused, it gates
     * onConfigurationChanged.
     */
    var isVideoReady = false
    /**
     * Assigned in initView; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var orientationUtils: OrientationUtils
    private var goodsBean: GoodsBean? = null
    /**
     * Follows the lifecycle: true after onPause, false after onResume.
     */
    var isPaused = false

    companion object {
        const val goodsBundleKey = "bundle_data_goods"
        fun newInstance(goodsBean: GoodsBean): GoodsBannerVideoFragment {
            val fragment = GoodsBannerVideoFragment()
            val bundle = Bundle()
            bundle.putParcelable(goodsBundleKey, goodsBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setLeftImg(): Int {
        return 0
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_video
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Binds rotation handling to the videoplayer view in the body layout, with the option from
        // getOrientationOption, which is null.
        orientationUtils = OrientationUtils(mActivity, view?.findViewById<GSYBaseVideoPlayer>(R.id.videoplayer), getOrientationOption())
    }

    override fun initData() {
        if (arguments != null) {
            goodsBean = requireArguments().getParcelable(goodsBundleKey)
            if (goodsBean != null) {
                // Only the first media entry is played, whether or not others exist.
                if (goodsBean!!.photos[0] != null) {
                    setupVideoPlayer(goodsBean!!.photos[0]);
                }
            }
        }
    }

    /**
     * 初始化视频
     * @param data 资源
     */
    fun setupVideoPlayer(data: GoodsBean.MediaBean) {
        // Rotation stays off here and is only turned on in onPrepared, once isVideoReady is set.
        orientationUtils.setEnable(false);
        // The click listener is attached only when the player exposes a fullscreen button.
        if (view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.fullscreenButton != null) {
            view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.fullscreenButton.setOnClickListener { v: View? ->
                // 直接横屏
                enterFullscreen()
                // resetVideoState has an empty body, so a tap only enters full screen.
                resetVideoState()
            }
        }
        // 初始化视频
        val videoBean: ImageBean? = data.video
        val imageBean: ImageBean? = data.image
        // Thumbnail view for the player. Glide loads the image URL into it, and the ObjectKey
        // signature built from that same URL becomes part of Glide's cache key.
        val imageView = ImageView(context)
        Glide.with(requireContext())
            .load(imageBean?.url ?: "")
            .signature(ObjectKey(imageBean?.url ?: ""))
            .into(imageView)
        view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.titleTextView.visibility = View.GONE
        view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.backButton.visibility = View.GONE
        val builder = GSYVideoOptionBuilder()
        // Automatic rotation is off in the player, so OrientationUtils handles rotation. Playback
        // caches while streaming, and this fragment receives every VideoAllCallBack event. build
        // applies the options to the player in the layout.
        builder.setThumbImageView(imageView)
            .setUrl(videoBean?.url ?: "")
            .setCacheWithPlay(true)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1F)
            .setVideoAllCallBack(this)
            .build(view?.findViewById<StandardGSYVideoPlayer>(R.id.videoplayer))
    }

    /**
     * Rotates to landscape through resolveByClick only when isLand is not 1, then opens the
     * player's full-screen window with the flags from isActionBarEnabled and isStatusBarEnabled,
     * both of which return true.
     */
    fun enterFullscreen() {
        // 直接横屏
        if (orientationUtils.isLand != 1) {
            orientationUtils.resolveByClick()
        }
        // 第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
        view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.startWindowFullscreen(mActivity, isActionBarEnabled(), isStatusBarEnabled())
    }

    private fun resetVideoState() {}
    fun onEmptyHook() {}

    // 是否启用actionbar
    private fun isActionBarEnabled(): Boolean {
        return true
    }

    // 是否启用statusbar
    private fun isStatusBarEnabled(): Boolean {
        return true
    }

    // 是否启用横竖屏切换自己来处理
    private fun isAutoRotateDisabled(): Boolean {
        // With isOrientationEnabled returning true, this makes onPrepared pass true to setEnable.
        return false
    }

    // 是否启用横竖模式切换
    private fun isOrientationEnabled(): Boolean {
        return true
    }

    private fun getOrientationOption(): OrientationOption? {
        // Passed to the OrientationUtils constructor in initView.
        return null
    }

    // VideoAllCallBack 回调
    override fun onStartPrepared(url: String?, vararg objects: Any?) {}
    override fun onClickStartIcon(url: String?, vararg objects: Any?) {}
    override fun onClickStartError(url: String?, vararg objects: Any?) {}
    override fun onClickStop(url: String?, vararg objects: Any?) {}
    override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {}
    override fun onClickResume(url: String?, vararg objects: Any?) {}
    override fun onClickSeekbar(url: String?, vararg objects: Any?) {}
    override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {}
    override fun onComplete(url: String?, vararg objects: Any?) {}
    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {}
    override fun onQuitSmallWidget(url: String?, vararg objects: Any?) {}
    override fun onEnterSmallWidget(url: String?, vararg objects: Any?) {}
    override fun onTouchScreenSeekVolume(url: String?, vararg objects: Any?) {}
    override fun onTouchScreenSeekLight(url: String?, vararg objects: Any?) {}
    override fun onPlayError(url: String?, vararg objects: Any?) {}
    override fun onAutoComplete(url: String?, vararg objects: Any?) {}
    override fun onClickStartThumb(url: String?, vararg objects: Any?) {}
    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
        // When the player reports that full screen has ended, portrait is restored through
        // backToProtVideo.
        orientationUtils.backToProtVideo()
    }

    override fun onClickBlank(url: String?, vararg objects: Any?) {}
    override fun onTouchScreenSeekPosition(url: String?, vararg objects: Any?) {}
    /**
     * Enables rotation only when isAutoRotateDisabled is false and isOrientationEnabled is true,
     * then records readiness for configuration handling.
     */
    override fun onPrepared(url: String?, vararg objects: Any?) {
        // 按配置启用方向切换，并记录视频已就绪
        orientationUtils.setEnable(!isAutoRotateDisabled() && isOrientationEnabled())
        isVideoReady = true
    }

    override fun onClickBlankFullscreen(url: String?, vararg objects: Any?) {}
    override fun onClickSeekbarFullscreen(url: String?, vararg objects: Any?) {}

    /**
     * 监听back事件
     */
    override fun onBackPressed(): Boolean {
        // Portrait is restored first; the result of GSYVideoManager.backFromWindowFull is passed on as this
        // fragment's back result.
        orientationUtils.backToProtVideo()
        return GSYVideoManager.backFromWindowFull(context)
    }

    override fun onDestroyView() {
        // The player is released whether or not onPrepared has run; the orientation listener
        // is always released before the view goes.
        view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)?.currentPlayer?.release()
        orientationUtils.releaseListener()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pauses through currentPlayer, then records the pause in both OrientationUtils and
        // isPaused, which onConfigurationChanged checks. The non-null assertion throws if view is
        // null.
        view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.currentPlayer.onVideoPause()
        orientationUtils.setIsPause(true)
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        // Reverses onPause: resumes the player through currentPlayer and clears both pause flags.
        view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.currentPlayer.onVideoResume()
        orientationUtils.setIsPause(false)
        isPaused = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Example: a rotation before onPrepared has run, or while paused, is not passed to the
        // player. Only with isVideoReady true and isPaused false does the player get the new
        // configuration, using the same action bar and status bar flags as enterFullscreen.
        if (isVideoReady && !isPaused) {
            view?.findViewById<TSGoodsVideoPlayer>(R.id.videoplayer)!!.onConfigurationChanged(
                    mActivity,
                    newConfig,
                    orientationUtils,
                    isActionBarEnabled(),
                    isStatusBarEnabled()
            )
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
}
