/*
 * Cart line that can travel both by Java serialization and through an Android Parcel.
 * writeToParcel writes the parent's fields and then its own in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A line of the shopping cart.
 */
public class ShoppingCartOrderBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private int id;
    private int commodity_id;
    private GoodsBean commodity;
    private String commodity_option;
    private int quantity;
    private boolean choosed;

    public ShoppingCartOrderBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(int commodity_id) {
        this.commodity_id = commodity_id;
    }

    public GoodsBean getCommodity() {
        return commodity;
    }

    public void setCommodity(GoodsBean commodity) {
        this.commodity = commodity;
    }

    public String getCommodity_option() {
        return commodity_option;
    }

    public void setCommodity_option(String commodity_option) {
        this.commodity_option = commodity_option;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean getChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(in) before reading its
        // own; a new field must be added at the same position in both methods, or every later read
        // is shifted.
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeInt(commodity_id);
        // writeValue records the value's type along with it, so a null commodity is written and
        // read back as null.
        dest.writeValue(commodity);
        dest.writeString(commodity_option);
        dest.writeInt(quantity);
        // choosed is sent as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (choosed ? 1 : 0));
    }

    @SuppressWarnings("unchecked")
    protected ShoppingCartOrderBean(Parcel in) {
        super(in);
        id = in.readInt();
        commodity_id = in.readInt();
        // The class loader lets readValue resolve the GoodsBean class; the cast holds only if a
        // GoodsBean or null was written.
        commodity = (GoodsBean) in.readValue(ShoppingCartOrderBean.class.getClassLoader());
        commodity_option = in.readString();
        quantity = in.readInt();
        choosed = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray returns an array
     * of nulls.
     */
    public static final Creator<ShoppingCartOrderBean> CREATOR = new Creator<ShoppingCartOrderBean>() {
        @Override
        public ShoppingCartOrderBean createFromParcel(Parcel source) {
            return new ShoppingCartOrderBean(source);
        }

        @Override
        public ShoppingCartOrderBean[] newArray(int size) {
            return new ShoppingCartOrderBean[size];
        }
    };
}
