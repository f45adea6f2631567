/*
 * Holds one editor picture's id, url, node, size, progress and error as plain Serializable fields
 * with no logic. Fields that the incoming data leaves out keep Java defaults: 0 for the ints and
 * null for the strings.
 */
package com.ellevan.abcplus.data.beans.eidtor;

import java.io.Serializable;

/**
 * A picture in the rich-text editor, as the editor page reads it.
 */
public class EditorImageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String url;
    private String node;
    /**
     * width and height are ints with no check, and an unset size reads as 0.
     */
    private int width;
    private int height;
    /**
     * No range is enforced for progress here.
     */
    private int progress;
    private String error;

    public EditorImageBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
