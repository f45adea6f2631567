/*
 * Publishes a post built by SendDynamicFragment. sendDynamicV2 uploads the pictures in list order
 * and collects their nodes. When there is a video, it then uploads the cover and the video file.
 * Last, it calls the dynamic repository with the text, nodes, circle, question, video, repostable
 * item and order id. Results arrive on the main thread. Success gives the bean its new id, posts
 * it on the event bus and closes the screen. A failure shows a message and releases the fragment's
 * send lock. The topic methods report only an empty circle list.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import android.media.MediaMetadataRetriever;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Describe 发布动态
 * Uploads the post's pictures one after the other (or its video with a cover), then sends its text with their nodes,
 * into the circle of its first topic when it has one, or as an answer to its question.
 */
public class SendDynamicPresenter extends AppBasePresenter<SendDynamicContract.View> implements SendDynamicContract.Presenter {

    /**
     * The service manager each send wraps in a new UpLoadRepository.
     */
    public ServiceManager mServiceManager;
    public SendDynamicDataBeanV2GreenDaoImpl mSendDynamicDataBeanV2GreenDao;

    public SendDynamicPresenter(SendDynamicContract.View rootView, ServiceManager serviceManager) {
        super(rootView);
        mServiceManager = serviceManager;
    }

    @Override
    public void sendDynamicV2(DynamicDetailBean mDynamicBean) {
        // A post with no images uploads none and sends an empty node list.
        List<ImageBean> images = mDynamicBean.getImages() == null ? new ArrayList<>() : mDynamicBean.getImages();
        UpLoadRepository upLoadRepository = new UpLoadRepository(mServiceManager);
        // Only the first topic counts: topics [circle 7, circle 9] send into circle 7, and no
        // topics send null.
        Long circleId = mDynamicBean.getTopics() == null || mDynamicBean.getTopics().isEmpty() ? null : mDynamicBean.getTopics().get(0).getId();
        Long questionId = mDynamicBean.getQaBean() == null ? null : mDynamicBean.getQaBean().getId();
        DynamicDetailBean.Video video = mDynamicBean.getVideo();
        // Read on the calling thread before any work moves to the IO scheduler.
        boolean coverFromVideo = video != null && mRootView.needGetCoverFromVideo();
        // A video goes up as a file, uncompressed, after its cover picture.
        Observable<Map<String, Object>> videoNodes = video == null ? Observable.<Map<String, Object>>just(null) : Observable
                .fromCallable(() -> coverFromVideo ? saveCoverFrame(video.getUrl()) : video.getCoverlocal())
                .subscribeOn(Schedulers.io())
                .concatMap(cover -> upLoadRepository.doUpLoadImageTaskWithCompress(mContext, cover, "image", false, null))
                .concatMap(cover -> upLoadRepository.doUploadTask(UpLoadRepository.createUploadParams("video", video.getUrl()), true, null)
                        .map(file -> {
                            // This map is sent as the post's video: the file's node, the cover's
                            // node, and the width and height from the fragment's VideoInfo.
                            Map<String, Object> sent = new HashMap<>();
                            sent.put("node", file.getNode());
                            sent.put("cover", cover.getNode());
                            sent.put("width", video.getWidth());
                            sent.put("height", video.getHeight());
                            return sent;
                        }));
        // A review of a received goods or a bought knowledge names its order.
        Long orderId = mDynamicBean.getCommodity() != null ? mDynamicBean.getCommodity().getMall_order_id()
                : mDynamicBean.getKnowledge() != null ? mDynamicBean.getKnowledge().getKown_order_id() : null;
        // concatMap uploads one picture at a time in list order, so the nodes line up with the
        // pictures: images [a, b] give nodes [na, nb]. toList waits for all of them, and the video
        // part starts only after that. A post without a video passes null from just(null). A
        // failed upload ends the chain with an error before the post is sent.
        addSubscribe(Observable.from(images)
                .concatMap(image -> upLoadRepository.doUpLoadImageTaskWithCompress(mContext, image.getImgUrl(), "image", false, null))
                .map(result -> result.getNode())
                .toList()
                .flatMap(nodes -> videoNodes.flatMap(sentVideo -> mBaseDynamicRepository.sendDynamicV2(mDynamicBean.getFeed_content(), nodes, circleId, questionId,
                        sentVideo, mDynamicBean.getRepostable_type(), mDynamicBean.getRepostable_id(), orderId)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The order lists and the order detail mark the reviewed order from the sent post.
                        mDynamicBean.setId(((Number) ((Map<?, ?>) data).get("id")).longValue());
                        // Posted under the tag event_send_dynamic_to_List; a subscriber must use
                        // that same tag to receive it.
                        EventBus.getDefault().post(mDynamicBean, "event_send_dynamic_to_List");
                        mRootView.sendDynamicComplete(true);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                        // Both failure paths call sendDynamicComplete(false), which clears the
                        // fragment's mSending so the user can retry.
                        mRootView.sendDynamicComplete(false);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.showSnackErrorMessage(throwable.getMessage());
                        mRootView.sendDynamicComplete(false);
                    }
                }));
    }

    /** The video's first frame saved as a picture, as the rich-text editor takes a video's poster. */
    public String saveCoverFrame(String videoPath) throws IOException {
        // Runs inside fromCallable on the IO scheduler, so the frame grab and the file write
        // happen off the main thread. The finally block releases the retriever even when
        // setDataSource throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // OPTION_CLOSEST_SYNC at time 0 takes the key frame nearest the start. The file is
            // named after the video: clip.mp4 gives clip.mp4video_cover.jpg.
            return FileUtils.saveBitmapToFile(mContext, retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC),
                    new File(videoPath).getName() + "video_cover.jpg");
        } finally {
            retriever.release();
        }
    }

    /**
     * The editor offers no topic list: posts go out without topics.
     */
    @Override
    public void getTopicListBean(String topicName, String topic_id, String record_id, Integer limit, Long emotion_id, Long circle_id) {
        // Passes every argument on, with isFromCreated set to false.
        getTopicListBeanByCreat(topicName, topic_id, record_id, limit, emotion_id, circle_id, false);
    }

    @Override
    public void getTopicListBeanByCreat(String topicName, String topic_id, String record_id, Integer limit, Long emotion_id, Long circle_id, boolean isFromCreated) {
        // Every argument is ignored; the view gets an empty list and false, which leaves its
        // circle as it is.
        mRootView.updateMyCircles(new ArrayList<>(), false);
    }
}
