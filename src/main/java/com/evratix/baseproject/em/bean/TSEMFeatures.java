/*
 * Bundles a type string, an id and two optional nested payloads into one Parcelable object so it
 * can be passed through Android Parcels. The data bean holds a title, a description, an image, a
 * price, points and flags; the activity bean holds event details and counters. Each class writes
 * its fields in a fixed sequence in writeToParcel, and its Parcel constructor reads them back in
 * that same sequence. The outer class hands each nested payload to that payload's own CREATOR
 * through writeParcelable and readParcelable. getData creates an empty data bean on demand, while
 * activity stays null until it is set.
 */
package com.evratix.baseproject.em.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TSEMFeatures implements Parcelable {
    /**
     * The three constants are candidate values for type; nothing here checks that type holds one
     * of them.
     */
    public static final String TYPE_GOODS = "send_goods";
    public static final String TYPE_ACTIVITY = "send_activity";
    public static final String TYPE_CIRCLE = "send_circle";

    private int id;
    /**
     * Starts as TYPE_GOODS for no-arg construction; the Parcel constructor replaces it with
     * whatever string was written, which may be null.
     */
    private String type = TYPE_GOODS;
    private EMDataBean data;
    private EMActivityBean activity;

    public int getId() {
        return id;
    }

    public TSEMFeatures() {
    }

    public EMActivityBean getActivity() {
        return activity;
    }

    public void setActivity(EMActivityBean activity) {
        this.activity = activity;
    }

    public EMDataBean getData() {
        // Creates and stores an empty bean on first access, so repeated calls return the same
        // instance and changes made through it are included by writeToParcel.
        return data == null ? data = new EMDataBean() : data;
    }

    public void setData(EMDataBean data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The framework looks this field up by the name CREATOR when unmarshalling, so it must stay
     * public, static and named exactly this.
     */
    public static final Creator<TSEMFeatures> CREATOR = new Creator<TSEMFeatures>() {
        @Override
        public TSEMFeatures createFromParcel(Parcel source) {
            return new TSEMFeatures(source);
        }

        @Override
        public TSEMFeatures[] newArray(int size) {
            return new TSEMFeatures[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so the order type, id, data, activity must match the Parcel
        // constructor exactly; reordering either side shifts every later field.
        dest.writeString(this.type);
        dest.writeInt(this.id);
        // writeParcelable records the bean's class name before its contents, and a null data or
        // activity comes back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeParcelable(this.activity, flags);
    }

    public TSEMFeatures(Parcel in) {
        this.type = in.readString();
        this.id = in.readInt();
        // The nested bean's class loader is passed so readParcelable can resolve the class name
        // that writeParcelable stored.
        this.data = in.readParcelable(EMDataBean.class.getClassLoader());
        this.activity = in.readParcelable(EMActivityBean.class.getClassLoader());
    }

    /**
     * Its fields are boxed so that each value can be absent, and writeValue and readValue carry
     * that null through the Parcel.
     */
    public static class EMDataBean implements Parcelable {

        private String title;
        private String des;
        /**
         * Defaults to false only for new instances; a Parcel round trip restores whatever was
         * written, including null after setVideo(null).
         */
        private Boolean isVideo = false;
        private String image;
        private Integer price;
        private Integer points;
        private Boolean isSend;

        public String getDes() {
            return des;
        }

        public String getImage() {
            return image;
        }

        public Integer getPoints() {
            return points;
        }

        public Integer getPrice() {
            return price;
        }

        /**
         * Returns the boxed flag unchanged; it is null when never set, so callers that unbox it
         * must check first.
         */
        public Boolean getSend() {
            return isSend;
        }

        public String getTitle() {
            return title;
        }

        public Boolean getVideo() {
            return isVideo;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setPoints(Integer points) {
            this.points = points;
        }

        public void setPrice(Integer price) {
            this.price = price;
        }

        public void setSend(Boolean send) {
            isSend = send;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideo(Boolean video) {
            isVideo = video;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.des);
            // writeValue tags each boxed value with its type, so a price of 0 and a null price
            // stay distinct after a round trip.
            dest.writeValue(this.isVideo);
            dest.writeString(this.image);
            dest.writeValue(this.price);
            dest.writeValue(this.points);
            dest.writeValue(this.isSend);
        }

        public EMDataBean() {
        }

        /**
         * Reads in the same order as writeToParcel: title, des, isVideo, image, price, points,
         * isSend.
         */
        public EMDataBean(Parcel in) {
            this.title = in.readString();
            this.des = in.readString();
            this.isVideo = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.image = in.readString();
            this.price = (Integer) in.readValue(Integer.class.getClassLoader());
            this.points = (Integer) in.readValue(Integer.class.getClassLoader());
            this.isSend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        public static final Creator<EMDataBean> CREATOR = new Creator<EMDataBean>() {
            @Override
            public EMDataBean createFromParcel(Parcel source) {
                return new EMDataBean(source);
            }

            @Override
            public EMDataBean[] newArray(int size) {
                return new EMDataBean[size];
            }
        };
    }

    /**
     * Unlike EMDataBean, the counters and expense here are primitives, so they default to 0 and
     * can never be null.
     */
    public static class EMActivityBean implements Parcelable {


        private boolean wantJoin;
        private int want_joins_count;
        private int interesteds_count;
        private Boolean isSend;
        private String title;// 活动名称,
        private String image;// 封面,
        private String date;//时间
        private String area;//所属区域,
        private String address;// 详细地址,
        private int expense;// 消费,

        public String getAddress() {
            return address;
        }

        public String getArea() {
            return area;
        }

        public String getDate() {
            return date;
        }

        public int getExpense() {
            return expense;
        }

        public String getImage() {
            return image;
        }

        public int getInteresteds_count() {
            return interesteds_count;
        }

        public Boolean getSend() {
            return isSend;
        }

        public String getTitle() {
            return title;
        }

        public int getWant_joins_count() {
            return want_joins_count;
        }

        public boolean isWantJoin() {
            return wantJoin;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setExpense(int expense) {
            this.expense = expense;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setInteresteds_count(int interesteds_count) {
            this.interesteds_count = interesteds_count;
        }

        public void setSend(Boolean send) {
            isSend = send;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWantJoin(boolean wantJoin) {
            this.wantJoin = wantJoin;
        }

        public void setWant_joins_count(int want_joins_count) {
            this.want_joins_count = want_joins_count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order differs from the field declaration order; the Parcel constructor
            // follows this write order, not the declarations.
            dest.writeString(this.title);
            dest.writeString(this.image);
            dest.writeString(this.date);
            dest.writeString(this.area);
            dest.writeString(this.address);
            dest.writeInt(this.expense);
            // The flag is stored as a single byte: true becomes 1 and false becomes 0, and on
            // reading any nonzero byte becomes true.
            dest.writeByte(this.wantJoin ? (byte) 1 : (byte) 0);
            dest.writeInt(this.want_joins_count);
            dest.writeInt(this.interesteds_count);
            // isSend is the only boxed field in this bean and is written last with writeValue, so
            // a null value is preserved.
            dest.writeValue(this.isSend);
        }

        public EMActivityBean() {
        }

        /**
         * Mirrors writeToParcel field by field; any added field must sit at the same position on
         * both sides.
         */
        public EMActivityBean(Parcel in) {
            this.title = in.readString();
            this.image = in.readString();
            this.date = in.readString();
            this.area = in.readString();
            this.address = in.readString();
            this.expense = in.readInt();
            this.wantJoin = in.readByte() != 0;
            this.want_joins_count = in.readInt();
            this.interesteds_count = in.readInt();
            this.isSend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        public static final Creator<EMActivityBean> CREATOR = new Creator<EMActivityBean>() {
            @Override
            public EMActivityBean createFromParcel(Parcel source) {
                return new EMActivityBean(source);
            }

            @Override
            public EMActivityBean[] newArray(int size) {
                return new EMActivityBean[size];
            }
        };
    }
}
