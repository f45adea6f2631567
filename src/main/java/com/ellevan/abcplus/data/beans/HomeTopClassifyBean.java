/*
 * Serializable holder of an id, a name and an int icon value for one grid entry. It has only the
 * empty constructor, so every field is filled through its setter.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * An entry of a grid of actions (publish, share, tools).
 */
public class HomeTopClassifyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int iconRes;

    /**
     * Leaves id and iconRes at 0 and name null; callers must set them before the entry is shown or
     * compared.
     */
    public HomeTopClassifyBean() {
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
}
