package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * Who joined the user's circles lately.
 */
public class CircleNewJoinerTipBean implements Serializable {

    private static final long serialVersionUID = 1L;


    public CircleNewJoinerTipBean() {
    }
}
