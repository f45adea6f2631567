/*
 * Holds one tag as its numeric id, its name and the flag mine_has, each with a getter and setter.
 */
package com.ellevan.abcplus.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tag on a user.
 */
public class UserTagBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Gson reads and writes this field under the JSON key name, not tagName.
     */
    @SerializedName("name")
    private String tagName;
    /**
     * A primitive boolean, so it reads false until set; UserTagBeanDao has no column for it.
     */
    private boolean mine_has;

    public UserTagBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isMine_has() {
        return mine_has;
    }

    public void setMine_has(boolean mine_has) {
        this.mine_has = mine_has;
    }
}
