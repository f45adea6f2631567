/*
 * Holds a feed draft as two int codes, a list of ImageBean, a VideoInfo, a list of CircleListBean
 * and up to six attached beans. It can travel both as Parcelable and as Serializable.
 * writeToParcel writes the two ints and then each object field with writeValue. The Parcel
 * constructor reads them back in exactly that order, and CREATOR exposes that constructor to the
 * framework. Four of the attached beans are public fields that also have getters and setters, so
 * they can be assigned directly.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.qa.QABean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.evratix.baseproject.base.ImageBean;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A feed being composed: its kind, pictures or video, and what it is posted with.
 */
public class SendDynamicDataBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Plain int codes that this class only stores and parcels; their meaning comes from the code
     * that fills them.
     */
    private int dynamicBelong;
    private int dynamicType;
    /**
     * Written with writeValue, which records a type tag and writes null as null, so a draft with
     * no pictures comes back with null here rather than an empty list.
     */
    private List<ImageBean> dynamicPrePhotos;
    private VideoInfo videoInfo;
    private List<CircleListBean> topics;
    private GoodsBean goodsBean;
    public KownledgeBean mKownledgeBean;
    private QATopicListBean qaTopicListBean;
    public InfoBean mInfoBean;
    public ActivitiesBean mActivitiesBean;
    public QABean mQabean;

    public SendDynamicDataBean() {
    }

    public int getDynamicBelong() {
        return dynamicBelong;
    }

    public void setDynamicBelong(int dynamicBelong) {
        this.dynamicBelong = dynamicBelong;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public List<ImageBean> getDynamicPrePhotos() {
        return dynamicPrePhotos;
    }

    public void setDynamicPrePhotos(List<ImageBean> dynamicPrePhotos) {
        this.dynamicPrePhotos = dynamicPrePhotos;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public List<CircleListBean> getTopics() {
        return topics;
    }

    public void setTopics(List<CircleListBean> topics) {
        this.topics = topics;
    }

    public GoodsBean getGoodsBean() {
        return goodsBean;
    }

    public void setGoodsBean(GoodsBean goodsBean) {
        this.goodsBean = goodsBean;
    }

    public KownledgeBean getmKownledgeBean() {
        return mKownledgeBean;
    }

    public void setmKownledgeBean(KownledgeBean mKownledgeBean) {
        this.mKownledgeBean = mKownledgeBean;
    }

    public QATopicListBean getQATopicListBean() {
        return qaTopicListBean;
    }

    public void setQATopicListBean(QATopicListBean qaTopicListBean) {
        this.qaTopicListBean = qaTopicListBean;
    }

    public InfoBean getmInfoBean() {
        return mInfoBean;
    }

    public void setmInfoBean(InfoBean mInfoBean) {
        this.mInfoBean = mInfoBean;
    }

    public ActivitiesBean getmActivitiesBean() {
        return mActivitiesBean;
    }

    public void setmActivitiesBean(ActivitiesBean mActivitiesBean) {
        this.mActivitiesBean = mActivitiesBean;
    }

    public QABean getmQabean() {
        return mQabean;
    }

    public void setmQabean(QABean mQabean) {
        this.mQabean = mQabean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is the contract: the constructor reads in this same sequence, so a field added
        // here must be read at the same position there.
        dest.writeInt(dynamicBelong);
        dest.writeInt(dynamicType);
        // writeValue accepts only kinds Parcel knows, such as Parcelable, Serializable, lists and
        // boxed primitives; a list or bean of any other kind makes this call throw.
        dest.writeValue(dynamicPrePhotos);
        dest.writeValue(videoInfo);
        dest.writeValue(topics);
        dest.writeValue(goodsBean);
        dest.writeValue(mKownledgeBean);
        dest.writeValue(qaTopicListBean);
        dest.writeValue(mInfoBean);
        dest.writeValue(mActivitiesBean);
        dest.writeValue(mQabean);
    }

    @SuppressWarnings("unchecked")
    protected SendDynamicDataBean(Parcel in) {
        dynamicBelong = in.readInt();
        dynamicType = in.readInt();
        // readValue rebuilds a written list as a new ArrayList; the cast is unchecked, so the
        // elements are only whatever was written.
        dynamicPrePhotos = (List<ImageBean>) in.readValue(SendDynamicDataBean.class.getClassLoader());
        // This class's loader is passed so Parcel can resolve the app's own classes, such as
        // VideoInfo, while reading.
        videoInfo = (VideoInfo) in.readValue(SendDynamicDataBean.class.getClassLoader());
        topics = (List<CircleListBean>) in.readValue(SendDynamicDataBean.class.getClassLoader());
        goodsBean = (GoodsBean) in.readValue(SendDynamicDataBean.class.getClassLoader());
        mKownledgeBean = (KownledgeBean) in.readValue(SendDynamicDataBean.class.getClassLoader());
        qaTopicListBean = (QATopicListBean) in.readValue(SendDynamicDataBean.class.getClassLoader());
        mInfoBean = (InfoBean) in.readValue(SendDynamicDataBean.class.getClassLoader());
        mActivitiesBean = (ActivitiesBean) in.readValue(SendDynamicDataBean.class.getClassLoader());
        mQabean = (QABean) in.readValue(SendDynamicDataBean.class.getClassLoader());
    }

    /**
     * The framework calls createFromParcel to rebuild a draft and newArray to size arrays of
     * drafts; both just delegate.
     */
    public static final Creator<SendDynamicDataBean> CREATOR = new Creator<SendDynamicDataBean>() {
        @Override
        public SendDynamicDataBean createFromParcel(Parcel source) {
            return new SendDynamicDataBean(source);
        }

        @Override
        public SendDynamicDataBean[] newArray(int size) {
            return new SendDynamicDataBean[size];
        }
    };
}
