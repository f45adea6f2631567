/*
 * Holds one chapter as a data object that moves either by Java serialization or through Android
 * parcels via writeToParcel, the Parcel constructor and CREATOR. Free and paid text sit side by
 * side with a flag for whether paid text exists. The chapter links to its knowledge item and to
 * its neighbours as whole objects. The constructor reads the parcel back in exactly the order
 * writeToParcel wrote it, so the two must change together.
 */
package com.ellevan.abcplus.data.beans.knowledge;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A chapter of a knowledge item.
 */
public class ChapterBean implements Parcelable, Serializable {

    /**
     * Fixed at 1; changing it makes Java serialization reject data written under the old value
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null. It is parcelled with writeValue because writeLong would unbox it
     * and throw NullPointerException on null.
     */
    private Long id;
    private long knowledge_id;
    private int sequence;
    private String title;
    private String free_content;
    private String paid_content;
    private boolean has_paid_content;
    private boolean published;
    private KownledgeBean knowledge;
    /**
     * Neighbours are held as full ChapterBean objects, not ids, and writeToParcel sends each one
     * nested inside this one.
     */
    private ChapterBean prev;
    private ChapterBean next;

    public ChapterBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getKnowledge_id() {
        return knowledge_id;
    }

    public void setKnowledge_id(long knowledge_id) {
        this.knowledge_id = knowledge_id;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFree_content() {
        return free_content;
    }

    public void setFree_content(String free_content) {
        this.free_content = free_content;
    }

    public String getPaid_content() {
        return paid_content;
    }

    public void setPaid_content(String paid_content) {
        this.paid_content = paid_content;
    }

    public boolean getHas_paid_content() {
        return has_paid_content;
    }

    public void setHas_paid_content(boolean has_paid_content) {
        this.has_paid_content = has_paid_content;
    }

    public boolean getPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public KownledgeBean getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(KownledgeBean knowledge) {
        this.knowledge = knowledge;
    }

    public ChapterBean getPrev() {
        return prev;
    }

    public void setPrev(ChapterBean prev) {
        this.prev = prev;
    }

    public ChapterBean getNext() {
        return next;
    }

    public void setNext(ChapterBean next) {
        this.next = next;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel format: id, knowledge_id, sequence, three strings, two flag bytes, then
        // knowledge, prev and next.
        dest.writeValue(id);
        dest.writeLong(knowledge_id);
        dest.writeInt(sequence);
        dest.writeString(title);
        dest.writeString(free_content);
        dest.writeString(paid_content);
        // Flags go out as one byte each, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (has_paid_content ? 1 : 0));
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeValue(knowledge);
        dest.writeValue(prev);
        dest.writeValue(next);
    }

    @SuppressWarnings("unchecked")
    protected ChapterBean(Parcel in) {
        // Each cast assumes the tagged value at this position has that type. A parcel that is out
        // of step with writeToParcel throws ClassCastException here.
        id = (Long) in.readValue(ChapterBean.class.getClassLoader());
        knowledge_id = in.readLong();
        sequence = in.readInt();
        title = in.readString();
        free_content = in.readString();
        paid_content = in.readString();
        has_paid_content = in.readByte() != 0;
        published = in.readByte() != 0;
        knowledge = (KownledgeBean) in.readValue(ChapterBean.class.getClassLoader());
        prev = (ChapterBean) in.readValue(ChapterBean.class.getClassLoader());
        next = (ChapterBean) in.readValue(ChapterBean.class.getClassLoader());
    }

    /**
     * Android finds this public static field by name to rebuild chapters; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<ChapterBean> CREATOR = new Creator<ChapterBean>() {
        @Override
        public ChapterBean createFromParcel(Parcel source) {
            return new ChapterBean(source);
        }

        @Override
        public ChapterBean[] newArray(int size) {
            return new ChapterBean[size];
        }
    };
}
