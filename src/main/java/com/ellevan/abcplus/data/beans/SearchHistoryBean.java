/*
 * Plain entity that SearchHistoryBeanDao maps to one row: id to _id, content to CONTENT, type to
 * TYPE and create_time to CREATE_TIME.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * A search the user made; type is the SearchModel value of the search page.
 */
public class SearchHistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so a new record can have no id; the DAO then binds nothing for _id and writes the row
     * id SQLite assigns back through setId.
     */
    private Long id;
    private String content;
    private int type;
    private long create_time;

    public SearchHistoryBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
