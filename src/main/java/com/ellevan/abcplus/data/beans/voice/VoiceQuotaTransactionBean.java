/*
 * One entry in a voice quota history: a typed, titled change of delta_seconds, with the balance
 * left after it. balance_after_seconds is stored as given and is not recomputed from the delta.
 * Because it extends BaseListBean, it can be used wherever that type is expected.
 */
package com.ellevan.abcplus.data.beans.voice;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

public class VoiceQuotaTransactionBean extends BaseListBean implements Serializable {
    private long id;
    private String type;
    private String title;
    private int delta_seconds;
    private int balance_after_seconds;
    private String remark;
    private String created_at;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getDelta_seconds() {
        return delta_seconds;
    }

    public int getBalance_after_seconds() {
        return balance_after_seconds;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreated_at() {
        return created_at;
    }
}
