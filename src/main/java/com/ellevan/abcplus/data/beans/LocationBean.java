/*
 * Holds one province or city with its id, parent id, name and an optional parent object. It
 * extends BaseListBean and builds on its parcel handling. getlocation formats the full place name,
 * and the parcel methods write this class's fields after the superclass's own.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A province or city of the area list; a city points at its province.
 */
public class LocationBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private int id;
    private int pid;
    private String name;
    /**
     * Nested copy of the parent place; it can be null, which getlocation treats as having no
     * province.
     */
    private LocationBean parent;

    public LocationBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocationBean getParent() {
        return parent;
    }

    public void setParent(LocationBean parent) {
        this.parent = parent;
    }

    /** The full place name: the province, then the city. */
    public static String getlocation(LocationBean location) {
        // Returns "" for null; with a named parent it joins the two names with a space, for
        // example parent "A" and city "B" give "A B"; with a null own name it gives "A " with a
        // trailing space.
        if (location == null) {
            return "";
        }
        if (location.getParent() == null || location.getParent().getName() == null) {
            return location.getName() == null ? "" : location.getName();
        }
        return location.getParent().getName() + " " + (location.getName() == null ? "" : location.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, so the Parcel constructor must call super(in)
        // before reading id, pid, name and parent.
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeInt(pid);
        dest.writeString(name);
        // writeValue parcels the parent as a nested LocationBean, including that parent's own
        // parent, so a null parent is written as a null value too.
        dest.writeValue(parent);
    }

    @SuppressWarnings("unchecked")
    protected LocationBean(Parcel in) {
        super(in);
        id = in.readInt();
        pid = in.readInt();
        name = in.readString();
        // The class loader lets readValue find LocationBean when it rebuilds the nested parent.
        parent = (LocationBean) in.readValue(LocationBean.class.getClassLoader());
    }

    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel source) {
            return new LocationBean(source);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
