/*
 * An empty Serializable type with only a no-argument constructor.
 */
package com.ellevan.abcplus.data.beans.im;

import java.io.Serializable;

/**
 * A chat conversation.
 */
public class Conversation implements Serializable {

    private static final long serialVersionUID = 1L;


    public Conversation() {
    }
}
