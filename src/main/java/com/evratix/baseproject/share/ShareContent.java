package com.evratix.baseproject.share;

import android.graphics.Bitmap;

/**
 * What is shared: a title, a text, a link (url) or mini-program page (path), and pictures.
 */
public class ShareContent {

    /**
     * type: a link or a picture.
     */
    public static final int TYPE_LINK = 0;
    public static final int TYPE_IMAGE = 1;

    private int type;
    private String title;
    private String content;
    private String url;
    private String path;
    private Bitmap bitmap;
    private Bitmap catLogoBitmap;
    private byte[] bytes;
    /**
     * The id of the shared item, handed back to the share listener on success.
     */
    private Long resourceId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A code picture (e.g. a QR code) drawn onto a shared poster.
     */
    public Bitmap getCatLogoBitmap() {
        return catLogoBitmap;
    }

    public void setCatLogoBitmap(Bitmap catLogoBitmap) {
        this.catLogoBitmap = catLogoBitmap;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }
}
