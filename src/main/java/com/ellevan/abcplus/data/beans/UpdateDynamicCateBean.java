/*
 * Holds a feed mark and the ids of categories removed from it as a Serializable message.
 * deleteCateIds is a raw List, so its element type is fixed only by whoever fills it.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Categories taken off a feed, posted to the lists that show it.
 */
public class UpdateDynamicCateBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long feedMark;
    private List deleteCateIds;

    public UpdateDynamicCateBean() {
    }

    public Long getFeedMark() {
        return feedMark;
    }

    public void setFeedMark(Long feedMark) {
        this.feedMark = feedMark;
    }

    public List getDeleteCateIds() {
        return deleteCateIds;
    }

    public void setDeleteCateIds(List deleteCateIds) {
        this.deleteCateIds = deleteCateIds;
    }
}
