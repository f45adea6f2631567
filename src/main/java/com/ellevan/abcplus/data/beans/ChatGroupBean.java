/*
 * Plain object whose five fields ChatGroupBeanDao stores as columns. The affiliations list goes
 * into a single text column through a Gson converter. owner is a primitive, so it is never null
 * and reads as 0 when unset.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import java.util.List;

/** Entity stored by ChatGroupBeanDao; the fields are the columns. */
public class ChatGroupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the row is inserted; the DAO then writes the SQLite row id back here.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Primitive, so the matching column is NOT NULL.
     */
    private long owner;
    private List<UserInfoBean> affiliations;

    public ChatGroupBean() {
    }

    public ChatGroupBean(Long id) {
        this.id = id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public List<UserInfoBean> getAffiliations() {
        return affiliations;
    }

    public void setAffiliations(List<UserInfoBean> affiliations) {
        this.affiliations = affiliations;
    }
}
