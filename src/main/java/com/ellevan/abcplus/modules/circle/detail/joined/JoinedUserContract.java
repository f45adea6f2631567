/*
 * Defines the two roles of the joined-user list. The view supplies the topic id and whether the
 * user created the circle, and receives member pages, review logs and the outcome of each
 * decision. The presenter loads participants page by page, toggles follow state, and approves or
 * rejects join applications by row position.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import com.ellevan.abcplus.data.beans.CircleApplyLogBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

import java.util.List;

public interface JoinedUserContract {
    interface Presenter extends ITSListPresenter<UserInfoBean> {

        void getParticipants(Long topicId, Integer page, boolean isLoadMore);

        void handleUserFollowState(int position, UserInfoBean dataBean);

        void passedJoinCircle(int position, CircleApplyLogBean item);

        void rejectJoinCircle(int position, CircleApplyLogBean item);
    }

    interface View extends ITSListView<UserInfoBean, Presenter> {
        Long getTopicId();
        boolean isCircleCreator();
        void updateReviewLogs(List<CircleApplyLogBean> logs);
        void passedJoinCircleSuccess(int position);
        void rejectJoinCircleSuccess(int position);
    }
}
