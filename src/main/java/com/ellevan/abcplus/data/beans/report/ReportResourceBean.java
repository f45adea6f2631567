/*
 * Bundles what a report concerns (the owner, the item id, title, image, description and report
 * type) and can travel as a Parcel or by Java serialization. It implements Parcelable directly, so
 * the Parcel holds no base class data; writeToParcel and the protected constructor handle the six
 * fields in one fixed order.
 */
package com.ellevan.abcplus.data.beans.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.report.ReportType;

import java.io.Serializable;

/**
 * What a report is about: the owner, the item and how it is shown on the report page.
 */
public class ReportResourceBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private UserInfoBean user;
    private String id;
    private String title;
    private String img;
    private String des;
    private ReportType type;

    public ReportResourceBean() {
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    /**
     * Takes every field at once; any argument may be null, and null is kept through a Parcel round
     * trip because the strings use writeString and the objects use writeValue.
     */
    public ReportResourceBean(UserInfoBean user, String id, String title, String img, String des, ReportType type) {
        this.user = user;
        this.id = id;
        this.title = title;
        this.img = img;
        this.des = des;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // user and type go through writeValue, which needs them to be of a kind it can write, such
        // as Parcelable or Serializable, and otherwise throws a RuntimeException.
        dest.writeValue(user);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(des);
        dest.writeValue(type);
    }

    @SuppressWarnings("unchecked")
    protected ReportResourceBean(Parcel in) {
        // Reads in the same order as writeToParcel (user, id, title, img, des, type); a mismatch
        // would hand, for example, the title to id.
        user = (UserInfoBean) in.readValue(ReportResourceBean.class.getClassLoader());
        id = in.readString();
        title = in.readString();
        img = in.readString();
        des = in.readString();
        type = (ReportType) in.readValue(ReportResourceBean.class.getClassLoader());
    }

    /**
     * Looked up by name when unparcelling; createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<ReportResourceBean> CREATOR = new Creator<ReportResourceBean>() {
        @Override
        public ReportResourceBean createFromParcel(Parcel source) {
            return new ReportResourceBean(source);
        }

        @Override
        public ReportResourceBean[] newArray(int size) {
            return new ReportResourceBean[size];
        }
    };
}
