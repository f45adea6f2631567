/*
 * Holds the id, display name and int icon value of one publish-menu entry. It can be filled by the
 * three-argument constructor or by setters after the empty one.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * An entry of the publish menu.
 */
public class HomePubClassifyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int iconRes;

    public HomePubClassifyBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Sets all three fields at once; with the empty constructor instead, id and iconRes stay 0 and
     * name stays null until their setters run.
     */
    public HomePubClassifyBean(int id, String name, int iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
    }
}
