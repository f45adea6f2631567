/*
 * Carries a flat set of fields (id, state, type, amount and four strings) and passes them between
 * Android components by extending BaseListBean with its own Parcel fields. writeToParcel lets the
 * parent write first and then appends this class's fields. The Parcel constructor reads the
 * parent's part and then the same fields in the same order, and CREATOR hands that constructor to
 * the framework. Adding, removing or reordering a field means changing both methods together, or
 * every later field is read from the wrong position.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * One record of the user's wallet flow.
 */
public class RechargeSuccessV2Bean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null; writeValue stores a type tag with it, so a null id comes back as
     * null, where writeLong would fail on unboxing.
     */
    private Long id;
    private int state;
    private int type;
    private long amount;
    private String target_type;
    private String title;
    private String body;
    private String created_at;

    public RechargeSuccessV2Bean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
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
        // The parent's fields must come first because the Parcel constructor calls super(in)
        // before reading any of its own.
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
        dest.writeInt(state);
        dest.writeInt(type);
        dest.writeLong(amount);
        dest.writeString(target_type);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(created_at);
    }

    @SuppressWarnings("unchecked")
    protected RechargeSuccessV2Bean(Parcel in) {
        super(in);
        // readValue returns whatever writeValue tagged, a Long or null, which is then cast.
        id = (Long) in.readValue(RechargeSuccessV2Bean.class.getClassLoader());
        state = in.readInt();
        type = in.readInt();
        // Read with readLong to match writeLong; readInt here would consume only four of the eight
        // bytes and shift every string after it.
        amount = in.readLong();
        target_type = in.readString();
        title = in.readString();
        body = in.readString();
        created_at = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<RechargeSuccessV2Bean> CREATOR = new Creator<RechargeSuccessV2Bean>() {
        @Override
        public RechargeSuccessV2Bean createFromParcel(Parcel source) {
            return new RechargeSuccessV2Bean(source);
        }

        @Override
        public RechargeSuccessV2Bean[] newArray(int size) {
            return new RechargeSuccessV2Bean[size];
        }
    };
}
