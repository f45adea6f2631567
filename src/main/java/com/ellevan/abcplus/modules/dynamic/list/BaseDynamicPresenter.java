package com.ellevan.abcplus.modules.dynamic.list;

import android.graphics.Bitmap;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

/**
 * @Describe 动态列表的 presenter
 * Loads the pages of posts the view asks for (its type, keyword, user, video filter) from the
 * server and does what the list offers on a post: like, delete, comment. Presenters of screens
 * built on the list (circle detail, the video player) extend it.
 */
public class BaseDynamicPresenter<V extends DynamicContract.View<P>, P extends DynamicContract.Presenter>
        extends AppBasePresenter<V> implements DynamicContract.Presenter {

    public BaseDynamicPresenter(V rootView) {
        super(rootView);
    }

    /**
     * The injected repository, or one on the app's ServiceManager for a list made without Dagger.
     */
    public BaseDynamicRepository repository() {
        if (mBaseDynamicRepository == null) {
            mBaseDynamicRepository = new BaseDynamicRepository(AppApplication.AppComponentHolder.getComponent().serviceManager());
        }
        return mBaseDynamicRepository;
    }

    /**
     * A shared picture as PNG bytes, for the share content; null when there is no picture.
     */
    public static byte[] getBitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * "users" lists the posts of the user given as source id; other types pass their type on.
     */
    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        String type = mRootView.getDynamicType();
        Long userId = "users".equals(type) ? (mRootView.getSourceId() > 0 ? mRootView.getSourceId() : AppApplication.getCurrentUserId()) : null;
        addSubscribe(repository().getDynamicListV2(type, maxId, mRootView.getKeyWord(), userId, mRootView.onlyVideo(), getListCircleId(), getListQuestionId(), getListItemType(), getListItemId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<List<DynamicDetailBean>>() {
                    @Override
                    public void onSuccess(List<DynamicDetailBean> data) {
                        mRootView.onNetResponseSuccess(data, isLoadMore);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showMessage(message);
                        mRootView.onResponseError(null, isLoadMore);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.onResponseError(throwable, isLoadMore);
                    }
                }));
    }

    /**
     * The circle whose posts the list shows: the source of a circle's tab; null for posts of all circles.
     */
    public Long getListCircleId() {
        return "circle_feed_list".equals(mRootView.getDynamicType()) && mRootView.getSourceId() > 0 ? mRootView.getSourceId() : null;
    }

    /**
     * The question whose answers the list shows: the source of a Q&A detail list.
     */
    public Long getListQuestionId() {
        String type = mRootView.getDynamicType();
        return type != null && type.startsWith("qa_") && mRootView.getSourceId() > 0 ? mRootView.getSourceId() : null;
    }

    /**
     * The goods, knowledge, activity or news item whose posts the list shows, as a post's repostable type; null for posts about anything.
     */
    public String getListItemType() {
        String type = mRootView.getDynamicType();
        return mRootView.getActivityId() > 0 ? "events" : mRootView.getInfoId() > 0 ? "infos" : mRootView.getSourceId() <= 0 ? null
                : "goods_comment".equals(type) ? "mall_commodities" : "kown_comment".equals(type) ? "knowledge" : null;
    }

    public Long getListItemId() {
        String item = getListItemType();
        return item == null ? null : "events".equals(item) ? mRootView.getActivityId() : "infos".equals(item) ? mRootView.getInfoId() : mRootView.getSourceId();
    }

    /**
     * No posts are kept on the phone: the cache is always empty.
     */
    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<DynamicDetailBean> data, boolean isLoadMore) {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public int getCurrenPosiotnInDataList(Long feedMark) {
        List<DynamicDetailBean> list = mRootView.getListDatas();
        for (int i = 0; i < list.size(); i++) {
            if (feedMark != null && feedMark.equals(list.get(i).getFeed_mark())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The view shows the new state at once; the server follows. A like that fails is undone.
     */
    @Override
    public void handleLike(boolean isLiked, Long feedId, int dataPosition) {
        addSubscribe(repository().handleLike(isLiked, feedId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        undoLike(dataPosition, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        undoLike(dataPosition, throwable.getMessage());
                    }
                }));
    }

    public void undoLike(int dataPosition, String message) {
        List<DynamicDetailBean> list = mRootView.getListDatas();
        if (dataPosition >= 0 && dataPosition < list.size()) {
            DynamicDetailBean dynamic = list.get(dataPosition);
            boolean liked = !dynamic.isHas_digg();
            dynamic.setHas_digg(liked);
            dynamic.setFeed_digg_count(dynamic.getFeed_digg_count() + (liked ? 1 : -1));
            mRootView.refreshData(dataPosition);
        }
        mRootView.showSnackErrorMessage(message);
    }

    @Override
    public void handleViewCount(Long feedId, int position) {
    }

    @Override
    public void handleCollect(DynamicDetailBean dynamicBean) {
    }

    @Override
    public void handUserFollow(int position) {
    }

    @Override
    public void cancelOrFollowCircle(Long circleId, boolean isCancel) {
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * The server's id for a comment sent from a row, matched by its mark, so that it can be deleted.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = BaseDynamicRepository.EVENT_SEND_COMMENT)
    public void handleSendComment(DynamicCommentBean result) {
        if (mRootView == null) {
            return;
        }
        for (DynamicDetailBean dynamic : mRootView.getListDatas()) {
            for (DynamicCommentBean comment : dynamic.getComments() == null ? new ArrayList<DynamicCommentBean>() : dynamic.getComments()) {
                if (result.getComment_mark().equals(comment.getComment_mark())) {
                    comment.setComment_id(result.getComment_id());
                }
            }
        }
    }

    /**
     * A comment on the post at mCurrentPostion; the outcome comes back through the repository's
     * EVENT_SEND_COMMENT.
     */
    @Override
    public void sendCommentV2(int mCurrentPostion, long replyToUserId, String commentContent) {
        DynamicDetailBean dynamic = mRootView.getListDatas().get(mCurrentPostion);
        dynamic.setFeed_comment_count(dynamic.getFeed_comment_count() + 1);
        // The comment shows on the row at once, above those the feed sent, naming whom it replies to.
        DynamicCommentBean comment = new DynamicCommentBean();
        comment.setComment_mark(System.currentTimeMillis());
        comment.setComment_content(commentContent);
        comment.setUser_id(AppApplication.getCurrentUserId());
        comment.setCommentUser(AppApplication.currentAuth().getUser());
        comment.setReply_to_user_id(replyToUserId);
        List<DynamicCommentBean> comments = dynamic.getComments() == null ? new ArrayList<>() : new ArrayList<>(dynamic.getComments());
        for (DynamicCommentBean other : comments) if (other.getUser_id() != null && other.getUser_id() == replyToUserId) comment.setReplyUser(other.getCommentUser());
        comments.add(0, comment);
        dynamic.setComments(comments);
        mRootView.refreshData(mCurrentPostion);
        repository().sendCommentV2(commentContent, dynamic.getId(), 0, comment.getComment_mark(), 0, replyToUserId);
    }

    @Override
    public void deleteCommentV2(DynamicDetailBean dynamicBean, int dynamicPosition, long commentId, int commentPosition) {
        if (dynamicBean.getComments() != null && commentPosition < dynamicBean.getComments().size()) {
            dynamicBean.getComments().remove(commentPosition);
        }
        dynamicBean.setFeed_comment_count(Math.max(0, dynamicBean.getFeed_comment_count() - 1));
        mRootView.refreshData(dynamicPosition);
        if (commentId > 0) {
            repository().deleteCommentV2(dynamicBean.getId(), commentId);
        }
    }

    @Override
    public void reSendComment(DynamicCommentBean commentBean, long feedId) {
        repository().sendCommentV2(commentBean.getComment_content(), feedId, 0, commentBean.getComment_mark(), 0,
                commentBean.getReply_to_user_id());
    }

    /**
     * The post leaves the list at once; one the server never had is only dropped.
     */
    @Override
    public void deleteDynamic(DynamicDetailBean dynamicBean, int position) {
        List<DynamicDetailBean> list = mRootView.getListDatas();
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            mRootView.refreshData();
        }
        if (dynamicBean.getId() != null && dynamicBean.getId() > 0) {
            addSubscribe(repository().deleteDynamic(dynamicBean.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscribeForV2<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onFailure(String message, int code) {
                            mRootView.showSnackErrorMessage(message);
                        }
                    }));
        }
    }

    @Override
    public void reSendDynamic(int position) {
    }

    /**
     * Sharing goes to the share stand-in, which shares nowhere; the view is told so.
     */
    @Override
    public void shareDynamic(DynamicDetailBean dynamicBean, Bitmap bitmap) {
        shareDynamic(dynamicBean, bitmap, new ArrayList<>());
    }

    @Override
    public void shareDynamic(DynamicDetailBean dynamicBean, Bitmap bitmap, List<UmengSharePolicyImpl.ShareBean> shareBeans) {
        mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail));
    }

    /**
     * Paid content stays behind payment: payment here answers unpaid.
     */
    @Override
    public void payNote(int dynamicPosition, int imagePosition, int note, boolean isImage, String psd) {
        mRootView.showSnackErrorMessage("支付未完成");
    }

    @Override
    public void rewardDynamic(Long feedId, Long giftId, String icon, String giftName, int amount, int count) {
        mRootView.showSnackErrorMessage("支付未完成");
    }

    @Override
    public void rewardCircle(Long circleId, Long giftId, String icon, String giftName, int amount, int count) {
        mRootView.showSnackErrorMessage("支付未完成");
    }
}
