/*
 * Gson-mapped result carrying a single flag read from the is_invite_code JSON key.
 */
package com.ellevan.abcplus.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteCodeResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson uses this annotation to fill the field from is_invite_code, whatever the Java field
     * name is.
     */
    @SerializedName("is_invite_code")
    private boolean isInviteCode;

    public InviteCodeResultBean() {
    }

    public boolean isInviteCode() {
        return isInviteCode;
    }

    public void setInviteCode(boolean isInviteCode) {
        this.isInviteCode = isInviteCode;
    }
}
