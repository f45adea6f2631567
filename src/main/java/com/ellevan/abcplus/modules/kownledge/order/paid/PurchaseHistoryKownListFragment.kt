/*
 * Shows the user's purchased knowledge orders in the inherited order list and lets the user
 * publish a text, image or video dynamic linked to one purchased item. A tap on an order's comment
 * button goes to the presenter's check. goSendKownComment then records the item in
 * currentKownledge and opens a three-entry publish popup. Text goes straight to
 * SendDynamicActivity. Images go through PhotoSelectorImpl, whose results return via
 * onActivityResult or the event-bus handler and end in getPhotoSuccess. Video first asks for
 * permissions and free storage. currentKownledge must be set before a popup choice, because the
 * text and image paths read it instead of taking the item as an argument.
 */
package com.ellevan.abcplus.modules.kownledge.order.paid

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean
import com.ellevan.abcplus.data.beans.SendDynamicDataBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity
import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListAdapter
import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListFragment
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

import org.simple.eventbus.Subscriber

class PurchaseHistoryKownListFragment : KownOrderMsgListFragment(), KownOrderMsgListAdapter.OnCommentBtClickLisener, PhotoSelectorImpl.IPhotoBackListener {
    /**
     * Created lazily on the first popup and then reused, so it is null before then and the result
     * forwarding in onActivityResult and the event handler does nothing until a popup has been
     * shown.
     */
    var photoSelector: PhotoSelectorImpl? = null
    private var publishPopWindow: RecyclerViewPopForLetter? = null
    /**
     * Set in goSendKownComment and read later by launchWordDynamic and getPhotoSuccess, so it must
     * hold the item chosen most recently.
     */
    private var currentKownledge: KownledgeBean? = null

    /**
     * A null bean, meaning no saved video draft, counts as no file; otherwise the check is whether
     * the draft's video path still exists on disk.
     */
    private fun isVideoFileExists(sendDynamicDataBean: SendDynamicDataBean?): Boolean {
        return if (sendDynamicDataBean != null) {
            FileUtils.isFileExists(sendDynamicDataBean.videoInfo.path)
        } else {
            false
        }
    }

    private fun launchWordDynamic() {
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        // Type 1 here matches the text entry's id 1 in the popup, and getPhotoSuccess uses 0,
        // which matches the image entry's id 0.
        sendDynamicDataBean.dynamicType = 1
        sendDynamicDataBean.mKownledgeBean = currentKownledge
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    fun showPublishPopWindow(kownledgeBean: KownledgeBean) {
        // Building the selector once keeps the instance that launched a selection as the one that
        // later receives its result.
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent.builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                    .build()
                    .photoSelectorImpl()
        }
        // List order sets the grid order (text, image, video), but the ids are 1, 0, 2, so clicks
        // are dispatched by id and not by position.
        val shareBeens: MutableList<HomeTopClassifyBean> = mutableListOf()
        val textDynamic = HomeTopClassifyBean()
        textDynamic.name = getString(R.string.send_word_dynamic)
        textDynamic.iconRes = R.mipmap.post_text
        textDynamic.id = 1
        shareBeens.add(textDynamic)
        val imageDynamic = HomeTopClassifyBean()
        imageDynamic.name = getString(R.string.send_image_dynamic)
        imageDynamic.iconRes = R.mipmap.ico_pub_picture
        imageDynamic.id = 0
        shareBeens.add(imageDynamic)
        val videoDynamic = HomeTopClassifyBean()
        videoDynamic.name = getString(R.string.send_vidoe)
        videoDynamic.iconRes = R.mipmap.ico_pub_video
        videoDynamic.id = 2
        shareBeens.add(videoDynamic)
        // Each call builds a new popup and replaces the stored reference, which onPublishItemClick
        // later uses to hide it.
        publishPopWindow = RecyclerViewPopForLetter.builder()
                .isOutsideTouch(true)
                .asGrid(shareBeens.size)
                .title(getString(R.string.publish))
                .itemSpacing(resources.getDimensionPixelSize(R.dimen.spacing_large))
                .showCancle(false)
                .bgRes(R.drawable.bg_share_pop)
                .iFocus(false)
                .with(mActivity)
                .adapter(object : CommonAdapter<HomeTopClassifyBean>(mActivity, R.layout.item_pop_pub, shareBeens) {
                    override fun convert(holder: ViewHolder, t: HomeTopClassifyBean, position: Int) {
                        holder.setImageResource(R.id.iv_share_type_image, t.iconRes)
                        holder.setText(R.id.iv_share_type_name, t.name)
                        // throttleFirst keeps only the first click in each one-second window, so a
                        // double tap does not start the same screen twice.
                        RxView.clicks(holder.convertView)
                                .throttleFirst(1, TimeUnit.SECONDS)
                                .subscribe {
                                    onPublishItemClick(t, this@PurchaseHistoryKownListFragment, kownledgeBean, this, it)
                                }
                    }
                }).build()
        if (null != publishPopWindow) publishPopWindow!!.show()
    }

