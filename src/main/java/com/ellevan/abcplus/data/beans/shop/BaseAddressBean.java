/*
 * Models one node of a region tree, with a code, a name and a list of child regions of the same
 * type, and carries the whole tree through a Parcel. Parcelling is recursive: writing the children
 * list makes writeValue write each child with its own writeToParcel, and reading rebuilds the
 * children through CREATOR.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;
import java.util.List;

/**
 * A region of the area list (province, city or county) with the regions under it.
 */
public class BaseAddressBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private List<BaseAddressBean> children;

    public BaseAddressBean() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BaseAddressBean> getChildren() {
        return children;
    }

    public void setChildren(List<BaseAddressBean> children) {
        this.children = children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
        dest.writeString(name);
        // null and an empty list stay distinct: null is written as a null tag and read back as
        // null, while an empty list comes back as an empty ArrayList.
        dest.writeValue(children);
    }

    @SuppressWarnings("unchecked")
    protected BaseAddressBean(Parcel in) {
        super(in);
        code = in.readString();
        name = in.readString();
        // This unchecked cast is why the constructor carries @SuppressWarnings; the class loader
        // lets readValue locate BaseAddressBean for each child.
        children = (List<BaseAddressBean>) in.readValue(BaseAddressBean.class.getClassLoader());
    }

    public static final Creator<BaseAddressBean> CREATOR = new Creator<BaseAddressBean>() {
        @Override
        public BaseAddressBean createFromParcel(Parcel source) {
            return new BaseAddressBean(source);
        }

        @Override
        public BaseAddressBean[] newArray(int size) {
            return new BaseAddressBean[size];
        }
    };
}
