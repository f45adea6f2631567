/*
 * Wraps a list of quota transactions under a data field. getData returns that same list, or null
 * if it was never set.
 */
package com.ellevan.abcplus.data.beans.voice;

import java.io.Serializable;
import java.util.List;

public class VoiceQuotaTransactionListBean implements Serializable {
    private List<VoiceQuotaTransactionBean> data;

    public List<VoiceQuotaTransactionBean> getData() {
        return data;
    }
}
