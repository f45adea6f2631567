/*
 * Holds one news record and passes it between Android components as a Parcel. Its state is plain
 * getter/setter fields: an id, text fields, an author, liked and favorited flags with their
 * counts, two lists of nested Media and three time strings. writeToParcel and the Parcel
 * constructor must use the same order, with BaseListBean's data first.
 */
package com.ellevan.abcplus.data.beans.infomation;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A news item.
 */
public class InfoBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so an absent id stays null; it is parcelled with writeValue to keep that null.
     */
    private Long id;
    private String title;
    private String summary;
    private UserInfoBean author;
    /**
     * Maps the JSON key has_favorited onto this field, and has_liked is mapped the same way for
     * isLiked. Each flag is set apart from its count, so changing one does not update the other.
     */
    @SerializedName("has_favorited")
    private boolean isFavorited;
    private int favorites_count;
    @SerializedName("has_liked")
    private boolean isLiked;
    private int likes_count;
    private int comments_count;
    /**
     * Both lists hold Media items, and each item may set image, video or both; nothing here
     * enforces which.
     */
    private List<InfoBean.Media> content_medias;
    private List<InfoBean.Media> medias;
    /**
     * The three time fields are kept as raw strings and are not parsed here.
     */
    private String topped_at;
    private String category_topped_at;
    private String created_at;

    public InfoBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public UserInfoBean getAuthor() {
        return author;
    }

    public void setAuthor(UserInfoBean author) {
        this.author = author;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public int getFavorites_count() {
        return favorites_count;
    }

    public void setFavorites_count(int favorites_count) {
        this.favorites_count = favorites_count;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public List<InfoBean.Media> getContent_medias() {
        return content_medias;
    }

    public void setContent_medias(List<InfoBean.Media> content_medias) {
        this.content_medias = content_medias;
    }

    public List<InfoBean.Media> getMedias() {
        return medias;
    }

    public void setMedias(List<InfoBean.Media> medias) {
        this.medias = medias;
    }

    public String getTopped_at() {
        return topped_at;
    }

    public void setTopped_at(String topped_at) {
        this.topped_at = topped_at;
    }

    public String getCategory_topped_at() {
        return category_topped_at;
    }

    public void setCategory_topped_at(String category_topped_at) {
        this.category_topped_at = category_topped_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Serializable only, not Parcelable, so inside a Parcel each Media is written by Java
     * serialization, which needs any ImageBean it holds to be serializable as well.
     */
    public static class Media implements Serializable {
        private static final long serialVersionUID = 1L;

        private ImageBean image;
        private ImageBean video;

        public ImageBean getImage() {
            return image;
        }

        public void setImage(ImageBean image) {
            this.image = image;
        }

        public ImageBean getVideo() {
            return video;
        }

        public void setVideo(ImageBean video) {
            this.video = video;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseListBean's data goes first, matched by super(in) in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeValue(author);
        dest.writeByte((byte) (isFavorited ? 1 : 0));
        dest.writeInt(favorites_count);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeInt(likes_count);
        dest.writeInt(comments_count);
        // writeValue on a List writes its size and then each element with writeValue, so Media
        // elements go through Java serialization. A null list is written as null and reads back as
        // null.
        dest.writeValue(content_medias);
        dest.writeValue(medias);
        dest.writeString(topped_at);
        dest.writeString(category_topped_at);
        dest.writeString(created_at);
    }

    @SuppressWarnings("unchecked")
    protected InfoBean(Parcel in) {
        super(in);
        id = (Long) in.readValue(InfoBean.class.getClassLoader());
        title = in.readString();
        summary = in.readString();
        author = (UserInfoBean) in.readValue(InfoBean.class.getClassLoader());
        isFavorited = in.readByte() != 0;
        favorites_count = in.readInt();
        isLiked = in.readByte() != 0;
        likes_count = in.readInt();
        comments_count = in.readInt();
        // readValue returns the list as a raw ArrayList, and that unchecked cast is why the
        // constructor carries @SuppressWarnings. The class loader is passed on so the elements can
        // be resolved.
        content_medias = (List<InfoBean.Media>) in.readValue(InfoBean.class.getClassLoader());
        medias = (List<InfoBean.Media>) in.readValue(InfoBean.class.getClassLoader());
        topped_at = in.readString();
        category_topped_at = in.readString();
        created_at = in.readString();
    }

    /**
     * Android rebuilds an InfoBean through this CREATOR and the protected constructor.
     */
    public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
        @Override
        public InfoBean createFromParcel(Parcel source) {
            return new InfoBean(source);
        }

        @Override
        public InfoBean[] newArray(int size) {
            return new InfoBean[size];
        }
    };
}
