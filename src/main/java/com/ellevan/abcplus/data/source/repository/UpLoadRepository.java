/*
 * Uploads images and certification data through RxJava 1 observables backed by the CommonClient
 * and UserInfoClient taken from ServiceManager. An image upload can compress the file with Luban,
 * then asks the server for an upload task whose result supplies the target uri, HTTP method and
 * headers, then sends the file by POST or PUT and copies the task's url into its uri.
 * Certification uploads each listed picture in parallel, zips the results into the bean's node
 * fields and posts the bean as JSON. Avatar and background uploads reuse the same task path and
 * then update the user profile with the returned node.
 */
package com.ellevan.abcplus.data.source.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.SendCertificationBean;
import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams;
import com.ellevan.abcplus.data.beans.UploadTaskParams;
import com.ellevan.abcplus.data.beans.UploadTaskResult;
import com.ellevan.abcplus.data.beans.VerifiedBean;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.ellevan.abcplus.data.source.repository.i.IUploadRepository;
import com.forjrking.lubankt.Luban;
import com.google.gson.Gson;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.common.net.UpLoadFile;
import com.evratix.common.net.listener.ProgressRequestBody;
import com.evratix.common.utils.FileUtils;
import com.evratix.common.utils.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpLoadRepository implements IUploadRepository {

    public CommonClient commonClient;
    public UserInfoClient userInfoClient;

    @Inject
    public UpLoadRepository(ServiceManager manager) {
        this.commonClient = manager.getCommonClient();
        userInfoClient = manager.getUserInfoClient();
    }

    /**
     * Returns the path unchanged when skipCompress is true; otherwise Luban compresses
     * synchronously through get() and names the output with FileUtils.md5FileName. Any failure is
     * rethrown as IllegalArgumentException, which inside an Rx map ends the stream with onError.
     */
    public static String compressImageFile(boolean skipCompress, String imagePath) {
        if (skipCompress) {
            return imagePath;
        } else {
            try {
                File compressedFile = Luban.with(ProcessLifecycleOwner.get())
                        .load(imagePath)
                        .rename(FileUtils::md5FileName)
                        .get();
                return compressedFile.getAbsolutePath();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static UploadTaskParams createUploadParams(String fileType, String imagePath) {
        return new UploadTaskParams(imagePath, fileType);
    }

    /**
     * Runs after the upload request completes: the uri field, which held the upload target, is
     * overwritten with the url value, and the Void response is ignored.
     */
    public static UploadTaskResult applyPutResult(UploadTaskResult uploadTaskResult, Void voidValue) {
        uploadTaskResult.setUri(uploadTaskResult.getUrl());
        return uploadTaskResult;
    }

    public static UploadTaskResult applyPostResult(UploadTaskResult uploadTaskResult, Void voidValue) {
        uploadTaskResult.setUri(uploadTaskResult.getUrl());
        return uploadTaskResult;
    }

    public static Observable wrapAvatarResult(UploadTaskResult uploadTaskResult, Object object) {
        return Observable.just(uploadTaskResult);
    }

    public static Observable wrapBackgroundResult(UploadTaskResult uploadTaskResult, Object object) {
        return Observable.just(uploadTaskResult);
    }

    /**
     * objects holds the zipped upload results in the order they were added in sendCertification.
     * For "org" only the first result becomes the certificate. For "user", index 0 becomes the ID
     * card front and each later index overwrites the rear, so with three results the rear ends up
     * as the third. Any other type leaves the bean unchanged.
     */
    public static Object fillCertificationImages(SendCertificationBean sendCertificationBean, Object[] objects) {
        switch (sendCertificationBean.getType()) {
            case "org": {
                sendCertificationBean.getData().getOrg().setCertificate(((UploadTaskResult) objects[0]).getNode());
                break;
            }
            case "user": {
                for (int i = 0; i < objects.length; i++) {
                    UploadTaskResult uploadTaskResult = (UploadTaskResult) objects[i];
                    if (i == 0) {
                        sendCertificationBean.getData().getId_card().setFront(uploadTaskResult.getNode());
                    } else {
                        sendCertificationBean.getData().getId_card().setRear(uploadTaskResult.getNode());
                    }
                }
                break;
            }
            default:
                break;
        }
        return sendCertificationBean;
    }

    public static SendCertificationBean passCertificationBean(SendCertificationBean inputBean, Object object) {
        return inputBean;
    }

    @Override
    public Observable<UploadTaskResult> doUpLoadImageTaskWithCompress(Context context,
                                                                      String imagePath,
                                                                      String fileType,
                                                                      boolean skipCompress,
                                                                      ProgressRequestBody.ProgressRequestListener listener) {
        // A null or empty path emits an empty UploadTaskResult instead of an error, so callers
        // must check the result's fields.
        if (TextUtils.isEmpty(imagePath)) {
            return Observable.just(new UploadTaskResult());
        }
        // Compression and parameter building run on the io scheduler, and uploadOnMainThread
        // delivers the upload result on the main thread.
        return Observable.just(imagePath).subscribeOn(Schedulers.io())
                .map(s -> compressImageFile(skipCompress, s))
                .map(s -> createUploadParams(fileType, s))
                .flatMap(params -> {
                    return uploadOnMainThread(skipCompress, listener, params);
                });
    }

    @Override
    public Observable<UploadTaskResult> doUploadTask(UploadTaskParams params, boolean skipCompress, ProgressRequestBody.ProgressRequestListener listener) {
        // The first request creates the upload task; its result supplies the uri, method and
        // headers that performUpload uses for the second request, which carries the file.
        Observable<UploadTaskResult> result = commonClient.createUploadTask(params);
        return result.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(uploadTaskResult -> performUpload(params, listener, skipCompress, uploadTaskResult));
    }

    public final Observable uploadOnMainThread(boolean skipCompress, ProgressRequestBody.ProgressRequestListener listener, UploadTaskParams params) {
        Observable o = doUploadTask(params, skipCompress, listener);
        return o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable performUpload(UploadTaskParams params,
                                          ProgressRequestBody.ProgressRequestListener listener,
                                          boolean skipCompress,
                                          UploadTaskResult uploadTaskResult) {
        // A fresh map receives the server-supplied headers; a null header set simply gives an
        // empty map.
        Map<String, String> map = new HashMap<>();
        if (uploadTaskResult.getHeaders() != null) {
            map.putAll(uploadTaskResult.getHeaders());
        }
        String requestUrl = uploadTaskResult.getUri();
        ProgressRequestBody requestBody;
        // If building the progress body fails, the error is only printed and a result carrying
        // just the local file is emitted, so the stream completes normally without any upload.
        try {
            requestBody = UpLoadFile.upLoadFileAndProgress(params.getFile(), listener, skipCompress);
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.just(new UploadTaskResult(params.getFile()));
        }
        Observable result;
        // Only the exact strings POST and PUT send the file; any other value, including lowercase,
        // emits a result with only the local file. A null method throws NullPointerException at
        // this switch.
        switch (uploadTaskResult.getMethod()) {
            case "POST":
                result = commonClient.doPostUploadTask(requestUrl, map, requestBody).map(o -> applyPostResult(uploadTaskResult, o));
                break;
            case "PUT":
                result = commonClient.doPutUploadTask(requestUrl, map, requestBody).map(o -> applyPutResult(uploadTaskResult, o));
                break;
            default:
                result = Observable.just(new UploadTaskResult(params.getFile()));
        }
        return result;
    }

    @Override
    public Observable<VerifiedBean> sendCertification(SendCertificationBean sendCertificationBean) {
        // The second list is appended in place to the bean's own picture list; submitCertification
        // clears both lists before serialising.
        List<ImageBean> mSourcePicPathList = sendCertificationBean.getPicList();
        List<Observable<UploadTaskResult>> list = new ArrayList<>();
        if (sendCertificationBean.getCatSquarPicList() != null) {
            mSourcePicPathList.addAll(sendCertificationBean.getCatSquarPicList());
        }
        // Entries with an empty url are skipped, so a result's position in the zip matches its
        // position among non-empty entries, not in the original lists.
        for (ImageBean imagePath : mSourcePicPathList) {
            if (!TextUtils.isEmpty(imagePath.getImgUrl())) {
                Observable uploadObservable = doUpLoadImageTaskWithCompress(AppApplication.getAppInstance(), imagePath.getImgUrl(), "public", false, null)
                        .observeOn(Schedulers.io());
                list.add(uploadObservable);
            }
        }
        // With nothing to upload, the bean is submitted directly.
        if (list.isEmpty()) {
            return submitCertification(sendCertificationBean, sendCertificationBean);
        }
        // zip waits for one result from every upload; an error from any upload fails the whole
        // call and nothing is submitted.
        return Observable.zip(list, objects -> fillCertificationImages(sendCertificationBean, objects))
                .map(o -> passCertificationBean(sendCertificationBean, o))
                .flatMap(object -> submitCertification(sendCertificationBean, object));
    }

    /**
     * 提交验证信息逻辑
     *
     * @param inputBean   原始 bean
     * @param realubmitBean 当有图片上传时，此次提交的 bean 需要携带图片上传成功返回的 url ，真正提交的是  realubmitBean
     */
    public final Observable submitCertification(SendCertificationBean inputBean, SendCertificationBean realubmitBean) {
        // In every call from sendCertification both arguments are the same bean, so clearing the
        // lists here also keeps the local image entries out of the JSON.
        inputBean.setPicList(null);
        inputBean.setCatSquarPicList(null);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(realubmitBean));
        LogUtils.d("Robin", new Gson().toJson(realubmitBean));
        // Both endpoints receive the same JSON body; isUpdate alone chooses between them.
        if (realubmitBean.isUpdate()) { // 更新
            return userInfoClient.updateUserCertificationInfo(body);
        }
        return userInfoClient.sendUserCertificationInfo(body);
    }

    @Override
    public Observable<UploadTaskResult> uploadUserAvatar(String imagePath, boolean updateProfile) {
        // Unlike doUpLoadImageTaskWithCompress, this skips Luban compression but still passes
        // false as skipCompress to the progress body builder.
        Observable<UploadTaskResult> result = doUploadTask(createUploadParams("public", imagePath), false, null);
        return result.flatMap(uploadTaskResult -> updateAvatar(updateProfile, uploadTaskResult)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<UploadTaskResult> uploadUserBg(String imagePath) {
        Observable<UploadTaskResult> result = doUploadTask(createUploadParams("public", imagePath), false, null);
        return result.flatMap(uploadTaskResult -> updateBackground(uploadTaskResult)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable updateAvatar(boolean updateProfile, UploadTaskResult uploadTaskResult) {
        UpdateUserInfoTaskParams params = new UpdateUserInfoTaskParams();
        params.setAvatar(uploadTaskResult.getNode());
        Observable ret;
        // When updateProfile is false, only the upload happens and the task result is emitted
        // unchanged.
        if (updateProfile) {
            ret = userInfoClient.updateUserInfo(params).flatMap(o -> wrapAvatarResult(uploadTaskResult, o));
        } else {
            ret = Observable.just(uploadTaskResult);
        }
        return ret;
    }

    public final Observable updateBackground(UploadTaskResult uploadTaskResult) {
        UpdateUserInfoTaskParams params = new UpdateUserInfoTaskParams();
        params.setBg(uploadTaskResult.getNode());
        // There is no flag here: each background upload is always followed by a profile update.
        return userInfoClient.updateUserInfo(params).flatMap(o -> wrapBackgroundResult(uploadTaskResult, o));
    }
}
