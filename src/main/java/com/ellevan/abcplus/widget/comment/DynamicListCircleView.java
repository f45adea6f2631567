package com.ellevan.abcplus.widget.comment;

import com.ellevan.abcplus.data.beans.CircleListBean;

/**
 * Contracts of the circle tags shown on a dynamic in a list: a tap on a circle (true when handled)
 * and the circle to leave out (the one the list belongs to), and a tap on a circle's follow
 * button.
 */
public final class DynamicListCircleView {

    public interface OnTopicClickListener {
        boolean onTopicClick(CircleListBean circleListBean);

        CircleListBean doNotShowThisTopic();
    }

    public interface OnCircleFollowClickLisenter {
        void onCircleFollowClick(CircleListBean circleListBean);
    }

    private DynamicListCircleView() {
    }
}
