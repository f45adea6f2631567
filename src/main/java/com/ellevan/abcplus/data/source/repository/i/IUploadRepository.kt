package com.ellevan.abcplus.data.source.repository.i

import android.content.Context

import com.ellevan.abcplus.data.beans.SendCertificationBean
import com.ellevan.abcplus.data.beans.UploadTaskParams
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.VerifiedBean
import com.evratix.common.net.listener.ProgressRequestBody

import rx.Observable

/**
 * Uploads of files to the server's storage, and the profile changes made with them.
 */
interface IUploadRepository {

    /** fileType is the storage channel ("public"); skipCompress sends the image as it is. */
    fun doUpLoadImageTaskWithCompress(context: Context, imagePath: String?, fileType: String?, skipCompress: Boolean,
                                      listener: ProgressRequestBody.ProgressRequestListener?): Observable<UploadTaskResult>

    fun doUploadTask(params: UploadTaskParams, skipCompress: Boolean,
                     listener: ProgressRequestBody.ProgressRequestListener?): Observable<UploadTaskResult>

    fun sendCertification(sendCertificationBean: SendCertificationBean): Observable<VerifiedBean>

    /** updateProfile also makes the uploaded image the user's avatar. */
    fun uploadUserAvatar(imagePath: String, updateProfile: Boolean): Observable<UploadTaskResult>

    fun uploadUserBg(imagePath: String): Observable<UploadTaskResult>
}
