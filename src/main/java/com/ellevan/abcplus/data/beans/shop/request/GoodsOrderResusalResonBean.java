/*
 * Carries one return-reason entry with its creation time, its text and its attached images, and
 * can be sent both as a Java Serializable and as an Android Parcel. writeToParcel writes
 * created_at, content and images in that order, and the Parcel constructor reads them back in the
 * same order. Any new field must therefore be added at the same position in both methods, or the
 * fields read after it will be shifted.
 */
package com.ellevan.abcplus.data.beans.shop.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * @Describe 退货原因
 */

public class GoodsOrderResusalResonBean implements Serializable, Parcelable {
    private static final long serialVersionUID = -7337853536462813851L;

    private String created_at;
    private String content;
    private List<ImageBean> images;

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A null images list written by
     * writeTypedList comes back as null from createTypedArrayList.
     */
    public GoodsOrderResusalResonBean(Parcel in) {
        created_at = in.readString();
        content = in.readString();
        images = in.createTypedArrayList(ImageBean.CREATOR);

    }

    /**
     * The Parcelable contract requires this Creator, and the framework uses it when unparcelling.
     * Each call delegates to the Parcel constructor.
     */
    public static final Creator<GoodsOrderResusalResonBean> CREATOR = new Creator<GoodsOrderResusalResonBean>() {
        @Override
        public GoodsOrderResusalResonBean createFromParcel(Parcel in) {
            return new GoodsOrderResusalResonBean(in);
        }

        @Override
        public GoodsOrderResusalResonBean[] newArray(int size) {
            return new GoodsOrderResusalResonBean[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(created_at);
        dest.writeString(content);
        dest.writeTypedList(images);

    }
}
