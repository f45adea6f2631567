/*
 * Holds two lists of CircleRankListBean, topics and my_topics, each null until set. The class is
 * only Serializable, not Parcelable, and has no logic of its own.
 */
package com.ellevan.abcplus.data.beans.circle_rank;

import java.io.Serializable;
import java.util.List;

/**
 * The reward ranking of circles, with the user's own circles.
 */
public class CircleRankContainerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CircleRankListBean> topics;
    private List<CircleRankListBean> my_topics;

    public CircleRankContainerBean() {
    }

    public List<CircleRankListBean> getTopics() {
        return topics;
    }

    public void setTopics(List<CircleRankListBean> topics) {
        this.topics = topics;
    }

    public List<CircleRankListBean> getMy_topics() {
        return my_topics;
    }

    public void setMy_topics(List<CircleRankListBean> my_topics) {
        this.my_topics = my_topics;
    }
}
