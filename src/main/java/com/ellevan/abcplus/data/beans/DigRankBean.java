package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/** Entity stored by DigRankBeanDao; the fields are the columns. */
public class DigRankBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public DigRankBean() {
    }

    public DigRankBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
