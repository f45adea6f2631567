/*
 * Holds a list of DynamicCommentBean named pinneds beside one DynamicDetailBean named feed, each
 * set and read on its own. Both stay null until set, so callers must allow for null in either.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The comments of a feed with the feed's fresh counts.
 */
public class DynamicCommentBeanV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DynamicCommentBean> pinneds;
    private DynamicDetailBean feed;

    public DynamicCommentBeanV2() {
    }

    public List<DynamicCommentBean> getPinneds() {
        return pinneds;
    }

    public void setPinneds(List<DynamicCommentBean> pinneds) {
        this.pinneds = pinneds;
    }

    public DynamicDetailBean getFeed() {
        return feed;
    }

    public void setFeed(DynamicDetailBean feed) {
        this.feed = feed;
    }
}
