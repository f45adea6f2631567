package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/** Entity stored by DynamicToolBeanDao; the fields are the columns. */
public class DynamicToolBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public DynamicToolBean() {
    }

    public DynamicToolBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
