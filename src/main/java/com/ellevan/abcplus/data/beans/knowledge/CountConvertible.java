package com.ellevan.abcplus.data.beans.knowledge;

import java.io.Serializable;

/**
 * How many knowledge items can be converted.
 */
public class CountConvertible implements Serializable {

    private static final long serialVersionUID = 1L;


    public CountConvertible() {
    }
}
