/*
 * Turns images and videos picked in the editor into upload jobs and reports each job's preview,
 * progress, remote URL or failure back to the view as JSON strings. Each item gets a sequential
 * media id, and three SparseArrays keyed by that id hold the shared state: imageUrls lists items
 * still uploading, failedUrls keeps the local paths of failed items for the retry methods, and
 * mediaRecords counts how often each item is currently inserted. The insert and remove callbacks
 * adjust those counts. When the editor hands back its result, the presenter will not leave while
 * any still-inserted item is uploading or has failed. A video is sent as a poster upload zipped
 * with a video upload, and large videos are compressed first.
 */
package com.ellevan.abcplus.modules.editor

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.util.SparseArray
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.eidtor.EditorImageBean
import com.ellevan.abcplus.data.beans.eidtor.EditorMediaRecordBean
import com.ellevan.abcplus.data.beans.eidtor.EditorResultDataBean
import com.ellevan.abcplus.data.beans.eidtor.EditorVideoBean
import com.ellevan.abcplus.data.source.repository.UpLoadRepository
import com.forjrking.lubankt.Luban
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DrawableProvider
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.log.LogUtils
import com.fenrerix.shortvideo.media.VideoInfo
import com.fenrerix.shortvideo.utils.videocompress.VideoCompress
import java.io.File
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * One instance per fragment scope; the view is injected through the constructor and reached as
 * mRootView.
 */
