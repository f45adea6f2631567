/*
 * Holds one user's verification record, filled by Gson from JSON and passed between Android
 * components either as a Parcel or through Java serialization. The outer object carries status,
 * texts, timestamps and contact fields, plus four nested sections: ID-card images and number;
 * organization name, address and certificate image; and two name/number pairs that reuse one class
 * for the person and owner sections. Parcel support is written by hand, so each writeToParcel and
 * its Parcel constructor must list the same fields in the same order. Each nested section is
 * written with writeParcelable and rebuilt through its own CREATOR.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.cache.CacheBean;

import java.io.Serializable;

/**
 * 认证类型
 */
public class VerifiedBean extends CacheBean implements Parcelable, Serializable {

    /**
     * Pins the Java serialization identity. A stream written under a different value fails to load
     * with InvalidClassException, so keep this value when only adding compatible fields.
     */
    private static final long serialVersionUID = 8258245331800324563L;

    /**
     * Known values of status. A fresh object already holds VERIFI_STATE_WAIT because status is
     * initialised to -1.
     */
    public static final int VERIFI_STATE_REFUSED = 0;  // 审核未通过
    public static final int VERIFI_STATE_SUCCESS = 1;  // 审核通过
    public static final int VERIFI_STATE_WAIT = -1;  // 等待审核

    /**
     * user_id : 54321
     * state : 10
     * desc : 这个家伙太懒了什么(限30字)
     * slogan : 一心一意
     * wait_message : 认证等待中提示文字
     * reject_message : 审核未通过文字
     * created_at : 2017-01-01 10:34:05
     * updated_at : 2017-01-02 10:34:05
     * type : person
     * real_name : 真实姓名可编辑
     * phone_number : 手机号
     * org : {"name":"中国电信","address":"地址可编辑"}
     * person : {"name":"记者/主播","number":""}
     * owner : {"name":"","number":"司机证号/行驶证号"}
     */

    private String icon;
    /**
     * Bound to the JSON key "state". Because the class has a no-arg constructor, Gson keeps the -1
     * initialiser when the key is absent, so a reply without "state" reads as waiting rather than
     * refused (0).
     */
    @SerializedName("state")
    private int status = -1;
    /**
     * Bound to the JSON key "desc". Renaming the Java field is harmless, but removing the
     * annotation would make Gson look for "description" instead.
     */
    @SerializedName("desc")
    private String description;
    // 认证中心数据自定义
    private String slogan = ""; // 一心一意
    private String wait_message; // 等待审核文字
    private String reject_message;  // 审核未通过文字
    private String created_at;
    private String updated_at;
    /**
     * A free-form string, not an enum. The combined value carries both tokens joined by a vertical
     * bar, so an exact match on "person" does not cover it.
     */
    private String type; // "person": 身份认证 "org" 组织认证 "person|org"的混合类型 "pm_owner" 车主认证
    private String real_name; // 真实姓名
    private String phone_number;
    /**
     * A primitive, so it is 0 rather than null when the JSON omits it. It is also the first value
     * in the Parcel layout.
     */
    private long user_id;
    // 身份认证
    private VerifyUserIDCardBean id_card;
    // 企业展示
    private VerifyOrgBean org;
    // 记者账号（身份认证）
    private VertifyUserBean person;
    // 司机基本信息
    private VertifyUserBean owner;

