/*
 * A circle's data as carried between screens: its identity and text, three images, several status
 * strings, the creator, follow state, counts, amounts, a nested review copy and a category. It
 * extends BaseListBean: writeToParcel writes the base data first, then every field in a fixed
 * order, and the Parcel constructor reads them back in exactly that order. Helper getters turn the
 * image objects into URLs and the status string into isPassed.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;

/**
 * A circle (topic group).
 */
public class CircleListBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it may be null; it is parcelled with writeValue to keep that null.
     */
    private Long id;
    private String name;
    private String desc;
    private ImageBean logo;
    private ImageBean bg;
    private ImageBean avatar;
    /**
     * Compared with "passed" by isPassed; other values are only carried through.
     */
    private String status;
    private String visible;
    private String join_mode;
    private String apply_for_status;
    private String publish_permission;
    private String reject_remark;
    /**
     * Primitive, yet its getter and setter use Long, so the value is boxed and unboxed on each
     * call.
     */
    private long creator_user_id;
    private UserInfoBean creator_user;
    private boolean has_followed;
    private int followers_count;
    private int feeds_count;
    private int logs_count;
    private long expense;
    private long reward_amount_count;
    private UserInfoBean first_log;
    /**
     * Another CircleListBean nested inside this one; when present it is parcelled recursively.
     */
    private CircleListBean review;
    private String topic_category_id;
    private CircleCategoryBean category;

    public CircleListBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ImageBean getLogo() {
        return logo;
    }

    public void setLogo(ImageBean logo) {
        this.logo = logo;
    }

    public ImageBean getBg() {
        return bg;
    }

    public void setBg(ImageBean bg) {
        this.bg = bg;
    }

    public ImageBean getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageBean avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(String join_mode) {
        this.join_mode = join_mode;
    }

    public String getApply_for_status() {
        return apply_for_status;
    }

    public void setApply_for_status(String apply_for_status) {
        this.apply_for_status = apply_for_status;
    }

    public String getPublish_permission() {
        return publish_permission;
    }

    public void setPublish_permission(String publish_permission) {
        this.publish_permission = publish_permission;
    }

    public String getReject_remark() {
        return reject_remark;
    }

    public void setReject_remark(String reject_remark) {
        this.reject_remark = reject_remark;
    }

    /**
     * Boxes the primitive, so this never returns null.
     */
    public Long getCreator_user_id() {
        return creator_user_id;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setCreator_user_id(Long creator_user_id) {
        this.creator_user_id = creator_user_id;
    }

    public UserInfoBean getCreator_user() {
        return creator_user;
    }

    public void setCreator_user(UserInfoBean creator_user) {
        this.creator_user = creator_user;
    }

    /**
     * Same field as isHas_followed; the two getters always agree.
     */
    public boolean getHas_followed() {
        return has_followed;
    }

    public boolean isHas_followed() {
        return has_followed;
    }

    public void setHas_followed(boolean has_followed) {
        this.has_followed = has_followed;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public int getFeeds_count() {
        return feeds_count;
    }

    public void setFeeds_count(int feeds_count) {
        this.feeds_count = feeds_count;
    }

    public int getLogs_count() {
        return logs_count;
    }

    public void setLogs_count(int logs_count) {
        this.logs_count = logs_count;
    }

    public long getExpense() {
        return expense;
    }

    public void setExpense(long expense) {
        this.expense = expense;
    }

    public long getReward_amount_count() {
        return reward_amount_count;
    }

    public void setReward_amount_count(long reward_amount_count) {
        this.reward_amount_count = reward_amount_count;
    }

    public UserInfoBean getFirst_log() {
        return first_log;
    }

    public void setFirst_log(UserInfoBean first_log) {
        this.first_log = first_log;
    }

    public CircleListBean getReview() {
        return review;
    }

    public void setReview(CircleListBean review) {
        this.review = review;
    }

    /**
     * Sets only the id; every other field keeps its default.
     */
    public CircleListBean(Long id) {
        this.id = id;
    }

    /**
     * Sets only the id, name and logo; the other fields stay at their defaults.
     */
    public CircleListBean(Long id, String name, ImageBean logo) {
        this.id = id;
        this.name = name;
        this.logo = logo;
    }

    public String getLogoUrl() {
        // A missing logo gives null instead of throwing.
        return logo == null ? null : logo.getUrl();
    }

    public String getLogoFormatUrl() {
        // Applies no extra formatting, so the result always equals getLogoUrl().
        return getLogoUrl();
    }

    public String getBgUrl() {
        // A missing background gives null instead of throwing.
        return bg == null ? null : bg.getUrl();
    }

    /** The circle passed review and is open. */
    public boolean isPassed() {
        // The constant comes first, so a null status gives false. The match is case-sensitive:
        // "Passed" gives false.
        return "passed".equals(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTopic_category_id() {
        return topic_category_id;
    }

    public void setTopic_category_id(String topic_category_id) {
        this.topic_category_id = topic_category_id;
    }

    public CircleCategoryBean getCategory() {
        return category;
    }

    public void setCategory(CircleCategoryBean category) {
        this.category = category;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base data is written first, matching super(in) at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        // Boxed values and objects use writeValue so nulls survive; primitives below use typed
        // writes.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeValue(logo);
        dest.writeValue(bg);
        dest.writeValue(avatar);
        dest.writeString(status);
        dest.writeString(visible);
        dest.writeString(join_mode);
        dest.writeString(apply_for_status);
        dest.writeString(publish_permission);
        dest.writeString(reject_remark);
        // Written as a plain long; this matches readLong in the constructor.
        dest.writeLong(creator_user_id);
        dest.writeValue(creator_user);
        // The boolean is stored as byte 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (has_followed ? 1 : 0));
        dest.writeInt(followers_count);
        dest.writeInt(feeds_count);
        dest.writeInt(logs_count);
        dest.writeLong(expense);
        dest.writeLong(reward_amount_count);
        dest.writeValue(first_log);
        // A nested review goes through its own writeToParcel, so a chain of reviews is written in
        // full.
        dest.writeValue(review);
        dest.writeString(topic_category_id);
        // The category is written last, and it is read last.
        dest.writeValue(category);
    }

    @SuppressWarnings("unchecked")
    protected CircleListBean(Parcel in) {
        // Must come first so the parcel position lines up with the base data written by
        // super.writeToParcel.
        super(in);
        id = (Long) in.readValue(CircleListBean.class.getClassLoader());
        name = in.readString();
        desc = in.readString();
        logo = (ImageBean) in.readValue(CircleListBean.class.getClassLoader());
        bg = (ImageBean) in.readValue(CircleListBean.class.getClassLoader());
        avatar = (ImageBean) in.readValue(CircleListBean.class.getClassLoader());
        status = in.readString();
        visible = in.readString();
        join_mode = in.readString();
        apply_for_status = in.readString();
        publish_permission = in.readString();
        reject_remark = in.readString();
        // Read with readLong to match the writeLong above, not writeValue.
        creator_user_id = in.readLong();
        creator_user = (UserInfoBean) in.readValue(CircleListBean.class.getClassLoader());
        has_followed = in.readByte() != 0;
        followers_count = in.readInt();
        feeds_count = in.readInt();
        logs_count = in.readInt();
        expense = in.readLong();
        reward_amount_count = in.readLong();
        first_log = (UserInfoBean) in.readValue(CircleListBean.class.getClassLoader());
        // Reading the nested review goes back through this class's CREATOR, found with this class
        // loader.
        review = (CircleListBean) in.readValue(CircleListBean.class.getClassLoader());
        topic_category_id = in.readString();
        category = (CircleCategoryBean) in.readValue(CircleListBean.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<CircleListBean> CREATOR = new Creator<CircleListBean>() {
        @Override
        public CircleListBean createFromParcel(Parcel source) {
            return new CircleListBean(source);
        }

        @Override
        public CircleListBean[] newArray(int size) {
            return new CircleListBean[size];
        }
    };
}
