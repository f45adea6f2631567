/*
 * Holds one nullable Long id, the only value DynamicDigListBeanDao reads from and writes to its
 * single-column table.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/** Entity stored by DynamicDigListBeanDao; the fields are the columns. */
public class DynamicDigListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until the entity is inserted or loaded, because the DAO fills it from the row id.
     */
    private Long id;

    public DynamicDigListBean() {
    }

    public DynamicDigListBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
