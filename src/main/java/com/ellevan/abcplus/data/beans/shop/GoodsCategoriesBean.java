/*
 * Holds one shop category parsed from JSON and passes it through a Parcel or through Java
 * serialization. The category carries a name, a sort value, several item counts, text timestamps,
 * an icon and a selection flag. writeToParcel and the Parcel constructor handle the same fields in
 * the same order. GoodsBean restores its category field from a Parcel with readParcelable.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;

public class GoodsCategoriesBean implements Parcelable,Serializable {
    /**
     * Keeps previously serialized category data readable. Changing this value makes that data fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6689840115815661268L;


    /**
     * id : 1
     * name : 游戏
     * sort : 1
     * selling_count : 20
     * trashed_count : 0
     * commodities_count : 20
     * created_at : 2018-07-25 13:22:00
     * updated_at : 2018-07-25 13:22:00
     * deleted_at : null
     * user_selling_count : 0
     * user_trashed_count : 0
     * user_commodities_count : 0
     * count_by_user_id : 0
     */

    private Long id;
    private String name;
    private int sort;
    private int selling_count;
    private int trashed_count;
    private int commodities_count;
    /**
     * Timestamps stay as the server's text, such as 2018-07-25 13:22:00 in the sample above, and
     * are never parsed in this class.
     */
    private String created_at;
    private String updated_at;
    private String deleted_at;
    private int user_selling_count;
    private int user_trashed_count;
    private int user_commodities_count;
    private int count_by_user_id;
    /* 图标 */
    private ImageBean icon;

    /* 是否已经被选择 */
    private boolean choosed;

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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSelling_count() {
        return selling_count;
    }

    public void setSelling_count(int selling_count) {
        this.selling_count = selling_count;
    }

    public int getTrashed_count() {
        return trashed_count;
    }

    public void setTrashed_count(int trashed_count) {
        this.trashed_count = trashed_count;
    }

    public int getCommodities_count() {
        return commodities_count;
    }

    public void setCommodities_count(int commodities_count) {
        this.commodities_count = commodities_count;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public int getUser_selling_count() {
        return user_selling_count;
    }

    public void setUser_selling_count(int user_selling_count) {
        this.user_selling_count = user_selling_count;
    }

    public int getUser_trashed_count() {
        return user_trashed_count;
    }

    public void setUser_trashed_count(int user_trashed_count) {
        this.user_trashed_count = user_trashed_count;
    }

    public int getUser_commodities_count() {
        return user_commodities_count;
    }

    public void setUser_commodities_count(int user_commodities_count) {
        this.user_commodities_count = user_commodities_count;
    }

    public int getCount_by_user_id() {
        return count_by_user_id;
    }

    public void setCount_by_user_id(int count_by_user_id) {
        this.count_by_user_id = count_by_user_id;
    }

    public ImageBean getIcon() {
        return icon;
    }

    public void setIcon(ImageBean icon) {
        this.icon = icon;
    }

    /**
     * The selection flag is not in the sample JSON. It is still parcelled as a byte, so a
     * selection survives a Parcel round trip.
     */
    public boolean isChoosed() {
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
        // id goes through writeValue so a null id survives. The int counts use writeInt, and the
        // strings use writeString, which also carries null.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.sort);
        dest.writeInt(this.selling_count);
        dest.writeInt(this.trashed_count);
        dest.writeInt(this.commodities_count);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.deleted_at);
        dest.writeInt(this.user_selling_count);
        dest.writeInt(this.user_trashed_count);
        dest.writeInt(this.user_commodities_count);
        dest.writeInt(this.count_by_user_id);
        dest.writeParcelable(this.icon, flags);
        dest.writeByte(this.choosed ? (byte) 1 : (byte) 0);
    }

    public GoodsCategoriesBean() {
    }

    public GoodsCategoriesBean(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on only one side shifts every later read.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.sort = in.readInt();
        this.selling_count = in.readInt();
        this.trashed_count = in.readInt();
        this.commodities_count = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.deleted_at = in.readString();
        this.user_selling_count = in.readInt();
        this.user_trashed_count = in.readInt();
        this.user_commodities_count = in.readInt();
        this.count_by_user_id = in.readInt();
        this.icon = in.readParcelable(ImageBean.class.getClassLoader());
        this.choosed = in.readByte() != 0;
    }

    /**
     * readParcelable finds this creator when GoodsBean restores its category.
     */
    public static final Parcelable.Creator<GoodsCategoriesBean> CREATOR = new Parcelable.Creator<GoodsCategoriesBean>() {
        @Override
        public GoodsCategoriesBean createFromParcel(Parcel source) {
            return new GoodsCategoriesBean(source);
        }

        @Override
        public GoodsCategoriesBean[] newArray(int size) {
            return new GoodsCategoriesBean[size];
        }
    };

    /**
     * Sets every field except choosed, which keeps its default of false.
     */
    public GoodsCategoriesBean(Long id, String name, int sort, int selling_count, int trashed_count, int commodities_count, String created_at, String updated_at, String deleted_at, int user_selling_count, int user_trashed_count, int user_commodities_count, int count_by_user_id, ImageBean icon) {
        this.id = id;
        this.name = name;
        this.sort = sort;
        this.selling_count = selling_count;
        this.trashed_count = trashed_count;
        this.commodities_count = commodities_count;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.user_selling_count = user_selling_count;
        this.user_trashed_count = user_trashed_count;
        this.user_commodities_count = user_commodities_count;
        this.count_by_user_id = count_by_user_id;
        this.icon = icon;
    }
}