    public long getUser_id() {
        return user_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getWait_message() {
        return wait_message;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getReject_message() {
        return reject_message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getType() {
        return type;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public VerifyUserIDCardBean getId_card() {
        return id_card;
    }

    public VerifyOrgBean getOrg() {
        return org;
    }

    public VertifyUserBean getPerson() {
        return person;
    }

    public VertifyUserBean getOwner() {
        return owner;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setWait_message(String wait_message) {
        this.wait_message = wait_message;
    }

    public void setReject_message(String reject_message) {
        this.reject_message = reject_message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setId_card(VerifyUserIDCardBean id_card) {
        this.id_card = id_card;
    }

    public void setOrg(VerifyOrgBean org) {
        this.org = org;
    }

    public void setPerson(VertifyUserBean person) {
        this.person = person;
    }

    public void setOwner(VertifyUserBean owner) {
        this.owner = owner;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }


    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }


    /**
     * number : 身份证号码 加密
     */

    public static class VerifyUserIDCardBean implements Parcelable, Serializable {

        /**
         * Independent of the outer class's value, because each nested class is serialized with its
         * own identity.
         */
        private static final long serialVersionUID = 8258245331800323565L;

        private ImageBean front;
        private ImageBean rear;
        private String number;


        public ImageBean getFront() {
            return front;
        }

        public ImageBean getRear() {
            return rear;
        }

        public String getNumber() {
            return number;
        }

        public void setFront(ImageBean front) {
            this.front = front;
        }

        public void setRear(ImageBean rear) {
            this.rear = rear;
        }

        public void setNumber(String number) {
            this.number = number;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable stores the concrete class name before the image's data, and writes a
            // null marker for a null image. An absent front or rear image therefore round-trips as
            // null.
            dest.writeParcelable(this.front, flags);
            dest.writeParcelable(this.rear, flags);
            dest.writeString(this.number);
        }

        public VerifyUserIDCardBean() {
        }

        public VerifyUserIDCardBean(Parcel in) {
            // Reads must follow the write order front, rear, number; swapping two would shift
            // every later value. ImageBean's class loader is needed to resolve the class name
            // stored by writeParcelable.
            this.front = in.readParcelable(ImageBean.class.getClassLoader());
            this.rear = in.readParcelable(ImageBean.class.getClassLoader());
            this.number = in.readString();
        }

        /**
         * Parcel looks up this public static field by name when rebuilding the object. The outer
         * constructor's readParcelable call for id_card depends on it.
         */
        public static final Parcelable.Creator<VerifyUserIDCardBean> CREATOR = new Parcelable.Creator<VerifyUserIDCardBean>() {
            @Override
            public VerifyUserIDCardBean createFromParcel(Parcel source) {
                return new VerifyUserIDCardBean(source);
            }

            @Override
            public VerifyUserIDCardBean[] newArray(int size) {
                return new VerifyUserIDCardBean[size];
            }
        };
    }

    /**
     * name : 中国电信
     * address : 地址可编辑
     */

    public static class VerifyOrgBean implements Parcelable, Serializable {
        private static final long serialVersionUID = 8258245333800324564L;

        private String name;
        private String address;
        private ImageBean certificate;


        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public ImageBean getCertificate() {
            return certificate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCertificate(ImageBean certificate) {
            this.certificate = certificate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.address);
            // The certificate image goes last, matching the read order in the Parcel constructor
            // below.
            dest.writeParcelable(this.certificate, flags);
        }

        public VerifyOrgBean() {
        }

        public VerifyOrgBean(Parcel in) {
            this.name = in.readString();
            this.address = in.readString();
            this.certificate = in.readParcelable(ImageBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<VerifyOrgBean> CREATOR = new Parcelable.Creator<VerifyOrgBean>() {
            @Override
            public VerifyOrgBean createFromParcel(Parcel source) {
                return new VerifyOrgBean(source);
            }

            @Override
            public VerifyOrgBean[] newArray(int size) {
                return new VerifyOrgBean[size];
            }
        };
    }

    /**
     * name : 记者/主播
     * number :
     */

    public static class VertifyUserBean implements Serializable, Parcelable {

        private static final long serialVersionUID = 8258245331800324564L;

        private String name;
        private String number;


        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(String number) {
            this.number = number;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only two strings are written, and this same layout serves both the person and owner
            // sections of the outer bean.
            dest.writeString(this.name);
            dest.writeString(this.number);
        }

        public VertifyUserBean() {
        }

        public VertifyUserBean(Parcel in) {
            this.name = in.readString();
            this.number = in.readString();
        }

        public static final Parcelable.Creator<VertifyUserBean> CREATOR = new Parcelable.Creator<VertifyUserBean>() {
            @Override
            public VertifyUserBean createFromParcel(Parcel source) {
                return new VertifyUserBean(source);
            }

            @Override
            public VertifyUserBean[] newArray(int size) {
                return new VertifyUserBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors; none of these fields carries one.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is user_id, type, icon, status, then eight strings, then the four nested
        // sections. The Parcel constructor reads in this exact order, so any added field must go
        // into both methods at the same position.
        dest.writeLong(this.user_id);
        dest.writeString(this.type);
        dest.writeString(this.icon);
        // Written as a plain int, so the -1 waiting state survives the round trip unchanged.
        dest.writeInt(this.status);
        dest.writeString(this.description);
        dest.writeString(this.slogan);
        dest.writeString(this.wait_message);
        dest.writeString(this.reject_message);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.real_name);
        dest.writeString(this.phone_number);
        // A null section is written as a null marker and comes back as null. Callers must
        // therefore still check id_card, org, person and owner after unparceling.
        dest.writeParcelable(this.id_card, flags);
        dest.writeParcelable(this.org, flags);
        dest.writeParcelable(this.person, flags);
        dest.writeParcelable(this.owner, flags);
    }

    /**
     * Keeps the field initialisers (status -1, slogan empty), which Gson relies on when it builds
     * an instance from JSON.
     */
    public VerifiedBean() {
    }

    /**
     * Overwrites every field, including the initialised ones, so a slogan parcelled as null comes
     * back null, not empty.
     */
    public VerifiedBean(Parcel in) {
        this.user_id = in.readLong();
        this.type = in.readString();
        this.icon = in.readString();
        this.status = in.readInt();
        this.description = in.readString();
        this.slogan = in.readString();
        this.wait_message = in.readString();
        this.reject_message = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.real_name = in.readString();
        this.phone_number = in.readString();
        // Each nested class loader lets Parcel resolve the class name written by writeParcelable;
        // person and owner share VertifyUserBean.
        this.id_card = in.readParcelable(VerifyUserIDCardBean.class.getClassLoader());
        this.org = in.readParcelable(VerifyOrgBean.class.getClassLoader());
        this.person = in.readParcelable(VertifyUserBean.class.getClassLoader());
        this.owner = in.readParcelable(VertifyUserBean.class.getClassLoader());
    }

    /**
     * The entry point Android uses to rebuild a VerifiedBean from a Parcel, for example one
     * carried inside Intent extras or a Bundle.
     */
    public static final Creator<VerifiedBean> CREATOR = new Creator<VerifiedBean>() {
        @Override
        public VerifiedBean createFromParcel(Parcel source) {
            return new VerifiedBean(source);
        }

        @Override
        public VerifiedBean[] newArray(int size) {
            return new VerifiedBean[size];
        }
    };
}
