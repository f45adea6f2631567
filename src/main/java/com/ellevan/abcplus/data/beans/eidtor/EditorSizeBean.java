/*
 * Wraps a single int height, 0 until set, as a Serializable value with no other fields or logic.
 */
package com.ellevan.abcplus.data.beans.eidtor;

import java.io.Serializable;

/**
 * The height of the editor page's document.
 */
public class EditorSizeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int height;

    public EditorSizeBean() {
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
