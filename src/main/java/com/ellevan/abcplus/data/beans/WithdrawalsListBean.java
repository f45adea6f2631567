/*
 * Holds one withdrawal record (id, amount, account, state and creation time) on top of
 * BaseListBean, and can be sent as a Parcelable. writeToParcel lets BaseListBean write its part
 * first and then appends these five fields. The Parcel constructor reads them back in the same
 * order after super(in), so the two must change together.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

public class WithdrawalsListBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private Long id;
    private long amount;
    private String account;
    private int state;
    private String created_at;

    public WithdrawalsListBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    /**
     * Writes BaseListBean's part first, and the Parcel constructor reads it first as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue is used because id is a boxed Long that may be null; it records the type with
        // the value, so null survives the round trip.
        dest.writeValue(id);
        dest.writeLong(amount);
        dest.writeString(account);
        dest.writeInt(state);
        dest.writeString(created_at);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, starting with BaseListBean's part through
     * super(in).
     */
    @SuppressWarnings("unchecked")
    protected WithdrawalsListBean(Parcel in) {
        super(in);
        // readValue returns Object, hence the cast to Long; a null that was written comes back as
        // null.
        id = (Long) in.readValue(WithdrawalsListBean.class.getClassLoader());
        amount = in.readLong();
        account = in.readString();
        state = in.readInt();
        created_at = in.readString();
    }

    /**
     * Android calls this to rebuild withdrawal records from a Parcel.
     */
    public static final Creator<WithdrawalsListBean> CREATOR = new Creator<WithdrawalsListBean>() {
        @Override
        public WithdrawalsListBean createFromParcel(Parcel source) {
            return new WithdrawalsListBean(source);
        }

        @Override
        public WithdrawalsListBean[] newArray(int size) {
            return new WithdrawalsListBean[size];
        }
    };
}
