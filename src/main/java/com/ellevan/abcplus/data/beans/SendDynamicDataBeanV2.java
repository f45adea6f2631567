/*
 * Holds only a nullable Long id, the value of the _id key column in SendDynamicDataBeanV2Dao.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/** Entity stored by SendDynamicDataBeanV2Dao; the fields are the columns. */
public class SendDynamicDataBeanV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public SendDynamicDataBeanV2() {
    }

    /**
     * Lets the DAO build an entity straight from one cursor value.
     */
    public SendDynamicDataBeanV2(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
