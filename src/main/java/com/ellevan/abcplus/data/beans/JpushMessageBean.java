package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/** Entity stored by JpushMessageBeanDao; the fields are the columns. */
public class JpushMessageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public JpushMessageBean() {
    }

    public JpushMessageBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
