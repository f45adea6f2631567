/*
 * Holds one paid knowledge item with its pricing, category, counters, the viewer's flags and its
 * user, and moves it between Android components through a parcel. It extends BaseListBean. Both
 * writeToParcel and the Parcel constructor hand the base class its share first, then handle this
 * class's fields in one fixed order. The nested cover, category and user go in as whole objects
 * through writeValue. A position field lives only in memory and is dropped by both serialization
 * and the parcel.
 */
package com.ellevan.abcplus.data.beans.knowledge;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;

/**
 * A paid knowledge item.
 */
public class KownledgeBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so an unsaved item can hold null. It is parcelled with writeValue because writeLong
     * would unbox it and throw NullPointerException on null.
     */
    private Long id;
    private long author_id;
    private String title;
    private String subtitle;
    private String intro;
    /**
     * An image object here, whereas SendKownledgeBean sends the cover as a String.
     */
    private ImageBean cover;
    /**
     * price and score are primitive longs, so a missing value reads as 0, not null.
     */
    private long price;
    private long score;
    private int status;
    private long category_id;
    private KownCategorysBean category;
    private long chapters_count;
    private long comments_count;
    private long likes_count;
    private long orders_count;
    private boolean liked;
    private boolean can_comment;
    private boolean purchased;
    /**
     * Boxed, unlike author_id and category_id, so it can be null. Like id, it goes through
     * writeValue and readValue to keep that null.
     */
    private Long kown_order_id;
    /**
     * Time fields are kept as raw strings; nothing here parses them.
     */
    private String topped_at;
    private String category_topped_at;
    private String deleted_at;
    private UserInfoBean user;

    public KownledgeBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(long author_id) {
        this.author_id = author_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public ImageBean getCover() {
        return cover;
    }

    public void setCover(ImageBean cover) {
        this.cover = cover;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public KownCategorysBean getCategory() {
        return category;
    }

    public void setCategory(KownCategorysBean category) {
        this.category = category;
    }

    public long getChapters_count() {
        return chapters_count;
    }

    public void setChapters_count(long chapters_count) {
        this.chapters_count = chapters_count;
    }

    public long getComments_count() {
        return comments_count;
    }

    public void setComments_count(long comments_count) {
        this.comments_count = comments_count;
    }

    public long getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(long likes_count) {
        this.likes_count = likes_count;
    }

    public long getOrders_count() {
        return orders_count;
    }

    public void setOrders_count(long orders_count) {
        this.orders_count = orders_count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public void setCan_comment(boolean can_comment) {
        this.can_comment = can_comment;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public Long getKown_order_id() {
        return kown_order_id;
    }

    public void setKown_order_id(Long kown_order_id) {
        this.kown_order_id = kown_order_id;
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

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    /** Position of the item in the list that opened it; not sent. */
    private transient int pos;

    /**
     * pos is transient and not in writeToParcel, so an item set to pos 3 comes back with pos 0
     * after a parcel or serialization round trip.
     */
    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first and super(in) reads first, so the base's data sits at the
        // front of the parcel. Moving either call would shift every field below it.
        super.writeToParcel(dest, flags);
        // From here the order is the parcel format: id, author_id, three strings, cover, price,
        // score, status, category_id, category, four counts, three flag bytes, kown_order_id,
        // three time strings, then user. The constructor must mirror it field for field.
        dest.writeValue(id);
        dest.writeLong(author_id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(intro);
        dest.writeValue(cover);
        dest.writeLong(price);
        dest.writeLong(score);
        dest.writeInt(status);
        dest.writeLong(category_id);
        dest.writeValue(category);
        dest.writeLong(chapters_count);
        dest.writeLong(comments_count);
        dest.writeLong(likes_count);
        dest.writeLong(orders_count);
        // Each flag becomes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (can_comment ? 1 : 0));
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeValue(kown_order_id);
        dest.writeString(topped_at);
        dest.writeString(category_topped_at);
        dest.writeString(deleted_at);
        dest.writeValue(user);
    }

    @SuppressWarnings("unchecked")
    protected KownledgeBean(Parcel in) {
        super(in);
        // Each cast assumes the value at this position has that type. If reading falls out of step
        // with writeToParcel, the cast throws ClassCastException, or a primitive is read from the
        // wrong bytes, for example a long read where a string was written.
        id = (Long) in.readValue(KownledgeBean.class.getClassLoader());
        author_id = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        intro = in.readString();
        cover = (ImageBean) in.readValue(KownledgeBean.class.getClassLoader());
        price = in.readLong();
        score = in.readLong();
        status = in.readInt();
        category_id = in.readLong();
        category = (KownCategorysBean) in.readValue(KownledgeBean.class.getClassLoader());
        chapters_count = in.readLong();
        comments_count = in.readLong();
        likes_count = in.readLong();
        orders_count = in.readLong();
        // Any non-zero byte reads as true.
        liked = in.readByte() != 0;
        can_comment = in.readByte() != 0;
        purchased = in.readByte() != 0;
        kown_order_id = (Long) in.readValue(KownledgeBean.class.getClassLoader());
        topped_at = in.readString();
        category_topped_at = in.readString();
        deleted_at = in.readString();
        user = (UserInfoBean) in.readValue(KownledgeBean.class.getClassLoader());
    }

    /**
     * Android finds this public static field by name to rebuild items. createFromParcel goes
     * through the protected constructor, so the base class part is rebuilt too.
     */
    public static final Creator<KownledgeBean> CREATOR = new Creator<KownledgeBean>() {
        @Override
        public KownledgeBean createFromParcel(Parcel source) {
            return new KownledgeBean(source);
        }

        @Override
        public KownledgeBean[] newArray(int size) {
            return new KownledgeBean[size];
        }
    };
}
