/*
 * Carries an HTML string, an empty flag and two lists of Integer ids as plain Serializable state
 * with no logic.
 */
package com.ellevan.abcplus.data.beans.eidtor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the editor page hands back: the text and the media still uploading.
 */
public class EditorResultDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String html;
    /**
     * Read through getEmpty, not isEmpty. It is set apart from html, so nothing here checks that
     * the two agree.
     */
    private boolean empty;
    /**
     * Declared as ArrayList, a Serializable type; both lists are null, not empty, until set.
     */
    private ArrayList<Integer> pendingImages;
    private ArrayList<Integer> pendingVideos;

    public EditorResultDataBean() {
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public boolean getEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public ArrayList<Integer> getPendingImages() {
        return pendingImages;
    }

    public void setPendingImages(ArrayList<Integer> pendingImages) {
        this.pendingImages = pendingImages;
    }

    public ArrayList<Integer> getPendingVideos() {
        return pendingVideos;
    }

    public void setPendingVideos(ArrayList<Integer> pendingVideos) {
        this.pendingVideos = pendingVideos;
    }
}
