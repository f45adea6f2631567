/*
 * Holds one editor video's id, a url and a poster each paired with a node string, a size, a
 * progress and an error, as plain Serializable fields with no logic.
 */
package com.ellevan.abcplus.data.beans.eidtor;

import java.io.Serializable;

/**
 * A video in the rich-text editor, as the editor page reads it.
 */
public class EditorVideoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * url and poster each have their own node field, and the class does not tie one pair to the
     * other.
     */
    private String url;
    private String urlNode;
    private String poster;
    private String posterNode;
    /**
     * Unset ints read as 0 and unset strings as null, and no size or progress range is checked.
     */
    private int width;
    private int height;
    private int progress;
    /**
     * A plain string that nothing here clears when progress changes.
     */
    private String error;

    public EditorVideoBean() {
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

    public String getUrlNode() {
        return urlNode;
    }

    public void setUrlNode(String urlNode) {
        this.urlNode = urlNode;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPosterNode() {
        return posterNode;
    }

    public void setPosterNode(String posterNode) {
        this.posterNode = posterNode;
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
