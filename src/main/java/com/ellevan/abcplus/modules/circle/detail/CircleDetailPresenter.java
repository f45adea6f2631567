/*
 * Drives the circle detail page on top of the shared post-list presenter. A first load fetches the
 * circle and pushes it and its counts to the view; only then does it ask the base class for the
 * first page of posts. Later pages go straight to the base. Joining and leaving go through
 * followCircle, which on success updates the view's current circle in place and works out again
 * whether the user may post. Reward logs come back empty, and the reward rank comes from the
 * circle repository.
 */
package com.ellevan.abcplus.modules.circle.detail;

import android.graphics.Bitmap;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.modules.dynamic.list.BaseDynamicPresenter;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;
import com.evratix.baseproject.base.SystemConfigBean;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;

/**
 * @Describe 圈子详情
 * Loads the circle, then the page of its posts; joins and leaves it. Rewards stay behind
 * payment, which answers unpaid; the reward rank is what users gave the circle in coins.
 */
public class CircleDetailPresenter extends BaseDynamicPresenter<CircleDetailContract.View, CircleDetailContract.Presenter>
        implements CircleDetailContract.Presenter {

    /**
     * Repositories handed in by the constructor; here the circle repository serves the detail,
     * follow and reward-rank calls.
     */
    public SendDynamicDataBeanV2GreenDaoImpl mSendDynamicDataBeanV2GreenDao;
    public BaseCircleRepository mBaseCircleRepository;
    public BaseRewardRepository mBaseRewardRepository;
    public CommentRepository mCommentRepository;

    public CircleDetailPresenter(CircleDetailContract.View rootView, SendDynamicDataBeanV2GreenDaoImpl sendDynamicDataBeanV2GreenDao,
                                 BaseCircleRepository baseCircleRepository, BaseRewardRepository baseRewardRepository,
                                 CommentRepository commentRepository) {
        super(rootView);
        mSendDynamicDataBeanV2GreenDao = sendDynamicDataBeanV2GreenDao;
        mBaseCircleRepository = baseCircleRepository;
        mBaseRewardRepository = baseRewardRepository;
        mCommentRepository = commentRepository;
    }

    @Override
    public Long getListCircleId() {
        return mRootView.getCircleId();
    }

    /**
     * The first page comes with the circle itself: its detail, then its posts.
     */
    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // Later pages need no fresh circle detail, so they go straight to the base list request.
        if (isLoadMore) {
            super.requestNetData(maxId, true);
            return;
        }
        addSubscribe(mBaseCircleRepository.getCircleDetail(mRootView.getCircleId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<CircleListBean>() {
                    @Override
                    public void onSuccess(CircleListBean circle) {
                        mRootView.updateCurrentCircle(circle);
                        mRootView.updateCount(circle.getFeeds_count(), circle.getFollowers_count());
                        // Posts are requested only once the circle is known, so a failed detail
                        // load sends no post request at all.
                        CircleDetailPresenter.super.requestNetData(maxId, false);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // A 404 means the circle no longer exists, and the view handles that
                        // instead of a message.
                        if (code == 404) {
                            mRootView.topicHasBeDeleted();
                        } else {
                            mRootView.showSnackErrorMessage(message);
                        }
                        // In both cases the view learns that the first load failed, even though
                        // only the circle detail was refused.
                        mRootView.onResponseError(null, false);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.onResponseError(throwable, false);
                    }
                }));
    }

    @Override
    public boolean rewardIsOpened() {
        SystemConfigBean config = getSystemConfigBean();
        // Any null along config, site or reward means rewards are off.
        return config != null && config.getSite() != null && config.getSite().getReward() != null
                && config.getSite().getReward().hasStatus();
    }

    @Override
    public void exitCircle() {
        // With no circle loaded there is nothing to leave, and no request is sent.
        CircleListBean circle = mRootView.getCurrentCircle();
        if (circle != null) {
            followCircle(circle.getId(), false);
        }
    }

    /**
     * Circles here pass review at once, so there is no edit to take back: the circle is reloaded.
     */
    @Override
    public void undoCircleEdit() {
        requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false);
    }

    @Override
    public void shareCircle(CircleListBean currentCircle, Bitmap defaultPic, Bitmap mBitmap, ArrayList<UmengSharePolicyImpl.ShareBean> shareBeans) {
        mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail));
    }

    @Override
    public void getRewardLogList(Long id, Integer maxId, Integer limit) {
        mRootView.updateRewardLogs(new ArrayList<>());
    }

    @Override
    public void getRewardRankList(Long id, Integer maxId, Integer limit) {
        // A failed rank request shows an empty rank instead of a message.
        addSubscrebe(mBaseCircleRepository.getCircleRewardRank(id, limit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rank -> mRootView.updateRewardRank(rank), throwable -> mRootView.updateRewardRank(new ArrayList<>())));
    }

    /**
     * {@code hasFollowed} is the circle's state before the tap: a circle not joined yet is joined.
     */
    @Override
    public void handleCircleFollowState(Long id, boolean hasFollowed) {
        // hasFollowed true sends a leave, whose success calls exitCircleSuccess; false sends a
        // join.
        followCircle(id, !hasFollowed);
    }

    @Override
    public void cancelOrFollowCircle(Long circleId, boolean isCancel) {
        // isCancel true means leave, so the repository gets join = false. Success changes nothing
        // locally; only a failure is shown.
        addSubscribe(mBaseCircleRepository.followCircle(circleId, !isCancel)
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

    /**
     * Sends a join (true) or a leave (false). Only a success updates the view's circle and calls
     * back, so after a failed request the shown state stays as it was.
     */
    public void followCircle(Long circleId, boolean join) {
        addSubscribe(mBaseCircleRepository.followCircle(circleId, join)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        CircleListBean circle = mRootView.getCurrentCircle();
                        // Applied only if the view still shows the circle this request was for,
                        // since the answer arrives later.
                        if (circle != null && circle.getId().equals(circleId)) {
                            circle.setHas_followed(join);
                            // The count is adjusted locally instead of reloading, and clamped so a
                            // leave from 0 stays at 0 rather than -1.
                            circle.setFollowers_count(Math.max(0, circle.getFollowers_count() + (join ? 1 : -1)));
                        }
                        if (join) {
                            mRootView.handleCircleFollowStateSuccess();
                        } else {
                            mRootView.exitCircleSuccess();
                        }
                        // Joining or leaving can change who may post, so the permission is worked
                        // out again from the updated circle.
                        getPubPermission(circleId);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                    }
                }));
    }

    @Override
    public void getPubPermission(Long circleId) {
        // Worked out locally from the view's current circle; no request is made.
        mRootView.updatePubPermission(TSUerPerMissonUtil.getInstance().canCirclePublishPermission(mRootView.getCurrentCircle()));
    }
}
