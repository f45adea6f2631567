/*
 * Holds one shipment of an order: the company, the tracking number, the list of trace entries and
 * the creation time. The Parcel holds the base part, then id, company, number, infos and
 * created_at, and the protected constructor must read them back in exactly that order.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;
import java.util.List;

/**
 * A delivery of an order.
 */
public class ExpressInfoBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so writeValue/readValue keep a null id apart from 0.
     */
    private Long id;
    private ExpressCompany company;
    private String number;
    private List<ExpressDetailBean> infos;
    private String created_at;

    public ExpressInfoBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ExpressCompany getCompany() {
        return company;
    }

    public void setCompany(ExpressCompany company) {
        this.company = company;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<ExpressDetailBean> getInfos() {
        return infos;
    }

    public void setInfos(List<ExpressDetailBean> infos) {
        this.infos = infos;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
        dest.writeValue(company);
        dest.writeString(number);
        // writeValue writes the list element by element, each ExpressDetailBean through its own
        // writeToParcel; a null list stays null and an empty one comes back as an empty ArrayList.
        dest.writeValue(infos);
        dest.writeString(created_at);
    }

    @SuppressWarnings("unchecked")
    protected ExpressInfoBean(Parcel in) {
        super(in);
        id = (Long) in.readValue(ExpressInfoBean.class.getClassLoader());
        // The readValue calls here need the class loader so that ExpressCompany and
        // ExpressDetailBean can be found when the nested objects are rebuilt.
        company = (ExpressCompany) in.readValue(ExpressInfoBean.class.getClassLoader());
        number = in.readString();
        infos = (List<ExpressDetailBean>) in.readValue(ExpressInfoBean.class.getClassLoader());
        created_at = in.readString();
    }

    public static final Creator<ExpressInfoBean> CREATOR = new Creator<ExpressInfoBean>() {
        @Override
        public ExpressInfoBean createFromParcel(Parcel source) {
            return new ExpressInfoBean(source);
        }

        @Override
        public ExpressInfoBean[] newArray(int size) {
            return new ExpressInfoBean[size];
        }
    };
}
