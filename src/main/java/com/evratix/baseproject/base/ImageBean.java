/*
 * Describes one picture or video and moves it between screens by Parcel or by Java serialization.
 * The parcel constructor must read the fields in the same order, and with the same calls, that
 * writeToParcel writes them; a mismatch shifts every later field. The fields uri and glideUrl are
 * transient, so Java serialization drops both. Only uri also travels in the Parcel. The nested
 * Dimension carries the pixel size that isLongImage tests.
 */
package com.evratix.baseproject.base;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.Serializable;

import me.iwf.photopicker.entity.Photo;

/**
 * A picture or video: its server url (or storage node), the local path it was picked from
 * (imgUrl), its type, size and, for a video, the path or url of its cover.
 */
public class ImageBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A picture this many times taller than wide is a long picture.
     */
    public static final float LONG_IMAGE_RATIO = 3f;

    private int id;
    private String url;
    private String imgUrl;
    private String mime;
    private boolean isVideo;
    private String cover;
    private Dimension dimension;
    private String node;
    private int imageViewWidth;
    private int imageViewHeight;
    /**
     * Transient, so a Java-serialized copy has null here; the Parcel still carries it.
     */
    private transient Uri uri;
    /**
     * Transient and never written to the Parcel, so a copy made by either path holds null here.
     */
    private transient GlideUrl glideUrl;

    public ImageBean() {
    }

    /**
     * A picture known by its url.
     */
    public ImageBean(String url) {
        this.url = url;
    }

    /**
     * A width and a height in pixels.
     */
    public static class Dimension implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;

        private int width;
        private int height;

        public Dimension() {
        }

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Reads width and then height, the order in which writeToParcel below writes them.
         */
        protected Dimension(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public static final Creator<Dimension> CREATOR = new Creator<Dimension>() {
            @Override
            public Dimension createFromParcel(Parcel source) {
                return new Dimension(source);
            }

            @Override
            public Dimension[] newArray(int size) {
                return new Dimension[size];
            }
        };
    }

    /**
     * The photo picker's entry for this picked file.
     */
    public static Photo imageBean2Photo(ImageBean bean) {
        // Builds the picker entry from id and the local imgUrl, not the server url. The bean must
        // not be null, since its getters are called directly.
        return new Photo(bean.getId(), bean.getImgUrl());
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    /**
     * The storage node the server knows the file by.
     */
    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    /**
     * Taller than LONG_IMAGE_RATIO times its width.
     */
    public boolean isLongImage() {
        // The width check keeps a zero or unset width from counting as long. Example: at 100x301,
        // 301 > 100 * 3 = 300, so the picture is long. At 100x300 it is not, because the test is
        // strict. The product is taken in float, so a large width cannot overflow int.
        return dimension != null && dimension.getWidth() > 0 && dimension.getHeight() > dimension.getWidth() * LONG_IMAGE_RATIO;
    }

    /**
     * The size of the view that shows this picture alone, set by the list that lays it out.
     */
    public int getImageViewWidth() {
        return imageViewWidth;
    }

    public void setImageViewWidth(int imageViewWidth) {
        this.imageViewWidth = imageViewWidth;
    }

    public int getImageViewHeight() {
        return imageViewHeight;
    }

    public void setImageViewHeight(int imageViewHeight) {
        this.imageViewHeight = imageViewHeight;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public GlideUrl getGlideUrl() {
        return glideUrl;
    }

    public void setGlideUrl(GlideUrl glideUrl) {
        this.glideUrl = glideUrl;
    }

    protected ImageBean(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.imgUrl = in.readString();
        this.mime = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any non-zero byte read back means
        // true.
        this.isVideo = in.readByte() != 0;
        this.cover = in.readString();
        // writeParcelable records the class before the fields, so a null dimension written there
        // comes back as null here.
        this.dimension = in.readParcelable(Dimension.class.getClassLoader());
        this.node = in.readString();
        this.imageViewWidth = in.readInt();
        this.imageViewHeight = in.readInt();
        // Read last, after the view size, which matches the last write in writeToParcel.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(mime);
        // Parcel has no boolean write in this path, so the flag is narrowed to a byte that the
        // constructor turns back into a boolean.
        dest.writeByte(isVideo ? (byte) 1 : (byte) 0);
        dest.writeString(cover);
        dest.writeParcelable(dimension, flags);
        dest.writeString(node);
        dest.writeInt(imageViewWidth);
        dest.writeInt(imageViewHeight);
        dest.writeParcelable(uri, flags);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild ImageBean objects and arrays
     * from a Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
