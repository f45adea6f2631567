/*
 * Holds one advert space, which is both parsed by Gson and stored as a row through
 * AllAdverListBeanDao, with its advert list kept in a single text column.
 */
package com.ellevan.abcplus.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The adverts of one advert space.
 */
public class AllAdverListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String space;
    /**
     * The Gson key is "adverts", while the Java field name, and so the DAO's column name, comes
     * from mRealAdvertListBeen.
     */
    @SerializedName("adverts")
    private List<RealAdvertListBean> mRealAdvertListBeen;

    public AllAdverListBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public List<RealAdvertListBean> getMRealAdvertListBeen() {
        return mRealAdvertListBeen;
    }

    public void setMRealAdvertListBeen(List<RealAdvertListBean> mRealAdvertListBeen) {
        this.mRealAdvertListBeen = mRealAdvertListBeen;
    }
}
