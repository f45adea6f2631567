/*
 * Models one shop order (trade number, status, payment, goods, parties, address, refund, appeal,
 * deliveries and timestamps) as filled from JSON and passed between Android components as a
 * Parcel. writeToParcel and the protected constructor list the same fields in the same order after
 * the BaseListBean part. A Parcel has no field names, so any field added, removed or moved on one
 * side must be mirrored on the other. Nullable and nested members go through writeValue/readValue,
 * primitives through typed writes.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.WXPayInfo;
import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An order in the shop; a parent order holds its sub-orders.
 */
public class GoodsOrderBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so that a missing id stays null, and writeValue/readValue carry that null through the
     * Parcel; a primitive would turn it into 0.
     */
    private Long id;
    private String trade_no;
    /**
     * Free text here; this class does not compare it against any fixed set of values.
     */
    private String status;
    /**
     * pay_status and locked are plain ints; nothing here gives their values a meaning, and an
     * absent key reads as 0.
     */
    private int pay_status;
    private int locked;
    /**
     * Gson fills this from the JSON key parent_order; as a Boolean rather than a boolean it has
     * three states, and null (key absent) is not the same as false, with writeValue keeping the
     * null in the Parcel.
     */
    @SerializedName("parent_order")
    private Boolean parentOrder;
    /**
     * Written with writeValue and cast back on read, so SubGoodsOrder must be a type writeValue
     * can write and readValue can rebuild with this class loader.
     */
    private SubGoodsOrder sub_orders;
    private GoodsBean commodity;
    private String commodity_option;
    private int quantity;
    /**
     * total_amount and total_score are whole longs; this class does no arithmetic on them and
     * stores them as received.
     */
    private long total_amount;
    private long total_score;
    /**
     * user_id and shopkeeper_id sit beside the full user and shopkeeper objects; the ids are
     * primitives and survive a Parcel even when the objects are null.
     */
    private long user_id;
    private long shopkeeper_id;
    private UserInfoBean user;
    private UserInfoBean shopkeeper;
    private GoodsAddressBean address;
    private WXPayInfo pay_data;
    /**
     * A primitive long, so an absent comment_id reads as 0 and cannot be told apart from a real 0.
     */
    private long comment_id;
    private int refund_count;
    /**
     * Refund and GoodsOrderAppealBean are only Serializable, so writeValue stores them with Java
     * serialization, pulling in every nested list and object they hold.
     */
    private GoodsOrderBean.Refund refund;
    private GoodsOrderAppealBean appeal;
    /**
     * expresses holds the shipments themselves while expresses_count is a separate number; nothing
     * here keeps the two equal, so the count can differ from the list's size.
     */
    private List<ExpressInfoBean> expresses;
    private long expresses_count;
    private String express_at;
    /** When the buyer confirmed the receipt; empty until then. */
    private String receipt_at;
    private String expired_at;
    private String user_remark;
    private String created_at;
    /**
     * Written as a byte 1 or 0 and read back as true for any non-zero byte, so a chosen order
     * stays chosen after a Parcel round trip.
     */
    private boolean choosed;

    public GoodsOrderBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public Boolean getParentOrder() {
        return parentOrder;
    }

    public void setParentOrder(Boolean parentOrder) {
        this.parentOrder = parentOrder;
    }

    public SubGoodsOrder getSub_orders() {
        return sub_orders;
    }

    public void setSub_orders(SubGoodsOrder sub_orders) {
        this.sub_orders = sub_orders;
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

    public long getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(long total_amount) {
        this.total_amount = total_amount;
    }

    public long getTotal_score() {
        return total_score;
    }

    public void setTotal_score(long total_score) {
        this.total_score = total_score;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getShopkeeper_id() {
        return shopkeeper_id;
    }

    public void setShopkeeper_id(long shopkeeper_id) {
        this.shopkeeper_id = shopkeeper_id;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public UserInfoBean getShopkeeper() {
        return shopkeeper;
    }

    public void setShopkeeper(UserInfoBean shopkeeper) {
        this.shopkeeper = shopkeeper;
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

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public int getRefund_count() {
        return refund_count;
    }

    public void setRefund_count(int refund_count) {
        this.refund_count = refund_count;
    }

    public GoodsOrderBean.Refund getRefund() {
        return refund;
    }

    public void setRefund(GoodsOrderBean.Refund refund) {
        this.refund = refund;
    }

    public GoodsOrderAppealBean getAppeal() {
        return appeal;
    }

    public void setAppeal(GoodsOrderAppealBean appeal) {
        this.appeal = appeal;
    }

    public List<ExpressInfoBean> getExpresses() {
        return expresses;
    }

    public void setExpresses(List<ExpressInfoBean> expresses) {
        this.expresses = expresses;
    }

    public long getExpresses_count() {
        return expresses_count;
    }

    public void setExpresses_count(long expresses_count) {
        this.expresses_count = expresses_count;
    }

    public String getExpress_at() {
        return express_at;
    }

    public void setExpress_at(String express_at) {
        this.express_at = express_at;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getReceipt_at() {
        return receipt_at;
    }

    public void setReceipt_at(String receipt_at) {
        this.receipt_at = receipt_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    /** A refund asked for an order. */
    public static class Refund implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Refund's fields are not parcelled one by one: the whole object goes into the order's
         * Parcel as one serialized value, so every field here, including the lists, address and
         * refusal_reason, must itself be serializable.
         */
        private Long id;
        private String reason;
        private List<ImageBean> images;
        private GoodsOrderAppealBean refusal_reason;
        /**
         * pay_amount, pay_balance and pay_score are three separate long amounts; nothing here adds
         * them up or checks them against the order's totals.
         */
        private long pay_amount;
        private long pay_balance;
        private long pay_score;
        private String express_at;
        private String receipt_at;
        private GoodsAddressBean address;
        private List<NegotiateRefundBean> negotiates;
        /**
         * Like the order, the refund keeps its own expresses list and a separate expresses_count
         * that this class does not keep in step with the list.
         */
        private List<ExpressInfoBean> expresses;
        private long expresses_count;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public List<ImageBean> getImages() {
            return images;
        }

        public void setImages(List<ImageBean> images) {
            this.images = images;
        }

        public GoodsOrderAppealBean getRefusal_reason() {
            return refusal_reason;
        }

        public void setRefusal_reason(GoodsOrderAppealBean refusal_reason) {
            this.refusal_reason = refusal_reason;
        }

        public long getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(long pay_amount) {
            this.pay_amount = pay_amount;
        }

        public long getPay_balance() {
            return pay_balance;
        }

        public void setPay_balance(long pay_balance) {
            this.pay_balance = pay_balance;
        }

        public long getPay_score() {
            return pay_score;
        }

        public void setPay_score(long pay_score) {
            this.pay_score = pay_score;
        }

        public String getExpress_at() {
            return express_at;
        }

        public void setExpress_at(String express_at) {
            this.express_at = express_at;
        }

        public String getReceipt_at() {
            return receipt_at;
        }

        public void setReceipt_at(String receipt_at) {
            this.receipt_at = receipt_at;
        }

        public GoodsAddressBean getAddress() {
            return address;
        }

        public void setAddress(GoodsAddressBean address) {
            this.address = address;
        }

        public List<NegotiateRefundBean> getNegotiates() {
            return negotiates;
        }

        public void setNegotiates(List<NegotiateRefundBean> negotiates) {
            this.negotiates = negotiates;
        }

        public List<ExpressInfoBean> getExpresses() {
            return expresses;
        }

        public void setExpresses(List<ExpressInfoBean> expresses) {
            this.expresses = expresses;
        }

        public long getExpresses_count() {
            return expresses_count;
        }

        public void setExpresses_count(long expresses_count) {
            this.expresses_count = expresses_count;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part is written first and read first by super(in); everything after it follows
        // the field order of this method, which the constructor below mirrors line by line.
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
        dest.writeString(trade_no);
        dest.writeString(status);
        dest.writeInt(pay_status);
        dest.writeInt(locked);
        // parentOrder, sub_orders and commodity use writeValue so null survives; a type writeValue
        // cannot handle would throw a RuntimeException here at write time.
        dest.writeValue(parentOrder);
        dest.writeValue(sub_orders);
        dest.writeValue(commodity);
        dest.writeString(commodity_option);
        dest.writeInt(quantity);
        dest.writeLong(total_amount);
        dest.writeLong(total_score);
        dest.writeLong(user_id);
        dest.writeLong(shopkeeper_id);
        dest.writeValue(user);
        dest.writeValue(shopkeeper);
        dest.writeValue(address);
        dest.writeValue(pay_data);
        dest.writeLong(comment_id);
        dest.writeInt(refund_count);
        dest.writeValue(refund);
        dest.writeValue(appeal);
        // writeValue writes a List with each element in turn written by writeValue; null stays
        // null and an empty list is read back as an empty ArrayList.
        dest.writeValue(expresses);
        dest.writeLong(expresses_count);
        dest.writeString(express_at);
        dest.writeString(receipt_at);
        dest.writeString(expired_at);
        dest.writeString(user_remark);
        dest.writeString(created_at);
        // With choosed true this writes byte 1, and the constructor's readByte() != 0 turns it
        // back into true; false writes 0 and reads back false.
        dest.writeByte((byte) (choosed ? 1 : 0));
    }

    @SuppressWarnings("unchecked")
    protected GoodsOrderBean(Parcel in) {
        super(in);
        // Every readValue gets this class loader so the classes of nested objects can be found; a
        // value of the wrong type in the stream surfaces as a ClassCastException on the cast.
        id = (Long) in.readValue(GoodsOrderBean.class.getClassLoader());
        trade_no = in.readString();
        status = in.readString();
        pay_status = in.readInt();
        locked = in.readInt();
        parentOrder = (Boolean) in.readValue(GoodsOrderBean.class.getClassLoader());
        sub_orders = (SubGoodsOrder) in.readValue(GoodsOrderBean.class.getClassLoader());
        commodity = (GoodsBean) in.readValue(GoodsOrderBean.class.getClassLoader());
        commodity_option = in.readString();
        quantity = in.readInt();
        total_amount = in.readLong();
        total_score = in.readLong();
        user_id = in.readLong();
        shopkeeper_id = in.readLong();
        user = (UserInfoBean) in.readValue(GoodsOrderBean.class.getClassLoader());
        shopkeeper = (UserInfoBean) in.readValue(GoodsOrderBean.class.getClassLoader());
        address = (GoodsAddressBean) in.readValue(GoodsOrderBean.class.getClassLoader());
        pay_data = (WXPayInfo) in.readValue(GoodsOrderBean.class.getClassLoader());
        comment_id = in.readLong();
        refund_count = in.readInt();
        refund = (GoodsOrderBean.Refund) in.readValue(GoodsOrderBean.class.getClassLoader());
        appeal = (GoodsOrderAppealBean) in.readValue(GoodsOrderBean.class.getClassLoader());
        // Unchecked cast of the list that readValue returns, covered by @SuppressWarnings on the
        // constructor; the element types are not checked at this point.
        expresses = (List<ExpressInfoBean>) in.readValue(GoodsOrderBean.class.getClassLoader());
        expresses_count = in.readLong();
        express_at = in.readString();
        receipt_at = in.readString();
        expired_at = in.readString();
        user_remark = in.readString();
        created_at = in.readString();
        choosed = in.readByte() != 0;
    }

    /**
     * Android looks this field up by name to rebuild orders from a Parcel; createFromParcel calls
     * the protected constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<GoodsOrderBean> CREATOR = new Creator<GoodsOrderBean>() {
        @Override
        public GoodsOrderBean createFromParcel(Parcel source) {
            return new GoodsOrderBean(source);
        }

        @Override
        public GoodsOrderBean[] newArray(int size) {
            return new GoodsOrderBean[size];
        }
    };
}
