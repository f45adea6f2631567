/*
 * Serializable advert record with id, space_id, title and type, plus a nested AdvertFormat that
 * Gson fills from the "data" key. AdvertFormat holds an Image, which carries an image string, a
 * link and a base64Image string. handleAdervtClick is a static helper, independent of any
 * instance, that opens a link with an ACTION_VIEW intent.
 */
package com.ellevan.abcplus.data.beans;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One advert.
 */
public class RealAdvertListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long space_id;
    private String title;
    private String type;
    /**
     * Gson maps the source's "data" key to this field, so renaming the Java field does not change
     * the key.
     */
    @SerializedName("data")
    private RealAdvertListBean.AdvertFormat advertFormat;

    public RealAdvertListBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSpace_id() {
        return space_id;
    }

    public void setSpace_id(Long space_id) {
        this.space_id = space_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public RealAdvertListBean.AdvertFormat getAdvertFormat() {
        return advertFormat;
    }

    public void setAdvertFormat(RealAdvertListBean.AdvertFormat advertFormat) {
        this.advertFormat = advertFormat;
    }

    /** Opens the advert's link, when it has one. */
    public static void handleAdervtClick(Context context, String link, String title) {
        // A null context, or a null or empty link, returns at once without starting anything.
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Starting an activity from a context that is not an Activity, such as an application or
        // service context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // startActivity throws ActivityNotFoundException when no installed app handles the URI;
        // catching it makes the click do nothing.
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
            // No app on the phone opens this link.
        }
    }

    public static class AdvertFormat implements Serializable {
        private static final long serialVersionUID = 1L;

        private Image image;

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }
    }

    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;

        private String image;
        private String link;
        private String base64Image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getBase64Image() {
            return base64Image;
        }

        public void setBase64Image(String base64Image) {
            this.base64Image = base64Image;
        }
    }
}
