package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/** Entity stored by DigedBeanDao; the fields are the columns. */
public class DigedBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public DigedBean() {
    }

    public DigedBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
