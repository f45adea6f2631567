/*
 * Records an image view's full and visible bounds so the picture can be handed to another screen,
 * which opens it from those bounds. buildFromImageView measures a live view, and the Parcelable
 * methods write and read the two rects in a fixed order.
 */
package com.ellevan.abcplus.data.beans;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Where a picture lies on the screen, so the gallery can open from it.
 */
public class AnimationRectBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The view's whole area, built from its screen position and size, even where part of it is
     * clipped.
     */
    private Rect imageViewEntireRect;
    /**
     * The part of the view left unclipped, as filled in by getGlobalVisibleRect.
     */
    private Rect imageViewVisibleRect;

    public AnimationRectBean() {
    }

    public Rect getImageViewEntireRect() {
        return imageViewEntireRect;
    }

    public void setImageViewEntireRect(Rect imageViewEntireRect) {
        this.imageViewEntireRect = imageViewEntireRect;
    }

    public Rect getImageViewVisibleRect() {
        return imageViewVisibleRect;
    }

    public void setImageViewVisibleRect(Rect imageViewVisibleRect) {
        this.imageViewVisibleRect = imageViewVisibleRect;
    }

    /** The rects of the view on the screen; null for no view. */
    public static AnimationRectBean buildFromImageView(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        AnimationRectBean bean = new AnimationRectBean();
        int[] location = new int[2];
        // Writes the top-left corner's screen x and y into location[0] and location[1].
        imageView.getLocationOnScreen(location);
        // For example, a 300 by 150 view at screen point (100, 200) gives Rect(100, 200, 400,
        // 350).
        bean.imageViewEntireRect = new Rect(location[0], location[1],
                location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
        bean.imageViewVisibleRect = new Rect();
        // Fills the rect from the view; its boolean result is not checked, so a bean is returned
        // either way.
        imageView.getGlobalVisibleRect(bean.imageViewVisibleRect);
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue handles a Rect because Rect is Parcelable, and it also accepts null, so an
        // unset rect survives the round trip.
        dest.writeValue(imageViewEntireRect);
        dest.writeValue(imageViewVisibleRect);
    }

    @SuppressWarnings("unchecked")
    protected AnimationRectBean(Parcel in) {
        // The values must be read in the same order they were written, full rect first and then
        // visible rect. The class loader is passed so readValue can rebuild the Parcelable Rect.
        imageViewEntireRect = (Rect) in.readValue(AnimationRectBean.class.getClassLoader());
        imageViewVisibleRect = (Rect) in.readValue(AnimationRectBean.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild the bean from a Parcel through the protected
     * constructor.
     */
    public static final Creator<AnimationRectBean> CREATOR = new Creator<AnimationRectBean>() {
        @Override
        public AnimationRectBean createFromParcel(Parcel source) {
            return new AnimationRectBean(source);
        }

        @Override
        public AnimationRectBean[] newArray(int size) {
            return new AnimationRectBean[size];
        }
    };
}
