/*
 * Turns the edit form's media and goods data into a create or update request for a shop item,
 * uploading any local files first. publishGoods clones the input, drops a trailing empty media
 * entry from each list, merges the content photos after the goods media, fills missing video
 * covers from a video frame, and then picks one of two Rx chains. When any entry points at a local
 * path, createUploadTasks, zipUploadTasks and createGoodsAfterUpload run in that order, and upload
 * results are mapped back to positions purely by count. Otherwise createGoodsWithoutUpload resends
 * the nodes already held in netPhotos and netContentImages. Both chains report on the main thread
 * and delete local video files after success.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.data.source.repository.UpLoadRepository
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.log.LogUtils
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Presenter scoped to one fragment; the View it drives receives loading, error and success
 * snackbars and the GoodsBean the server returns.
 */
@FragmentScoped
class EditGoodsDetailPresenter @Inject constructor(rootView: EditGoodsDetailContract.View) :
    AppBasePresenter<EditGoodsDetailContract.View>(rootView), EditGoodsDetailContract.Presenter {

    /**
     * Reached by the companion functions through the presenter reference to send the final create
     * or update request.
     */
    @Inject
    lateinit var mShopRepository: ShopRepository

    /**
     * Used by createUploadTasks; every upload passes "public", and the boolean argument is true
     * only for a video file itself.
     */
    @Inject
    lateinit var mUpLoadRepository: UpLoadRepository

    /**
     * Works on copies, so the caller's bean and lists stay unchanged. saveOnly matters only when
     * goodsId is null, where it marks the new item as a saved draft. The subscription is
     * registered through addSubscribe.
     */
    override fun publishGoods(
        sendGoodsDataBean: SendGoodsDataBean,
        goodsImages: ArrayList<ImageBean>,
        contentPhotos: ArrayList<ImageBean>,
        saveOnly: Boolean
    ) {
        val sendGoodsData = ConvertUtils.clone(sendGoodsDataBean) // 拷贝一份
        val seletedGoodsImages = ArrayList<ImageBean>()  // 已选中的图片：商品图，视频，视频封面
        val seletedContentPhotos = ArrayList<ImageBean>() // 已选中的图片：内容图片
        seletedGoodsImages.addAll(goodsImages)
        seletedContentPhotos.addAll(contentPhotos)
        // Only one entry is removed, and only at the end, when its imgUrl is empty, so it never
        // becomes an upload task or counts in createGoodsAfterUpload.
        if (seletedGoodsImages.isNotEmpty()&& TextUtils.isEmpty(seletedGoodsImages[seletedGoodsImages.size -1].imgUrl)){
            seletedGoodsImages.removeAt(seletedGoodsImages.size -1)
        }
        if (seletedContentPhotos.isNotEmpty()&& TextUtils.isEmpty(seletedContentPhotos[seletedContentPhotos.size -1].imgUrl)){
            seletedContentPhotos.removeAt(seletedContentPhotos.size -1)
        }
        // Only a new item saved without publishing gets deleted = true; every other case sends
        // null. The loading and result messages are chosen from this value and from goodsId.
        sendGoodsData.deleted = if (sendGoodsData.goodsId == null && saveOnly) true else null // 新创建的才保存成功修改成未上架状态，已经存在的提交更新，请求就不一样了
        rootView.showSnackLoadingMessage(mContext.getString(if (sendGoodsData.deleted==true) R.string.save_goods_ing else R.string.publishing))

        // From here the list holds goods media first and content photos after them;
        // createGoodsAfterUpload relies on this order and on seletedContentPhotos still holding
        // the size of the content part.
        seletedGoodsImages.addAll(seletedContentPhotos)

        // 没选中封面图，从视频中抽取第一帧作为封面
        if (saveVideoCover(seletedGoodsImages) != null) {
            for (ImageBean in seletedGoodsImages) {
                if (ImageBean.isVideo && ImageBean.cover == null) {
                    ImageBean.cover = saveVideoCover(seletedGoodsImages)
                }
            }
        }

        // Any local path selects the upload chain; if every entry is empty or starts with "http",
        // the request is built only from the server media already in the bean.
        if (hasPendingUpload(seletedGoodsImages)) {
            val uploadObservables =
                Observable.just(seletedGoodsImages)
                    .map { imageBeans -> createUploadTasks(seletedGoodsImages,this@EditGoodsDetailPresenter, sendGoodsData, imageBeans) }
                    .flatMap { tasks -> zipUploadTasks(tasks) }
                    .flatMap { uploadTaskResults -> createGoodsAfterUpload(this@EditGoodsDetailPresenter, seletedGoodsImages, sendGoodsData, seletedContentPhotos, uploadTaskResults) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : com.ellevan.abcplus.base.BaseSubscribeForV2<GoodsBean>() {
                        override fun onFailure(message: String, code: Int) {
                            super.onFailure(message, code)
                            rootView.showSnackErrorMessage(message)
                        }

                        override fun onSuccess(data: GoodsBean) {
                            // This chain fills a missing owner from the current auth user only.
                            if (data.user == null) {
                                data.user = AppApplication.currentAuth().user
                            }
                            rootView.updateGoodsBean(data)
                            // Runs only after a successful request; entries whose paths start with
                            // "http" are left alone.
                            deleteLocalVideos(seletedGoodsImages)
                            // The message is chosen from deleted, where true means a saved draft, and from goodsId.
                            rootView.showSnackSuccessMessage(mContext.getString(
                                if (sendGoodsData.deleted == true) R.string.save_goods_success else
                                    if (sendGoodsData.goodsId != null) R.string.edit_success else R.string.publish_success))
                        }

                        // Exceptions show a generic save or publish failure text, while onFailure
                        // shows the message it receives.
                        override fun onException(throwable: Throwable) {
                            super.onException(throwable)
                            rootView.showSnackErrorMessage(mContext.getString(if (sendGoodsData.deleted == true) R.string.save_goods_fail else R.string.publish_goods_fail))
                        }
                    })
            addSubscribe(uploadObservables)
        } else {
            val withoutUploadObservable =
                Observable.just(ArrayList<String>())
                    .flatMap { list -> createGoodsWithoutUpload(sendGoodsData, saveOnly, this@EditGoodsDetailPresenter, list) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : com.ellevan.abcplus.base.BaseSubscribeForV2<GoodsBean>() {
                        override fun onFailure(message: String, code: Int) {
                            super.onFailure(message, code)
                            rootView.showSnackErrorMessage(message)
                        }

                        override fun onSuccess(data: GoodsBean) {
                            if (data.user == null) {
                                // Here a missing owner is looked up in the user cache by current
                                // user id first, falling back to the auth user.
                                data.user = getUserInfoBeanGreenDao().getSingleDataFromCache(AppApplication.getCurrentUserId()) ?: AppApplication.currentAuth().user
                            }
                            rootView.updateGoodsBean(data)
                            deleteLocalVideos(seletedGoodsImages)
                                rootView.showSnackSuccessMessage(mContext.getString(
                                    if (sendGoodsData.deleted == true) R.string.save_goods_success else
                                        if (sendGoodsData.goodsId != null) R.string.edit_success else R.string.publish_success))
                        }

                        override fun onException(throwable: Throwable) {
                            super.onException(throwable)
                            rootView.showSnackErrorMessage(mContext.getString(if (sendGoodsData.deleted == true) R.string.save_goods_fail else R.string.publish_goods_fail))
                        }
                    })
            addSubscribe(withoutUploadObservable)
        }
    }

    /**
     * 截取视频第一帧并保存成本地封面
     */
    private fun saveVideoCover(seletedGoodsImages: ArrayList<ImageBean>): String? {
        // Only the first video without a cover is handled; the file name is the current time in
        // milliseconds followed by "video_cover.jpg", and null is returned when no such video
        // exists.
        var coverPath: String? = null
        for (ImageBean in seletedGoodsImages) {
            if (ImageBean.isVideo && ImageBean.cover == null) {
                coverPath = FileUtils.saveBitmapToFile(mContext, extractVideoFrame(ImageBean.imgUrl), System.currentTimeMillis().toString() + "video_cover.jpg")
                break
            }
        }
        return coverPath
    }

    /**
     * Removes the local files behind video entries whose imgUrl is non-empty and not an "http"
     * address; a failed delete is logged and the loop moves on to the next entry.
     */
    private fun deleteLocalVideos(seletedGoodsImages: ArrayList<ImageBean>) {
        if (hasVideo(seletedGoodsImages)) {
            for (imageBean in seletedGoodsImages) {
                if (imageBean.isVideo && imageBean.imgUrl != null && imageBean.imgUrl!!.length > 0 && !imageBean.imgUrl!!.startsWith("http")) {
                    try {
                        FileUtils.deleteFile(imageBean.imgUrl)
                    } catch (e: Exception) {
                        LogUtils.e(javaClass.simpleName, "Del Video Path:" + e.message)
                    }

                }
            }
        }
    }

    // 获取视频的第一帧图片
    fun extractVideoFrame(path: String): Bitmap? {
        // Returns the frame the retriever picks when given no time argument, which may be null.
        // The retriever is released in finally even when setDataSource throws, and that exception
        // still reaches the caller.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            return retriever.frameAtTime
        } finally {
            retriever.release()
        }
    }

    // 是否有封面
    private fun hasVideoCover(seletedGoodsImages: ArrayList<ImageBean>): Boolean {
        var isHas = false
        for (imageBean in seletedGoodsImages) {
            if (imageBean.isVideo && !imageBean.cover.isNullOrEmpty()) {
                isHas = true
                break
            }
        }
        return isHas
    }

    // 是否有选中的上传图片信息
    private fun hasPendingUpload(seletedGoodsImages: ArrayList<ImageBean>): Boolean {
        // A video entry is pending when either its file or its cover is a local path; an image is
        // pending when its imgUrl is non-empty and not "http". Example: a video with an http
        // imgUrl and a local cover counts as pending.
        var isPendingUpload = false
        for (imageBean in seletedGoodsImages) {
            if (imageBean.isVideo) {
                if ((TextUtils.isEmpty(imageBean.imgUrl) || imageBean.imgUrl!!.startsWith("http")) && (imageBean.cover.isNullOrEmpty() || imageBean.cover!!.startsWith("http"))) {
                    continue
                }
            } else {
                if (TextUtils.isEmpty(imageBean.imgUrl) || imageBean.imgUrl!!.startsWith("http")) {
                    continue
                }
            }
            isPendingUpload = true
        }
        return isPendingUpload
    }

    /**
     * True when any entry, goods or content, is flagged as a video.
     */
    private fun hasVideo(seletedGoodsImages: ArrayList<ImageBean>): Boolean {
        var isHas = false
        for (imageBean in seletedGoodsImages) {
            if (imageBean.isVideo) {
                isHas = true
                break
            }
        }
        return isHas
    }

    companion object {

        /**
         * Builds one upload observable per local file, in list order. For a video, its file comes
         * first and then its cover, each skipped when already found in netPhotos; an image is
         * skipped when its url matches a server goods or content image. The order of this list
         * fixes the order of the results that createGoodsAfterUpload reads by index.
         */
        @JvmStatic
        fun createUploadTasks(seletedGoodsImages: ArrayList<ImageBean>,presenter: EditGoodsDetailPresenter, data: SendGoodsDataBean, list: ArrayList<ImageBean>): List<Observable<UploadTaskResult>> {
            val uploadTasks = ArrayList<Observable<UploadTaskResult>>()
            seletedGoodsImages.indices.forEach {
                if (seletedGoodsImages[it].isVideo) {
                    val imgUrl = seletedGoodsImages[it].imgUrl
                    if(imgUrl != null && !presenter.isVideoOnServer(imgUrl,data))
                        uploadTasks.add(presenter.mUpLoadRepository.doUpLoadImageTaskWithCompress(presenter.context, imgUrl, "public", true,null))
                    val cover = seletedGoodsImages[it].cover
                    if(cover != null && !presenter.isPhotoOnServer(cover,data))
                        uploadTasks.add(presenter.mUpLoadRepository.doUpLoadImageTaskWithCompress(presenter.context, cover, "public", false,null))
                } else {
                    val imgUrl = seletedGoodsImages[it].imgUrl
                    if(imgUrl != null && !presenter.isImageOnServer(imgUrl,data))
                        uploadTasks.add(presenter.mUpLoadRepository.doUpLoadImageTaskWithCompress(presenter.context, imgUrl, "public", false,null))
                }
            }
            return uploadTasks
        }
        @JvmStatic
        fun zipUploadTasks(tasks: List<Observable<UploadTaskResult>>): Observable<List<UploadTaskResult>> {
            // zip subscribes to all uploads and emits a single list once each has produced a
            // result, in the same order as tasks; an error from any upload ends the chain with
            // that error.
            return Observable.zip(tasks) { args ->
                val list = ArrayList<UploadTaskResult>()
                for (`object` in args) {
                    list.add(`object` as UploadTaskResult)
                }
                list
            }
        }
        /**
         * Rebuilds photos and content_images from server nodes plus upload results, then sends
         * create or update depending on goodsId. Results are read purely by position: leading
         * video results first, then new goods images, then new content photos.
         */
        @JvmStatic
        fun createGoodsAfterUpload(presenter: EditGoodsDetailPresenter, seletedGoodsImages: ArrayList<ImageBean>,
                                   data: SendGoodsDataBean, list: ArrayList<ImageBean>,
                                   uploadTaskResults: List<UploadTaskResult>): Observable<GoodsBean> {
            val content_top_images = ArrayList<String>()
            val images = ArrayList<SendGoodsDataBean.SendMediaBean>()
            var priceTemp = 0.0
            // Set to 2 when the video is new (result 0 is the file, result 1 the cover), 1 when
            // the server video lacks a cover (result 0 is the cover), and 0 otherwise; this
            // presumes the video's tasks are the first in the results.
            var hasVideo = 0 // 视频占用的上传结果个数
            if(presenter.hasVideo(seletedGoodsImages)) {
                var videoBean = presenter.findVideoMedia(data)
                if(videoBean == null) {
                    hasVideo = 2
                    videoBean = SendGoodsDataBean.SendMediaBean()
                    videoBean.setVideo(uploadTaskResults[0].node)
                    videoBean.setImage(uploadTaskResults[1].node)
                }else if(videoBean.getImage().isNullOrEmpty()){
                    hasVideo = 1
                    videoBean.setImage(uploadTaskResults[0].node)
                }
                images.add(videoBean)
            }

            // Non-video server goods images are kept by node, and priceTemp counts them so they
            // are not expected among the upload results.
            if (data.netPhotos != null&&!data.netPhotos.isEmpty()) {
                for (mediaBean in data.netPhotos) {
                    if(mediaBean.getVideo()==null){
                        val imgBean = SendGoodsDataBean.SendMediaBean(mediaBean.getImage().getNode())
                        images.add(imgBean)
                        priceTemp++
                    }
                }
            }

            if (data.netContentImages != null&&!data.netContentImages.isEmpty()) {
                for (mediaBean in data.netContentImages) {
                    content_top_images.add(mediaBean.node)
                }
            }
            // Worked example: 4 goods entries (a new video, a server image, two local images) and
            // 3 content photos give 7 - 3 - 1 - 2 = 1 here.
            var contentTopImagesSize = seletedGoodsImages.size - list.size - priceTemp.toInt() -hasVideo// 待上传的商品图个数
            // A video item appears once in the list but takes hasVideo upload results, so the
            // difference between the two is added back.
            contentTopImagesSize += if(presenter.hasVideo(seletedGoodsImages)) hasVideo - 1 else 0
            // Continuing the example, the adjustment makes 2, and with 5 results indexes 2 and 3
            // go to photos while index 4 goes to content images. When a server video already has a
            // cover, hasVideo is 0 and the adjustment of -1 removes the video entry from the
            // count.
            for (index in hasVideo until uploadTaskResults.size) {
                if (index < contentTopImagesSize + hasVideo) {
                    images.add(SendGoodsDataBean.SendMediaBean(uploadTaskResults[index].node))
                } else {
                    content_top_images.add(uploadTaskResults[index].node)
                }
            }

            // Lists are replaced only when non-empty, then any empty list left on the bean becomes
            // null and the net fields are cleared, so only photos and content_images carry media
            // in the request.
            if (!content_top_images.isEmpty()) {
                data.content_images = content_top_images
            }
            if (!images.isEmpty()) {
                data.photos = images
            }
            if (data.photos != null && data.photos.isEmpty()) {
                data.photos = null
            }
            if (data.content_images != null && data.content_images.isEmpty()) {
                data.content_images = null
            }
            data.netPhotos = null
            data.netContentImages = null
            return if (data.goodsId == null) {
                presenter.mShopRepository.createGoods(data)
            } else {
                presenter.mShopRepository.updateGoods(data)
            }
        }
        /**
         * Resends the server media by node, keeping each video entry together with its cover node
         * when one exists.
         */
        @JvmStatic
        fun createGoodsWithoutUpload(data: SendGoodsDataBean, saveOnly: Boolean, presenter: EditGoodsDetailPresenter, list: ArrayList<String>): Observable<GoodsBean> {
            val content_top_images = ArrayList<String>()
            val images = ArrayList<SendGoodsDataBean.SendMediaBean>()
            if (data.netPhotos != null&& !data.netPhotos.isEmpty()) {
                for (mediaBean in data.netPhotos) {
                    if (mediaBean.getVideo() != null) {
                        val media = SendGoodsDataBean.SendMediaBean()
                        media.setVideo(mediaBean.getVideo().getNode())
                        if (mediaBean.getImage() != null) {
                            media.setImage(mediaBean.getImage().getNode())
                        }
                        images.add(media)
                    }else{
                        images.add(SendGoodsDataBean.SendMediaBean(mediaBean.getImage().getNode()))
                    }
                }
            }

            if (data.netContentImages != null&& !data.netContentImages.isEmpty()) {
                for (mediaBean in data.netContentImages) {
                    content_top_images.add(mediaBean.node)
                }
            }

            if (!content_top_images.isEmpty()) {
                data.content_images = content_top_images
            }
            if (!images.isEmpty()) {
                data.photos = images
            }
            // For a new item, empty lists become null and deleted follows saveOnly; an update
            // turns null lists into empty ones, so the update request always carries both lists.
            return if (data.goodsId == null) {
                if (data.photos != null && data.photos.isEmpty()) {
                    data.photos = null
                }
                if (data.content_images != null && data.content_images.isEmpty()) {
                    data.content_images = null
                }
                data.netPhotos = null
                data.netContentImages = null
                data.deleted = if (saveOnly) true else null
                presenter.mShopRepository.createGoods(data)
            } else {
                if (data.content_images == null) {
                    data.content_images = ArrayList()
                }
                if (data.photos == null) {
                    data.photos = ArrayList()
                }
                data.netPhotos = null
                data.netContentImages = null
                presenter.mShopRepository.updateGoods(data)
            }
        }
    }

    // 是否服务器有图片信息
    private fun isImageOnServer(ImageUrl:String,data: SendGoodsDataBean):Boolean{
        // Matches by url, first against server goods images and then against server content
        // images; the first match ends the search.
        var isOnServer = false
        if(data.netPhotos != null){
            for (mediaBean in data.netPhotos) {
               if(mediaBean.getImage() != null){
                   if(ImageUrl == mediaBean.getImage().getUrl()){
                       isOnServer = true
                       break
                   }
               }
            }
        }
        if(!isOnServer&& data.netContentImages != null){
            for (mediaBean in data.netContentImages) {
                if(ImageUrl == mediaBean.getUrl()){
                    isOnServer = true
                    break
                }
            }
        }
        return isOnServer
    }

    // 是否服务器有照片信息
    private fun isPhotoOnServer(ImageUrl:String,data: SendGoodsDataBean):Boolean{
        // Used for covers, so only server goods images are searched, not content images.
        var isOnServer = false
        if(data.netPhotos != null){
            for (mediaBean in data.netPhotos) {
                if(mediaBean.getImage() != null){
                    if(ImageUrl == mediaBean.getImage().getUrl()){
                        isOnServer = true
                        break
                    }
                }
            }
        }
        return isOnServer
    }

    // 是否服务器有视频信息
    private fun isVideoOnServer(ImageUrl:String,data: SendGoodsDataBean):Boolean{
        // Compares against the url of each server video entry.
        var isOnServer = false
        if(data.netPhotos != null){
            for (mediaBean in data.netPhotos) {
                if(mediaBean.getVideo() != null){
                    if(ImageUrl == mediaBean.getVideo().getUrl()){
                        isOnServer = true
                        break
                    }
                }
            }
        }
        return isOnServer
    }

    // 查找服务器标识的视频信息
    private fun findVideoMedia(data: SendGoodsDataBean):SendGoodsDataBean.SendMediaBean?{
        // Returns a new bean built from the first server entry with a video, carrying its video
        // node and, when present, its image node; null when there is none. createGoodsAfterUpload
        // checks its image to decide whether the cover must come from the upload results.
        var sendMediaBean: SendGoodsDataBean.SendMediaBean? = null
        if(data.netPhotos != null&& !data.netPhotos.isEmpty()){
            for (mediaBean in data.netPhotos) {
                if(mediaBean.getVideo() != null){
                    sendMediaBean = SendGoodsDataBean.SendMediaBean()
                    sendMediaBean.setVideo(mediaBean.getVideo().getNode())
                    if (mediaBean.getImage() != null) {
                        sendMediaBean.setImage(mediaBean.getImage().getNode())
                    }
                    break
                }
            }
        }
        return sendMediaBean
    }
}
