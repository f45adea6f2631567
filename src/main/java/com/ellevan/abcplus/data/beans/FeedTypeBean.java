/*
 * Holds a feed channel's id and name, together with a list of DynamicDetailBean that
 * FeedTypeBeanDao keeps in one text column.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A feed channel, with the feeds last shown in it.
 */
public class FeedTypeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * Stored as JSON text; a null list is stored as SQL NULL and read back as null.
     */
    private List<DynamicDetailBean> cache;

    public FeedTypeBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DynamicDetailBean> getCache() {
        return cache;
    }

    public void setCache(List<DynamicDetailBean> cache) {
        this.cache = cache;
    }
}
