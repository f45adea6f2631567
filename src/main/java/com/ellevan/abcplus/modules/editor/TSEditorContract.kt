/*
 * Pairs the editor's view and presenter. The view takes JSON text for each stage of an image or
 * video upload (preview, progress, URL and failure) and finally leaves with goBackWithResult. The
 * presenter takes the picked images, a VideoInfo and the editor's result data, and handles
 * re-uploading a failed image or video by id, and reinserting or removing one image or video.
 */
package com.ellevan.abcplus.modules.editor

import com.ellevan.abcplus.data.beans.eidtor.EditorImageBean
import com.ellevan.abcplus.data.beans.eidtor.EditorVideoBean
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.mvp.i.IBasePresenter
import com.evratix.common.mvp.i.IBaseView
import com.fenrerix.shortvideo.media.VideoInfo

interface TSEditorContract {
    interface View : IBaseView<Presenter> {
        fun imagePreviewReceiver(dataJson: String)

        fun imageProgressReceiver(dataJson: String)

        fun imageUrlReceiver(dataJson: String)

        fun imageFailedReceiver(dataJson: String)

        fun videoPreviewReceiver(dataJson: String)

        fun videoProgressReceiver(dataJson: String)

        fun videoUrlReceiver(dataJson: String)

        fun videoFailedReceiver(dataJson: String)

        /**
         * Leaves the editor; a null html gives the opener no content.
         */
        fun goBackWithResult(html: String? = null)
    }

    interface Presenter : IBasePresenter {
        fun handleImageData(photoList: List<ImageBean>)

        fun handleResultData(resultData: String?)

        fun handleVideoData(videoInfo: VideoInfo)

        fun reUploadFailImage(imageId: String?)

        fun reUploadFailVideo(videoId: String?)

        fun reinsertImage(data: EditorImageBean?)

        fun reinsertVideo(data: EditorVideoBean?)

        fun removeImage(data: EditorImageBean?)

        fun removeVideo(data: EditorVideoBean?)
    }
}
