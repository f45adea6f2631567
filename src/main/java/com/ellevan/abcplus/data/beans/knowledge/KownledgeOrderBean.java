/*
 * Holds one order for a knowledge item together with the item itself, the last chapter read, the
 * user and the author, an address and pay data, and parcels all of it for passing between Android
 * components. Like KownledgeBean, it extends BaseListBean and lets the base class write and read
 * its part before its own fields. Its parcel format puts primitive longs first, then strings, then
 * nested objects. The constructor must read them back in that same order.
 */
package com.ellevan.abcplus.data.beans.knowledge;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.WXPayInfo;
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean;
import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * An order for a knowledge item.
 */
public class KownledgeOrderBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so an unsaved order can be null. It goes through writeValue, which keeps null, rather
     * than writeLong, which would unbox it and throw.
     */
    private Long id;
    private long author_id;
    private long chapters_count;
    private long total_score;
    /**
     * Primitive, so an order with no comment id reads 0 rather than null.
     */
    private long comment_id;
    private String user_remark;
    private String commodity_option;
    private String created_at;
    /**
     * Times are raw strings with no parsing here.
     */
    private String deleted_at;
    private String topped_at;
    private String category_topped_at;
    /**
     * Nested objects are parcelled whole, so an order parcel also carries the full knowledge item
     * and chapter, including each one's own nested objects.
     */
    private KownledgeBean knowledge;
    private ChapterBean last_read_chapter;
    private UserInfoBean user;
    private UserInfoBean author;
    private GoodsAddressBean address;
    private WXPayInfo pay_data;

    public KownledgeOrderBean() {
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

    public long getChapters_count() {
        return chapters_count;
    }

    public void setChapters_count(long chapters_count) {
        this.chapters_count = chapters_count;
    }

    public long getTotal_score() {
        return total_score;
    }

    public void setTotal_score(long total_score) {
        this.total_score = total_score;
    }

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getCommodity_option() {
        return commodity_option;
    }

    public void setCommodity_option(String commodity_option) {
        this.commodity_option = commodity_option;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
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

    public KownledgeBean getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(KownledgeBean knowledge) {
        this.knowledge = knowledge;
    }

    public ChapterBean getLast_read_chapter() {
        return last_read_chapter;
    }

    public void setLast_read_chapter(ChapterBean last_read_chapter) {
        this.last_read_chapter = last_read_chapter;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public UserInfoBean getAuthor() {
        return author;
    }

    public void setAuthor(UserInfoBean author) {
        this.author = author;
    }

    public GoodsAddressBean getAddress() {
        return address;
    }

    public void setAddress(GoodsAddressBean address) {
        this.address = address;
    }

    public WXPayInfo getPay_data() {
        return pay_data;
    }

    public void setPay_data(WXPayInfo pay_data) {
        this.pay_data = pay_data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first to match super(in) at the top of the constructor.
        super.writeToParcel(dest, flags);
        // Sequence: id, four longs, six strings, then knowledge, last_read_chapter, user, author,
        // address and pay_data. Any field that is added must be written and read at the same
        // position.
        dest.writeValue(id);
        dest.writeLong(author_id);
        dest.writeLong(chapters_count);
        dest.writeLong(total_score);
        dest.writeLong(comment_id);
        dest.writeString(user_remark);
        dest.writeString(commodity_option);
        dest.writeString(created_at);
        dest.writeString(deleted_at);
        dest.writeString(topped_at);
        dest.writeString(category_topped_at);
        // writeValue tags each object with its type so readValue can rebuild it, and writes a null
        // tag for a missing one, so null nested objects survive the trip.
        dest.writeValue(knowledge);
        dest.writeValue(last_read_chapter);
        dest.writeValue(user);
        dest.writeValue(author);
        dest.writeValue(address);
        dest.writeValue(pay_data);
    }

    @SuppressWarnings("unchecked")
    protected KownledgeOrderBean(Parcel in) {
        super(in);
        // Each readValue uses this class's loader to find the nested classes. The casts throw
        // ClassCastException if the parcel was written in a different order.
        id = (Long) in.readValue(KownledgeOrderBean.class.getClassLoader());
        author_id = in.readLong();
        chapters_count = in.readLong();
        total_score = in.readLong();
        comment_id = in.readLong();
        user_remark = in.readString();
        commodity_option = in.readString();
        created_at = in.readString();
        deleted_at = in.readString();
        topped_at = in.readString();
        category_topped_at = in.readString();
        knowledge = (KownledgeBean) in.readValue(KownledgeOrderBean.class.getClassLoader());
        last_read_chapter = (ChapterBean) in.readValue(KownledgeOrderBean.class.getClassLoader());
        user = (UserInfoBean) in.readValue(KownledgeOrderBean.class.getClassLoader());
        author = (UserInfoBean) in.readValue(KownledgeOrderBean.class.getClassLoader());
        address = (GoodsAddressBean) in.readValue(KownledgeOrderBean.class.getClassLoader());
        pay_data = (WXPayInfo) in.readValue(KownledgeOrderBean.class.getClassLoader());
    }

    /**
     * The field must be public, static and named CREATOR for Android to read this class from a
     * parcel; newArray returns an array of nulls.
     */
    public static final Creator<KownledgeOrderBean> CREATOR = new Creator<KownledgeOrderBean>() {
        @Override
        public KownledgeOrderBean createFromParcel(Parcel source) {
            return new KownledgeOrderBean(source);
        }

        @Override
        public KownledgeOrderBean[] newArray(int size) {
            return new KownledgeOrderBean[size];
        }
    };
}
