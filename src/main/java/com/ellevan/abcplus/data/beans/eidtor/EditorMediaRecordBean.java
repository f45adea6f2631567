package com.ellevan.abcplus.data.beans.eidtor;

import java.io.Serializable;

/**
 * How many copies of one inserted picture or video the editor holds.
 */
public class EditorMediaRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int num;

    public EditorMediaRecordBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