@FragmentScoped
class TSEditorPresenter @Inject constructor(rootView: TSEditorContract.View) :
    AppBasePresenter<TSEditorContract.View>(rootView), TSEditorContract.Presenter {

    /**
     * Field-injected, so it must be set before any handle or re-upload method runs, or the
     * lateinit access throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mUpLoadRepository: UpLoadRepository

    /**
     * Last id handed out by newMediaRecord, which pre-increments, so the first item gets 1. It is
     * read and bumped under synchronized(this) because images are prepared on an io thread while
     * videos are handled on the caller's thread.
     */
    private var mediaId: Int = 0

    /**
     * The value is the local path for an image, or the joined "video|TS|poster" string for a
     * video. An id being present means its upload is in flight, and success or failure removes it.
     */
    private val imageUrls = SparseArray<String>() // 上传中的文件集合
    /**
     * Holds the same value forms as imageUrls; reUploadFailImage and reUploadFailVideo look their
     * ids up here and remove them before retrying.
     */
    private val failedUrls = SparseArray<String>() // 上传失败的文件
    /**
     * num starts at 1 when the item is created, goes up on each reinsert and down on each remove.
     * Only num > 0 counts as still in the document.
     */
    private val mediaRecords = SparseArray<EditorMediaRecordBean>() // 文件插入计数器集合

    /**
     * Local paths carry this prefix so the view can load them as file URLs; reUploadFailImage
     * strips it again before uploading.
     */
    private val filePrefix = "file://"
    /**
     * Joins a video path and its poster path into one SparseArray value, e.g. "a.mp4" and "a.jpg"
     * become "a.mp4|TS|a.jpg".
     */
    private val separator = "|TS|"

    /**
     * 视频上传进度回调到前端去
     */
    private fun onVideoUploadProgress(id: Int, bytesWrite: Long, contentLength: Long, done: Boolean) {
        val editorVideoBean = EditorVideoBean()
        editorVideoBean.id = id
        // Integer percent with float math, truncated: 512 of 2048 bytes gives 0.25 * 100 = 25. The
        // id is the media id of the video, passed through createUploadVideoTask.
        val progress = (bytesWrite * 1.0f / contentLength.toFloat() * 100).toInt()
        editorVideoBean.progress = progress
        val dataJson = Gson().toJson(editorVideoBean)
        mRootView.videoProgressReceiver(dataJson)
    }

    /**
     * 准备上传数据，并且将文件图片需要的数据返回给前端
     */
    private fun prepareAndUploadImages(photoList: List<ImageBean>): ArrayList<EditorImageBean> {
        // Compresses each picked image synchronously with get() on the calling io thread, writing
        // into cacheDir under an md5-based name; ignoreBy(300) sets the size threshold below which
        // the library leaves a file alone.
        try {
            for (imageBean in photoList) {
                Luban.with(mRootView as Fragment)
                    .load(imageBean.uri)
                    .ignoreBy(300)
                    .setOutPutDir(cacheDir)
                    .rename {
                        FileUtils.md5FileName(it)
                    }
                    .get()
            }
        } catch (e: Exception) {
            // Any compression error, including a null external files dir in cacheDir, aborts the
            // whole batch before any id is assigned. The map in handleImageData then emits
            // onError, so the error is only printed and no preview is sent.
            throw IllegalArgumentException(e)
        }
        val dataList = ArrayList<EditorImageBean>()
        val observables = ArrayList<Observable<UploadTaskResult>>()

        // For each image: allocate an id, build the preview bean, mark it uploading and collect
        // its upload observable. All uploads are subscribed together after the loop.
        for (imageBean in photoList) {
            val editorImageBean = EditorImageBean()
            // Allocating and reading the id under one lock keeps a concurrent handleVideoData from
            // taking the same id.
            synchronized(this) {
                newMediaRecord()
                editorImageBean.id = mediaId
            }
            editorImageBean.url = filePrefix + imageBean.imgUrl
            // Width and height are read from the local file so the view can size the placeholder
            // before the upload finishes.
            val size = DrawableProvider.getPicsWHByFile(imageBean.imgUrl)
            editorImageBean.width = size.outWidth
            editorImageBean.height = size.outHeight
            dataList.add(editorImageBean)
            synchronized(this) { imageUrls.put(editorImageBean.id, imageBean.imgUrl) }
            // The progress callback closes over this item's bean so each progress event carries
            // the right id.
            observables.add(mUpLoadRepository.doUpLoadImageTaskWithCompress(mContext, imageBean.imgUrl, "public", false) { bytesWrite, contentLength, done ->
                onImageUploadProgress(editorImageBean, bytesWrite, contentLength, done)
            })
        }
        // Uploads are subscribed before the list is returned, and the returned list becomes the
        // preview JSON.
        subscribeImageUploads(observables, dataList)
        return dataList
    }

    /**
     * 图片上传进度回调到前端去
     */
    private fun onImageUploadProgress(editorImageBean: EditorImageBean, bytesWrite: Long, contentLength: Long, done: Boolean) {
        // A fresh bean with only id and progress set, so the progress message does not resend the
        // preview fields.
        val requesImage = EditorImageBean()
        requesImage.id = editorImageBean.id
        val progress = (bytesWrite * 1.0f / contentLength.toFloat() * 100).toInt()
        requesImage.progress = progress
        val dataJson = Gson().toJson(requesImage)
        mRootView.imageProgressReceiver(dataJson)
    }

    /**
     * 图片预览
     */
    private fun sendImagePreview(dataList: ArrayList<EditorImageBean>) {
        // The whole batch is sent as one JSON array, in the order the images were picked.
        val dataJson = Gson().toJson(dataList)
        mRootView.imagePreviewReceiver(dataJson)
    }

    /**
     * Only prints the error; the view is not told.
     */
    private fun printError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * 合并视频的几个上传结果
     */
    private fun zipUploadResults(posterResult: UploadTaskResult, videoResult: UploadTaskResult): ArrayList<String> {
        // The order is fixed and read by index in notifyVideoUrl: 0 poster uri, 1 poster node, 2
        // video uri, 3 video node.
        val ret = ArrayList<String>()
        ret.add(posterResult.uri)
        ret.add(posterResult.node)
        ret.add(videoResult.uri)
        ret.add(videoResult.node)
        return ret
    }

    /**
     * 视频链接回调给前端
     */
    private fun notifyVideoUrl(id: Int, netPath: ArrayList<String>) {
        // Dropping the id from imageUrls stops hasUploadingPending from blocking on this video.
        // Each value is escaped so it can be passed as a JavaScript function parameter.
        imageUrls.remove(id)
        val editorVideoBean = EditorVideoBean()
        editorVideoBean.id = id
        editorVideoBean.poster = ConvertUtils.escapeJavaScriptFunctionParameter(netPath[0])
        editorVideoBean.posterNode = ConvertUtils.escapeJavaScriptFunctionParameter(netPath[1])
        editorVideoBean.url = ConvertUtils.escapeJavaScriptFunctionParameter(netPath[2])
        editorVideoBean.urlNode = ConvertUtils.escapeJavaScriptFunctionParameter(netPath[3])
        val dataJson = Gson().toJson(editorVideoBean)
        mRootView.videoUrlReceiver(dataJson)
    }

    /**
     * 视频上传失败，记录失败地址并通知前端
     */
    private fun onVideoUploadError(id: Int, src: String, poster: String, throwable: Throwable) {
        // Moves the video from uploading to failed. The stored joined paths let reUploadFailVideo
        // split them and retry; the error text is the generic network message whatever the cause.
        throwable.printStackTrace()
        val editorVideoBean = EditorVideoBean()
        editorVideoBean.id = id
        editorVideoBean.error = mContext.getString(R.string.err_net_not_work)
        failedUrls.put(id, joinSrcAndPoster(src, poster))
        imageUrls.remove(id)
        val dataJson = Gson().toJson(editorVideoBean)
        mRootView.videoFailedReceiver(dataJson)
    }

    /**
     * 重新上传图片，进度更新
     */
    private fun onReuploadImageProgress(imageId: String, bytesWrite: Long, contentLength: Long, done: Boolean) {
        val requesImage = EditorImageBean()
        // imageId was already parsed successfully in reUploadFailImage before the upload started,
        // so this parse yields the same int.
        requesImage.id = Integer.parseInt(imageId)
        val progress = (bytesWrite * 1.0f / contentLength.toFloat() * 100).toInt()
        requesImage.progress = progress
        val dataJson = Gson().toJson(requesImage)
        mRootView.imageProgressReceiver(dataJson)
    }

    /**
     * 是否还有仍在上传中的文件
     */
    private fun hasUploadingPending(pendingImages: ArrayList<Int>, pendingVideos: ArrayList<Int>): Boolean {
        // Returns true at the first id that is both uploading and still inserted (num > 0). Items
        // the user has removed from the document do not block leaving.
        pendingImages.addAll(pendingVideos)
        for (id in pendingImages) {
            if (imageUrls.get(id) != null && mediaRecords.get(id) != null && mediaRecords.get(id).num > 0) {
                return true
            }
        }
        return false
    }

    /**
     * 失败的集合
     */
    private fun hasFailedPending(pendingImages: ArrayList<Int>, pendingVideos: ArrayList<Int>): Boolean {
        // Same check as hasUploadingPending, but against failedUrls.
        pendingImages.addAll(pendingVideos)
        for (id in pendingImages) {
            if (failedUrls.get(id) != null && mediaRecords.get(id) != null && mediaRecords.get(id).num > 0) {
                return true
            }
        }
        return false
    }

    /**
     * 上传海报的任务
     */
    private fun createUploadPosterTask(posterSrc: String): Observable<UploadTaskResult> {
        // Passes no progress listener, so only the video half of a pair reports progress.
        return mUpLoadRepository.doUpLoadImageTaskWithCompress(mContext, posterSrc, "public", false, null)
    }

    /**
     * 上传视频的任务
     */
    private fun createUploadVideoTask(videoSrc: String, posterId: Int): Observable<UploadTaskResult> {
        // Progress is reported under posterId, which every caller passes as the video's media id.
        return mUpLoadRepository.doUpLoadImageTaskWithCompress(mContext, videoSrc, "public", true) { bytesWrite, contentLength, done ->
            onVideoUploadProgress(posterId, bytesWrite, contentLength, done)
        }
    }

    /**
     * 返回图片保存路径
     */
    private val cacheDir: String
        get() {
            // Recomputed on every access and mkdirs is repeated each time. getExternalFilesDir can
            // return null when external storage is unavailable, and the !! then throws.
            val path = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/Cydatra/Image/"
            File(path).mkdirs()
            return path
        }

    /**
     * 参数绑定，并且上传
     */
    private fun bindUploadAndSubscribe(posterOb: Observable<UploadTaskResult>, videoOb: Observable<UploadTaskResult>, id: Int, poster: String, src: String) {
        // Marked uploading before subscribing so leaving is blocked from now on. The value uses
        // the same joined format that onVideoUploadError stores in failedUrls.
        synchronized(this) { imageUrls.put(id, joinSrcAndPoster(src, poster)) }
        // zip emits only when both poster and video uploads succeed; an error from either one goes
        // to onVideoUploadError. Results are delivered on the main thread.
        addSubscribe(Observable.zip(posterOb, videoOb) { posterResult, videoResult ->
            zipUploadResults(posterResult, videoResult)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ netPath: ArrayList<String> ->
                notifyVideoUrl(id, netPath)
            }, { error ->
                onVideoUploadError(id, src, poster, error)
            }))
    }

    /**
     * 处理图片的数据，提交上传数据
     */
    override fun handleImageData(photoList: List<ImageBean>) {
        // Preparation runs on io because compression and bitmap decoding block; the preview is
        // then delivered on the main thread.
        addSubscribe(Observable.just(photoList)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { photoLists ->
                prepareAndUploadImages(photoLists)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dats ->
                sendImagePreview(dats)
            }, { throwable ->
                printError(throwable)
            }))
    }

    /**
     * 处理底层返回的数据
     */
    override fun handleResultData(resultData: String?) {
        if (resultData != null) {
            try {
                // Malformed JSON throws JsonSyntaxException and is caught below: the view shows an
                // error snack and stays open.
                val editorResultDataBean = Gson().fromJson(resultData, EditorResultDataBean::class.java)
                // An empty editor leaves with a null html result.
                if (editorResultDataBean.empty) {
                    mRootView.goBackWithResult(null)
                } else {
                    // && binds tighter than ||, so this reads "non-empty pendingImages or
                    // non-empty pendingVideos".
                    if (editorResultDataBean.pendingImages != null && !editorResultDataBean.pendingImages.isEmpty() || editorResultDataBean.pendingVideos != null && !editorResultDataBean.pendingVideos.isEmpty()) {
                        // A null list becomes empty so the helper loops can iterate it.
                        val pendingImages = editorResultDataBean.pendingImages ?: ArrayList()
                        val pendingVideos = editorResultDataBean.pendingVideos ?: ArrayList()
                        val hasUploadingPending = hasUploadingPending(pendingImages, pendingVideos)
                        val hasFailedPending = hasFailedPending(pendingImages, pendingVideos)
                        // An upload in progress takes precedence over a failed one; either warning
                        // keeps the user on the screen. Only when neither applies is the html
                        // returned.
                        if (hasUploadingPending) {
                            mRootView.showSnackWarningMessage(mContext.getString(R.string.has_file_uploading))
                        } else if (hasFailedPending) {
                            mRootView.showSnackWarningMessage(mContext.getString(R.string.has_file_upload_fail))
                        } else {
                            mRootView.goBackWithResult(editorResultDataBean.html)
                        }
                    } else {
                        mRootView.goBackWithResult(editorResultDataBean.html)
                    }
                }
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                LogUtils.e("editor back data error")
                mRootView.showSnackErrorMessage(mContext.getString(R.string.editor_back_data_fromat_error))
            }

        } else {
            mRootView.goBackWithResult()
        }
    }

    /**
     * 处理视频上传数据
     */
    override fun handleVideoData(videoInfo: VideoInfo) {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoInfo.getPath())
        var bitmap: Bitmap?
        try {
            // The first frame lookup may return null; the fallback asks for the sync frame nearest
            // 1 microsecond. The catch applies the same fallback when the first lookup throws.
            bitmap = retriever.frameAtTime ?: retriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        }
        // The cover is saved under the video name plus a fixed suffix, and its path becomes the
        // poster source.
        val thumbPath = FileUtils.saveBitmapToFile(mContext, bitmap, videoInfo.name + "video_cover.jpg")
        videoInfo.setCoverPath(thumbPath)
        val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        retriever.release()

        val editorVideoBean = EditorVideoBean()
        // Missing metadata yields 0 rather than failing the parse.
        editorVideoBean.height = if (videoHeight == null) 0 else Integer.parseInt(videoHeight)
        editorVideoBean.width = if (videoWidth == null) 0 else Integer.parseInt(videoWidth)
        editorVideoBean.poster = filePrefix + videoInfo.coverPath
        editorVideoBean.url = filePrefix + videoInfo.path
        // Creates the record with num 1, then sends the preview synchronously on the caller's
        // thread before any upload or compression starts.
        synchronized(this) {
            newMediaRecord()
            editorVideoBean.id = mediaId
        }
        val dataJson = Gson().toJson(editorVideoBean)
        mRootView.videoPreviewReceiver(dataJson)

        // Files above 150 as measured by getFileMSize are compressed first, unless the path
        // already carries the compressed-output suffix, so a file this presenter produced is not
        // compressed again.
        if (FileUtils.getFileMSize(videoInfo.getPath()) > 150 && !videoInfo.getPath().contains("cydatra_compress.mp4")) {
            val outPutFilePath = FileUtils.getPath(AppApplication.getContext(), "Cydatra/Video/", videoInfo.name + "cydatra_compress.mp4")

            val posterSrc = videoInfo.getCoverPath()
            val videoSrc = videoInfo.getPath()
            // Marked uploading during compression too, so the user cannot leave while compression
            // runs.
            synchronized(this) { imageUrls.put(editorVideoBean.id, joinSrcAndPoster(videoSrc, posterSrc)) }
            VideoCompress.compressVideo(videoInfo.getPath(), outPutFilePath, object : VideoCompress.CompressListener {
                override fun onStart() {
                }

                override fun onProgress(percent: Float) {
                }

                // Records the original, uncompressed paths, so a retry uploads the original. The
                // view gets the bare id string rather than a JSON bean.
                override fun onFail() {
                    val videoSrc = videoInfo.getPath()
                    val posterSrc = videoInfo.getCoverPath()
                    failedUrls.put(editorVideoBean.id, joinSrcAndPoster(videoSrc, posterSrc))
                    imageUrls.remove(editorVideoBean.id)
                    mRootView.videoFailedReceiver(editorVideoBean.id.toString())
                }

                override fun onSuccess() {
                    // From here on the compressed path replaces the original, and
                    // bindUploadAndSubscribe overwrites the imageUrls entry with it.
                    videoInfo.setPath(outPutFilePath)
                    val posterOb = createUploadPosterTask(videoInfo.coverPath)
                    val videoOb = createUploadVideoTask(videoInfo.getPath(), editorVideoBean.id)
                    bindUploadAndSubscribe(posterOb, videoOb, editorVideoBean.id, videoInfo.coverPath, videoInfo.getPath())
                }
            })
        } else {
            //无需压缩
            val posterOb = createUploadPosterTask(videoInfo.coverPath)
            val videoOb = createUploadVideoTask(videoInfo.getPath(), editorVideoBean.id)

            // The small-file branch takes the same upload path without compressing.
            bindUploadAndSubscribe(posterOb, videoOb, editorVideoBean.id, videoInfo.coverPath, videoInfo.getPath())
        }
    }

    /**
     * 拼接视频文件地址
     */
    private fun joinSrcAndPoster(src: String, poster: String): String {
        return src + separator + poster
    }

    /**
     * 解析视频地址
     */
    private fun splitSrcAndPoster(str: String): List<String> {
        // Inverse of joinSrcAndPoster; reUploadFailVideo reads only parts 0 and 1.
        return str.split(separator)
    }

    /**
     * 文件记录
     */
    private fun newMediaRecord() {
        // Not synchronized itself; every caller holds the presenter lock around this call and the
        // read of mediaId.
        mediaId++
        val mediaRecord = EditorMediaRecordBean()
        mediaRecord.id = mediaId
        // Starts at 1 because the item is inserted as soon as its preview is sent.
        mediaRecord.num = 1
        mediaRecords.put(mediaRecord.id, mediaRecord)
    }

    /**
     * 文件上传状态处理
     */
    private fun subscribeImageUploads(upLoadPics: ArrayList<Observable<UploadTaskResult>>, editorImages: ArrayList<EditorImageBean>) {
        // Index i maps each result back to editorImages[i]; both lists are built in the same order
        // in prepareAndUploadImages.
        for (i in upLoadPics.indices) {
            addSubscribe(upLoadPics[i]
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<UploadTaskResult>() {
                    override fun onException(throwable: Throwable) {
                        super.onException(throwable)
                        val requesImage = EditorImageBean()
                        requesImage.id = editorImages.get(i).id
                        requesImage.error = mContext.getString(R.string.err_net_not_work)
                        failedUrls.put(editorImages.get(i).id, editorImages.get(i).url)
                        imageUrls.remove(editorImages.get(i).id)
                        mRootView.imageFailedReceiver(Gson().toJson(requesImage))
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        val requesImage = EditorImageBean()
                        requesImage.id = editorImages.get(i).id
                        requesImage.error = ConvertUtils.escapeJavaScriptFunctionParameter(message)
                        failedUrls.put(editorImages.get(i).id, editorImages.get(i).url)
                        imageUrls.remove(editorImages.get(i).id)
                        mRootView.imageFailedReceiver(GsonBuilder().disableHtmlEscaping().create().toJson(requesImage))
                    }

                    override fun onSuccess(data: UploadTaskResult) {
                        val requesImage = EditorImageBean()
                        requesImage.id = editorImages.get(i).id
                        requesImage.url = ConvertUtils.escapeJavaScriptFunctionParameter(data.uri)
                        requesImage.node = ConvertUtils.escapeJavaScriptFunctionParameter(data.node)
                        // Success only clears the uploading mark; the record count is unchanged.
                        imageUrls.remove(editorImages.get(i).id)
                        mRootView.imageUrlReceiver(Gson().toJson(requesImage))
                    }
                }))
        }
    }

    /**
     * 重试文件上传
     */
    override fun reUploadFailImage(imageId: String?) {
        // A null id only shows an error snack; nothing else changes.
        if (imageId == null) {
            mRootView.showSnackErrorMessage("image id not be null !!!")
            return
        }
        try {
            // A NumberFormatException from any parse in this block is caught below and shown as an
            // error snack.
            var imageUrl = failedUrls.get(Integer.parseInt(imageId))
            imageUrl = imageUrl.replace(filePrefix, "")
            // The id moves from failed to uploading before the new upload is subscribed.
            imageUrls.put(Integer.parseInt(imageId), imageUrl)
            failedUrls.remove(Integer.parseInt(imageId))
            addSubscribe(mUpLoadRepository
                .doUpLoadImageTaskWithCompress(mContext, imageUrl, "public", false) { bytesWrite, contentLength, done ->
                    onReuploadImageProgress(imageId, bytesWrite, contentLength, done)
                }
                .subscribe(object : BaseSubscribeForV2<UploadTaskResult>() {
                    override fun onException(throwable: Throwable) {
                        val requesImage = EditorImageBean()
                        requesImage.id = Integer.parseInt(imageId)
                        requesImage.error = mContext.getString(R.string.err_net_not_work)
                        // The stripped path goes back into failedUrls, so a later retry's prefix
                        // removal has nothing to strip.
                        failedUrls.put(Integer.parseInt(imageId), imageUrl)
                        imageUrls.remove(Integer.parseInt(imageId))
                        mRootView.imageFailedReceiver(Gson().toJson(requesImage))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        val requesImage = EditorImageBean()
                        requesImage.id = Integer.parseInt(imageId)
                        requesImage.error = ConvertUtils.escapeJavaScriptFunctionParameter(message)
                        failedUrls.put(Integer.parseInt(imageId), imageUrl)
                        imageUrls.remove(Integer.parseInt(imageId))
                        mRootView.imageFailedReceiver(Gson().toJson(requesImage))
                    }

                    override fun onSuccess(data: UploadTaskResult?) {
                        val requesImage = EditorImageBean()
                        requesImage.id = Integer.parseInt(imageId)
                        requesImage.url = ConvertUtils.escapeJavaScriptFunctionParameter(data!!.uri)
                        requesImage.node = ConvertUtils.escapeJavaScriptFunctionParameter(data.node)
                        imageUrls.remove(Integer.parseInt(imageId))
                        mRootView.imageUrlReceiver(Gson().toJson(requesImage))
                    }
                }))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            mRootView.showSnackErrorMessage("image id should be int !!!")
        }
    }

    /**
     * 重新上传视频
     */
    override fun reUploadFailVideo(videoId: String?) {
        if (videoId == null) {
            mRootView.showSnackErrorMessage("video id not be null !!!")
            return
        }
        // An id with no failure entry returns silently. A non-numeric id throws
        // NumberFormatException to the caller, since nothing catches it here.
        val urlsStr = failedUrls.get(Integer.parseInt(videoId)) ?: return
        failedUrls.remove(Integer.parseInt(videoId))
        // Index 0 is the video path and index 1 the poster path, following the joinSrcAndPoster
        // argument order.
        val strAry = splitSrcAndPoster(urlsStr)

        val videoSrc = strAry[0]
        val posterSrc = strAry[1]
        val posterOb = createUploadPosterTask(posterSrc)
        val videoOb = createUploadVideoTask(videoSrc, Integer.parseInt(videoId))

        // bindUploadAndSubscribe puts the id back into imageUrls and registers the same success
        // and failure handling as the first attempt.
        bindUploadAndSubscribe(posterOb, videoOb, Integer.parseInt(videoId), posterSrc, videoSrc)
    }

    /**
     * 文件重新插入
     */
    override fun reinsertImage(data: EditorImageBean?) {
        if (data != null) {
            try {
                // A known id is incremented, e.g. id 3 removed to 0 and reinserted back to 1, so
                // it blocks leaving again. An unknown id gets a fresh record with 1.
                if (mediaRecords.get(data.id) != null) {
                    mediaRecords.get(data.id).num++
                } else {
                    val mediaRecord = EditorMediaRecordBean()
                    mediaRecord.id = data.id
                    mediaRecord.num = 1
                    mediaRecords.put(mediaRecord.id, mediaRecord)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 视频重新插入
     */
    override fun reinsertVideo(data: EditorVideoBean?) {
        // Same counting as reinsertImage, applied to video ids.
        if (data != null) {
            try {
                if (mediaRecords.get(data.id) != null) {
                    mediaRecords.get(data.id).num++
                } else {
                    val mediaRecord = EditorMediaRecordBean()
                    mediaRecord.id = data.id
                    mediaRecord.num = 1
                    mediaRecords.put(mediaRecord.id, mediaRecord)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 文件移除
     */
    override fun removeImage(data: EditorImageBean?) {
        // Ids with no record are ignored. There is no lower bound, so extra removes drive num
        // below 0, and anything at or below 0 counts as not in the document.
        if (data != null && mediaRecords.get(data.id) != null) {
            mediaRecords.get(data.id).num--
        }
    }

    /**
     * 视频文件移除
     */
    override fun removeVideo(data: EditorVideoBean?) {
        // Same decrement as removeImage, applied to video ids.
        if (data != null && mediaRecords.get(data.id) != null) {
            mediaRecords.get(data.id).num--
        }
    }

}
