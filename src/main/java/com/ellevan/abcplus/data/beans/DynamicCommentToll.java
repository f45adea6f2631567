package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * The toll set on commenting a feed.
 */
public class DynamicCommentToll implements Serializable {

    private static final long serialVersionUID = 1L;


    public DynamicCommentToll() {
    }
}
