package com.ellevan.abcplus.data.beans;

/**
 * The search pages; value tells their search histories apart.
 */
public enum SearchModel {
    HISTORY_MODE_GOODS(1),
    HISTORY_MODE_KOWNLEDGE(2),
    HISTORY_MODE_QATOPIC(3),
    HISTORY_MODE_ACTIVITY(4);

    public final int value;

    SearchModel(int value) {
        this.value = value;
    }
}