    // Item ids: 0 image dynamic, 1 text dynamic, 2 video dynamic
    private fun onPublishItemClick(item: HomeTopClassifyBean, fragment: PurchaseHistoryKownListFragment, kownledge: KownledgeBean, adapter: CommonAdapter<*>, v: Void?) {
        when (item.id) {
            1 -> fragment.launchWordDynamic()

            0 -> {
                // Records this class as the requesting page so that
                // sendDynamicPhotFirstOpenSendDynamicPage forwards only results meant for it.
                PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = PurchaseHistoryKownListFragment::class.java.simpleName
                fragment.photoSelector?.getPhotoListFromSelector(9, null)
            }
            // The permission result arrives asynchronously, after the popup has already been
            // hidden below.
            2 -> mRxPermissions.request(*AppPermissionManager.videoPublishPermissions())
                    .subscribe {
                        onVideoPermissionResult(fragment, kownledge, adapter, it)
                    }
        }
        // Runs for every id, so the popup closes right after any choice, whatever later happens
        // with permissions or selection.
        if (null != publishPopWindow) publishPopWindow!!.hide()
    }

    private fun onVideoPermissionResult(fragment: PurchaseHistoryKownListFragment, kownledge: KownledgeBean, adapter: CommonAdapter<*>, granted: Boolean) {
        if (granted) {
            // With too little available space, as reported by DeviceUtils, the user gets an error
            // snack and neither the send page nor the video picker opens.
            if (DeviceUtils.getSDCardAvailableSize() < 1000) {
                fragment.showSnackErrorMessage(fragment.getString(R.string.storage_no_free))
                return
            }
            // A draft saved under "video_dynamic" whose file still exists is reused with this item
            // attached; if there is no draft or the file is gone, the video picker opens for this
            // item instead.
            val sendDynamicDataBean = SharePreferenceUtils.getObject(fragment.mActivity, "video_dynamic", SendDynamicDataBean::class.java)
            if (fragment.isVideoFileExists(sendDynamicDataBean)) {
                sendDynamicDataBean.mKownledgeBean = kownledge
                SendDynamicActivity.startToSendDynamicActivity(adapter.context, sendDynamicDataBean)
            } else {
                VideoSelectActivity.startForKnowledge(fragment.mActivity, false, kownledge)
            }
        } else {
            fragment.showSnackWarningMessage(fragment.getString(R.string.please_open_camera_and_mic_permisssion))
        }
    }

    /**
     * Called by the selector with the chosen photos, and it builds an image dynamic (type 0)
     * linked to the item stored in currentKownledge.
     */
    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.dynamicPrePhotos = photoList
        sendDynamicDataBean.dynamicType = 0
        sendDynamicDataBean.mKownledgeBean = currentKownledge
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    override fun getPhotoFailure(errorMsg: String) {

    }

    override fun usePermisson(): Boolean {
        return true
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * The cast assumes the parent builds a KownOrderMsgListAdapter and would throw otherwise; it
     * turns on the comment button and routes its clicks to this fragment.
     */
    override fun getAdapter(): CommonAdapter<KownledgeOrderBean> {
        val baseAdapter = super.getAdapter()
        val adapter = baseAdapter as KownOrderMsgListAdapter
        adapter.setCommentClickListener(this)
        adapter.setNeedShowComment(true)
        return baseAdapter
    }

    override fun getUserType(): String {
        return "user"
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setEmptView(): Int {
        return R.mipmap.img_default_noorder
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mRlListContainer.setBackgroundResource(R.color.bgColor)

    }

    override fun initData() {
        super.initData()
    }

    /**
     * The position indexes mListDatas directly, so it must come from the current list contents.
     */
    override fun onCommentBtClick(position: Int) {
        mPresenter.checkCanSendingComment(mListDatas[position])
    }

    override fun onCommentBtLongClick(position: Int) {
    }

    /**
     * For example, an order with id 42 whose knowledge is present gets kown_order_id 42 stamped on
     * that item before the popup opens; an order without knowledge returns early and no popup
     * appears.
     */
    override fun goSendKownComment(kownledgeOrderBean: KownledgeOrderBean) {
        currentKownledge = kownledgeOrderBean.knowledge
        if (currentKownledge != null) {
            currentKownledge?.kown_order_id = kownledgeOrderBean.id
        }
        showPublishPopWindow(currentKownledge ?: return)
    }

    override fun onEmptyViewClick() {
        // Only error state 1 passes the tap to the parent's handling; taps in any other empty-view
        // state are ignored.
        if (mEmptyView?.errorState==1) {
            super.onEmptyViewClick()
        }
    }

    fun onEmptyAction() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The selector receives every activity result and decides itself whether the request code
        // is its own.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Replays a photo result delivered over the event bus as a successful REQUEST_CODE_SELECTOR
     * result, but only when this class set the shared page name in onPublishItemClick.
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent?) {
        if (PurchaseHistoryKownListFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector?.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    companion object {
        /**
         * The bundle becomes the fragment's arguments, for the inherited list setup to read.
         */
        fun newInstance(bundle: Bundle): PurchaseHistoryKownListFragment {
            val historyKownListFragment = PurchaseHistoryKownListFragment()
            historyKownListFragment.arguments = bundle
            return historyKownListFragment
        }
    }


}
