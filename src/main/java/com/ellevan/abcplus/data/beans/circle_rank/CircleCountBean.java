package com.ellevan.abcplus.data.beans.circle_rank;

import java.io.Serializable;

/**
 * How many circles the user created and joined.
 */
public class CircleCountBean implements Serializable {

    private static final long serialVersionUID = 1L;


    public CircleCountBean() {
    }
}
