/*
 * Keeps the screen's dynamic and its comment list in step with the local store and the server.
 * requestCacheData can show a cached dynamic on the first load, then requestNetData fetches the
 * comments together with a fresh copy of the dynamic, stores it and pushes it to the view. Like,
 * send and delete change the view's own dynamic and list in place, save them, redraw, and post a
 * feed update, all before the server call. A sent comment is matched back by its comment_mark when
 * handleSendComment receives the send result from the event bus.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBeanV2;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.common.utils.TimeUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads a dynamic with its comments (the cached copy first, then the server's), likes it, and
 * sends, resends and deletes its comments, showing each change before the server answers.
 */
public class DynamicDetailPresenter extends AppBasePresenter<DynamicDetailContract.View>
        implements DynamicDetailContract.Presenter {

    /**
     * These public fields are set by DynamicDetailPresenter_Factory after construction, so they
     * are still null inside the constructor.
     */
    public BaseCircleRepository mBaseCircleRepository;
    public DynamicToolBeanGreenDaoImpl mDynamicToolBeanGreenDao;
    public FollowFansBeanGreenDaoImpl mFollowFansBeanGreenDao;
    public DynamicCommentBeanGreenDaoImpl mDynamicCommentBeanGreenDao;
    public DynamicDetailBeanGreenDaoImpl mDynamicDetailBeanGreenDao;
    public BaseRewardRepository mBaseRewardRepository;
    public SharePolicy mSharePolicy;
    public CommentRepository mCommentRepository;

    @Inject
    public DynamicDetailPresenter(DynamicDetailContract.View rootView) {
        super(rootView);
    }

    @Override
    public boolean useEventBus() {
        // Turns on event bus use, which handleSendComment relies on to receive send results.
        return true;
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // The cached dynamic is read only on a first-page load while the view shows none, so it
        // never overwrites a dynamic that is already on screen.
        if (!isLoadMore && mRootView.getCurrentDynamic() == null && mRootView.getDynamicId() != null) {
            DynamicDetailBean cached = mDynamicDetailBeanGreenDao.getSingleDataFromCache(mRootView.getDynamicId());
            if (cached != null) {
                mRootView.updateDynamic(cached);
            }
        }
        // The cache never supplies comments: an empty list is reported each time, and comments
        // come only from requestNetData.
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        Long id = mRootView.getDynamicId();
        if (id == null) {
            return;
        }
        DynamicDetailBean current = mRootView.getCurrentDynamic();
        // Until the dynamic is known the id is also sent as its feed mark; after that, the
        // dynamic's own feed_mark is used.
        addSubscribe(mBaseDynamicRepository.getDynamicCommentListV2(current == null ? id : current.getFeed_mark(), id, maxId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<DynamicCommentBeanV2>() {
                    @Override
                    public void onSuccess(DynamicCommentBeanV2 data) {
                        if (data.getFeed() != null) {
                            DynamicDetailBean feed = data.getFeed();
                            if (feed.getFeed_mark() == null) {
                                // A feed without a mark gets its id as the mark, so comments that
                                // copy feed_mark from it have a value.
                                feed.setFeed_mark(feed.getId());
                            }
                            mDynamicDetailBeanGreenDao.insertOrReplace(feed);
                            mRootView.updateDynamic(feed);
                        }
                        mRootView.onNetResponseSuccess(data.getPinneds(), isLoadMore);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showMessage(message);
                        // A failure shows the server's message and ends the load with a null
                        // throwable; an exception ends it without a message.
                        mRootView.onResponseError(null, isLoadMore);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.onResponseError(throwable, isLoadMore);
                    }
                }));
    }

    @Override
    public boolean insertOrUpdateData(List<DynamicCommentBean> data, boolean isLoadMore) {
        // Comments are stored by sendCommentV2 and removed by deleteCommentV2, so this list
        // callback stores nothing and reports true.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /**
     * The like shows at once; the server is told after.
     */
    @Override
    public void handleLike(boolean isLiked, Long feedId) {
        DynamicDetailBean dynamic = mRootView.getCurrentDynamic();
        if (dynamic == null || feedId == null) {
            return;
        }
        dynamic.setHas_digg(isLiked);
        // For example, liking at 5 gives 6, and unliking at 0 stays at 0 because of Math.max.
        dynamic.setFeed_digg_count(Math.max(0, dynamic.getFeed_digg_count() + (isLiked ? 1 : -1)));
        mDynamicDetailBeanGreenDao.insertOrReplace(dynamic);
        mRootView.updateDynamic(dynamic);
        updateList(dynamic);
        // The server is called last, and its success result is not used.
        addSubscribe(mBaseDynamicRepository.handleLike(isLiked, feedId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                    }
                }));
    }

    @Override
    public void sendCommentV2(DynamicCommentBean replyComment, String content) {
        DynamicDetailBean dynamic = mRootView.getCurrentDynamic();
        if (dynamic == null) {
            return;
        }
        DynamicCommentBean comment = new DynamicCommentBean();
        comment.setState(1);
        comment.setComment_content(content);
        // feed_mark ties the local comment to its dynamic in the comment store.
        comment.setFeed_mark(dynamic.getFeed_mark());
        // The current millis, as the comment sheet marks them.
        comment.setComment_mark(System.currentTimeMillis());
        // pid is 0 for a top-level comment or for a target with no server id; replying to comment
        // 42 gives pid 42 and reply_id 42.
        long pid = replyComment == null || replyComment.getComment_id() == null ? 0L : replyComment.getComment_id();
        UserInfoBean replyUser = replyComment == null ? null : replyComment.getCommentUserNoDB();
        comment.setPid(pid);
        comment.setReply_id(pid);
        comment.setReplyUser(replyUser);
        // This is 0 when there is no reply user or that user has no id.
        comment.setReply_to_user_id(replyUser == null || replyUser.getUser_id() == null ? 0L : replyUser.getUser_id());
        comment.setUser_id(AppApplication.getCurrentUserId());
        comment.setCommentUser(AppApplication.currentAuth().getUser());
        comment.setCreated_at(TimeUtils.getCurrenZeroTimeStr());
        // The comment is saved locally with state 1 before any server call.
        mDynamicCommentBeanGreenDao.insertOrReplace(comment);
        dynamic.setFeed_comment_count(dynamic.getFeed_comment_count() + 1);
        mDynamicDetailBeanGreenDao.insertOrReplace(dynamic);
        // A reply raises the target's reply count and goes first in its replys list if that list
        // exists; a top-level comment goes to the top of the view's list. These are the view's own
        // objects, so refreshData shows the change.
        if (replyComment != null) {
            replyComment.setReply_count(replyComment.getReply_count() + 1);
            if (replyComment.getReplys() != null) {
                replyComment.getReplys().add(0, comment);
            }
        } else {
            mRootView.getListDatas().add(0, comment);
        }
        mRootView.refreshData();
        mRootView.updateDynamic(dynamic);
        updateList(dynamic);
        // The result is matched later in handleSendComment by the same comment_mark.
        mBaseDynamicRepository.sendCommentV2(content, dynamic.getId(), pid, comment.getComment_mark(), pid,
                comment.getReply_to_user_id());
    }

    /**
     * The send result of a comment of this dynamic, matched by its mark.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = BaseDynamicRepository.EVENT_SEND_COMMENT)
    public void handleSendComment(DynamicCommentBean result) {
        // Checks each top-level comment and then its replies, and the first comment whose mark
        // matches is updated before the search stops. A result that matches nothing here changes
        // nothing.
        for (DynamicCommentBean top : mRootView.getListDatas()) {
            List<DynamicCommentBean> candidates = new ArrayList<>();
            candidates.add(top);
            if (top.getReplys() != null) {
                candidates.addAll(top.getReplys());
            }
            for (DynamicCommentBean comment : candidates) {
                if (comment.getComment_mark() != null && comment.getComment_mark().equals(result.getComment_mark())) {
                    comment.setState(result.getState());
                    comment.setErrorMsg(result.getErrorMsg());
                    // With comment_id set, the comment can be replied to (onCommentTextClick needs
                    // the id) and can be deleted on the server.
                    comment.setComment_id(result.getComment_id());
                    comment.setCity(result.getCity());
                    mRootView.refreshData();
                    return;
                }
            }
        }
    }

    @Override
    public void reSendComment(DynamicCommentBean comment) {
        DynamicDetailBean dynamic = mRootView.getCurrentDynamic();
        if (dynamic == null) {
            return;
        }
        // Resending reuses the stored pid, mark, reply_id and reply user, so the result event
        // finds the same row; the comment count is not raised again.
        comment.setState(1);
        mBaseDynamicRepository.sendCommentV2(comment.getComment_content(), dynamic.getId(), comment.getPid(),
                comment.getComment_mark(), comment.getReply_id(), comment.getReply_to_user_id());
        mRootView.refreshData();
    }

    @Override
    public void deleteCommentV2(DynamicCommentBean comment) {
        DynamicDetailBean dynamic = mRootView.getCurrentDynamic();
        // A comment missing from the view's top-level list, such as a reply, ends the call with no
        // change.
        if (dynamic == null || !mRootView.getListDatas().remove(comment)) {
            return;
        }
        mDynamicCommentBeanGreenDao.deleteSingleCache(comment);
        // Math.max keeps the count from going below 0.
        dynamic.setFeed_comment_count(Math.max(0, dynamic.getFeed_comment_count() - 1));
        mDynamicDetailBeanGreenDao.insertOrReplace(dynamic);
        mRootView.refreshData();
        mRootView.updateDynamic(dynamic);
        updateList(dynamic);
        // A comment that never got a server id is removed only locally.
        if (comment.getComment_id() != null) {
            mBaseDynamicRepository.deleteCommentV2(dynamic.getId(), comment.getComment_id());
        }
    }

    /**
     * Tells the feed lists that this dynamic changed, as the comment sheet does.
     */
    private void updateList(DynamicDetailBean dynamic) {
        // The same keys are used for the dynamic and the refresh flag, so the feed lists can read
        // this bundle the way they read the comment sheet's.
        Bundle bundle = new Bundle();
        bundle.putParcelable("dynamic_detail_data", dynamic);
        bundle.putBoolean("dynamic_list_need_refresh", true);
        EventBus.getDefault().post(bundle, "event_update_dynamic");
    }
}
