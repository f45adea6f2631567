/*
 * Holds one permission as a single name string, with a no-argument constructor and a setter so it
 * can be filled one field at a time.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * One permission of the signed-in user.
 */
public class UserPermissions implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public UserPermissions() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
