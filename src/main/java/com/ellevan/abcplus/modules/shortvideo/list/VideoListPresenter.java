package com.ellevan.abcplus.modules.shortvideo.list;

import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.modules.dynamic.list.BaseDynamicPresenter;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The full-screen video list: the dynamic list's paging, likes, comments and shares, plus
 * following the author of a video and the circle it was posted in.
 */
public class VideoListPresenter extends BaseDynamicPresenter<VideoListContract.View, VideoListContract.Presenter>
        implements VideoListContract.Presenter {

    public BaseCircleRepository mBaseCircleRepository;

    public VideoListPresenter(VideoListContract.View rootView, BaseCircleRepository baseCircleRepository) {
        super(rootView);
        mBaseCircleRepository = baseCircleRepository;
    }

    /**
     * Follows or unfollows the author; every video of that author in the list takes the new state.
     */
    @Override
    public void handleUserFollowState(UserInfoBean userInfoBean) {
        addSubscribe(getUserInfoRepository().handleUserFollow(userInfoBean)
                .subscribe(user -> {
                    for (DynamicDetailBean dynamic : mRootView.getListDatas()) {
                        if (dynamic.getUserInfoBean() != null && user.getUser_id().equals(dynamic.getUserInfoBean().getUser_id())) {
                            dynamic.getUserInfoBean().setFollower(user.isFollower());
                        }
                    }
                    mRootView.updateUserFollowState(user);
                }, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    /**
     * The share stand-in opens no window of its own.
     */
    @Override
    public boolean isShareWindowShowing() {
        return false;
    }

    @Override
    public void updateList() {
        mRootView.refreshData();
    }

    /**
     * onOff is the circle's current follow state: a followed circle is left, another joined. The
     * circle's videos in the list show the new state once the server agrees.
     */
    @Override
    public void handleCatFollowState(Long id, boolean onOff) {
        addSubscribe(mBaseCircleRepository.followCircle(id, !onOff)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        for (DynamicDetailBean dynamic : mRootView.getListDatas()) {
                            if (dynamic.getTopics() == null) {
                                continue;
                            }
                            for (CircleListBean circle : dynamic.getTopics()) {
                                if (id.equals(circle.getId())) {
                                    circle.setHas_followed(!onOff);
                                }
                            }
                        }
                        mRootView.refreshData();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                    }
                }));
    }
}
