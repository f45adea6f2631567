/*
 * Gathers a certification request into one Serializable object: a type string, a data part, two
 * ImageBean lists and an update flag. The data part holds an organisation certificate string and
 * the front and rear strings of an ID card. The nested DataBean, OrgBean and IdCardBean only hold
 * values and carry their own serialVersionUID so the whole graph can go through Java
 * serialization.
 */
package com.ellevan.abcplus.data.beans;

import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * A certification request; the pictures are uploaded first and only their nodes are sent.
 */
public class SendCertificationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    /**
     * Null until setData is called; the nested org and id_card objects are built and attached
     * separately.
     */
    private SendCertificationBean.DataBean data;
    /**
     * Serializing this object also serializes every ImageBean in both lists, so the lists must
     * hold serializable elements or writing throws NotSerializableException.
     */
    private List<ImageBean> picList;
    private List<ImageBean> catSquarPicList;
    /**
     * Primitive flag, false until set; nothing in this class reads it.
     */
    private boolean update;

    public SendCertificationBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SendCertificationBean.DataBean getData() {
        return data;
    }

    public void setData(SendCertificationBean.DataBean data) {
        this.data = data;
    }

    public List<ImageBean> getPicList() {
        return picList;
    }

    public void setPicList(List<ImageBean> picList) {
        this.picList = picList;
    }

    public List<ImageBean> getCatSquarPicList() {
        return catSquarPicList;
    }

    public void setCatSquarPicList(List<ImageBean> catSquarPicList) {
        this.catSquarPicList = catSquarPicList;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Groups the org and id_card parts; either stays null until its setter is called.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private OrgBean org;
        private IdCardBean id_card;

        public OrgBean getOrg() {
            return org;
        }

        public void setOrg(OrgBean org) {
            this.org = org;
        }

        public IdCardBean getId_card() {
            return id_card;
        }

        public void setId_card(IdCardBean id_card) {
            this.id_card = id_card;
        }
    }

    public static class OrgBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String certificate;

        public String getCertificate() {
            return certificate;
        }

        public void setCertificate(String certificate) {
            this.certificate = certificate;
        }
    }

    public static class IdCardBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String front;
        private String rear;

        public String getFront() {
            return front;
        }

        public void setFront(String front) {
            this.front = front;
        }

        public String getRear() {
            return rear;
        }

        public void setRear(String rear) {
            this.rear = rear;
        }
    }
}
