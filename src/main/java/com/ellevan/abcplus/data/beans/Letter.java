/*
 * Holds the id, type, dynamic type, name, content, image and deleted flag of a forwarded item. It
 * supports both Java serialization and Android parceling. writeToParcel and the Parcel constructor
 * must handle fields in the same order, because a Parcel is read back positionally.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The feed, post or question a feed forwards.
 */
public class Letter implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String dynamic_type;
    private String name;
    private String content;
    private String image;
    /**
     * False by default, both for a new object and when it is never set.
     */
    private boolean deleted;

    public Letter() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDynamic_type() {
        return dynamic_type;
    }

    public void setDynamic_type(String dynamic_type) {
        this.dynamic_type = dynamic_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of these seven values must match the read order in the Parcel
        // constructor exactly; adding a field means adding it at the same place in both.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(dynamic_type);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(image);
        // Parcel has no boolean writer here, so the flag is written as byte 1 or 0.
        dest.writeByte((byte) (deleted ? 1 : 0));
    }

    @SuppressWarnings("unchecked")
    protected Letter(Parcel in) {
        id = in.readString();
        type = in.readString();
        dynamic_type = in.readString();
        name = in.readString();
        content = in.readString();
        image = in.readString();
        // Any nonzero byte reads back as true.
        deleted = in.readByte() != 0;
    }

    /**
     * Android finds this field by reflection to rebuild Letter objects from a parcel; it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Letter> CREATOR = new Creator<Letter>() {
        @Override
        public Letter createFromParcel(Parcel source) {
            return new Letter(source);
        }

        @Override
        public Letter[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new Letter[size];
        }
    };
}
